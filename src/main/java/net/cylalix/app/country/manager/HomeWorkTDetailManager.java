/*
 * Requests the detail of one homework message and parses the reply into a HomeWorkMsg.
 * homeWorkDetail reads the logged-in user from application storage, picks an endpoint by the
 * user's type and starts a load with form-style parameters. paserJSON turns the response text into
 * the result.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.entity.HomeWorkMsg;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.utils.JSONUtils;

import org.json.JSONObject;

//查看作业详情
public class HomeWorkTDetailManager extends AbstractWebLoadManager<HomeWorkMsg> {

	@Override
	protected HomeWorkMsg paserJSON(String data) {
		HomeWorkMsg hwdetail = null;
		JSONObject jsonobj = JSONUtils.stringToJsonObject(data);
		if (jsonobj != null) {
			// A null HomeWorkMsg is passed in, so the result is whatever paserHomeWorkMsg builds;
			// if the text converts to no object, null is returned.
			hwdetail = HomeWorkMsg.paserHomeWorkMsg(hwdetail, jsonobj);
		}
		return hwdetail;
	}

	public void homeWorkDetail(String workmessageid) {

		JyUser curUser = (JyUser) EyuApplication.I
				.readObject("eyu.user");// 获取当前登录用户信息
		String dianHao = curUser.getPersonid();
		String type = curUser.getUsertype();
		Map<String, String> map = new HashMap<String, String>();

		// Only types "1" and "2" start a load, and their endpoints name the message id differently
		// (workmessageid versus id); any other or null type sends nothing.
		if ("1".equals(type)) {
			map.put("userId", dianHao);
			map.put("workmessageid", workmessageid);
			this.startLoad("http://open.eduplatform.example/edu_messenger/app/getWorkDataById", map);
		} else if ("2".equals(type)) {
			map.put("userId", dianHao);
			map.put("id", workmessageid);
			this.startLoad("http://open.eduplatform.example/edu_messenger/app/getParentWorkMessageResultData", map);
		}

	}
}
