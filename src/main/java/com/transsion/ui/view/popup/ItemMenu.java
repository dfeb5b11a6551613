/*
 * Keeps popup menu entries in memory behind the Menu interface. Each add builds a PopupMenuItem
 * and records it in three collections at once: a map from item id for findItem and removeItem, a
 * list in insertion order for positional access and iteration, and a set ordered by the item's
 * compareTo. Clear and the remove methods update all three together, and group operations walk the
 * list and change item flags in place. Submenus, intent options, shortcuts and identifier actions
 * are not handled: those calls return null, 0 or false.
 */
package com.transsion.ui.view.popup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class ItemMenu implements Menu {
    private final Context mContext;

    public ItemMenu(Context context) {
        mContext = context;
    }

    /**
     * Keyed by item id; adding a second item whose id is already present replaces the map entry,
     * while the list keeps both items.
     */
    private final Map<Integer, PopupMenuItem> itemsById = new TreeMap<>();
    /**
     * Insertion order; this is the order getItemAt and the adapter positions see, whatever order
     * value an item carries.
     */
    private final List<PopupMenuItem> items = new ArrayList<>();
    /**
     * Ordered by PopupMenuItem.compareTo, which compares group ids; kept in step with the other
     * two collections.
     */
    private final Set<PopupMenuItem> sortedItems = new TreeSet<>();

    @Override
    public MenuItem add(CharSequence title) {
        final PopupMenuItem item = new PopupMenuItem(mContext);
        item.setTitleText(title);

        // The item id was never set here, so it is the field default 0 and the item is keyed under
        // 0.
        itemsById.put(item.getItemId(), item);
        items.add(item);
        sortedItems.add(item);

        return item;
    }

    @Override
    public MenuItem add(int titleRes) {
        final PopupMenuItem item = new PopupMenuItem(mContext);
        item.setTitleRes(titleRes);

        itemsById.put(item.getItemId(), item);
        items.add(item);
        sortedItems.add(item);

        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        final PopupMenuItem item = new PopupMenuItem(mContext);
        item.setTitleText(title);
        item.setGroupId(groupId);
        item.setItemId(itemId);
        // order is stored on the item only; the list position is still the append position.
        item.setOrder(order);

        itemsById.put(itemId, item);
        items.add(item);
        sortedItems.add(item);

        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        final PopupMenuItem it = new PopupMenuItem(mContext);
        it.setTitleRes(titleRes);
        it.setGroupId(groupId);
        it.setItemId(itemId);
        it.setOrder(order);

        itemsById.put(itemId, it);
        items.add(it);
        sortedItems.add(it);

        return it;
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order,
                                ComponentName caller, Intent[] specifics, Intent intent, int flags,
                                MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        // Submenus are not supported; every addSubMenu overload returns null.
        return null;
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order,
                              CharSequence title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return null;
    }

    @Override
    public void clear() {
        itemsById.clear();
        items.clear();
        sortedItems.clear();
    }

    @Override
    public void close() {
    }

    @Override
    public MenuItem findItem(int id) {
        // Returns null when no item has this id; with duplicate ids it returns the one added last.
        return itemsById.get(id);
    }

    @Override
    public MenuItem getItem(int index) {
        return getItemAt(index);
    }

    public PopupMenuItem getItemAt(int index) {
        // index counts in insertion order; outside 0 to list size minus one, ArrayList throws
        // IndexOutOfBoundsException.
        return items.get(index);
    }

    @Override
    public boolean hasVisibleItems() {
        // An empty menu gives false; otherwise true as soon as one visible item is found.
        for (final PopupMenuItem item : items) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public void removeGroup(int groupId) {
        // Matches are collected first and removed after the loop, since removing from the list
        // while iterating it would throw ConcurrentModificationException.
        final List<PopupMenuItem> remove = new ArrayList<>();
        for (final PopupMenuItem item : items) {
            if (item.getGroupId() == groupId) {
                remove.add(item);
            }
        }

        for (final PopupMenuItem item : remove) {
            itemsById.remove(item.getItemId());
        }
        items.removeAll(remove);
        sortedItems.removeAll(remove);
    }

    @Override
    public void removeItem(int id) {
        // The item is found by id in the map, then that same instance is removed from the list and
        // the set.
        final PopupMenuItem remove = itemsById.remove(id);
        items.remove(remove);
        sortedItems.remove(remove);
    }

    @Override
    public void setGroupCheckable(int groupId, boolean checkable,
                                  boolean exclusive) {
        // With exclusive, every item in the list is unchecked before checkable is applied.
        if (exclusive) {
            for (final PopupMenuItem item : items) {
                item.setCheckedValue(false);
            }
        }

        for (final PopupMenuItem item : items) {
            item.setCheckableValue(checkable);
        }
    }

    @Override
    public void setGroupEnabled(int groupId, boolean enabled) {
        for (final PopupMenuItem item : items) {
            // Only items whose group id equals groupId change; setGroupVisible below follows the
            // same rule.
            if (item.getGroupId() == groupId) {
                item.setEnabledValue(enabled);
            }
        }
    }

    @Override
    public void setGroupVisible(int groupId, boolean visible) {
        for (final PopupMenuItem item : items) {
            if (item.getGroupId() == groupId) {
                item.setVisibleValue(visible);
            }
        }
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }

    @Override
    public int size() {
        return itemsById.size();
    }

}
