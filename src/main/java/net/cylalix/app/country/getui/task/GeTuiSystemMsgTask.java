/*
 * Handles a pushed system message in the JSON layout shown below. parseMsg takes the content from
 * the nested "portal" object and stores the sender name both as the from-name and as the subtype
 * name. It marks the message state 1 and unread. ProcessTask writes the message table and then
 * inserts or overwrites the one history row for its category. A successful write posts an EventBus
 * Bundle naming the history table and plays a notification sound through ToneManager.
 */
package net.cylalix.app.country.getui.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息推送
 */
/*
{
	"category" : 消息类型,
	"msgid" : "消息唯一标示(具有唯一性)", 
	"sender" : "发送者id", 
	"createtime" : 消息推送的时间, 
	"msgtype" : 子业务类型, （可选）
	"senderorgaid" : 组织id
	"sendername" : 发送者名称
	"portal" : {
		"content" : "消息内容",	
		}
}
*/
public class GeTuiSystemMsgTask implements GeTuiTask {

    /**
     * The context is kept only for obtaining the ToneManager in onPostExecute.
     */
    private Context context;

	public GeTuiSystemMsgTask(Context context) {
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
			String msgId = jsonObject.optString("msgid");
			String sender = jsonObject.optString("sender");
			long createTime = jsonObject.optLong("createtime");
			String senderorgaid = jsonObject.optString("senderorgaid");
			String senderorganame = jsonObject.optString("sendername");
			String msgType = jsonObject.optString("msgtype");
			// getJSONObject throws if "portal" is missing, which drops the message in the catch
			// below. A missing "content" inside it only yields an empty string through optString.
			JSONObject jsonSubObject = jsonObject.getJSONObject("portal");
			String content = jsonSubObject.optString("content");

			Message message = new Message();
			message.setMsgId(msgId);
			message.setFromId(sender);
			message.setFromName(senderorganame);//系统消息的时候用此字段存放发布通道的名字
			message.setType(type);
			message.setFromOrTo(Constant.MsgWay.RECEIVE);
			message.setContent(content);
			message.setCreateTime(createTime);
			message.setState(1);
			// A read time of 0 leaves the message unread.
			message.setReadTime(0L);
			// The same sender name also goes into the subtype name, so both fields carry the
			// publishing channel's name.
			message.setSubTypeName(senderorganame);

			// execute passes the message as params[0] to doInBackground. parseMsg neither waits
			// for nor checks the write.
			new ProcessTask().execute(message);
		} catch (Exception jse) {
			jse.printStackTrace();
		}

	}

	private String getKeyValue(String json, String key) {
		String s = json;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null) {
					s = jsonObject.optString(key);
					if (TextUtils.isEmpty(s)) {
						s = "";
					}
				}
			} catch (JSONException jse) {
				Log.d("消息json异常");
			}
		}
		return s;
	}


    private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {

        /**
         * The message is kept in a field so that onPostExecute can hand the same object to
         * ToneManager.
         */
        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {

            boolean result = false;
            // With no parameter, nothing is written and false is returned, so no event or sound
            // follows.
            if (params != null && params.length != 0) {
                message = params[0];
                DaoSession ds = EyuApplication.I.getDaoSession();
                MessageDao messageDao = ds.getMessageDao();
                // No lookup by msgId happens before this write, unlike the feed task.
                messageDao.insertOrReplaceInTx(message);

                Message history = message.clone();

                HistoryDao historyDao = ds.getHistoryDao();
                QueryBuilder<Message> qb = historyDao.queryBuilder();
                int type = history.getType();

                qb.where(HistoryDao.Properties.Type.eq(type));
                // Expects at most one history row per type. If several match, unique() throws and
                // the task reports failure, so no event or sound follows.
                try {
                    Message existing = qb.unique();
                    if (existing == null) {
                        // This category has no history row yet, so the clone becomes the first
                        // one.
                        historyDao.insertOrReplaceInTx(history);
                    } else {
                        // Taking the existing row's id makes updateInTx overwrite it, so history
                        // holds one entry per category showing the newest message.
                        history.setId(existing.getId());
                        historyDao.updateInTx(history);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null or false result skips both the Bundle post and the sound.
            if (result != null && result) {
                Bundle data = new Bundle();
                data.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                data.putString("operate", "update");
                data.putString("table", "history");
                EventBus.getDefault().post(data);

                //收到消息在通知栏中的声音提醒
                ToneManager toneManager = ToneManager.getInstance(context);
                toneManager.playNotification(message, true);
            }

        }
    }
}
