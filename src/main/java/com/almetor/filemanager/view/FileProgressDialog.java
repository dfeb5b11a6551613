/*
 * Extends the platform progress dialog with an optional cancel button whose visibility follows the
 * current message, and with a count label. The listener decides visibility through onIsVisible,
 * and it is asked again at dialog creation and on every setMessage. Both count setters rebuild the
 * label from the two stored numbers.
 */
package com.almetor.filemanager.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.almetor.filemanager.R;

/**
 * Progress dialog of file operations and searches. With a cancel listener it carries a cancel
 * button, shown when the listener's onIsVisible accepts the dialog's message; the button calls
 * onOperationCancle. In horizontal style it shows "current/total" items beside the bar.
 */
public class FileProgressDialog extends ProgressDialog {

    public interface OperationCancleClickListener {
        void onOperationCancle();

        boolean onIsVisible(CharSequence title);
    }

    private OperationCancleClickListener mCancelListener;
    private CharSequence mMessage;
    private long mTotalNumber;
    private long mCurrentNumber;

    public FileProgressDialog(Context context) {
        super(context);
    }

    public void setOnCancelClickListener(OperationCancleClickListener listener) {
        mCancelListener = listener;
        // A null listener clears mCancelListener but leaves any earlier button in place. That
        // button's click handler then does nothing, because it reads the field at click time.
        if (listener != null) {
            setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mCancelListener != null) {
                                mCancelListener.onOperationCancle();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Buttons exist only once the dialog is created, so visibility for a message set before
        // show is applied here.
        super.onCreate(savedInstanceState);
        updateCancelButton();
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        // Stored so updateCancelButton can pass the latest message to onIsVisible.
        mMessage = message;
        updateCancelButton();
    }

    public void setTotalNumber(long totalNumber) {
        mTotalNumber = totalNumber;
        updateNumber();
    }

    public void setCurrentNumber(long currentNumber) {
        mCurrentNumber = currentNumber;
        updateNumber();
    }

    private void updateNumber() {
        // Passes finished text rather than a pattern, so current 3 and total 10 show as "3/10".
        setProgressNumberFormat(mCurrentNumber + "/" + mTotalNumber);
    }

    private void updateCancelButton() {
        // getButton gives null before the dialog is created; in that case nothing changes until
        // onCreate runs.
        if (mCancelListener != null && getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(
                    mCancelListener.onIsVisible(mMessage) ? android.view.View.VISIBLE
                            : android.view.View.GONE);
        }
    }
}
