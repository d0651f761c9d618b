/*
 * Parses a protobuf batch of work messages and turns each entry into a received database Message,
 * then acknowledges the whole batch through one ResponseListTask on a new thread. The converted
 * messages go to a background ProcessTask. It stores them in the message table and makes the
 * batch's last entry the single type-91 history row. When that finishes, an EventBus Bundle tells
 * listeners the homework table changed. The task only handles incoming data: postMsg is empty and
 * packageMsg returns null.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message;

/**
 * 批量作业消息
 */
public class WorkMsgListTask implements Task {

    /**
     * Passed to every ResponseTask and to the ResponseListTask that carries the acknowledgements.
     */
    private Context context;

    public WorkMsgListTask(Context context) {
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
    public void parseMsg(byte[] messageBodyBytes) {
        try {
            // Malformed bytes throw InvalidProtocolBufferException, caught below, so nothing from
            // that batch is acknowledged or stored.
            Message.WorkMsgList.Builder command = Message.WorkMsgList.newBuilder(Message.WorkMsgList.parseFrom(messageBodyBytes));
            List<Message.WorkMsg> workMsgList = command.getWorkMsgList();

            // The messages are gathered in a LinkedHashSet. Its iteration order follows arrival
            // order, so the list handed to ProcessTask is in batch order.
            Set<net.cylalix.app.country.db.Message> messages = new LinkedHashSet<net.cylalix.app.country.db.Message>();
            List<ResponseTask> respTask = new ArrayList<ResponseTask>();
            // An empty batch sends no acknowledgement and starts no ProcessTask.
            if (workMsgList != null && workMsgList.size() > 0) {
                for (Message.WorkMsg openMsg : workMsgList) {
                    net.cylalix.app.country.db.Message message = new net.cylalix.app.country.db.Message();
                    message.setMsgId(openMsg.getMsgid());
                    message.setFromId(openMsg.getFromid());
                    message.setFromName(openMsg.getFromrealname());
                    message.setToId(openMsg.getToid());
                    // The numeric user type is stored as text, so 2 becomes "2".
                    message.setUserType(String.valueOf(openMsg.getUsertype()));
                    message.setType(openMsg.getType());
                    message.setFromOrTo(Constant.MsgWay.RECEIVE);
                    message.setContent(openMsg.getMsg());
                    message.setCreateTime(openMsg.getSendtime());
                    // Every entry is stored as received, with state 1 and read time 0.
                    message.setState(1);
                    message.setReadTime(0L);
                    messages.add(message);

                    /** 回复消息收到 */
                    ResponseTask resp = new ResponseTask(context);
                    resp.setCode(1);
                    resp.setType(message.getType());
                    resp.setContent("work msg recive success!");
                    // Action 91 is fixed for every acknowledgement here, whatever type the message
                    // carries.
                    resp.setAction(91);
                    resp.setMsgId(message.getMsgId());
                    respTask.add(resp);

                }
                /** 回复消息收到 */
                responseMsg(respTask);
                // Acknowledgements are started before storage begins, so they do not wait for the
                // database write.
                new ProcessTask().execute(new ArrayList<net.cylalix.app.country.db.Message>(messages));
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

    /**
     * 回复消息收到
     *
     * @param respTask
     */
    private void responseMsg(final List<ResponseTask> respTask) {
        // The send runs on its own thread so parseMsg returns without waiting for the network.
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
     * 解析作业数据
     */
    private class ProcessTask extends AsyncTask<List<net.cylalix.app.country.db.Message>, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(List<net.cylalix.app.country.db.Message>... params) {
            boolean isSuccess = false;
            if (params == null || params.length == 0) {
                return isSuccess;
            }

            List<net.cylalix.app.country.db.Message> msgs = params[0];
            if (msgs == null || msgs.size() == 0) {
                return isSuccess;
            }

            DaoSession session = EyuApplication.I.getDaoSession();
            MessageDao dao = session.getMessageDao();
            // The whole batch is written in one transaction before the history row is touched.
            dao.insertOrReplaceInTx(msgs);

            int size = msgs.size();
            net.cylalix.app.country.db.Message history = null;
            // The last element is used in both branches: with three messages, index 2 becomes the
            // history row; with one, index 0.
            if (size == 1) {
                history = msgs.get(0);
            } else {
                history = msgs.get(size - 1);
            }

            HistoryDao historyDao = session.getHistoryDao();
            QueryBuilder<net.cylalix.app.country.db.Message> builder = historyDao.queryBuilder();
            // Only one history row of type 91 is expected; unique() throws if several match, and
            // the catch below only logs it.
            builder.where(HistoryDao.Properties.Type.eq(91));
            try {
                net.cylalix.app.country.db.Message workMsg = builder.unique();
                if (workMsg == null) {
                    historyDao.insertOrReplaceInTx(history);
                } else {
                    // 作业助手置顶：沿用已有记录的id
                    history.setId(workMsg.getId());
                    // Updating under the existing id keeps a single type-91 history row instead of
                    // adding one per batch.
                    historyDao.updateInTx(history);
                }
            } catch (Exception e) {
                Log.d("T9", "  e  = " + e.getMessage());
            }

            // The result is true even when the history step threw, so the update event still
            // fires.
            isSuccess = true;
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess != null && isSuccess) {
                Bundle data = new Bundle();
                data.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                data.putString("operate", "update");
                data.putString("table", "homework");
                // Listeners receive a plain Bundle; the "table" value tells them the homework data
                // changed.
                EventBus.getDefault().post(data);
            }
        }
    }
}
