/*
 * Handles a pushed batch of system and activity notifications. parseMsg decodes the protobuf list
 * and turns each entry into a local Message with parseSysMsg. It acknowledges the converted
 * entries in one ResponseListTask and then hands the batch to a background ProcessTask. That task
 * stores every message and refreshes one summary row in the history table for system messages
 * (type 22) and one for activities (type 23). On success it posts an EventBus bundle so history
 * views can reload.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.MessageIdHelper;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message.SysMsg;
import net.cylalix.app.country.im.protobuf.Message.SysMsgList;

/**
 * 系统消息列表推送： 精彩活动，系统消息等
 *
 */
public class SysMsgListTask implements Task{
    
    /**
     * Batch built by the latest parseMsg call; a fresh list is assigned on each call and passed as
     * the argument to ProcessTask.
     */
    private List<Message> messages;
    private Context context;
    private int packageType;

    public SysMsgListTask(Context context){
        this.context=context;
    }

    /**
     * This task only consumes server pushes, so it has nothing to send and postMsg does nothing.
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
            // A malformed payload throws InvalidProtocolBufferException, which is caught below, so
            // nothing is stored or acknowledged for that frame.
            SysMsgList.Builder builder = SysMsgList.newBuilder(SysMsgList.parseFrom(data));
            this.packageType = builder.getType();
            List<SysMsg> sysMsgList = builder.getSysMsgList();
            messages = new ArrayList<Message>();
            List<ResponseTask> respTask = new ArrayList<ResponseTask>();
            // A missing or empty list skips both the acknowledgement and the database step
            // entirely.
            if(sysMsgList != null && sysMsgList.size() > 0){
                for(SysMsg sysMsg : sysMsgList){
                    Message m = parseSysMsg(sysMsg);
                    // parseSysMsg always returns a new Message, so every entry gets one
                    // acknowledgement with code 1 and action 16, echoing the entry's raw type,
                    // client message id and server message id.
                    if(m != null){
                        messages.add(m);
                        ResponseTask resp = new ResponseTask(context);
                        resp.setCode(1);
                        resp.setType(sysMsg.getType());
                        resp.setAction(16);
                        resp.setContent("msg recive success!");
                        resp.setCmsgId(sysMsg.getCmid());
                        resp.setMsgId(sysMsg.getMsgid());
                        respTask.add(resp);
                    }
                }
                // Acknowledgements go out before the background store is started, so they do not
                // depend on the database result.
                responseMsg(respTask);
                new ProcessTask().execute(messages);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }
    /**
     * Sends all acknowledgements as a single list message; an empty or null list sends nothing.
     */
    private void responseMsg(List<ResponseTask> respTask)
    {
        if(respTask != null && respTask.size() != 0)
        {
            ResponseListTask respListTask= new ResponseListTask(context);
            respListTask.setResponseTask(respTask);
            respListTask.postMsg();
        }

    }

