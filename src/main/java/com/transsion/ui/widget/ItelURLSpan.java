/*
 * A TextView styled as a blue link that opens its stored URL with an ACTION_VIEW intent when the
 * view is clicked.
 */
package com.transsion.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.transsion.ui.R;
import com.transsion.ui.util.DisplayUtils;

/**
 * view with url span
 */
public class ItelURLSpan extends TextView implements View.OnClickListener {
    private String url;
    private Context mContext;

    public ItelURLSpan(Context context) {
        this(context, null);
    }

    public ItelURLSpan(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        applyStyle();
    }

    private void applyStyle() {
        setMovementMethod(LinkMovementMethod.getInstance());
        setTextColor(mContext.getColor(R.color.c_2979ff));
        // The dimension is read in pixels and converted to sp, the unit setTextSize expects.
        setTextSize(DisplayUtils.px2sp(mContext, DisplayUtils.getDimension(mContext,R.dimen.dp_font_12)));
        setOnClickListener(this);
    }

    public void setUrl(int res) {
        setUrl(mContext.getString(res));
    }

    public void setUrl(String url) {
        // Read at click time, so it can be set or replaced at any point before a click.
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Tags the intent with this app's package name as the Browser application id.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mContext.getPackageName());
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
        }
    }
}
