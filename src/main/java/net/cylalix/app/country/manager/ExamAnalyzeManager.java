/*
 * Requests one student's answer analysis for a test paper with a JSON POST, and builds the result
 * with ExamRequestAnalyzeBean.paserBean.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.entity.ExamRequestAnalyzeBean;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

//一个学生某次检测的答题分析
public class ExamAnalyzeManager extends AbstractWebLoadManager<ExamRequestAnalyzeBean> {

	public void request(String studentId, String paperId) {
		JSONObject params = new JSONObject();
		try {
			// The student's id is sent under the key userId.
			params.put("userId", studentId);
			params.put("paperId", paperId);
			// Sent only if both puts succeed. Otherwise no request is made and no callback fires.
			startWorkJSONObjectLoad(HttpActions.EXAM_ANALYZE_DETAIL, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ExamRequestAnalyzeBean paserJSON(String data) {
		try {
			// The JSONObject constructor throws JSONException for a body that is not a JSON
			// object. That case returns null, which reaches the listener through OnEnd.
			return ExamRequestAnalyzeBean.paserBean(new JSONObject(data));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
