/*
 * Turns a pushed feed message into a Message row and records it both in the message table and in
 * the per-type history table. parseMsg parses the "feed" field as a second JSON object to get the
 * id, subtype and operator, and sets a preference flag. It marks the message read when the
 * operator is the logged-in user. ProcessTask then does the database writes. On success it posts
 * an EventBus Bundle telling listeners the history table changed. The static lock1 wraps the
 * history read-then-write step.
 */
package net.cylalix.app.country.getui.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiSpatailMsgTask implements GeTuiTask {

    private Context context;
    /**
     * Public and static, so every ProcessTask of this class shares one monitor around the history
     * lookup and upsert.
     */
    public static final Object lock1 = new Object();

    public GeTuiSpatailMsgTask(Context context) {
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
    public void parseMsg(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);

            int type = jsonObject.optInt("category");
            long createTime = jsonObject.optLong("createtime");
            String senderorganame = jsonObject.optString("senderorganame");
            // "feed" holds JSON as a string. It is stored verbatim as the content and also parsed
            // below. A missing feed gives an empty string, so new JSONObject throws and the catch
            // drops the message before anything is written.
            String content = jsonObject.optString("feed");

            JSONObject jsonSubObject = new JSONObject(content);
            String msgId = jsonSubObject.optString("fid");
            String subtype = jsonSubObject.optString("type");
            String operatorid = jsonSubObject.optString("operatorid");

            // The flag is set before any database write, so it stays true even if the later write
            // fails.
            EyuPreference.I().putBoolean("NOTI_NUM_ISSHOW",true);
            Message message = new Message();
            message.setMsgId(msgId);
            message.setType(type);
            message.setSubType(subtype);
            message.setFromOrTo(Constant.MsgWay.RECEIVE);
            message.setContent(content);
            message.setCreateTime(createTime);
            message.setTopTime(createTime);

            // 自己操作产生的动态直接标记为已读
            JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
            // A null personid or a user object that cannot be read throws here, and the catch
            // drops the message.
            if (user.getPersonid().equals(operatorid)) {
                message.setReadTime(System.currentTimeMillis());
            } else {
                // A read time of 0 leaves the message unread. The branch above uses the current
                // time instead.
                message.setReadTime(0L);
            }

            message.setSubTypeName(senderorganame);

            // execute passes the message as params[0] to doInBackground, and its Boolean result
            // goes to onPostExecute. parseMsg does not look at that result.
            new ProcessTask().execute(message);
        } catch (Exception jse) {
            jse.printStackTrace();
        }

    }

    private int getKeyValue(String json, String key) {
        int s = 0;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    s = jsonObject.optInt(key);
                }
            } catch (JSONException jse) {

            }
        }
        return s;
    }


    /**
     * 获取字符串
     *
     * @param json
     * @param key
     * @return key 对应的字符串, json 为空时返回原值
     */
    private String getStringKeyValue(String json, String key) {
        String s = json;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    s = jsonObject.optString(key);
                }
            } catch (JSONException jse) {

            }
        }
        return s;
    }


    private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {

        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {

            boolean result = false;
            // With no parameter, nothing is written and false is returned, so no event is posted.
            if (params != null && params.length != 0) {
                message = params[0];
                DaoSession ds = EyuApplication.I.getDaoSession();
                MessageDao messageDao = ds.getMessageDao();
                QueryBuilder<Message> spatialQb = messageDao.queryBuilder();
                spatialQb.where(MessageDao.Properties.MsgId.eq(message.getMsgId()));
                // If a row with this msgId already exists, the incoming message is saved with
                // msgId "SPATIAL" instead. For example, a second push with fid "a1" is written
                // under "SPATIAL", not "a1".
                if (spatialQb.buildCount().count() > 0) {
                    message.setMsgId("SPATIAL");
                }
                messageDao.insertOrReplaceInTx(message);

                synchronized (lock1) {
                    // The clone is taken after the msgId change, so the history entry carries the
                    // same msgId, possibly "SPATIAL".
                    Message history = message.clone();

                    HistoryDao historyDao = ds.getHistoryDao();
                    QueryBuilder<Message> qb = historyDao.queryBuilder();
                    int type = history.getType();
                    // One history row per type is assumed. If more than one matches, unique()
                    // throws, the error is logged and the task reports failure, so no event fires.
                    qb.where(HistoryDao.Properties.Type.eq(type));
                    try {
                        Message existing = qb.unique();
                        if (existing == null) {
                            // This is the first message of this type, so a new history row is
                            // inserted.
                            historyDao.insertOrReplaceInTx(history);
                        } else {
                            // Reusing the existing row's id makes updateInTx overwrite that row.
                            // History therefore keeps one entry per type, holding the latest
                            // message.
                            history.setId(existing.getId());
                            historyDao.updateInTx(history);
                        }

                    } catch (Exception e) {
                        Log.d("T9", "  e  = " + e.getMessage());
                        // Returning from inside the synchronized block releases lock1. The message
                        // row written above stays in place even though the task reports failure.
                        return false;
                    }


                }
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result != null && result) {
                Bundle data = new Bundle();
                // Subscribers match on these three strings. Only the history table is named,
                // although the message table was written too. No notification sound is played
                // here, unlike the letter and system tasks.
                data.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                data.putString("operate", "update");
                data.putString("table", "history");
                EventBus.getDefault().post(data);

            }

        }
    }
}
