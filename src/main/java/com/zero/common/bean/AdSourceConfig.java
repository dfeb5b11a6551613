/*
 * Mutable holder for an ad source's app id, token and debug switches.
 */
package com.zero.common.bean;

public class AdSourceConfig {

    public int appId;
    public String token;
    public boolean testDevice;
    public boolean isDebug;
}
