/*
 * Posts a person's new gender as a JSON body and hands back the raw reply text.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 修改用户性别
 */
public class UserSexSettingsManager extends AbstractWebLoadManager<String>{
	
	public void setSex(String personId, String gender) {
		JSONObject co = new JSONObject();
		try {
			co.put("personId", personId);
			co.put("gender", gender);
			startJSONObjectLoadPost("http://open.eduyun.cn/edu_messenger/account/changeGender", co);
		} catch (Exception e) {
		}
		
	}

	@Override
	protected String paserJSON(String string) {
		// Both null and empty replies become null; any other text passes through unchanged.
		if(TextUtils.isEmpty(string))
			return null;
		return string;
	}

}
