/*
 * Submits a student's answer to a guidance item as a JSON body and decodes the reply into a
 * WorkResponse with Gson.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetailAnswerManager extends AbstractWebLoadManager<WorkResponse>{
	/**
	 * guidanceId	string	是	课后辅导id
	 * userId	string	是	用户id
	 * userName	string	是	用户名
	 * answerContent	string	是	学生回答内容
	 */
	public void send (String guidanceId,String userId,String userName,String answerContent) {
		// If assembling the JSON fails, the exception is printed, no request is started, and since
		// send is void nothing reaches the caller.
		try {
			JSONObject json = new JSONObject();
			json.put("guidanceId", guidanceId);
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("answerContent", answerContent);
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_GUIDANCE_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected WorkResponse paserJSON(String string) {
		// Empty or null reply text returns null instead of calling Gson.
		if(TextUtils.isEmpty(string))
			return null;
		Gson gson = new Gson();
		WorkResponse wr = gson.fromJson(string, WorkResponse.class);
		return wr;
	}

}