    /**
     * Maps one protobuf entry to a received, unread Message with state 1, copying sender,
     * receiver, UTF-8 content, send time and user type.
     */
    public Message parseSysMsg(SysMsg sysMsg)
    {
        int type = sysMsg.getType();
        int isGroup = sysMsg.getIsGroup();
        String fromId = sysMsg.getFromID();
        String toId = sysMsg.getToID();
        String content = sysMsg.getData().toStringUtf8();
        long cmsgId = sysMsg.getCmid();
        String msgId = sysMsg.getMsgid();
        long sendTime = sysMsg.getSendTime();
        String fromName = sysMsg.getRealname();
        // Metadata arrives as a string: "42" gives 42, while an empty or non-numeric value leaves
        // 0 after the exception is logged.
        long metaData = 0;
        String meta = sysMsg.getMetadata();
        if(!TextUtils.isEmpty(meta)){
            try {
                metaData = Long.valueOf(meta);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String toName = sysMsg.getToRealName();
        String userType = sysMsg.getUsertype();
        Message message = new Message();
        // Activities (type 21) get topTime set to the current time when received.
        if(type == 21){
            message.setTopTime(System.currentTimeMillis());//精彩活动置顶
        }
        // Type 20 is stored as 22, so both land in the same system-message summary row later.
        if(type == 20){
            message.setType(22);//类型20归入系统消息
        }else{
            message.setType(type);
        }
        message.setIsGroup(isGroup);
        message.setFromId(fromId);
        message.setFromName(fromName);
        message.setToId(toId);
        message.setToName(toName);
        message.setContent(content);
        message.setFromOrTo(Constant.MsgWay.RECEIVE);
        message.setMsgId(msgId);
        message.setCreateTime(sendTime);
        message.setReadTime(0L);//未读
        message.setState(1);
        message.setMetaData(metaData);
        message.setUserType(userType);

        return message;
    }

    /**
     * Runs the database work off the calling thread and returns true once storage is done, or
     * false for a missing or empty batch.
     */
    private class ProcessTask extends AsyncTask<List<Message>, Integer, Boolean>{

        @Override
        protected Boolean doInBackground(List<Message>... params) {
            Boolean b = false;
            if(params == null || params.length ==0){
                return b;
            }
            List<Message> messages = params[0];
            if(messages == null || messages.size()==0){
                return b;
            }

            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            // All messages are written in one transaction; insert-or-replace overwrites any stored
            // row with the same key.
            messageDao.insertOrReplaceInTx(messages);
            List<Message> sm = new ArrayList<Message>();
            List<Message> am = new ArrayList<Message>();
            // Only types 21 and 22 feed the summaries; messages of other types are stored but
            // affect no history row.
            for(Message m : messages){
                int type = m.getType();
                if(type == 21){
                    am.add(m);
                }else if(type==22){
                    sm.add(m);
                }
            }

            HistoryDao historyDao = daoSession.getHistoryDao();
            // The newest system message becomes the single type-22 history row. For example,
            // createTimes 100 and 300 sort to 300 first, so the 300 message is copied. An existing
            // row keeps its id and is overwritten; otherwise a new row is inserted.
            if(sm!=null && sm.size() > 0){
                Collections.sort(sm, comparator);
                Message sHistory = sm.get(0).clone();
                QueryBuilder<Message> shistoryQb = historyDao.queryBuilder();
                shistoryQb.where(HistoryDao.Properties.Type.eq(22));
                Message slist = shistoryQb.unique();
                if(slist == null){
                    historyDao.insertOrReplace(sHistory);
                }else{
                    sHistory.setId(slist.getId());
                    historyDao.updateInTx(sHistory);
                }
            }

            // The activity summary row is looked up even when the batch has no activities;
            // unique() expects at most one type-23 row.
            QueryBuilder<Message> eQb = historyDao.queryBuilder();
            eQb.where(HistoryDao.Properties.Type.eq(23));
            Message actMsg = eQb.unique();
            // Activities collapse into one history row whose content and time come from the first
            // activity in batch order. A createTime of 0 is replaced by the current time. A new
            // row gets a generated id and fixed sender and title fields.
            if(am!=null && am.size()>0){
                long createTime = am.get(0).getCreateTime();
                if(actMsg == null){
                    Message history = new Message();
                    history.setMsgId(MessageIdHelper.getMe().getStringId());
                    history.setContent(am.get(0).getContent());
                    history.setFromOrTo(Constant.MsgWay.RECEIVE);
                    history.setType(23);
                    history.setIsGroup(0);
                    history.setFromId("888888");
                    history.setFromName("系统管理员");
                    history.setToId("888888");
                    history.setToName("精彩活动");
                    createTime = createTime == 0 ? System.currentTimeMillis() : createTime;
                    history.setCreateTime(createTime);
                    history.setTopTime(0L);
                    historyDao.insertOrReplaceInTx(history);
                }else{
                    createTime = createTime == 0 ? System.currentTimeMillis() : createTime;
                    actMsg.setCreateTime(createTime);
                    actMsg.setContent(am.get(0).getContent());
                    historyDao.update(actMsg);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success a Bundle on EventBus tells listeners that the history table changed.
            if(result != null && result){
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
            }
        }

    }
    // 按创建时间倒序
    static Comparator<Message> comparator = new Comparator<Message>(){
        // Newest first: for lhs 100 and rhs 200, Long.compare(200, 100) is positive, so lhs sorts
        // after rhs.
        @Override
        public int compare(Message lhs, Message rhs) {
            long lhsTime = lhs.getCreateTime();
            long rhsTime = rhs.getCreateTime();
            return Long.compare(rhsTime, lhsTime);
        }

    };
}
