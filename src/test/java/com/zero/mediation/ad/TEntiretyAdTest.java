/*
 * Checks that TEntiretyAd.onAdsLoaded loads only an unexpired ad, even when an expired ad has
 * higher priority. The nested Entirety stub returns a fixed expiry and counts how often loadAd is
 * called.
 */
package com.zero.mediation.ad;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.EntiretyAdsize;
import com.zero.common.widget.WrapTadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TEntiretyAdTest {

    /** An entirety ad that records its loads. */
    static class Entirety extends BaseEntirety {
        /**
         * Fixed at construction and returned unchanged by isExpired.
         */
        final boolean expired;
        /**
         * Incremented by each loadAd call; the test reads it to see which ad was loaded.
         */
        int loads;

        Entirety(Context context, int priority, boolean expired) {
            super(context, "1", "pm", null);
            setPriority(priority);
            this.expired = expired;
        }

        @Override
        public boolean isExpired() {
            return expired;
        }

        @Override
        public void loadAd() {
            loads++;
        }

        @Override
        public void setId(String id) {
        }

        @Override
        public void show(WrapTadView wrapTadView) {
        }
    }

    /**
     * The expired ad has priority 9 and the valid one priority 1. The expected counts are 0 loads
     * for the expired ad and 1 for the valid one.
     */
    @Test
    public void onAdsLoadedPrefersUnexpiredAdOverHigherPriority() {
        Context context = RuntimeEnvironment.getApplication();
        Entirety expired = new Entirety(context, 9, true);
        Entirety valid = new Entirety(context, 1, false);

        new TEntiretyAd(context, "slot", new EntiretyAdsize()).onAdsLoaded(Arrays.asList(expired, valid));

        assertEquals(0, expired.loads);
        assertEquals(1, valid.loads);
    }
}
