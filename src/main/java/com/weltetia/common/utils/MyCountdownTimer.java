package com.weltetia.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown that ticks every countDownInterval ms until millisInFuture have passed. Unlike
 * android.os.CountDownTimer, each run carries a "what" code that is handed to onTick and
 * onFinish and that cancel(what) stops. Ticks arrive on the thread that made the timer, which
 * must have a Looper.
 */
public abstract class MyCountdownTimer {

	private final long millisInFuture;

	private final long countDownInterval;

	private final int what;

	private final Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (MyCountdownTimer.this) {
				long stopTime = (Long) msg.obj;
				long millisLeft = stopTime - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					onFinish(msg.what);
				} else {
					onTick(millisLeft, msg.what);
					Message next = obtainMessage(msg.what, msg.obj);
					sendMessageDelayed(next, Math.min(countDownInterval, millisLeft));
				}
			}
		}
	};

	public MyCountdownTimer(long millisInFuture, int countDownInterval, int what) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
		this.what = what;
	}

	/**
	 * Starts (or restarts) the countdown under this timer's what code.
	 */
	public synchronized final MyCountdownTimer start() {
		handler.removeMessages(what);
		// Long.MAX_VALUE stands for a countdown that never ends.
		long stopTime = millisInFuture > Long.MAX_VALUE - SystemClock.elapsedRealtime() ? Long.MAX_VALUE
				: SystemClock.elapsedRealtime() + millisInFuture;
		handler.sendMessage(handler.obtainMessage(what, Long.valueOf(stopTime)));
		return this;
	}

	public synchronized final void cancel(int what) {
		handler.removeMessages(what);
	}

	public abstract void onTick(long millisUntilFinished, int what);

	public abstract void onFinish(int what);

}
