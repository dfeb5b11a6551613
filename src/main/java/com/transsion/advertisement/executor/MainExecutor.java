/*
 * A task scheduler that queues each runnable on a handler bound to the main looper, so callbacks
 * run on the UI thread. post returns at once without waiting for the runnable.
 */
package com.transsion.advertisement.executor;

import android.os.Handler;
import android.os.Looper;

import com.transsion.task.Scheduler;

/**
 * A task scheduler that runs the results on the main thread.
 */
public class MainExecutor implements Scheduler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainExecutor create() {
        return new MainExecutor();
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
