/*
 * Keeps the checked state in mChecked and routes every change through setChecked. setChecked
 * writes the state with persistBoolean and, on an actual change, tells dependents and refreshes
 * the view. The initial value comes from the stored boolean or the XML default, through
 * onGetDefaultValue and onSetInitialValue, and both paths end in setChecked.
 */
package com.transsion.ui.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the preferences that hold a checked state, persisted as a boolean under the key.
 * A click flips the state when the change listener agrees; subclasses show mChecked in their
 * widget in onBindView and call syncSummaryView.
 */
public abstract class TwoStatePreference extends Preference {
    protected boolean mChecked;
    /**
     * Records whether setChecked has run once, so the first call persists even when it matches the
     * default false.
     */
    private boolean mCheckedSet;

    public TwoStatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        super.onClick();
        boolean newValue = !isChecked();
        // The change listener can veto: if it returns false, the state and storage stay as they
        // were.
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    public void setChecked(boolean checked) {
        boolean changed = mChecked != checked;
        // The first call always persists; later calls persist only on a real change.
        if (changed || !mCheckedSet) {
            mChecked = checked;
            mCheckedSet = true;
            persistBoolean(checked);
            if (changed) {
                // Dependents are told only on a real change, using the new disable decision.
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public boolean shouldDisableDependents() {
        // An unchecked preference disables its dependents; a checked one still does if the base
        // class says so, for example when this preference is disabled.
        return !mChecked || super.shouldDisableDependents();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing default attribute reads as false.
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the stored value is read with the current mChecked as fallback;
        // otherwise the XML default is unboxed as a Boolean.
        setChecked(restoreValue ? getPersistedBoolean(mChecked) : (Boolean) defaultValue);
    }

    /** Shows the summary in the bound view's summary line, hidden when there is none. */
    protected void syncSummaryView(View view) {
        View summary = view.findViewById(android.R.id.summary);
        if (summary instanceof TextView) {
            CharSequence text = getSummary();
            ((TextView) summary).setText(text);
            // An empty or null summary hides the line, so the title is not followed by a blank
            // row.
            summary.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
