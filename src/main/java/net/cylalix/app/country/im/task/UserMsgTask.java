/*
 * Converts between a stored Message row and the protobuf UserMsg frame. To send, the constructor
 * taking a Message and a cmsgId feeds packageMsg, which copies the row and replaces a voice
 * message's path with the file's bytes; postMsg then sends the frame. To receive, parseMsg
 * acknowledges the message, toMessage turns it into a row or a discovery-dot update, and
 * ProcessTask saves it and refreshes the chat history off the main thread. UserMsgListTask reuses
 * newResponse, toMessage and ProcessTask for batches.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message.UserMsg;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.speech.ToneManager;
import net.cylalix.app.country.utils.LocalFileControl;

/**
 * 聊天消息 (frame 4): sends one chat message, or stores one received. A voice message (type 1)
 * travels as the bytes of its file; stored, its content is the local file path.
 */
public class UserMsgTask implements Task {

	/** Pref key: count of new class-show (archives) posts not yet seen. */
	public static String ALERTARCHIVEMSGDOT = "alertArchiveMsgDot";
	/** Pref key: person id of the author of the latest class-show post. */
	public static String ALERTARCHIVEMSGDOTFROM = "alertArchiveMsgDotFrom";

	/** 班级秀新动态: counted for the discovery dot, not stored as chat. */
	private static final int TYPE_ARCHIVE = 3;

	private Context context;

	private Message message;

	/**
	 * Sent as the cmid field; it is 0 when the single-argument constructor is used.
	 */
	private long cmsgId;

	public UserMsgTask(Context context) {
		this.context = context;
	}

	public UserMsgTask(Context context, Message message, long cmsgId) {
		this.context = context;
		this.message = message;
		this.cmsgId = cmsgId;
	}

	@Override
	public void postMsg() {
		NetMessageData data = packageMsg();
		// packageMsg returns null when a voice file cannot be read, and nothing is sent then.
		if (data != null) {
			IMConnectorManager.getInstance().send(data);
		}
	}

	@Override
	public NetMessageData packageMsg() {
		UserMsg.Builder builder = UserMsg.newBuilder();
		// valueOf maps null strings to empty, since protobuf setters reject null.
		builder.setMsgid(valueOf(message.getMsgId()));
		builder.setType(message.getType());
		builder.setIsGroup(message.getIsGroup());
		builder.setFromID(valueOf(message.getFromId()));
		builder.setRealname(valueOf(message.getFromName()));
		builder.setToID(valueOf(message.getToId()));
		builder.setToRealName(valueOf(message.getToName()));
		builder.setUsertype(valueOf(message.getUserType()));
		String content = valueOf(message.getContent());
		if (message.getType() == 1) {
			// For voice the content is a local file path and the file's raw bytes go in data;
			// other types carry the content as UTF-8 text.
			byte[] audio = readFile(content);
			if (audio == null) {
				return null;
			}
			builder.setData(ByteString.copyFrom(audio));
		} else {
			builder.setData(ByteString.copyFromUtf8(content));
		}
		builder.setCmid(cmsgId);
		builder.setSendTime(message.getCreateTime());
		builder.setMetadata(String.valueOf(message.getMetaData()));
		// A null isOpen is sent as false.
		builder.setIsOpen(Boolean.TRUE.equals(message.getIsOpen()));
		builder.setLatitude(message.getLatitude());
		builder.setLongitude(message.getLongitude());
		byte[] userMsg = builder.build().toByteArray();
		return new NetMessageData(userMsg.length, (byte) 0x04, userMsg);
	}

