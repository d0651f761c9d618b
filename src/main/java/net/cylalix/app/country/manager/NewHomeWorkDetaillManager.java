/*
 * Pages through the students who submitted a homework, with their answers. request posts a page
 * number with a fixed page size of 10. paserJSON maps the list with Gson from either of two reply
 * shapes.
 */
package net.cylalix.app.country.manager;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.entity.NewWorkStudentSubmitBean;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

//作业详情：已提交学生及其答案
public class NewHomeWorkDetaillManager extends AbstractWebLoadManager<List<NewWorkStudentSubmitBean>> {

	public void request(int page, String userId, String hwId, String classId) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("hwId", hwId);
			// A classId of "0" leaves out cid, so no class filter is sent.
			if (!"0".equals(classId)) {
				params.put("cid", classId);
			}
			params.put("pageNum", String.valueOf(page));
			params.put("pageSize", "10");
			startWorkJSONObjectLoad(HttpActions.NEW_HOMEWORK_DETAIL, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Never null: an answer without a list gives an empty list. */
	@Override
	protected List<NewWorkStudentSubmitBean> paserJSON(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONArray array = json.optJSONArray("data");
			// data may be the array itself or an object whose list field holds it. For example,
			// {"data":{"list":[...]}} takes this second path, and a reply with neither shape ends
			// in the empty list below.
			if (array == null && json.optJSONObject("data") != null) {
				array = json.optJSONObject("data").optJSONArray("list");
			}
			if (array != null) {
				return new Gson().fromJson(array.toString(), new TypeToken<List<NewWorkStudentSubmitBean>>() {
				}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<NewWorkStudentSubmitBean>();
	}
}
