package net.cylalix.app.country.manager;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdateManager extends AbstractWebLoadManager<String>{
	
	public void getUserInfo() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		Map<String, String> cond = new HashMap<String, String>();
		if("0".equals(type)) {
			cond.put("userid", user.getAccount());
		}else if("2".equals(type)) {
			cond.put("userid", user.getPersonid());
		}else{
			cond.put("userid", user.getPersonid());
		}
		cond.put("key", "YOUR_API_KEY");
		cond.put("platformCode", "420100");
		
		startLoadGet(HttpActions.USER_GET_INFO, cond);
	}
	
	public void setUserInfo() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		Map<String, String> cond = new HashMap<String, String>();
		if("0".equals(type)) {
			cond.put("userid", user.getAccount());
		}else if("2".equals(type)) {
			cond.put("userid", user.getPersonid());
		}else{
			cond.put("userid", user.getPersonid());
		}
		cond.put("key", "YOUR_API_KEY");
		cond.put("platformCode", "420100");
		cond.put("safe_code", "YOUR_SAFE_CODE");
		
		String jsonCond = new Gson().toJson(cond);
		StringBuilder sb = new StringBuilder();
		sb.append("{").append("\"params\"").append(":").append(jsonCond).append("}");
		startLoadEntity(HttpActions.USER_SET_INFO, sb.toString());
	}

	public void queryUnReadCount(String messageCode, String isRead){
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			params.put("messageCode", "000000");
			params.put("isRead", "0");
			params.put("userId", user.getPersonid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("params", params);
			startWorkJSONObjectLoad(HttpActions.MESSAGE_UNREAD_COUNT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected String paserJSON(String string) {
		return string;
	}

}
