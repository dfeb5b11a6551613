/*
 * Runs all tracking work on a single HandlerThread. Callers on any thread post messages, and
 * handleMessage handles them one at a time in arrival order, creating the dispatcher lazily on
 * first use. The dispatcher is used only inside handleMessage. The periodic check re-posts itself
 * every time it runs, and scheduleReset removes the pending one first, so only one check chain
 * stays alive.
 */
package com.transsion.track;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.transsion.athena.config.track.TrackDispatcher;
import com.transsion.athena.entry.Track;
import com.transsion.athena.entry.config.ConfigSettings;

/**
 * The background queue behind every tracker: it owns the one TrackDispatcher and runs all its work
 * on one thread. Saved events with flag 0 are uploaded for their tid at once. A check runs at start,
 * on scheduleReset and then every ten minutes: it fetches the server config when
 * ConfigSettings.getPushState says it is due, and uploads every due tid.
 */
public final class TrackQueue implements Handler.Callback {
    private static final int MSG_TRACK = 1;
    private static final int MSG_CHECK = 2;
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    private static final long CHECK_INTERVAL = 10 * 60 * 1000;

    /**
     * Lazily created singleton; getInstance is synchronized so that two racing callers cannot
     * start two HandlerThreads.
     */
    private static TrackQueue instance;

    final Handler handler;
    private TrackDispatcher dispatcher;

    private TrackQueue() {
        HandlerThread thread = new HandlerThread("athena-track");
        thread.start();
        // This class is the Handler's Callback, so every message lands in handleMessage on the new
        // thread's looper.
        handler = new Handler(thread.getLooper(), this);
        // The first check is only posted here; it runs once the thread picks it up, after
        // getInstance has returned.
        scheduleReset();
    }

    public static synchronized TrackQueue getInstance() {
        if (instance == null) {
            instance = new TrackQueue();
        }
        return instance;
    }

    public void enqueueTrack(Track track) {
        // Returns at once. Saving and any upload happen later on the queue thread, in the order
        // the tracks were posted.
        handler.obtainMessage(MSG_TRACK, track).sendToTarget();
    }

    /**
     * Runs the check now, in place of the one waiting.
     */
    public void scheduleReset() {
        // Removing the pending check first keeps a single chain; without it, every call would add
        // another self-rescheduling check loop.
        handler.removeMessages(MSG_CHECK);
        handler.sendEmptyMessage(MSG_CHECK);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Created on the queue's thread, where its constructor reads the stored settings.
        if (dispatcher == null) {
            dispatcher = new TrackDispatcher();
        }
        switch (msg.what) {
            case MSG_TRACK:
                Track track = (Track) msg.obj;
                dispatcher.save(track);
                if (track.getFlag() == 0) {
                    dispatcher.requestUpload(track.getTid());
                }
                break;
            case MSG_CHECK:
                // 1: never fetched, 2: the 12 h interval has passed, 3: not due yet.
                if (ConfigSettings.getInstance().getPushState() != 3) {
                    dispatcher.requestConfig();
                }
                // An argument of -1 asks for every due tid rather than a single one.
                dispatcher.requestUpload(-1);
                // Re-posting here is what keeps the check periodic.
                handler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL);
                break;
            default:
                // Returning false for unknown codes lets the Handler fall back to its own
                // handleMessage.
                return false;
        }
        return true;
    }
}
