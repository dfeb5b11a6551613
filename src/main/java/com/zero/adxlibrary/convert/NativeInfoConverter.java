/*
 * Maps an SDK native ad into the framework's TAdNativeInfo. Text fields, icon, main image and
 * commerce fields are copied; adt and ttl come from the arguments, and the ad source and priority
 * come from the IadNative. The original object is then wrapped in a NativeAdWrapper, whose
 * validity checks read the SDK images again when they are called. A null input gives null.
 */
package com.zero.adxlibrary.convert;

import android.text.TextUtils;

import com.zero.common.bean.NativeAdWrapper;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.common.interfacz.IadNative;
import com.zero.ta.common.bean.TaNativeInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeInfoConverter {
    /**
     * iadNative must be non-null whenever info is non-null, since getAdSource and getPriority are
     * called on it.
     */
    public static TAdNativeInfo convert(TaNativeInfo info, int adt, int ttl, IadNative iadNative) {
        if (info != null) {
            TAdNativeInfo nativeInfo = new TAdNativeInfo();
            // Holds at most one entry, the main image. It stays an empty list, not null, when the
            // SDK has no image.
            List<TAdNativeInfo.Image> imageList = new ArrayList<>();
            nativeInfo.setTitle(info.getTitle());
            nativeInfo.setDescription(info.getDescription());
            nativeInfo.setAdCallToAction(info.getCtatext());
            nativeInfo.setSource(-65);
            TAdNativeInfo.Image icon = null;
            // The icon is built only when the SDK icon exists and has a non-empty URL; otherwise
            // setIcon receives null.
            if (info.getIconImage() != null && !TextUtils.isEmpty(info.getIconImage().getImgUrl())) {
                icon = new TAdNativeInfo.Image();
                icon.setUrl(info.getIconImage().getImgUrl());
                icon.setWidth(info.getIconImage().getW());
                icon.setHeight(info.getIconImage().getH());
                icon.setDrawable(info.getIconImage().getDrawable());
                icon.setCached(info.getIconImage().isCache());
            }
            nativeInfo.setIcon(icon);
            // Unlike the icon, the main image is copied whenever it exists, even if its URL is
            // empty.
            if (info.getImage() != null) {
                TaNativeInfo.Image nativeImage = info.getImage();
                TAdNativeInfo.Image image = new TAdNativeInfo.Image();
                image.setUrl(nativeImage.getImgUrl());
                image.setWidth(nativeImage.getW());
                image.setHeight(nativeImage.getH());
                image.setDrawable(nativeImage.getDrawable());
                image.setCached(nativeImage.isCache());
                imageList.add(image);
            }
            nativeInfo.setImageList(imageList);
            nativeInfo.setSponsored(info.getSponsor());
            nativeInfo.setRating(info.getRating());
            nativeInfo.setDownloads(info.getDownloads());
            nativeInfo.setPrice(info.getPrice());
            nativeInfo.setSaleprice(info.getSaleprice());
            nativeInfo.setDisplay(info.getDisplay());
            nativeInfo.setBrand(info.getBrand());
            nativeInfo.setAdt(adt);
            nativeInfo.setTtl(ttl);
            nativeInfo.setAdSource(iadNative.getAdSource());
            nativeInfo.setPriority(iadNative.getPriority());
            // The wrapper keeps the SDK object and the IadNative, so its checks see later changes,
            // such as a drawable that finished loading after the conversion.
            nativeInfo.setNativeAdWrapper(new NativeAdWrapper<TaNativeInfo>(info, iadNative) {

                @Override
                public boolean isIconValid() {
                    // The icon counts as valid when it exists and either has a drawable or is
                    // flagged as cached; its URL is not checked here.
                    return getNativeAd().getIconImage() != null && (getNativeAd().getIconImage().getDrawable() != null || getNativeAd().getIconImage().isCache());
                }

                @Override
                public boolean isImageValid() {
                    TaNativeInfo.Image image = getNativeAd().getImage();
                    return image != null && (image.getDrawable() != null || image.isCache());
                }

                @Override
                public boolean isMaterielValid() {
                    // Only the main image decides whether the material is valid; a missing icon
                    // does not fail this check.
                    return isImageValid();
                }

                @Override
                public void destroy() {

                }
            });
            return nativeInfo;
        }

        return null;
    }
}
