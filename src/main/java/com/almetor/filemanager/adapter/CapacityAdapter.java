/*
 * Feeds a list view with one row per storage volume, showing its total, system, used and available
 * sizes plus a category bar drawn from them. Capacity holds each volume's precomputed sizes and
 * resource ids, and getView turns them into text through CapacityInfo.formatSize and the
 * capacity_size format string. Rows are recycled through a ViewHolder stored as the view's tag.
 * Two text layouts are produced: in right-to-left locales other than Urdu each label is merged
 * into its size view and the title views are blanked, otherwise titles and sizes go into separate
 * views. Only the volume whose path equals the phone path shows a used row and fills bar segment 0
 * with its system size.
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

import com.almetor.filemanager.R;
import com.almetor.filemanager.model.CapacityInfo;
import com.almetor.filemanager.model.StorageInfo;
import com.almetor.filemanager.view.CategoryBar;

import java.util.List;
import java.util.Locale;

public class CapacityAdapter extends BaseAdapter {
        /**
         * Held by reference, not copied; a null list makes the adapter report zero rows instead of
         * failing.
         */
        private List<Capacity> capacities;
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public CapacityAdapter(Context context, List<Capacity> capacities) {
                mLayoutInflater = LayoutInflater.from(context);
                this.capacities = capacities;
                this.mContext = context;
        }

        @Override
        public int getCount() {
                return capacities != null ? capacities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
                // Only a null list yields null here; with a non-null list an out-of-range position
                // throws from List.get.
                return capacities == null ? null : capacities.get(position);
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated only when no recycled view is offered, and its holder
                // caches the child lookups so later calls skip findViewById.
                if (convertView == null) {
                        convertView = mLayoutInflater.inflate(
                            R.layout.item_capacity_list, parent, false);
                        ViewHolder holder = new ViewHolder(convertView);
                        convertView.setTag(holder);
                }
                // A view whose tag is not this adapter's holder is returned without being filled.
                if (convertView.getTag() instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) convertView.getTag();
                        Capacity capacity = (Capacity) getItem(position);
                        if (capacity != null) {
                                // Right-to-left locales (except Urdu) show title and size in one text view
                                if (TextUtils.getLayoutDirectionFromLocale(Locale
                                    .getDefault()) == View.LAYOUT_DIRECTION_RTL && !TextUtils.equals(Locale.getDefault().getLanguage(), "ur")) {
                                        // Title views are blanked because in this branch each
                                        // label is folded into its size view instead.
                                        holder.totalTitle.setText("");
                                        holder.systemTitle.setText("");
                                        holder.usedTitle.setText("");
                                        holder.availableTitle.setText("");
                                        holder.capacityIcon
                                            .setImageResource(capacity.getImageId());

                                        // The format receives the title string and the formatted
                                        // size concatenated with nothing between them, e.g. title
                                        // T and size text S give T+S; any spacing has to come from
                                        // the strings or the capacity_size format.
                                        holder.totalSize.setText(mContext.
                                            getString(R.string.capacity_size,
                                                mContext.getString(
                                                    capacity.getTotalCapacityTitleId())
                                                    + CapacityInfo.formatSize(
                                                        mContext,
                                                    capacity.getTotalCapacitySize())));
                                        holder.systemSize.setText(mContext.
                                            getString(R.string.capacity_size,
                                                mContext.getString(
                                                    capacity.getSystemCapacityTitleId())
                                                    + CapacityInfo.formatSize(
                                                        mContext,
                                                    capacity.getSystemCapacitySize())));
                                        holder.availableSize.setText(mContext.
                                            getString(R.string.capacity_size,
                                                mContext.getString(
                                                    R.string.storage_available)
                                                    + CapacityInfo.formatSize(
                                                        mContext,
                                                capacity.getAvailableCapacitySize())));

                                        // Paths are compared as strings with TextUtils.equals, so
                                        // a null path, or one spelled differently from
                                        // StorageInfo.getPhonePath(), takes the non-phone branch.
                                        if (TextUtils.equals(capacity.getPath(), StorageInfo.getPhonePath())) {
                                            // For the phone the bar's full scale is the Capacity's
                                            // own total, segment 0 gets the system size and
                                            // segment 1 the used size.
                                            holder.categoryBar.setFullValue(capacity.getTotalCapacitySize());

                                            holder.usedSize.setText(mContext.getString(R.string.capacity_size,
                                                mContext.getString(capacity.getUsedCapacityTitleId())
                                                + CapacityInfo.formatSize(mContext,
                                                    capacity.getUsedCapacitySize())));
                                            holder.usedTitle.setVisibility(View.VISIBLE);
                                            holder.usedSize.setVisibility(View.VISIBLE);

                                            holder.categoryBar.setCategoryValue(0,
                                                capacity.getSystemCapacitySize());
                                            holder.categoryBar.setCategoryValue(1,
                                                capacity.getUsedCapacitySize());
                                        } else {
                                            // Other volumes scale the bar to
                                            // CapacityInfo.totalBytes instead, so
                                            // getCapacityInfo() must be non-null for them; the
                                            // used row is hidden and segment 1 carries the system
                                            // size.
                                            holder.categoryBar.setFullValue(capacity.getCapacityInfo().totalBytes);
                                            holder.usedTitle.setVisibility(View.GONE);
                                            holder.usedSize.setVisibility(View.GONE);

                                            holder.categoryBar.setCategoryValue(1,
                                                capacity.getSystemCapacitySize());
                                        }
                                        // Requests a redraw so the bar shows the values just set.
                                        holder.categoryBar.invalidate();

                                } else {
                                        // Left-to-right layout, which Urdu also uses: titles come
                                        // from resource ids and each size view shows only the
                                        // formatted size wrapped in capacity_size.
                                        holder.capacityIcon.setImageResource(capacity
                                            .getImageId());

                                        holder.totalTitle.setText(
                                            capacity.getTotalCapacityTitleId());
                                        holder.totalSize.setText(mContext.
                                            getString(R.string.capacity_size,
                                                CapacityInfo
                                                    .formatSize(mContext,
                                                capacity.getTotalCapacitySize())));

                                        holder.systemTitle.setText(
                                            capacity.getSystemCapacityTitleId());
                                        holder.systemSize.setText(mContext.
                                            getString(R.string.capacity_size,
                                                CapacityInfo
                                                    .formatSize(mContext,
                                                capacity.getSystemCapacitySize())));

                                        holder.availableTitle.setText(
                                            R.string.storage_available);
                                        holder.availableSize.setText(mContext.
                                            getString(R.string.capacity_size,
                                                CapacityInfo
                                                    .formatSize(mContext,
                                                capacity.getAvailableCapacitySize())));
                                        // Same phone test as the merged layout, so both layouts
                                        // pick the same bar values for a given volume.
                                        if (TextUtils.equals(capacity.getPath(), StorageInfo.getPhonePath())) {
                                            holder.categoryBar.setFullValue(capacity.getTotalCapacitySize());

                                            // Here the used title is set from usedCapacityTitleId,
                                            // whereas the merged layout carries that label inside
                                            // the size text.
                                            holder.usedTitle.setText(capacity.getUsedCapacityTitleId());
                                            holder.usedSize.setText(mContext.getString(R.string.capacity_size,
                                                CapacityInfo.formatSize(mContext,
                                                    capacity.getUsedCapacitySize())));
                                            holder.usedTitle.setVisibility(View.VISIBLE);
                                            holder.usedSize.setVisibility(View.VISIBLE);

                                            holder.categoryBar.setCategoryValue(0,
                                                capacity.getSystemCapacitySize());
                                            holder.categoryBar.setCategoryValue(1,
                                                capacity.getUsedCapacitySize());
                                        } else {
                                            // Non-phone volumes scale to CapacityInfo.totalBytes,
                                            // which needs a non-null capacityInfo.
                                            holder.categoryBar.setFullValue(capacity.getCapacityInfo().totalBytes);

                                            holder.usedTitle.setVisibility(View.GONE);
                                            holder.usedSize.setVisibility(View.GONE);

                                            // Segment 0 is set to zero for non-phone volumes,
                                            // leaving segment 1 with the system size as the only
                                            // filled part of the bar.
                                            holder.categoryBar.setCategoryValue(0, 0L);
                                            holder.categoryBar.setCategoryValue(1,
                                                capacity.getSystemCapacitySize());
                                        }
                                        holder.categoryBar.invalidate();
                                }
                        }
                }
                return convertView;
        }

        /**
         * Data holder for one volume: a path, resource ids for its icon and labels, four sizes,
         * and the CapacityInfo it came from; getView only reads it. DEV_PHONE, DEV_SD and DEV_OTG
         * are values meant for capacityType, which stays at -1 until setCapacityType is called.
         */
        public static class Capacity {
                public static final int DEV_PHONE = 0;
                public static final int DEV_SD = 1;
                public static final int DEV_OTG = 2;
                private String path;
                private int imageId;
                private int totalCapacityTitleId;
                private int systemCapacityTitleId;
                private int usedCapacityTitleId;
                private long totalSize;
                private long systemSize;
                private long usedSize;
                private long availableSize;
                private CapacityInfo capacityInfo;
                private int capacityType = -1;

                /**
                 * Leaves every field at its default, so path and capacityInfo are null and
                 * capacityType is -1 until setters run; a non-phone row needs capacityInfo set
                 * before getView draws it.
                 */
                public Capacity() {}

                /**
                 * Stores each value as given with no check between them, so total need not equal
                 * the sum of the other sizes; capacityType is not among the arguments and stays
                 * -1.
                 */
                public Capacity(String path, CapacityInfo ci, int imageId,
                    int totalCapacityTitleId, int systemCapacityTitleId,
                    int usedCapacityTitleId, long totalSize, long systemSize,
                    long usedSize, long availableSize) {
                        this.path = path;
                        this.capacityInfo = ci;
                        this.imageId = imageId;
                        this.totalCapacityTitleId = totalCapacityTitleId;
                        this.systemCapacityTitleId = systemCapacityTitleId;
                        this.usedCapacityTitleId = usedCapacityTitleId;
                        this.totalSize = totalSize;
                        this.systemSize = systemSize;
                        this.usedSize = usedSize;
                        this.availableSize = availableSize;
                }

                public String getPath() {
                        return path;
                }

                public void setPath(String path) {
                        this.path = path;
                }

                public int getTotalCapacityTitleId() {
                        return totalCapacityTitleId;
                }

                public void setTotalCapacityTitleId(int totalCapacityTitleId) {
                        this.totalCapacityTitleId = totalCapacityTitleId;
                }

                public int getSystemCapacityTitleId() {
                        return systemCapacityTitleId;
                }

                public void setSystemCapacityTitleId(int systemCapacityTitleId) {
                        this.systemCapacityTitleId = systemCapacityTitleId;
                }

                public int getUsedCapacityTitleId() {
                        return usedCapacityTitleId;
                }

                public void setUsedCapacityTitleId(int usedCapacityTitleId) {
                        this.usedCapacityTitleId = usedCapacityTitleId;
                }

                public int getImageId() {
                        return imageId;
                }

                public void setImageId(int imageId) {
                        this.imageId = imageId;
                }

                public CapacityInfo getCapacityInfo() {
                        return capacityInfo;
                }

                public void setCapacityInfo(CapacityInfo ci) {
                        this.capacityInfo = ci;
                }

                public long getTotalCapacitySize() {
                        return totalSize;
                }

                public void setTotalCapacitySize(long size) {
                        this.totalSize = size;
                }

                public long getSystemCapacitySize() {
                        return systemSize;
                }

                public void setSystemCapacitySize(long size) {
                        this.systemSize = size;
                }

                public long getUsedCapacitySize() {
                        return usedSize;
                }

                public void setUsedCapacitySize(long size) {
                        this.usedSize = size;
                }

                public long getAvailableCapacitySize() {
                        return availableSize;
                }

                public void setAvailableCapacitySize(long size) {
                        this.availableSize = size;
                }

                public void setCapacityType(int capacityType) {
                        this.capacityType = capacityType;
                }

                public int getCapacityType() {
                        return capacityType;
                }
        }

        /**
         * Caches one row's child views; each id must exist in item_capacity_list, otherwise the
         * matching field is null and getView throws when it writes to it.
         */
        private static class ViewHolder {
                ImageView capacityIcon;
                TextView totalTitle;
                TextView totalSize;
                TextView systemTitle;
                TextView systemSize;
                TextView usedTitle;
                TextView usedSize;
                TextView availableTitle;
                TextView availableSize;
                CategoryBar categoryBar;

                ViewHolder(View view) {
                        capacityIcon = (ImageView) view
                            .findViewById(R.id.ts_ic_capacity);
                        totalTitle = (TextView) view
                            .findViewById(R.id.total_capacity_title);
                        totalSize = (TextView) view
                            .findViewById(R.id.total_capacity_size);
                        categoryBar = (CategoryBar) view
                            .findViewById(R.id.category_bar);
                        systemTitle = (TextView) view
                            .findViewById(R.id.system_capacity_title);
                        systemSize = (TextView) view
                            .findViewById(R.id.system_capacity_size);
                        usedTitle = (TextView) view
                            .findViewById(R.id.already_capacity_title);
                        usedSize = (TextView) view
                            .findViewById(R.id.already_capacity_size);
                        availableTitle = (TextView) view
                            .findViewById(R.id.available_capacity_title);
                        availableSize = (TextView) view
                            .findViewById(R.id.available_capacity_size);
                }
        }
}
