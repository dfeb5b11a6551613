/*
 * Bottom bar that shows one or two text buttons in a GridLayout inflated into this LinearLayout,
 * and reports clicks through two listener interfaces. Each setBottomButtonValue or setValues call
 * stores texts and then calls inflateView, which clears the grid, reads the screen width and lets
 * updateLayout build either one positive button or a negative button, a thin divider and a
 * positive button. The buttons list is refilled on every build. The setDisabled family finds
 * buttons in it by their displayed text, so disabling must come after the set call that produced
 * those texts.
 */
package com.transsion.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.transsion.ui.R;
import com.transsion.ui.util.DisplayUtils;
import com.transsion.ui.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ItelButtonBottomBar extends LinearLayout {
    /**
     * Filled only in pairs by setValues and never emptied, so once it holds entries updateLayout
     * always takes the two-button branch.
     */
    private List<String> titles = new ArrayList<>();
    private GridLayout buttonLayout;
    private Button positiveButton, negativeButton;
    /**
     * Display width in pixels, read again on each rebuild and used to size the button columns.
     */
    private int screenWidth;
    private String positiveText, negativeText;
    private PositiveClickListener positiveListener;
    private NegativeClickListener negativeListener;
    private Context mContext;
    /**
     * Buttons of the current build, positive first, which setDisabled searches by text.
     */
    private ArrayList<Button> buttons = new ArrayList<>();
    public ItelButtonBottomBar(Context context) {
        this(context, null);
    }
    public ItelButtonBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItelButtonBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }
    /**
     * The layout is inflated into this view once; each call rebuilds the buttons from the current
     * texts. Click listeners are bound again; other setup on earlier buttons does not carry over.
     */
    private void inflateView() {
        if (buttonLayout == null) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.itel_button_bottom_bar_view, this);
            buttonLayout = view.findViewById(R.id.itel_bottombar_buttonBottom_layout);
        }
        // Drops the previous build's buttons and divider; without this each rebuild would add more
        // children to the grid.
        buttonLayout.removeAllViews();
        screenWidth = DisplayUtils.getDisplay(mContext).getWidth();
        updateLayout();
        if (positiveListener != null) {
            bindPositiveClick();
        }
        // negativeButton stays null until a two-button layout has been built, so binding is
        // skipped before then.
        if (negativeListener != null && negativeButton != null) {
            bindNegativeClick();
        }
    }

    /**
     * Both titles are recorded only when neither is null; either way the bar is rebuilt from the
     * stored positive and negative texts, which this method does not change.
     */
    public void setValues(String title, String title1) {
        LogUtils.d("ItelButtonBottomBar" , "setValues + title；" + title + ";;" +title1);
        if (title != null && title1 != null) {
            titles.add(title);
            titles.add(title1);
        }
        LogUtils.d("ItelButtonBottomBar" , "setValues + mTitles；" + titles.size());
        inflateView();
    }

    private void updateLayout() {
        // The single-button layout needs all three: no recorded titles, a positive text and no
        // negative text; any other mix, including both texts null, gives the two-button layout.
        if (titles.size() == 0 && positiveText != null && negativeText == null) {
            LogUtils.d("ItelButtonBottomBar" , "setLayoutEqualOne();");
            setupSingleButtonLayout();
        } else {
            LogUtils.d("ItelButtonBottomBar" , "setLayoutEqualTwo();");
            setupTwoButtonLayout();
        }
    }

    private void setupSingleButtonLayout() {
        // Width of the one column: the screen width less a margin that dp2PxInt converts from the
        // dp_width_16 offset.
        int columnWidth = (screenWidth - DisplayUtils.dp2PxInt(mContext, DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_16)));
        buttonLayout.setColumnCount(1);

        positiveButton = new Button(mContext);
        LinearLayout.LayoutParams linearButtonParams = new LinearLayout.LayoutParams(
                -1, -1);
        positiveButton.setText(positiveText);
        positiveButton.setWidth(columnWidth);
        positiveButton.setTextColor(mContext.getColor(R.color.c_2979ff));
        positiveButton.setTextSize(DisplayUtils.px2sp(mContext, DisplayUtils.getDimension(mContext, R.dimen.sp_font_16)));
        positiveButton.setBackground(null);
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setLayoutParams(linearButtonParams);
        // Weight 1 on both row and column lets the single cell take the grid's spare space.
        GridLayout.Spec rowSpec = GridLayout.spec(0, 1f);
        GridLayout.Spec columnSpec = GridLayout.spec(0, 1f);
        GridLayout.LayoutParams buttonParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
        buttonParams.leftMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
        buttonParams.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);
        buttonLayout.addView(positiveButton, buttonParams);
        // Reset the list so setDisabled sees only this build's button.
        if (!buttons.isEmpty()) {
            buttons.clear();
        }
        buttons.add(positiveButton);
    }

    private void setupTwoButtonLayout() {
        // Half of what is left after a fixed offset, one share per button; for example a 1080 px
        // screen and a 54 px offset give (1080 - 54) / 2 = 513 px each.
        int columnWidth = (screenWidth - DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_18)) / 2;
        // Three columns: negative button, divider, positive button.
        buttonLayout.setColumnCount(3);

        negativeButton = new Button(mContext);
        LinearLayout.LayoutParams linearButtonParams = new LinearLayout.LayoutParams(
                columnWidth, -1);
        negativeButton.setWidth(columnWidth);
        negativeButton.setText(negativeText);
        negativeButton.setTextColor(mContext.getColor(R.color.c_2979ff));
        negativeButton.setTextSize(DisplayUtils.px2sp(mContext, DisplayUtils.getDimension(mContext, R.dimen.sp_font_16)));
        negativeButton.setBackground(null);
        negativeButton.setGravity(Gravity.CENTER);
        negativeButton.setLayoutParams(linearButtonParams);

        // Divider drawn as a plain coloured view between the two buttons.
        View view = new View(mContext);
        view.setBackgroundColor(mContext.getColor(R.color.c_cacaca));

        positiveButton = new Button(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                columnWidth, -2);
        positiveButton.setWidth(columnWidth);
        positiveButton.setText(positiveText);
        positiveButton.setTextColor(mContext.getColor(R.color.c_2979ff));
        positiveButton.setTextSize(DisplayUtils.px2sp(mContext, DisplayUtils.getDimension(mContext, R.dimen.sp_font_16)));
        positiveButton.setBackground(null);
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setLayoutParams(params);

        GridLayout.Spec rowSpec0 = GridLayout.spec(0, 1f);
        GridLayout.Spec columnSpec0 = GridLayout.spec(0, 1f);
        GridLayout.LayoutParams mButtonLayoutParams0 = new GridLayout.LayoutParams(rowSpec0, columnSpec0);
        mButtonLayoutParams0.leftMargin = DisplayUtils.dp2PxInt(mContext, 8f);

        GridLayout.Spec rowSpec1 = GridLayout.spec(0, 1f);
        GridLayout.Spec columnSpec1 = GridLayout.spec(1, 1f);
        GridLayout.LayoutParams mButtonLayoutParams1 = new GridLayout.LayoutParams(rowSpec1, columnSpec1);
        // The divider gets fixed top and bottom margins and an explicit height and width from
        // dimension resources, not from the button size.
        mButtonLayoutParams1.topMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_14);
        mButtonLayoutParams1.bottomMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_14);
        mButtonLayoutParams1. height = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_32);
        mButtonLayoutParams1. width = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.px_height_1);

        GridLayout.Spec rowSpec2 = GridLayout.spec(0, 1f);
        GridLayout.Spec columnSpec2 = GridLayout.spec(2, 1f);
        GridLayout.LayoutParams mButtonLayoutParams2 = new GridLayout.LayoutParams(rowSpec2, columnSpec2);
        mButtonLayoutParams2.rightMargin = DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_8);

        // Each view's spec already names its column, so the cell each view lands in comes from its
        // spec.
        buttonLayout.addView(negativeButton, mButtonLayoutParams0);
        buttonLayout.addView(view, mButtonLayoutParams1);
        buttonLayout.addView(positiveButton, mButtonLayoutParams2);

        if (!buttons.isEmpty()) {
            buttons.clear();
        }
        buttons.add(positiveButton);
        buttons.add(negativeButton);
    }

    /**
     * Only forgets the texts; the current buttons and the recorded titles stay until the next set
     * call rebuilds the bar.
     */
    public void clear(){
        if (positiveText != null) {
            positiveText = null;
        }
        if (negativeText != null) {
            negativeText = null;
        }
    }

    /**
     * 设置按钮，用法resourcesID
     *
     * @param resourceId 传入string的资源文件ID
     */
    public void setBottomButtonValue(int resourceId) {
        setBottomButtonValue(mContext.getString(resourceId));
    }

    public void setBottomButtonValue(String text) {
        // Clearing first drops any negative text left by an earlier two-button call, since a
        // leftover negative text would stop updateLayout from choosing the single-button layout.
        clear();
        // With a null text both texts end up null, which builds the two-button layout with blank
        // buttons.
        if (text != null) {
            this.positiveText = text;
        }
        inflateView();
    }

    /**
     * 设置按钮，用法resourcesID
     *
     * @param leftId  传入string的资源文件ID
     * @param rightId 传入string的资源文件ID
     */
    public void setBottomButtonValue(int leftId, int rightId) {
        setBottomButtonValue(mContext.getString(leftId), mContext.getString(rightId));
    }

    public void setBottomButtonValue(String leftString, String rightString){
        clear();
        // The right text goes to the positive button and the left to the negative one; if either
        // is null both stay null and the buttons are left blank.
        if(rightString != null && leftString != null) {
            this.positiveText=rightString;
            this.negativeText = leftString;
        }
        inflateView();
    }


    private void bindPositiveClick() {
        // Binds to whichever positiveButton exists now; inflateView calls this again after each
        // rebuild, so a listener set once follows the new buttons.
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so the callback always reaches the most
                // recently set listener.
                if (positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });
    }

    private void bindNegativeClick() {
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onNegativeClick();
                }
            }
        });
    }

    /**
     * Dereferences positiveButton at once, so a layout must already have been built by setValues
     * or setBottomButtonValue.
     */
    public void setPositiveClickListener(PositiveClickListener positiveListener) {
        this.positiveListener = positiveListener;
        bindPositiveClick();
    }

    public void setNegativeClickListener(NegativeClickListener negativeListener) {
        // negativeButton is only created by the two-button layout, so such a layout must have been
        // built before this call.
        this.negativeListener = negativeListener;
        bindNegativeClick();
    }

    public interface PositiveClickListener {
        void onPositiveClick();
    }

    public interface NegativeClickListener {
        void onNegativeClick();
    }

    public void setDisabled(int textId) {
        // Non-positive ids are ignored instead of being looked up as strings.
        if(textId > 0 ) {
            setDisabled(mContext.getString(textId));
        }
    }

    /**
     * Each positive id is resolved to its string and disabled in turn; other entries are skipped.
     */
    public void setDisabed(int[] ids){
        for (int i = 0; i < ids.length; i++) {
            if(ids[i] > 0 ) {
                setDisabled(ids[i]);
            }
        }
    }

    public void setDisabled(String[] strings) {
        // Null entries are skipped; the others are matched against the current buttons one at a
        // time.
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != null) {
                setDisabled(strings[i]);
            }
        }
    }

    /**
     * Disables and greys every button of the current build whose text equals the string; with no
     * match all buttons stay as they are.
     */
    public void setDisabled(String ss) {
        LogUtils.d("ItelButtonBottomBar" , ss + ";;;" + buttons.size());
        if (ss == null)  return;
        for (int i = 0; i < buttons.size(); i++) {
            LogUtils.d("ItelButtonBottomBar" , ss + ";;;" + buttons.get(i).getText());
            if (TextUtils.equals(ss, buttons.get(i).getText())) {
                buttons.get(i).setEnabled(false);
                buttons.get(i).setTextColor(mContext.getColor(R.color.c_8d8d8d));
            }
        }
    }
    public void setDisabled(int id, int valuesId) {
        if (id > 0 && valuesId > 0) {
            setDisabled(mContext.getString(id), mContext.getString(valuesId));
        }
    }

    public void setDisabled(String id, String valuesId) {
        // A button equal to either string is disabled and greyed, and both comparisons run on each
        // button.
        for (int i = 0; i < buttons.size(); i++) {
            if (TextUtils.equals(id, buttons.get(i).getText())) {
                buttons.get(i).setEnabled(false);
                buttons.get(i).setTextColor(mContext.getColor(R.color.c_8d8d8d));
            }
            if (TextUtils.equals(valuesId, buttons.get(i).getText())) {
                buttons.get(i).setEnabled(false);
                buttons.get(i).setTextColor(mContext.getColor(R.color.c_8d8d8d));
            }
        }
    }

}
