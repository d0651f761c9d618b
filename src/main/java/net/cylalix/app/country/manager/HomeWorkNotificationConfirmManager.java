/*
 * Confirms a homework notice for one user by posting userId and hwId as JSON. The reply is passed
 * through unparsed for the caller to inspect.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

//家长/学生确认作业通知（t4），返回原始JSON
public class HomeWorkNotificationConfirmManager extends AbstractWebLoadManager<String> {

	public void send(String userId, String hwId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("hwId", hwId);
			startWorkJSONObjectLoad(HttpActions.HOMEWORK_NOTIFICATION_CONFIRM, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String paserJSON(String data) {
		return data;
	}
}
