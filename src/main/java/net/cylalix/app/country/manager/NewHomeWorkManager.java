/*
 * Loads one page of the homework list for a user and user type. The class also holds the item
 * parsing that NewSingleHomeWorkManager calls, so both replies must share the same shape.
 */
package net.cylalix.app.country.manager;

import java.util.List;

import net.cylalix.app.country.entity.NewHomeWorkItem;
import net.cylalix.app.country.entity.NewHomeworkList;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

//作业列表（导学、作业、通知、检测）
public class NewHomeWorkManager extends AbstractWebLoadManager<NewHomeworkList> {

	/**
	 * @param page 页码，从1开始
	 * @param size 每页条数
	 */
	public void homeWork(int page, int size, String userId, String userType) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("userType", userType);
			// Page and size are sent as strings, not as JSON numbers.
			params.put("pageNum", String.valueOf(page));
			params.put("pageSize", String.valueOf(size));
			startWorkJSONObjectLoad(HttpActions.GET_HONEWORK_LIST, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected NewHomeworkList paserJSON(String data) {
		// A list object is always returned; it holds an empty list when parsing finds nothing.
		NewHomeworkList list = new NewHomeworkList();
		list.setHomeWorkItems(paserItems(data));
		return list;
	}

	/** The items in "data" (an array, or an object holding "list"); none when the answer is not "000000". */
	static List<NewHomeWorkItem> paserItems(String data) {
		try {
			JSONObject json = new JSONObject(data);
			if ("000000".equals(json.optString("result"))) {
				JSONArray array = json.optJSONArray("data");
				if (array == null && json.optJSONObject("data") != null) {
					array = json.optJSONObject("data").optJSONArray("list");
				}
				if (array != null) {
					return new Gson().fromJson(array.toString(), new TypeToken<List<NewHomeWorkItem>>() {
					}.getType());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new java.util.ArrayList<NewHomeWorkItem>();
	}
}
