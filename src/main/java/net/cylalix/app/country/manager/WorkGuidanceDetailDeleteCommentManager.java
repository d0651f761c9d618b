/*
 * Deletes one guidance comment by comment id and parses the service reply into a WorkResponse; the
 * reply text is also logged at error level before parsing.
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
 * 删除课后辅导评论
 */
public class WorkGuidanceDetailDeleteCommentManager extends AbstractWebLoadManager<WorkResponse>{
	/**
	 * commentId	string	是	评论id
	 */
	public void send (String commentId) {
		try {
			JSONObject json = new JSONObject();
			json.put("commentId", commentId);
			startWorkJSONObjectLoad(HttpActions.GUIDANCE_DELETE_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected WorkResponse paserJSON(String string) {
		Log.e("peng", "WorkGuidanceDetailDeleteCommentManager, string = " + string);
		if(TextUtils.isEmpty(string))
			return null;
		// Gson's fromJson throws JsonSyntaxException on malformed text; it is not caught here, so
		// it propagates to whoever calls paserJSON.
		Gson gson = new Gson();
		WorkResponse wr = gson.fromJson(string, WorkResponse.class);
		return wr;
	}

}
