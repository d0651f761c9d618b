/*
 * Starts the push service on any broadcast it receives, but only when a person id and password are
 * stored and the saved "ifhaslogin" flag is true.
 */
package net.cylalix.app.country.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.im.service.IMPushService;

public class AutoLaunchReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String account = EyuPreference.I().getPersonId();
		String password = EyuPreference.I().getPwd();
		// The flag defaults to false when it was never stored, so the service is not started
		// before a first login.
		boolean hasLogin = EyuPreference.I().getBoolean(
				"ifhaslogin", false);
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
				&& hasLogin) {
			Intent i = new Intent(context, IMPushService.class);
			context.startService(i);
		}
		return;
	}
}
