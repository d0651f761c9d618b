/*
 * Builds a JSON body for a new homework, with the stored teacher's id and name, the homework
 * fields, resource ids and target classes, and posts it. The listener receives only the "result"
 * field of the reply.
 */
package net.cylalix.app.country.manager;

import java.util.List;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.entity.WorkClassBean;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//老师布置作业，返回 result
public class CreateHomeworkManager extends AbstractWebLoadManager<String> {

	/**
	 * @param hwType t1 图片, t2 语音, t3 视频, t4 不需要提交答案
	 */
	public void pushHomework(String hwType, String finishTime, String content, List<String> resourceIds,
			List<WorkClassBean> classBeans) {
		// Built by hand, instead of through a map, because resourceIds and classList must be JSON
		// arrays.
		JSONObject params = new JSONObject();
		try {
			params.put("userId", EyuPreference.I().getPersonId());
			params.put("userName", EyuPreference.I().getRealName());
			params.put("hwType", hwType);
			params.put("planFinishTime", finishTime);
			params.put("content", content);
			JSONArray resources = new JSONArray();
			// A null list still sends an empty array, so the server always receives both keys.
			if (resourceIds != null) {
				for (String id : resourceIds) {
					resources.put(id);
				}
			}
			params.put("resourceIds", resources);
			JSONArray classList = new JSONArray();
			if (classBeans != null) {
				// Each class becomes {"classId":..,"className":..}, in list order.
				for (WorkClassBean bean : classBeans) {
					JSONObject clazz = new JSONObject();
					clazz.put("classId", bean.getClassId());
					clazz.put("className", bean.getClassName());
					classList.put(clazz);
				}
			}
			params.put("classList", classList);
			// The request is sent only after every put succeeds. If one throws, nothing is sent
			// and the listener gets no callback at all.
			startWorkJSONObjectLoad(HttpActions.NEW_CREATE_HONEWORK, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String paserJSON(String data) {
		try {
			// optString gives "" when result is missing, and turns a numeric 1 into "1".
			return new JSONObject(data).optString("result");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an unparsable body, returns "" instead of null. Parsing
			// therefore never triggers OnError here.
			return "";
		}
	}
}
