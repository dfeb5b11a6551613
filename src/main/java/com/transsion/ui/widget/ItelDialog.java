/*
 * Wraps a platform Dialog with two flat, blue-text action buttons, where each click calls an
 * optional DialogInterface listener and then dismisses the dialog. The buttons come in through
 * initButtons from a caller in the same package. Only after that call do the setters change the
 * buttons' text and visibility. Listeners set earlier are kept and still used, because each click
 * reads the listener field at that moment. adjustWidth sizes a container from the shorter screen
 * side, so the width is the same in portrait and landscape.
 */
package com.transsion.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.transsion.ui.R;
import com.transsion.ui.util.DisplayUtils;
import com.transsion.ui.util.LogUtils;

public class ItelDialog extends Dialog {
    private String TAG = "ItelDialog";
    private Context mContext;
    private View customView;

    private Button positiveButton;
    private Button negativeButton;

    private OnClickListener positiveClickListener;
    private OnClickListener negativeClickListener;

    public ItelDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public ItelDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    /**
     * 根据屏幕宽高中较小的一边计算弹框宽度
     */
    public void adjustWidth(LinearLayout linearLayout) {
        int maxWidth = DisplayUtils.getScreenWidth(mContext) < DisplayUtils.getScreenHeight(mContext) ? DisplayUtils.getScreenWidth(mContext) : DisplayUtils.getScreenHeight(mContext);
        // Uses the smaller of screen width and height minus the dp_width_24 offset once per side:
        // on a 720x1600 screen with a 48 px offset, 720 - 96 = 624 px.
        int defaultWidth = maxWidth - (int) (DisplayUtils.getDimensionPixelOffset(mContext,R.dimen.dp_width_24) * 2);
        // The container must already have layout params; the width is fixed and the height follows
        // the content.
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        layoutParams.width = defaultWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        linearLayout.setLayoutParams(layoutParams);
    }

    /**
     * Builds a new ItelGeneralDialog from the stored context only; this dialog's buttons and
     * listeners are not passed on.
     */
    public ItelGeneralDialog createBuilder() {
        return new ItelGeneralDialog(mContext);
    }


    /**
     * Must run before the setters can label or show the buttons, and both buttons must be
     * non-null. Both lose their default background and get the same blue text; the sp_font_16
     * dimension is converted from pixels back to sp because setTextSize takes sp.
     */
    void initButtons(Button positive, Button negative, View view) {
        LogUtils.d(TAG, "initEvent");
        customView = view;
        positiveButton = positive;
        negativeButton = negative;
        positiveButton.setBackground(null);
        negativeButton.setBackground(null);
        positiveButton.setTextColor(mContext.getColor(R.color.c_2979ff));
        positiveButton.setTextSize(DisplayUtils.px2sp(mContext, DisplayUtils.getDimension(mContext, R.dimen.sp_font_16)));
        negativeButton.setTextColor(mContext.getColor(R.color.c_2979ff));
        negativeButton.setTextSize(DisplayUtils.px2sp(mContext, DisplayUtils.getDimension(mContext,R.dimen.sp_font_16)));
        LogUtils.d(TAG, "initEvent mPositiveButton"+positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveClickListener != null) {
                    // The listener receives this dialog and BUTTON_POSITIVE as the button.
                    positiveClickListener.onClick(ItelDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                // Dismisses after the listener runs, even when none is set, so a listener cannot
                // keep the dialog open.
                dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeClickListener != null) {
                    negativeClickListener.onClick(ItelDialog.this, DialogInterface.BUTTON_NEGATIVE);

                }
                dismiss();
            }
        });

    }

    /**
     * 设置否定按钮文字和点击事件
     *
     * @param textRes       按钮文字资源
     * @param clickListener 否定按钮点击
     */
    public void setNegativeButton(int textRes, OnClickListener clickListener) {
        LogUtils.d(TAG, "itelDialog setPositiveClickListener");
        setNegativeButton(mContext.getString(textRes), clickListener);
    }

    /**
     * 设置否定按钮文字和点击事件
     *
     * @param text          按钮文字
     * @param clickListener 否定按钮点击
     */
    public void setNegativeButton(String text, OnClickListener clickListener) {
        LogUtils.d(TAG, " itelDialog setNativeClickListener");
        // Before initButtons only the listener is stored; a null text leaves the button's
        // visibility and label unchanged.
        if (negativeButton != null && text != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(text);
        }
        negativeClickListener = clickListener;
    }

    /**
     * 设置肯定按钮文字和点击事件
     *
     * @param textRes       按钮文字资源
     * @param clickListener 肯定按钮点击
     */
    public void setPositiveButton(int textRes, OnClickListener clickListener) {
        LogUtils.d(TAG, "itelDialog setPositiveClickListener");
        setPositiveButton(mContext.getString(textRes), clickListener);
    }

    /**
     * 设置肯定按钮文字和点击事件
     *
     * @param text          按钮文字
     * @param clickListener 肯定按钮点击
     */
    public void setPositiveButton(String text, OnClickListener clickListener) {
        LogUtils.d(TAG, "itelDialog setPositiveClickListener");
        // Unlike the negative setter, a null text is not skipped here: the button is still shown
        // with it.
        if (positiveButton != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text);
        }
        positiveClickListener = clickListener;
    }

}
