/*
 * Builds an hour/minute picker with an AM/PM control from an inflated layout and keeps the three
 * controls consistent as the user scrolls. In 12-hour mode the hour wheel holds 1-12 and the half
 * is kept in the isAm flag; in 24-hour mode it holds 0-23. getCurrentHour and setCurrentHour
 * convert between that pair and a 0-23 hour, which is what listeners, saved state and
 * accessibility text see. Wrapping the minute wheel carries into the hour, and an hour crossing
 * 11/12 flips AM/PM. Every change ends in dispatchTimeChanged, which sends an accessibility
 * selection event and calls the time listener.
 */
package com.transsion.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.ui.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class ItelTimePicker extends FrameLayout {
    /**
     * Default listener set in the constructor, until a caller installs its own.
     */
    private static final OnTimeChangedListener NO_OP_LISTENER = new OnTimeChangedListener() {
        public void onTimeChanged(ItelTimePicker view, int hourOfDay, int minute) {
        }
    };

    private final ItelNumberPicker hourPicker;
    private final ItelNumberPicker minutePicker;
    private final ItelNumberPicker amPmPicker;
    private final Button amPmButton;
    private final EditText hourInput;
    private final EditText minuteInput;
    private final EditText amPmInput;
    /**
     * Localized AM/PM labels from DateFormatSymbols, with AM at index 0 and PM at index 1,
     * matching the index chosen in updateAmPm.
     */
    private final String[] amPmStrings;
    private final TextView divider;
    private boolean mIsEnabled = true;
    /**
     * Starts false, so a new picker is in 12-hour mode until setIs24HourView(true) is called.
     */
    private boolean is24Hour;
    /**
     * Used only in 12-hour mode; it starts false, meaning PM, until setCurrentHour sets it.
     */
    private boolean isAm;
    private Calendar calendar;
    private OnTimeChangedListener onTimeChangedListener;
    /**
     * Follows configuration changes and picks the calendar; mLocale below is fixed at construction
     * and only decides whether AM/PM goes first.
     */
    private Locale mCurrentLocale;
    protected final Locale mLocale;

    public ItelTimePicker(Context context) {
        this(context, (AttributeSet) null);
    }

    public ItelTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.itelTimePickerStyle);
    }

    public ItelTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mLocale = context.getResources().getConfiguration().locale;
        // Creates the calendar that the setCurrentHour and setCurrentMinute calls below read, so
        // it must run before them.
        this.setCurrentLocale(Locale.getDefault());
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutResourceId = R.layout.itel_time_picker;
        View view = inflater.inflate(layoutResourceId, this, true);
        ItelNumberPicker.OnValueChangeListener onChangeListener = new ItelNumberPicker.OnValueChangeListener() {
            public void onValueChange(ItelNumberPicker picker, int oldVal, int newVal) {
                ItelTimePicker.this.hideKeyboard();
                if (!ItelTimePicker.this.is24HourView()) {
                    // In 12-hour mode the half changes when the hour wheel passes between 11 and
                    // 12: going up from 11 AM to 12 gives 12 PM (noon), and going down from 12 PM
                    // to 11 gives 11 AM.
                    if (oldVal == 11 && newVal == 12 || oldVal == 12 && newVal == 11) {
                        ItelTimePicker.this.isAm = !ItelTimePicker.this.isAm;
                        ItelTimePicker.this.updateAmPm();
                    }
                }

                ItelTimePicker.this.dispatchTimeChanged();
            }
        };
        this.hourPicker = view.findViewById(R.id.hour);
        this.hourPicker.setOnValueChangedListener(onChangeListener);
        this.hourInput = (EditText) this.hourPicker.findViewById(R.id.np__numberpicker_input);
        // The hour and minute fields offer Next on the keyboard; only the AM/PM picker's field
        // offers Done.
        this.hourInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.divider = view.findViewById(R.id.divider);
        if (this.divider != null) {
            this.divider.setText(R.string.time_picker_separator);
        }
        this.minutePicker = view.findViewById(R.id.minute);
        this.minutePicker.setMinValue(0);
        this.minutePicker.setMaxValue(59);
        this.minutePicker.setOnLongPressUpdateInterval(100L);
        this.minutePicker.setFormatter(ItelNumberPicker.getTwoDigitFormatter());
        ItelNumberPicker.OnValueChangeListener onValueChangedListener =
                new ItelNumberPicker.OnValueChangeListener() {
                    public void onValueChange(ItelNumberPicker picker,
                                              int oldVal, int newVal) {
                        ItelTimePicker.this.hideKeyboard();
                        int minValue = ItelTimePicker.this.minutePicker.getMinValue();
                        int maxValue = ItelTimePicker.this.minutePicker.getMaxValue();
                        int newHour;
                        // A jump straight from 59 to 0 is read as the minute wheel wrapping
                        // forward, so the hour goes up by one, and 0 to 59 takes it down by one.
                        // In 12-hour mode, reaching 12 going up (11:59 AM to 12:00 PM) or 11 going
                        // down (12:00 PM to 11:59 AM) also flips AM/PM.
                        if (oldVal == maxValue && newVal == minValue) {
                            newHour = ItelTimePicker.this.hourPicker.getValue() + 1;
                            if (!ItelTimePicker.this.is24HourView() && newHour == 12) {
                                ItelTimePicker.this.isAm = !ItelTimePicker.this.isAm;
                                ItelTimePicker.this.updateAmPm();
                            }

                            ItelTimePicker.this.hourPicker.setValue(newHour);
                        } else if (oldVal == minValue && newVal == maxValue) {
                            newHour = ItelTimePicker.this.hourPicker.getValue() - 1;
                            if (!ItelTimePicker.this.is24HourView() && newHour == 11) {
                                ItelTimePicker.this.isAm = !ItelTimePicker.this.isAm;
                                ItelTimePicker.this.updateAmPm();
                            }

                            ItelTimePicker.this.hourPicker.setValue(newHour);
                        }
                        ItelTimePicker.this.dispatchTimeChanged();
                    }
                };
        this.minutePicker.setOnValueChangedListener(onValueChangedListener);
        this.minuteInput = (EditText) this.minutePicker.findViewById(R.id.np__numberpicker_input);
        this.minuteInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.amPmStrings = new DateFormatSymbols().getAmPmStrings();
        View amPmView = view.findViewById(R.id.amPm);
        // The layout may supply the AM/PM control as a Button, which toggles on each click, or as
        // a two-value ItelNumberPicker. Exactly one of amPmButton and amPmPicker is non-null
        // afterwards, and later code branches on that.
        if (amPmView instanceof Button) {
            this.amPmPicker = null;
            this.amPmInput = null;
            this.amPmButton = (Button) amPmView;
            this.amPmButton.setOnClickListener(new OnClickListener() {
                public void onClick(View button) {
                    button.requestFocus();
                    ItelTimePicker.this.isAm = !ItelTimePicker.this.isAm;
                    ItelTimePicker.this.updateAmPm();
                    ItelTimePicker.this.dispatchTimeChanged();
                }
            });
        } else {
            this.amPmButton = null;
            this.amPmPicker = (ItelNumberPicker) amPmView;
            this.amPmPicker.setMinValue(0);
            this.amPmPicker.setMaxValue(1);
            this.amPmPicker.setDisplayedValues(amPmStrings);
            this.amPmPicker.setOnValueChangedListener(new ItelNumberPicker.OnValueChangeListener() {
                public void onValueChange(ItelNumberPicker picker, int oldVal, int newVal) {
                    ItelTimePicker.this.hideKeyboard();
                    picker.requestFocus();
                    // Any change of the two-value picker means switching to the other half, so the
                    // flag is toggled rather than read from newVal.
                    ItelTimePicker.this.isAm = !ItelTimePicker.this.isAm;
                    ItelTimePicker.this.updateAmPm();
                    ItelTimePicker.this.dispatchTimeChanged();
                }
            });
            this.amPmInput = (EditText) this.amPmPicker.findViewById(R.id.np__numberpicker_input);
            this.amPmInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // Locales whose 12-hour pattern puts the marker first get the AM/PM view moved to the
        // front of the row, with its start and end margins swapped so its spacing is mirrored on
        // the new side.
        if (this.isAmPmFirst()) {
            ViewGroup amPmParent = view.findViewById(R.id.timePickerLayout);
            amPmParent.removeView(amPmView);
            amPmParent.addView(amPmView, 0);
            ViewGroup.MarginLayoutParams amPmLayoutParams = (ViewGroup.MarginLayoutParams) amPmView.getLayoutParams();
            int start = amPmLayoutParams.getMarginStart();
            int end = amPmLayoutParams.getMarginEnd();
            if (start != end) {
                amPmLayoutParams.setMarginStart(end);
                amPmLayoutParams.setMarginEnd(start);
            }
        }

        // update controls to initial state
        this.updateHourPicker();
        this.updateAmPm();
        this.setOnTimeChangedListener(NO_OP_LISTENER);

        // Starts at the calendar's current time; in 12-hour mode 15:07 becomes PM with hour 3.
        // Each setter returns early when the value is already the same.
        this.setCurrentHour(this.calendar.get(Calendar.HOUR_OF_DAY));
        this.setCurrentMinute(this.calendar.get(Calendar.MINUTE));
        if (!this.isEnabled()) {
            this.setEnabled(false);
        }
        this.afterInit();
        // Level 1 is IMPORTANT_FOR_ACCESSIBILITY_YES, so an automatic setting becomes an explicit
        // yes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && this.getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            this.setImportantForAccessibility(1);
        }
    }

    /**
     * Asks the platform for the locale's best pattern for an hour-minute skeleton. In these
     * patterns 'a' is the AM/PM marker, so a leading 'a' means the marker is written before the
     * hour.
     */
    private boolean isAmPmFirst() {
        String bestDateTimePattern = DateFormat
                .getBestDateTimePattern(this.mLocale, "hm");
        return bestDateTimePattern.startsWith("a");
    }

    public void setEnabled(boolean enabled) {
        // mIsEnabled starts true, so a call with an unchanged value skips the children. The flag
        // is updated last, after every child control has followed.
        if (mIsEnabled == enabled) {
            return;
        }
        super.setEnabled(enabled);
        this.minutePicker.setEnabled(enabled);
        if (this.divider != null) {
            this.divider.setEnabled(enabled);
        }

        this.hourPicker.setEnabled(enabled);
        if (this.amPmPicker != null) {
            this.amPmPicker.setEnabled(enabled);
        } else {
            this.amPmButton.setEnabled(enabled);
        }
        mIsEnabled = enabled;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the calendar follows a new locale; mLocale and the AM/PM position chosen at
        // construction stay as they were.
        this.setCurrentLocale(newConfig.locale);
    }

    private void setCurrentLocale(Locale locale) {
        if (!locale.equals(this.mCurrentLocale)) {
            this.mCurrentLocale = locale;
            this.calendar = Calendar.getInstance(locale);
        }

    }

    private void afterInit() {
    }

    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Saves the hour in 0-23 form, so restoring works whichever mode is active at that point.
        return new SavedState(superState, this.getCurrentHour(), this.getCurrentMinute());
    }

    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState produced above. The hour is restored before the minute,
        // each through its public setter, so listeners are notified.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.setCurrentHour(ss.getHour());
        this.setCurrentMinute(ss.getMinute());
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    public Integer getCurrentHour() {
        int currentHour = this.hourPicker.getValue();
        if (this.is24HourView()) {
            return currentHour;
        } else {
            // AM maps 12 to 0 and keeps 1-11; PM adds 12 to the value mod 12, so 12 PM stays 12
            // and 3 PM gives 15.
            return this.isAm ? currentHour % 12 : currentHour % 12 + 12;
        }
    }

    public void setCurrentHour(Integer currentHour) {
        if (currentHour == null || currentHour == this.getCurrentHour()) {
            return;
        }

        // Splits a 0-23 hour into a wheel value and a half: 0 becomes 12 AM, 1-11 stay AM, 12 is
        // 12 PM, and 13-23 lose 12 and are PM, so 18 becomes 6 PM.
        if (!this.is24HourView()) {
            if (currentHour >= 12) {
                this.isAm = false;
                if (currentHour > 12) {
                    currentHour = currentHour - 12;
                }
            } else {
                this.isAm = true;
                if (currentHour == 0) {
                    currentHour = 12;
                }
            }
            this.updateAmPm();
        }
        this.hourPicker.setValue(currentHour);
        this.dispatchTimeChanged();
    }

    public void setIs24HourView(Boolean is24HourView) {
        if (this.is24Hour == is24HourView) {
            return;
        }
        // Reads the hour in 0-23 form under the old mode, then re-applies it after the range
        // changes, so 3 PM shows as 15 after switching to 24-hour mode.
        int hour = this.getCurrentHour();
        this.is24Hour = is24HourView;
        this.updateHourPicker();
        this.setCurrentHour(hour);
        // Needed because setCurrentHour refreshes AM/PM only in 12-hour mode; this call hides the
        // control after a switch to 24-hour mode.
        this.updateAmPm();
    }

    public boolean is24HourView() {
        return this.is24Hour;
    }

    public Integer getCurrentMinute() {
        return this.minutePicker.getValue();
    }

    public void setCurrentMinute(Integer currentMinute) {
        if (currentMinute == this.getCurrentMinute()) {
            return;
        }
        this.minutePicker.setValue(currentMinute);
        this.dispatchTimeChanged();
    }

    public int getBaseline() {
        return this.hourPicker.getBaseline();
    }

    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Fills the event with this picker's own time text and reports it as handled, so the
        // children add no text of their own.
        this.onPopulateAccessibilityEvent(event);
        return true;
    }

    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // These are DateUtils format bits: 1 shows the time, 128 forces 24-hour output and 64
        // forces 12-hour output, following the current mode.
        int flags = 1;
        if (this.is24Hour) {
            flags |= 128;
        } else {
            flags |= 64;
        }

        // Writes the selected time into the shared calendar, keeping its date, and speaks that
        // time.
        this.calendar.set(Calendar.HOUR_OF_DAY, this.getCurrentHour());
        this.calendar.set(Calendar.MINUTE, this.getCurrentMinute());
        String selectedDateUtterance = DateUtils.formatDateTime(this.getContext(),
                this.calendar.getTimeInMillis(), flags);
        event.getText().add(selectedDateUtterance);
    }

    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(ItelTimePicker.class.getName());
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ItelTimePicker.class.getName());
    }

    /**
     * 24-hour mode spans 0-23 with a formatter; 12-hour mode spans 1-12 with plain numbers.
     */
    private void updateHourPicker() {
        if (this.is24HourView()) {
            this.hourPicker.setMinValue(0);
            this.hourPicker.setMaxValue(23);
            this.hourPicker.setFormatter(ItelNumberPicker.getTwoDigitFormatter());
        } else {
            this.hourPicker.setMinValue(1);
            this.hourPicker.setMaxValue(12);
            this.hourPicker.setFormatter(null);
        }
    }

    private void updateAmPm() {
        if (this.is24HourView()) {
            if (this.amPmPicker != null) {
                this.amPmPicker.setVisibility(View.GONE);
            } else {
                this.amPmButton.setVisibility(View.GONE);
            }
        } else {
            // Index 0 is AM and 1 is PM, used both as the picker value and as the index into
            // amPmStrings.
            int index = this.isAm ? 0 : 1;
            if (this.amPmPicker != null) {
                this.amPmPicker.setValue(index);
                this.amPmPicker.setVisibility(View.VISIBLE);
            } else {
                this.amPmButton.setText(this.amPmStrings[index]);
                this.amPmButton.setVisibility(View.VISIBLE);
            }
        }
        this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    private void dispatchTimeChanged() {
        this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (this.onTimeChangedListener != null) {
            this.onTimeChangedListener.onTimeChanged(this, this.getCurrentHour(), this
                    .getCurrentMinute());
        }
    }

    /**
     * Finds which of the three text fields the input method is serving, clears its focus and hides
     * the keyboard, so scrolling a wheel ends any typing in progress.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (inputMethodManager.isActive(this.hourInput)) {
                this.hourInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            } else if (inputMethodManager.isActive(this.minuteInput)) {
                this.minuteInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            } else if (inputMethodManager.isActive(this.amPmInput)) {
                this.amPmInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }

        }
    }

    /**
     * hourOfDay is reported in 0-23 form in either mode.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(ItelTimePicker view, int hourOfDay, int minute);
    }

    /**
     * Carries the hour in 0-23 form and the minute across instance-state save and restore.
     */
    private static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public ItelTimePicker.SavedState createFromParcel(Parcel in) {
                return new ItelTimePicker.SavedState(in);
            }

            public ItelTimePicker.SavedState[] newArray(int size) {
                return new ItelTimePicker.SavedState[size];
            }
        };
        private final int mHour;
        private final int mMinute;

        private SavedState(Parcelable superState, int hour, int minute) {
            super(superState);
            this.mHour = hour;
            this.mMinute = minute;
        }

        private SavedState(Parcel in) {
            super(in);
            this.mHour = in.readInt();
            this.mMinute = in.readInt();
        }

        public int getHour() {
            return this.mHour;
        }

        public int getMinute() {
            return this.mMinute;
        }

        /**
         * The write order here, hour then minute after the parent state, must match the read order
         * in the Parcel constructor.
         */
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.mHour);
            dest.writeInt(this.mMinute);
        }
    }
}
