/*
 * Wraps a single EditText created in code. Text calls and focus requests are forwarded to that
 * inner field rather than handled by the LinearLayout itself.
 */
package com.transsion.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Input field of the ui widgets: a compound view around one EditText, which getEditView hands
 * out for the settings this view does not cover.
 */
public class ItelEditView extends LinearLayout {

    private final EditText editText;

    public ItelEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        // MATCH_PARENT makes the field span the layout's width; its height follows its content.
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
        // Focus goes straight to the inner field so the cursor lands in the EditText, and the
        // result is the EditText's own answer.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }
}
