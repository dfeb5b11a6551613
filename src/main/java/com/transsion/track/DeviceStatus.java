/*
 * Turns raw DeviceInfo readings into report values and guards against short or missing input.
 */
package com.transsion.track;

import com.transsion.core.device.DeviceInfo;

/**
 * Device values of the "device" report.
 */
final class DeviceStatus {

    /**
     * The mobile country code: the first three digits of the SIM operator, "" without a SIM.
     */
    static String getMcc() {
        String operator = DeviceInfo.getSimOperator();
        // A null operator or one shorter than three characters yields ""; for example, "310260"
        // gives "310".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }
}
