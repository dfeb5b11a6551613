/*
 * onSuccess receives the loaded drawable; onFail carries no error detail.
 */
package com.zero.common.toolbox.interfacez;

import android.graphics.drawable.Drawable;

/**
 * Result of an image load by AdImageLoadHelper, delivered on the main thread.
 */
public interface ResponseListener {

    void onSuccess(Drawable drawable);

    void onFail();
}
