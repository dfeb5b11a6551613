/*
 * Plain config bean for one source entry. Values are stored as given, with no range checks, and
 * toString prints all six fields.
 */
package com.zero.mediation.bean;

/**
 * One ad source of a slot in the slot config: source id (Constants.AllianceType), its placement
 * id, load order (lower priority value first), delay in seconds, cap per load and ttl in minutes.
 */
public class NetWork {
    private int id;
    private String pmid;
    private int priority;
    /**
     * delay is in seconds and ttl in minutes, so delay 2 and ttl 30 mean a 2-second delay and 30
     * minutes of validity.
     */
    private int delay;
    private int cap;
    private int ttl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPmid() {
        return pmid;
    }

    public void setPmid(String pmid) {
        this.pmid = pmid;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getCap() {
        return cap;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        // The quotes around pmid make an empty id show as '' and a null one as 'null'.
        return "NetWork{id=" + id + ", pmid='" + pmid + "', priority=" + priority + ", delay=" + delay
                + ", cap=" + cap + ", ttl=" + ttl + '}';
    }
}
