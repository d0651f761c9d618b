/*
 * Turns incoming app messages and homework events into system notifications, sounds and
 * vibrations, each controlled by switches read from EyuPreference. getInstance hands out one
 * shared instance that keeps the first context it was given. Each of the four methods that play or
 * post takes the same ReentrantLock around its preference reads, alerts and notify call.
 * playNotification(Message, boolean) is the main path: it checks the push switch and foreground
 * state, builds text through getContentText and getKeyValue, picks the screen to open by message
 * type, and posts under msgID. playWorkNotification maps homework category ids onto three fixed
 * notification ids, and cacelPartNotify cancels the ids this class posts under.
 */
package net.cylalix.app.country.speech;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ToneGenerator;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.AppTeachPush;
import net.cylalix.app.country.entity.HomeworkMsgItem;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.Zhxy;
import net.cylalix.app.country.manager.AppTeachPushManager;
import net.cylalix.app.country.ui.LaunchActivity;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.app.AppTeachPushActivity;
import net.cylalix.app.country.ui.app.AppWebViewActivity;
import net.cylalix.app.country.ui.app.SynClassActivity;
import net.cylalix.app.country.ui.message.ChatActivity;
import net.cylalix.app.country.ui.message.ExcitingActivityActivity;
import net.cylalix.app.country.ui.message.NotifyCenterActivity;
import net.cylalix.app.country.ui.message.ReplyNofityActivity;
import net.cylalix.app.country.ui.message.SubnumberActivity;
import net.cylalix.app.country.ui.message.SystemNofityListActivity;
import net.cylalix.app.country.ui.work.MessageListActivity;
import net.cylalix.app.country.utils.TipHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ToneManager {

	/**
	 * Filled once by getInstance and shared by every later caller.
	 */
	private static ToneManager INSTANCE = null;
	private ToneGenerator toneGenerator;

	private Context context;

	private DaoSession daoSession;
	private JyUser mJyUser;

	/**
	 * Caches the DAO session and stored user at creation; the lazy getters below fetch them again
	 * when the cached value is null.
	 */
	private ToneManager(Context context) {
		this.context = context;

		daoSession = EyuApplication.I.getDaoSession();
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

	}

	/**
	 * Only the context from the first call is kept. Later calls return the same instance and
	 * ignore their argument, so an application context is the one that lives long enough here.
	 */
	public static ToneManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new ToneManager(context);
		}
		return INSTANCE;
	}

	/**
	 * Used by the unread-chat queries in playNotification(Message, boolean), so they get a session
	 * even if none was available at construction.
	 */
	private DaoSession getDaoSession() {
		if (daoSession == null) {
			daoSession = EyuApplication.I.getDaoSession();
		}
		return daoSession;
	}

	private JyUser getJyUser() {
		if (mJyUser == null) {
			mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		}
		return mJyUser;
	}

	/**
	 * Plays the sound or vibrates, never both: the sound switch wins. Both switches default to
	 * false, so nothing happens until the user turns one on.
	 */
	public void playTone() {

		Log.i("test", "playTone.....");

		lock();

		boolean isNotifySoundAllow = EyuPreference.I().getBoolean(
				"isNotifySoundAllow", false);
		boolean isNotifyShakeAllow = EyuPreference.I().getBoolean(
				"isNotifyShakeAllow", false);
		if (isNotifySoundAllow) {
			TipHelper.play(context);
		} else if (isNotifyShakeAllow) {
			TipHelper.vibrator(context, false);
		}

		unlock();
	}

	/**
	 * One lock shared by all posting paths, so only one notification is built and posted at a
	 * time.
	 */
	private Lock writeLock = new ReentrantLock();// 锁对象
	/**
	 * Records that lock() has run, so unlock() releases the lock only while it is flagged as held.
	 */
	private volatile boolean writeLocked = false;

	private void lock() {
		writeLock.lock();
		writeLocked = true;
	}

	private void unlock() {
		if (writeLocked) {
			writeLock.unlock();
			writeLocked = false;
		}
	}

	private boolean isActive = false;
	private boolean isWorkMsg = false;

	/**
	 * Posts a generic alert with the app name as title and subText as text, opening MainActivity.
	 * Unlike the other paths, the sound is attached to the notification as a resource URI rather
	 * than played directly through TipHelper.
	 */
	public void playNotification(String subText) {
		Log.i("test", "playNotification2.....");

		lock();

		boolean isSoundAllow = EyuPreference.I().getBoolean(
				"isNotifySoundAllow", false);
		boolean isShakeAllow = EyuPreference.I().getBoolean(
				"isNotifyShakeAllow", false);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);

		Intent intent = new Intent(context, MainActivity.class);
		// When a forced update is pending, the tap opens LaunchActivity instead of the main
		// screen; the other posting paths apply the same override.
		boolean isNewVersionIsForce = EyuPreference.I().getBoolean("newVersionIsForce",
				false);
		if (isNewVersionIsForce) {
			intent = new Intent(context, LaunchActivity.class);
		}
		// SINGLE_TOP reuses the target activity when it is already on top instead of stacking a
		// second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused and its extras are
		// replaced rather than a new one being created.
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pendIntent);
		builder.setAutoCancel(true);
		if (isSoundAllow) {
			Uri sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/2131034117");
			builder.setSound(sound);
		}
		if (isShakeAllow) {
			builder.setVibrate(TipHelper.pattern);
		}

		String title = context.getString(R.string.app_name);
		// A null or empty subText becomes "", so ticker and content text are never null.
		if (TextUtils.isEmpty(subText)) {
			subText = "";
		}

		builder.setSmallIcon(R.drawable.ic_launcher_small);
		builder.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_launcher));
		builder.setTicker(subText);
		builder.setContentTitle(title);
		builder.setContentText(subText);

		Notification notification = builder.build();

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Uses the same id that playNotification(Message, boolean) posts under by default, so each
		// of these notifications replaces the previous one, whichever method posted it.
		nm.notify(541324223, notification);

		unlock();
	}

	/**
	 * cancelAll removes every notification this app has posted, not only the ones from this class.
	 */
	public void cacelAllNotify() {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * Cancels the five ids this class posts under: the three homework ids, the private-chat id and
	 * the default id.
	 */
	public void cacelPartNotify() {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(541324225);
		nm.cancel(541324227);
		nm.cancel(541324228);
		nm.cancel(541324226);
		nm.cancel(541324223);
	}

	/**
	 * Posts a homework notification only when PushSetUp is on, which defaults to true. The
	 * category id in the JSON content picks both the text and one of three ids, so each homework
	 * kind replaces only its own earlier notification. An unknown category returns before posting,
	 * and the finally block still releases the lock.
	 */
	public void playWorkNotification(Message message) {
		if (message == null)
			return;

		lock();
		try {

		boolean isPushAllow = EyuPreference.I().getBoolean(
				"PushSetUp", true);

		String title = "作业消息";// 作业消息
		String subText = "";
		int workNotifyId = 0;

		if (isPushAllow) {
			boolean isSoundAllow = EyuPreference.I().getBoolean(
					"isNotifySoundAllow", false);
			boolean isShakeAllow = EyuPreference.I().getBoolean(
					"isNotifyShakeAllow", false);

			String content = message.getContent();

			// For content {"catagoryid":"3"} this yields "3", which takes the second branch: "new
			// homework" text under id 541324227. Non-JSON content is returned unchanged and then
			// matches no branch.
			String catagoryid = getKeyValue(content, "catagoryid");
			String name = message.getFromName();
			
			
			if (catagoryid.equals("2")
					|| catagoryid.equals("6")
					|| catagoryid.equals("7")) {
				subText = name + "老师催你交作业啦, 赶紧去完成作业吧";
				workNotifyId = 541324225;
			} else if (catagoryid.equals("3")
					|| catagoryid.equals("4")
					|| catagoryid.equals("8")) {
				subText = name + "老师布置了新作业, 赶紧去看看吧";
				workNotifyId = 541324227;
			} else if (catagoryid.equals("1")
					|| catagoryid.equals("5")
					|| catagoryid.equals("9")) {
				subText = name + "老师批注了你的作业, 赶紧去看看吧";
				workNotifyId = 541324228;
			}

			Log.d("T9", " catagoryid = " + catagoryid + " name =  " + name
					+ " subText = " + subText + " workNotifyId = "
					+ workNotifyId);

			// The early return also covers a missing category, which leaves workNotifyId at 0.
			if (TextUtils.isEmpty(subText) || workNotifyId == 0) {
				return;
			}

			Intent intent = new Intent(context, MessageListActivity.class);
			intent.putExtra("nextActivity", "MainActivity");

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);

			boolean isNewVersionIsForce = EyuPreference.I().getBoolean(
					"newVersionIsForce", false);
			if (isNewVersionIsForce) {
				intent = new Intent(context, LaunchActivity.class);
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setContentIntent(pendIntent);
			builder.setAutoCancel(true);

			// Here the sound plays at once through TipHelper instead of being attached to the
			// notification, while vibration is attached as a pattern.
			if (isSoundAllow) {
				TipHelper.play(context);
			}

			if (isShakeAllow) {
				builder.setVibrate(TipHelper.pattern);
			}

			builder.setSmallIcon(R.drawable.ic_launcher_small);
			builder.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_launcher));
			builder.setTicker(subText);
			builder.setContentTitle(title);
			builder.setContentText(subText);

			Notification notification = builder.build();

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			nm.notify(workNotifyId, notification);
		}
		} finally {
			unlock();
		}
	}

	/**
	 * Id for the next post from playNotification(Message, boolean). The private-chat branch
	 * switches it for one post, and it is reset to the default right after notify.
	 */
	private int msgID = 541324223;

	/**
	 * With notify false, only the sound or vibration runs and nothing is posted, even if PushSetUp
	 * is off. With notify true, the method posts only when push is allowed and the app is in the
	 * background or locked, or the message type is 91.
	 */
	public void playNotification(Message message, boolean notify) {

		Log.i("test", "Tone playNotification....." + notify);

		if (message == null) {
			return;
		}

		lock();
		try {

		boolean isPushAllow = EyuPreference.I().getBoolean(
				"PushSetUp", true);
		boolean isSoundAllow = EyuPreference.I().getBoolean(
				"isNotifySoundAllow", false);
		boolean isShakeAllow = EyuPreference.I().getBoolean(
				"isNotifyShakeAllow", false);

		if (notify) {
			if (!isPushAllow) {
				return;
			}

			Map<String, String> map = null;

			if (!isBackgroundRunning()
					&& !message.getType().equals(91)) {// 程序在前台且消息类型不是91时，只提示声音/振动，不弹出通知
				if (isSoundAllow) {
					TipHelper.play(context);
				}

				if (isShakeAllow) {
					TipHelper.vibrator(context, false);
				}

				return;
			}

			// Type 38 messages end here after the foreground check, so on this path they get only
			// the sound or vibration from the foreground branch, or nothing at all.
			if (message.getType().intValue() == 38) {
				return;
			}

			// Gives default title and text per type. For type 0 the branches below overwrite both
			// with unread counts.
			map = getContentText(message);

			String title = map.get("title");
			String subText = map.get("subText");
			String photo = map.get("photo");
			String pageUrl = map.get("url");
			int type = message.getType();
			String toId = message.getToId();
			String toName = message.getToName();
			String fromName = message.getFromName();
			final String orgcontent = message.getContent();
			
			String content = orgcontent;
			int isGroup = message.getIsGroup();
			String userType = message.getUserType();
			String subType = message.getSubType();// teachApp专用
			String subTypeName = message.getSubTypeName();// teachApp专用

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);

			Intent intent = new Intent();
			Log.i("uuu", "type..." + type);
			switch (type) {
			case 0:
				intent = new Intent(context, ChatActivity.class);
				intent.putExtra("chatId", toId );
				intent.putExtra("chatName", toName);
				intent.putExtra("isGroup", isGroup);
				if (isGroup == 1) {
					boolean isOpen = message.getIsOpen();
					intent.putExtra("isOpen", isOpen);

					// Finds every unread (ReadTime 0 or null) group chat message of type 0.
					// getChatNumber then counts the distinct group names among them.
					MessageDao messageDao = getDaoSession().getMessageDao();
					QueryBuilder<Message> mQb = messageDao.queryBuilder();
					mQb.where(mQb.or(
							MessageDao.Properties.ReadTime.eq(0L),
							MessageDao.Properties.ReadTime.isNull()));
					mQb.where(MessageDao.Properties.Type.eq(type));
					mQb.where(MessageDao.Properties.IsGroup.eq(1));
					List<Message> list = mQb.list();

					int chatNumber = getChatNumber(list);
					// For example, 5 unread from 2 groups opens tab 0 of MainActivity with text
					// "2个群发来5条聊天新消息". 3 unread from one group keeps ChatActivity with title
					// "name(3条聊天新消息)".
					if (chatNumber > 1) {
						intent = new Intent(context, MainActivity.class);
						intent.putExtra("tabIndex", 0);
						title = context.getString(R.string.app_name);
						subText = chatNumber + "个群发来" + list.size()
								+ "条聊天新消息";
					} else {
						if (list.size() > 1) {
							title = toName + "(" + list.size() + "条聊天新消息)";
						} else {
							title = toName;
						}
						subText = message.getFromName() + ":" + content;
					}

				} else if (isGroup == 0) {
					intent.putExtra("chatUserType", userType);

					// Same counting as the group branch, but over unread private chat messages
					// (IsGroup 0).
					MessageDao messageDao = getDaoSession().getMessageDao();
					QueryBuilder<Message> mQb = messageDao.queryBuilder();
					mQb.where(mQb.or(
							MessageDao.Properties.ReadTime.eq(0L),
							MessageDao.Properties.ReadTime.isNull()));
					mQb.where(MessageDao.Properties.Type.eq(type));
					mQb.where(MessageDao.Properties.IsGroup.eq(0));
					List<Message> list = mQb.list();
					int chatNumber = getChatNumber(list);
					if (chatNumber > 1) {
						intent = new Intent(context, MainActivity.class);
						intent.putExtra("tabIndex", 0);
						title = context.getString(R.string.app_name);
						subText = chatNumber + "个联系人发来" + list.size()
								+ "条聊天新消息";
					} else {
						if (list.size() > 1) {
							title = toName + "(" + list.size() + "条聊天新消息)";
						} else {
							title = toName;
						}
						subText = content;
					}
					// Private chats post under their own id, so they do not overwrite group or
					// other message notifications.
					msgID = 541324226;
				} else {
					// An isGroup value other than 0 or 1 posts nothing; the finally block still
					// unlocks.
					return;
				}
				break;
			case 7:
			case 8:
			case 9:
			case 16:
			case 19:
			case 28:
				intent = new Intent(context, NotifyCenterActivity.class);
				break;
			case 10:
				intent = new Intent(context, SynClassActivity.class);
				break;
			case 11:
			case 12:
				intent = new Intent(context, AppTeachPushActivity.class);
				intent.putExtra("subType", subType);
				intent.putExtra("subTypeName", subTypeName);
				break;
			case 20:
				intent = new Intent(context, SystemNofityListActivity.class);
				break;
			case 21:
				intent = new Intent(context, AppWebViewActivity.class);
				// Takes the "url" field when the content is a JSON object, or "" when that field
				// is missing. Content that is not JSON is used as the URL itself.
				String url = message.getContent();
				try {
					if (!TextUtils.isEmpty(url)) {
						JSONObject jsonObject = new JSONObject(url);
						if (jsonObject != null) {
							url = jsonObject.optString("url");
							if (TextUtils.isEmpty(url)) {
								url = "";
							}
						}
					}
				} catch (JSONException e) {
					net.cylalix.app.country.log.Log.d("消息json异常");
				}
				
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}

				if (url.contains("?")) {
					url = url + "&personid=" + EyuPreference.I().getPersonId();
				} else {
					url = url + "?personid=" + EyuPreference.I().getPersonId();
				}
				intent.putExtra("url", url);
				break;
			case 22:
				intent = new Intent(context, ReplyNofityActivity.class);
				break;
			case 23:
				intent = new Intent(context, ReplyNofityActivity.class);
				break;
			case 24:
			case 25:
				intent = new Intent(context, SubnumberActivity.class);
				break;
			case 26:
			case 27:
				intent = new Intent(context, ExcitingActivityActivity.class);
				break;
			case 38:
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("tabIndex", 0);
				break;

			//校讯通
			case 80:
				// setClass on the empty intent created before the switch has the same effect as
				// the new Intent calls in the other cases.
				intent.setClass(context, MainActivity.class);
				break;	
				
			//校讯通 - 学校通知
			case 84:
				intent = new Intent(context, NotifyCenterActivity.class);
				break;
				
			case 86:
				intent.setClass(context, MainActivity.class);
				break;

			default:// 聊天
				intent = new Intent(context, ChatActivity.class);
				intent.putExtra("chatId", toId);
				intent.putExtra("chatName", toName);
				intent.putExtra("isGroup", isGroup);
				if (isGroup == 1) {
					boolean isOpen = message.getIsOpen();
					intent.putExtra("isOpen", isOpen);
				} else if (isGroup == 0) {
					intent.putExtra("chatUserType", userType);
				} else {
					return;
				}
				break;
			}

			// The forced-update flag overrides whatever target the switch chose.
			boolean isNewVersionIsForce = EyuPreference.I().getBoolean(
					"newVersionIsForce", false);
			if (isNewVersionIsForce) {
				intent = new Intent(context, LaunchActivity.class);
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The request code is the notification id, so with FLAG_UPDATE_CURRENT every
			// PendingIntent posted under the same id and activity class is one shared
			// PendingIntent, and the extras of the newest notification replace the earlier ones.
			PendingIntent pendIntent = PendingIntent.getActivity(context,
					msgID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setContentIntent(pendIntent);
			builder.setAutoCancel(true);
			if (isPushAllow) {
				if (isSoundAllow) {
					TipHelper.play(context);
				}
				if (isShakeAllow) {
					builder.setVibrate(TipHelper.pattern);
				}
			}

			// Falls back to the app name when the chosen title is empty, for example when
			// getContentText has no case for the type.
			if (TextUtils.isEmpty(title)) {
				title = context.getString(R.string.app_name);
			}

			if (TextUtils.isEmpty(subText)) {
				subText = "";
			}

			net.cylalix.app.country.log.Log.i("test", "title:" + title + "***type:" + type
					+ "***subText:" + subText + "***photo:" + photo);

			builder.setSmallIcon(R.drawable.ic_launcher_small);
			builder.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_launcher));
			builder.setTicker(subText);
			builder.setContentTitle(title);
			builder.setContentText(subText);

			Notification notification = builder.build();

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			nm.cancel(msgID);

			nm.notify(msgID, notification);

			// Restores the default id, so the private-chat id applies only to the post just made.
			msgID = 541324223;
		} else {
			if (isSoundAllow) {
				TipHelper.play(context);
			}
			if (isShakeAllow) {
				TipHelper.vibrator(context, false);
			}
		}
		} finally {
			unlock();
		}
	}

	/**
	 * Builds the display fields for one message. The title defaults to the app name and the other
	 * fields default to "", which unknown types keep. The caller shows title and subText and only
	 * logs photo.
	 */
	private Map<String, String> getContentText(Message message) {

		String title = context.getString(R.string.app_name);
		String subText = "";
		String photo = "";
		String url = "";

		int type = message.getType();
		String content = message.getContent();

		switch (type) {
		case 0:
			if (message.getIsGroup() == 1) {
				title = message.getToName();
				subText = message.getFromName() + ":" + content;
			} else {
				subText = message.getToName() + ":" + content;
			}
			break;
		case 1:
			title = message.getToName();
			subText = "[语音]";
			break;
		case 2:
			title = message.getToName();
			subText = "[图片]";
			break;
		case 7:
			title = "作业通知";
			// JSON fields are read through getKeyValue, so non-JSON content ends up as the text
			// itself.
			subText = getKeyValue(content, "content");
			photo = "main_zuoye_ico";
			break;
		case 8:
		case 28:
			title = "班级通知";
			subText = getKeyValue(content, "senderName") + ":"
					+ getKeyValue(content, "content");
			photo = "main_class_ico";
			break;

		case 9:
			title = "成绩通知";
			subText = getKeyValue(content, "title");
			photo = "main_chengji_ico";
			break;
		case 19:
			title = "学校通知";
			subText = getKeyValue(content, "title");
			photo = "ico_school_notify";
			break;
		case 20:
			title = "系统通知";
			subText = getKeyValue(content, "title");
			photo = "main_sys_ico";
			break;
		case 21:
			title = "活动通知";
			subText = getKeyValue(content, "title");
			photo = "main_activity_ico";
			break;
		case 22:
			title = "客服";
			subText = content;
			photo = "ic_launcher_small";
			break;
		case 17:

			subText = message.getToName() + ":[文章]";
			break;
		case 18:

			subText = message.getFromName() + ":上传文件";
			break;
		case 11:

			title = message.getSubTypeName();
			// Uses the title of the first parsed push entry, and leaves the text empty when
			// parsing gives no entries.
			List<AppTeachPush> appTeachPushs = AppTeachPushManager
					.paserAppTeachPushs(content);
			if (appTeachPushs != null && appTeachPushs.size() > 0) {
				AppTeachPush appTeachPush = appTeachPushs.get(0);
				if (appTeachPush != null) {
					subText = appTeachPush.getTitle();
				}
			}

			photo = "main_jzyf_ico";

			break;
		case 12:

			title = message.getSubTypeName();
			List<AppTeachPush> appTeachPushTs = AppTeachPushManager
					.paserAppTeachPushs(content);
			if (appTeachPushTs != null && appTeachPushTs.size() > 0) {
				AppTeachPush appTeachPush = appTeachPushTs.get(0);
				if (appTeachPush != null) {
					subText = appTeachPush.getTitle();
				}
			}

			photo = "main_jsfz_ico";
			break;

		case 38:

			title = "课堂记录";
			// Removes every square bracket so content sent as a one-element array like [{...}]
			// parses as a single JSON object.
			String content2 = content.replace("[", "").replace("]", "");
				
			subText = getKeyValue(content2, "personName") + ":"
					+ getKeyValue(content2, "title");
			photo = "main_interclass_icon";
			break;
			
		//校讯通
		case 80:
			// msgtype decides which nested part supplies the text; any other msgtype leaves
			// subText empty.
			Gson gson = new Gson();
			Zhxy zhxyMsg = gson.fromJson(content, Zhxy.class);
			String msgtype = zhxyMsg.getMsgtype();
			title = context.getString(R.string.app_name);
			if ("oa".equals(msgtype)) {
				subText = zhxyMsg.getOa().getBody().getTitle();
			} else if ("text".equals(msgtype)) {
				subText = zhxyMsg.getText().getContent();
			} else if ("link".equals(msgtype)) {
				subText = zhxyMsg.getLink().getTitle();
			}
			break;
		case 84:
			title = "学校通知";
			Gson gson1 = new Gson();
			Zhxy zhxy = gson1.fromJson(content, Zhxy.class);
			subText = zhxy.getNotice().getTitle();
			url = zhxy.getNotice().getAppMessageUrl();
			break;
			
		//商信通	
		case 86:
			title = context.getString(R.string.app_name);
			subText = message.getFromName() + ":" + content;
			photo = "ico_station_letter_notify";
			break;
			
		//应用通知
		case 104:
			title = context.getString(R.string.app_name);
			subText = message.getContent();
			photo = "system_msg_ico";
			break;
			
		default:
			break;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("subText", subText);
		map.put("photo", photo);
		map.put("type", type + "");
		map.put("url", url);
		return map;
	}

	/**
	 * Returns the string value of key when content parses as a JSON object, or "" when the key is
	 * absent. For example, ({"title":"A"}, "title") gives "A". Content that is null, empty or not
	 * JSON is returned as it came, so ("hello", "title") gives "hello".
	 */
	private String getKeyValue(String content, String key) {

		net.cylalix.app.country.log.Log.e(content);

		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject != null) {
					content = jsonObject.optString(key);
					if (TextUtils.isEmpty(content)) {
						content = "";
					}
				}
			} catch (JSONException e) {
				net.cylalix.app.country.log.Log.d("消息json异常");
			}

		}
		return content;
	}

	public void stopTone() {
		if (toneGenerator != null) {
			toneGenerator.stopTone();
		}
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * Looks at the first running process whose name starts with the app's process name. It counts
	 * as background when its importance is neither foreground nor visible, or when the keyguard
	 * restricts input. Importance 400 together with a top activity from this package counts as
	 * foreground. No matching process or no ActivityManager gives false.
	 */
	private boolean isBackgroundRunning() {
		String processName = "net.cylalix.app.country";

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);

		if (activityManager == null)
			return false;
		List<ActivityManager.RunningAppProcessInfo> processList = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : processList) {
			if (process.processName.startsWith(processName)) {
				boolean isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
				boolean isLockedState = keyguardManager
						.inKeyguardRestrictedInputMode();
				if (process.importance == 400 && isRunningForeground()) {
					return false;
				} else if (isBackground || isLockedState) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Counts as foreground when the class name of the top task's top activity starts with this
	 * app's package name.
	 */
	public boolean isRunningForeground() {
		String currentPakcageName = getPackageName(context);
		String topActivityClassName = getTopActivityName(context);
		if (currentPakcageName != null && topActivityClassName != null
				&& topActivityClassName.startsWith(currentPakcageName)) {
			System.out.println("---> isRunningForeGround");
			return true;
		} else {
			System.out.println("---> isRunningBackGround");
			return false;
		}
	}

	/**
	 * Asks only for the single top task; returns null when no task is reported.
	 */
	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			topActivityClassName = topActivity.getClassName();
		}
		return topActivityClassName;
	}

	public String getPackageName(Context context) {
		String packageName = context.getPackageName();
		return packageName;
	}

	/**
	 * Counts distinct toName values in the list. For example, names [A, B, A] give 2, and a null
	 * or empty list gives 0. Messages with a null toName together count as one.
	 */
	public int getChatNumber(List<Message> list) {

		List<String> newList = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			for (Message message : list) {
				newList.add(message.getToName());
			}
		}
		HashSet<String> hashSet = new HashSet<String>(newList);
		newList.clear();
		newList.addAll(hashSet);
		return newList.size();
	}

	/**
	 * 统计指定作业类型的消息数
	 */
	public int parserWorkWithType(List<Message> list, String type) {

		// Parses each message body as a HomeworkMsgItem and counts those whose category equals
		// type. type is on the left of equals, so a null category is just not counted.
		Gson gson = new Gson();
		List<HomeworkMsgItem> newList = new ArrayList<HomeworkMsgItem>();
		for (Message message : list) {
			HomeworkMsgItem homeworkMsg = gson.fromJson(message.getContent(),
					HomeworkMsgItem.class);
			newList.add(homeworkMsg);
		}
		int i = 0;
		for (HomeworkMsgItem item : newList) {
			if (type.equals(item.getCatagoryid())) {
				i++;
			}
		}
		return i;
	}

	/**
	 * Counts distinct headiconid values among messages of the given homework category. For
	 * example, three category-"3" items with head icons x, y, x give 2.
	 */
	public int parserTeacherWithType(List<Message> list, String type) {
		Gson gson = new Gson();
		List<HomeworkMsgItem> newList = new ArrayList<HomeworkMsgItem>();
		for (Message message : list) {
			HomeworkMsgItem homeworkMsg = gson.fromJson(message.getContent(),
					HomeworkMsgItem.class);
			newList.add(homeworkMsg);
		}
		List<String> teacherList = new ArrayList<String>();
		if (newList != null && newList.size() > 0) {
			for (HomeworkMsgItem homeworkMsg : newList) {
				if (type.equals(homeworkMsg.getCatagoryid())) {
					teacherList.add(homeworkMsg.getHeadiconid());
				}
			}
		}
		HashSet<String> hashSet = new HashSet<String>(teacherList);
		teacherList.clear();
		teacherList.addAll(hashSet);
		return teacherList.size();
	}
}
