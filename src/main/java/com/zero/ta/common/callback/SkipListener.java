package com.zero.ta.common.callback;

public interface SkipListener {

    /**
     * Called on each skip countdown tick. onClick reports a click separately.
     */
    void onSkipTick();

    void onClick();

}
