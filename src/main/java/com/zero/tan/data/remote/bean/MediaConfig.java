/*
 * The parsed shape of the media config reply: suc and adFlag at the top, with data holding one
 * AdConfig and a list of AdMsg entries. Most members have getters only, so their values come from
 * the JSON parser rather than from callers.
 */
package com.zero.tan.data.remote.bean;

import com.transsion.json.annotation.JsonField;
import java.util.List;

/**
 * Media config answer: ad switches and the sensitive keywords per brand.
 */
public class MediaConfig {
    private int suc;
    /**
     * The annotation binds the JSON key ad_flag to the camel-case field. The other fields carry
     * their key's name directly, such as ad_config.
     */
    @JsonField(name = "ad_flag")
    private int adFlag;
    private Data data;

    public int getSuc() {
        return suc;
    }

    public int getAdFlag() {
        return adFlag;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private AdConfig ad_config;
        /**
         * A list, so one reply can carry several keyword entries.
         */
        private List<AdMsg> msg;

        public AdConfig getAd_config() {
            return ad_config;
        }

        public List<AdMsg> getMsg() {
            return msg;
        }

        public void setMsg(List<AdMsg> msg) {
            this.msg = msg;
        }

    }

    public static class AdConfig {
        private int fan;
        private int admob;
        private int self;

        public int getFan() {
            return fan;
        }

        public int getAdmob() {
            return admob;
        }

        public int getSelf() {
            return self;
        }

    }

    /**
     * Comma-separated sensitive keywords per brand.
     */
    public static class AdMsg {
        /**
         * One string per brand, plus other. Each is a raw comma-separated list and is not split
         * here.
         */
        private String itel;
        private String infinix;
        private String tecno;
        private String other;

        public String getItel() {
            return itel;
        }

        public String getInfinix() {
            return infinix;
        }

        public String getTecno() {
            return tecno;
        }

        public String getOther() {
            return other;
        }

    }
}
