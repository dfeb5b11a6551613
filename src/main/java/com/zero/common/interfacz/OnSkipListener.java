/*
 * Two separate events: a tap on skip, and the time running out.
 */
package com.zero.common.interfacz;

/**
 * Splash skip button callbacks.
 */
public interface OnSkipListener {

    void onClick();

    void onTimeReach();
}
