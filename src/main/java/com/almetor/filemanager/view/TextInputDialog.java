/*
 * Builds and runs a text-entry dialog with a title, an optional message, an edit field, and
 * confirm and cancel buttons. The nested Builder collects the texts and listeners. Its create
 * method then inflates the layout, wires the buttons and preselects the default text, writing the
 * dialog's fields directly, so those fields exist only after create. Confirming copies the field
 * into inputText and asks the OnFinishListener whether to close. Each time the dialog is attached
 * to its window, a delayed soft-keyboard toggle is scheduled.
 */
package com.almetor.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.transsion.ui.view.ItelEditView;
import com.transsion.ui.widget.ItelDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入对话框
 */
public class TextInputDialog extends ItelDialog {

    /** 上下文对象 */
    private Context mContext;

    /** 标题 */
    private TextView mTitleView;

    /** 自定义输入框 */
    private ItelEditView inputView;

    /** 提示信息 */
    private TextView messageView;

    /** 输入对话框确定按钮3 */
    private Button positiveButton3;

    /** 输入对话框取消按钮3 */
    private Button negativeButton3;

    /** 编辑完成监听器 */
    private OnFinishListener finishListener;

    /** 编辑状态输入框中文本内容 */
    private String inputText;

    /**
     * Returns the edit view that Builder.create assigned; this class sets it nowhere else, so it
     * is null on a dialog made with the constructor alone.
     */
    public ItelEditView getInputView() {
        return inputView;
    }

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param theme
     *            主题
     */
    public TextInputDialog(Context context, int theme) {
        super(context, theme);
        // The context is kept for the input method service lookup in showKeyboard.
        this.mContext = context;
    }

