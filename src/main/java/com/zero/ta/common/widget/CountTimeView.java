/*
 * A TextView that counts seconds down. The constructor sets its look and first text, setStartTime
 * picks the length, and start() builds a fresh CountDownTimer that rewrites the text on each tick.
 * The listener hears onStart before the timer is built, onFinish when it ends, and onClick on a
 * tap. Only one timer is held at a time, and cancel() drops it.
 */
package com.zero.ta.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zero.ta.common.CommonResourceIds;

/**
 * The skip button of splash and entire ads: shows the seconds left ("Skip 3"), counts down on
 * the package's CountDownTimer once start() is called, and reports finish and taps to its
 * listener.
 */
public class CountTimeView extends TextView {

    /**
     * Default length in seconds, used when setStartTime is never called.
     */
    private int startTime = 5;
    private CountDownTimer timer;
    private CountDownTimerListener listener;

    public CountTimeView(Context context, int textSizePx) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundResource(CommonResourceIds.MiscIds.skip_button);
        // A tap stops any running countdown before the listener hears it, so a tap is reported
        // whether or not a timer was started.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        showSeconds(startTime);
    }

    /**
     * Seconds to count down from.
     */
    public void setStartTime(int seconds) {
        // Takes effect on the next start(). A timer that is already running keeps its old length,
        // though the text shows the new value until that timer's next tick.
        this.startTime = seconds;
        showSeconds(seconds);
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Cancels and drops any earlier timer, so only the newest one is held.
        cancel();
        if (listener != null) {
            listener.onStart();
        }
        // The 1000L makes the product a long. A startTime of 5 gives 5000 ms, with a tick interval
        // of 1000 ms.
        timer = new CountDownTimer(startTime * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 2400 ms left shows Skip 3, and 1 ms left shows Skip 1.
                showSeconds((int) Math.ceil(millisUntilFinished / 1000.0));
            }

            @Override
            public void onFinish() {
                showSeconds(0);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    /**
     * Does nothing when no timer is held, so repeated calls and a call before start() are no-ops.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showSeconds(int seconds) {
        setText("Skip " + seconds);
    }

    public interface CountDownTimerListener {
        void onStart();

        void onFinish();

        void onClick();
    }
}
