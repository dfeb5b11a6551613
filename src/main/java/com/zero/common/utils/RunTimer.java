package com.zero.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer on the main thread: after the schedule time the callback's isTimeOut runs.
 */
public class RunTimer {
    private int scheduleTime = 60 * 1000;
    private TimeOutCallback timeOutCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (timeOutCallback != null) {
                timeOutCallback.isTimeOut();
            }
        }
    };

    public void setScheduleTime(int scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public void setTimeOutCallback(TimeOutCallback timeOutCallback) {
        this.timeOutCallback = timeOutCallback;
    }

    /**
     * (Re)starts the countdown.
     */
    public void runTimerTask() {
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, scheduleTime);
    }

    public void resetTimerTask() {
        handler.removeCallbacks(timeoutTask);
    }

    public interface TimeOutCallback {
        void isTimeOut();
    }
}
