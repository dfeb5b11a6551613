/*
 * Setter-only bean; each setter stores its value as given, with no range check on adt.
 */
package com.zero.adx.data.bean.request;

/**
 * One requested impression: its id in the request, ad type (1 banner, 2 interstitial, 3 native) and placement id.
 */
public class AdxImpBean {
    private int id;
    private int adt;
    private String pmid;

    public void setId(int id) {
        this.id = id;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    public void setPmid(String pmid) {
        this.pmid = pmid;
    }

}
