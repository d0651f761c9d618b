/*
 * Posts a comment on a guidance answer to the work service and maps the JSON reply straight onto a
 * WorkResponse with Gson.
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
 * 课后辅导评论
 */
public class WorkGuidanceDetailAddCommentManager extends AbstractWebLoadManager<WorkResponse>{
	/**
	 * answerId	string	是	回答id
     * commentContent	string	是	评论内容
     * userId	string	是	评论人id
     * userName	string	是	评论人
	 */
	public void send(String answerId, String commentContent, String userId, String userName) {
		try {
			// All four fields are written as strings; a null value given to put removes that key,
			// so it is simply absent from the body.
			JSONObject json = new JSONObject();
			json.put("answerId", answerId);
			json.put("commentContent", commentContent);
			json.put("userId", userId);
			json.put("userName", userName);
			startWorkJSONObjectLoad(HttpActions.GUIDANCE_ADD_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected WorkResponse paserJSON(String string) {
		Log.e("peng", "WorkGuidanceDetailAddCommentManager, string = " + string);
		// Null or empty text yields null before Gson sees it.
		if(TextUtils.isEmpty(string))
			return null;
		Gson gson = new Gson();
		WorkResponse wr = gson.fromJson(string, WorkResponse.class);
		return wr;
	}

}
