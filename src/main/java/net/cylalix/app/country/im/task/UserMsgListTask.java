/*
 * Handles a received batch of chat messages. Each message gets an acknowledgement, and all of them
 * go out together in one ResponseListTask. The messages that UserMsgTask.toMessage turns into rows
 * are saved by a single ProcessTask run.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message.UserMsg;
import net.cylalix.app.country.im.protobuf.Message.UserMsgList;

/**
 * 聊天消息列表 (frame 14): a batch of chat messages, such as those kept while offline. All are
 * acknowledged in one ResponseList and stored like UserMsgTask stores one.
 */
public class UserMsgListTask implements Task {

	private Context context;

	public UserMsgListTask(Context context) {
		this.context = context;
	}

	@Override
	public void postMsg() {

	}

	@Override
	public NetMessageData packageMsg() {
		return null;
	}

	/**
	 * Synchronized on this task, so two batches given to the same instance are parsed one at a
	 * time.
	 */
	@Override
	public synchronized void parseMsg(byte[] data) {
		try {
			UserMsgList list = UserMsgList.parseFrom(data);
			if (list.getUserMsgCount() == 0) {
				// An empty batch is neither acknowledged nor stored.
				return;
			}
			final List<ResponseTask> respTask = new ArrayList<ResponseTask>();
			List<Message> messages = new ArrayList<Message>();
			for (UserMsg userMsg : list.getUserMsgList()) {
				// Acknowledged even when toMessage returns null, such as for the user's own
				// message or a class-show post, so the server gets a reply for each item.
				respTask.add(UserMsgTask.newResponse(context, userMsg));
				Message message = UserMsgTask.toMessage(context, userMsg);
				if (message != null) {
					messages.add(message);
				}
			}
			ResponseListTask respListTask = new ResponseListTask(context);
			respListTask.setResponseTask(respTask);
			respListTask.postMsg();
			if (!messages.isEmpty()) {
				new UserMsgTask.ProcessTask(context).execute(messages);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
}
