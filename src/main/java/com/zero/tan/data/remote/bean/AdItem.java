/*
 * A mutable bean that carries everything one served ad needs, from bid price and markup to tracker
 * lists, package details and the native title, data and pictures. It implements IAdBean so that
 * shared splash and event code can read it. The five overrides derive their answers from stored
 * fields: the tracker lists are joined into one string, the splash image is chosen by matType, and
 * the countdown comes from waitTime. The Picture subclasses add no fields, and every other member
 * is a plain accessor with no checks.
 */
package com.zero.tan.data.remote.bean;

import com.zero.ta.common.adapter.data.IAdBean;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.bean.response.NativeBean;
import java.util.List;

/**
 * One ad of a response, flattened from its bid (see utils.JsonUtil.toResponse); cached as JSON for the splash.
 */
public class AdItem implements IAdBean {
    private String adId;
    private String cId;
    private int adType;
    private String iurl;
    private int w;
    private int h;
    /**
     * Stored as a double exactly as it is set, with no rounding here.
     */
    private double price;
    private String adm;
    /**
     * Read by getSplashImageUrl: 1 selects iurl, and any other value prefers the image picture
     * when one is present.
     */
    private int matType;
    private int adw;
    private int adh;
    private String fill_url;
    private String pu_url;
    private int offline_time;
    private int img_fill_type;
    private String placementId;
    /**
     * Has a setter but no getter of its own. getSplashCountTime reads it, and it stays 0 until
     * set.
     */
    private int waitTime;
    private String landing_url;
    private String third_cache_url;
    private String deeplink;
    private String downloads;
    private String sponsored;
    private String rating;
    private String likes;
    private int webview;
    private int html_flag;
    private int admob_type;
    /**
     * The source of getImpTrackUrl. A null list yields an empty string there.
     */
    private List<ImptrackersBean> imptrackers;
    /**
     * The source of getClickTrackUrl, with the same null handling.
     */
    private List<ClickUrlBean> clkUrlsList;
    private String callToAction;
    private String pkgs;
    private String pkgname;
    private String pkgver;
    private String pkgmd5;
    private String skipUrl;
    private int startTime;
    private int startStatus;
    private String ver;
    /**
     * Uses the response package's NativeBean.AssetsBean, not the request bean of the same name.
     */
    private List<NativeBean.AssetsBean> natives;
    private String title;
    private String data;
    private String data2;
    /**
     * icon, logo, image and graphics each hold their own Picture subtype. image is the one that
     * getSplashImageUrl consults.
     */
    private Icon icon;
    private Logo logo;
    private Image image;
    private Graphics graphics;
    /**
     * Starts as an empty string rather than null, so getCacheNum returns empty until setCacheNum
     * is called with something else.
     */
    private String cacheNum = "";

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getIurl() {
        return iurl;
    }

    public void setIurl(String iurl) {
        this.iurl = iurl;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public int getMatType() {
        return matType;
    }

    public void setMatType(int matType) {
        this.matType = matType;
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

    public String getFill_url() {
        return fill_url;
    }

    public void setFill_url(String fill_url) {
        this.fill_url = fill_url;
    }

    public String getPu_url() {
        return pu_url;
    }

    public void setPu_url(String pu_url) {
        this.pu_url = pu_url;
    }

    public int getOffline_time() {
        return offline_time;
    }

    public void setOffline_time(int offline_time) {
        this.offline_time = offline_time;
    }

    public int getImg_fill_type() {
        return img_fill_type;
    }

    public void setImg_fill_type(int img_fill_type) {
        this.img_fill_type = img_fill_type;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public void setLanding_url(String landing_url) {
        this.landing_url = landing_url;
    }

    public String getThird_cache_url() {
        return third_cache_url;
    }

    public void setThird_cache_url(String third_cache_url) {
        this.third_cache_url = third_cache_url;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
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

    public int getAdmob_type() {
        return admob_type;
    }

    public void setAdmob_type(int admob_type) {
        this.admob_type = admob_type;
    }

    public List<ImptrackersBean> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(List<ImptrackersBean> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public List<ClickUrlBean> getClkUrlsList() {
        return clkUrlsList;
    }

    public void setClkUrlsList(List<ClickUrlBean> clkUrlsList) {
        this.clkUrlsList = clkUrlsList;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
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

    public String getSkipUrl() {
        return skipUrl;
    }

    public void setSkipUrl(String skipUrl) {
        this.skipUrl = skipUrl;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartStatus() {
        return startStatus;
    }

    public void setStartStatus(int startStatus) {
        this.startStatus = startStatus;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public List<NativeBean.AssetsBean> getNatives() {
        return natives;
    }

    public void setNatives(List<NativeBean.AssetsBean> natives) {
        this.natives = natives;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setLogo(Logo logo) {
        this.logo = logo;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public String getCacheNum() {
        return cacheNum;
    }

    public void setCacheNum(String cacheNum) {
        this.cacheNum = cacheNum;
    }

    /**
     * The impression tracker urls joined together, as the Athena events report them.
     */
    @Override
    public String getImpTrackUrl() {
        // Appends each tracker's url in list order with no separator: urls a and b give ab. An
        // empty or null list gives an empty string, and a null url adds the text null, as
        // StringBuilder does.
        StringBuilder urls = new StringBuilder();
        if (imptrackers != null) {
            for (ImptrackersBean bean : imptrackers) {
                urls.append(bean.getUrl());
            }
        }
        return urls.toString();
    }

    @Override
    public String getClickTrackUrl() {
        // Joins the urls the same way as getImpTrackUrl, but over clkUrlsList.
        StringBuilder urls = new StringBuilder();
        if (clkUrlsList != null) {
            for (ClickUrlBean bean : clkUrlsList) {
                urls.append(bean.getUrl());
            }
        }
        return urls.toString();
    }

    /**
     * The tan events send an empty rid.
     */
    @Override
    public String getRid() {
        // A constant that does not depend on adId or any other field.
        return "";
    }

    /**
     * Material type 1 shows the bid image (iurl), the others the native image.
     */
    @Override
    public String getSplashImageUrl() {
        // Three cases: matType 1 returns iurl; matType 2 with an image returns that image's url;
        // matType 2 without an image falls back to iurl, which may itself be null.
        if (matType != 1 && image != null) {
            return image.getUrl();
        }
        return iurl;
    }

    /**
     * The splash countdown, from ext.wait_time.
     */
    @Override
    public int getSplashCountTime() {
        // Returns 0 when setWaitTime was never called.
        return waitTime;
    }

    /**
     * A picture of the ad: its url and size. Icon, logo, image and graphics carry the same fields.
     */
    public static class Picture {
        /**
         * w and h stay 0 when they are never set.
         */
        private String url;
        private int w;
        private int h;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }
    }

    /**
     * An empty subclass. The type alone names the role, so setIcon, setLogo, setImage and
     * setGraphics each accept only their own kind of picture.
     */
    public static class Icon extends Picture {
    }

    public static class Logo extends Picture {
    }

    public static class Image extends Picture {
    }

    public static class Graphics extends Picture {
    }
}