    /**
     * 默认确定按钮的监听事件，输入合法时关闭对话框
     */
    private android.content.DialogInterface.OnClickListener positiveListener = new android.content.DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Acts only when it is called with the positive button index, so any other index is
            // ignored.
            if (which == BUTTON_POSITIVE) {
                // The text is stored before the callback runs, so getInputText returns what was
                // submitted even when the dialog stays open.
                inputText = ((ItelEditView) inputView).getText().toString();
                // finishListener is the one the builder copied in; true closes the dialog, and
                // false leaves it open with the text unchanged.
                if (finishListener.onFinish(inputText)) {
                    dismiss();
                }
            }
        }
    };

    /**
     * 默认取消按钮的监听事件
     */
    private android.content.DialogInterface.OnClickListener negativeListener = new android.content.DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any index other than the negative button is ignored.
            if (which == BUTTON_NEGATIVE) {
                dismiss();
            }
        }
    };

    /**
     * 获得确定按钮的默认监听事件
     * 
     * @return 按钮监听事件
     */
    public android.content.DialogInterface.OnClickListener getPositiveListener() {
        return positiveListener;
    }

    /**
     * 获得取消按钮的默认监听事件
     * 
     * @return 按钮监听事件
     */
    public android.content.DialogInterface.OnClickListener getNegativeListener() {
        return negativeListener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach to a window schedules one keyboard toggle.
        showKeyboard();
    }

    /**
     * 获取输入的文本
     * 
     * @return 输入框中的内容代表的字符串对象
     */
    public String getInputText() {
        return inputText;
    }

    /**
     * 设置输入框文本，非目录时只选中扩展名之前的部分
     * 
     * @param name
     *            要显示在输入框的字符
     */
    public void setInputText(String name, boolean isDir) {
        inputView.setText(name);
        // For the file name report.txt the selection runs from 0 to 6, which covers report and
        // leaves .txt unselected. For .profile the range is 0 to 0, which selects nothing.
        // Directories, empty names and names without a dot select everything.
        if (!TextUtils.isEmpty(name) && name.contains(".") && !isDir) {
            inputView.getEditView().setSelection(0, name.lastIndexOf("."));
        } else {
            inputView.getEditView().selectAll();
        }
    }
    
    public void setHintText(int resId) {
        // Takes a string resource id and sets it as the hint on the inner edit field.
        inputView.getEditView().setHint(resId);
    }

    /**
     * 自动弹出键盘
     */
    private void showKeyboard() {
        // A new Timer is created on each call and fires once after 500 milliseconds; its task runs
        // on the timer's own thread, not the main thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard if it is hidden and hides it if it is already
                // shown, so the outcome depends on the keyboard's state when the timer fires.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    /**
     * 自定义输入对话框构建类
     */
    public static class Builder {

        /** 标题 */
        private String title;

        /** 提示信息 */
        private String message;

        /** 输入框默认显示的信息 */
        private String defaultText;

        /** view对象 */
        private View contentView;

        /** 确定按钮的显示信息 */
        private String positiveText;

        /** 取消按钮的显示信息 */
        private String negativeText;

        /** 上下文对象 */
        private Context context;

        /** 确定按钮的监听事件 */
        private OnClickListener positiveListener;

        /** 取消按钮的监听事件 */
        private OnClickListener negativeListener;

        /** 完成按钮的监听事件 */
        private OnFinishListener finishListener;

        /**
         * 编辑对话框构造函数
         * 
         * @param context
         *            上下文
         * @param title
         *            标题
         * @param message
         *            提示信息
         * @param defaultText
         *            默认显示文本
         * @param finishListener
         *            完成事件
         */
        public Builder(Context context, String title, String message, String defaultText, OnFinishListener finishListener) {
            // Sets everything except the button texts and listeners; create fills those with
            // defaults when they are left empty.
            this.context = context;
            this.title = title;
            this.message = message;
            this.defaultText = defaultText;
            this.finishListener = finishListener;
        }

        /**
         * 构造函数
         * 
         * @param context
         *            上下文
         */
        public Builder(Context context) {
            // Leaves the title, message, default text and finish listener null; the default
            // confirm action calls finishListener, so one is needed from setOnFinishListener.
            this.context = context;
        }

        /**
         * 设置提示信息
         * 
         * @param message
         *            提示信息
         * @return 构建者
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置提示信息
         * 
         * @param message
         *            提示信息id
         * @return 构建者
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence, and the cast to String holds only when the resource
            // is plain text with no styling.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * 设置标题
         * 
         * @param title
         *            标题id
         * @return 构建者
         */
        public Builder setTitle(int title) {
            // Uses the same String cast as setMessage(int), with the same plain-text requirement.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * 设置标题
         * 
         * @param title
         *            标题
         * @return 构建者
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置内容视图
         * 
         * @param v
         *            内容视图
         * @return 构建者
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * 通过资源id设置确定按钮
         * 
         * @param positiveTextId
         *            按钮文本id
         * @param listener
         *            监听事件
         * @return 构建者
         */
        public Builder setPositiveButton(int positiveTextId, DialogInterface.OnClickListener listener) {
            // Replaces the text and the listener together; with a null listener, create attaches
            // no click handler to this button.
            this.positiveText = (String) context.getText(positiveTextId);
            this.positiveListener = listener;
            return this;
        }

        /**
         * 设置确定按钮
         * 
         * @param positiveText
         *            按钮文本
         * @param listener
         *            监听事件
         * @return 构建者
         */
        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * 通过资源id设置取消按钮
         * 
         * @param negativeTextId
         *            按钮文本id
         * @param listener
         *            监听事件
         * @return 构建者
         */
        public Builder setNegativeButton(int negativeTextId, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeTextId);
            this.negativeListener = listener;
            return this;
        }

        /**
         * 设置取消按钮
         * 
         * @param negativeText
         *            按钮文本
         * @param listener
         *            监听事件
         * @return 构建者
         */
        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * 设置完成按钮的监听事件
         * 
         * @param finishListener
         *            监听事件
         * @return 构建者
         */
        public Builder setOnFinishListener(OnFinishListener finishListener) {
            // Replaces any listener that was passed to the five-argument constructor.
            this.finishListener = finishListener;
            return this;
        }

        /**
         * 处理具体的对话框创建事件
         * 
         * @return 输入对话框
         */
        @SuppressLint("InflateParams")
        public TextInputDialog create() {
            // The dialog is final so that the click wrappers below can capture it.
            final TextInputDialog dialog;
            LayoutInflater inflater = LayoutInflater.from(context);

            // The theme is fixed here, and Builder offers no way to choose another one.
            dialog = new TextInputDialog(context, R.style.ItelDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_textinput, null);
            // The inflated layout is added as wrap-content content, and its inner LinearLayout is
            // then passed to adjustWidth of the base dialog class.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout layoutlayout = (LinearLayout) layout.findViewById(R.id.textinput_layout);
            dialog.adjustWidth(layoutlayout);

            // 获取标题
            dialog.mTitleView = (TextView) layout.findViewById(R.id.title);
            dialog.mTitleView.setText(title);

            // 设置确定按钮的点击监听事件
            dialog.positiveButton3 = (Button) layout.findViewById(R.id.positive_btn);
            // When no confirm text was given, the default confirm string and the dialog's own
            // positiveListener are installed, replacing any listener that was set on the builder
            // without text.
            if (TextUtils.isEmpty(positiveText)) {
                setPositiveButton(R.string.btn_confirm, dialog.getPositiveListener());
            }
            // This must be copied before any click can happen, because the default positive
            // listener reads dialog.finishListener.
            dialog.finishListener = finishListener;
            dialog.positiveButton3.setText(positiveText);
            // The wrapper turns a View click into a DialogInterface callback with BUTTON_POSITIVE,
            // which is the index the default listener checks for.
            if (positiveListener != null) {
                dialog.positiveButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveListener.onClick(dialog, BUTTON_POSITIVE);
                    }
                });
            }
            // 设置取消按钮的点击监听事件
            dialog.negativeButton3 = (Button) layout.findViewById(R.id.negative_btn);
            // Same defaulting as the confirm button: with no text, the default cancel string and
            // the dialog's negativeListener are used, and that listener only dismisses.
            if (TextUtils.isEmpty(negativeText)) {
                setNegativeButton(R.string.btn_cancel, dialog.getNegativeListener());
            }
            dialog.negativeButton3.setText(negativeText);
            if (negativeListener != null) {
                dialog.negativeButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                    }
                });
            }

            // 获取提示信息
            dialog.messageView = (TextView) layout.findViewById(R.id.message);
            // A null or empty message hides the message view with GONE, so it takes up no space.
            if (!TextUtils.isEmpty(message)) {
                dialog.messageView.setText(message);
                dialog.messageView.setVisibility(View.VISIBLE);
            } else {
                dialog.messageView.setVisibility(View.GONE);
            }
            // 获取输入框
            dialog.inputView = (ItelEditView) layout.findViewById(R.id.input_text);

            // The selection below works like setInputText with isDir false, even for directory
            // names. For example, photo.jpg selects photo, and a name without a dot is selected
            // whole.
            dialog.inputView.setText(defaultText);
            dialog.inputView.getEditView().setHighlightColor(context.getResources().getColor(R.color.ts_edit_highlight));
            dialog.inputView.requestFocus();
            if (!TextUtils.isEmpty(defaultText) && defaultText.contains(".")) {
                dialog.inputView.getEditView().setSelection(0, defaultText.lastIndexOf("."));
            } else {
                dialog.inputView.getEditView().selectAll();
            }
            // The dialog is returned fully wired but not shown; the caller still has to show it.
            return dialog;
        }
    }

    /**
     * 自定义的完成监听事件
     */
    public interface OnFinishListener {

        /**
         * 判定接口
         * 
         * @param content
         *            输入框中的文本
         * @return 是否关闭对话框
         */
        public boolean onFinish(String content);
    }
}
