/*
 * Shows the favorite entries in a list, each row with an icon, name, modified time, size for files
 * and a selection check box. ArrayAdapter owns the list of FavoriteItem; getView reads each item's
 * FileInfo, asks the FileViewInteractionHub for the current selection map to mark items, and asks
 * the host MainActivity whether an action mode is active to decide if check boxes show. File icons
 * come from FileIconLoader, while folders get a fixed favorite-folder drawable. The context passed
 * in must be a MainActivity, because getView casts it.
 */
package com.almetor.filemanager.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.control.FavoriteList;
import com.almetor.filemanager.control.FileIconLoader;
import com.almetor.filemanager.control.FileViewInteractionHub;
import com.almetor.filemanager.model.CapacityInfo;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FileUtil;
import com.transsion.ui.widget.ItelCheckBox;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FavoriteListAdapter extends ArrayAdapter<FavoriteList.FavoriteItem> {
        private Context mContext;
        private FileIconLoader iconLoader;
        private LayoutInflater mInflater;

        private FileViewInteractionHub hub;
        /**
         * Selection map keyed by file path; it is replaced from the hub on every getView, so the
         * initial empty map lasts only until the first row is drawn.
         */
        private Map<String, FileInfo> checkedKeys = new HashMap<String, FileInfo>();

        public FavoriteListAdapter(Context context, int textViewResourceId,
            List<FavoriteList.FavoriteItem> filelist,
            FileViewInteractionHub hub, FileIconLoader iconLoader) {
                super(context, textViewResourceId, filelist);
                mContext = context;
                mInflater = LayoutInflater.from(mContext);
                this.hub = hub;
                this.iconLoader = iconLoader;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.item_favorite, parent, false);
                        ViewHolder holder = new ViewHolder(convertView);
                        convertView.setTag(holder);
                }
                if (convertView.getTag() instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) convertView.getTag();
                        // Fetched for each row so selections made through the hub appear on the
                        // next redraw.
                        checkedKeys = hub.getSelectedFiles();
                        // Items come from the ArrayAdapter's own list.
                        FavoriteList.FavoriteItem item = getItem(position);
                        if (item != null) {
                                FileInfo fileInfo = item.fileInfo;
                                String name = fileInfo.fileName;
                                // These two debug lines log the row's file name and the item's
                                // name id.
                                FileLog.logDebug("FavoriteListAdapter",
                                    "getView() name = " + name);
                                FileLog.logDebug("FavoriteListAdapter",
                                    "item.title = " + Integer.toString(item.name));
                                holder.fileName.setText(name);

                                // Folders show their modified time only, with the size view
                                // cleared.
                                if (fileInfo.isDirectory) {
                                        holder.modifiedTime.setText(FileUtil.formatDateTime(mContext,
                                            fileInfo.lastModified));
                                        holder.fileSize.setText("");
                                        holder.fileImage.setImageResource(R.drawable.ts_ic_folder_favorite);
                                } else {
                                        // In right-to-left locales the time and size are each
                                        // prefixed by their label and a space, e.g. the modified
                                        // label, a space, then the formatted date.
                                        if (TextUtils.getLayoutDirectionFromLocale(Locale.
                                            getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                                                holder.modifiedTime.setText(mContext.
                                                    getString(R.string.file_info_modified) + " "
                                                        + FileUtil.formatDateTime(mContext,
                                                    fileInfo.lastModified));
                                                holder.fileSize.setText(mContext.
                                                    getString(R.string.file_info_size) + " "
                                                        + CapacityInfo
                                                            .formatSize(mContext,
                                                    fileInfo.fileSize));
                                        } else {
                                                holder.modifiedTime.setText(FileUtil.formatDateTime(mContext,
                                                    fileInfo.lastModified));
                                                holder.fileSize.setText(CapacityInfo
                                                    .formatSize(mContext, fileInfo.fileSize));
                                        }
                                        // Only files go through the loader; folders already
                                        // received a drawable above.
                                        iconLoader.loadIcon(holder.fileImage, fileInfo.filePath);
                                }
                                // An item whose file path is a key in the hub's map is marked
                                // selected; when it is absent, item.selected is left as it was, so
                                // this step only ever sets it to true.
                                if (checkedKeys != null && checkedKeys
                                    .get(item.fileInfo.filePath) != null) {
                                        item.selected = true;
                                }
                                holder.checkBox.setChecked(item.isSelected());
                                // Check boxes show only while MainActivity reports an action mode;
                                // the cast needs the adapter's context to be that activity.
                                if (((MainActivity) mContext)
                                    .getActionMode() != null) {
                                        holder.checkBox.setVisibility(View.VISIBLE);
                                } else {
                                        holder.checkBox.setVisibility(View.GONE);
                                }
                        }

                }

                return convertView;
        }

        /**
         * Caches one row's child views; the ids must exist in item_favorite.
         */
        private static class ViewHolder {
                ImageView fileImage;
                TextView fileName;
                TextView modifiedTime;
                TextView fileSize;
                ItelCheckBox checkBox;

                ViewHolder(View view) {
                        fileImage = (ImageView) view.findViewById(R.id.file_image);
                        fileName = (TextView) view.findViewById(R.id.file_name);
                        modifiedTime = (TextView) view.findViewById(R.id.modified_time);
                        fileSize = (TextView) view.findViewById(R.id.file_size);
                        checkBox = (ItelCheckBox) view.findViewById(R.id.file_checkbox);
                }
        }
}
