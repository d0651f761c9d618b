/*
 * Runs one conversation screen. Intent extras pick the conversation, LoadTask reads its messages
 * from the local database in the background and feeds ChatAdapter, and every send path (text
 * button, hold-to-talk voice, picked or captured images, forwarding) goes through sendMessage.
 * sendMessage stores the message and updates the conversation's history row before posting it;
 * image messages go through uploadImg and UploadCallback, which rewrite the stored row's upload
 * status and content and broadcast progress over EventBus. Bundles whose table is "message"
 * trigger a reload, so the list follows database changes made elsewhere. The activity registers
 * with EventBus in onCreate and unregisters itself and the current adapter in onDestroy.
 */
package net.cylalix.app.country.ui.message;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.db.GroupDao;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.db.User;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.MessageIdHelper;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.task.UserMsgTask;
import net.cylalix.app.country.manager.UploadFileManager;
import net.cylalix.app.country.speech.SpeechManager;
import net.cylalix.app.country.ui.UseCameraActivity;
import net.cylalix.app.country.ui.contact.ChooseContactActivity;
import net.cylalix.app.country.ui.message.adapter.ChatAdapter;
import net.cylalix.app.country.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.country.utils.ImageFile;
import net.cylalix.app.country.utils.ImageUtil;
import net.cylalix.app.country.utils.JSONUtils;
import net.cylalix.app.country.utils.LocalFileControl;
import net.cylalix.app.country.widget.EmojiEditText;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONObject;

/**
 * 单聊或群聊。显示 MessageDao 中 toId 为 chatId 的聊天消息，经 IM 发送文字、图片（先上传）和语音，
 * 收到新消息或发送回执（table "message" 的事件）时重新读取。
 */
