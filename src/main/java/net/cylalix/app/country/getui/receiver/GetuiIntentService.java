/*
 * Takes callbacks from the Getui push SDK and routes pass-through payloads into app logic.
 * onReceiveMessageData first sends a receipt to the SDK for the message. It then decodes the
 * payload as JSON, reads its "category" and hands the raw text to whichever GeTuiTask the factory
 * returns for that category. onReceiveClientId passes a non-empty client id to
 * GeTuiSettingManager. Command results for tag setting and feedback receipts are only logged.
 */
package net.cylalix.app.country.getui.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import net.cylalix.app.country.getui.task.GeTuiTask;
import net.cylalix.app.country.getui.task.GetuiTaskFactory;
import net.cylalix.app.country.manager.GeTuiSettingManager;

import org.json.JSONObject;

public class GetuiIntentService extends GTIntentService {

	private static final String TAG = "GetuiSdkDemo";
	private static int cnt;

	public GetuiIntentService() {

	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.d(TAG, "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		// The receipt uses the fixed action id 90001 and is sent before the payload is examined,
		// so it goes out even when the payload is missing or fails to parse. The boolean only
		// reports whether the call was accepted.
		boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		Log.d(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

		Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
				+ "\ncid = " + cid);
		if (payload != null) {
			// This uses the platform default charset. The same text is parsed again inside the
			// chosen task, so the category is read twice.
			String data = new String(payload);
			Log.d("T9", "getui receiver payload : " + data);
			// Exceptions from parsing here or from the task's parseMsg are caught and discarded
			// below, so the callback still reaches its closing log line.
			try {
				JSONObject jsonobject = new JSONObject(data);
				// optInt yields 0 when "category" is absent or not numeric, so such payloads are
				// dispatched as category 0.
				int category = jsonobject.optInt("category");
				Log.d("T9", "msg type : " + category);
				GeTuiTask geTuiTask = GetuiTaskFactory.parseFrom(context, category);
				// A null task means no handler for this category, and the message goes no further
				// than the log.
				if (geTuiTask != null) {
					geTuiTask.parseMsg(data);
				}
			} catch (Exception e) {

			}
		}

		Log.d(TAG, "----------------------------------------------------------------------------------------------");
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);

		// A null or empty client id is not passed to GeTuiSettingManager.
		if (!TextUtils.isEmpty(clientid)) {
			new GeTuiSettingManager().settingCid(clientid, "");
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

		// Action 10009 arrives as a SetTagCmdMessage and 10006 as a FeedbackCmdMessage, and the
		// casts below rely on that pairing. Any other action is only logged above.
		int action = cmdMessage.getAction();

		// 10009: 设置标签结果, 10006: 第三方回执结果
		if (action == 10009) {
			setTagResult((SetTagCmdMessage) cmdMessage);
		} else if ((action == 10006)) {
			feedbackResult((FeedbackCmdMessage) cmdMessage);
		}
	}

	private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
		String sn = setTagCmdMsg.getSn();
		String code = setTagCmdMsg.getCode();

		String text = "设置标签失败, 未知异常";
		// The code string is parsed to an int and mapped to a log text. Codes not listed, for
		// example 20007, keep the default unknown-error text set above.
		switch (Integer.valueOf(code)) {
		case 0:
			text = "设置标签成功";
			break;

		case 20001:
			text = "设置标签失败, tag数量过大, 最大不能超过200个";
			break;

		case 20002:
			text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
			break;

		case 20003:
			text = "设置标签失败, 标签重复";
			break;

		case 20004:
			text = "设置标签失败, 服务未初始化成功";
			break;

		case 20005:
			text = "设置标签失败, 未知异常";
			break;

		case 20006:
			text = "设置标签失败, tag 为空";
			break;

		case 20008:
			text = "还未登陆成功";
			break;

		case 20009:
			text = "该应用已经在黑名单中,请联系售后支持!";
			break;

		case 20010:
			text = "已存 tag 超过限制";
			break;

		default:
			break;
		}

		Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
	}

	private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
		String appid = feedbackCmdMsg.getAppid();
		String taskid = feedbackCmdMsg.getTaskId();
		String actionid = feedbackCmdMsg.getActionId();
		String result = feedbackCmdMsg.getResult();
		long timestamp = feedbackCmdMsg.getTimeStamp();
		String cid = feedbackCmdMsg.getClientId();

		// Only the fields of the receipt are logged; nothing is stored or acted on.
		Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
				+ "\ncid = " + cid + "\ntimestamp = " + timestamp);
	}
}
