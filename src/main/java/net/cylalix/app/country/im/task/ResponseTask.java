/*
 * Carries one acknowledgement in both directions. Outbound, callers fill code, type, content,
 * cmid, msgId and action through setters and call postMsg, which packs them into a Response
 * protobuf and sends it over the IM connector. Inbound, parseMsg copies a received Response into
 * the same fields and starts a ProcessTask. That task reads those fields to update a stored
 * message's state or to announce a group result.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.filter.NetMessageData;

/**
 * 指令回复处理任务
 *
 */
public class ResponseTask implements Task {
	// 回复类型
	private int type;
	// 回复内容
	private String content;
	// 指令代码
	private int code;
	// 回复时间
	private long time;
	
	
	/**
	 * For a type 4 response, this value is matched against the MsgId column of the message table.
	 */
	private long cmsgId;
	
	private String msgId;
	
	private int action;
	
	private Context context;
	

	public ResponseTask(Context context) {
		this.context = context;

	}

	/**
	 * This constructor leaves context null, so getContext returns null for tasks built this way.
	 */
	public ResponseTask(int code, int type, String content) {
		this.code = code;
		this.type = type;
		this.content = content;
	}

	@Override
	public NetMessageData packageMsg() {
		net.cylalix.app.country.im.protobuf.Message.Response.Builder builder = net.cylalix.app.country.im.protobuf.Message.Response
				.newBuilder();
		builder.setCode(code);
		builder.setType(type);
		// Content is optional here: when it is null, the msg field is left unset instead of
		// passing null to the builder.
		if (content != null) {
			builder.setMsg(content);
		}
		builder.setCmid(cmsgId);
		// msgId has no default and is passed without a null check, so it must be set before
		// packaging.
		builder.setMsgid(msgId);
		builder.setAction(action);
		byte[] UserMsg = builder.build().toByteArray();
		NetMessageData msgData = new NetMessageData(UserMsg.length,
				(byte) 0x06, UserMsg);
		return msgData;
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public synchronized void parseMsg(byte[] data) {
		try {
			net.cylalix.app.country.im.protobuf.Message.Response.Builder builder = net.cylalix.app.country.im.protobuf.Message.Response
					.newBuilder(net.cylalix.app.country.im.protobuf.Message.Response
							.parseFrom(data));
			code = builder.getCode();
			type = builder.getType();
			content = builder.getMsg();
			time = builder.getTime();
			cmsgId = builder.getCmid();
			action = builder.getAction();
			msgId = builder.getMsgid();
			
			
			// ProcessTask takes no parameters; it reads the fields this call has just filled.
			new ProcessTask().execute();
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	

	public long getCmsgId() {
		return cmsgId;
	}

	public void setCmsgId(long cmsgId) {
		this.cmsgId = cmsgId;
	}
	

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}



	private class ProcessTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Only types 4, 5 and 11 do any work; every other type returns true with no effect.
			switch (type) {
			case 4:
				// 更新回复表
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();

				QueryBuilder<net.cylalix.app.country.db.Message> mQb = messageDao
						.queryBuilder();
				// The message is looked up by matching its MsgId column against the response's
				// cmid, and only the first match is updated.
				mQb.where(MessageDao.Properties.MsgId.eq(cmsgId));
				List<net.cylalix.app.country.db.Message> mList = mQb.list();

				if (mList != null && mList.size() > 0) {
					net.cylalix.app.country.db.Message m = mList.get(0);
					int state = m.getState();
					
					// Code 0 moves the message to state 2, and code 1 moves it to state 1. A
					// message already in the target state, or any other code, causes no write and
					// no event. For example, code 0 on a message in state 1 writes state 2 and
					// posts one update Bundle carrying the message and content.
					if (code == 0) {
						if (state != 2) {
							m.setState(2);
							messageDao.insertOrReplaceInTx(m);

							Bundle bundle = new Bundle();
							bundle.putInt("packageType", type);
							bundle.putInt("action", action);
			                bundle.putInt("state", 2);
			                bundle.putString("operate", "update");
			                bundle.putString("table", "message");
			                bundle.putSerializable("message", m);
			                bundle.putString("content", content);

							EventBus.getDefault().post(bundle);
						}
					} else if (code == 1) {
						if (state != 1){
							m.setState(1);
							messageDao.insertOrReplaceInTx(m);

							Bundle bundle = new Bundle();
							bundle.putInt("packageType", type);
							bundle.putInt("action", action);
			                bundle.putInt("state", 1);
			                bundle.putString("operate", "update");
			                bundle.putString("table", "message");
			                bundle.putSerializable("message", m);
			                bundle.putString("content", content);

							EventBus.getDefault().post(bundle);
						}
					}

				}

				break;
			// Types 5 and 11 share one branch, which posts a group broadcast Bundle with the
			// response's action, code and content and an empty groupId.
			case 5:

			case 11:

				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
				
				bundle.putInt("action", action);
				bundle.putInt("code", code);
				bundle.putString("groupId", "");
				bundle.putString("content", content);
				
				EventBus.getDefault().post(bundle);

				break;
			default:
				break;
			}

			// Returns true in every case, including when no message matched. No onPostExecute is
			// defined, so the events above are posted from doInBackground.
			return true;
		}

	}

}
