package com.weltetia.common.utils.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text that counts down, once a second, the time given to setEndTime, shown as prefix +
 * "HH时MM分SS" + suffix (e.g. "秒杀将于01时02分03秒后开始") with the digits in red. The
 * listener hears every tick and the end; "what" is the caller's code for the phase being counted
 * down, handed back with each call.
 */
public class CustomDigitalClock extends TextView {

	public interface CountDownListener {

		/**
		 * Called when the time is up. Return true to stop the clock for good; return false to keep
		 * it, e.g. after setEndTime started the next phase.
		 */
		boolean finish(CustomDigitalClock digitalClock, int what);

		void changed(CustomDigitalClock digitalClock, long millisUntilFinished, long[] hms,
				SpannableStringBuilder hmsToString, int what);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	private CountDownListener countDownListener;

	private String prefixText = "";

	private String suffixText = "秒";

	private boolean noneText;

	private boolean scaleTextSize;

	private float originalTextSize;

	private boolean tickerStopped;

	private boolean counting;

	/**
	 * elapsedRealtime at which the count reaches zero
	 */
	private long endRealtime;

	private int what;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public CustomDigitalClock(Context context) {
		super(context);
		originalTextSize = getTextSize();
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		originalTextSize = getTextSize();
	}

	/**
	 * Counts down millisUntilFinished from now under the code what.
	 */
	public void setEndTime(long millisUntilFinished, int what) {
		this.what = what;
		endRealtime = SystemClock.elapsedRealtime() + millisUntilFinished;
		counting = true;
		handler.removeCallbacks(ticker);
		if (!tickerStopped) {
			tick();
		}
	}

	public void setCountDownListener(CountDownListener countDownListener) {
		this.countDownListener = countDownListener;
	}

	/**
	 * With true the clock leaves the text alone and only tells the listener.
	 */
	public void setNoneText(boolean noneText) {
		this.noneText = noneText;
	}

	/**
	 * With true a text wider than the view is drawn smaller so that it fits.
	 */
	public void setScaleTextSize(boolean scaleTextSize) {
		this.scaleTextSize = scaleTextSize;
	}

	public void setPrefixText(String prefixText) {
		this.prefixText = prefixText;
	}

	public void setSuffixText(String suffixText) {
		this.suffixText = suffixText;
	}

	/**
	 * Stops (true) or resumes (false) the ticking.
	 */
	public void setTickerStopped(boolean tickerStopped) {
		this.tickerStopped = tickerStopped;
		handler.removeCallbacks(ticker);
		if (!tickerStopped && counting) {
			tick();
		}
	}

	/**
	 * 两位数字，如 5 为 "05"
	 */
	public String format(long number) {
		return number < 10 ? "0" + number : String.valueOf(number);
	}

	private void tick() {
		if (tickerStopped || !counting) {
			return;
		}
		long millisLeft = Math.max(0, endRealtime - SystemClock.elapsedRealtime());
		long seconds = (millisLeft + 999) / 1000;
		long[] hms = new long[] { seconds / 3600, seconds % 3600 / 60, seconds % 60 };

		SpannableStringBuilder builder = new SpannableStringBuilder(prefixText);
		int start = builder.length();
		builder.append(format(hms[0])).append("时").append(format(hms[1])).append("分")
				.append(format(hms[2]));
		builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(suffixText);
		if (!noneText) {
			setText(builder);
			fitText();
		}
		if (countDownListener != null) {
			countDownListener.changed(this, millisLeft, hms, builder, what);
		}

		if (millisLeft > 0) {
			// The next tick comes when the shown second changes.
			long delay = millisLeft % 1000;
			handler.postDelayed(ticker, delay == 0 ? 1000 : delay);
			return;
		}
		// The listener may start the next phase with setEndTime, which sets counting again.
		counting = false;
		if (countDownListener == null || countDownListener.finish(this, what)) {
			tickerStopped = true;
			handler.removeCallbacks(ticker);
		}
	}

	private void fitText() {
		if (!scaleTextSize) {
			return;
		}
		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		if (available <= 0) {
			return;
		}
		float current = getTextSize();
		getPaint().setTextSize(originalTextSize);
		float width = getPaint().measureText(getText().toString());
		getPaint().setTextSize(current);
		float size = width > available ? originalTextSize * available / width : originalTextSize;
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (counting && !tickerStopped) {
			handler.removeCallbacks(ticker);
			tick();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}

}
