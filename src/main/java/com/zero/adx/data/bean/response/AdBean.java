/*
 * Holds one ad from an ad response and presents it through IAdBean. Most members are plain getters
 * and setters over private fields, with the native block read from the JSON key "native". The
 * IAdBean track methods join the impression and click URL lists into one semicolon-separated
 * string, while the cache, splash time and splash image methods return fixed values instead of
 * reading any field.
 */
package com.zero.adx.data.bean.response;

import com.transsion.json.annotation.JsonField;
import com.zero.ta.common.adapter.data.IAdBean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable so the whole bean, lists and native block included, can be written with Java
 * serialization; every field type it holds must then be serializable too.
 */
public class AdBean implements IAdBean, Serializable {
    private int id;
    private String txid;
    private String rid;
    private String pmid;
    private int adt;
    private int crvt;
    private String crvid;
    /**
     * imptk and clktk are the URL lists that getImpTrackUrl and getClickTrackUrl join; either may
     * be null.
     */
    private List<String> imptk;
    private List<String> clktk;
    private String ldp;
    private String dpl;
    private String h5;
    private String vast;
    private String vastver;
    private String icon;
    private String title;
    private String subtitle;
    private String text;
    private String image;
    private int w;
    private int h;
    private int impttl;


    private int refresh;
    private String adm;
    /**
     * Named nativeBean because native is a Java keyword; the annotation keeps the JSON key as
     * "native".
     */
    @JsonField(name = "native")
    private NativeBean nativeBean;

    public int getImpttl() {
        return impttl;
    }

    public void setImpttl(int impttl) {
        this.impttl = impttl;
    }

    @Override
    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public String getPmid() {
        return pmid;
    }

    public void setPmid(String pmid) {
        this.pmid = pmid;
    }

    public int getAdt() {
        return adt;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    public int getCrvt() {
        return crvt;
    }

    public void setCrvt(int crvt) {
        this.crvt = crvt;
    }

    public String getCrvid() {
        return crvid;
    }

    public void setCrvid(String crvid) {
        this.crvid = crvid;
    }

    public List<String> getImptk() {
        return imptk;
    }

    public void setImptk(List<String> imptk) {
        this.imptk = imptk;
    }

    public List<String> getClktk() {
        return clktk;
    }

    public void setClktk(List<String> clktk) {
        this.clktk = clktk;
    }

    public String getLdp() {
        return ldp;
    }

    public void setLdp(String ldp) {
        this.ldp = ldp;
    }

    public String getDpl() {
        return dpl;
    }

    public void setDpl(String dpl) {
        this.dpl = dpl;
    }

    public String getH5() {
        return h5;
    }

    public void setH5(String h5) {
        this.h5 = h5;
    }

    public String getVast() {
        return vast;
    }

    public void setVast(String vast) {
        this.vast = vast;
    }

    public String getVastver() {
        return vastver;
    }

    public void setVastver(String vastver) {
        this.vastver = vastver;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public NativeBean getNativeBean() {
        return nativeBean;
    }

    public void setNativeBean(NativeBean nativeBean) {
        this.nativeBean = nativeBean;
    }

    public int getRefresh() {
        return refresh;
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    /**
     * Leaves out rid, impttl and adm, so those values never appear in this text.
     */
    @Override
    public String toString() {
        return "AdBean{" +
                "id=" + id +
                ", txid='" + txid + '\'' +
                ", pmid='" + pmid + '\'' +
                ", adt=" + adt +
                ", crvt=" + crvt +
                ", crvid='" + crvid + '\'' +
                ", imptk=" + imptk +
                ", clktk=" + clktk +
                ", ldp='" + ldp + '\'' +
                ", dpl='" + dpl + '\'' +
                ", h5='" + h5 + '\'' +
                ", vast='" + vast + '\'' +
                ", vastver='" + vastver + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", text='" + text + '\'' +
                ", image='" + image + '\'' +
                ", w=" + w +
                ", h=" + h +
                ", refresh=" + refresh +
                ", nativeBean=" + nativeBean +
                '}';
    }

    /**
     * Builds the result by appending each URL after a ';', except that while the text built so far
     * is still empty the URL replaces it. Example: ["a", "b", "c"] gives "a;b;c"; a null or empty
     * list gives ""; ["", "b"] gives "b", since the empty first entry leaves the text empty.
     */
    @Override
    public String getImpTrackUrl() {
        String temp = "";
        if (imptk != null) {
            for (String url : imptk) {
                if (temp.equals("")) {
                    temp = url;
                } else {
                    temp = temp + ";" + url;
                }
            }
        }

        return temp;
    }

    /**
     * Joins clktk the same way getImpTrackUrl joins imptk: ["x", "y"] gives "x;y", ["x"] gives "x"
     * with no separator, and a null list gives "".
     */
    @Override
    public String getClickTrackUrl() {
        String temp = "";
        if (clktk != null) {
            for (String url : clktk) {
                if (temp.equals("")) {
                    temp = url;
                } else {
                    temp = temp + ";" + url;
                }
            }
        }

        return temp;
    }

    /**
     * Returns the same fixed string for every ad, regardless of any field.
     */
    @Override
    public String getCacheNum() {
        return "-1001";
    }

    /**
     * Always 0, whatever the ad fields hold.
     */
    @Override
    public int getSplashCountTime() {
        return 0;
    }

    /**
     * Always null; the image field is not used here.
     */
    @Override
    public String getSplashImageUrl() {
        return null;
    }

}
