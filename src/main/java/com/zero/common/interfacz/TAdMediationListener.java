/*
 * Mediation load callbacks; subclasses must implement all four: start, load with a type, error and
 * timeout.
 */
package com.zero.common.interfacz;

import com.zero.common.bean.TAdErrorCode;

public abstract class TAdMediationListener {

    public abstract void onMediationError(TAdErrorCode tAdErrorCode);

    public abstract void onMediationLoad(int type);

    public abstract void onMediationStartLoad();

    public abstract void onTimeOut();

}
