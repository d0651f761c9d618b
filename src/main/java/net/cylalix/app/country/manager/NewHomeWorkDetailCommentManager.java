/*
 * Posts an evaluation on a homework answer, with homework-level fields at the top of the JSON body
 * and the evaluation's own fields in a nested evaluation object. The reply is mapped onto
 * WorkResponse with Gson, and empty text gives null.
 */
package net.cylalix.app.country.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeWorkDetailCommentManager extends
		AbstractWebLoadManager<WorkResponse> {

	@Override
	protected WorkResponse paserJSON(String data) {
		WorkResponse response = null;
		if (TextUtils.isEmpty(data)) {
			return response;
		}
		response = new Gson()
				.fromJson(data, WorkResponse.class);
		return response;
	}

	public void homeWorkDetailComment(String ownerId, String ownerName,
			String aid, String evaluationContent, String hwId, String hwType,
			String userType, String answerOwnerId) {

		try {
			JSONObject params = new JSONObject();
			params.put("hwId", hwId);
			params.put("hwType", hwType);
			params.put("userType", userType);
			params.put("answerOwnerId", answerOwnerId);

			// Owner, answer id and content are nested so the evaluation is sent as one object
			// beside hwId, hwType, userType and answerOwnerId.
			JSONObject evaluation = new JSONObject();
			evaluation.put("ownerId", ownerId);
			evaluation.put("ownerName", ownerName);
			evaluation.put("aid", aid);
			evaluation.put("evaluationContent", evaluationContent);

			params.put("evaluation", evaluation);
			this.startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_COMMENT,
					params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
