/*
 * Plain ImageView subclass with no added behaviour. Its two constructors allow creation from code
 * and from XML layouts.
 */
package com.zero.mediation.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon of a native ad; TAdNativeView puts the ad's icon in it.
 */
public class TIconView extends ImageView {

    public TIconView(Context context) {
        super(context);
    }

    public TIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
