/*
 * Two-state preference shown as a checkbox. It supplies a default widget layout and, on each bind,
 * copies the checked state into the checkbox view and syncs the summary.
 */
package com.transsion.ui.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.transsion.ui.R;

public class ItelCheckBoxPreference extends TwoStatePreference {

    public ItelCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A widget layout given in XML attributes is kept; the checkbox layout is used only when
        // none was set.
        if (getWidgetLayoutResource() == 0) {
            setWidgetLayoutResource(R.layout.itel_preference_widget_checkbox);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // If the layout lacks this id or uses a non-Checkable view, the state is not shown, but
        // binding still continues.
        View checkboxView = view.findViewById(R.id.checkbox);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            ((Checkable) checkboxView).setChecked(mChecked);
        }
        syncSummaryView(view);
    }

}
