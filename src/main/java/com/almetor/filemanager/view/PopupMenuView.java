/*
 * Shows a menu resource as a popup strip. The Builder inflates a layout holding an ActionMenuView
 * and fills that view's Menu from a menu resource. It then hands width, height, position, gravity
 * and item listener to the PopupMenuView it creates. The popup keeps that Menu so callers can
 * enable items or attach listeners after creation. show() places the popup at the stored gravity
 * and offsets.
 */
package com.almetor.filemanager.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.almetor.filemanager.R;

import transsion.support.v7.widget.ActionMenuView;

public class PopupMenuView extends PopupWindow {
    private View mContentView;
    private Menu menu;
    private int showX;
    private int showY;
    private int mGravity;

    /**
     * The Menu is read from the content view's ActionMenuView, the same view the Builder later
     * inflates items into. The default y offset is the negated on-screen y of the content view,
     * measured here, with START|BOTTOM gravity.
     */
    public PopupMenuView(View contentView, int width, int height) {
        super(contentView, width, height);
        mContentView = contentView;
        ActionMenuView actionMenuView = (ActionMenuView) contentView.findViewById(R.id.menu_bar);
        menu = actionMenuView.getMenu();
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        showX = 0;
        showY = -location[1];
        mGravity = Gravity.START | Gravity.BOTTOM;
    }

    /**
     * This does nothing when the popup is already showing, so repeated calls do not reposition it.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        showAtLocation(mContentView, mGravity, showX, showY);
    }

    public void setShowLocation(int x, int y) {
        showX = x;
        showY = y;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * Only items present at the time of the call get the listener, so call this after the menu is
     * inflated. A null listener leaves existing listeners in place.
     */
    public void setOnMenuItemClickListener2(
            MenuItem.OnMenuItemClickListener listener) {
        if (listener != null) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setOnMenuItemClickListener(listener);
            }
        }

    }

    /**
     * menuId must belong to an inflated item, because findItem's result is used directly.
     */
    public void setMenuItemEnabled(int menuId, boolean enabled) {
        menu.findItem(menuId).setEnabled(enabled);
    }

    public static class Builder {
        private Activity activity;
        private int menuRes;
        private int width;
        private int height;
        /**
         * The value -1 means "not set": create() keeps the popup's own defaults unless a value was
         * given.
         */
        private int showX = -1;
        private int showY = -1;
        private int gravity = -1;
        private MenuItem.OnMenuItemClickListener menuItemClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        public Builder(Activity activity, int menuRes) {
            this.activity = activity;
            this.menuRes = menuRes;
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        public Builder setMenuRes(int menuRes) {
            this.menuRes = menuRes;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Unlike the other setters, this returns nothing, so it cannot be chained.
         */
        public void setShowLocation(int x, int y) {
            showX = x;
            showY = y;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public Builder setOnMenuItemClickListener(
                MenuItem.OnMenuItemClickListener listener) {
            menuItemClickListener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public PopupMenuView create() {
            LayoutInflater inflater = activity.getLayoutInflater();
            View contentView = inflater.inflate(R.layout.bar_popup_menu, null);
            PopupMenuView menuView = new PopupMenuView(contentView, width, height);
            ActionMenuView actionMenuView = (ActionMenuView) contentView.findViewById(R.id.menu_bar);
            Menu menu = actionMenuView.getMenu();
            MenuInflater menuInflater = activity.getMenuInflater();
            menuInflater.inflate(menuRes, menu);
            //setting style
            menuView.setAnimationStyle(R.style.TsPopupMenuViewAnimStyle);
            // The location is applied if either coordinate was set, and the other then passes -1
            // through: setShowLocation(20, -1) shows the popup at x 20, y -1.
            if (showX != -1 || showY != -1) {
                menuView.setShowLocation(showX, showY);
            }
            // setting gravity
            if (gravity != -1) {
                menuView.setGravity(gravity);
            }
            // This must follow menu inflation, because the listener goes only to items already
            // present.
            if (menuItemClickListener != null) {
                menuView.setOnMenuItemClickListener2(menuItemClickListener);
            }
            return menuView;
        }
    }
}
