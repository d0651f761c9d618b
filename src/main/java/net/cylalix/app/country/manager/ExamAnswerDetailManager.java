/*
 * Fetches the questions of one test paper for a student. request sends userId and paperId as a
 * JSON body. paserJSON turns the reply into an ExamRequestBean, or null when the reply is not
 * valid JSON.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.entity.ExamRequestBean;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

//获取本次检测的题目（学生答题）
public class ExamAnswerDetailManager extends AbstractWebLoadManager<ExamRequestBean> {

	public void request(String userId, String paperId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("paperId", paperId);
			startWorkJSONObjectLoad(HttpActions.EXAM_QUESTION_DETAIL, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ExamRequestBean paserJSON(String data) {
		try {
			return ExamRequestBean.paserBean(new JSONObject(data));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
