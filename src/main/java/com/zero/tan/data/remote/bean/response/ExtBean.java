/*
 * Holds the ext part of an ad response: URLs, tracker lists, display flags, sizes, package details
 * and start-up settings. Each value is read and written through a plain getter and setter with no
 * logic of its own. Fields whose Java name differs from their JSON key, and the two list fields,
 * carry a JsonField annotation naming the key. No setter validates or converts its value, so ints
 * keep 0 and strings and lists keep null until something sets them.
 */
package com.zero.tan.data.remote.bean.response;

import com.transsion.json.annotation.JsonField;

import java.util.List;

/**
 *  ext field for Json Object
 *
 */

public class ExtBean {

    /**
     * source is an int code, 0 until set; no value range is enforced here.
     */
    private int source;
    /**
     * fill_url and pb_url are stored as given; nothing here checks their form.
     */
    private String fill_url;
    private String pb_url;

    private int img_fill_type;
    private String placement_id;

    /**
     * wait_time starts at 0 explicitly, the same value an unset int field holds.
     */
    private int wait_time = 0;
    /**
     * The tracker lists are null until set; the getters below return the stored list itself, not a
     * copy.
     */
    @JsonField(name = "imptrackers")
    private List<ImptrackersBean> imptrackers;
    @JsonField(name = "clicktrackers")
    private List<ClickUrlBean> clicktrackers;

    /**
     * third_cache_url, landing_url and deeplink are strings stored unchecked, and any of them may
     * be null.
     */
    private String third_cache_url;
    private String landing_url;
    private String deeplink;
    private String special_param;
    /**
     * offline_time is an int, 0 until set; this class fixes no unit for it.
     */
    private int offline_time;
    
    /**
     * Rating, likes and downloads are kept as text; any number in them is left to the caller to
     * parse.
     */
    private String sponsored;
    private String rating;
    private String likes;
    private String downloads;

    /**
     * admob_type, mat_type, webview and html_flag are int codes stored as received, with no range
     * check here.
     */
    private int admob_type;

    private int mat_type;

    private int webview;

    private int html_flag;

    private String button;

    /**
     * adw and adh form an int pair, both 0 until set.
     */
    private int adw;
    private int adh;


    /**
     * pkgs is held as one string and is not split or parsed here.
     */
    private String pkgs;

    private String pkgname;

    private String pkgver;

    /**
     * The checksum string is stored as given; nothing in this class compares it with a package.
     */
    private String pkgmd5;

    /**
     * The annotation maps the JSON key starttime onto the camel-case field; startStatus and
     * skipUrl below follow the same pattern.
     */
    @JsonField(name = "starttime")
    private int startTime;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @JsonField(name = "startstatus")
    private int startStatus;

    public int getStartStatus() {
        return startStatus;
    }

    public void setStartStatus(int startStatus) {
        this.startStatus = startStatus;
    }

    /**
     * skipUrl's accessors come before its field, which Java allows because a field may be declared
     * anywhere in the class.
     */
    public String getSkipUrl() {
        return skipUrl;
    }

    public void setSkipUrl(String skipUrl) {
        this.skipUrl = skipUrl;
    }

    @JsonField(name = "skipurl")
    private String skipUrl;

    public int getWait_time() {
        return wait_time;
    }

    public void setWait_time(int wait_time) {
        this.wait_time = wait_time;
    }

    public int getAdmob_type() {
        return admob_type;
    }

    public void setAdmob_type(int admob_type) {
        this.admob_type = admob_type;
    }

    public int getMat_type() {
        return mat_type;
    }

    public void setMat_type(int mat_type) {
        this.mat_type = mat_type;
    }

    public int getOffline_time() {
        return offline_time;
    }

    public void setOffline_time(int offline_time) {
        this.offline_time = offline_time;
    }

    public String getThird_cache_url() {
        return third_cache_url;
    }

    public void setThird_cache_url(String third_cache_url) {
        this.third_cache_url = third_cache_url;
    }

