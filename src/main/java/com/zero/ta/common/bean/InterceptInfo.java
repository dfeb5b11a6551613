/*
 * Adds no fields or logic of its own: the constructor passes the package name, version, md5 and
 * download url straight to InterceptAdapter.
 */
package com.zero.ta.common.bean;

import com.zero.common.bean.InterceptAdapter;

/**
 * The package a click would download, handed to InterceptListener. Same shape as zero.common's
 * InterceptAdapter, so it is one: an InterceptInfo serves wherever an InterceptAdapter is taken.
 */
public class InterceptInfo extends InterceptAdapter {

    public InterceptInfo(String pkgName, String pkgVer, String pkgMd5, String downloadUrl) {
        super(pkgName, pkgVer, pkgMd5, downloadUrl);
    }
}
