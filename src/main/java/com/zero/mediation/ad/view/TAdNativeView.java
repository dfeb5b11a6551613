/*
 * Fills a caller-supplied layout with one native ad and hands the clickable views to the ad
 * through registerViewForInteraction. Texts are set at once. An image is shown from memory when
 * ready, or otherwise fetched through AdImageLoadHelper, and a late download is applied only if
 * the same ad and layout are still shown. release clears the bound ad, so pending downloads no
 * longer touch the views.
 */
package com.zero.mediation.ad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.toolbox.AdImageLoadHelper;
import com.zero.common.toolbox.interfacez.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a native ad into the app's layout: the ViewBinder names the layout and the ids of its
 * title, body, call-to-action, icon and media views; those views (or the binder's action ids) are
 * registered for the ad's clicks.
 */
public class TAdNativeView extends FrameLayout {

    /**
     * The ad currently shown. Pending image callbacks compare against it to decide whether their
     * result is still wanted.
     */
    private TAdNativeInfo nativeInfo;

    public TAdNativeView(Context context) {
        super(context);
    }

    public void addNativeAdView(TAdNativeInfo info, ViewBinder binder) {
        if (info == null || binder == null) return;
        removeAllViews();
        // A ready layout view wins over layoutId. Inflating against this view without attaching
        // gives the layout params suited to this container.
        View layout = binder.layout != null ? binder.layout
                : LayoutInflater.from(getContext()).inflate(binder.layoutId, this, false);
        // Detached from any previous parent first, since Android rejects adding a view that
        // already has one.
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        addView(layout);
        nativeInfo = info;

        List<View> clickViews = new ArrayList<>();
        // Title, body and call to action become clickable. Sponsored, rating, likes and downloads
        // get a null list, so they are filled but not clickable.
        bindText(layout, binder.titleId, info.getTitle(), clickViews);
        bindText(layout, binder.bodyId, info.getDescription(), clickViews);
        bindText(layout, binder.callToActionId, info.getAdCallToAction(), clickViews);
        bindText(layout, binder.sponsoredId, info.getSponsored(), null);
        bindText(layout, binder.ratingId, info.getRating(), null);
        bindText(layout, binder.likesId, info.getLikes(), null);
        bindText(layout, binder.downloadsId, info.getDownloads(), null);
        bindImage(layout, binder.iconId, info.getIcon(), clickViews);
        List<TAdNativeInfo.Image> images = info.getImageList();
        // Only the first image is shown. With an empty or null list the media view gets no image
        // but is still clickable.
        bindImage(layout, binder.mediaId, images != null && !images.isEmpty() ? images.get(0) : null,
                clickViews);

        // A non-null actionIds replaces the default click views completely. Ids missing from the
        // layout are skipped, so an empty list registers no view.
        if (binder.actionIds != null) {
            clickViews.clear();
            for (Integer id : binder.actionIds) {
                View v = id != null ? layout.findViewById(id) : null;
                if (v != null) clickViews.add(v);
            }
        }
        info.registerViewForInteraction(this, clickViews);
    }

    private static void bindText(View layout, int id, String text, List<View> clickViews) {
        // An id of 0 means the binder has no such view. A found view that is not a TextView gets
        // no text but is still clickable.
        View v = id != 0 ? layout.findViewById(id) : null;
        if (v == null) return;
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
        if (clickViews != null) clickViews.add(v);
    }

    /**
     * An ImageView shows the image; another container gets an ImageView added for it. An image
     * not loaded yet is fetched from its URL.
     */
    private void bindImage(View layout, int id, final TAdNativeInfo.Image image, List<View> clickViews) {
        View v = id != 0 ? layout.findViewById(id) : null;
        if (v == null) return;
        // Added before the null-image check, so the view is clickable even when the ad has no
        // image for it.
        clickViews.add(v);
        if (image == null) return;
        final ImageView imageView;
        if (v instanceof ImageView) {
            imageView = (ImageView) v;
        } else if (v instanceof ViewGroup) {
            // A non-ImageView container is emptied and given one ImageView that fills it; any
            // other view type is left without the image.
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((ViewGroup) v).removeAllViews();
            ((ViewGroup) v).addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        } else {
            return;
        }
        if (image.canUse()) {
            imageView.setImageDrawable(image.getDrawable());
        } else if (!TextUtils.isEmpty(image.getUrl())) {
            final TAdNativeInfo boundInfo = nativeInfo;
            final View boundLayout = layout;
            AdImageLoadHelper.with().loadImage(image.getUrl(), new ResponseListener() {
                @Override
                public void onSuccess(Drawable drawable) {
                    image.setDrawable(drawable);
                    // The drawable is always stored on the image. It is shown only if this view
                    // still displays the same ad in the same layout, so not after release or a
                    // rebind.
                    if (boundInfo != null && nativeInfo == boundInfo
                            && boundLayout.getParent() == TAdNativeView.this) {
                        imageView.setImageDrawable(drawable);
                    }
                }

                @Override
                public void onFail() {
                }
            });
        }
    }

    /**
     * Drops the rendered views; the ad itself is released by its owner (TAdNativeInfo.release).
     */
    public void release() {
        nativeInfo = null;
        removeAllViews();
    }
}
