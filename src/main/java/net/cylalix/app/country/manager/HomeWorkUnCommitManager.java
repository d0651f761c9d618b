/*
 * Fetches the not-yet-submitted list for one homework, optionally limited to a class, and parses
 * the reply into a HomeWorkUncommitList. homeWork builds a JSON body with the current user's
 * person id and starts the load; paserJSON returns the parsed list, or null when the text converts
 * to no object.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.entity.HomeWorkUncommitList;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

//获取未提交作业列表
public class HomeWorkUnCommitManager extends
		AbstractWebLoadManager<HomeWorkUncommitList> {

	@Override
	protected HomeWorkUncommitList paserJSON(String data) {
		HomeWorkUncommitList homeworklist = null;
		JSONObject jsonobj = JSONUtils.stringToJsonObject(data);
		if (jsonobj != null) {
			homeworklist = HomeWorkUncommitList.paserHomeWorkList(homeworklist,
					jsonobj);
		}
		return homeworklist;
	}

	public void homeWork(String bundleId, String classId) {
		JyUser curUser = (JyUser) EyuApplication.I
				.readObject("eyu.user");// 获取当前登录用户信息
		String id = curUser.getPersonid();
		JSONObject params = new JSONObject();
		try {
			params.put("hwId", bundleId);
			// A classId of "0" leaves cid out, so the body then carries only hwId and userId.
			if (!"0".equals(classId)) {
				params.put("cid", classId);
			}
			params.put("userId", id);
			this.startWorkJSONObjectLoad(HttpActions.UN_COMMIT_HOMEWORK_LIST,
					params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
