/*
 * Handles one incoming work message. parseMsg decodes the protobuf, builds a received database
 * Message and passes it to ProcessTask. In the background, ProcessTask acknowledges receipt,
 * stores the message and keeps the single type-91 history row pointing at it. On completion,
 * onPostExecute reads the content as HomeworkMsgItem JSON and, for categories 3 or 4, raises a
 * per-person counter for non-teacher users. It then posts an EventBus update for the homework
 * table and plays a work notification tone.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.HomeworkMsgItem;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.speech.ToneManager;
import net.cylalix.app.country.ui.UserType;

/**
 * 作业消息（包括作业通知、作业提醒、班级作业公告）
 */
public class WorkMsgTask implements Task {

    private Context context;

    private Message message;

    private String msg;

    public WorkMsgTask(Context context) {
        this.context = context;
    }

    public WorkMsgTask(Context context, Message message, String msg) {
        this.context = context;
        this.message = message;
        this.msg = msg;
    }

    @Override
    public void postMsg() {
        IMConnectorManager.getInstance().send(packageMsg());
    }

    @Override
    public NetMessageData packageMsg() {
        net.cylalix.app.country.im.protobuf.Message.WorkMsg.Builder command = net.cylalix.app.country.im.protobuf.Message.WorkMsg.newBuilder();
        return null;
    }

    @Override
    public void parseMsg(byte[] messageBodyBytes) {
        try {
            net.cylalix.app.country.im.protobuf.Message.WorkMsg.Builder command = net.cylalix.app.country.im.protobuf.Message.WorkMsg.newBuilder(net.cylalix.app.country.im.protobuf.Message.WorkMsg.parseFrom(messageBodyBytes));
            String msgId = command.getMsgid();
            String fromId = command.getFromid();
            String fromName = command.getFromrealname();
            String toId = command.getToid();
            int userType = command.getUsertype();
            // Content stays empty unless the type is 91, so messages of any other type are stored
            // with empty content.
            String content = "";
            int type = command.getType();
            long createTime = command.getSendtime();
            switch (type) {
                case 91:
                    content = command.getMsg();
                    // Only a type-91 message sets the NOTI_NUM_ISSHOW preference to true, and it
                    // does so before storage starts.
                    EyuPreference.I().putBoolean("NOTI_NUM_ISSHOW", true);
                    break;

                default:
                    break;
            }

            Message message = new Message();
            message.setMsgId(msgId);
            message.setFromId(fromId);
            message.setFromName(fromName);
            message.setToId(toId);
            message.setUserType(String.valueOf(userType));
            message.setType(type);
            message.setFromOrTo(Constant.MsgWay.RECEIVE);
            message.setContent(content);
            message.setCreateTime(createTime);
            message.setState(1);
            message.setReadTime(0L);

            // Acknowledgement, storage and the history update all happen inside ProcessTask, not
            // on the calling thread.
            new ProcessTask().execute(message);

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

    /**
     * 回复消息收到
     *
     * @param message
     */
    private void responseMsg(Message message) {
        // A null message sends nothing.
        if (message != null) {
            ResponseTask resp = new ResponseTask(context);
            resp.setCode(1);
            resp.setType(message.getType());
            resp.setContent("work msg recive success!");
            // Action 91 is sent whatever type the message carries.
            resp.setAction(91);
            resp.setMsgId(message.getMsgId());
            resp.postMsg();
        }
    }

    /**
     * 解析作业数据
     */
    private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {

        /**
         * Kept as a field because onPostExecute only receives the Boolean, yet needs the content
         * and the message for the tone.
         */
        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {
            boolean isSuccess = false;
            if (params == null || params.length == 0) {
                return isSuccess;
            }

            message = params[0];
            // The acknowledgement is sent before the database write, so the sender is answered
            // even if storage later fails.
            responseMsg(message);

            DaoSession session = EyuApplication.I.getDaoSession();
            MessageDao dao = session.getMessageDao();
            dao.insertOrReplaceInTx(message);

            // The history row is a clone, so giving it the existing history row's id does not
            // alter the message just stored.
            Message history = message.clone();
            HistoryDao historyDao = session.getHistoryDao();
            QueryBuilder<Message> builder = historyDao.queryBuilder();
            builder.where(HistoryDao.Properties.Type.eq(91));
            try {
                // unique() throws when more than one type-91 history row exists; the catch only
                // logs it and the task still returns true.
                Message workMsg = builder.unique();
                if (workMsg == null) {
                    historyDao.insertOrReplaceInTx(history);
                } else {
                    history.setId(workMsg.getId());
                    historyDao.updateInTx(history);
                }
            } catch (Exception e) {
                Log.d("T9", "  e  = " + e.getMessage());
            }

            isSuccess = true;
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess != null && isSuccess) {
                Type type = new TypeToken<HomeworkMsgItem>() {
                }.getType();

                // Gson returns null for empty content, which is what non-91 messages carry, so
                // such messages skip the counter.
                HomeworkMsgItem item = new Gson().fromJson(message.getContent(), type);
                if (item != null && (item.getCatagoryid().equals("3") || item.getCatagoryid().equals("4"))) {

                    JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
                    if (!mJyUser.getUsertype().equals(UserType.TEACHER.toString())) {
                        // The key is a fixed prefix plus the person id, so each user on the device
                        // has a separate count starting at 0; a stored 2 becomes 3.
                        int count = EyuPreference.I().getInt("net.cylalix.app.eyu.broadcast.WORKother" + mJyUser.getPersonid(), 0);
                        EyuPreference.I().putInt("net.cylalix.app.eyu.broadcast.WORKother" + mJyUser.getPersonid(), count + 1);
                    }
                }

                Bundle data = new Bundle();
                data.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                data.putString("operate", "update");
                data.putString("table", "homework");
                // The extra "work" key is set only here, not in the batch task's event, so
                // listeners can tell a single work push from a batch.
                data.putString("work", "net.cylalix.app.eyu.broadcast.WORK");
                EventBus.getDefault().post(data);

                ToneManager toneManager = ToneManager.getInstance(context);
                // The tone plays after the update event has been posted.
                toneManager.playWorkNotification(message);
            }
        }
    }
}
