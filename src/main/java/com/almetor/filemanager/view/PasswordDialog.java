/*
 * Builds and runs a dialog that asks for a name and a password. The nested Builder collects the
 * title, message, starting name, button texts and listeners, and create() inflates the password
 * layout, stores each view in the dialog's fields and returns the dialog. Pressing the positive
 * button reads both fields and passes them to the OnFinishListener, whose return value decides
 * whether the dialog closes. A check box switches the password field between masked and plain
 * text. Each time the dialog is attached to a window, the soft keyboard is toggled after a short
 * delay.
 */
package com.almetor.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetor.filemanager.R;
import com.transsion.ui.view.ItelEditView;
import com.transsion.ui.widget.ItelDialog;

import java.util.Timer;
import java.util.TimerTask;

public class PasswordDialog extends ItelDialog {
    private TextView mTitleView;
    private ItelEditView nameEdit;
    private ItelEditView passwordEdit;
    private TextView messageView;
    private Button positiveButton2;
    private Button negativeButton2;
    private CheckBox showPasswordCheckBox;
    private OnFinishListener finishListener;
    private Context mContext;
    /**
     * These hold the name and password read at the last positive click, stored just before they
     * are handed to the finish listener.
     */
    private String password;
    private String mName;
    /**
     * create() installs this as the default positive action when no positive text is given.
     * create() forwards the button click as BUTTON_POSITIVE, so the which check passes. The dialog
     * closes only when onFinish returns true, so a listener can return false to keep it open, for
     * example after a wrong password. This action needs a finish listener set on the builder.
     */
    private DialogInterface.OnClickListener positiveClickListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mName = nameEdit.getText().toString();
                password = passwordEdit.getText().toString();
                if (finishListener.onFinish(mName, password)) {
                    dismiss();
                }
            }
        }
    };
    /**
     * This is the default negative action; it dismisses on BUTTON_NEGATIVE, the value create()
     * forwards from the cancel button.
     */
    private DialogInterface.OnClickListener negativeClickListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dismiss();
            }
        }
    };

    public PasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * create() uses this getter and the next one to install the default listeners above when the
     * caller supplied no button text.
     */
    public DialogInterface.OnClickListener getPositiveClickListener() {
        return this.positiveClickListener2;
    }

    public DialogInterface.OnClickListener getNegativeClickListener() {
        return this.negativeClickListener2;
    }

    /**
     * Every attach to a window schedules the delayed keyboard toggle, so the name field, which
     * create() gives focus, can be typed into.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showSoftInput();
    }

    /**
     * For a file, only the base name is selected, so typing replaces it and keeps the extension:
     * for "report.pdf", lastIndexOf(".") is 6, which selects "report". Directories, names with no
     * dot, and empty or null names select everything.
     */
    public void setName(String name, boolean isDir) {
        nameEdit.setText(name);
        if (!TextUtils.isEmpty(name) && name.contains(".") && !isDir) {
            nameEdit.getEditView().setSelection(0, name.lastIndexOf("."));
        } else {
            nameEdit.getEditView().selectAll();
        }
    }

    public void setPasswordHint(int id) {
        passwordEdit.getEditView().setHint(id);
    }

    /**
     * This waits 500 ms on a Timer thread so the dialog window and focus are set up first. It then
     * toggles the soft keyboard, which shows it if it is hidden.
     */
    private void showSoftInput() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    /**
     * The Builder only stores settings; create() turns them into views, so setters called after
     * create() do not change a dialog already built.
     */
    public static class Builder {
        private Context context;
        private OnFinishListener finishListener;
        private String title;
        private String message;
        private String name;
        private String positiveText;
        private String negativeText;
        private View contentView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, String title, String message, String name, OnFinishListener finishListener) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.name = name;
            this.finishListener = finishListener;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource-id variants resolve text through context.getText and cast the result to
         * String.
         */
        public Builder setMessage(int messageId) {
            this.message = (String) context
                    .getText(messageId);
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = (String) context.getText(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        public Builder setPositiveButton(int textId,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnFinishListener(OnFinishListener finishListener) {
            this.finishListener = finishListener;
            return this;
        }

        /**
         * Button text defaults to the platform OK string and the app's cancel string, each paired
         * with the dialog's own listener. If text is given without a listener, that button gets no
         * click handler.
         */
        @SuppressLint("InflateParams")
        public PasswordDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            final PasswordDialog dialog = new PasswordDialog(context, R.style.TsTextInputDialog);
            View layout = inflater.inflate(R.layout.dialog_password, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout passwordDialog = (LinearLayout) layout.findViewById(R.id.password_dialog);
            dialog.adjustWidth(passwordDialog);
            dialog.mTitleView = (TextView) layout.findViewById(R.id.title);
            dialog.mTitleView.setText(title);
            dialog.positiveButton2 = (Button) layout.findViewById(R.id.positive_btn);
            // Calling setPositiveButton here also sets positiveListener, so the default listener
            // is wired below the same way as a caller's listener.
            if (TextUtils.isEmpty(positiveText)) {
                setPositiveButton(android.R.string.ok, dialog.getPositiveClickListener());
            }
            // This is assigned before any click can happen, because the default positive listener
            // reads it.
            dialog.finishListener = finishListener;
            dialog.positiveButton2.setText(positiveText);
            if (positiveListener != null) {
                // This forwards the View click as BUTTON_POSITIVE with this dialog, the form
                // DialogInterface listeners receive.
                dialog.positiveButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            dialog.negativeButton2 = (Button) layout.findViewById(R.id.negative_btn);
            if (TextUtils.isEmpty(negativeText)) {
                setNegativeButton(R.string.btn_cancel, dialog.getNegativeClickListener());
            }
            dialog.negativeButton2.setText(negativeText);
            if (negativeListener != null) {
                dialog.negativeButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // set the content message
            dialog.messageView = (TextView) layout.findViewById(R.id.message);
            // An empty message hides the view entirely (GONE), so it takes no space in the layout.
            if (!TextUtils.isEmpty(message)) {
                dialog.messageView.setText(message);
                dialog.messageView.setVisibility(View.VISIBLE);
            } else {
                dialog.messageView.setVisibility(View.GONE);
            }
            // set the name edit
            dialog.nameEdit = (ItelEditView) layout.findViewById(R.id.name);
            // The name starts fully selected and focused; setName can later narrow the selection
            // to the base name.
            dialog.nameEdit.setText(name);
            dialog.nameEdit.getEditView().selectAll();
            dialog.nameEdit.getEditView().setSingleLine();
            dialog.nameEdit.getEditView().setHighlightColor(
                    context.getResources().getColor(R.color.ts_edit_highlight));
            dialog.nameEdit.requestFocus();
            // set the password edit
            dialog.passwordEdit = (ItelEditView) layout
                    .findViewById(R.id.password);
            dialog.passwordEdit.getEditView().setSingleLine();
            dialog.showPasswordCheckBox = (CheckBox) layout.findViewById(R.id.show_password);
            // The password starts masked; the check box below swaps it between masked and plain
            // text.
            dialog.passwordEdit.getEditView().setTransformationMethod(PasswordTransformationMethod.getInstance());
            dialog.showPasswordCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.showPasswordCheckBox.isChecked()) {
                        dialog.passwordEdit.getEditView().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        dialog.passwordEdit.getEditView().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // After the transformation method changes, the cursor is moved to the end of
                    // the text so typing continues after the last character.
                    dialog.passwordEdit.getEditView().setSelection(dialog.passwordEdit.getText().length());
                }
            });

            return dialog;
        }

    }

    /**
     * onFinish receives the typed name and password; returning true closes the dialog, and false
     * leaves it open with the fields intact.
     */
    public interface OnFinishListener {
        boolean onFinish(String name, String password);
    }

}
