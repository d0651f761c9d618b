/*
 * Adds or removes a like on a guidance answer: send and sendDelPraise build small JSON bodies for
 * two different work actions, and both replies are decoded by the same Gson parser into a
 * WorkResponse.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加和删除课后辅导赞
 */
public class WorkGuidanceDetailAddPraiseManager extends AbstractWebLoadManager<WorkResponse>{
	/**
	 * answerId	string	是	回答id
     * userId	string	是	userId
     * userName	string	是	用户名
	 */
	public void send(String answerId, String userId, String userName) {
		try {
			JSONObject json = new JSONObject();
			json.put("answerId", answerId);
			json.put("userId", userId);
			json.put("userName", userName);
			startWorkJSONObjectLoad(HttpActions.GUIDANCE_ADD_PRAISE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removing needs only the answer and user ids; the user name sent when adding is not part of
	 * this body.
	 */
	public void sendDelPraise(String answerId, String userId) {
		try {
			JSONObject json = new JSONObject();
			json.put("answerId", answerId);
			json.put("userId", userId);
			startWorkJSONObjectLoad(HttpActions.GUIDANCE_DEL_PRAISE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected WorkResponse paserJSON(String string) {
		Log.e("peng", "WorkGuidanceDetailAddPraiseManager, string = " + string);
		if(TextUtils.isEmpty(string))
			return null;
		Gson gson = new Gson();
		// Gson maps matching JSON field names onto WorkResponse; keys it lacks are ignored.
		WorkResponse wr = gson.fromJson(string, WorkResponse.class);
		return wr;
	}

}
