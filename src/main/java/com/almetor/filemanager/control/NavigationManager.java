/*
 * Builds and maintains a row of clickable path tabs, one per ancestor directory of the current
 * path, inside a horizontally scrolling container. refreshTabs rebuilds the whole row from a path
 * through addTab. A click trims every tab after the clicked one through updateNavigationBar, which
 * then passes that tab's path to the FileViewInteractionHub and refreshes the file list. The tabs
 * list and the children of tabsHolder are kept in step: each tab's id is its index in tabs and its
 * view id, and the tab views are followed by one trailing placeholder view.
 */
package com.almetor.filemanager.control;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.almetor.filemanager.activity.MainActivity;
import com.almetor.filemanager.util.FileLog;
import com.almetor.filemanager.util.FileUtil;
import com.almetor.filemanager.view.SlowHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import transsion.support.v7.view.ActionMode;

public class NavigationManager {

    /**
     * Paddings and margins are read once from dimension resources and truncated to whole pixels.
     */
    private int homePaddingStart;
    private int homePaddingEnd;
    private int normalPaddingStart;
    private int normalPaddingEnd;
    private int tabMarginStart;
    private int tabMarginEnd;
    private Resources mResources;

    /**
     * 利用静态内部类管理Tab
     */
    private static class Tab {
        public int id;
        public String name;                        // the short name
        public String absolutePath;                // the absolute path
        public String displayPath;
    }

    private Tab homeTab;                            // Home TAB
    /**
     * Empty match-parent view kept after the last tab to take up the rest of the row.
     */
    private TextView placeholderView;
    private List<Tab> tabs = new ArrayList<>();
    private SlowHorizontalScrollView scrollView;
    private String currentPath;
    private MainActivity mainActivity;
    private FileViewInteractionHub interactionHub;
    private LinearLayout tabsHolder;
    private LinearLayout.LayoutParams placeholderParams;
    private Context mContext;

    public NavigationManager(Context context, View view, FileViewInteractionHub hub) {
        mContext = context;
        mainActivity = (MainActivity) context;
        interactionHub = hub;
        mResources = mContext.getResources();
        homePaddingStart = (int) mResources.getDimension(R.dimen.ts_navi_tab_home_padding_start);
        homePaddingEnd = (int) mResources.getDimension(R.dimen.ts_navi_tab_home_padding_end);
        normalPaddingStart = (int) mResources.getDimension(R.dimen.ts_navi_tab_normal_padding_start);
        normalPaddingEnd = (int) mResources.getDimension(R.dimen.ts_navi_tab_normal_padding_end);
        tabMarginStart = (int) mResources.getDimension(R.dimen.ts_navi_tab_margin_start);
        tabMarginEnd = (int) mResources.getDimension(R.dimen.ts_navi_tab_margin_end);
        // 创建navigation_bar 导航栏,初始化自定义的slowHorizontalScrollView
        scrollView = (SlowHorizontalScrollView) view.findViewById(R.id.navigation_bar);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        placeholderView = new TextView(mContext);
        placeholderParams = new LinearLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        placeholderView.setLayoutParams(placeholderParams);

        // 获取子控件 tabs_holder
        tabsHolder = (LinearLayout)view.findViewById(R.id.tabs_holder);
        tabsHolder.addView(placeholderView);
        // The home tab is built once and reused by every refresh; id 0 puts it first and its path
        // is the root.
        homeTab = new Tab();
        homeTab.id = 0;
        homeTab.name = mContext.getString(R.string.navigation_home);
        homeTab.absolutePath = "/";
    }

    public void refreshTabs(String path) {
        FileLog.logDebug("NavigationManager", "refreshTab, newPath=" + path);

        // remove ALL old tabs and add HOME tab first
        tabsHolder.removeViews(0, tabsHolder.getChildCount());
        tabs.clear();
        // 每次刷新前都要重新设置边距
        if(FileUtil.getLayoutDirection()== 0) {
                placeholderParams.setMargins(0, 0, 0, 0);
        } else if(FileUtil.getLayoutDirection()== 1) {
                placeholderParams.setMargins(0, 0, 0, 0);
        }
        placeholderView.setLayoutParams(placeholderParams);

        currentPath = path;
        if (currentPath == null) {
            return;
        }
        // 根目录，只需显示home
        if (FileUtil.isRootPath(currentPath)) {
            addTab(homeTab);
        } else {
            // Position 0 always reuses the home tab, and position i reads element size-1-i, so the
            // list is walked from its end: with three paths, tab 1 takes element 1 and tab 2 takes
            // element 0.
            List<String> parentPaths = FileUtil.getAncestorPaths(currentPath, true);
            if (parentPaths != null) {
                FileLog.logDebug("NavigationManager", "refreshTab, parentPaths.size()=" + parentPaths.size());
                for (int i = 0; i < parentPaths.size(); i++) {
                    if (0 == i) {                    // Home Tab
                        addTab(homeTab);
                    } else {
                        Tab tab = new Tab();
                        tab.id = i;
                        tab.absolutePath = parentPaths.get(parentPaths.size() - 1 - i);
                        tab.displayPath = FileUtil.toDisplayPath(mContext, tab.absolutePath);

                        // The label is the last name segment of the display path, or the whole
                        // display path when that segment is empty.
                        String fileName = FileUtil.getFileName(tab.displayPath);
                        if (TextUtils.isEmpty(fileName)) {
                            tab.name = tab.displayPath;
                        } else {
                            tab.name = fileName;
                        }

                        addTab(tab);
                    }
                }
            }
            // scroll to end for LTR and RTL
            if(FileUtil.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                scrollToEnd();
             } else if(FileUtil.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                scrollView.startHorizontalScroll(-scrollView.getScrollX(), -scrollView.getRight());
            }
        }
    }

