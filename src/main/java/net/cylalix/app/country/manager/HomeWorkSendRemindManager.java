/*
 * Sends a homework reminder or like message from the signed-in person, whose id is read from
 * EyuPreference, to a comma-separated list of receivers. The reply is reduced to its status field.
 */
package net.cylalix.app.country.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONObject;

//给学生/家长发送作业提醒、点赞通知（status "200" 为成功）
public class HomeWorkSendRemindManager extends AbstractWebLoadManager<String> {

	/**
	 * @param receiverIds 接收人id，逗号分隔
	 * @param msgJson     消息内容（HomeworkMsgItem 的 JSON）
	 */
	public void sendRemind(String receiverIds, String msgJson) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("personid", EyuPreference.I().getPersonId());
		params.put("receiveids", receiverIds);
		params.put("msgcontent", msgJson);
		startLoad(HttpActions.SEND_REMIND_HOMEWORK, params);
	}

	@Override
	protected String paserJSON(String data) {
		try {
			return new JSONObject(data).optString("status");
		} catch (Exception e) {
			// Text that is not a JSON object is returned unchanged rather than as null.
			return data;
		}
	}
}
