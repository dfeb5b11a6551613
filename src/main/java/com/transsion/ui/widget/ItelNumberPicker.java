/*
 * Keeps the value, range and display settings in fields and funnels every change through
 * setValueInternal. That method wraps the value into range, rewrites the text field and calls the
 * listener when asked to. Buttons step by one on a click and repeatedly while held. Typed text is
 * read back only when the field loses focus, matched against displayedValues or parsed as a
 * number. The shown text comes from a displayedValues entry first, then the formatter, then the
 * plain number.
 */
package com.transsion.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.transsion.ui.R;

import java.util.Locale;

/**
 * Number picker of the ui widgets: an increment button, the value in an EditText
 * (np__numberpicker_input) and a decrement button. Values wrap around the min..max range, so
 * stepping past max gives min and setValue(max + 1) gives min. Only user steps (button clicks,
 * held buttons, typed input) reach the OnValueChangeListener; setValue does not.
 */
public class ItelNumberPicker extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(ItelNumberPicker picker, int oldVal, int newVal);
    }

    public interface Formatter {
        String format(int value);
    }

    /**
     * Shared formatter that pads to two digits, so 5 becomes "05"; getTwoDigitFormatter hands it
     * out.
     */
    private static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.getDefault(), "%02d", value);
        }
    };

    private final Button incrementButton;
    private final Button decrementButton;
    private final EditText inputText;
    private int minValue;
    private int maxValue;
    private int value;
    /**
     * Labels indexed by value - minValue. When set, they replace the number in the field, and
     * typed text is matched against them.
     */
    private String[] displayedValues;
    private Formatter formatter;
    private OnValueChangeListener onValueChangeListener;
    /**
     * Delay in ms between repeated steps while a button is held. It is read on every repeat, so a
     * change also applies to a press already running.
     */
    private long longPressUpdateInterval = 300;

    public ItelNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        incrementButton = createStepButton(context, "+", true);
        inputText = new EditText(context);
        inputText.setId(R.id.np__numberpicker_input);
        inputText.setGravity(Gravity.CENTER);
        inputText.setSingleLine();
        inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Typed text is applied only when focus leaves, not on every keystroke, so partial
                // input such as "1" on the way to "12" never becomes the value.
                if (!hasFocus) {
                    applyTypedValue();
                }
            }
        });
        decrementButton = createStepButton(context, "-", false);
        addView(incrementButton);
        addView(inputText);
        addView(decrementButton);
        // Shows the starting value 0 before any range has been set.
        updateInputText();
    }

    private Button createStepButton(Context context, String label, final boolean increment) {
        final Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValueByOne(increment);
            }
        });
        // A held button keeps stepping every longPressUpdateInterval until it is released.
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A delay of 0 posts the first step right away. The Runnable then reposts itself
                // only while the button stays pressed, so releasing the button ends the chain.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (button.isPressed()) {
                            changeValueByOne(increment);
                            postDelayed(this, longPressUpdateInterval);
                        }
                    }
                }, 0);
                // Returning true consumes the long click, so no extra click step follows the
                // release.
                return true;
            }
        });
        return button;
    }

    private void changeValueByOne(boolean increment) {
        // Stepping below minValue or above maxValue is wrapped by setValueInternal.
        setValueInternal(increment ? value + 1 : value - 1, true);
    }

    private void applyTypedValue() {
        String text = inputText.getText().toString().trim();
        // Starts from the current value, so unreadable text leaves the value unchanged.
        int typed = value;
        if (displayedValues != null) {
            // The loop does not stop at a match, so if two labels match case-insensitively, the
            // last one wins.
            for (int i = 0; i < displayedValues.length; i++) {
                if (displayedValues[i].equalsIgnoreCase(text)) {
                    // A label's index maps back to a value by offset from minValue: index 2 with
                    // min 10 gives 12.
                    typed = minValue + i;
                }
            }
        } else {
            try {
                typed = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // not a number: the value stays
            }
        }
        // Out-of-range typed numbers are rejected, not wrapped like button steps: with range
        // 0..59, typing 75 restores the old value.
        if (typed < minValue || typed > maxValue) {
            typed = value;
        }
        // This runs even when typed equals value, so the field is rewritten in its formatted form
        // (for example "7" becomes "07" under the two-digit formatter), with no listener call
        // since old equals new.
        setValueInternal(typed, true);
    }

    private void setValueInternal(int newValue, boolean notify) {
        // The range counts both ends: 0..59 gives 60. The min and max setters keep min <= max, so
        // the range is at least 1.
        int range = maxValue - minValue + 1;
        // Java's % keeps the sign of the dividend, so adding range and taking % again maps
        // negatives into range: with 0..59, -1 gives ((-1 % 60) + 60) % 60 = 59, and 60 gives 0.
        newValue = minValue + ((newValue - minValue) % range + range) % range;
        int oldValue = value;
        value = newValue;
        updateInputText();
        // The listener fires only when notify is set and the value really changed, and only after
        // the field already shows the new text.
        if (notify && oldValue != newValue && onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, oldValue, newValue);
        }
    }

    private void updateInputText() {
        String text;
        // The value is always at least minValue here. If the label array is shorter than the
        // range, values past its end fall back to the formatter or the plain number.
        if (displayedValues != null && value - minValue < displayedValues.length) {
            text = displayedValues[value - minValue];
        } else if (formatter != null) {
            text = formatter.format(value);
        } else {
            text = String.valueOf(value);
        }
        inputText.setText(text);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    public void setOnLongPressUpdateInterval(long intervalMillis) {
        longPressUpdateInterval = intervalMillis;
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
        // Rewrites the field at once so the new formatter shows without a value change; a matching
        // displayedValues entry still takes precedence.
        updateInputText();
    }

    public static Formatter getTwoDigitFormatter() {
        return TWO_DIGIT_FORMATTER;
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        // Labels need text input, while plain numbers get a numeric keyboard.
        inputText.setInputType(displayedValues != null ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
        updateInputText();
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Raising min above max pulls max up with it, keeping min <= max for the wrap in
        // setValueInternal.
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        // A value below the new min is lifted to min rather than wrapped, without a listener call:
        // value 3 with setMinValue(5) gives 5.
        setValueInternal(Math.max(value, minValue), false);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        // Likewise, a value above the new max is clamped rather than wrapped: value 50 with
        // setMaxValue(30) gives 30.
        setValueInternal(Math.min(value, maxValue), false);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        setValueInternal(value, false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children are enabled one by one because enabling or disabling a ViewGroup does not
        // pass the state on to its children.
        incrementButton.setEnabled(enabled);
        decrementButton.setEnabled(enabled);
        inputText.setEnabled(enabled);
    }
}
