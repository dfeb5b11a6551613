package com.zero.tan.data.remote.bean.request;

/**
 * Request ext; sent as an empty object.
 */
public class ExtBean {

}
