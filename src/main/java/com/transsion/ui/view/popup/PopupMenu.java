/*
 * Shows a list of string titles in a popup window beside an anchor view and reports the chosen
 * enabled entry to a listener. show dismisses any earlier window, builds a new ItemMenu from the
 * titles, disables entries named in the list given to setTitles, and binds a PopupMenuAdapter to
 * the layout's list view. It then sizes a focusable PopupWindow to the measured content and has
 * updatePosition compute offsetX and offsetY before showing it there. A click on an enabled row
 * calls the listener, then dismisses the window.
 */
package com.transsion.ui.view.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.transsion.ui.R;
import com.transsion.ui.util.LogUtils;
import com.transsion.ui.view.ItelListView;

import java.util.ArrayList;

public class PopupMenu {

    private Drawable savedBackground;

    private final View contentView;
    private final ItelListView listView;

    private final Context mContext;

    private PopupMenuAdapter adapter;

    private PopupWindow mPopupWindow;

    private MenuItem.OnMenuItemClickListener onMenuItemClickListener;

    private ItemMenu menu;

    private int offsetX = 0;
    private int offsetY = 0;

    private Drawable background;

    private int extraX = 0;
    private int extraY = 0;

    public PopupMenu(Context context) {
        this.mContext = context;
        // The inflated popup_menu layout must hold a list view with id android.R.id.list of the
        // cast type, or the cast or the listener call below fails.
        contentView = View.inflate(context, R.layout.popup_menu, null);

        listView = (ItelListView) contentView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                // Without a listener, clicks do nothing and the popup stays open; a disabled item
                // also leaves it open. The position indexes the menu in insertion order.
                if (onMenuItemClickListener != null) {
                    PopupMenuItem item = (PopupMenuItem) adapter.getItem(postion);
                    if (item.isEnabled()){
                        onMenuItemClickListener.onMenuItemClick(item);
                        close();
                    }
                }
            }
        });
    }

    public PopupMenu setOffset(int x, int y) {
        extraX = x;
        extraY = y;
        return this;
    }

    public PopupMenu setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
        return this;
    }

    public void close() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public void show(View anchor, ArrayList<String> titles) {
        close();

        // The title at index i gets group 0, id i and order i; for [Copy, Paste], Copy has id 0
        // and Paste id 1.
        menu = new ItemMenu(mContext);
        for (int i = 0; i < titles.size(); i++) {
            menu.add(0, i, i, titles.get(i));
        }

        // Uses the list stored by setTitles, not the titles argument; a null or empty list leaves
        // every new item enabled.
        applyDisabledTitles(this.titles);

        adapter = new PopupMenuAdapter(mContext, menu);
        listView.setAdapter(adapter);

        // UNSPECIFIED specs let the content report its natural size, which becomes the window
        // size.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthSpec, heightSpec);
        mPopupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();

        updatePosition(anchor);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
        // The window takes the drawable set last before showAtLocation; the one set on the
        // previous line is overwritten.
        mPopupWindow.setBackgroundDrawable(background);
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);
        mPopupWindow.setBackgroundDrawable(savedBackground);
    }

    /** Computes the popup position next to the anchor, kept inside the screen. */
    public void updatePosition(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        LogUtils.d("ItelContextMenu", "x= " + location[0] + " y= " + location[1] + " anchor.getWidth()= " + anchor.getWidth());
        int x = location[0] + extraX;
        int y = location[1] + extraY;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Inside a ListView the popup ends at x when it fits to the left, else starts at x; with a
        // 300 px popup, x 500 gives 200 and x 100 gives 100.
        if(anchor.getParent() instanceof ListView){
            if (x - mPopupWindow.getWidth() < 0) {
                offsetX = x;
                if (offsetX > metrics.widthPixels) {
                    offsetX = metrics.widthPixels - mPopupWindow.getWidth();
                }
            } else {
                offsetX = x - mPopupWindow.getWidth();
            }
            // If the popup would run past the screen bottom it is placed to end at y, never above
            // 0; screen height 1920, y 1800 and popup height 400 give 1400.
            if (y + mPopupWindow.getHeight() > metrics.heightPixels) {
                offsetY = y - mPopupWindow.getHeight();
                if (offsetY < 0) {
                    offsetY = 0;
                }
            } else {
                offsetY = y;
            }
        }else{

            int popWidth = mPopupWindow.getWidth();
            // Other anchors follow the same choices shifted by the dp_width_10 dimension, call it
            // d: with no room on the left the popup starts at the anchor's right edge minus d (x
            // 100, anchor width 80 give 180 - d); otherwise it ends at x + d.
            if (x - mPopupWindow.getWidth() < 0) {
                offsetX = x + anchor.getWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.dp_width_10);
                if (offsetX > metrics.widthPixels) {
                    offsetX = metrics.widthPixels - mPopupWindow.getWidth();
                }
            } else {
                offsetX = x - mPopupWindow.getWidth() + mContext.getResources().getDimensionPixelSize(R.dimen.dp_width_10);
            }
            // Vertically the popup overlaps y by d either way: placed above, it ends at y + d,
            // clamped at 0; placed below, it starts at y - d.
            if (y + mPopupWindow.getHeight() > metrics.heightPixels) {
                offsetY = y - mPopupWindow.getHeight() + mContext.getResources().getDimensionPixelSize(R.dimen.dp_width_10);
                if (offsetY < 0) {
                    offsetY = 0;
                }
            } else {
                offsetY = y - mContext.getResources().getDimensionPixelSize(R.dimen.dp_width_10);
            }
        }
    }

    ArrayList<String> titles;

    /**
     * Keeps the list reference, which is read on each later show, so edits to it apply at the next
     * show.
     */
    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    /**
     * Needs a menu built by show; before the first show menu is null and this throws
     * NullPointerException.
     */
    public void applyDisabledTitles(ArrayList<String> disabledTitles) {
        // A null or empty list changes nothing; otherwise every item is set, so items no longer
        // listed are enabled again.
        if (disabledTitles != null && disabledTitles.size() != 0) {

            for (int i = 0; i < menu.size(); i++) {
                PopupMenuItem item = menu.getItemAt(i);
                // contains uses equals, so a title matches when it is a String equal to an entry,
                // as the titles built in show are.
                if (disabledTitles.contains(item.getTitle())) {
                    item.setEnabledValue(false);
                } else {
                    item.setEnabledValue(true);
                }
            }
        }
    }


}
