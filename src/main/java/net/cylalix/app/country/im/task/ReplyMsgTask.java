/*
 * Handles a single incoming ReplyMsg by turning it into an ask row and an answer row. It
 * acknowledges the packet on the calling thread with one ResponseTask, then stores both rows and
 * refreshes history on a background ProcessTask. Sending is not implemented: postMsg and
 * packageMsg do nothing. The packet's cmid is kept in a field that responseMsg reads, so parsing
 * must set it before the acknowledgement goes out.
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
import net.cylalix.app.country.speech.ToneManager;

/**
 * 问答消息
 *
 */
public class ReplyMsgTask implements Task {

	private Context context;

	/**
	 * Filled by parseMsg from the packet's cmid and echoed back by responseMsg; it stays 0 until a
	 * packet has been parsed.
	 */
	private long cmsgId = 0;

	private Message askMessage;

	private Message answerMessage;

	public ReplyMsgTask(Context context) {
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
		try {
			net.cylalix.app.country.im.protobuf.Message.ReplyMsg.Builder builder = net.cylalix.app.country.im.protobuf.Message.ReplyMsg
					.newBuilder(net.cylalix.app.country.im.protobuf.Message.ReplyMsg
							.parseFrom(data));
			int type = builder.getType();
			int isGroup = builder.getIsGroup();
			String fromId = builder.getFromID();
			String fromName = builder.getRealname();
			String toId = builder.getToID();
			String toName = builder.getToRealName();
			String userType = builder.getUsertype();
			String askMsg = builder.getAskdata();
			String answerMsg = builder.getAnswerdata();
			long askTime = builder.getAskTime();
			long answerTime = builder.getAnswerTime();
			cmsgId = builder.getCmid();
			String msgId = builder.getMsgid();
			builder.getSendTime();
			String meta = builder.getMetadata();
			// Metadata text "42" gives 42; empty or unparsable text keeps 0.
			long metaData = 0;
			if (!TextUtils.isEmpty(meta)) {
				try {
					metaData = Long.valueOf(meta);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// ignore
				}
			}
			// The ask row is stored as sent, timed at askTime, with the to fields as both sender
			// and recipient. The answer row below is stored as received, uses the packet's from
			// fields, and is timed at answerTime.
			askMessage = new Message();
			askMessage.setType(type);
			askMessage.setIsGroup(isGroup);
			// 问答类型toid为字辅导员ID
			askMessage.setFromId(toId);
			askMessage.setFromName(toName);
			askMessage.setToId(toId);
			askMessage.setToName(toName);
			askMessage.setContent(askMsg);
			askMessage.setType(type);
			askMessage.setFromOrTo(Constant.MsgWay.SEND);
			askMessage.setMsgId(msgId);
			askMessage.setCreateTime(askTime);
			askMessage.setState(1);
			askMessage.setMetaData(metaData);
			askMessage.setUserType(userType);
			answerMessage = new Message();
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

			// The acknowledgement is sent synchronously before the rows are queued for storage; it
			// uses the answer row only for its type and msgId.
			responseMsg(answerMessage);
			new ProcessTask().execute(askMessage, answerMessage);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends a single Response with code 1 and action 15 through ResponseTask.postMsg; a null
	 * message sends nothing.
	 */
	private void responseMsg(Message message) {
		if (message != null) {
			ResponseTask resp = new ResponseTask(context);
			resp.setCode(1);
			resp.setType(message.getType());
			resp.setAction(15);
			resp.setContent("msg recive success!");
			resp.setCmsgId(cmsgId);
			resp.setMsgId(message.getMsgId());

			resp.postMsg();
		}
	}

	@SuppressWarnings("rawtypes")
	private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {

		Message message = null;

		@Override
		protected Boolean doInBackground(Message... params) {
			// Parameters must be ask and then answer. Fewer than two means nothing is stored and
			// no notification plays.
			if (params == null || params.length < 2) {
				return false;
			}

			Message askMessage = params[0];
			Message answerMessage = params[1];
			message = answerMessage;

			List<Message> messages = new ArrayList<Message>();
			messages.add(askMessage);
			messages.add(answerMessage);

			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();

			messageDao.insertOrReplaceInTx(messages);

			// 更新历史记录表
			HistoryDao historyDao = daoSession.getHistoryDao();

			// History is written from answerMessage.clone() rather than from the answer row
			// itself, and the id set below is applied to that returned object.
			Message history = answerMessage.clone();
			QueryBuilder<Message> qb = historyDao.queryBuilder();
			int type = history.getType();
			qb.where(HistoryDao.Properties.Type.eq(type));
			// greenDAO's unique() returns null when no history row has this type, which leads to
			// an insert. If more than one row matches, it throws instead of picking one.
			Message hList = qb.unique();
			if (hList == null) {
				historyDao.insertInTx(history);
			} else {
				history.setId(hList.getId());
				historyDao.updateInTx(history);
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success, the Bundle carries packageType 15 and the push broadcast name so
			// listeners refresh history, and the notification tone plays for the answer row.
			if (result != null && result) {
				Bundle bundle = new Bundle();
				bundle.putInt("packageType", 15);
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
