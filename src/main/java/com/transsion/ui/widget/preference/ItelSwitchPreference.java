/*
 * Two-state preference shown with a switch. On bind it finds the switch by the platform id or the
 * library's own id, pushes the checked state and the on/off labels into it, and attaches a
 * listener. User toggles then pass through the preference change listener, which may veto them,
 * before the preference's checked state is updated.
 */
package com.transsion.ui.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.transsion.ui.R;

/**
 * Two-state preference shown with a {@link Switch} widget.
 *
 * @see android.preference.SwitchPreference
 */
public class ItelSwitchPreference extends TwoStatePreference {
    // Switch text for on and off states
    private CharSequence textOn;
    private CharSequence textOff;

    public ItelSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A widget layout from XML attributes wins; otherwise the library's switch layout is used.
        if (getWidgetLayoutResource() == 0) {
            setWidgetLayoutResource(R.layout.itel_preference_widget_switch);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The platform id is tried first, so a layout using the platform switch id takes priority
        // over the library id.
        View checkableView = view.findViewById(android.R.id.switch_widget);
        if (checkableView == null) {
            checkableView = view.findViewById(R.id.switchWidget);
        }
        if (checkableView != null && checkableView instanceof Checkable) {
            if (checkableView instanceof Switch) {
                final Switch  switchView = (Switch) checkableView;
                // The listener is detached first so that the programmatic setChecked below is not
                // treated as a user toggle and sent to callChangeListener. That would otherwise
                // happen with a listener left over from an earlier bind of a reused view.
                switchView.setOnCheckedChangeListener(null);
            }

            ((Checkable) checkableView).setChecked(mChecked);

            if (checkableView instanceof Switch) {
                final Switch switchView = (Switch) checkableView;
                switchView.setTextOn(textOn);
                switchView.setTextOff(textOff);
                // A new listener is attached on every bind, replacing whatever the view had
                // before.
                switchView.setOnCheckedChangeListener(new CheckedChangeListener());
            }
        }

        syncSummaryView(view);
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A false return vetoes the change: the switch is flipped back to its previous value,
            // and the preference state is left unchanged.
            if (!callChangeListener(isChecked)) {
                // Listener didn't like it, change it back.
                buttonView.setChecked(!isChecked);
                return;
            }

            ItelSwitchPreference.this.setChecked(isChecked);
        }
    }
}
