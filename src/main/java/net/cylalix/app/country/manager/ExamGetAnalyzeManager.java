/*
 * Fetches the analysis text of one question. request posts the questionId as JSON, and paserJSON
 * accepts data either as a plain string or as an object carrying an analysis field.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONObject;

//获取一道题的解析文字
public class ExamGetAnalyzeManager extends AbstractWebLoadManager<String> {

	public void request(String questionId) {
		JSONObject params = new JSONObject();
		try {
			params.put("questionId", questionId);
			startWorkJSONObjectLoad(HttpActions.EXAM_ANALYZE, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The analysis text in "data" (a string, or an object holding "analysis"); null when none. */
	@Override
	protected String paserJSON(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// Any result other than "000000", including a missing one, yields null.
			if (!"000000".equals(json.optString("result"))) {
				return null;
			}
			JSONObject obj = json.optJSONObject("data");
			return obj != null ? obj.optString("analysis") : json.optString("data");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
