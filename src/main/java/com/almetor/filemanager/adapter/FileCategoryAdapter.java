/*
 * Lists the files of a category, with name, modified time, a child count for folders, size for
 * files, an icon and a selection check box. The FileInfo list passed in is held by reference and
 * read by index through getFileInfo, which returns null for any index it cannot serve. getView
 * recycles rows through a ViewHolder, loads file icons through FileIconLoader, mirrors each
 * FileInfo's selection flag and shows check boxes only while the host MainActivity has an action
 * mode. The context passed in must be that activity.
 */
package com.almetor.filemanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.control.FileIconLoader;
import com.almetor.filemanager.model.CapacityInfo;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.util.FileUtil;

import java.util.List;
import java.util.Locale;

public class FileCategoryAdapter extends BaseAdapter {
        private Context mContext;
        private List<FileInfo> fileInfos;
        private FileIconLoader iconLoader;

        public FileCategoryAdapter(Context mContext, List<FileInfo> fileInfos,
            FileIconLoader iconLoader) {
                this.mContext = mContext;
                this.fileInfos = fileInfos;
                this.iconLoader = iconLoader;
        }

        @Override
        public int getCount() {
                return fileInfos != null ? fileInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
                return getFileInfo(position);
        }

        /**
         * Bounds-checked lookup: a null list, a negative index or one past the end returns null
         * instead of throwing, e.g. which 5 on a list of five gives null because 5 > 4.
         */
        public FileInfo getFileInfo(int which) {
                if (fileInfos == null || which < 0
                    || which > fileInfos.size() - 1) {
                        return null;
                }
                return fileInfos.get(which);
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                        // Rows are inflated through a fresh LayoutInflater lookup each time no
                        // recycled view is offered.
                        convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_file_browser, parent, false);
                        ViewHolder holder = new ViewHolder(convertView);
                        convertView.setTag(holder);
                }
                FileInfo fileInfo = getFileInfo(position);
                // Positions with no FileInfo return the view unchanged, keeping whatever a
                // recycled row last showed.
                if (fileInfo != null && convertView.getTag() instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) convertView.getTag();
                        holder.fileName.setText(fileInfo.fileName);
                        if (fileInfo.isDirectory) {
                                holder.modifiedTime
                                    .setText(FileUtil.formatDateTime(mContext, fileInfo.lastModified));
                                // Folders show their child count in parentheses, e.g. 3 children
                                // gives (3), and no size.
                                holder.fileCount.setText("(" + fileInfo.childCount + ")");
                                holder.fileSize.setText("");
                                holder.fileImage.setImageResource(R.drawable.ts_ic_folder);
                        } else {
                                // Cleared for files so a recycled folder row does not keep its
                                // count.
                                holder.fileCount.setText("");
                                // In right-to-left locales the time and size are each prefixed by
                                // their label and a space.
                                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                                        holder.modifiedTime.setText(mContext.getString(R.string.file_info_modified)
                                                + " " + FileUtil.formatDateTime(mContext, fileInfo.lastModified));
                                        holder.fileSize.setText(mContext.getString(R.string.file_info_size)
                                                + " " + CapacityInfo.formatSize(mContext, fileInfo.fileSize));
                                } else {
                                        holder.modifiedTime
                                                    .setText(FileUtil.formatDateTime(mContext, fileInfo.lastModified));
                                        holder.fileSize
                                                .setText(CapacityInfo.formatSize(mContext, fileInfo.fileSize));
                                }
                                iconLoader.loadIcon(holder.fileImage, fileInfo.filePath);
                        }
                        // The image view's tag records the path of the file the row now shows.
                        holder.fileImage.setTag(fileInfo.filePath);
                        // The check box mirrors fileInfo.isSelected directly; this adapter does
                        // not consult the hub for selection.
                        holder.checkBox.setChecked(fileInfo.isSelected);
                        // The cast requires the adapter's context to be MainActivity.
                        if (((MainActivity) mContext).getActionMode() != null) {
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
                CheckBox checkBox;

                ViewHolder(View view) {
                        fileName = (TextView) view.findViewById(R.id.file_name);
                        fileCount = (TextView) view.findViewById(R.id.file_count);
                        modifiedTime = (TextView) view.findViewById(R.id.modified_time);
                        fileSize = (TextView) view.findViewById(R.id.file_size);
                        fileImage = (ImageView) view.findViewById(R.id.file_image);
                        checkBox = (CheckBox) view.findViewById(R.id.file_checkbox);
                }
        }
}
