/*
 * Holds a native ad from a response: a click link with its trackers, a version string, a JS
 * tracker, the list of assets and the impression trackers. Each AssetsBean wraps one part, an
 * image, a title or a data item, and records which kind it is in assetType. The part setters set
 * assetType as they are called. When assetType is still null, getAssetType derives it from
 * whichever parts are present, as for a bean filled without the setters.
 */
package com.zero.tan.data.remote.bean.response;

import com.transsion.json.annotation.JsonField;
import com.zero.tan.constants.Assets;

import java.io.Serializable;
import java.util.List;

/**
 *  NativeBean ad for Json Object
 *
 */
public class NativeBean {
    private LinkBean link;
    private String ver;
    private String jstracker;
    /**
     * The asset and impression lists are stored and returned as the same objects, and are null
     * until set.
     */
    @JsonField(name = "assets")
    private List<AssetsBean> assets;

    @JsonField(name = "imptrackers")
    private List<ImptrackersBean> imptrackers;

    public String getJstracker() {
        return jstracker;
    }

    public void setJstracker(String jstracker) {
        this.jstracker = jstracker;
    }

    public LinkBean getLink() {
        return link;
    }

    public void setLink(LinkBean link) {
        this.link = link;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public List<AssetsBean> getAssets() {
        return assets;
    }

    public void setAssets(List<AssetsBean> assets) {
        this.assets = assets;
    }

    public List<ImptrackersBean> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(List<ImptrackersBean> imptrackers) {
        this.imptrackers = imptrackers;
    }

    /**
     * Holds the ad's target URL together with the click trackers that belong to it.
     */
    public static class LinkBean {
        private String url;
        private List<ClickUrlBean> clicktrackers;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<ClickUrlBean> getClicktrackers() {
            return clicktrackers;
        }

        public void setClicktrackers(List<ClickUrlBean> clicktrackers) {
            this.clicktrackers = clicktrackers;
        }

        @Override
        public String toString() {
            return "LinkBean{" +
                    "url='" + url + '\'' +
                    ", clicktrackers=" + clicktrackers +
                    '}';
        }
    }

    /**
     * Implements Serializable; Java serialization of an asset also needs its ImgBean, TitleBean
     * and DataBean to be serializable.
     */
    public static class AssetsBean implements Serializable{
        private ImgBean img;
        private int id;
        private TitleBean title;
        private DataBean data;
        private int required;
        private Assets assetType;

        public ImgBean getImg() {
            return img;
        }

        public void setImg(ImgBean img) {
            // Each non-null part overwrites assetType, so the last setter wins: setImg then
            // setTitle leaves TEXT. Passing null leaves assetType unchanged.
            this.img = img;
            if (this.img != null) {
                assetType = Assets.IMG;
            }
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public TitleBean getTitle() {
            return title;
        }

        public void setTitle(TitleBean title) {
            this.title = title;
            if (this.title != null) {
                assetType = Assets.TEXT;
            }
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
            if (this.data != null) {
                assetType = Assets.DATA;
            }
        }

        public int getRequired() {
            return required;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public Assets getAssetType() {
            // A bean read from JSON is filled without the setters: derive the type from its part.
            if (assetType == null) {
                // The order of checks sets precedence: with both a title and an image present, the
                // result is TEXT. A found type is cached and returned as is on later calls. All
                // parts null yields null, and the check runs again on the next call.
                assetType = title != null ? Assets.TEXT : data != null ? Assets.DATA : img != null ? Assets.IMG : null;
            }
            return assetType;
        }

        /**
         * An explicit value replaces whatever the setters or getAssetType produced.
         */
        public void setAssetType(Assets assetType) {
            this.assetType = assetType;
        }

        @Override
        public String toString() {
            return "AssetsBean{" +
                    "img=" + img +
                    ", id=" + id +
                    ", title=" + title +
                    ", data=" + data +
                    ", required=" + required +
                    ", assetType=" + assetType +
                    '}';
        }
    }

    /**
     * Prints the nested link and asset beans through their own toString.
     */
    @Override
    public String toString() {
        return "NativeBean{" +
                "link=" + link +
                ", ver='" + ver + '\'' +
                ", jstracker='" + jstracker + '\'' +
                ", assets=" + assets +
                ", imptrackers=" + imptrackers +
                '}';
    }
}
