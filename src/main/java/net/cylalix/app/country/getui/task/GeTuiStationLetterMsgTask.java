/*
 * Handles a pushed station letter in the JSON layout shown below. parseMsg maps it into a Message
 * whose content is the mail title, with state 1 and unread. ProcessTask then writes it to the
 * message table and inserts or overwrites the single history row for its category. On success,
 * listeners get an EventBus Bundle naming the history table, and ToneManager plays a notification
 * for the message.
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

/*
{
	"category" : 消息类型,
	"msgid" : "消息唯一标示(具有唯一性)", 
	"sender" : "发送者id", 
	"createtime" : 消息推送的时间, 
	"msgtype" : 子业务类型, （可选）
	"sendername" : 发送者名称
	"mail" : {
		"title" : "消息通知标题",
		}
}
*/
public class GeTuiStationLetterMsgTask implements GeTuiTask {

    /**
     * The context is kept from construction and used only to obtain the ToneManager after a
     * successful write.
     */
    private Context context;
	public GeTuiStationLetterMsgTask(Context context) {
		this.context=context;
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
			String senderorganame = jsonObject.optString("sendername");
			String msgType = jsonObject.optString("msgtype");
			// getJSONObject and getString throw when "mail" or its "title" is missing, unlike the
			// opt calls above. The catch below then drops the letter and nothing is written.
			JSONObject jsonSubObject = jsonObject.getJSONObject("mail");
			String title = jsonSubObject.getString("title");


			Message message = new Message();
			message.setMsgId(msgId);
			message.setFromId(sender);
			message.setFromName(senderorganame); //站内信显示的是发送者的实际名称
			message.setType(type);
            message.setFromOrTo(Constant.MsgWay.RECEIVE);
			message.setContent(title);
			message.setCreateTime(createTime);
			message.setState(1);
			// A read time of 0 leaves the letter unread. Only the create time is set from
			// "createtime"; no top time is set here.
			message.setReadTime(0L);

			// execute hands the message to doInBackground as params[0]. parseMsg does not wait for
			// or check the outcome.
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
         * The message is kept in a field so that onPostExecute can pass the same object to
         * ToneManager.
         */
        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {

            boolean result = false;
            if (params != null && params.length != 0) {
                message = params[0];
                DaoSession ds = EyuApplication.I.getDaoSession();
                MessageDao messageDao = ds.getMessageDao();
                // Unlike the feed task, there is no lookup by msgId before this write.
                messageDao.insertOrReplaceInTx(message);

                // The clone is what goes into history, so the message row and the history row are
                // written from separate objects.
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
                        // There is no history row for this category yet, so the clone is inserted
                        // as the first one.
                        historyDao.insertOrReplaceInTx(history);
                    } else {
                        // Taking the existing row's id makes updateInTx overwrite it, keeping one
                        // history entry per category that always shows the newest letter.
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
            // Both the event and the sound depend on the history write succeeding. A failed or
            // empty run does neither.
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
