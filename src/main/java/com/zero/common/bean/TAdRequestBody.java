/*
 * Describes one ad request: listeners for results, timing values, how many ads to fetch, and a bit
 * set of cache flags. Instances come from the nested AdRequestBodyBuild, and the constructor
 * copies every builder value. This means the builder's defaults, not the field initializers here,
 * are what a new body starts with. After building, the listeners, show time, fetch count and flags
 * can still change, while scheduleTime and the image and apk switches stay fixed.
 */
package com.zero.common.bean;

import com.zero.common.interfacz.TAdAllianceListener;
import com.zero.common.interfacz.TAdMediationListener;

public class TAdRequestBody {
    private TAdAllianceListener mAllianceListener = null;
    private TAdMediationListener mMediationListener = null;
    private boolean showInterstitialAdByApk=false;
    private boolean urlForImage=false;
    private int scheduleTime=0;
    private int entirtyShowTime = 5;
    private int fetchNum=1;
    private int flag;

    /**
     * Single-bit flags with values 1, 2, 4 and 8, meant to be ORed together into flag.
     */
    public static final int FLAG_USE_CACHE = 1<<0;
    public static final int FLAG_AUTO_APPEND_CACHE = 1 << 1;
    public static final int FLAG_FILL_CACHE = 1<<2;
    public static final int FLAG_NO_WAIT_BEST_AD = 1<<3;

    /**
     * Reads the builder's private fields and getters directly, which the nested-class access rules
     * allow. For example, scheduleTime becomes 60000 unless the builder changed it, replacing the
     * initializer 0 above.
     */
    public TAdRequestBody(AdRequestBodyBuild build) {
        mAllianceListener = build.getAllianceListener();
        scheduleTime      = build.getScheduleTime();
        showInterstitialAdByApk= build.isShowInterstitialAdByApk();
        urlForImage= build.isUrlForImage();
        mMediationListener= build.getMediationListener();
        entirtyShowTime = build.getEntirtyShowTime();
        flag = build.flag;
        fetchNum = build.fetchNum;
    }

    public TAdAllianceListener getAllianceListener() {
        return mAllianceListener;
    }

    public void setAllianceListener(TAdAllianceListener mAllianceListener) {
        this.mAllianceListener = mAllianceListener;
    }

    public void setmMediationListener(TAdMediationListener mMediationListener) {
        this.mMediationListener = mMediationListener;
    }

    public TAdMediationListener getMediationListener() {
        return mMediationListener;
    }

    public boolean isShowInterstitialAdByApk() {
        return showInterstitialAdByApk;
    }

    public boolean isUrlForImage() {
        return urlForImage;
    }

    public int getScheduleTime() {
        return scheduleTime;
    }

    public int getEntirtyShowTime() {
        return entirtyShowTime;
    }

    public void setEntirtyShowTime(int entirtyShowTime) {
        this.entirtyShowTime = entirtyShowTime;
    }

    /**
     * Replaces every bit, unlike addFlag: setFlag(FLAG_FILL_CACHE) on a body holding
     * FLAG_USE_CACHE leaves only the value 4.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void addFlag(int flag){
        this.flag = this.flag |flag;
    }

    /**
     * True only when all bits of checkedFlag are set. With flag 1, hasFlag(FLAG_USE_CACHE |
     * FLAG_FILL_CACHE) computes 1 & 5 = 1, which is not 5, so it returns false. hasFlag(0) is
     * always true.
     */
    public boolean hasFlag(int checkedFlag){
        return (this.flag & checkedFlag) == checkedFlag;
    }

    public void setFetchNum(int fetchNum) {
        this.fetchNum = fetchNum;
    }

    public int getFetchNum() {
        return fetchNum;
    }

    /**
     * Prints only the alliance listener, the two switches and scheduleTime.
     */
    @Override
    public String toString() {
        return "TAdRequestBody{" +
                "mAllianceListener=" + mAllianceListener +
                ", showInterstitialAdByApk=" + showInterstitialAdByApk +
                ", urlForImage=" + urlForImage +
                ", scheduleTime=" + scheduleTime +
                '}';
    }

    public static class AdRequestBodyBuild {
        private TAdAllianceListener mAllianceListener = null;
        private TAdMediationListener mMediationListener = null;
        /**
         * Builder defaults: a 60*1000 schedule time, show time 5, one ad to fetch, and only
         * FLAG_USE_CACHE set.
         */
        private int scheduleTime = 60 * 1000;
        private boolean showInterstitialAdByApk = false;
        private boolean urlForImage = false;
        private int entirtyShowTime = 5;
        private int fetchNum = 1;
        private int flag = FLAG_USE_CACHE;

        public  TAdAllianceListener getAllianceListener() {
            return mAllianceListener;
        }

        public AdRequestBodyBuild setAllianceListener(TAdAllianceListener listener) {
            this.mAllianceListener = listener;
            return this;
        }

        public TAdMediationListener getMediationListener() {
            return this.mMediationListener;
        }

        public AdRequestBodyBuild setMediationListener(TAdMediationListener mediationListener) {
            this.mMediationListener = mediationListener;
            return this;
        }

        /**
         * Private, yet the outer constructor may call it because both classes share one top-level
         * class.
         */
        private int getScheduleTime() {
            return scheduleTime;
        }

        public AdRequestBodyBuild setScheduleTime(int scheduleTime) {
            this.scheduleTime = scheduleTime;
            return this;
        }

        public boolean isShowInterstitialAdByApk() {
            return showInterstitialAdByApk;
        }

        public AdRequestBodyBuild showInterstitialAdByApk(boolean showInterstitialAdByApk) {
            this.showInterstitialAdByApk = showInterstitialAdByApk;
            return this;
        }

        public AdRequestBodyBuild setReturnUrlsForImageAssets(boolean urlForImage) {
            this.urlForImage = urlForImage;
            return this;
        }

        public boolean isUrlForImage() {
            return urlForImage;
        }


        public int getEntirtyShowTime() {
            return entirtyShowTime;
        }

        public AdRequestBodyBuild setEntirtyShowTime(int entirtyShowTime) {
            this.entirtyShowTime = entirtyShowTime;
            return this;
        }

        public AdRequestBodyBuild setFlag(int flag) {
            this.flag = flag;
            return this;
        }

        /**
         * ORs bits into the current value, so the default FLAG_USE_CACHE stays unless setFlag is
         * called. For example, addFlag(FLAG_FILL_CACHE) on the default gives 1 | 4 = 5.
         */
        public AdRequestBodyBuild addFlag(int flag){
            this.flag = this.flag |flag;
            return this;
        }

        public AdRequestBodyBuild setFetchNum(int fetchNum) {
            this.fetchNum = fetchNum;
            return this;
        }

        /**
         * Each call builds a new body from the builder's current values, so one builder can
         * produce several bodies. Later builder changes do not reach bodies already built.
         */
        public TAdRequestBody build() {
            return new TAdRequestBody(this);
        }

        @Override
        public String toString() {
            return "AdRequestBodyBuild{" +
                    "mAllianceListener=" + mAllianceListener +
                    ", mMediationListener=" + mMediationListener +
                    ", scheduleTime=" + scheduleTime +
                    ", showInterstitialAdByApk=" + showInterstitialAdByApk +
                    ", urlForImage=" + urlForImage +
                    ", entirtyShowTime=" + entirtyShowTime +
                    '}';
        }
    }
}
