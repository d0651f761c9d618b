/*
 * Handles an incoming alert. parseMsg decodes the AlertMsg bytes, adds the message count to a
 * per-person unread total in preferences, posts a Bundle on EventBus and hands a database Message
 * to a background ProcessTask. That task first sends a ResponseTask acknowledgement and then
 * stores the row. packageMsg and postMsg build a Response from the type and msgId remembered from
 * the last parse, so they need parseMsg to have run first.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.event.EventBus;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertMsgTask implements Task {

	private Context context;
	private int type;
	private String msgId;
	/**
	 * Both keys append the person id read when the task is constructed, so the unread count and
	 * last sender are kept per signed-in person.
	 */
	private final String ALERTMSG = "alertMsg"
			+ EyuPreference.I().getPersonId();
	private final String ALERTFROMMSG = "alertFromIdMsg"
			+ EyuPreference.I().getPersonId();

	public AlertMsgTask(Context context) {
		this.context = context;
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public NetMessageData packageMsg() {
		Message.Response.Builder builder = Message.Response.newBuilder();
		builder.setType(type);
		builder.setAction(99);
		builder.setCode(0);
		builder.setMsg("");
		builder.setCmid(0L);
		builder.setMsgid(msgId);
		// The encoded Response is wrapped with its byte length and a fixed tag byte.
		byte[] alertMsg = builder.build().toByteArray();
		NetMessageData msgData = new NetMessageData(alertMsg.length,
				(byte) 6, alertMsg);
		return msgData;
	}

	@Override
	public void parseMsg(byte[] data) {
		try {
			if (data != null) {
				Message.AlertMsg.Builder builder = Message.AlertMsg
						.newBuilder(Message.AlertMsg.parseFrom(data));
				int count = builder.getMsgCount();
				type = builder.getType();
				msgId = builder.getMsgId();
				// Example: a stored total of 3 plus a message count of 2 stores 5, and that same 5
				// is posted as unmberUnread.
				int orgCount = EyuPreference.I().getInt(ALERTMSG, 0);
				EyuPreference.I().putInt(ALERTMSG, orgCount + count);
				EyuPreference.I().putString(ALERTFROMMSG, builder.getFromId());

				String fromId = builder.getFromId();
				String toId = builder.getToId();

				int platform = builder.getPlatform();
				String bizId = builder.getBizId();
				String msgContent = builder.getMsgContent();

				Log.e("peng", "fromId=" + fromId + ", toId=" + toId
						+ ", platform=" + platform + ", bizId=" + bizId
						+ ", type=" + type + ", msgId=" + msgId + ", count="
						+ count + ", msgContent=" + msgContent);

				// msgContent must be a JSON object string; otherwise the JSONException is caught
				// and printed after the preference values were already written, and nothing is
				// posted or stored.
				JSONObject jsonObject = new JSONObject(msgContent);
				long createTime = jsonObject.optLong("createTime");
				jsonObject.optString("content");
				String fromRealname = jsonObject.optString("fromRealname");
				jsonObject.optString("groupupId");
				jsonObject.optString("groupupContent");
				jsonObject.optString("groupupPicurl");
				jsonObject.optString("type");
				Bundle mbundle = new Bundle();
				mbundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.discovery");
				mbundle.putInt("unmberUnread", orgCount + count);
				mbundle.putInt("type", builder.getType());
				mbundle.putBoolean("visible", true);
				EventBus.getDefault().post(mbundle);
				net.cylalix.app.country.db.Message dbMsg = new net.cylalix.app.country.db.Message();
				dbMsg.setMsgId(msgId);
				dbMsg.setFromId(fromId);
				dbMsg.setFromName(fromRealname);
				dbMsg.setToId(toId);
				// The stored row always uses type 99, whatever the alert's own type, and is marked
				// received with state 1 and a read time of 0.
				dbMsg.setType(99);
				dbMsg.setFromOrTo(Constant.MsgWay.RECEIVE);
				dbMsg.setContent(msgContent);
				dbMsg.setCreateTime(createTime);
				dbMsg.setState(1);
				dbMsg.setReadTime(0L);
				new ProcessTask().execute(dbMsg);

				// Only type-2 alerts also send an immediate Response here. This is separate from
				// the acknowledgement that ProcessTask sends off the main thread.
				if (type == 2) {
					postMsg();
				}

			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private class ProcessTask extends AsyncTask<net.cylalix.app.country.db.Message, Integer, Boolean> {
		net.cylalix.app.country.db.Message message = null;

		/**
		 * Sends the acknowledgement, then inserts or replaces the row in one transaction. It
		 * returns false only when called with no message.
		 */
		@Override
		protected Boolean doInBackground(net.cylalix.app.country.db.Message... params) {
			boolean result = false;
			if (params != null && params.length != 0) {
				message = params[0];
				responseMsg(message);
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao msgDao = daoSession.getMessageDao();
				msgDao.insertOrReplaceInTx(message);
				result = true;
			} else {
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
			}
		}
	}

	/**
	 * Acknowledges with code 1 and the stored message's msgId. It reads the task's type field at
	 * the moment the background work runs.
	 */
	private void responseMsg(net.cylalix.app.country.db.Message msg) {
		if (msg != null) {
			Log.e("peng", "type = " + type);
			ResponseTask resp = new ResponseTask(context);
			resp.setCode(1);
			resp.setType(type);
			resp.setContent("archives msg recive success!");
			resp.setAction(99);
			resp.setMsgId(msg.getMsgId());
			resp.postMsg();
		}
	}
}
