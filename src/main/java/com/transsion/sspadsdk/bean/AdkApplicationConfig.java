/*
 * Immutable, serializable holder for the application's SSP, SSP ADX and Athena settings. It holds
 * two token and id pairs plus an Athena channel and app id, all fixed in the constructor and read
 * only through getters.
 */
package com.transsion.sspadsdk.bean;

import java.io.Serializable;

public class AdkApplicationConfig implements Serializable {

    private String sspAppToken;
    private int sspAppId;
    private String sspAdxAppToken;
    private int sspAdxAppId;
    private String athenaChannel;
    private int athenaAppId;

    /**
     * Arguments are stored as given with no checks, so a null token or channel is kept and printed
     * as "null" by toString.
     */
    public AdkApplicationConfig(String sspAppToken, int sspAppId, String sspAdxAppToken,
                                int sspAdxAppId, String athenaChannel, int athenaAppId) {

        this.sspAppToken = sspAppToken;
        this.sspAppId = sspAppId;
        this.sspAdxAppToken = sspAdxAppToken;
        this.sspAdxAppId = sspAdxAppId;
        this.athenaChannel = athenaChannel;
        this.athenaAppId = athenaAppId;
    }

    public String getSspAppToken() {
        return sspAppToken;
    }

    public int getSspAppId() {
        return sspAppId;
    }

    public String getSspAdxAppToken() {
        return sspAdxAppToken;
    }

    public int getSspAdxAppId() {
        return sspAdxAppId;
    }

    public String getAthenaChannel() {
        return athenaChannel;
    }

    public int getAthenaAppId() {
        return athenaAppId;
    }

    @Override
    public String toString() {
        // The text includes both token values in full, alongside the ids and the channel.
        return "AdkApplicationConfig{" +
                "sspAppToken='" + sspAppToken + '\'' +
                ", sspAppId=" + sspAppId +
                ", sspAdxAppToken='" + sspAdxAppToken + '\'' +
                ", sspAdxAppId=" + sspAdxAppId +
                ", athenaChannel='" + athenaChannel + '\'' +
                ", athenaAppId=" + athenaAppId +
                '}';
    }
}
