/*
 * Reads the guidance detail reply: result and desc come from optString, and the data object, when
 * present, goes to Gson to build the whole NewWorkGuidanceBean tree.
 */
package net.cylalix.app.country.entity;

import java.io.Serializable;

import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Answer of the guidance detail request: result, desc and the guidance in "data".
 */
public class NewWorkGuidanceDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private String desc;
	private NewWorkGuidanceBean data;

	public static NewWorkGuidanceDetailBean parser(JSONObject json) {
		NewWorkGuidanceDetailBean bean = new NewWorkGuidanceDetailBean();
		// optString gives an empty string, not null, when the key is missing.
		bean.result = json.optString("result");
		bean.desc = json.optString("desc");
		JSONObject data = json.optJSONObject("data");
		// Without a data object the data field stays null, so callers check it before use.
		if (data != null) {
			bean.data = new Gson().fromJson(data.toString(), NewWorkGuidanceBean.class);
		}
		return bean;
	}

	public String getResult() {
		return result;
	}

	public String getDesc() {
		return desc;
	}

	public NewWorkGuidanceBean getData() {
		return data;
	}
}
