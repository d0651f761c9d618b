/*
 * Sends a user id and password as a map of key/value conditions for the first step of changing a
 * phone number, returning the reply text unchanged.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号第一步：校验密码
 */
public class ValidatePasswordManager extends AbstractWebLoadManager<String>{
	
	public void validate(String userId, String psd) {
		Map<String, String> cond = new HashMap<String, String>();
		cond.put("userId", userId);
		cond.put("psd", psd);
		startLoad("http://open.eduyun.cn/edu_messenger/usermanage/modifyPhonePsdStep1", cond);
	}

	@Override
	protected String paserJSON(String string) {
		return string;
	}

}