    protected void addTab(Tab tab) {
        // The placeholder is taken out and re-appended after the new tab, so each tab lands before
        // it and it stays last.
        tabsHolder.removeView(placeholderView);

        TextView tabView = new TextView(mContext);
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // An empty tabs list means this is the first tab, which gets home padding and no margin;
        // later tabs get a start-side margin and a 720-pixel width cap.
        if (tabs.isEmpty()) {                        // first tab, means home tab
            tabParams.setMargins(0, 0, 0, 0);
            tabView.setBackgroundResource(R.drawable.ts_bg_navigation_tab);
            // setPadding takes left and right, so RTL swaps the start and end values to keep them
            // on the logical sides.
            if(FileUtil.getLayoutDirection()== View.LAYOUT_DIRECTION_LTR) {
                tabView.setPadding(homePaddingStart, 0, homePaddingEnd, 0);
            } else if(FileUtil.getLayoutDirection()== View.LAYOUT_DIRECTION_RTL) {
                tabView.setPadding(homePaddingEnd, 0, homePaddingStart, 0);
            }
        } else {                                    // not root path tab, means normal tab
            tabView.setBackgroundResource(R.drawable.ts_bg_navigation_tab);
            tabView.setMaxWidth(720);
            if(FileUtil.getLayoutDirection()== View.LAYOUT_DIRECTION_LTR) {
                tabParams.setMargins(tabMarginStart, 0, 0, 0);
                tabView.setPadding(normalPaddingStart, 0, normalPaddingEnd, 0);
            } else if(FileUtil.getLayoutDirection()== View.LAYOUT_DIRECTION_RTL) {
                tabParams.setMargins(0, 0, tabMarginStart, 0);
                tabView.setPadding(normalPaddingEnd, 0, normalPaddingStart, 0);
            }
        }

        tabView.setTextColor(mContext.getResources().getColor(R.color.ts_navigation_bar_text_color));
        tabView.setText(tab.name);
        tabView.setSingleLine();
        tabView.setGravity(Gravity.CENTER);
        tabView.setLayoutParams(tabParams);
        tabView.setOnClickListener(mOnClickListener);
        // The view id must equal the tab's index in tabs, because the click handler looks the tab
        // up with tabs.get(v.getId()).
        tabView.setId(tab.id);
        tabsHolder.addView(tabView);
        tabs.add(tab);

        tabsHolder.addView(placeholderView);
        // 利用setOutlineProvider(null)关闭阴影效果
        tabView.setOutlineProvider(null);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the tab of the path already shown does nothing; otherwise any open action
            // mode is finished before the row is trimmed.
            int id = v.getId();
            Tab tab = tabs.get(id);
            FileLog.logDebug("NavigationManager", "onClick(), tab.id=" + tab.id +
                    ", tab.name=" + tab.name + ", tab.displayPath=" + tab.displayPath +
                    ", tab.absolutePath=" + tab.absolutePath);
            if (TextUtils.equals(currentPath, tab.absolutePath)) {
                return;
            }
            ActionMode actionMode = mainActivity.getActionMode();
            if (actionMode != null) {
                actionMode.finish();//关闭ActionMode模式
            }
            updateNavigationBar(id);//刷新导航栏
        }
    };

    private void scrollToEnd() {
        LinearLayout oldTabView  = tabsHolder;
        // Scrolls only with more than two children in tabsHolder, that is two tabs plus the
        // placeholder; with a last child's right edge of 900 and scrollX 300, it passes 300 and
        // 600.
        int cnt = oldTabView.getChildCount();//获取view总数
        int newCnt = scrollView.getChildCount();
        // 检查孩子数量

        if (cnt > 2 && newCnt >= 1) {
            View lastChild = scrollView.getChildAt(newCnt - 1);
            if (lastChild == null) {
                FileLog.logDebug("NavigationManager", "startNavigationBarScroll, navigationbar child is null");
                return;
            }
            int right = lastChild.getRight();
            int scrollX = scrollView.getScrollX();

            // scroll to far right-side
            scrollView.startHorizontalScroll(scrollX, right - scrollX);
        }
    }

    protected void updateNavigationBar(int id) {
        FileLog.logDebug("NavigationManager","updateNavigationBar,id = " + id);
        // Ids outside the tabs list are ignored.
        if(id >= tabs.size() || id <=-1) {
           return;
        }
        // tabsHolder holds tabs.size() tab views plus the placeholder, so removing tabs.size()-id
        // views from id+1 drops every later tab and the placeholder: with 4 tabs and id 1,
        // children 2, 3 and 4 go.
        int cnt = tabs.size() - id;//获得子控件个数view
        // remove the sequent views of the clicked one
        tabsHolder.removeViews(id + 1, cnt);
        // memory sync
        int i = id + 1;
        // Removing at the same index each pass shortens the list until it ends at the clicked tab,
        // matching the views left.
        while (i < tabs.size()) {
            tabs.remove(i);
        }

        // The placeholder is re-appended so it again follows the last remaining tab.
        tabsHolder.addView(placeholderView);
        if(id == 0){
            currentPath = "/";
            interactionHub.setCurrentPath(currentPath);
        }else {
            currentPath = tabs.get(id).absolutePath;                // update current path
            interactionHub.setCurrentPath(currentPath);
        }

        // setViewSelectable gets true only when the new current path is a root path.
        interactionHub.refreshFileList();
        //storage mode
        if (FileUtil.isRootPath(currentPath)) {
            mainActivity.setViewSelectable(true);
        } else {
            mainActivity.setViewSelectable(false);
        }
    }

}
