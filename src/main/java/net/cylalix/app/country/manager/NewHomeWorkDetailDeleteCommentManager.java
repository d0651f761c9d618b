/*
 * Deletes one homework evaluation by its eid and maps the reply onto WorkResponse with Gson,
 * giving null for empty text.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeWorkDetailDeleteCommentManager extends
		AbstractWebLoadManager<WorkResponse> {

	@Override
	protected WorkResponse paserJSON(String data) {
		WorkResponse response =  null;
		// Null or empty text returns null before Gson runs, and malformed JSON throws from
		// fromJson.
		if (TextUtils.isEmpty(data)) {
			return response;
		}
		response = new Gson()
				.fromJson(data, WorkResponse.class);
		return response;
	}

	// 发送请求
	public void send(String eid) {
		try {
			JSONObject params = new JSONObject();
			params.put("eid", eid);

			this.startWorkJSONObjectLoad(
					HttpActions.POST_HOMEWORK_DELETE_COMMENT, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
