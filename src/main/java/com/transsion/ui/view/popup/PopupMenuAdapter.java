/*
 * Feeds an ItemMenu to a list view: count, item and id come from the menu by insertion position,
 * and each row is a popup_menu_item layout whose TextView shows the title. getView records which
 * positions hold disabled items and isEnabled reads that record, so a row counts as disabled only
 * once it has been bound while its item was disabled.
 */
package com.transsion.ui.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.transsion.ui.R;

import java.util.ArrayList;

final class PopupMenuAdapter extends BaseAdapter {
    private final ItemMenu menu;
    private final Context mContext;

    /**
     * Positions last bound with a disabled item.
     */
    private ArrayList<Integer> disabledPositions;

    public PopupMenuAdapter(Context context, ItemMenu menu) {
        mContext = context;
        this.menu = menu;
        disabledPositions = new ArrayList<>();
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return menu.size();
    }

    @Override
    public Object getItem(int position) {
        return menu.getItemAt(position);
    }

    private final class ViewHolder {
        public TextView titleView;

        public ViewHolder(TextView titleView) {
            this.titleView = titleView;
        }
    }

    @Override
    public long getItemId(int position) {
        // PopupMenu gives each item its list index as id, so there this equals position.
        return menu.getItemAt(position).getItemId();
    }

    @Override
    public boolean isEnabled(int position) {
        if (disabledPositions.contains(position)) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PopupMenuItem item = menu.getItemAt(position);
        ViewHolder holder;
        // A new row caches its TextView in a holder stored as the tag; recycled rows reuse it.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.popup_menu_item, null);
            holder = new ViewHolder((TextView) convertView.findViewById(R.id.popup_title));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item.isEnabled()) {
            holder.titleView.setTextColor(mContext.getColor(R.color.c_343434));
            if (disabledPositions.contains(position)) {
                // Integer.valueOf makes remove match by value; remove(int) would drop the entry at
                // that index instead.
                disabledPositions.remove(Integer.valueOf(position));
            }
        } else {
            holder.titleView.setTextColor(Color.GRAY);
            if (!disabledPositions.contains(position)) {
                disabledPositions.add(position);
            }
        }

        holder.titleView.setText(item.getTitle());

        return convertView;
    }
}
