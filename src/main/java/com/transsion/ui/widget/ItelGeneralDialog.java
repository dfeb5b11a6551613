/*
 * Builds a dialog with an optional title, message and checkbox row above two buttons, inflated
 * from a fixed layout. The constructor calls create() at once, so onCreate inflates the layout and
 * looks up every view before callers use the setters. The setters then write text into those
 * views. show() reads back which texts are empty to pick margins for the message or title. It then
 * registers a one-shot layout listener that restyles a title too wide for the screen, and only
 * then shows the dialog.
 */
package com.transsion.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.ui.R;
import com.transsion.ui.util.DisplayUtils;
import com.transsion.ui.util.LogUtils;

public class ItelGeneralDialog extends ItelDialog implements DialogInterface {
    private String TAG = "ItelGeneralDialog";
    /**
     * 最外部的LinearLayout  普通的对话框
     */
    private LinearLayout dialogView;
    /** 对话框的标题 */
    private TextView titleView;
    /** 消息内容 */
    private TextView messageView;

    /** 复选框区域 */
    private View checkBoxView;
    /** 复选框文字提示 */
    private TextView checkBoxMessageView;
    /** 复选框 */
    private ItelCheckBox checkBox;
    /**
     * Kept to resolve string ids, dimensions and the screen width after construction.
     */
    private Context mContext;

    public ItelGeneralDialog(Context context) {
        super(context, R.style.ItelDialogStyle);
        mContext = context;
        // Running create() here triggers onCreate immediately, so the view fields are filled
        // before any setter call; otherwise they would still be null when setTitle or setMessage
        // runs.
        super.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");
        // The content view must be set before initView, because findViewById searches only the
        // inflated content.
        setContentView(R.layout.itel_general_dialog);
        initView();
    }

    /** 初始化控件 */
    private void initView() {
        LogUtils.d(TAG, "initView");
        dialogView = (LinearLayout) findViewById(R.id.general_dialog_view);
        // The outer layout's width is adjusted by the inherited helper before its children are
        // looked up.
        adjustWidth(dialogView);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        checkBoxView = (View) findViewById(R.id.checkBoxView);
        checkBoxMessageView = (TextView) findViewById(R.id.checkbox_message);
        checkBox = (ItelCheckBox) findViewById(R.id.checkbox_Butt);
        View divider = (View) findViewById(R.id.line);
        Button buttonLeft = (Button) findViewById(R.id.bt_left);
        Button buttonRight = (Button) findViewById(R.id.bt_right);
        // The buttons are passed right first, then left, followed by the divider; their wiring is
        // done by the inherited initButtons.
        initButtons(buttonRight,buttonLeft,divider);
    }

    /** 设置是否可以按返回键取消  true按返回取消 */
    @Override
    public void setCancelable(boolean b) {
        super.setCancelable(b);
    }

    /** 显示的标题 */
    @Override
    public void setTitle(int titleId) {
        // Resolves the id through the stored context and delegates, so both overloads share the
        // same visibility and style handling.
        setTitle(mContext.getString(titleId));
    }

