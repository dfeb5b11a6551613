/*
 * Callback base for ad load and display events. Subclasses must handle error, show, click and
 * close, while start, both load variants and click interception have empty defaults that can be
 * overridden as needed.
 */
package com.zero.common.interfacz;

import com.zero.common.bean.InterceptAdapter;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdNativeInfo;

import java.util.List;

public abstract class TAdAllianceListener {


    public abstract void onAllianceError(TAdErrorCode tAdErrorCode);

    public void onAllianceStart() {

    }

    public void onAllianceLoad() {

    }

    public void onAllianceLoad(List<TAdNativeInfo> tAdNativeInfos) {

    }

    public abstract void onShow();

    public abstract void onClicked();

    public abstract void onClosed();

    public void onClickIntercept(InterceptAdapter interceptAdapter) {
    }

}
