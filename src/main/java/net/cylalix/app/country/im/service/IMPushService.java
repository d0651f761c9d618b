/*
 * Long-lived service that keeps the IM connection up. onCreate registers one receiver for
 * connectivity and screen on/off events and a NotfBroadcastReceiver for the minute tick.
 * onStartCommand connects through IMPushManager when the login flag is set. onDestroy unregisters
 * both receivers, quits the manager and sends an explicit broadcast to NotfBroadcastReceiver,
 * whose handler starts this service again when it is not listed as running. Network changes
 * reconnect or quit through IMPushManager, while screen changes quit or reconnect through
 * IMConnectorManager.
 */
package net.cylalix.app.country.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.IMPushManager;
import net.cylalix.app.country.im.receiver.NotfBroadcastReceiver;
import net.cylalix.app.country.log.Log;

public class IMPushService extends Service {

	Context mContext;
	NetWorkStateReceiver networkStateReceiver;
	private NotfBroadcastReceiver ntfBroadCastReceiver;
	private IBinder binder = new LocalBinder();

	@Override
	public void onCreate() {
		Log.d("启动push服务...");
		android.util.Log.i("test", "service onCreate...");
		mContext = this;

		networkStateReceiver = new NetWorkStateReceiver();
		IntentFilter filter = new IntentFilter();
		// 添加多种动作监听
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Screen on/off intents are delivered only to receivers registered in code, which is why
		// they share this runtime filter.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// 绑定监听器
		registerReceiver(networkStateReceiver, filter);

		ntfBroadCastReceiver = new NotfBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// TIME_TICK arrives once a minute and, like the screen intents, only to receivers
		// registered at runtime.
		intentFilter.addAction("android.intent.action.TIME_TICK");
		registerReceiver(ntfBroadCastReceiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {

		if (EyuPreference.I().getBoolean("ifhaslogin", false)) {
			// Runs on every start request, so each extra startService call asks the manager to
			// connect again.
			IMPushManager.getInstance(getApplicationContext()).connect(
					2000L);

		}
		// START_STICKY has the system recreate the service after it is killed; the intent may then
		// be null, and this method never reads it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		android.util.Log.i("test", "onDestroy...");
		if (networkStateReceiver != null) {
			this.unregisterReceiver(networkStateReceiver);
		}
		if (ntfBroadCastReceiver != null) {
			this.unregisterReceiver(ntfBroadCastReceiver);
		}
		IMPushManager.getInstance(getApplicationContext()).quit();
		// The intent names NotfBroadcastReceiver by class, so it reaches only that receiver as
		// declared in the manifest.
		Intent intent = new Intent();
		intent.setClass(mContext, NotfBroadcastReceiver.class);
		mContext.sendBroadcast(intent);
		super.onDestroy();

	}

	@Override
	public boolean stopService(Intent name) {
		android.util.Log.i("test", "stopservice...");
		return super.stopService(name);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Lets in-process clients that bind through onBind get this service instance directly.
	 */
	public class LocalBinder extends Binder {

		public IMPushService getService() {

			return IMPushService.this;

		}

	}

	public class NetWorkStateReceiver extends BroadcastReceiver {

		/**
		 * CONNECTIVITY_ACTION is sticky, so registration delivers the current state at once.
		 * firstRun turns that first delivery, whatever its action, into a no-op.
		 */
		private boolean firstRun = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (firstRun) {
				firstRun = false;
			} else if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {

				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// 获取当前网络连接信息
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				// 判断是否连接信息
				if (networkInfo != null && networkInfo.isAvailable()) {

					// A usable active network reconnects; no network or an unavailable one makes
					// the manager quit.
					IMPushManager
							.getInstance(getApplicationContext())
							.connect(5000L);

				} else {

					IMPushManager.getInstance(getApplicationContext()).quit();
				}

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

				// Screen off drops the connection, and screen on reconnects through the connector
				// directly, with no delay argument.
				IMConnectorManager.getInstance().quit();

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

				IMConnectorManager.getInstance().connect();
			}

		}
	}
}
