/*
 * Handles an incoming ReplyMsgList packet of question-and-answer replies, turning each reply into
 * an ask row and an answer row. The acknowledgements for the whole batch go back to the server as
 * one ResponseListTask. The rows are stored and announced on a background ProcessTask. Only the
 * inbound path exists: postMsg and packageMsg do nothing. parseMsg is synchronized and replaces
 * the messages and type fields on every call.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.speech.ToneManager;

/**
 * 问答消息
 *
 */
public class ReplyMsgListTask implements Task {

	private Context context;

	/**
	 * Rebuilt on each parseMsg call. It holds two entries per reply, ask first and then answer, in
	 * packet order.
	 */
	private List<Message> messages;

	private int type;

	public ReplyMsgListTask(Context context) {
		this.context = context;
	}

	@Override
	public void postMsg() {

	}

	@Override
	public NetMessageData packageMsg() {
		return null;
	}

	@Override
	public synchronized void parseMsg(byte[] data) {
		Log.d("收到意见反馈消息");
		try {
			net.cylalix.app.country.im.protobuf.Message.ReplyMsgList.Builder builder = net.cylalix.app.country.im.protobuf.Message.ReplyMsgList
					.newBuilder(net.cylalix.app.country.im.protobuf.Message.ReplyMsgList
							.parseFrom(data));
			type = builder.getType();

			List<net.cylalix.app.country.im.protobuf.Message.ReplyMsg> list = builder
					.getReplyMsgList();
			messages = new ArrayList<Message>();
			
			List<ResponseTask> respTask = new ArrayList<ResponseTask>();
			// An empty reply list sends no acknowledgement and stores nothing.
			if (list != null && list.size() > 0) {
				for (net.cylalix.app.country.im.protobuf.Message.ReplyMsg replyMsg : list) {
					List<Message> msges = parseReplyMsg(replyMsg);
					messages.addAll(msges);
					
					// Each reply gets its own acknowledgement with code 1 and action 15, echoing
					// that reply's type, cmid and msgid.
					ResponseTask resp = new ResponseTask(context);
					resp.setCode(1);
					resp.setType(replyMsg.getType());
					resp.setAction(15);
					resp.setContent("msg recive success!");
					resp.setCmsgId(replyMsg.getCmid());
					resp.setMsgId(replyMsg.getMsgid());
					respTask.add(resp);
				}
				
				// Acknowledging and storing run on separate threads, so which one finishes first
				// is not fixed.
				responseMsg(respTask);
				new ProcessTask().execute(messages);
			}

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	private void responseMsg(final List<ResponseTask> respTask) {

		// A plain thread builds one ResponseListTask for the whole batch and sends it, so parseMsg
		// returns without waiting on the send.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseListTask respListTask = new ResponseListTask(context);
				respListTask.setResponseTask(respTask);

				respListTask.postMsg();
			}
		}).start();

	}

	/**
	 * Splits one reply into two rows that share msgId, type, group flag, user type and parsed
	 * metadata. The question becomes a sent row timed at askTime, and the answer becomes a
	 * received row timed at answerTime. The returned list is ask first, then answer.
	 */
	public List<Message> parseReplyMsg(
			net.cylalix.app.country.im.protobuf.Message.ReplyMsg replyMsg) {
		int type = replyMsg.getType();
		int isGroup = replyMsg.getIsGroup();
		String fromId = replyMsg.getFromID();
		String fromName = replyMsg.getRealname();
		String toId = replyMsg.getToID();
		String toName = replyMsg.getToRealName();
		String userType = replyMsg.getUsertype();
		String askMsg = replyMsg.getAskdata();
		String answerMsg = replyMsg.getAnswerdata();
		long askTime = replyMsg.getAskTime();
		long answerTime = replyMsg.getAnswerTime();
		replyMsg.getCmid();
		String msgId = replyMsg.getMsgid();
		replyMsg.getSendTime();
		String meta = replyMsg.getMetadata();
		
		// Metadata arrives as text: "123" becomes 123, while an empty or non-numeric string such
		// as "abc" leaves 0.
		long metaData = 0;
		if (!TextUtils.isEmpty(meta)) {
			try {
				metaData = Long.valueOf(meta);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// ignore
			}
		}
		
		// The ask row takes both its sender and its recipient from the reply's to fields; the
		// reply's from fields are used only for the answer row.
		Message askMessage = new Message();
		askMessage.setType(type);
		askMessage.setIsGroup(isGroup);
		// 问答类型toid为字辅导员ID
		askMessage.setFromId(toId);
		askMessage.setFromName(toName);
		askMessage.setToId(toId);
		askMessage.setToName(toName);
		askMessage.setSubType("0");
		askMessage.setContent(askMsg);
		askMessage.setType(type);
		askMessage.setFromOrTo(Constant.MsgWay.SEND);
		askMessage.setMsgId(msgId);
		askMessage.setCreateTime(askTime);
		askMessage.setState(1);
		askMessage.setMetaData(metaData);
		askMessage.setUserType(userType);
		
		Message answerMessage = new Message();
		answerMessage.setType(type);
		answerMessage.setIsGroup(isGroup);
		answerMessage.setFromId(fromId);
		answerMessage.setFromName(fromName);
		answerMessage.setToId(toId);
		answerMessage.setToName(toName);
		answerMessage.setContent(answerMsg);
		answerMessage.setFromOrTo(Constant.MsgWay.RECEIVE);
		answerMessage.setMsgId(msgId);
		answerMessage.setCreateTime(answerTime);
		answerMessage.setState(1);
		answerMessage.setMetaData(metaData);
		answerMessage.setUserType(userType);
		answerMessage.setSubType("0");
		
		List<Message> msges = new ArrayList<Message>();
		msges.add(askMessage);
		msges.add(answerMessage);
		return msges;
	}

	@SuppressWarnings("rawtypes")
	private class ProcessTask extends
			AsyncTask<List<Message>, Integer, Boolean> {

		/**
		 * Set in doInBackground and read in onPostExecute; it stays null when the task returns
		 * false.
		 */
		Message message = null;

		@Override
		protected Boolean doInBackground(List<Message>... params) {
			if (params == null || params.length == 0) {
				return false;
			}

			List<Message> messages = params[0];
			if (messages == null || messages.size() == 0) {
				return false;
			}
			// The notification plays for the last message, which is the answer half of the last
			// reply.
			message = messages.get(messages.size() - 1);

			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();

			// All rows are written in one transaction with insert-or-replace, so a row whose key
			// already exists is overwritten instead of added again.
			messageDao.insertOrReplaceInTx(messages);

			// 更新历史记录表
			HistoryDao historyDao = daoSession.getHistoryDao();

			// History keeps one row per message type. For each row in order, the first history row
			// of that type is updated with it, or a new one is inserted if none exists. After the
			// loop, the history row for a type holds the last row of that type. For example, with
			// two replies of type 3 it ends as the second reply's answer.
			for (Message history : messages) {
				QueryBuilder<Message> qb = historyDao.queryBuilder();
				int type = history.getType();
				qb.where(HistoryDao.Properties.Type.eq(type));
				List<Message> hList = qb.list();
				if (hList == null || hList.size() == 0) {
					historyDao.insertInTx(history);
				} else {
					if (hList != null && hList.size() > 0) {
						Message m = hList.get(0);
						history.setId(m.getId());
						historyDao.updateInTx(history);
					}
				}

			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success, a Bundle tagged with the push broadcast name tells listeners to refresh
			// the history table, and then the notification tone plays.
			if (result != null && result) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");

				bundle.putString("operate", "update");
				bundle.putString("table", "history");

				EventBus.getDefault().post(bundle);
				
				
				ToneManager toneManager = ToneManager.getInstance(context);
				toneManager.playNotification(message, true);

			}

		}

	}

}
