/*
 * Counts down from a fixed total, calling onTick about once per interval and onFinish when time
 * runs out. The countdown is driven by a Handler that posts message 1 to itself. start fixes an
 * end time on the elapsed-realtime clock, and each handled message measures the time left against
 * it, so ticks follow the clock rather than adding up delays. cancel and the handler share the
 * cancelled flag under the timer's lock.
 */
package com.zero.ta.common.widget;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {

    private final long millisInFuture;//倒计时总数

    private final long countDownInterval;//间隔数

    private long stopTimeMillis;

    private boolean cancelled = false;

    /**
     * millisInFuture倒计时的总数
     * countDownInterval每隔时间  单位毫秒
     * */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized void cancel(){
      cancelled = true;
      // The flag still matters after removing messages, because a pass already inside onTick
      // re-posts afterwards and the next pass must return early.
      mHandler.removeMessages(1);
    }

    public final synchronized CountDownTimer start() {
      cancelled = false;
      // A total of zero or less never reaches the handler: onFinish runs at once, on the thread
      // that called start.
      if (millisInFuture <= 0) {
          onFinish();
          return this;
      }

      stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
      mHandler.sendMessage(mHandler.obtainMessage(1));
      return this;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the timer, so
     * onTick and onFinish run on that thread.
     */
    private Handler mHandler = new Handler(){
      @Override
      public void handleMessage(Message msg) {

          synchronized (CountDownTimer.this) {
              if(cancelled) return;

              final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

              if (millisLeft <= 0) {
                  onFinish();
              } else {
                  long lastTickStart = SystemClock.elapsedRealtime();

                  onTick(millisLeft);

                  long delay;
                  long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                  if(millisLeft< countDownInterval){
                      // When less than one interval remains, the next message is timed for the
                      // deadline, so that pass calls onFinish.
                      delay = millisLeft - lastTickDuration;


                      if (delay < 0) delay = 0;
                  }else {
                      // With an interval of 1000 and an onTick taking 2300 ms, delay starts at
                      // -1300 and the loop adds 1000 twice to reach 700, skipping the missed
                      // ticks.
                      delay = countDownInterval - lastTickDuration;

                      while (delay < 0) delay += countDownInterval;
                  }
                  // the delay may be smaller, but we already made sure it's not negative

                    Message tickMsg = mHandler.obtainMessage(1);
                    mHandler.sendMessageDelayed(tickMsg, delay);
              }
          }
      }
    };
}
