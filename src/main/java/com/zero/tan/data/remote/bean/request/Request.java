/*
 * The top-level body, assembled from AppBean, DeviceBean, a list of ImpBean, RegsBean and an empty
 * ExtBean. Callers set each part, and the serializer writes them under the field names.
 */
package com.zero.tan.data.remote.bean.request;

import java.util.List;

/**
 * Bid request body (OpenRTB-like) posted to the ad server.
 */
public class Request {
    private String id;
    private AppBean app;
    private DeviceBean device;
    /**
     * A list, so one request can carry several impressions.
     */
    private List<ImpBean> imp;
    private RegsBean regs;
    /**
     * An int flag that stays 0 when setTest is never called.
     */
    private int test;
    private ExtBean ext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setApp(AppBean app) {
        this.app = app;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public List<ImpBean> getImp() {
        return imp;
    }

    public void setImp(List<ImpBean> imp) {
        this.imp = imp;
    }

    public void setRegs(RegsBean regs) {
        this.regs = regs;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public ExtBean getExt() {
        return ext;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }

}
