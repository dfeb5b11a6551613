/*
 * Lays out a bar of tappable items from parallel lists of titles and drawable ids given to
 * setValues. Each item is an icon in the image grid and a title in the text grid, sharing one
 * column. setValues fills the lists and calls initViews, which inflates the layout once, empties
 * both grids and picks a layout. Up to five items share the width equally; with more than five,
 * four items show plus a "more" slot whose tap opens a popup listing the rest. onClick reports
 * positions to the listener, and setDisabled greys matching titles in the bar or passes the
 * unmatched ones to the popup, so it must follow setValues.
 */
package com.transsion.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.ui.R;
import com.transsion.ui.util.DisplayUtils;
import com.transsion.ui.util.LogUtils;
import com.transsion.ui.view.popup.PopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ItelBottomBar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ItelBottomBar";
    // number of columns shown when there are more than five titles
    private static final int labelMoreThanFiveCount = 5;
    private Context mContext;
    /**
     * Parallel to imageResIds: the title at index i pairs with the drawable id at index i, and a
     * shown title with no image ends the layout there.
     */
    private List<String> titles = new ArrayList<>();
    private List<Integer> imageResIds = new ArrayList<>();
    private View mView;
    private GridLayout textLayout;
    private GridLayout imageLayout;
    /**
     * Display width in pixels, read again on each initViews; every column width derives from it.
     */
    private int displayWidth;
    /**
     * Titles not shown in the bar when there are more than five, in order from index 4, so popup
     * entry n stands for position n + 4.
     */
    private ArrayList<String> moreTitles = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * Index-aligned with imageViews for the shown items, so updateDisabledItems disables both at
     * the same index. The "more" slot's text view is left out, which makes its image the last
     * entry of imageViews.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    /**
     * Read from the configuration on each initViews; it swaps which side gets the outer margin and
     * shifts the popup left.
     */
    private boolean mIsRtl ;
    /**
     * Disabled titles that match no view in the bar; they are handed to the popup when it opens.
     */
    private ArrayList<String> popDisabledItems = new ArrayList<>();
    /**
     * Titles from the latest setDisabled call; each overload clears the earlier set before adding.
     */
    private ArrayList<String> disabledItems = new ArrayList<>();

    public ItelBottomBar(Context context) {
        this(context, null);
    }

    public ItelBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only stores the context; no child views exist until a setValues call runs initViews.
     */
    public ItelBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Called from every setValues. It reuses the inflated layout when present and rebuilds both
     * grids from the current lists, so views from an earlier call, and their disabled state, are
     * dropped.
     */
    private void initViews() {
        Configuration configuration = mContext.getResources().getConfiguration();
        mIsRtl = configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (mView == null) {
            // Inflating with this as root attaches the layout as a child, so the lookups below
            // search inside this bar.
            mView = LayoutInflater.from(mContext).inflate(R.layout.itel_bottombarview, this);
        }
        textLayout = (GridLayout) mView.findViewById(R.id.itel_bottombar_text_layout);
        imageLayout = (GridLayout) mView.findViewById(R.id.itel_bottombar_image_layout);
        // Clearing both grids lets repeated setValues calls replace items instead of stacking
        // them.
        textLayout.removeAllViews();
        imageLayout.removeAllViews();
        displayWidth = DisplayUtils.getDisplay(mContext).getWidth();
        layoutItems();
    }

    /**
     * Six or more titles use the "more" layout and one to five the direct one. With no titles
     * nothing is added, and a count mismatch is only logged.
     */
    private void layoutItems() {
        if (titles.size() > 5) {
            LogUtils.d(TAG, "setLayoutMoreThanFive();");
            layoutMoreThanFiveItems();

        } else if (titles.size() > 0) {
            LogUtils.d(TAG, "setLayoutLessOrEqualFive();");
            layoutUpToFiveItems();
        } else if (titles.size() < 0 || imageResIds.size() != titles.size()) {
            LogUtils.d(TAG, "mTexts.size() < 5  mTitles.size(): " + titles.size() + "mImages.size(): " + imageResIds.size());
        }
    }

    /**
     * Each title gets an equal share of the display width less dp_width_16. For example, a 1080 px
     * display, a 48 px offset and four titles give 1032 / 4 = 258 px per column. Each item becomes
     * a text view and an image view in the same column of their grids.
     */
    private void layoutUpToFiveItems() {
        GridLayout.LayoutParams textParams;
        GridLayout.LayoutParams imageParams;
        GridLayout.Spec row;
        GridLayout.Spec columnSpec;
        int viewWidth = displayWidth - DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_16);
        int tvTitleWidth = viewWidth / titles.size();
        // Both lists are refilled below so their indices match the new views for
        // updateDisabledItems.
        if (!textViews.isEmpty()) {
            textViews.clear();
        }
        if (!imageViews.isEmpty()) {
            imageViews.clear();
        }
        for (int i = 0; i < titles.size(); i++) {
            LogUtils.d(TAG, "tv_title" + tvTitleWidth + "dp::" + DisplayUtils.px2Dp(mContext, tvTitleWidth));
            // Column counts follow the list sizes; the image grid can have fewer columns only when
            // there are fewer images, and then the loop returns before it would need them.
            textLayout.setColumnCount(titles.size());
            imageLayout.setColumnCount(imageResIds.size());
            TextView textView = new TextView(mContext);
            ImageView imageView = new ImageView(mContext);
            // A title without an image id, or a null drawable, ends the layout at this item, and
            // items already added stay in place.
            Drawable drawable = i < imageResIds.size() ? mContext.getDrawable(imageResIds.get(i)) : null;
            if (drawable == null) {
                LogUtils.d(TAG, "getDrawable exception");
                return;
            } else {
                imageView.setImageDrawable(drawable);
                imageView.setMinimumWidth(tvTitleWidth);
                imageView.setMaxWidth(tvTitleWidth);
            }
            textView.setWidth(tvTitleWidth);
            textView.setCompoundDrawablePadding(DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_2));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(2);
            textView.setText(titles.get(i));
            // setTextSize(float) takes sp, so the pixel dimension is converted to sp to keep the
            // size the resource gives.
            textView.setTextSize(DisplayUtils.px2sp(mContext, DisplayUtils.getDimension(mContext, R.dimen.dp_font_10)));
            textView.setTextColor(mContext.getColor(R.color.c_757575));
            textView.setGravity(Gravity.CENTER);
            // i is always below the title count, so the row is 0 and the column is i.
            row = GridLayout.spec(i / titles.size(), 1f);
            columnSpec = GridLayout.spec(i % titles.size(), 1f);
            textParams = new GridLayout.LayoutParams(row, columnSpec);
            imageParams = new GridLayout.LayoutParams(row, columnSpec);
            // dp_width_8 margins pad the outer edges: a lone item on both sides, the first item on
            // its right in RTL and on its left otherwise, and index 4 on the other side. Index 4
            // is the last column only when there are five items.
            if (titles.size() == 1) {
                textParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                textParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                imageParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                imageParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
            } else if (i == 0) {
                if (mIsRtl) {
                    textParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                    imageParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                } else {
                    textParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                    imageParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                }
            } else if (i == 4) {
                if (mIsRtl) {
                    textParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                    imageParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                } else {
                    textParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                    imageParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                }
            }
            textParams.bottomMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_10);
            textParams.setGravity(Gravity.CENTER);
            // onClick reads this tag back as the item's position.
            textView.setTag(i);
            textView.setOnClickListener(this);

            imageParams.topMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_10);
            imageParams.setGravity(Gravity.CENTER);
            imageView.setTag(i);
            imageView.setOnClickListener(this);
            textLayout.addView(textView, textParams);
            imageLayout.addView(imageView, imageParams);

            textViews.add(textView);
            imageViews.add(imageView);
        }
    }

    /**
     * Fills five columns, each (display width less dp_width_16) / 5 wide. Indices 0 to 3 show
     * their own title and icon, index 4 shows the platform "more" label with R.drawable.more, and
     * titles from index 4 onward go to moreTitles.
     */
    private void layoutMoreThanFiveItems() {
        GridLayout.Spec row;
        GridLayout.Spec columnSpec;
        GridLayout.LayoutParams textParams;
        GridLayout.LayoutParams imageParams;
        int viewWidth = displayWidth - DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_16);
        int drawableWidth = viewWidth / labelMoreThanFiveCount;
        textLayout.setColumnCount(labelMoreThanFiveCount);
        imageLayout.setColumnCount(labelMoreThanFiveCount);
        // True until the first title past the bar is reached; it lets the loop step back exactly
        // once.
        boolean morePosition = true;
        if (!moreTitles.isEmpty()) {
            moreTitles.clear();
        }
        if (!textViews.isEmpty()) {
            textViews.clear();
        }
        if (!imageViews.isEmpty()) {
            imageViews.clear();
        }
        for (int i = 0; i < titles.size(); i++) {
            // With seven titles, i = 5 is stepped back to 4, so moreTitles gets titles 4, 5 and 6;
            // the loop then goes on from 5. Index 4 was already built as the "more" slot.
            if (i > labelMoreThanFiveCount - 1) {
                // the title of the last slot goes into the popup too, since that slot shows "more"
                if (morePosition) {
                    i--;
                    morePosition = false;
                }
                moreTitles.add(titles.get(i));
                continue;
            }
            TextView textView = new TextView(mContext);
            ImageView imageView = new ImageView(mContext);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(2);
            textView.setText(titles.get(i));
            textView.setTextSize(DisplayUtils.px2sp(mContext, DisplayUtils.getDimension(mContext, R.dimen.dp_font_10)));
            textView.setTextColor(mContext.getColor(R.color.c_757575));
            textView.setGravity(Gravity.CENTER);
            Drawable drawable;
            // The "more" text view is not added to textViews, so setDisabled can never match its
            // label.
            if (i == labelMoreThanFiveCount - 1) {
                LogUtils.d(TAG, "more");
                drawable = mContext.getDrawable(R.drawable.more);
                if (drawable == null) {
                    LogUtils.d(TAG, "getDrawable exception");
                    return;

                }
                // The id of the platform's more_item_label string is looked up and passed to
                // setText(int), which resolves it as a string resource.
                textView.setText(Resources.getSystem().getIdentifier("more_item_label", "string", "android"));
            } else {
                LogUtils.d(TAG, "mSelectedImage[i]" + i);
                // Indices 0 to 3 need an image id; a missing id or null drawable stops the layout
                // and leaves the items already added.
                drawable = i < imageResIds.size() ? mContext.getDrawable(imageResIds.get(i)) : null;
                if (drawable == null) {
                    LogUtils.d(TAG, "getDrawable exception");
                    return;

                }
                textView.setText(titles.get(i));
                textViews.add(textView);
            }
            textView.setWidth(drawableWidth);
            imageView.setImageDrawable(drawable);
            imageView.setMinimumWidth(drawableWidth);
            imageView.setMaxWidth(drawableWidth);

            // i is at most 4 here, so the row is 0 and the column is i.
            row = GridLayout.spec(i / labelMoreThanFiveCount, 1F);
            columnSpec = GridLayout.spec(i % labelMoreThanFiveCount, 1F);
            textParams = new GridLayout.LayoutParams(row, columnSpec);
            imageParams = new GridLayout.LayoutParams(row, columnSpec);
            // The title count is above five on this path, so only the i == 0 and i == 4 margins
            // can apply, the latter on the "more" slot.
            if (titles.size() == 1) {
                textParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                textParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                imageParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                imageParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
            } else if (i == 0) {
                if (mIsRtl) {
                    textParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                    imageParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                } else {
                    textParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                    imageParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                }
            } else if (i == 4) {
                if (mIsRtl) {
                    textParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                    imageParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                } else {
                    textParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                    imageParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
                }
            }
            textParams.bottomMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_10);
            textParams.setGravity(Gravity.CENTER);
            textView.setTag(i);
            textView.setOnClickListener(this);
            imageParams.topMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_10);
            imageParams.setGravity(Gravity.CENTER);
            imageView.setTag(i);
            imageView.setOnClickListener(this);
            textLayout.addView(textView, textParams);
            imageLayout.addView(imageView, imageParams);
            // Every slot's image goes in, the "more" one included, so imageViews ends one longer
            // than textViews.
            imageViews.add(imageView);
        }
    }


    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        View parent = (View) view.getParent();
        if (itemClickListener != null) {
            LogUtils.d(TAG, "onClick : " + position);
            LogUtils.d(TAG, "mMoreTexts" + moreTitles);
            if (titles.size() > 5 && position == labelMoreThanFiveCount - 1) {
                PopupMenu popupMenu = new PopupMenu(mContext);
                // Each pass sets the same offset. In RTL the popup shifts left by the screen width
                // less dp_width_10, and a tap on a text view lifts it by dp_width_40 rather than
                // dp_width_10.
                for (int i = 0; i < textViews.size(); i++) {
                    if (mIsRtl) {
                        if (view instanceof TextView) {
                            popupMenu.setOffset(-DisplayUtils.getScreenWidth(mContext) + DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_10), -DisplayUtils
                                    .getDimensionPixelOffset(mContext, R.dimen.dp_width_40));
                        } else {
                            popupMenu.setOffset(-DisplayUtils.getScreenWidth(mContext) + DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_10), -DisplayUtils
                                    .getDimensionPixelOffset(mContext, R.dimen.dp_width_10));
                        }
                    } else {
                        if (view instanceof TextView) {
                            popupMenu.setOffset(0, -DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_40));
                        } else {
                            popupMenu.setOffset(0, -DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_10));
                        }
                    }
                }
                // Only titles that updateDisabledItems matched to no bar view reach the popup
                // here.
                if (popDisabledItems != null && popDisabledItems.size() > 0) {
                    popupMenu.setTitles(popDisabledItems);
                }
                popupMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Adding 4 maps popup ids back to positions in titles: an item id of 0
                        // gives position 4 and an id of 2 gives position 6.
                        itemClickListener.onItemClick(item.getItemId() + labelMoreThanFiveCount - 1);
                        return false;
                    }
                });
                popupMenu.show(parent, moreTitles);
            } else {
                itemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * this method is used for set items disabled by resource ids.
     */
    public void setDisabled(Integer[] disableItems) {
        if (!disabledItems.isEmpty()) {
            disabledItems.clear();
        }
        // Resource ids are resolved to strings because updateDisabledItems matches by displayed
        // text.
        for (int i = 0; i < disableItems.length; i++) {
            disabledItems.add(mContext.getString(disableItems[i]));
        }
        updateDisabledItems();
    }

    /**
     * this method is used for set item disabled by resource id.
     */
    public void setDisabled(int disableItem) {
        if (!disabledItems.isEmpty()) {
            disabledItems.clear();
        }
        disabledItems.add(mContext.getString(disableItem));
        updateDisabledItems();
    }


    /**
     * this method is used for set items disabled by titles.
     */
    public void setDisabled(String[] disableItems) {
        LogUtils.d(TAG, "setDisable:: disableItems" + disableItems);
        if (!disabledItems.isEmpty()) {
            disabledItems.clear();
        }
        for (int i = 0; i < disableItems.length; i++) {
            disabledItems.add(disableItems[i]);
        }
        updateDisabledItems();
    }

    /**
     * this method is used for set item disabled by title.
     */
    public void setDisabled(String disableItem) {
        LogUtils.d(TAG, "setDisable::disableItem " + disableItem);
        if (!disabledItems.isEmpty()) {
            disabledItems.clear();
        }
        disabledItems.add(disableItem);
        updateDisabledItems();
    }

    /**
     * update disabled items. Items shown in the bar are disabled directly, the others are kept for the popup menu.
     */
    private void updateDisabledItems() {
        if (!popDisabledItems.isEmpty()) {
            popDisabledItems.clear();
        }
        // Each title is compared with the whole displayed text of every bar view. All matches are
        // greyed and disabled together with the image at the same index, so duplicate titles are
        // all affected. Views disabled by an earlier call are not re-enabled. A title matching no
        // view goes to popDisabledItems, and before setValues has built views every title lands
        // there.
        for (int i = 0; i < disabledItems.size(); i++) {
            boolean isPopWindownDisabledItems = true; // sign is for the item disabled which is not in the toolbar;
            for (int j = 0; j < textViews.size(); j++) {
                if (textViews.get(j).getText().toString().equals(disabledItems.get(i))) {
                    LogUtils.d(TAG, "$$$$$$$$$$$ " + disabledItems.get(i));
                    textViews.get(j).setTextColor(Color.GRAY);
                    textViews.get(j).setEnabled(false);
                    imageViews.get(j).setEnabled(false);
                    isPopWindownDisabledItems = false;
                }
            }
            LogUtils.d(TAG, "isPopWindownDisabledItems::" + isPopWindownDisabledItems);
            if (isPopWindownDisabledItems) {
                popDisabledItems.add(disabledItems.get(i));
                LogUtils.d(TAG, "setDisable::mPopWindownDisabledItems " + popDisabledItems);
            }
        }
    }

    /**
     * load titles by titles resourece ids
     */
    private void loadTitles(Integer[] titlesResources) {
        // Replaces titles with the strings for the given ids, in the same order.
        if (!titles.isEmpty()) {
            titles.clear();
        }
        for (int i = 0; i < titlesResources.length; i++) {
            titles.add(mContext.getString(titlesResources[i]));
        }
    }

    /**
     * to add items into bottom bar with title resources and image resources.
     */
    public void setValues(Integer[] titlesResId, Integer[] images) {
        // More images than titles is rejected with only a log, leaving the bar unchanged. More
        // titles than images is accepted, and the layout stops at the first shown title without an
        // image.
        if (titlesResId.length < images.length) {
            LogUtils.d(TAG, "titles.length  < images.length : " + titlesResId.length + "\n" + "images.length :" + images.length);
            return;
        }
        loadTitles(titlesResId);
        imageResIds = new ArrayList<>(Arrays.asList(images));
        initViews();

    }

    /**
     * to add items into bottom bar with titles and image resource ids.
     */
    public void setValues(String[] titles, Integer[] images) {
        LogUtils.d(TAG, "setValues");
        // Same rule as the resource-id overload: fewer titles than images is only logged.
        if (images.length >= 0 && titles.length >= images.length) {
            // The caller's arrays are copied, so later writes to them do not show through
            // in titles and imageResIds.
            this.titles = new ArrayList<>(Arrays.asList(titles));
            imageResIds = new ArrayList<>(Arrays.asList(images));
            initViews();
        } else {
            LogUtils.d(TAG, "titles.length  < images.length : " + titles.length + "\n" + "images.length :" + images.length);
            return;
        }
    }

    /**
     * to add items into bottom bar with title resource ids mapped to image resource ids.
     */
    public void setValues(Map<Integer, Integer> mapping) {
        // Entries are appended to the current lists instead of replacing them, so calling this
        // after another setValues adds items. Their order follows the map's key iteration order,
        // which depends on the Map implementation.
        for (Integer key :
                mapping.keySet()) {
            Integer value = mapping.get(key);
            titles.add(mContext.getString(key));
            imageResIds.add(value);
        }
        initViews();
    }


    /**
     * to set the click listener for items.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * define a callback to handle witch item is clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
