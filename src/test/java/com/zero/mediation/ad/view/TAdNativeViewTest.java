/*
 * Checks that TAdNativeView.addNativeAdView fills a caller's layout through a ViewBinder and that
 * release empties it. The layout holds a title, a call-to-action, a TIconView and a media frame,
 * each given a generated id that the binder maps. The native info carries ready drawables, so no
 * image loading is involved.
 */
package com.zero.mediation.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.common.bean.TAdNativeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TAdNativeViewTest {

    @Test
    public void addNativeAdViewFillsTheBoundViews() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout layout = new LinearLayout(context);
        TextView title = add(layout, new TextView(context));
        TextView cta = add(layout, new TextView(context));
        TIconView icon = add(layout, new TIconView(context));
        FrameLayout media = add(layout, new FrameLayout(context));

        TAdNativeInfo info = new TAdNativeInfo();
        info.setTitle("Title");
        info.setAdCallToAction("Install");
        // Drawables are set directly, so the icon and media views can be filled at once without a
        // download.
        TAdNativeInfo.Image iconImage = new TAdNativeInfo.Image();
        iconImage.setDrawable(new ColorDrawable(0xff00ff00));
        info.setIcon(iconImage);
        TAdNativeInfo.Image mainImage = new TAdNativeInfo.Image();
        mainImage.setDrawable(new ColorDrawable(0xff0000ff));
        info.setImageList(Collections.singletonList(mainImage));

        TAdNativeView adView = new TAdNativeView(context);
        // The binder finds each view in the layout by the id add() gave it.
        adView.addNativeAdView(info, new ViewBinder.Builder(layout).titleId(title.getId())
                .callToActionId(cta.getId()).iconId(icon.getId()).mediaId(media.getId()).build());

        // The caller's layout itself is expected to become the ad view's first child.
        assertSame(layout, adView.getChildAt(0));
        assertEquals("Title", title.getText().toString());
        assertEquals("Install", cta.getText().toString());
        assertSame(iconImage.getDrawable(), icon.getDrawable());
        // The media frame is expected to receive exactly one child for the main image.
        assertEquals(1, media.getChildCount());

        // After release the ad view should have no children left.
        adView.release();
        assertEquals(0, adView.getChildCount());
    }

    /**
     * generateViewId gives each view an id unique in this process, so no two bound views share
     * one. The view is returned with its own type so the caller can keep using it.
     */
    private static <V extends View> V add(LinearLayout layout, V view) {
        view.setId(View.generateViewId());
        layout.addView(view);
        return view;
    }
}
