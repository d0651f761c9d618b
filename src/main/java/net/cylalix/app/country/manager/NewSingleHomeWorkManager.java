/*
 * Fetches one homework by id, such as when it is opened from a message. It reuses
 * NewHomeWorkManager's item parsing, so the result list holds zero or more items.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.entity.NewSingleHomeworkList;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

import android.text.TextUtils;

//按id获取单条作业（从消息进入详情时）
public class NewSingleHomeWorkManager extends AbstractWebLoadManager<NewSingleHomeworkList> {

	/**
	 * @param classId 班级过滤，"0" 为全部班级
	 * @param cid     消息所带的班级id，有则优先
	 */
	public void getSingleHomework(String userId, String classId, String hwId, String cid) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("hwId", hwId);
			// cid wins over classId, and classId is sent only when it is non-empty and not "0".
			// For example, cid "" with classId "12" sends cid 12, while classId "0" sends no cid.
			if (!TextUtils.isEmpty(cid)) {
				params.put("cid", cid);
			} else if (!TextUtils.isEmpty(classId) && !"0".equals(classId)) {
				params.put("cid", classId);
			}
			startWorkJSONObjectLoad(HttpActions.GET_SINGLE_HONEWORK_LIST, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected NewSingleHomeworkList paserJSON(String data) {
		NewSingleHomeworkList list = new NewSingleHomeworkList();
		list.setHomeWorkItems(NewHomeWorkManager.paserItems(data));
		return list;
	}
}
