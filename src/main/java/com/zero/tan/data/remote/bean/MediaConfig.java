package com.zero.tan.data.remote.bean;

import com.transsion.json.annotation.JsonField;
import java.util.List;

/**
 * Media config answer: ad switches and the sensitive keywords per brand.
 */
public class MediaConfig {
    private int suc;
    @JsonField(name = "ad_flag")
    private int adFlag;
    private Data data;

    public int getSuc() {
        return suc;
    }

    public void setSuc(int suc) {
        this.suc = suc;
    }

    public int getAdFlag() {
        return adFlag;
    }

    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private AdConfig ad_config;
        private List<AdMsg> msg;

        public AdConfig getAd_config() {
            return ad_config;
        }

        public void setAd_config(AdConfig ad_config) {
            this.ad_config = ad_config;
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

        public void setFan(int fan) {
            this.fan = fan;
        }

        public int getAdmob() {
            return admob;
        }

        public void setAdmob(int admob) {
            this.admob = admob;
        }

        public int getSelf() {
            return self;
        }

        public void setSelf(int self) {
            this.self = self;
        }

    }

    /**
     * Comma-separated sensitive keywords per brand.
     */
    public static class AdMsg {
        private String itel;
        private String infinix;
        private String tecno;
        private String other;

        public String getItel() {
            return itel;
        }

        public void setItel(String itel) {
            this.itel = itel;
        }

        public String getInfinix() {
            return infinix;
        }

        public void setInfinix(String infinix) {
            this.infinix = infinix;
        }

        public String getTecno() {
            return tecno;
        }

        public void setTecno(String tecno) {
            this.tecno = tecno;
        }

        public String getOther() {
            return other;
        }

        public void setOther(String other) {
            this.other = other;
        }

    }
}