    /** 显示的标题 */
    public void setTitle(String titleContent) {
        // Text is applied only once the views exist, which is after onCreate; before that the call
        // is merely logged.
        if (titleView !=null && messageView !=null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleContent);
            // This sets the normal title style; show() may later swap it for the longer-title
            // style after measuring.
            titleView.setTextAppearance(R.style.ItelDialogTitleApparence);
        }else{
            LogUtils.d(TAG," setTitle " + "titleContent == null ");
        }
    }

    /**
     * 用于显示消息
     */
    public void setMessage(String messageContent) {

        if (messageView == null) {
            LogUtils.d(TAG,"mDialogMessage == null ");
        }
        // Making the view visible and filling its text is what lets adjustLayout see a non-empty
        // message at show time.
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(messageContent);
        messageView.setTextAppearance(R.style.ItelDialogContentApparence);
    }

    /** 显示 */
    @Override
    public void show() {
        // Margins are chosen from the current texts first, and the title listener is registered
        // before super.show(), so it fires on the dialog's first layout pass.
        adjustLayout();
        adjustTitleAppearance(titleView);
        super.show();
    }

    /** 调整布局 */
    private void adjustLayout() {

        // New wrap-content params are built on every show, so margins from an earlier show do not
        // carry over.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.
                LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // With a message, left and right margins are always 24, and the four title/checkbox
        // combinations cover every case. Top is 24 with no title and 12 below a title. Bottom is
        // 11 when checkbox text follows and 24 otherwise. For example, a title with no checkbox
        // text gives 24, 12, 24, 24.
        if (!TextUtils.isEmpty(messageView.getText())) {
            LogUtils.d(TAG,"mDialogMessage.getText() != null");
            if (TextUtils.isEmpty(titleView.getText()) &&
                    TextUtils.isEmpty(checkBoxMessageView.getText())) {//mTitleContent = null,mCheckBoxMessage = null
                layoutParams.setMargins(
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24));
                LogUtils.d(TAG,"mDialogTitle.getText()) == null && mCheckBoxMessage.getText() == null");
            } else if (TextUtils.isEmpty(titleView.getText()) && !TextUtils
                    .isEmpty(checkBoxMessageView.getText())) {//mTitleContent = null,mCheckBoxMessage != null
                layoutParams.setMargins(
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_11));
                LogUtils.d(TAG,"mDialogTitle.getText() == null && mCheckBoxMessage.getText() != null");
            } else if (!TextUtils.isEmpty(titleView.getText()) && !TextUtils.
                    isEmpty(checkBoxMessageView.getText())) { //mTitleContent != null ,mCheckBoxMessage != null
                layoutParams.setMargins(
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_12),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_11));
                LogUtils.d(TAG,"mDialogTitle.getText() != null && mCheckBoxMessage.getText() != null");
            } else if (!TextUtils.isEmpty(titleView.getText()) && TextUtils
                    .isEmpty(checkBoxMessageView.getText())) {//mTitleContent != null,mCheckBoxMessage = null
                layoutParams.setMargins(
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_12),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24));
                LogUtils.d(TAG,"mDialogTitle.getText() != null && mCheckBoxMessage.getText() == null");
            }
            // Because the four branches cover every combination, the message always receives one
            // of the margin sets above.
            messageView.setLayoutParams(layoutParams);
        } else { //mDialogMessage.getText() == null
            // Without a message, only a non-empty title is repositioned, with 24 on each side and
            // centred; if the title is empty too, no layout params change.
            if (!TextUtils.isEmpty(titleView.getText())) { //mDialogTitle.getText() != null
                LogUtils.d(TAG,"mDialogMessage.getText() == null");
                layoutParams.setMargins(
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24),
                        DisplayUtils.getDimensionPixelOffset(mContext, R.dimen.dp_width_24));
                layoutParams.gravity = Gravity.CENTER;
                /**
                 * 显示在中间
                 * */
                titleView.setLayoutParams(layoutParams);
            }
        }
    }

    /** 调整title的样式 */
    private void adjustTitleAppearance(final TextView title) {
        ViewTreeObserver vto = title.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so the width check runs once
                // per show rather than on every later layout.
                title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //屏幕宽度减去左右边距24
                double allowedWidth = DisplayUtils.getScreenWidth(mContext)
                        - DisplayUtils.getDimension(mContext, R.dimen.dp_width_24) * 2;
                // Measures the whole title as one unbroken line using the view's current paint,
                // before any restyle.
                double textWidth = title.getPaint().measureText(title.getText().toString());
                // If the dimension resolved to 36 px on a 720 px screen, the allowed width is 720
                // − 72 = 648, so a 650 px title gets the longer-title style while a 600 px one
                // keeps the normal style.
                if (textWidth >= allowedWidth) {
                    title.setTextAppearance(R.style.ItelDialogMoreTitleApparence);
                } else {
                    title.setTextAppearance(R.style.ItelDialogTitleApparence);
                }
            }
        });
    }
}
