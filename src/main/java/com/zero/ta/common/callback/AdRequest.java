/*
 * Per-request ad settings, built through AdRequestBuilder. The builder's chained setters fill its
 * own fields, build() passes the builder to the constructor, and the constructor copies every
 * field across. Getters expose the listener, schedule time, intercept listener, browser flag,
 * retry count and auto-load flag. showByApk and cacheFlag are stored but have no getter here, and
 * the class has no setters.
 */
package com.zero.ta.common.callback;

/**
 * ad请求数据
 *
 */

public class AdRequest {

    private AdCallback listener  = null;

    /**
     * The constructor replaces this 0 with the builder's scheduleTime. No builder setter changes
     * that value, so every built request carries 60000.
     */
    private int scheduleTime      = 0; //latest + sicheduleTime 过期
   
    private InterceptListener interceptListener= null;
   
    private boolean showByApk      =false;

    private boolean cacheFlag      =false;
    
    private boolean needBrowser = false;

    private int retryCount;
    
    /**
     * The constructor overwrites this true. The builder's autoLoad defaults to false, so build()
     * without setAutoLoad(true) gives isAutoLoad() returning false.
     */
    private boolean autoLoad = true;

    public AdRequest(AdRequestBuilder builder) {
        this.listener       = builder.listener;
        this.scheduleTime   = builder.scheduleTime;
        this.interceptListener = builder.interceptListener;
        this.showByApk      = builder.showByApk;
        this.cacheFlag      = builder.cacheFlag;
        this.needBrowser    = builder.needBrowser;
        this.retryCount     = builder.retryCount;
        this.autoLoad       = builder.autoLoad;
    }

    public AdCallback getListener() {
        return listener;
    }

    public int getScheduleTime() {
        return scheduleTime;
    }

    public InterceptListener getInterceptListener() {
        return interceptListener;
    }

    public boolean isNeedBrowser() {
        return needBrowser;
    }

    public static class AdRequestBuilder {

        private AdCallback listener  = null;
        private int  scheduleTime      = 60000; //latest + sicheduleTime 过期
        private InterceptListener interceptListener= null;
        private boolean showByApk      =false;
        private boolean cacheFlag      =false;
        private boolean needBrowser = false;
        private int retryCount;
        private boolean autoLoad;

        public AdRequestBuilder setInterceptListener(InterceptListener interceptListener) {
            this.interceptListener = interceptListener;
            return this;
        }

        public AdRequestBuilder setNeedBrowser(boolean needBrowser) {
            this.needBrowser = needBrowser;
            return this;
        }

        public AdRequestBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public AdRequestBuilder setListener(AdCallback listener) {
            this.listener = listener;
            return this;
        }

        public AdRequestBuilder setAutoLoad(boolean flag){
            autoLoad = flag;
            return this;
        }

        public AdRequestBuilder setShowByApk(boolean showByApk) {
            this.showByApk = showByApk;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }

        @Override
        public String toString() {
            // Prints only the listener and schedule time; the other builder settings are left out.
            final StringBuilder sb = new StringBuilder("TAdRequestBuild{");
            sb.append("mListener=").append(listener);
            sb.append(", scheduleTime=").append(scheduleTime);
            sb.append('}');
            return sb.toString();
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    @Override
    public String toString() {
        // Omits the retry count, auto-load, browser and cache flags.
        final StringBuilder sb = new StringBuilder("TaRequest{");
        sb.append("mListener=").append(listener);
        sb.append(", scheduleTime=").append(scheduleTime);
        sb.append(", showByApk=").append(showByApk);
        sb.append('}');
        return sb.toString();
    }
}
