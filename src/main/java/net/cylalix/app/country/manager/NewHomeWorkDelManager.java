/*
 * Deletes a homework, a guidance history entry or an exam, each through its own action with a
 * small JSON body, and reduces every reply to its result string.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

//删除作业或者删除考试
public class NewHomeWorkDelManager extends AbstractWebLoadManager<String> {

	@Override
	protected String paserJSON(String data) {
		// The method returns the result value, or an empty string when the text is not an object
		// or lacks result; getString throws then, and the catch keeps the initial empty string.
		JSONObject jsonobj = null;
		String webflag = "";
		try {
			jsonobj = new JSONObject(data);
			webflag = jsonobj.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return webflag;
	}

	public void deletehomeWork(String bundleId, String classId) {
		JyUser curUser = (JyUser) EyuApplication.I
				.readObject("eyu.user");// 获取当前登录用户信息
		// The body pairs the logged-in user's person id with the homework id.
		String id = curUser.getPersonid();
		JSONObject params = new JSONObject();
		try {
			params.put("userId", id);
			params.put("hwId", bundleId);
			this.startWorkJSONObjectLoad(HttpActions.NEW_DELETE_HONEWORK,
					params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除辅导历史
	 * 
	 * @param historyid
	 *            辅导历史id
	 */
	public void deleteGuidance(String historyid) {

		JSONObject params = new JSONObject();
		try {
			params.put("historyId", historyid);

			this.startWorkJSONObjectLoad(
					HttpActions.NEW_DELETE_GUIDANCE_HONEWORK, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteExam(String paperId) {

		JSONObject params = new JSONObject();
		try {
			params.put("paperId", paperId);

			this.startWorkJSONObjectLoad(
					HttpActions.EXAM_DELETE, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
