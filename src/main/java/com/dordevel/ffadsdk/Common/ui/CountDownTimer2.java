package com.dordevel.ffadsdk.Common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer2 {
  /**
   * Countdown length in millis.
   */
  private final long millisInFuture;
  private Context context;
  /**
   * The interval in millis that the user receives callbacks
   */
  private final long countDownInterval;
  private long finishTime;
  private static final int MSG_TICK = 1;
  // handles counting down
  private Handler handler;
  private boolean paused = false;

  /**
   * @param millisInFuture    The number of millis in the future from the call
   *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
   *                          is called.
   * @param countDownInterval The interval along the way to receive
   *                          {@link #onTick(long)} callbacks.
   */
  public CountDownTimer2(Context context, long millisInFuture, long countDownInterval) {
    handler = new Handler(this.context == null ? Looper.getMainLooper() : this.context.getMainLooper()) {

      @Override
      public void handleMessage(Message msg) {

        synchronized (CountDownTimer2.this) {
          final long millisLeft = finishTime - SystemClock.elapsedRealtime();

          if (millisLeft <= 0) {
            onFinish();
          } else if (millisLeft < countDownInterval) {
            // no tick, just delay until done
            sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
          } else {
            long lastTickStart = SystemClock.elapsedRealtime();
            onTick(millisLeft);

            // take into account user's onTick taking time to execute
            long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

            // special case: user's onTick took more than interval to
            // complete, skip to next interval
            while (delay < 0) delay += countDownInterval;
            //如果未被停止，则一直循环调用
            if (!paused)
              sendMessageDelayed(obtainMessage(MSG_TICK), delay);
          }
        }
      }
    };

    this.millisInFuture = millisInFuture;
    this.countDownInterval = countDownInterval;
    this.context = context;
  }

  /**
   * 停止CountDownTimer2
   */
  public final void cancel() {
    handler.removeMessages(MSG_TICK);
    paused = true;
  }

  /**
   * Start the countdown.
   */
  public synchronized final CountDownTimer2 start() {
    if (millisInFuture <= 0) {
      onFinish();
      return this;
    }
    finishTime = SystemClock.elapsedRealtime() + millisInFuture;
    handler.sendMessage(handler.obtainMessage(MSG_TICK));
    paused = false;
    return this;
  }

  public abstract void onTick(long millisUntilFinished);

  public abstract void onFinish();

}