	@Override
	public synchronized void parseMsg(byte[] data) {
		try {
			UserMsg userMsg = UserMsg.parseFrom(data);
			// The acknowledgement is sent before the message is stored, and it is also sent for
			// messages that toMessage skips.
			responseMsg(userMsg);
			Message received = toMessage(context, userMsg);
			if (received != null) {
				List<Message> messages = new ArrayList<Message>();
				messages.add(received);
				// Saving is handed to ProcessTask, which runs on the shared AsyncTask thread in
				// submission order.
				new ProcessTask(context).execute(messages);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	private void responseMsg(UserMsg userMsg) {
		ResponseTask resp = newResponse(context, userMsg);
		resp.postMsg();
	}

	/**
	 * The acknowledgement of a received chat message: code 1, action 4, its cmid and msgid.
	 */
	static ResponseTask newResponse(Context context, UserMsg userMsg) {
		ResponseTask resp = new ResponseTask(context);
		resp.setCode(1);
		resp.setType(userMsg.getType());
		resp.setAction(4);
		resp.setContent("msg recive success!");
		resp.setCmsgId(userMsg.getCmid());
		resp.setMsgId(userMsg.getMsgid());
		return resp;
	}

	/**
	 * Turns a received chat message into a stored row, or null when it is not stored (a message
	 * sent by this user, or a class-show post, which only raises the discovery dot). The row's
	 * toId is the chat it belongs to: the group for a group message, else the sender.
	 */
	static Message toMessage(Context context, UserMsg userMsg) {
		String myId = EyuPreference.I().getPersonId();
		// A message whose sender is this user is acknowledged but not stored.
		if (userMsg.getFromID().equals(myId)) {
			return null;
		}
		if (userMsg.getType() == TYPE_ARCHIVE) {
			// Increments the unseen count and records the latest author, then posts an Archive
			// broadcast bundle on EventBus.
			int count = EyuPreference.I().getInt(ALERTARCHIVEMSGDOT, 0);
			EyuPreference.I().putInt(ALERTARCHIVEMSGDOT, count + 1);
			EyuPreference.I().putString(ALERTARCHIVEMSGDOTFROM, userMsg.getFromID());
			Bundle bundle = new Bundle();
			bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Archive");
			EventBus.getDefault().post(bundle);
			return null;
		}

		Message message = new Message();
		message.setMsgId(userMsg.getMsgid());
		message.setType(userMsg.getType());
		message.setIsGroup(userMsg.getIsGroup());
		// Group rows keep the sender as fromId and the group as toId. One-to-one rows swap sides:
		// A sending to B is stored with fromId B and toId A, so toId is the sender, the chat
		// partner.
		if (userMsg.getIsGroup() == 1) {
			message.setFromId(userMsg.getFromID());
			message.setFromName(userMsg.getRealname());
			message.setToId(userMsg.getToID());
			message.setToName(userMsg.getToRealName());
		} else {
			message.setFromId(userMsg.getToID());
			message.setFromName(userMsg.getToRealName());
			message.setToId(userMsg.getFromID());
			message.setToName(userMsg.getRealname());
		}
		message.setUserType(userMsg.getUsertype());
		message.setIsOpen(userMsg.getIsOpen());
		if (userMsg.getType() == 1) {
			// Voice bytes are saved under a nanoTime-based .pcm name in the audio directory; if
			// writing fails, the content is empty.
			String path = LocalFileControl.getInstance(context).getAudioPath() + File.separator
					+ System.nanoTime() + ".pcm";
			message.setContent(writeFile(path, userMsg.getData().toByteArray()) ? path : "");
		} else {
			message.setContent(userMsg.getData().toStringUtf8());
		}
		long metaData = 0;
		// Metadata arrives as text; an empty or non-numeric value is stored as 0.
		if (!TextUtils.isEmpty(userMsg.getMetadata())) {
			try {
				metaData = Long.valueOf(userMsg.getMetadata());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		message.setMetaData(metaData);
		message.setLatitude(userMsg.getLatitude());
		message.setLongitude(userMsg.getLongitude());
		message.setFromOrTo(Constant.MsgWay.RECEIVE);
		message.setCreateTime(userMsg.getSendTime());
		// Each received row starts with readTime 0 and state 1, marked as RECEIVE.
		message.setReadTime(0L);
		message.setState(1);
		return message;
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Any IOException, including a missing file, yields null rather than a partial array.
	 */
	private static byte[] readFile(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			Log.d("语音文件读取失败 " + path);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * Returns true only when the whole array was written; errors on close are ignored.
	 */
	private static boolean writeFile(String path, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data);
			return true;
		} catch (IOException e) {
			Log.d("语音文件保存失败 " + path);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Stores received chat messages, keeps one History row per chat (toId and isGroup), then
	 * tells the screens and plays the notification for the last message.
	 */
	static class ProcessTask extends AsyncTask<List<Message>, Integer, Boolean> {

		private Context context;
		/**
		 * The last message of the batch, set in doInBackground and read in onPostExecute for the
		 * events and the notification tone.
		 */
		private Message message;

		ProcessTask(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(List<Message>... params) {
			// A missing or empty list returns false, which skips every event in onPostExecute.
			if (params == null || params.length == 0 || params[0] == null || params[0].isEmpty()) {
				return false;
			}
			List<Message> messages = params[0];
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			// All rows are written in one transaction; insertOrReplace updates a row that already
			// has the same key.
			messageDao.insertOrReplaceInTx(messages);

			HistoryDao historyDao = daoSession.getHistoryDao();
			for (Message m : messages) {
				// The history row is a clone with its id cleared, so it never carries the message
				// table's id. The id is then taken from a matching history row, or left null for
				// an insert.
				Message history = m.clone();
				history.setId(null);
				QueryBuilder<Message> qb = historyDao.queryBuilder();
				// Matches the chat by toId and isGroup, limited to the listed message types.
				qb.where(HistoryDao.Properties.ToId.eq(history.getToId()),
						HistoryDao.Properties.Type.in(0, 1, 2, 17, 18, 82, 254),
						HistoryDao.Properties.IsGroup.eq(history.getIsGroup()));
				List<Message> hList = qb.list();
				if (hList == null || hList.isEmpty()) {
					historyDao.insertInTx(history);
				} else {
					// The first match is overwritten, so history keeps the latest message of each
					// chat, and within a batch a later message for the same chat replaces an
					// earlier one.
					history.setId(hList.get(0).getId());
					historyDao.updateInTx(history);
				}
			}
			// Only the last message in the batch is announced and played as a tone.
			message = messages.get(messages.size() - 1);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Posts the stored message as an insertOrReplace event on the message table, then a
			// MsgPush update of the history table, then plays the tone for that message.
			if (result != null && result) {
				Bundle msgBundle = new Bundle();
				msgBundle.putString("operate", "insertOrReplace");
				msgBundle.putString("table", "message");
				msgBundle.putSerializable("message", message);
				EventBus.getDefault().post(msgBundle);

				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);

				ToneManager.getInstance(context).playNotification(message, true);
			}
		}
	}
}
