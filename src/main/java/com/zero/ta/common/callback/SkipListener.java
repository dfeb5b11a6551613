package com.zero.ta.common.callback;

public interface SkipListener {

    /**
     * Called once the skip countdown ends. onClick reports a tap on skip separately.
     */
    void onTimeReach();

    void onClick();

}
