package com.transsion.ui.widget.preference;

import android.view.View;
import android.widget.Checkable;

import com.transsion.ui.R;

public class ItelCheckBoxPreference extends TwoStatePreference {

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View checkboxView = view.findViewById(R.id.checkbox);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            ((Checkable) checkboxView).setChecked(mChecked);
        }
        syncSummaryView(view);
    }

}
