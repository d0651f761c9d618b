/*
 * On each broadcast it checks whether the push service appears among the running services, and
 * starts it if it does not. The check lives in a static helper that other code can also call.
 */
package net.cylalix.app.country.im.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import net.cylalix.app.country.im.service.IMPushService;

public class NotfBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.i("test", "broad start...");
			if (!isServiceRunning(context,
					IMPushService.class.getName())) {
				Log.i("test", "启动服务。。。");
					Intent service = new Intent(context, IMPushService.class);
					context.startService(service);


			}
		} catch (Exception e) {
			// Any exception from the lookup or from the start is only printed, so onReceive never
			// throws back to the system.
			e.printStackTrace();
		}
	}

	/**
	 * Scans at most 100 running services reported by ActivityManager and compares each class name
	 * exactly against className; an empty list returns false at once.
	 */
	public static boolean isServiceRunning(Context mContext,
			String className) {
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
}
