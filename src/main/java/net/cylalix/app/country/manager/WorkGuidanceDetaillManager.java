/*
 * Fetches the detail of one guidance item for a teacher or student and builds a
 * NewWorkGuidanceDetailBean from the reply through that bean's own parser method.
 */
package net.cylalix.app.country.manager;

import net.cylalix.app.country.entity.NewWorkGuidanceDetailBean;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetaillManager extends AbstractWebLoadManager<NewWorkGuidanceDetailBean>{

	/**
	 * userId	string	是	老师或学生id
     * userName	string	是	老师或学生名字
     * userType	string	是	老师（1）或学生（0）
     * guidanceId	string	是	课后辅导id
	 */
	public void request(String userId, String userName, String userType, String guidanceId) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("userType", userType);
			json.put("guidanceId", guidanceId);
			startWorkJSONObjectLoad(HttpActions.NEW_HOMEWORK_GUIDANCE_DETAIL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected NewWorkGuidanceDetailBean paserJSON(String string) {
		JSONObject jsonObject;
		try {
			// There is no empty check first: empty or malformed text makes the JSONObject
			// constructor throw JSONException, which is printed and ends in the null at the
			// bottom.
			jsonObject = new JSONObject(string);
			if(jsonObject != null){
				return NewWorkGuidanceDetailBean.parser(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
