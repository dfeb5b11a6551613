/*
 * Mutable value object pairing a package name, version and MD5 string with a download URL. The
 * constructor sets all four, each field has a getter and setter, and toString prints them on one
 * line for logging. Nothing is validated, so any field may be null or empty.
 */
package com.zero.common.bean;

public class InterceptAdapter {

    private String pkgName;
    private String pkgVer;
    /**
     * Kept as text; nothing in this class computes or compares the digest.
     */
    private String pkgMd5;
    private String downloadUrl;


    public InterceptAdapter(String pkgName, String pkgVer, String pkgMd5, String downloadUrl) {
        this.pkgName = pkgName;
        this.pkgVer = pkgVer;
        this.pkgMd5 = pkgMd5;
        this.downloadUrl = downloadUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgVer() {
        return pkgVer;
    }

    public void setPkgVer(String pkgVer) {
        this.pkgVer = pkgVer;
    }

    public String getPkgMd5() {
        return pkgMd5;
    }

    public void setPkgMd5(String pkgMd5) {
        this.pkgMd5 = pkgMd5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        return "InterceptAdapter{" +
                "pkgName='" + pkgName + '\'' +
                ", pkgVer='" + pkgVer + '\'' +
                ", pkgMd5='" + pkgMd5 + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
