/*
 * Watchdog service: each start request checks whether IMPushService is running and starts it if
 * not, then returns START_STICKY so the system recreates this service after a kill. onCreate also
 * registers a NotfBroadcastReceiver for the minute tick, which runs the same check every minute
 * while this service lives. It cannot be bound, because onBind returns null.
 */
package net.cylalix.app.country.im.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import net.cylalix.app.country.im.receiver.NotfBroadcastReceiver;

public class OnLineService extends Service {

	Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;

		Log.i("test", "OnLineService onCreate...");
		NotfBroadcastReceiver ntfBroadCastReceiver = new NotfBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.TIME_TICK");
		registerReceiver(ntfBroadCastReceiver, intentFilter);
	}

	/** 已过时 */
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/*
		 * 检测IMPushService服务是否存在，如果不存在，打开IMPushService。
		 */
		try {
			Log.i("test", "online onStartCommand...");
			// Uses its own copy of the running-service check rather than the one in
			// NotfBroadcastReceiver.
			if (!isServiceRunning(mContext,
					IMPushService.class.getName())) {
				Intent service = new Intent(mContext, IMPushService.class);
				mContext.startService(service);
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so START_STICKY is still returned.
			e.printStackTrace();
		}
		return START_STICKY;
	}

	/**
	 * Same as NotfBroadcastReceiver.isServiceRunning: it checks up to 100 running services for an
	 * exact class-name match and returns false when none are reported.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	@Override
	public void onDestroy() {
		Log.i("sss", "onDestroy...");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("sss", "onBind...");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("sss", "onUnbind...");
		return super.onUnbind(intent);
	}

}
