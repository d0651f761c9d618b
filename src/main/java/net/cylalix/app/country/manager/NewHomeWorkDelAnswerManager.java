/*
 * Deletes an answer on a homework and maps the JSON reply onto WorkResponse with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

//删除回复
public class NewHomeWorkDelAnswerManager extends
AbstractWebLoadManager<WorkResponse> {

@Override
protected WorkResponse paserJSON(String data) {
	WorkResponse response = null;
	// Null or empty text gives null. Otherwise Gson fills fields whose names match, and malformed
	// JSON makes fromJson throw JsonSyntaxException, which is not caught here.
	if (TextUtils.isEmpty(data)) {
		return response;
	}
	response = new Gson()
			.fromJson(data, WorkResponse.class);
	return response;
}

public void delete(String answerId, String homeworkId, String ownerId) {

	try {
		JSONObject params = new JSONObject();
		params.put("aid", answerId);
		params.put("hwId", homeworkId);
		params.put("ownerId", ownerId);

		this.startWorkJSONObjectLoad(HttpActions.DELETE_ANSWER, params);

	} catch (JSONException e) {
		e.printStackTrace();
	}
}
}
