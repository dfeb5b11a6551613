/*
 * Preference drawn with its own layout, holding a title, a number field and a next arrow.
 * onCreateView inflates that layout and binds its views, copying in the current title. After that,
 * setTitle writes directly to the bound title view as well as to the base preference. Before the
 * view exists, a title is only stored on the base class and appears when the view is created.
 */
package com.transsion.ui.widget.preference;

import android.content.Context;
import android.preference.Preference;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.ui.R;

public class ItelSubPreference extends Preference {

    private View mContentView;
    private TextView titleView;
    private TextView numberView;
    private ImageView nextArrow;

    private int titleResId;
    private Context mContext;

    @Override
    protected View onCreateView(ViewGroup parent) {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.preference_widget_sub, parent, false);
        bindViews(mContentView);
        return mContentView;
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(getTitle());
        numberView = (TextView) view.findViewById(R.id.num);
        nextArrow = (ImageView) view.findViewById(R.id.next_arrow);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null titles are ignored entirely, so a title cannot be cleared through this method.
        if (title != null) {
            super.setTitle(title);
        }

        if (titleView == null) {
            return;
        }

        if (title == null) {
            return;
        }

        // An earlier resource id no longer matches the text being shown, so it is cleared.
        titleResId = 0;
        titleView.setText(title);
        notifyChanged();
    }

    @Override
    public void setTitle(@StringRes int titleResId) {
        setTitle(mContext.getString(titleResId));

        // Assigned only after the text overload returns, because that overload resets it to 0.
        this.titleResId = titleResId;
    }

    public ItelSubPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
}
