/*
 * Holds the state of one popup entry behind the MenuItem interface: titles, icon, intent, ids,
 * order, shortcut keys and the checkable, checked, enabled and visible flags. Most MenuItem
 * setters forward to a named helper such as setTitleText or setEnabledValue, which stores the
 * value and returns this; ItemMenu calls these helpers directly. Action views, action providers,
 * submenus and menu info are not supported, so their getters return null or false and their
 * setters do nothing or return null. Items compare by group id alone, and a new item is visible
 * and enabled with id, group and order 0.
 */
package com.transsion.ui.view.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

final class PopupMenuItem implements MenuItem, Comparable {
    private final Context mContext;

    public PopupMenuItem(Context context) {
        mContext = context;
    }

    /**
     * Stored only; PopupMenu delivers clicks through its own listener.
     */
    private MenuItem.OnMenuItemClickListener clickListener;

    public PopupMenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        return bindClickListener(listener);
    }

    public PopupMenuItem setShowAsActionFlags(int actionEnum) {
        return applyShowAsAction(actionEnum);
    }

    /**
     * Sets both shortcut keys at once; setShortcut forwards here.
     */
    public PopupMenuItem setShortcuts(char numericChar, char alphaChar) {
        this.numericKey = numericChar;
        this.alphabeticKey = alphaChar;
        return this;
    }

    public PopupMenuItem setActionView(int resId) {
        return applyActionViewId(resId);
    }

    public PopupMenuItem setActionProvider(ActionProvider actionProvider) {
        return bindActionProvider(actionProvider);
    }

    public PopupMenuItem setVisible(boolean shown) {
        return setVisibleValue(shown);
    }

    public PopupMenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return bindActionExpandListener(listener);
    }

    public PopupMenuItem setChecked(boolean checked) {
        return setCheckedValue(checked);
    }

    public PopupMenuItem setActionView(View view) {
        return applyActionView(view);
    }

    public PopupMenuItem setEnabled(boolean enabled) {
        return setEnabledValue(enabled);
    }

    public PopupMenuItem setCheckable(boolean checkable) {
        return setCheckableValue(checkable);
    }

    public PopupMenuItem setTitle(CharSequence title) {
        return setTitleText(title);
    }

    public PopupMenuItem setTitle(int title) {
        return setTitleRes(title);
    }

    public PopupMenuItem setTitleCondensed(CharSequence title) {
        return setTitleCondensedText(title);
    }

    public PopupMenuItem setIcon(Drawable icon) {
        return setIconDrawable(icon);
    }

    public PopupMenuItem setIntent(Intent intent) {
        return setIntentData(intent);
    }

    public PopupMenuItem setIcon(int iconRes) {
        return setIconResource(iconRes);
    }

    private char alphabeticKey;
    private int groupId;
    private Drawable mIcon;
    private Intent mIntent;
    private int itemId;
    private int order;
    private CharSequence mTitle;
    private CharSequence titleCondensed;
    private boolean checkable;
    private boolean mChecked;

    /**
     * Starts true, so a new item counts for hasVisibleItems without any setter call.
     */
    private boolean mVisible = true;

    /**
     * Starts true; PopupMenu calls its listener only for enabled items, and the adapter draws
     * disabled ones gray.
     */
    private boolean mEnabled = true;
    private char numericKey;

    public PopupMenuItem bindClickListener(MenuItem.OnMenuItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Returns null rather than this, as do the other action-view and provider helpers below, so a
     * call chained after any of them would be made on null.
     */
    public PopupMenuItem applyShowAsAction(int actionEnum) {
        return null;
    }

    public PopupMenuItem applyActionViewId(int resId) {
        return null;
    }

    public PopupMenuItem bindActionProvider(ActionProvider provider) {
        return null;
    }

    public PopupMenuItem bindActionExpandListener(OnActionExpandListener listener) {
        return null;
    }

    public PopupMenuItem applyActionView(View view) {
        return null;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return setAlphabeticKey(alphaChar);
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return setNumericKey(numericChar);
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return setShortcuts(numericChar, alphaChar);
    }

    public PopupMenuItem setAlphabeticKey(char alphaChar) {
        this.alphabeticKey = alphaChar;
        return this;
    }

    public PopupMenuItem setNumericKey(char numericChar) {
        this.numericKey = numericChar;
        return this;
    }

    public PopupMenuItem setIconResource(int iconRes) {
        // Resource id 0 is skipped and leaves the current icon in place.
        if (iconRes != 0) {
            mIcon = mContext.getResources().getDrawable(iconRes);
        }
        return this;
    }

    public PopupMenuItem setIconDrawable(Drawable icon) {
        mIcon = icon;
        return this;
    }

    public PopupMenuItem setIntentData(Intent intent) {
        mIntent = intent;
        return this;
    }

    public PopupMenuItem setTitleRes(int title) {
        // The resource is resolved now and the text stored, so getTitle returns text, not the id;
        // an unknown id throws Resources.NotFoundException.
        mTitle = mContext.getText(title);
        return this;
    }

    public PopupMenuItem setTitleText(CharSequence title) {
        mTitle = title;
        return this;
    }

    public PopupMenuItem setTitleCondensedText(CharSequence title) {
        titleCondensed = title;
        return this;
    }

    public PopupMenuItem setCheckableValue(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    public PopupMenuItem setCheckedValue(boolean checked) {
        mChecked = checked;
        return this;
    }

    public PopupMenuItem setEnabledValue(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    public PopupMenuItem setVisibleValue(boolean visible) {
        mVisible = visible;
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return alphabeticKey;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    /**
     * Called by ItemMenu.add; the group id alone also decides compareTo's result.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public Drawable getIcon() {
        return mIcon;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    /**
     * ItemMenu keys its map by the id at add time, so changing it afterwards leaves the item under
     * the old key.
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        // These items carry no context-menu info.
        return null;
    }

    @Override
    public char getNumericShortcut() {
        return numericKey;
    }

    @Override
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return titleCondensed;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public int compareTo(Object obj) {
        // obj must be a MenuItem or the cast throws ClassCastException.
        return compareGroup((MenuItem) obj);
    }

    public int compareGroup(MenuItem item) {
        // The sign follows the group id difference: group 2 against group 5 gives -3, and two
        // items of the same group compare as 0.
        return getGroupId() - item.getGroupId();
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public boolean collapseActionView() {
        // There is no action view, so nothing expands or collapses and these calls return false.
        return false;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }
}
