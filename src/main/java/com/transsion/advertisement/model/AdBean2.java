/*
 * A data holder for one ad with no setters and no constructor arguments, so its fields can only be
 * filled by reflection, as a JSON mapper does, and are read through getters.
 */
package com.transsion.advertisement.model;

/**
 * One ad of the ad list: the jump url (scheme web, webs, apk or app), the app it promotes and its
 * cover image.
 */
public class AdBean2 {
    private String adId;
    private String url;
    private String packageName;
    private String md5;
    private String category;
    private String apkName;
    private String appSizeText;
    private String sizeUnit;
    private String desc;
    private AdImage coverImage;

    public String getAdId() {
        return adId;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMd5() {
        return md5;
    }

    public String getCategory() {
        return category;
    }

    public String getApkName() {
        return apkName;
    }

    public String getAppSizeText() {
        return appSizeText;
    }

    public String getSizeUnit() {
        return sizeUnit;
    }

    public String getDesc() {
        return desc;
    }

    public AdImage getCoverImage() {
        return coverImage;
    }

    @Override
    public String toString() {
        return "AdBean2{adId='" + adId + "', url='" + url + "', packageName='" + packageName
                + "', apkName='" + apkName + "'}";
    }
}
