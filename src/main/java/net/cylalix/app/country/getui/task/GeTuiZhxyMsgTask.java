/*
 * Turns a pushed JSON payload into a stored Message row and a per-type history row, then announces
 * it. parseMsg reads the payload fields and lets the nested notice object change the type or
 * msgId. It then builds a Message that carries the raw JSON as content and hands it to
 * ProcessTask. ProcessTask does the database writes while holding the static lock1, which every
 * instance shares. On success it posts an EventBus bundle and plays a notification tone. postMsg
 * and packageMsg do nothing here.
 */
package net.cylalix.app.country.getui.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.speech.ToneManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiZhxyMsgTask implements GeTuiTask{
    private Context context;
    /**
     * Static, so ProcessTask instances from every GeTuiZhxyMsgTask serialize their Message and
     * History writes on one monitor.
     */
    public final static Object lock1 = new Object();
    public GeTuiZhxyMsgTask(Context context) {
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
    public void parseMsg(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt, optString and optLong return 0 or an empty string for missing keys, so a
            // payload with no category gets type 0 and throws nothing.
            int type = jsonObject.optInt("category");
            String msgId = jsonObject.optString("msgid");
            String sender = jsonObject.optString("sender");
            long createTime = jsonObject.optLong("createtime");
            String senderOrgaId = jsonObject.optString("senderorgaid");

            String senderorganame = jsonObject.optString("senderorganame");
            String senderorgalogourl = jsonObject.optString("senderorgalogourl");
            String msgtype = jsonObject.optString("msgtype");
            
            // notice holds a second JSON document as a string; a malformed one is only logged,
            // leaving notice_type 0 and noticeMsgId null, so the message is still stored.
            String notice=jsonObject.optString("notice");
            int  notice_type = 0;
            String noticeMsgId = null;
            if(!TextUtils.isEmpty(notice))
            {
            	try {
            		JSONObject noticejsonObject = new JSONObject(notice);
            		if(noticejsonObject!=null)
            		{
            			if(noticejsonObject.has("noticeType"))
            			{
            				notice_type = noticejsonObject.getInt("noticeType");
            			}
            			if(noticejsonObject.has("noticeMsgId"))
            			{
            				noticeMsgId = noticejsonObject.getString("noticeMsgId");
            			}
            		}
                } catch (JSONException e) {
                    Log.d("消息notice json异常");
                }
            }

            android.util.Log.d("T9", " notice_type = "+notice_type);
            EyuPreference.I().putBoolean("NOTI_NUM_ISSHOW", true);
            
            // A notice of type 6 overrides the category, e.g. category 84 with noticeType 6
            // becomes type 87; because this runs before the msgId check below, such a message
            // keeps its own msgid.
            if(notice_type ==6)
            {
            	type =87;
            }

            if(type ==84 && !TextUtils.isEmpty(noticeMsgId))//通告类消息 msgid要用noticeMsgId
            {
            	msgId = noticeMsgId;
            }
           
            
            Message message = new Message();
            message.setMsgId(msgId);
            message.setFromId(sender);
            message.setType(type);
            message.setFromOrTo(Constant.MsgWay.RECEIVE);
            // The whole raw payload is kept as content, not just selected fields.
            message.setContent(data);
            message.setCreateTime(createTime);
            message.setState(1);
            message.setReadTime(0L);
            if (TextUtils.isEmpty(senderOrgaId)) {
                message.setSubType("default");
            }else {
                message.setSubType(senderOrgaId);
            }

            // The stored subType ends up as "1," plus the organisation id when sender is empty and
            // "0," plus it otherwise; e.g. an empty sender and senderorgaid "7" give "1,7", and a
            // missing senderorgaid gives "1,".
            if (TextUtils.isEmpty(sender)) {
                message.setSubType("1,"+senderOrgaId);

            } else {
                message.setSubType("0,"+senderOrgaId);
            }
            message.setSubTypeName(senderorganame);
            message.setSubTypeImage(senderorgalogourl);
            // Database work is handed to ProcessTask with the fully built message.
            new ProcessTask().execute(message);
        } catch (Exception e) {
            // Any exception before the hand-off, such as an invalid top-level JSON, is printed and
            // nothing is stored or announced.
            e.printStackTrace();

        }

    }
    
    /**
     * Returns str unchanged when it is empty or not valid JSON, an empty string when key is
     * missing or empty, and the key's value otherwise; e.g. ("{\"a\":\"x\"}", "a") gives "x" and
     * ("{}", "a") gives "".
     */
    private String getKeyValue(String str,String key)
    {
    	String value = str;
    	if(!TextUtils.isEmpty(str))
    	{
    		try {
        		JSONObject jsonObject = new JSONObject(str);
        		if(jsonObject!=null)
        		{
        			String keydata = jsonObject.optString(key);
        			if(TextUtils.isEmpty(keydata))
        			{
        				value = "";
        			}
        			else
        			{
        				value = keydata;
        			}
        		}
            } catch (JSONException e) {
                Log.d("消息json异常");
            }
    	}

    	return value;
    }

    /**
     * message is kept as a field so onPostExecute can hand the same object to ToneManager after
     * the background step.
     */
    private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {

        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {
            // Called with no message, the task reports failure and posts nothing.
            if (params == null || params.length == 0) {
                return false;
            }

            message = params[0];

            // The duplicate check and insert run under the lock too: tasks run in parallel, so a
            // push delivered twice in a row was otherwise stored twice.
            synchronized (lock1) {
            // 更新Message表
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> message_qb = messageDao.queryBuilder();
            // A row counts as a duplicate only when both type and msgId match, so the same msgid
            // under another type is still inserted.
            message_qb.where(MessageDao.Properties.Type.eq(message.getType()),MessageDao.Properties.MsgId.eq(message.getMsgId()));

            if (message_qb.buildCount().count() == 0) {
                messageDao.insertOrReplaceInTx(message);
            }

                // The history row is a clone, so the type and subType rewrite below leaves message
                // untouched for the tone manager.
                Message history = message.clone();

                HistoryDao historyDao = daoSession.getHistoryDao();
                QueryBuilder<Message> qb = historyDao.queryBuilder();
                int type = history.getType();
                String subType = history.getSubType();
                // Only type 84 is rewritten: its clone gets subType "84" and type 16 and is
                // matched against history rows of type 16. Every other type, 80 and 87 included,
                // is matched by its own type, so history keeps at most one row per type.
                if(type == 80){
                    qb.where(HistoryDao.Properties.Type.eq(type));
                }else if(type == 84){
                    history.setSubType(String.valueOf(type));
                    type = 16;
                    history.setType(type);
                    qb.where(HistoryDao.Properties.Type.eq(type));
                }else if(type == 87){
                    qb.where(HistoryDao.Properties.Type.eq(type));
                }else{
                    qb.where(HistoryDao.Properties.Type.eq(type));
                }

                try {
                    // unique() throws when more than one history row has this type. The exception
                    // is logged and the task reports failure, so no event or sound follows.
                    Message zhxyMsg = qb.unique();
                    if (zhxyMsg == null) {
                        // Clearing the id makes the insert create a new row under a key the
                        // database assigns, rather than any id copied from message.
                        history.setId(null);
                        historyDao.insertOrReplaceInTx(history);
                    } else {
                        // An existing row is overwritten in place, keeping its id, when it is the
                        // "default_msgid" placeholder or strictly older; e.g. stored createTime
                        // 100 and incoming 200 update it, while equal times leave it as is.
                        if ("default_msgid".equals(zhxyMsg.getMsgId()) || zhxyMsg.getCreateTime() < history.getCreateTime()) {
                            // 已经有历史表的记录，且消息比较新
                            history.setId(zhxyMsg.getId());
                            historyDao.updateInTx(history);
                        }
                    }
                }catch (Exception e){
                    android.util.Log.d("T9","  e  = "+e.getMessage());
                    return false;
                }
            }

            // True is returned whenever the history step does not throw, even when the message was
            // a duplicate or the history row stayed unchanged, so the event and tone still follow.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The bundle tells listeners to refresh the history table; it is posted before the
            // tone plays for the original message.
            if (result != null && result) {
                // 通知有新消息
                Bundle b = new Bundle();
                b.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                b.putString("operate", "update");
                b.putString("table", "history");
                EventBus.getDefault().post(b);

                ToneManager toneManager = ToneManager.getInstance(context);
                toneManager.playNotification(message, true);
            }
        }

    }

}
