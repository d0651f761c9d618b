/*
 * Submits a student's test answers as one JSON body of userId, paperId and an answerList. The
 * reply text is handed back unparsed, so the caller reads result, desc and data.rightNum itself.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//提交检测答案，返回原始JSON（result, desc, data.rightNum）
public class ExamAnswerManager extends AbstractWebLoadManager<String> {

	/**
	 * @param answerMap 题目id → 所选选项序号
	 */
	public void send(String userId, String paperId, HashMap<String, Integer[]> answerMap) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("paperId", paperId);
			JSONArray answerList = new JSONArray();
			// Each map entry becomes one answerList item, e.g. {"q1": [0, 2]} gives
			// {"questionId":"q1","answer":[0,2]}. Items follow HashMap iteration order, not the
			// order the questions were answered.
			for (Map.Entry<String, Integer[]> entry : answerMap.entrySet()) {
				JSONObject answer = new JSONObject();
				answer.put("questionId", entry.getKey());
				JSONArray options = new JSONArray();
				// A null option array still sends an empty answer array, so the question is not
				// dropped.
				if (entry.getValue() != null) {
					for (Integer option : entry.getValue()) {
						options.put(option);
					}
				}
				answer.put("answer", options);
				answerList.put(answer);
			}
			params.put("answerList", answerList);
			startWorkJSONObjectLoad(HttpActions.EXAM_COMMIT_ANSWER, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String paserJSON(String data) {
		return data;
	}
}
