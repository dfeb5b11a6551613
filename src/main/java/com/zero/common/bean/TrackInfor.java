/*
 * Holds the fields of one tracking record, which EventTrack reads through the getters to build
 * analytics events. Each constructor fills a different subset of fields. Fields a constructor
 * skips keep their defaults: dev 1, cost 0, netType 0, code and ccode -1, msg empty, other
 * references null and other ints 0. Setters let callers fill or change fields after construction.
 */
package com.zero.common.bean;

/**
 * 埋点数据
 */
public class TrackInfor {

    /**
     * 跟踪id source 相同唯一
     */
    private String cid;
    /**
     * 广告sdk包版本
     */
    private String sdkv;
    /**
     * App包版本
     */
    private int appv;
    /**
     * Token
     */
    private String tk;
    /**
     * Unique identification of a request
     */
    private String rid;
    /**
     * The advertising alliance corresponding to the current advertisement
     *
     * @see com.zero.common.constant.Constants.AllianceType
     */
    private int nwId;
    /**
     * Unique identification of the application
     */
    private int aid;
    /**
     * Unique identification of a slot
     */
    private String sid;
    /**
     * PmId of the AD space in the alliance system corresponding to the current advertisement
     */
    private String nwpid;
    /**
     * adn的群组id
     */
    private String gid;
    /**
     * OS type
     */
    private int dev = 1;
    /**
     * 缓存来源
     */
    private int ca;
    /**
     * 广告类型
     *
     * @see com.zero.common.constant.Constants.AdTypeInt
     */
    private int adt;
    /**
     * 请求网络时间
     */
    private Long cost = 0L;
    /**
     * 网络类型
     */
    private int netType = 0;
    /**
     * 返回code
     */
    private int code = -1;
    /**
     * A result code separate from code. Only EventTrack.logEventConfigResponse sends it, as the
     * ccode field. It stays -1 unless a constructor taking ccode or setCcode sets it.
     */
    private int ccode = -1;
    /**
     * 状态描述信息
     */
    private String msg = "";

    /**
     * Fills the identity fields, the network id and nwpid, and both codes. rid, gid, ca, cost and
     * msg keep their defaults. It is the only constructor that sets nwId, nwpid and code together,
     * which is the set that logEventNetworkFill sends.
     */
    public TrackInfor(String cid, String sdkv, int appv, String tk, int aid, String sid, int ad_type, int nwId, String nwPmid, int netType, int ccode, int code) {
        this.cid = cid;
        this.sdkv = sdkv;
        this.appv = appv;
        this.tk = tk;
        this.aid = aid;
        this.sid = sid;
        this.adt = ad_type;
        this.nwId = nwId;
        this.nwpid = nwPmid;
        this.netType = netType;
        this.ccode = ccode;
        this.code = code;
    }

    /**
     * cid 为空串，ccode 为 0
     */
    public TrackInfor(String sdkv, int appv, String tk, int aid, String sid, int ad_type, int netType, int code) {
        // Delegates to the ten-argument constructor, so nwId stays 0 and nwpid null. Because ccode
        // becomes 0 rather than -1, a config response built from this record reports ccode 0.
        this("", sdkv, appv, tk, aid, sid, ad_type, netType, 0, code);
    }

    /**
     * Like the twelve-argument constructor but without the network fields: nwId stays 0, nwpid
     * null, and rid, gid and ca are unset.
     */
    public TrackInfor(String cid, String sdkv, int appv, String tk, int aid, String sid, int ad_type, int netType, int ccode, int code) {
        this.cid = cid;
        this.sdkv = sdkv;
        this.appv = appv;
        this.tk = tk;
        this.aid = aid;
        this.sid = sid;
        this.adt = ad_type;
        this.netType = netType;
        this.ccode = ccode;
        this.code = code;
    }


    /**
     * Sets the request and group details but no result. code and ccode stay -1 and cost stays 0,
     * so any report that sends code from this record sends -1 unless setCode is called first.
     */
    public TrackInfor(String cid, String tk, String rid, int nwid, int aid, String sid, String nwpid, int ca, int ad_type, String gid, String sdkv, int appv, int netType) {
        this.cid = cid;
        this.tk = tk;
        this.rid = rid;
        this.nwId = nwid;
        this.aid = aid;
        this.sid = sid;
        this.nwpid = nwpid;
        this.ca = ca;
        this.adt = ad_type;
        this.gid = gid;
        this.sdkv = sdkv;
        this.appv = appv;
        this.netType = netType;
    }


    /**
     * Result form with cost, code and msg. It leaves nwId 0, nwpid null and ccode -1. The given
     * cost replaces the 0L default.
     */
    public TrackInfor(String cid, String tk, String rid, int aid, String sid, Long cost, int code, String msg, int ca, int ad_type, String gid, String sdkv, int appv, int netType) {
        this.cid = cid;
        this.tk = tk;
        this.rid = rid;
        this.aid = aid;
        this.sid = sid;
        this.ca = ca;
        this.adt = ad_type;
        this.cost = cost;
        this.code = code;
        this.msg = msg;
        this.gid = gid;
        this.sdkv = sdkv;
        this.appv = appv;
        this.netType = netType;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getNwId() {
        return nwId;
    }

    public void setNwId(int nwId) {
        this.nwId = nwId;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getNwpid() {
        return nwpid;
    }

    public void setNwpid(String nwpid) {
        this.nwpid = nwpid;
    }

    /**
     * No constructor sets dev, so it stays 1 unless setDev changes it. EventTrack sends no dev
     * field.
     */
    public int getDev() {
        return dev;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setDev(int dev) {
        this.dev = dev;
    }

    public int getCa() {
        return ca;
    }

    public void setCa(int ca) {
        this.ca = ca;
    }

    public int getAdt() {
        return adt;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    public Long getCost() {
        return cost;
    }

    public void setCost(Long cost) {
        this.cost = cost;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getSdkv() {
        return sdkv;
    }

    public void setSdkv(String sdkv) {
        this.sdkv = sdkv;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getAppv() {
        return appv;
    }

    public void setAppv(int appv) {
        this.appv = appv;
    }

    public int getCcode() {
        return ccode;
    }

    public void setCcode(int ccode) {
        this.ccode = ccode;
    }

    /**
     * Includes every field except netType and ccode. EventTrack builds its reports from the
     * getters, not from this string.
     */
    @Override
    public String toString() {
        return "TrackInfor{" +
                "cid='" + cid + '\'' +
                ", sdkv='" + sdkv + '\'' +
                ", appv=" + appv +
                ", tk='" + tk + '\'' +
                ", rid='" + rid + '\'' +
                ", nwId=" + nwId +
                ", aid=" + aid +
                ", sid='" + sid + '\'' +
                ", nwpid='" + nwpid + '\'' +
                ", gid='" + gid + '\'' +
                ", dev=" + dev +
                ", ca=" + ca +
                ", adt=" + adt +
                ", cost=" + cost +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
