/*
 * Binds a list of storage roots to rows that show a label, an icon and the free space left on
 * each. getView inflates a row only when there is none to reuse, and keeps the row's child views
 * in a ViewHolder stored as the view tag. Free space is looked up from the row's path every time
 * the row is bound. Position 0 is always labelled as internal storage, and later rows are labelled
 * by matching their path against the sdcard and USB paths.
 */
package com.almetor.filemanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almetor.filemanager.R;
import com.almetor.filemanager.model.CapacityInfo;
import com.almetor.filemanager.model.FileInfo;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.util.FileLog;

import java.util.List;

public class StorageAdapter extends BaseAdapter {

    private List<FileInfo> items;
    private LayoutInflater mInflater;
    private Context mContext;
    
    public StorageAdapter(Context context, List<FileInfo> filelist) {
        mInflater = LayoutInflater.from(context);
        items = filelist;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row index, so ids shift whenever the list is reordered or changed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_storage_list, parent, false);
            view.setTag(new ViewHolder(view));
        }

        // A reused view whose tag is not a ViewHolder is returned as it is, with no data bound.
        if (!(view.getTag() instanceof ViewHolder)) {
            return view;
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        FileInfo fileInfo = (FileInfo) getItem(position);
        if (fileInfo != null) {
            // Capacity is queried on every bind, including re-binds while scrolling.
            CapacityInfo capacityInfo = CapacityInfo.getCapacityInfo(fileInfo.filePath);
            FileLog.logDebug("StorageAdapter", "fileInfo.filePath="+fileInfo.filePath+", capacityInfo="+capacityInfo);
            if (capacityInfo != null) {
                holder.fileSize.setText(mContext.getString(R.string.storage_available_size, CapacityInfo.formatSize(mContext, capacityInfo.availableBytes)));
            } else {
                // If the capacity lookup returns null, the row shows zero bytes available. A toast
                // is also raised, and it appears again on each re-bind of that row.
                holder.fileSize.setText(mContext.getString(R.string.storage_available_size, CapacityInfo.formatSize(mContext, 0L)));

                if (position == 0) {
                    Toast.makeText(mContext, R.string.warning_external_storage_not_available, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, (R.string.warning_sdcard_not_available), Toast.LENGTH_SHORT).show();
                }
            }
            // The position check comes before the path checks, so row 0 is labelled internal
            // whatever its path is. A path that matches neither the sdcard nor the USB path leaves
            // the name and icon the row already had.
            if (position == 0) {
                holder.fileName.setText(R.string.storage_internal);
                holder.fileImage.setImageResource(R.drawable.ts_ic_internal_storage);
            } else if (TextUtils.equals(fileInfo.filePath, StorageInfo.getSdcardPath())) {
                holder.fileName.setText(R.string.storage_sdcard);
                holder.fileImage.setImageResource(R.drawable.ts_ic_sdcard);
            } else if (TextUtils.equals(fileInfo.filePath, StorageInfo.getUsbPath())) {
                holder.fileName.setText(R.string.storage_usb);
                // USB rows use the same icon as the sdcard.
                holder.fileImage.setImageResource(R.drawable.ts_ic_sdcard);
            }
        }
        return view;
    }

    /**
     * Holds the row's child views, which are looked up once when the row is inflated.
     */
    private static class ViewHolder {
        public TextView fileName;

        public TextView fileSize;

        public ImageView fileImage;

        public ViewHolder(View view) {
            fileName = (TextView) view.findViewById(R.id.file_name);
            fileSize = (TextView) view.findViewById(R.id.available_size);
            fileImage = (ImageView) view.findViewById(R.id.file_image);
        }
    }
}
