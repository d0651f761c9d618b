/*
 * Asks whether a student has submitted one homework. request wraps the single hwId in a
 * one-element hwIds array, and paserJSON reads only the first entry of the reply.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//查询学生是否已提交某次检测：true 已提交
public class ExamHasSubmitManager extends AbstractWebLoadManager<Boolean> {

	public void request(String userId, String hwId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			JSONArray ids = new JSONArray();
			ids.put(hwId);
			params.put("hwIds", ids);
			startWorkJSONObjectLoad(HttpActions.EXAM_HAS_SUBMIT, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Never null: true only when the first item of "data" has hasSubmit 2 (submitted). */
	@Override
	protected Boolean paserJSON(String data) {
		try {
			JSONArray array = new JSONObject(data).optJSONArray("data");
			if (array != null && array.length() > 0) {
				return array.getJSONObject(0).optInt("hasSubmit") == 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for an empty or missing data array and for unparsable replies, so a failure
		// reads the same as not submitted.
		return Boolean.FALSE;
	}
}
