/*
 * Handles one pushed system or activity message. parseMsg decodes the protobuf, builds a received,
 * unread Message and starts a background ProcessTask. That task acknowledges the message to the
 * server, stores it, and updates the matching history summary row. On success it posts an EventBus
 * refresh and plays a notification tone. cmsgId is shared between the two steps: parseMsg sets it
 * and the acknowledgement sent from the background reads it.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.MessageIdHelper;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message.SysMsg;
import net.cylalix.app.country.speech.ToneManager;

/**
 * 系统消息推送： 精彩活动，系统消息
 *
 */
public class SysMsgTask implements Task{
    
    /**
     * Deadline read from the payload and kept on this instance.
     */
    private long deadLine;
    private Context context;
    /**
     * Client message id of the latest parse; responseMsg echoes it in the acknowledgement.
     */
    private Long cmsgId;

    public SysMsgTask(Context context){
        this.context=context;
    }

    /**
     * This task only consumes server pushes, so postMsg does nothing.
     */
    @Override
    public void postMsg() {
    }

    /**
     * Nothing is ever packaged for sending from this task, so null is returned.
     */
    @Override
    public NetMessageData packageMsg() {
        return null;
    }

    @Override
    synchronized public void parseMsg(byte[] data) {
        try {
            // A malformed payload throws InvalidProtocolBufferException, caught below, so no task
            // is started and nothing is acknowledged.
            SysMsg.Builder builder = SysMsg.newBuilder(SysMsg.parseFrom(data));
            String msgId = builder.getMsgid();
            int type = builder.getType();
            int isGroup = builder.getIsGroup();
            String fromId = builder.getFromID();
            String fromName = builder.getRealname();
            String toId = builder.getToID();
            String content = builder.getData().toStringUtf8();
            String toName = builder.getToRealName();
            String userType = builder.getUsertype();
            cmsgId = builder.getCmid();
            long createTime = builder.getSendTime();
            // Metadata string "42" gives 42; an empty or non-numeric value keeps 0 after the
            // exception is logged.
            Long metaData = 0l;
            String meta = builder.getMetadata();
            if(!TextUtils.isEmpty(meta)) {
                try {
                    metaData = Long.valueOf(meta);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            deadLine = builder.getDeadline();

            net.cylalix.app.country.db.Message message = new net.cylalix.app.country.db.Message();
            message.setMsgId(msgId);
            message.setFromId(fromId);
            message.setFromName(fromName);
            message.setToId(toId);
            message.setToName(toName);
            message.setUserType(userType);
            // Folding type 20 into 22 lets both share the system-message summary row.
            if(type == 20){
                message.setType(22);//类型20归入系统消息
            }else{
                message.setType(type);
            }
            message.setIsGroup(isGroup);
            message.setFromOrTo(Constant.MsgWay.RECEIVE);
            message.setContent(content);
            message.setCreateTime(createTime);
            message.setReadTime(0L);//未读消息
            message.setState(1);
            message.setMetaData(metaData);

            // Acknowledgement, storage and history updates all happen inside this background task.
            new ProcessTask().execute(message);//异步处理数据库消息
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }
    /**
     * Acknowledges with code 1 and action 16, using the stored type rather than the raw one (so a
     * received 20 is reported as 22) and the cmsgId field.
     */
    private void responseMsg(net.cylalix.app.country.db.Message message){
        if(message != null){
            ResponseTask resp = new ResponseTask(context);
            resp.setCode(1);
            resp.setType(message.getType());
            resp.setAction(16);
            resp.setContent("msg recive success!");
            resp.setCmsgId(cmsgId);
            resp.setMsgId(message.getMsgId());
            resp.postMsg();
        }

    }

    /**
     * The message is kept in a field so onPostExecute can pass the same message to the tone
     * manager.
     */
    private class ProcessTask extends AsyncTask<net.cylalix.app.country.db.Message, Integer, Boolean>{
        int type = 20;
        net.cylalix.app.country.db.Message message = null;
        @Override
        protected Boolean doInBackground(net.cylalix.app.country.db.Message... params) {
            Boolean b = false;
            if(params == null || params.length ==0){
                return b;
            }
            message = params[0];
            //回复
            responseMsg(message);
            type = message.getType();
            String msgId = message.getMsgId();
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            // Insert-or-replace overwrites any stored row with the same key.
            messageDao.insertOrReplaceInTx(message);

            //保存到历史记录表
            net.cylalix.app.country.db.Message history = message.clone();

            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<net.cylalix.app.country.db.Message> hQb = historyDao.queryBuilder();
            // System messages keep one history row per type: an existing row's id is reused and
            // the row is overwritten, otherwise the copy is inserted.
            if(type == 20||type == 22){
                hQb.where(HistoryDao.Properties.Type.eq(type));
                net.cylalix.app.country.db.Message sysMsg = hQb.unique();
                if(sysMsg == null){
                    historyDao.insertOrReplaceInTx(history);
                }else{
                    history.setId(sysMsg.getId());
                    historyDao.updateInTx(history);
                }
            }else if(type==21){
                //精彩活动被归并到同一条历史记录中
                hQb.where(HistoryDao.Properties.Type.eq(23));
                net.cylalix.app.country.db.Message actMsg = hQb.unique();
                // With no activity summary yet, a new type-23 row is created with a generated id
                // and fixed sender and title; otherwise the existing row takes this message's time
                // and content. Here a createTime of 0 is stored as received.
                if(actMsg == null){
                    net.cylalix.app.country.db.Message ehistory = new net.cylalix.app.country.db.Message();
                    ehistory.setMsgId(MessageIdHelper.getMe().getStringId());
                    ehistory.setContent(message.getContent());
                    ehistory.setFromOrTo(Constant.MsgWay.RECEIVE);
                    ehistory.setType(23);
                    ehistory.setIsGroup(0);
                    ehistory.setFromId("888888");
                    ehistory.setFromName("系统管理员");
                    ehistory.setToId("888888");
                    ehistory.setToName("精彩活动");
                    ehistory.setCreateTime(message.getCreateTime());
                    ehistory.setTopTime(0L);//精彩消息不置顶
                    historyDao.insertOrReplaceInTx(ehistory);
                }else{
                    actMsg.setCreateTime(message.getCreateTime());
                    actMsg.setContent(message.getContent());
                    historyDao.update(actMsg);
                }
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // Only a true result triggers the history refresh event and the notification tone.
            if(result != null && result){

                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
                ToneManager toneManager = ToneManager.getInstance(context);
                toneManager.playNotification(message,true);
            }
        }

    }
}
