package net.cylalix.app.country.ui.work.audio;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * A countdown shown as mm:ss: initTime sets the seconds, reStart counts down from them, onPause /
 * onResume hold and go on, and the listener hears when it reaches zero.
 */
public class Anticlockwise extends Chronometer {

	public interface OnTimeCompleteListener {
		void onTimeComplete();
	}

	private int mTotalSeconds;
	private int mLeftSeconds;
	private OnTimeCompleteListener mListener;

	public Anticlockwise(Context context) {
		this(context, null);
	}

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnChronometerTickListener(new OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				if (mLeftSeconds <= 0) {
					stop();
					if (mListener != null) {
						mListener.onTimeComplete();
					}
					return;
				}
				mLeftSeconds--;
				showTime();
			}
		});
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		mListener = listener;
	}

	/** Sets the length in seconds and shows it. */
	public void initTime(int seconds) {
		mTotalSeconds = Math.max(seconds, 0);
		mLeftSeconds = mTotalSeconds;
		showTime();
	}

	/** Counts down again from the full length. */
	public void reStart() {
		mLeftSeconds = mTotalSeconds;
		showTime();
		setBase(SystemClock.elapsedRealtime());
		start();
	}

	public void onPause() {
		stop();
	}

	public void onResume() {
		start();
	}

	private void showTime() {
		setText(String.format(Locale.US, "%02d:%02d", mLeftSeconds / 60, mLeftSeconds % 60));
	}
}