public class ChatActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * 长按消息弹出的菜单关闭时回调，消息行借此恢复气泡背景。
	 */
	public interface OnClickPopStatusListener {
		void onClosePopListener();
	}

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; they only
	 * need to differ from one another.
	 */
	private static final int PICK_FROM_CAMERA = 201;
	private static final int PICK_FROM_FILE = 202;
	private static final int CHOOSE_FORWARD = 203;

	/** 聊天消息的类型：文字、语音、图片、文章、群文件、转发文件、提示 */
	private static final Integer[] CHAT_TYPES = {0, 1, 2, 17, 18, 82, 254};

	/**
	 * Id of the peer or group, and also the toId under which this conversation's messages and
	 * history rows are queried.
	 */
	private String chatId;
	private String chatName;
	private String chatUserType;
	/**
	 * 1 for a group conversation, any other value is shown as a one-to-one chat; queries filter on
	 * it together with chatId, so the same id as a group and as a single chat stays apart.
	 */
	private int isGroup;
	/**
	 * Decides between GroupMemberActivity and ChatMemberActivity in openInfo and is copied onto
	 * every message sent from here.
	 */
	private boolean isOpen;
	private String createName;
	/**
	 * When 1, the right button in a single chat finishes this screen instead of opening a new
	 * profile page.
	 */
	private int flag;
	/**
	 * Message to scroll to on the next load; LoadTask clears it after one use, so later reloads
	 * jump to the bottom again.
	 */
	private Message locateMessage;

	private ListView listview;
	private EmojiEditText mEditText;
	private Button mSendBtn;
	private Button mVoiceBtn;
	private ImageButton mVoiceSwitch;
	private LinearLayout mMoreLayout;
	private ChatAdapter chatAdapter;
	private SpeechManager speech;
	/**
	 * List handed to each ChatAdapter; sendMessage appends to it directly for an immediate echo,
	 * while LoadTask passes full results to chatAdapter.update.
	 */
	private List<Message> messages = new ArrayList<Message>();
	/**
	 * Time of ACTION_DOWN on the voice button, used to measure the recording length on release.
	 */
	private long recordStart;
	/**
	 * Message chosen in the long-press menu, kept across the ChooseContactActivity round trip and
	 * cleared once a result arrives.
	 */
	private Message forwardMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		// Extras must be read before initUI, which uses chatName and isGroup for the title bar and
		// the adapter.
		readExtras(getIntent());
		// Pairs with the unregister in onDestroy; an event that arrives before the first load just
		// starts another LoadTask.
		EventBus.getDefault().register(this);
		initUI();
		new LoadTask().execute();
	}

	/**
	 * 通知栏以 SINGLE_TOP 打开另一个会话时，换成新的会话。
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the conversation now shown.
		setIntent(intent);
		readExtras(intent);
		setupAdapter();
		((TextView) findViewById(R.id.title)).setText(chatName);
		((Button) findViewById(R.id.rightBtn)).setText(isGroup == 1 ? "成员" : "资料");
		EyuApplication.I.setChatingId(chatId);
		new LoadTask().execute();
	}

	/**
	 * Overwrites every conversation field from the given intent; missing extras become null, 0 or
	 * false, so nothing from the previous conversation survives a new intent.
	 */
	private void readExtras(Intent intent) {
		chatId = intent.getStringExtra("chatId");
		chatName = intent.getStringExtra("chatName");
		chatUserType = intent.getStringExtra("chatUserType");
		isGroup = intent.getIntExtra("isGroup", 0);
		createName = intent.getStringExtra("createName");
		flag = intent.getIntExtra("flag", 0);
		locateMessage = (Message) intent.getSerializableExtra("message");
		// When chatId is absent personId is used; e.g. an intent carrying only personId "p1" opens
		// the one-to-one chat with p1, since isGroup defaults to 0.
		if (TextUtils.isEmpty(chatId)) {
			chatId = intent.getStringExtra("personId");
		}
		if (intent.hasExtra("isOpen")) {
			isOpen = intent.getBooleanExtra("isOpen", false);
		} else {
			// 班级、学校群由通讯录打开时不带 isOpen，按本地群表，查不到时当作公开群
			isOpen = isGroup == 1;
			// Runs the group-table query on the calling thread; the first row with this GroupId
			// decides isOpen. A single chat with no matching row ends up with isOpen false.
			List<Group> groups = EyuApplication.I.getDaoSession().getGroupDao().queryBuilder()
					.where(GroupDao.Properties.GroupId.eq(chatId)).list();
			if (groups != null && groups.size() > 0) {
				isOpen = groups.get(0).getIsOpen();
			}
		}
	}

	private void initUI() {
		((TextView) findViewById(R.id.title)).setText(chatName);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(isGroup == 1 ? "成员" : "资料");
		rightBtn.setOnClickListener(this);

		// Created before setupAdapter because the adapter is constructed with it.
		speech = new SpeechManager();
		listview = (ListView) findViewById(R.id.listview);
		setupAdapter();
		// Touching the list closes the keyboard and the extra panel; returning false leaves
		// scrolling and item clicks to the ListView. mMoreLayout is assigned further down and is
		// only read once a touch happens.
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				mMoreLayout.setVisibility(View.GONE);
				return false;
			}
		});

		mEditText = (EmojiEditText) findViewById(R.id.msg_edit);
		mSendBtn = (Button) findViewById(R.id.sendBtn);
		mSendBtn.setOnClickListener(this);
		mVoiceSwitch = (ImageButton) findViewById(R.id.chat_voice_switch);
		mVoiceSwitch.setOnClickListener(this);
		mVoiceBtn = (Button) findViewById(R.id.chat_voice_btn);
		// A touch listener rather than a click listener, so recording spans from press to release.
		mVoiceBtn.setOnTouchListener(voiceTouchListener);
		findViewById(R.id.chat_add).setOnClickListener(this);
		mMoreLayout = (LinearLayout) findViewById(R.id.chat_more);
		findViewById(R.id.tuku_imbtn).setOnClickListener(this);
		findViewById(R.id.camera_imbtn).setOnClickListener(this);
	}

	/**
	 * ChatAdapter 按会话是否为群聊显示，换会话时重建。
	 */
	private void setupAdapter() {
		// The previous adapter is unregistered before it is replaced, so only the current one
		// stays subscribed.
		if (chatAdapter != null) {
			EventBus.getDefault().unregister(chatAdapter);
		}
		chatAdapter = new ChatAdapter(this, messages, isGroup, speech);
		chatAdapter.setClickPopListener(new ChatAdapter.OnItemLongClickPopListener() {
			@Override
			public void onItemLongClickPopListener(Message message, View view, Rect rect,
					int mType, OnClickPopStatusListener popStatusListener) {
				showItemPop(message, view, rect, mType, popStatusListener);
			}
		});
		// A failed image is resent by uploading again under the same msgId, so the existing row
		// and list item are updated rather than duplicated.
		chatAdapter.setResendCallback(new ChatAdapter.ResendCallback() {
			@Override
			public void sendMessage(Message message) {
				uploadImg(message);
			}
		});
		listview.setAdapter(chatAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当前聊天对象，ChatAdapter 按它从本地联系人中找头像
		EyuApplication.I.setChatingId(chatId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so the current chat id is set only while this screen is in the foreground; any
		// audio playback is stopped too.
		EyuApplication.I.setChatingId(null);
		speech.stopAudioTrack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Unregisters the adapter built by the last setupAdapter call; earlier ones were already
		// dropped there.
		EventBus.getDefault().unregister(chatAdapter);
	}

	/**
	 * 新消息入库（UserMsgTask）或发送状态变化（ResponseTask）后重新读取本会话。
	 */
	public void onEventMainThread(Bundle bundle) {
		// Any change to the message table reloads the whole conversation, whichever chat the
		// change concerned.
		if (bundle != null && "message".equals(bundle.getString("table"))) {
			new LoadTask().execute();
		}
	}

	/**
	 * UseCameraActivity 也以 EventBus 送回拍照结果。
	 */
	public void onEventMainThread(Intent intent) {
		// Only intents flagged with Use_Camera_flag are taken as camera results; other Intent
		// events are ignored.
		if (intent != null && intent.getBooleanExtra("Use_Camera_flag", false)) {
			sendImage(intent.getStringExtra("image_path"));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftBtn) {
			finish();
		} else if (id == R.id.rightBtn) {
			openInfo();
		} else if (id == R.id.sendBtn) {
			// Trimmed text is what gets sent, so input of only spaces is rejected; e.g. "  hi "
			// goes out as "hi".
			String content = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "消息内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Type 0 with metadata 0 is a text message.
			sendMessage(chatId, chatName, isGroup, isOpen, 0, content, 0);
			mEditText.getText().clear();
		} else if (id == R.id.chat_voice_switch) {
			// toVoice is true when the voice button is currently hidden, so each click flips
			// between voice input and text input.
			boolean toVoice = mVoiceBtn.getVisibility() != View.VISIBLE;
			mVoiceBtn.setVisibility(toVoice ? View.VISIBLE : View.GONE);
			mEditText.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			mSendBtn.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			hideSoftInput();
		} else if (id == R.id.chat_add) {
			mMoreLayout.setVisibility(mMoreLayout.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			hideSoftInput();
		} else if (id == R.id.tuku_imbtn) {
			// Passes a limit of 9 to the picker; the chosen paths are read from the all_path extra
			// in onActivityResult.
			Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK");
			i.putExtra("limit", 9);
			startActivityForResult(i, PICK_FROM_FILE);
			mMoreLayout.setVisibility(View.GONE);
		} else if (id == R.id.camera_imbtn) {
			startActivityForResult(new Intent(this, UseCameraActivity.class), PICK_FROM_CAMERA);
			mMoreLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 群聊打开成员列表（公开群为群成员，讨论组为讨论组成员）；单聊打开对方资料，从资料页进入时
	 * （flag 1）直接返回资料页。
	 */
	private void openInfo() {
		if (isGroup == 1) {
			Intent intent = new Intent(this, isOpen ? GroupMemberActivity.class
					: ChatMemberActivity.class);
			intent.putExtra("chatId", chatId);
			intent.putExtra("createName", createName);
			// Members stored on the local group row are passed along when present; otherwise the
			// member screen gets only chatId and createName.
			List<Group> groups = EyuApplication.I.getDaoSession().getGroupDao().queryBuilder()
					.where(GroupDao.Properties.GroupId.eq(chatId)).list();
			if (groups != null && groups.size() > 0) {
				intent.putExtra("members", groups.get(0).getMembers());
			}
			startActivity(intent);
		} else if (flag == 1) {
			finish();
		} else {
			// Builds a minimal User from the chat extras instead of loading one; only id, name and
			// user type are set.
			User user = new User();
			user.setPersonId(chatId);
			user.setName(chatName);
			user.setUserType(chatUserType);
			Intent intent = new Intent(this, OtherUserInfoActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
		}
	}

	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordStart = System.currentTimeMillis();
				mVoiceBtn.setText("松开 发送");
				speech.startAudioRecord();
				break;
			// ACTION_CANCEL is handled like a release, so recording stops however the gesture
			// ends.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				speech.stopAudioRecord();
				mVoiceBtn.setText("按住 说话");
				// Recordings under one second are dropped with a toast; e.g. press at 10,000 ms
				// and release at 10,800 ms gives 800 and nothing is sent, while 1,500 ms sends a
				// voice message (type 1) whose metadata is 1500.
				long timespan = System.currentTimeMillis() - recordStart;
				if (timespan < 1000) {
					Toast.makeText(ChatActivity.this, R.string.mic_time_short,
							Toast.LENGTH_SHORT).show();
				} else {
					sendMessage(chatId, chatName, isGroup, isOpen, 1,
							speech.getAudioFileName(), timespan);
				}
				break;
			}
			// Returning true consumes the whole gesture, so ACTION_UP reaches this listener.
			return true;
		}
	};

	/**
	 * 存入消息表、更新本会话的历史记录，再经 IM 发出。图片（type 2）先上传，上传完成后再发。
	 */
	private Message sendMessage(final String toId, final String toName, final int group,
			final boolean open, final int type, final String content, long metaData) {
		// upload is true only for images (type 2); e.g. a voice message goes straight to
		// UserMsgTask.
		return sendMessage(toId, toName, group, open, type, content, metaData, type == 2);
	}

	/**
	 * upload 为 false 时图片内容已是上传后的地址，直接经 IM 发出；转发时仍是本地文件的图片先上传。
	 */
	private Message sendMessage(final String toId, final String toName, final int group,
			final boolean open, final int type, final String content, long metaData,
			final boolean upload) {
		final Message message = new Message();
		// The same numeric id serves as msgId, as the UserMsgTask id and as cmsId in upload
		// events, tying the stored row, the list item and the upload status together.
		final long cmsgId = MessageIdHelper.getMe().getLongId();
		message.setMsgId(String.valueOf(cmsgId));
		message.setType(type);
		message.setToId(toId);
		message.setToName(toName);
		message.setFromId(EyuPreference.I().getPersonId());
		message.setFromName(EyuPreference.I().getRealName());
		message.setUserType(EyuPreference.I().getUserType());
		message.setIsGroup(group);
		message.setIsOpen(open);
		message.setContent(content);
		// oldContent keeps the local path, so uploadImg can still find the file after content has
		// been replaced by the uploaded address.
		message.setOldContent(content);
		message.setFromOrTo(Constant.MsgWay.SEND);
		// The stored Relative_time offset is subtracted from the device clock; e.g. an offset of
		// 3,000 ms with a clock of 1,000,000 gives createTime 997,000.
		long relative_time = EyuPreference.I().getLong("Relative_time", 0L);
		message.setCreateTime(System.currentTimeMillis() - relative_time);
		message.setReadTime(System.currentTimeMillis() - relative_time);
		message.setState(0);
		message.setMetaData(metaData);
		if (type == 2) {
			// imgSendSuccess 0 (sending) marks an image that still needs uploading; 1 means its
			// content is already an uploaded address.
			message.setImgSendSuccess(upload ? 0 : 1);
		}
		new AsyncTask<Message, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Message... params) {
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				daoSession.getMessageDao().insertInTx(message.clone());
				// Storing and the history update run off the main thread; messages needing no
				// upload are posted from here, right after both writes.
				saveHistory(daoSession, message);
				if (!upload) {
					new UserMsgTask(ChatActivity.this, message, cmsgId).postMsg();
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The history-table event lets other screens refresh the conversation summary;
				// this activity ignores it because its table is not "message".
				Bundle hisBundle = new Bundle();
				hisBundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				EventBus.getDefault().post(hisBundle);
				// Only messages for the open conversation are echoed into the list; forwarding to
				// another contact stores and sends without touching it.
				if (toId.equals(chatId)) {
					messages.add(message);
					chatAdapter.notifyDataSetChanged();
					listview.setSelection(chatAdapter.getCount() - 1);
				}
				// Upload starts only after the row has been inserted, so
				// UploadCallback.updateStatus can find it by msgId.
				if (upload) {
					uploadImg(message);
				}
			}
		}.execute(message);
		return message;
	}

	/**
	 * Keeps one history row per conversation, matched by toId, chat types and isGroup: inserts
	 * when none matches, otherwise overwrites the first match with this message while keeping that
	 * row's id and topTime.
	 */
	private void saveHistory(DaoSession daoSession, Message message) {
		HistoryDao historyDao = daoSession.getHistoryDao();
		QueryBuilder<Message> qb = historyDao.queryBuilder();
		qb.where(HistoryDao.Properties.ToId.eq(message.getToId()),
				HistoryDao.Properties.Type.in((Object[]) CHAT_TYPES),
				HistoryDao.Properties.IsGroup.eq(message.getIsGroup()));
		List<Message> hList = qb.list();
		Message history = message.clone();
		// Clearing the id makes the insert take a new history key; the update branch sets it back
		// to the existing row's id.
		history.setId(null);
		if (hList == null || hList.isEmpty()) {
			historyDao.insertInTx(history);
		} else {
			history.setId(hList.get(0).getId());
			history.setTopTime(hList.get(0).getTopTime());
			historyDao.updateInTx(history);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and empty results return here, so forwardMessage stays set until the
		// next forward replaces it.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case PICK_FROM_FILE: {
			String[] all_path = data.getStringArrayExtra("all_path");
			if (all_path != null) {
				// Each selected path becomes its own image message.
				for (String path : all_path) {
					sendImage(path);
				}
			}
			break;
		}
		case PICK_FROM_CAMERA:
			sendImage(data.getStringExtra("image_path"));
			break;
		case CHOOSE_FORWARD: {
			List<Contact> targets = (List<Contact>) data.getSerializableExtra("data");
			if (targets != null && forwardMessage != null) {
				for (Contact c : targets) {
					// Each target gets the forwarded type, content and metadata; only an image
					// whose content is still a local file is uploaded first, while an already
					// uploaded address is sent as it is.
					sendMessage(c.getPersonId(), c.getName(), c.getIsGroup(), c.getIsOpen(),
							forwardMessage.getType(), forwardMessage.getContent(),
							forwardMessage.getMetaData(), forwardMessage.getType() == 2
									&& new File(forwardMessage.getContent()).isFile());
				}
				Toast.makeText(this, "已转发", Toast.LENGTH_SHORT).show();
			}
			forwardMessage = null;
			break;
		}
		}
	}

	/**
	 * 压缩到图片目录后作为图片消息发送。
	 */
	private void sendImage(String path) {
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(this, "图片失效，请重新选择", Toast.LENGTH_SHORT).show();
			return;
		}
		ImageFile imgFile = new ImageFile(path);
		// Decodes a sampled bitmap with the limit 1024*1024, then writes it as JPEG with a 50*1024
		// target into a new file named by the current millisecond.
		Bitmap bmp = imgFile.getBitmapSample(-1, 1024 * 1024);
		String imgPath = LocalFileControl.getInstance(this).getIMGPath() + File.separator
				+ System.currentTimeMillis() + ".jpg";
		imgFile.writeBitmapToFile(bmp, imgPath, Bitmap.CompressFormat.JPEG, 50 * 1024);// 先压缩，再存储
		// The bitmap is recycled once written, since only the file is used afterwards.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		// The message content is the path of the compressed copy, not the picked file.
		sendMessage(chatId, chatName, isGroup, isOpen, 2, imgPath, 0);
	}

	private void uploadImg(Message message) {
		// oldContent is preferred because content may already have been replaced by the uploaded
		// address.
		String localPath = message.getOldContent();
		if (TextUtils.isEmpty(localPath)) {
			localPath = message.getContent();
		}
		long cmsId = Long.valueOf(message.getMsgId());
		// Status 0 (sending) is broadcast before the upload starts, which also resets a previously
		// failed item on resend.
		sendImgSendStatus(cmsId, 0);
		new UploadFileManager().uploadForImg(new File(localPath),
				new UploadCallback(message, cmsId, localPath));
	}

	/**
	 * @param status 0发送中，1.发送成功，2.发送失败
	 */
	private void sendImgSendStatus(long cmsId, int status) {
		Bundle bundle = new Bundle();
		bundle.putString("upload_img_progress", "loadend");
		bundle.putLong("cmsId", cmsId);
		bundle.putInt("status", status);
		EventBus.getDefault().post(bundle);
	}

	/**
	 * Carries one image message through upload: on success it posts a copy with the uploaded
	 * address and size, and in every outcome it stores the new status and broadcasts it under
	 * cmsId.
	 */
	private class UploadCallback extends RequestCallBack<String> {
		private Message message;
		private long cmsId;
		private String localPath;

		UploadCallback(Message message, long cmsId, String localPath) {
			this.message = message;
			this.cmsId = cmsId;
			this.localPath = localPath;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// 返回格式是{"status":"200","url":"..."}
			JSONObject json = JSONUtils.stringToJsonObject(responseInfo.result);
			// Status must be the string "200" and url non-empty; anything else, including text
			// that does not parse, is a failure (status 2).
			String url = json == null ? "" : json.optString("url");
			if (json == null || !"200".equals(json.optString("status")) || TextUtils.isEmpty(url)) {
				updateStatus(2, null);
				return;
			}
			// Content becomes "url,width,height"; e.g. an 800x600 local image gives "url,800,600",
			// and "url,0,0" when the size cannot be read.
			ImageSize size = ImageUtil.getLocalImgSize(localPath);
			String content = url + "," + (size == null ? 0 : size.getWidth()) + ","
					+ (size == null ? 0 : size.getHeight());
			// The clone carries the new content to UserMsgTask, while updateStatus sets it on the
			// original message and the stored row.
			Message msg = message.clone();
			msg.setContent(content);
			new UserMsgTask(ChatActivity.this, msg, cmsId).postMsg();
			updateStatus(1, content);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Progress is broadcast only during upload and with a non-zero total; e.g. 256 of 1024
			// bytes posts 0.25.
			if (isUploading && total > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("upload_img_progress", "onLoading");
				bundle.putLong("cmsId", cmsId);
				bundle.putFloat("progress", (float) current / total);
				EventBus.getDefault().post(bundle);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			updateStatus(2, null);
		}

		private void updateStatus(int status, String url) {
			// Updates both the stored row found by msgId and the in-memory message, replacing
			// content only when a url is given, then broadcasts the status; on failure content
			// stays the local path.
			MessageDao messageDao = EyuApplication.I.getDaoSession().getMessageDao();
			List<Message> mList = messageDao.queryBuilder()
					.where(MessageDao.Properties.MsgId.eq(String.valueOf(cmsId))).list();
			if (mList != null && mList.size() > 0) {
				Message m = mList.get(0);
				m.setImgSendSuccess(status);
				if (!TextUtils.isEmpty(url)) {
					m.setContent(url);
				}
				// Writes the loaded entity back under its existing key.
				messageDao.insertOrReplaceInTx(m);
			}
			message.setImgSendSuccess(status);
			if (!TextUtils.isEmpty(url)) {
				message.setContent(url);
			}
			sendImgSendStatus(cmsId, status);
		}
	}

	/**
	 * 长按消息的菜单：文字可复制，语音以外可转发，都可删除。
	 */
	private void showItemPop(final Message message, View view, Rect rect, int mType,
			final OnClickPopStatusListener popStatusListener) {
		View popView = LayoutInflater.from(this).inflate(R.layout.chat_item_pop, null);
		final PopupWindow pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popStatusListener != null) {
					popStatusListener.onClosePopListener();
				}
			}
		});
		View copy = popView.findViewById(R.id.pop_copy);
		View forward = popView.findViewById(R.id.pop_forward);
		// Row types cover both the left and right sides, so incoming and outgoing messages get the
		// same menu.
		boolean isText = mType == ChatAdapter.TYPE_TEXT_L || mType == ChatAdapter.TYPE_TEXT_R;
		boolean isVoice = mType == ChatAdapter.TYPE_VOICE_L || mType == ChatAdapter.TYPE_VOICE_R;
		copy.setVisibility(isText ? View.VISIBLE : View.GONE);
		forward.setVisibility(isVoice ? View.GONE : View.VISIBLE);
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(message.getContent());
				Toast.makeText(ChatActivity.this, "已复制", Toast.LENGTH_SHORT).show();
				pop.dismiss();
			}
		});
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembered until the CHOOSE_FORWARD result arrives; ChooseContactActivity is
				// opened with state 2.
				forwardMessage = message;
				Intent intent = new Intent(ChatActivity.this, ChooseContactActivity.class);
				intent.putExtra("state", 2);
				startActivityForResult(intent, CHOOSE_FORWARD);
				pop.dismiss();
			}
		});
		popView.findViewById(R.id.pop_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first fires the dismiss listener, so the row is restored before the
				// delete reloads the list.
				pop.dismiss();
				new DeleteTask().execute(message);
			}
		});
		// Shown 120 pixels above the row's top, clamped at 0 so rows near the top of the screen
		// keep the popup on screen.
		pop.showAtLocation(view, Gravity.NO_GRAVITY, rect.left, Math.max(0, rect.top - 120));
	}

	private void hideSoftInput() {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus, since the window token comes from the focused view.
		if (m != null && getCurrentFocus() != null) {
			m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 读出本会话的消息（按时间先后），并把未读的标为已读。
	 */
	private class LoadTask extends AsyncTask<Void, Integer, List<Message>> {
		/**
		 * Set in the background pass and read in onPostExecute to decide whether the history event
		 * is needed.
		 */
		private boolean hadUnread;

		@Override
		protected List<Message> doInBackground(Void... params) {
			MessageDao messageDao = EyuApplication.I.getDaoSession().getMessageDao();
			QueryBuilder<Message> qb = messageDao.queryBuilder();
			// Uses chatId and isGroup as they are when the task runs; a conversation switch in
			// onNewIntent starts a fresh task.
			qb.where(MessageDao.Properties.ToId.eq(chatId),
					MessageDao.Properties.IsGroup.eq(isGroup),
					MessageDao.Properties.Type.in((Object[]) CHAT_TYPES));
			qb.orderAsc(MessageDao.Properties.CreateTime);
			List<Message> list = qb.list();
			List<Message> unread = new ArrayList<Message>();
			for (Message m : list) {
				Long readTime = m.getReadTime();
				// Null or 0 readTime means unread; e.g. three unread rows get the current time and
				// are saved in one transaction.
				if (readTime == null || readTime == 0) {
					m.setReadTime(System.currentTimeMillis());
					unread.add(m);
				}
			}
			if (!unread.isEmpty()) {
				messageDao.updateInTx(unread);
				hadUnread = true;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			chatAdapter.update(result);
			// Defaults to the last item; with a locateMessage whose msgId is found at index 4, the
			// list scrolls to 4 instead.
			int position = chatAdapter.getCount() - 1;
			if (locateMessage != null) {
				for (int i = 0; i < result.size(); i++) {
					if (TextUtils.equals(result.get(i).getMsgId(), locateMessage.getMsgId())) {
						position = i;
						break;
					}
				}
				locateMessage = null;
			}
			listview.setSelection(position);
			// The history event goes out only when something was marked read, so plain reloads do
			// not send it.
			if (hadUnread) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}
		}
	}

	/**
	 * 删除一条消息；删的是最后一条时，历史记录改为剩下的最后一条，没有剩下的就删掉。
	 */
	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Message... params) {
			Message message = params[0];
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			// Deletes by msgId and toId, so only this conversation's copy of the message is
			// removed.
			messageDao.queryBuilder().where(MessageDao.Properties.MsgId.eq(message.getMsgId()),
					MessageDao.Properties.ToId.eq(chatId)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
			// The newest remaining chat message by createTime becomes the new summary candidate.
			List<Message> rest = messageDao.queryBuilder()
					.where(MessageDao.Properties.ToId.eq(chatId),
							MessageDao.Properties.IsGroup.eq(isGroup),
							MessageDao.Properties.Type.in((Object[]) CHAT_TYPES))
					.orderDesc(MessageDao.Properties.CreateTime).limit(1).list();
			HistoryDao historyDao = daoSession.getHistoryDao();
			List<Message> hList = historyDao.queryBuilder()
					.where(HistoryDao.Properties.ToId.eq(chatId),
							HistoryDao.Properties.IsGroup.eq(isGroup),
							HistoryDao.Properties.Type.in((Object[]) CHAT_TYPES)).list();
			// Nothing is created when no history row exists; when one does, it is rewritten from
			// the newest remaining message whichever message was deleted.
			if (hList != null && hList.size() > 0) {
				if (rest.isEmpty()) {
					historyDao.deleteInTx(hList);
				} else {
					Message history = rest.get(0).clone();
					history.setId(hList.get(0).getId());
					history.setTopTime(hList.get(0).getTopTime());
					historyDao.updateInTx(history);
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Bundle bundle = new Bundle();
			bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
			bundle.putString("operate", "update");
			bundle.putString("table", "history");
			EventBus.getDefault().post(bundle);
			// Reloads after the history event, so the list drops the deleted message.
			new LoadTask().execute();
		}
	}
}
