/*
 * Backs the main file browser list, drawing each row with name, modified time, size for files, an
 * icon and a selection check box. Although it extends ArrayAdapter with a list, getView takes the
 * FileInfo for each position from the FileViewInteractionHub rather than from that list, so the
 * hub and the list must stay aligned for rows to match the count the adapter reports. The context
 * is cast to MainActivity once at construction, and that activity's action mode decides whether
 * check boxes are visible.
 */
package com.almetor.filemanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.control.FileIconLoader;
import com.almetor.filemanager.control.FileViewInteractionHub;
import com.almetor.filemanager.model.CapacityInfo;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.util.FileUtil;
import com.transsion.ui.widget.ItelCheckBox;

import java.util.List;
import java.util.Locale;

public class FileListAdapter extends ArrayAdapter<FileInfo> {
        private Context mContext;
        private FileIconLoader iconLoader;
        private LayoutInflater mInflater;
        private FileViewInteractionHub hub;
        private MainActivity mainActivity;

        public FileListAdapter(Context context, int textViewResourceId,
            List<FileInfo> filelist, FileViewInteractionHub hub,
            FileIconLoader iconLoader) {
                super(context, textViewResourceId, filelist);
                mInflater = LayoutInflater.from(context);
                this.hub = hub;
                this.iconLoader = iconLoader;
                mContext = context;
                // Casting here means a context that is not MainActivity fails as soon as the
                // adapter is built, not at the first getView.
                mainActivity = (MainActivity) mContext;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                        convertView = mInflater
                            .inflate(R.layout.item_file_browser, parent, false);
                        ViewHolder holder = new ViewHolder(convertView);
                        convertView.setTag(holder);
                }
                if (convertView.getTag() instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) convertView.getTag();
                        // The position is resolved through the hub, not through getItem, so the
                        // hub's data decides what each row shows.
                        FileInfo fileInfo = hub.getFileInfo(position);
                        if (fileInfo != null) {
                                holder.fileName.setText(fileInfo.fileName);
                                if (fileInfo.isDirectory) {
                                        holder.modifiedTime.setText(FileUtil.formatDateTime(mContext,
                                            fileInfo.lastModified));
                                        // Unlike the category adapter, folders here show no child
                                        // count.
                                        holder.fileCount.setText("");
                                        holder.fileSize.setText("");
                                        holder.fileImage
                                            .setImageResource(R.drawable.ts_ic_folder);
                                } else {
                                        holder.fileCount.setText("");
                                        // In right-to-left locales the time and size are each
                                        // prefixed by their label and a space.
                                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                                                holder.modifiedTime.setText(mContext.getString(R.string.file_info_modified)
                                                                        + " "
                                                                        + FileUtil.formatDateTime(mContext,
                                                                        fileInfo.lastModified));
                                                holder.fileSize.setText(mContext.getString(R.string.file_info_size)
                                                        + " " + CapacityInfo.formatSize(mContext, fileInfo.fileSize));
                                        } else {
                                                holder.modifiedTime.setText(FileUtil.formatDateTime(mContext,
                                                    fileInfo.lastModified));
                                                holder.fileSize.setText(CapacityInfo.formatSize(
                                                    mContext, fileInfo.fileSize));
                                        }
                                        // Only files go through the icon loader; folders were
                                        // given the folder drawable above.
                                        iconLoader.loadIcon(holder.fileImage, fileInfo.filePath);
                                }
                                // The image view's tag records the path of the file the row now
                                // shows.
                                holder.fileImage.setTag(fileInfo.filePath);
                                // Selection comes from the FileInfo's own flag.
                                holder.checkBox.setChecked(fileInfo.isSelected);
                        }

                        // Visibility is set even when the hub returns no FileInfo, so every row
                        // follows the current action mode state.
                        if (mainActivity.getActionMode() != null) {
                                holder.checkBox.setVisibility(View.VISIBLE);
                        } else {
                                holder.checkBox.setVisibility(View.GONE);
                        }
                }

                return convertView;
        }

        /**
         * Caches one row's child views; the ids must exist in item_file_browser.
         */
        private static class ViewHolder {
                TextView fileName;
                TextView fileCount;
                TextView modifiedTime;
                TextView fileSize;
                ImageView fileImage;
                ItelCheckBox checkBox;

                ViewHolder(View view) {
                        fileName = (TextView) view.findViewById(R.id.file_name);
                        fileCount = (TextView) view.findViewById(R.id.file_count);
                        modifiedTime = (TextView) view.findViewById(R.id.modified_time);
                        fileSize = (TextView) view.findViewById(R.id.file_size);
                        fileImage = (ImageView) view.findViewById(R.id.file_image);
                        checkBox = (ItelCheckBox) view.findViewById(R.id.file_checkbox);
                }
        }
}
