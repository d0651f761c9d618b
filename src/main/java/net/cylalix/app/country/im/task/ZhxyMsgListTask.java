/*
 * Unpacks a protobuf list of open messages and keeps only entries of type 80 or 84, building one
 * received database Message for each. Each kept entry starts its own ProcessTask, which
 * acknowledges the entry and stores it in the message table. It then inserts or updates one
 * history row chosen by type: per sender organisation for 80, and one shared type-16 row for 84.
 * After each task, an EventBus Bundle reports that the history table changed and a notification
 * tone is played. getKeyValue reads the recipient name from the entry's JSON content.
 */
package net.cylalix.app.country.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.protobuf.Message;
import net.cylalix.app.country.speech.ToneManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表拆包
 */
public class ZhxyMsgListTask implements Task {

    private Context context;

    public ZhxyMsgListTask(Context context) {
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
            // Malformed bytes throw InvalidProtocolBufferException, caught below, so no entry of
            // that list is processed.
            Message.OpenMsgList.Builder openMsgList = Message.OpenMsgList.newBuilder(Message.OpenMsgList.parseFrom(messageBodyBytes));

            List<Message.OpenMsg> tmpOpenMsgList = openMsgList.getOpenMsgsList();
            if (tmpOpenMsgList != null) {
                int size = tmpOpenMsgList.size();

                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        Message.OpenMsg openMsg = tmpOpenMsgList.get(i);

                        int type = openMsg.getType();
                        // Entries of any other type, for example type 1, are dropped here without
                        // an acknowledgement.
                        if (type != 84 && type != 80) {
                            continue;
                        }
                        // The flag is set as soon as an accepted type is seen, even if a later
                        // check skips the entry.
                        EyuPreference.I().putBoolean("NOTI_NUM_ISSHOW", true);

                        String msgId = openMsg.getMsgid();
                        String fromId = openMsg.getSender();
                        String fromName = openMsg.getSendername();
                        String toId = openMsg.getTogroup();
                        // A non-empty togroup marks a group message (isGroup 1); otherwise touser
                        // is the target and isGroup is 0.
                        int isGroup = 1;
                        if (TextUtils.isEmpty(toId)) {
                            toId = openMsg.getTouser();
                            isGroup = 0; // 普通消息
                        }
                        String content = openMsg.getContent();
                        Log.d("T9", " outline parseMsg content = " + openMsg.getContent());
                        // The recipient name is not a protobuf field; it is read from the JSON
                        // content.
                        String toName = getKeyValue(content, "toName");
                        long createTime = openMsg.getSendtime();
                        String senderOrgaId = openMsg.getSenderorgaid();
                        String senderorganame = openMsg.getSenderorganame();
                        // 80、81 类型必须带有发送机构信息
                        if ((type == 80 || type == 81)
                                && (TextUtils.isEmpty(senderOrgaId) || TextUtils.isEmpty(senderorganame))) {
                            continue;
                        }
                        String senderorgalogourl = openMsg.getSenderorgalogourl();

                        Log.d("T9", " outline parseMsg senderName = " + fromName + " toUser = " + toId + " isGroup = " + isGroup + " toName = " + toName);

                        // An entry sent by the local user is skipped; later entries in the batch
                        // are still processed.
                        if (fromId.equals(EyuPreference.I().getPersonId())) {
                            continue;
                        }
                        net.cylalix.app.country.db.Message message = new net.cylalix.app.country.db.Message();
                        message.setMsgId(msgId);
                        // For a one-to-one entry addressed to the local user, the roles are
                        // swapped so the local user is stored as fromId; sender A to local user B
                        // gives fromId B and toId A.
                        if (isGroup == 0) {
                            String localId = EyuPreference.I().getPersonId();
                            if (toId.equals(localId)) {
                                message.setFromId(toId);
                                message.setFromName(toName);
                                message.setToId(fromId);
                                message.setToName(fromName);
                            }
                        } else {
                            message.setFromId(fromId);
                            message.setFromName(fromName);
                            message.setToId(toId);
                            message.setToName(toName);
                        }
                        message.setType(type);
                        message.setFromOrTo(Constant.MsgWay.RECEIVE);
                        message.setContent(content);
                        message.setIsGroup(isGroup);
                        message.setCreateTime(createTime);
                        message.setState(1);
                        message.setReadTime(0L);
                        // For type 80 the organisation id is never empty here, because the check
                        // above skipped such entries; a type-84 entry without one gets "default".
                        if (TextUtils.isEmpty(senderOrgaId)) {
                            message.setSubType("default");
                        } else {
                            message.setSubType(senderOrgaId);
                        }
                        message.setSubTypeName(senderorganame);
                        message.setSubTypeImage(senderorgalogourl);

                        // Each accepted entry starts its own ProcessTask, so n accepted entries
                        // give n acknowledgements, n history writes, n events and n tone calls.
                        new ProcessTask(i, size).execute(message);
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    // 目前藉由此方法获取content中的toName
    private String getKeyValue(String content, String key) {
        // Returns the key's string, or "" when the key is absent; empty or non-JSON content is
        // returned unchanged. For example, {"toName":"Class 1"} with key toName gives "Class 1".
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject != null) {
                    // optString yields "" for a missing key, and that empty value is what gets
                    // returned.
                    String value = jsonObject.optString(key);
                    return TextUtils.isEmpty(value) ? "" : value;
                }
            } catch (JSONException e) {
                net.cylalix.app.country.log.Log.d("消息json异常");
            }
        }
        return content;

    }

    /**
     * 回复消息收到
     *
     * @param message
     */
    private void responseMsg(net.cylalix.app.country.db.Message message) {
        if (message != null) {
            ResponseTask resp = new ResponseTask(context);
            resp.setCode(1);
            resp.setType(message.getType());
            resp.setContent("zhxy msg recive success!");
            // Action 80 is used for every acknowledgement here, including type-84 entries.
            resp.setAction(80);
            resp.setMsgId(message.getMsgId());
            resp.postMsg();
        }
    }

    /**
     * 解析数据
     */
    private class ProcessTask extends AsyncTask<net.cylalix.app.country.db.Message, Integer, Boolean> {
        /**
         * Kept as a field so onPostExecute, which only receives the Boolean, can pass the message
         * to ToneManager.
         */
        net.cylalix.app.country.db.Message message = null;

        /**
         * Position of this entry in the list and the list's size, set by parseMsg.
         */
        int index;
        int size;

        public ProcessTask(int index, int size) {
            this.index = index;
            this.size = size;
        }

        @Override
        protected Boolean doInBackground(net.cylalix.app.country.db.Message... params) {
            boolean isSuccess = false;
            if (params == null || params.length == 0) {
                return isSuccess;
            }

            message = params[0];
            // The acknowledgement goes out before the database write, so the sender is answered
            // even if storage fails.
            responseMsg(message);

            DaoSession session = EyuApplication.I.getDaoSession();
            MessageDao dao = session.getMessageDao();
            dao.insertOrReplaceInTx(message);

            // The history row is a clone, so rewriting its type, subType and id does not alter the
            // stored message.
            net.cylalix.app.country.db.Message history = message.clone();
            HistoryDao historyDao = session.getHistoryDao();
            QueryBuilder<net.cylalix.app.country.db.Message> builder = historyDao.queryBuilder();
            int msgType = history.getType();
            String msgSubType = history.getSubType();
            Log.d("T9", "  outline zhxyMsg type  = " + msgType);

            // Matching on type and subType gives each sender organisation its own type-80 history
            // row.
            if (msgType == 80) {
                builder.where(builder.and(HistoryDao.Properties.Type.eq(msgType),
                        HistoryDao.Properties.SubType.eq(msgSubType)));

            } else if (msgType == 82) {

                builder.where(HistoryDao.Properties.ToId.eq(history.getToId()),
                        HistoryDao.Properties.Type.in(0, 1,
                                2, 17,
                                18, 82,
                                254));
                builder.where(HistoryDao.Properties.IsGroup.eq(history.getIsGroup()));
            } else if (msgType == 84) {
                // Type-84 entries are kept in history as type 16 with subType "84", so all of them
                // share one type-16 row.
                history.setSubType(String.valueOf(msgType));
                msgType = 16;
                history.setType(msgType);
                builder.where(HistoryDao.Properties.Type.eq(msgType));
            }

            try {
                // unique() throws when several rows match; the catch only logs it and the task
                // still reports success.
                net.cylalix.app.country.db.Message zhxyMsg = builder.unique();
                Log.d("T9", "  outline zhxyMsg  = " + zhxyMsg);
                if (zhxyMsg == null) {
                    historyDao.insertOrReplaceInTx(history);
                } else {
                    // Reusing the found row's id turns the write into an update, keeping one
                    // history row per matching key.
                    history.setId(zhxyMsg.getId());
                    historyDao.updateInTx(history);
                }

            } catch (Exception e) {
                Log.d("T9", " outline e = " + e.getMessage());
            }

            isSuccess = true;
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess != null && isSuccess) {
                Bundle data = new Bundle();
                data.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                data.putString("operate", "update");
                // Unlike the work-message tasks, this event names the history table.
                data.putString("table", "history");
                EventBus.getDefault().post(data);

                ToneManager toneManager = ToneManager.getInstance(context);
                // The tone plays after the update event has been posted, once for each processed
                // entry.
                toneManager.playNotification(message, true);

            }
        }
    }

}
