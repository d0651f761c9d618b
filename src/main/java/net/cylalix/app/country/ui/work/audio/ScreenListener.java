/*
 * Wraps one broadcast receiver for the screen-on, screen-off and user-present broadcasts and
 * forwards each of them to a single ScreenStateListener. begin registers the receiver on the
 * stored context and reports the current screen state once, right away. unregisterListener removes
 * the receiver from that same context, so it belongs after a matching begin.
 */
package net.cylalix.app.country.ui.work.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Tells when the screen goes on or off and when the user unlocks it.
 */
public class ScreenListener {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}

	private final Context mContext;
	private ScreenStateListener mListener;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts that arrive while no listener is set are dropped.
			if (mListener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mListener.onUserPresent();
			}
		}
	};

	public ScreenListener(Context context) {
		mContext = context;
	}

	/** Starts listening and tells the current state at once. */
	public void begin(ScreenStateListener listener) {
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mReceiver, filter);
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// When no PowerManager is available the screen counts as on. The immediate report is only
		// ever on or off, never user-present.
		if (pm == null || pm.isInteractive()) {
			mListener.onScreenOn();
		} else {
			mListener.onScreenOff();
		}
	}

	public void unregisterListener() {
		// Unregistering a receiver that was never registered makes the platform throw
		// IllegalArgumentException.
		mContext.unregisterReceiver(mReceiver);
	}
}
