/*
 * Fires a listener callback once a delay has passed, using a Handler on the thread that created
 * the timer. Set the delay and the listener first, then call runTimerTask. resetTimerTask cancels
 * all pending callbacks and drops the listener.
 */
package com.zero.ta.common.util;

import android.os.Handler;

/**
 * 计时器延时任务帮助
 */
public class TimeoutTimer {
    private int scheduleTime = 60 * 1000;//任务延时默认60s

    private TimeoutListener listener;

    private Handler handler;
    private Runnable timeoutTask;


    /**
     * @param scheduleTime 设置任务计时器时间 单位毫秒
     */
    public void setScheduleTime(int scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public TimeoutTimer() {

        // new Handler() binds to the current thread's Looper, so the timer must be created on a
        // thread that has one.
        handler = new Handler();


    }

    public void setTimeoutListener(TimeoutListener timeoutListener) {
        this.listener = timeoutListener;
    }

    /**
     * 开始计时
     */
    public void runTimerTask() {
        if (handler == null) {
            handler = new Handler();
        }
        if (timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.isTimeOut();
                    }
                }
            };
        }
        // Each call posts another callback, and earlier ones stay pending until reset.
        handler.postDelayed(timeoutTask, scheduleTime);
    }

    /**
     * 取消计时并释放计时器
     */
    public void resetTimerTask() {
        // After a reset the listener must be set again, otherwise a later runTimerTask fires
        // nothing.
        listener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);

            handler = null;
        }
        timeoutTask = null;
    }

    //超时检测监听
    public interface TimeoutListener {
        void isTimeOut();
    }
}
