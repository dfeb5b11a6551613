/*
 * Pool for splash scenes that only carries the pool's ids from the base class and makes no loaders
 * of its own.
 */
package com.transsion.sspadsdk.splash;

import android.content.Context;

import com.transsion.sspadsdk.ads.AdPoolLoader;
import com.transsion.sspadsdk.bean.ScenesAdPoolId;

/**
 * The pool of a splash scene (ad type 4): it holds the pool's ids; splash ads are shown by the
 * mediation's own splash flow.
 */
public class SplashAdLoaderPool extends AdPoolLoader {

    public SplashAdLoaderPool(Context context, ScenesAdPoolId poolIdConfig) {
        super(context, poolIdConfig);
    }
}