    public String getSpecial_param() {
        return special_param;
    }

    public void setSpecial_param(String special_param) {
        this.special_param = special_param;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public void setLanding_url(String landing_url) {
        this.landing_url = landing_url;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getFill_url() {
        return fill_url;
    }

    public void setFill_url(String fill_url) {
        this.fill_url = fill_url;
    }

    public int getImg_fill_type() {
        return img_fill_type;
    }

    public void setImg_fill_type(int img_fill_type) {
        this.img_fill_type = img_fill_type;
    }

    public String getPlacement_id() {
        return placement_id;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }

    public List<ImptrackersBean> getImptrackers() {
        return imptrackers;
    }

    /**
     * Keeps the caller's list, so later changes to that list show through this bean.
     */
    public void setImptrackers(List<ImptrackersBean> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public List<ClickUrlBean> getClicktrackers() {
        return clicktrackers;
    }

    public void setClicktrackers(List<ClickUrlBean> clicktrackers) {
        this.clicktrackers = clicktrackers;
    }

    public String getSponsored() {
        return sponsored;
    }

    public void setSponsored(String sponsored) {
        this.sponsored = sponsored;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public int getWebview() {
        return webview;
    }

    public void setWebview(int webview) {
        this.webview = webview;
    }

    public int getHtml_flag() {
        return html_flag;
    }

    public void setHtml_flag(int html_flag) {
        this.html_flag = html_flag;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public int getAdw() {
        return adw;
    }

    public void setAdw(int adw) {
        this.adw = adw;
    }

    public int getAdh() {
        return adh;
    }

    public void setAdh(int adh) {
        this.adh = adh;
    }

    public String getPkgs() {
        return pkgs;
    }

    public void setPkgs(String pkgs) {
        this.pkgs = pkgs;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getPkgver() {
        return pkgver;
    }

    public void setPkgver(String pkgver) {
        this.pkgver = pkgver;
    }

    public String getPkgmd5() {
        return pkgmd5;
    }

    public void setPkgmd5(String pkgmd5) {
        this.pkgmd5 = pkgmd5;
    }

    public String getPb_url() {
        return pb_url;
    }

    public void setPb_url(String pb_url) {
        this.pb_url = pb_url;
    }

    /**
     * Lists every field for logging, printing the ints startTime and startStatus in quotes like
     * the strings.
     */
    @Override
    public String toString() {
        return "ExtBean{" +
                "source=" + source +
                ", fill_url='" + fill_url + '\'' +
                ", pb_url='" + pb_url + '\'' +
                ", img_fill_type=" + img_fill_type +
                ", placement_id='" + placement_id + '\'' +
                ", wait_time=" + wait_time +
                ", imptrackers=" + imptrackers +
                ", clicktrackers=" + clicktrackers +
                ", third_cache_url='" + third_cache_url + '\'' +
                ", landing_url='" + landing_url + '\'' +
                ", deeplink='" + deeplink + '\'' +
                ", special_param='" + special_param + '\'' +
                ", offline_time=" + offline_time +
                ", sponsored='" + sponsored + '\'' +
                ", rating='" + rating + '\'' +
                ", likes='" + likes + '\'' +
                ", downloads='" + downloads + '\'' +
                ", admob_type=" + admob_type +
                ", mat_type=" + mat_type +
                ", webview=" + webview +
                ", html_flag=" + html_flag +
                ", button='" + button + '\'' +
                ", adw=" + adw +
                ", adh=" + adh +
                ", pkgs='" + pkgs + '\'' +
                ", pkgname='" + pkgname + '\'' +
                ", pkgver='" + pkgver + '\'' +
                ", pkgmd5='" + pkgmd5 + '\'' +
                ", startTime='" + startTime + '\'' +
                ", startStatus='" + startStatus + '\'' +
                ", skipUrl='" + skipUrl + '\'' +
                '}';
    }
}
