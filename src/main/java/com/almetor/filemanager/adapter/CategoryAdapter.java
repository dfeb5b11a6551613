/*
 * Adapts a list of file categories to a list or grid, each row showing an icon, a localized name
 * and a count string. Category carries the FileCategory it stands for together with drawable and
 * string resource ids, plus a count text that callers fill in through setCount; getView only reads
 * these values. Rows are recycled through a ViewHolder kept in the row's tag, and a null list
 * makes the adapter empty.
 */
package com.almetor.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.almetor.filemanager.model.FileCategory;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
        /**
         * Held by reference, so changes to the caller's list show once the adapter is told its
         * data changed.
         */
        private List<Category> categories;
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public CategoryAdapter(Context context, List<Category> categories) {
                this.mContext = context;
                this.categories = categories;
                mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
                return categories != null ? categories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
                // A null list gives null; with a non-null list an out-of-range position throws
                // from List.get.
                return categories != null ? categories.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                        convertView = mLayoutInflater
                            .inflate(R.layout.item_category, parent, false);
                        ViewHolder holder = new ViewHolder(convertView);
                        convertView.setTag(holder);
                }
                // Each position in range must hold a Category, whose image id, name id and count
                // are read directly.
                if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) convertView.getTag();
                        Category category = (Category) getItem(position);
                        holder.categoryImage.setImageResource(category.getImageId());
                        holder.categoryName
                            .setText(mContext.getText(category.getNameId()));
                        // count is a String, so setText shows it as text rather than treating it
                        // as a resource id; before setCount is called it is null, which a TextView
                        // shows as empty.
                        holder.categoryCount.setText(category.getCount());
                }
                return convertView;
        }

        /**
         * fileCategory is carried for callers and is not read by getView; rows are drawn only from
         * imageId, nameId and count.
         */
        public static class Category {
                private FileCategory fileCategory;
                private int imageId, nameId;
                private String count;

                public Category() {}

                /**
                 * Leaves count null until setCount is called.
                 */
                public Category(FileCategory fileCategory, int imageId, int nameId) {
                        this.fileCategory = fileCategory;
                        this.imageId = imageId;
                        this.nameId = nameId;
                }

                public FileCategory getFileCategory() {
                        return fileCategory;
                }

                public void setFileCategory(FileCategory fileCategory) {
                        this.fileCategory = fileCategory;
                }

                public int getImageId() {
                        return imageId;
                }

                public void setImageId(int imageId) {
                        this.imageId = imageId;
                }

                public int getNameId() {
                        return nameId;
                }

                public void setNameId(int nameId) {
                        this.nameId = nameId;
                }

                public String getCount() {
                        return count;
                }

                public void setCount(String count) {
                        this.count = count;
                }
        }

        /**
         * Looks up the three child views once per inflated row; the ids must exist in
         * item_category.
         */
        private static class ViewHolder {
                public ImageView categoryImage;
                public TextView categoryName;
                public TextView categoryCount;

                public ViewHolder(View convertView) {
                        categoryImage = (ImageView) convertView
                            .findViewById(R.id.category_image);
                        categoryName = (TextView) convertView
                            .findViewById(R.id.category_name);
                        categoryCount = (TextView) convertView
                            .findViewById(R.id.category_count);
                }
        }

}
