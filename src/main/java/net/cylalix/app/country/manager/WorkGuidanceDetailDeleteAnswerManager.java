/*
 * Deletes a guidance answer by its id for a given user, sending both ids as JSON and parsing the
 * reply into a WorkResponse with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetailDeleteAnswerManager extends AbstractWebLoadManager<WorkResponse>{
	/**
	 * id	string	是	答案id
	 * userId	string	是	同一个人的userId
	 */
	public void send (String id,String userId) {
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("userId", userId);
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_GUIDANCE_DELETE_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected WorkResponse paserJSON(String string) {
		if(TextUtils.isEmpty(string))
			return null;
		// A fresh Gson instance is built on every parse; the empty check above keeps null or blank
		// text from reaching it.
		Gson gson = new Gson();
		WorkResponse wr = gson.fromJson(string, WorkResponse.class);
		return wr;
	}

}
