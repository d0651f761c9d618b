/*
 * Checks an account's password against the server for a given login platform code, sending the
 * three values as a condition map and returning the reply text as is.
 */
package net.cylalix.app.country.manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证当前密码是否正确
 */
public class VerifyPasswordManager extends AbstractWebLoadManager<String>{
	
	public void send(String acc, String password, String typeCode) {
		Map<String, String> cond = new HashMap<String, String>();
		cond.put("account", acc);
		cond.put("password", password);
		cond.put("loginPlatformCode", typeCode);
		startLoad("http://open.eduyun.cn/edu_messenger/dataService/verifyUser", cond);
	}

	@Override
	protected String paserJSON(String string) {
		Log.i("peng", "VerifyPasswordManager, string = " + string);
		return string;
	}

}
