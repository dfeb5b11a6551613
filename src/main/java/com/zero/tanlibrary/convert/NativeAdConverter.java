/*
 * Copies an SDK-level TaNativeInfo into the common TAdNativeInfo model and wraps the original in a
 * NativeAdWrapper, so callers can later check whether its media is ready. Text, id and package
 * fields are copied as they are, while the icon and the main image are copied only when they have
 * a non-empty URL. Ad type, TTL, source and priority come from the arguments rather than from
 * nativeInfo. A null nativeInfo returns null.
 */
package com.zero.tanlibrary.convert;

import android.text.TextUtils;

import com.zero.common.bean.NativeAdWrapper;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.interfacz.IadNative;
import com.zero.ta.common.bean.TaNativeInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeAdConverter {
    public static TAdNativeInfo convert(TaNativeInfo nativeInfo, int adt, int ttl, IadNative iadNative) {
        if (nativeInfo != null) {
            TAdNativeInfo.Image icon = null;
            List<TAdNativeInfo.Image> imageList = new ArrayList<>();
            TAdNativeInfo adNativeInfo = new TAdNativeInfo();
            // The integer sequence id becomes the string ad id, e.g. -1 becomes "-1".
            adNativeInfo.setAdId(nativeInfo.getSequenceId() + "");
            adNativeInfo.setcId(nativeInfo.getcId());
            adNativeInfo.setTitle(nativeInfo.getTitle());
            adNativeInfo.setDescription(nativeInfo.getDescription());
            adNativeInfo.setDescription2(nativeInfo.getDescription2());
            adNativeInfo.setAdCallToAction(nativeInfo.getAdCallToAction());
            adNativeInfo.setSource(-60);
            adNativeInfo.setPkgs(nativeInfo.getPkgs());
            if (nativeInfo.getIconImage() != null && !TextUtils.isEmpty(nativeInfo.getIconImage().getImgUrl())) {
                icon = new TAdNativeInfo.Image();
                icon.setUrl(nativeInfo.getIconImage().getImgUrl());
                icon.setWidth(nativeInfo.getIconImage().getW());
                icon.setHeight(nativeInfo.getIconImage().getH());
                icon.setDrawable(nativeInfo.getIconImage().getDrawable());
                icon.setCached(nativeInfo.getIconImage().isCache());
            }
            // icon stays null when there is no icon URL, whereas the image list is always set and
            // holds zero or one entry.
            adNativeInfo.setIcon(icon);
            if (nativeInfo.getImage() != null && !TextUtils.isEmpty(nativeInfo.getImage().getImgUrl())) {
                TAdNativeInfo.Image image = new TAdNativeInfo.Image();
                image.setUrl(nativeInfo.getImage().getImgUrl());
                image.setWidth(nativeInfo.getImage().getW());
                image.setHeight(nativeInfo.getImage().getH());
                image.setDrawable(nativeInfo.getImage().getDrawable());
                image.setCached(nativeInfo.getImage().isCache());
                imageList.add(image);
            }
            adNativeInfo.setImageList(imageList);

            adNativeInfo.setAdt(adt);
            adNativeInfo.setTtl(ttl);
            // iadNative is dereferenced here, so it must be non-null whenever nativeInfo is.
            adNativeInfo.setAdSource(iadNative.getAdSource());
            adNativeInfo.setPriority(iadNative.getPriority());
            adNativeInfo.setNativeAdWrapper(new NativeAdWrapper<TaNativeInfo>(nativeInfo, iadNative) {
                @Override
                public boolean isIconValid() {
                    // Media counts as ready when its drawable is loaded or it is marked cached; an
                    // absent Image is never valid.
                    return getNativeAd().getIconImage() != null && (getNativeAd().getIconImage().getDrawable() != null || getNativeAd().getIconImage().isCache());
                }

                @Override
                public boolean isImageValid() {
                    return getNativeAd().getImage() != null && (getNativeAd().getImage().getDrawable() != null || getNativeAd().getImage().isCache());
                }

                // Material validity depends only on the main image, so a missing icon does not
                // make the ad invalid.
                @Override
                public boolean isMaterielValid() {
                    return isImageValid();
                }

                // destroy does nothing for this wrapper.
                @Override
                public void destroy() {
                }
            });

            return adNativeInfo;
        } else {
            return null;
        }
    }

}
