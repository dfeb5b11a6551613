package com.transsion.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Input field of the ui widgets: a compound view around one EditText, which getEditView hands
 * out for the settings this view does not cover. android:hint and android:text given in XML go to
 * the EditText.
 */
public class ItelEditView extends LinearLayout {
    // sorted by id, as obtainStyledAttributes needs
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint};

    private final EditText editText;

    public ItelEditView(Context context) {
        this(context, null);
    }

    public ItelEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItelEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editText = new EditText(context);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        editText.setHint(a.getText(1));
        CharSequence text = a.getText(0);
        a.recycle();
        if (text != null) {
            editText.setText(text);
        }
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditView() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return editText.requestFocus(direction, previouslyFocusedRect);
    }
}
