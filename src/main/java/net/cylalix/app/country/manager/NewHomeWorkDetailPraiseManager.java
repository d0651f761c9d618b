/*
 * Likes or unlikes a homework answer. praise and delPraise post userId, aid and hwId as JSON to
 * two different actions, and praise also sends userName. Gson maps both replies onto one
 * WorkResponse type.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

import android.text.TextUtils;

import com.google.gson.Gson;

//作业答案点赞、取消点赞
public class NewHomeWorkDetailPraiseManager extends AbstractWebLoadManager<WorkResponse> {

	public void praise(String userId, String userName, String aid, String hwId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("userName", userName);
			params.put("aid", aid);
			params.put("hwId", hwId);
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_PRAISE, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void delPraise(String userId, String aid, String hwId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("aid", aid);
			params.put("hwId", hwId);
			startWorkJSONObjectLoad(HttpActions.POST_DEL_HOMEWORK_PRAISE, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String data) {
		// Empty or null text gives null without calling Gson.
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			return new Gson().fromJson(data, WorkResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
