/*
 * A customer-service feedback chat screen. A background LoadTask fills the shared messages list
 * with locally stored type-22 messages in ascending creation time, and ReplyAdapter renders that
 * list. Text feedback goes out as an HTTP request; on success a sent row and a canned reply are
 * written locally and the list is reloaded. Picked or captured images are compressed into a new
 * local file and stored as a pending message, then uploaded; each returned URL is sent over the IM
 * connector, collected in mPicUrls and reported to the feedback service. EventBus is registered in
 * onCreate and unregistered in onDestroy, so Bundle notifications are posted and camera Intents
 * are received only in between.
 */
package net.cylalix.app.country.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.UUID;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.MessageIdHelper;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.filter.NetMessageData;
import net.cylalix.app.country.im.task.UserMsgTask;
import net.cylalix.app.country.manager.UploadFileManager;
import net.cylalix.app.country.ui.UseCameraActivity;
import net.cylalix.app.country.ui.message.adapter.ReplyAdapter;
import net.cylalix.app.country.utils.EduTools;
import net.cylalix.app.country.utils.ImageFile;
import net.cylalix.app.country.utils.ImageUtil;
import net.cylalix.app.country.utils.JSONUtils;
import net.cylalix.app.country.utils.LocalFileControl;
import net.cylalix.app.country.widget.EmojiEditText;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONObject;

/**
 * Implements OnClickListener so the send, add, gallery and camera buttons share one id-based
 * dispatch in onClick; the back button uses its own listener.
 */
public class ReplyNofityActivity extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * Request codes that let onActivityResult tell the camera result from the gallery result.
	 */
	private static final int PICK_FROM_CAMERA = 201;
	private static final int PICK_FROM_FILE = 202;
	
	private TextView title;
	private LinearLayout mRoot;
    private ListView listview;
    private ImageButton leftBtn,mAddBtn;
    private Button mCameraBtn,mPhotoBtn;
    private EmojiEditText mEditText;
    private LinearLayout mMoreChatLayout;
	private ReplyAdapter replyAdapter;
	private Button  mSendBtn;
	
	/**
	 * Logged-in account, read once in onCreate; supplies the userName, userType, school and class
	 * parameters and the userType of locally inserted messages.
	 */
	private JyUser mJyUser;
	
	/**
	 * The exact list instance handed to ReplyAdapter; LoadTask refills it in place and image sends
	 * append to it, so it must never be reassigned or the adapter would keep showing the old list.
	 */
	private List<Message> messages = new ArrayList<Message>();
	/**
	 * Remote URLs returned by successful image uploads, waiting to be joined by buildPicUrls and
	 * reported by imgFeedBack, which empties the list.
	 */
	private List<String> mPicUrls = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Registered before the UI is built so onEventMainThread can receive camera Intents for
		// the whole lifetime, paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		setContentView(R.layout.reply_nofity_view);
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initUI();
	}
	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("客服");
		leftBtn =(ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReplyNofityActivity.this.finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		
		listview = (ListView) findViewById(R.id.listview);
		replyAdapter = new ReplyAdapter(this, messages);
		listview.setAdapter(replyAdapter);
		// The list and the root layout share one touch listener, so touching either hides the
		// keyboard and the extra-actions panel.
		listview.setOnTouchListener(onTouchListener);
		
		//底部
		mEditText = (EmojiEditText) findViewById(R.id.msg_edit);
		mSendBtn = (Button) findViewById(R.id.sendBtn);
		mSendBtn.setOnClickListener(this);
		mRoot = (LinearLayout) findViewById(R.id.replay_root);
		mRoot.setOnTouchListener(onTouchListener);
		mAddBtn = (ImageButton) findViewById(R.id.chat_add_reply);
		mAddBtn.setOnClickListener(this);
		mMoreChatLayout = (LinearLayout) findViewById(R.id.chat_more_replay);
		mMoreChatLayout.setOnClickListener(this);
		mPhotoBtn = (Button) findViewById(R.id.tuku_imbtn_reply);
		mPhotoBtn.setOnClickListener(this);
		mCameraBtn = (Button) findViewById(R.id.camera_imbtn_reply);
		mCameraBtn.setOnClickListener(this);
		
		// Loads only messages of type 22, the same type written by insertLocalMsg and
		// sendMessageForImg.
		new LoadTask().execute(22);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only re-renders the list already in memory; it does not query the database again.
		if(replyAdapter != null) {
			replyAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Sends the typed text with the account details. On success it writes local rows, clears the
	 * input and reloads from the database. On failure it only shows a toast and leaves the text in
	 * place so the user can send again.
	 */
	private void feedBack(){
		//personId		反馈人ID
		//personName	反馈人名称
		//phone		反馈人电话
		//question	反馈内容
		//picUrl		图片URL
		//contactWay	反馈人联系方式
		final JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());
		String nicheng = user.getName();
		if(TextUtils.isEmpty(nicheng)){
			nicheng = user.getAccount();
		}
		// The display name comes from preferences, not from the user object read above.
		params.put("personName", EyuPreference.I().getRealName());
		if(user != null){
			params.put("phone", user.getMobnum());
		}
		params.put("question", mEditText.getText().toString().trim());
		params.put("picUrl", "");
		params.put("contactWay", "");
		// account  反馈人用户名   userType 反馈人用户类型
		//  organname 反馈人学校名称 classname 反馈人班级名称
		params.put("userName", mJyUser.getAccount());
		params.put("userType", mJyUser.getUsertype());
		params.put("schoolName", mJyUser.getOrganame());
		params.put("className", mJyUser.getClassname());
		
		// The platform code is stored in preferences under the account name plus "_platformCode"
		// and defaults to an empty string.
		params.put("platformCode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_platformCode", ""));
		params.put("phoneName", android.os.Build.MODEL);
		
		FinalHttp http = new FinalHttp();
		http.get("http://open.feedback.example/edu_messenger/questionManage/askAQuestion", params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				showDialog();
			}
			
			@Override
			public void onSuccess(String t) {
				dismissdialog();
				// insertLocalMsg reads the edit text, so it must run before the text is cleared,
				// or the stored message would be empty.
				insertLocalMsg();
				mEditText.getText().clear();
				// Reloading from the database, rather than appending, keeps the list ordered by
				// CreateTime.
				new LoadTask().execute(22);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Log.d("T9", " onFailure = "+strMsg);
				Toast.makeText(ReplyNofityActivity.this, "反馈失败，请检查网络稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * 图片反馈
	 */
	private void imgFeedBack(){
		//picUrl 图片url，多个图片以逗号分隔
		//personId	反馈人id
		//personName 反馈人姓名
		//phone  反馈人手机
		//question 反馈内容
		if(mPicUrls != null && mPicUrls.size()==0 ) {
			return ;
		}
		final JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());
		String nicheng = user.getName();
		if(TextUtils.isEmpty(nicheng)){
			nicheng = user.getAccount();
		}
		params.put("personName", EyuPreference.I().getRealName());
		if(user != null){
			params.put("phone", user.getMobnum());
		}
		params.put("question", "图片反馈");
		// The joined URLs are copied into the parameters and the list is cleared at once, so a
		// later upload starts a fresh batch; each call reports whatever has collected since the
		// previous call.
		params.put("picUrl", buildPicUrls());
		clearImgUrls();
		
		params.put("contactWay", "无");
		// account  反馈人用户名   userType 反馈人用户类型
		//  organname 反馈人学校名称 classname 反馈人班级名称
		params.put("userName", mJyUser.getAccount());
		params.put("userType", mJyUser.getUsertype());
		params.put("schoolName", mJyUser.getOrganame());
		params.put("className", mJyUser.getClassname());
		
		params.put("platformCode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_platformCode", ""));
		params.put("phoneName", android.os.Build.MODEL);
		params.put("phoneNum",mJyUser.getMobnum());
		params.put("email", mJyUser.getEmail());
		params.put("osVersion",android.os.Build.VERSION.RELEASE);
		params.put("versionName",EduTools.getVersionName(this));
		
		FinalHttp http = new FinalHttp();
		http.get("http://open.feedback.example/edu_messenger/questionManage/askAQuestion", params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(String t) {
				clearImgUrls();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(ReplyNofityActivity.this, "反馈失败，请检查网络稍后再试", Toast.LENGTH_SHORT).show();
				clearImgUrls();
			}
		});
		
	}
	
	/**
	 * Joins the collected URLs with commas and no trailing comma, e.g. ["a","b","c"] becomes
	 * "a,b,c"; a null or empty list gives "".
	 */
	private String buildPicUrls() {
		String url="";
		if(mPicUrls != null ){
			int size = mPicUrls.size();
			if(size > 0){
				for (int i = 0; i < size; i++) {
					String str = mPicUrls.get(i);
					url+=str;
					if(i<size-1){
						url+=",";
					} 
				}
			}
		}
		return url;
	}
	
	private void clearImgUrls() {
		if(mPicUrls != null ) {
			mPicUrls.clear();
		}
	}
	
	/**
	 * Writes a pair of type-22 rows: the user's text marked SEND and a fixed acknowledgement
	 * marked RECEIVE, both with random UUID message ids. It then makes the history table point at
	 * the latest type-22 message.
	 */
	private void insertLocalMsg() {
		//type  22为人和系统管理员的点对点消息
		//sub_type 0文本 2图片
		
        DaoSession daoSession = EyuApplication.I.getDaoSession();
        MessageDao messageDao = daoSession.getMessageDao();

        Message message = new Message();
		// 本地插入的消息用uuid生成msgId
        
        //用户发送的消息
        message.setMsgId(String.valueOf(UUID.randomUUID()));
        message.setFromId("888888");
        message.setFromName("客服");
        message.setToId("");
        message.setUserType(String.valueOf(mJyUser.getUsertype()));
        message.setType(22);
        message.setSubType("0");
        message.setFromOrTo(Constant.MsgWay.SEND);
        message.setContent(mEditText.getText().toString().trim());
        // Each timestamp is taken separately, so the reply's CreateTime is never earlier than the
        // sent row's, and the ascending query shows it after the sent row.
        message.setCreateTime(System.currentTimeMillis());
        message.setState(1);
        message.setReadTime(System.currentTimeMillis());
        messageDao.insertOrReplaceInTx(message);
        
        // 当前一步之后，紧跟着插入一条系统返回给用户的信息
		Message answerMsg = new Message();
        answerMsg.setMsgId(String.valueOf(UUID.randomUUID()));
        answerMsg.setFromId("888888");
        answerMsg.setFromName("客服");
        answerMsg.setToId("");
        answerMsg.setUserType(String.valueOf(mJyUser.getUsertype()));
        answerMsg.setType(22);
        answerMsg.setSubType("0");
        answerMsg.setFromOrTo(Constant.MsgWay.RECEIVE);
        answerMsg.setContent("感谢您的反馈，我们会尽快给您答复~");
        answerMsg.setCreateTime(System.currentTimeMillis());
        answerMsg.setState(1);
        answerMsg.setReadTime(System.currentTimeMillis());
        messageDao.insertOrReplaceInTx(answerMsg);
        
        HistoryDao historyDao = daoSession.getHistoryDao();
        QueryBuilder<Message> history_qb = historyDao.queryBuilder();
        // A clone is stored so that setting the history id does not alter the message entity
        // already inserted.
        Message history = message.clone();
        history_qb.where(HistoryDao.Properties.Type.eq(22));
        List<Message> hList = history_qb.list();
        // History keeps one row for type 22. When none exists the clone is inserted; otherwise it
        // takes the existing row's id and replaces it.
        if(hList == null || hList.size() == 0){
        	historyDao.insertInTx(history);
        }else if(hList != null && hList.size()>0){
        	Message m = hList.get(0);
        	history.setId(m.getId());
        	historyDao.insertOrReplaceInTx(history);
        }
        //通知界面刷新
		Bundle bundle = new Bundle();
		bundle.putString("operate", "insertOrReplace");
		EventBus.getDefault().post(bundle);
		
	}
	
	
	private void hideSoftInput() {
		 InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 // The window token comes from the focused view, so hiding is attempted only when the
		 // input method is active and some view has focus.
		 if (m != null && m.isActive()&&getCurrentFocus()!=null){
			 m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		 }
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.chat_add_reply) {
			mMoreChatLayout.setVisibility(View.VISIBLE);
		} else if(v.getId() == R.id.sendBtn) {
			// Text that is empty after trimming is refused with a toast, so blank or
			// whitespace-only feedback is never sent.
			if(TextUtils.isEmpty(mEditText.getText().toString().trim())){
				Toast.makeText(ReplyNofityActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			} else{
				feedBack();
			}
		} else if(v.getId() == R.id.tuku_imbtn_reply) {
			startImagePick();
		} else if(v.getId() == R.id.camera_imbtn_reply) {
			startActionCamera();
		}
	}
	
	/**
	 * 点击图库按钮执行的方法
	 */
	private void startImagePick() {

		// A custom action resolved by another activity, asked for at most nine images; the chosen
		// paths come back in the "all_path" extra.
		Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK");
		i.putExtra("limit", 9);
		startActivityForResult(i, PICK_FROM_FILE);
		mMoreChatLayout.setVisibility(View.GONE);
		
	}
	
	private void startActionCamera() {
		
		Intent intent = new Intent(this, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
		mMoreChatLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored before the data Intent is read.
		if (resultCode != RESULT_OK) return;

		switch (requestCode) {

		case PICK_FROM_FILE: {// 发送图片
			
			String[] all_path = data.getStringArrayExtra("all_path");
			
			// Paths are handled in order. An empty path shows a toast and returns, so images
			// before it have already been sent and those after it are skipped.
			for (String one_path : all_path) {
				
				if (TextUtils.isEmpty(one_path)) {
					Toast.makeText(this,"图片失效，请重新选择",Toast.LENGTH_SHORT).show();
					return;
				}
				
				ImageFile imgFile = new ImageFile(one_path);
				Bitmap bmp = imgFile.getBitmapSample(-1, 1024 * 1024);
				// The compressed copy gets a new name from the current milliseconds in the app's
				// image directory, so the upload uses that copy and the picked file is left
				// unchanged.
				one_path = LocalFileControl.getInstance(this).getIMGPath() + File.separator + System.currentTimeMillis() + ".jpg";
				imgFile.writeBitmapToFile(bmp, one_path, Bitmap.CompressFormat.JPEG, 50 * 1024);// 先压缩，再存储
				// Only the path is passed on, so the decoded bitmap can be recycled right after
				// the file is written.
				sendMessageForImg(one_path, 0, 0, 0);
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			break;
		}
		case PICK_FROM_CAMERA :{// 发送拍照
			
			// 获得拍照后图片的路径
			String imgPath = data.getStringExtra("image_path");
			ImageFile imgFile = new ImageFile(imgPath);
			Bitmap bmp = imgFile.getBitmapSample(-1, 1024 * 1024);
			imgPath = LocalFileControl.getInstance(this).getIMGPath() + File.separator + System.currentTimeMillis() + ".jpg";
			imgFile.writeBitmapToFile(bmp, imgPath, Bitmap.CompressFormat.JPEG, 50 * 1024);// 先压缩，再存储
			
			sendMessageForImg(imgPath, 0, 0, 0);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			break;
		}
		
		}

	}
	
	/**
	 * 构建图片消息体
	 * @param content
	 * @param latitude
	 * @param longitude
	 * @param metaData
	 * @return
	 */
	private Message sendMessageForImg(final String content, double latitude,
			double longitude, long metaData) {
			final Message message = new Message();
			// The id must be numeric, because uploadImg parses it with Long.valueOf and
			// UploadCallback looks the row up by that number.
			long cmsgId = MessageIdHelper.getMe().getLongId();
			message.setMsgId(String.valueOf(cmsgId));
			message.setToId(String.valueOf(cmsgId));
			message.setType(22);
			message.setSubType("2");
			message.setFromId("888888");
			message.setFromName("客服");
			// These replace the sender values set just above, so the stored sender is the
			// logged-in person from preferences.
			message.setFromId(EyuPreference.I().getPersonId());
			message.setFromName(EyuPreference.I().getRealName());
			message.setUserType(EyuPreference.I().getUserType());
			message.setIsGroup(0);
			message.setIsOpen(false);
			message.setContent(content);
			message.setOldContent(content);
			message.setFromOrTo(Constant.MsgWay.SEND);
			// A stored "Relative_time" offset is subtracted from both timestamps; with the default
			// of 0 the local clock is used as is.
			long relative_time = EyuPreference.I().getLong("Relative_time", 0);
			message.setCreateTime(System.currentTimeMillis()-relative_time);
			// State 0 and imgSendSuccess 0 mark the image as still pending, before the upload sets
			// it to 1 or 2.
			message.setState(0);
			message.setReadTime(System.currentTimeMillis()-relative_time);
			message.setLatitude(latitude);
			message.setLongitude(longitude);
			message.setMetaData(metaData);
			message.setImgSendSuccess(0);
			// The database writes run in the background. The UI list is updated and the upload
			// starts only in onPostExecute, after the row exists, so UploadCallback can find the
			// row by MsgId.
			new AsyncTask<Message, Integer, Boolean>(){

				@Override
				protected Boolean doInBackground(Message... params) {
					Boolean b = false;
					if(params == null || params.length == 0) {
						b = false;
					} else {
						// Separate clones go to the message and history tables, so the history id
						// assignment does not touch the message row.
						Message msg = params[0].clone();
					    DaoSession daoSession = EyuApplication.I.getDaoSession();
					    MessageDao messageDao = daoSession.getMessageDao();
				        messageDao.insertInTx(msg);
				        HistoryDao historyDao = daoSession.getHistoryDao();
			            QueryBuilder<Message> qb = historyDao.queryBuilder();
			            Message history = params[0].clone();
			            qb.where(HistoryDao.Properties.Type.eq(22));
			            List<Message> hList = qb.list();
			            if(hList == null || hList.size() == 0){
				        	historyDao.insertInTx(history);
				        }else if(hList != null && hList.size()>0){
				        	Message m = hList.get(0);
				        	history.setId(m.getId());
				        	historyDao.insertOrReplaceInTx(history);
				        }
			            Bundle hisBundle = new Bundle();
						hisBundle.putString("operate", "update");
						hisBundle.putString("table", "history");
						// The history-changed notice is posted from the background thread, before
						// onPostExecute runs.
						EventBus.getDefault().post(hisBundle);
						b = true;
					}					
					return b;
				}

				@Override
				protected void onPostExecute(Boolean result) {
				
					// This is true whenever the message was inserted, which always happens here
					// because execute passes exactly one message.
					if(result!=null &&  result) {
						if(messages != null ) {
							messages.add(message);
						}
						replyAdapter.notifyDataSetChanged();
						if (listview != null)
							listview.setSelection(listview.getAdapter().getCount() - 1);
						uploadImg(message);
					}
				}
				
			}.execute(message);
			
			return message;
	}
	
	/**
	 * At this point the content holds the local file path. The callback keeps the message, its
	 * numeric id and that path, for the later database update and size lookup.
	 */
	private void uploadImg(Message message) {
	 		
			if(message != null) {
				
				UploadFileManager manager = new UploadFileManager();
				File file = new File(message.getContent());
				manager.uploadForImg(file,
						new UploadCallback(message, Long.valueOf(message.getMsgId()), message.getContent()));
			}
		}
	/**
	 * @param cmsId
	 * @param status  0发送中，1.发送成功，2.发送失败
	 */
	private void sendImgSendStatus(long cmsId, int status){
		Bundle mbBundle = new Bundle();
		mbBundle.putString("upload_img_progress", "loadend");
		mbBundle.putLong("cmsId", cmsId);
		mbBundle.putInt("status", status);
		EventBus.getDefault().post(mbBundle);
	}
	
	/**
	 * The progress posted here is a fraction, e.g. 0.25 for a quarter done.
	 */
	private void sendImgProgressMsg(long cmsId, float progress){
		Bundle mbBundle = new Bundle();
		mbBundle.putString("upload_img_progress", "onLoading");
		mbBundle.putLong("cmsId", cmsId);
		mbBundle.putFloat("progress", progress);
		EventBus.getDefault().post(mbBundle);
	}
	
	
	/**
	 * One instance per upload; all its results refer to the single message and id passed in.
	 */
	class UploadCallback extends RequestCallBack<String> {
		
		private Message message;
		private long cmsId;
		private String content;

		public UploadCallback(Message message, long cmsId, String content) {
			this.message = message;
			this.cmsId = cmsId;
			this.content = content;
		}

		/**
		 * Succeeds only when the JSON has status "200" and a non-empty url. The content then
		 * becomes "url,width,height" from the local file size, for example "u,800,600". That
		 * content is sent over IM, stored with status 1 and reported through imgFeedBack. Any
		 * other reply marks the row as status 2.
		 */
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			
			//图片上传成功之后更改数据库中的图片状态
			//把上传得到的图片路径串再发送给服务器
			Log.d("T12", "onSuccess = " + responseInfo.result.toString());
			//返回格式是{"status":"200","url":"..."}
			String json = responseInfo.result.toString();
			JSONObject jsonObject = JSONUtils.stringToJsonObject(json);
			if(jsonObject != null) {
				String status = jsonObject.optString("status");
				if("200".equals(status)) {
					String url = jsonObject.optString("url");
					Log.d("T12", "url = " + url);
					if(!TextUtils.isEmpty(url)) {
						mPicUrls.add(url);
						ImageSize localSize = ImageUtil.getLocalImgSize(content);
						StringBuffer sb = new StringBuffer();
						sb.append(url);
						sb.append(",");
						sb.append(localSize.getWidth());
						sb.append(",");
						sb.append(localSize.getHeight());
						message.setContent(sb.toString());
						// The content is rewritten before packaging, so the IM body carries the
						// remote URL with dimensions rather than the local path.
						UserMsgTask userMsgTask = new UserMsgTask(ReplyNofityActivity.this, message, cmsId);
						NetMessageData body = userMsgTask.packageMsg();
						IMConnectorManager.getInstance().send(body);
						updateSendImgStatus(1, sb.toString());//操作数据库1.发送成功，2.发送失败
						//提交图片反馈
						imgFeedBack();
						return;
					}
				}
			}
			updateSendImgStatus(2, null);//操作数据库：1.发送成功，2.发送失败
							

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if(isUploading) {
				// The percentage is computed in long arithmetic, e.g. current 500 of total 2000
				// gives 25, posted as 0.25; a result of 0 is not posted.
				float progress = 100 * current / total;
				if(progress > 0) {
					sendImgProgressMsg(cmsId, progress / 100);
				}
			}
			super.onLoading(total, current, isUploading);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			updateSendImgStatus(2, null);//操作数据库：1.发送成功，2.发送失败
		}

		/**
		 * Finds the stored row whose MsgId equals the numeric id, sets its send status and
		 * replaces its content only when a URL is given. The status event is posted even if no row
		 * is found.
		 */
		public void updateSendImgStatus(int status, String url){
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.MsgId.eq(cmsId));
			List<Message> mList = mQb.list();
			if(mList != null && mList.size()>0){
				Message m = mList.get(0);
				m.setImgSendSuccess(status);
				if(!TextUtils.isEmpty(url)){
					m.setContent(url);
				}
				messageDao.insertOrReplaceInTx(m);
			}
			sendImgSendStatus(cmsId, status);
		}
	}
	
	/**
	 * Delivered on the main thread by EventBus. It acts only when "Use_Camera_flag" is true, then
	 * compresses and sends the image the same way as the camera result.
	 */
	public void onEventMainThread(Intent intent) {
		if(intent!=null){
			if(intent.getBooleanExtra("Use_Camera_flag", false)){
				String imgPath = intent.getStringExtra("image_path");
				ImageFile imgFile = new ImageFile(imgPath);
				Bitmap bmp = imgFile.getBitmapSample(-1, 1024 * 1024);
				imgPath = LocalFileControl.getInstance(this).getIMGPath() + File.separator + System.currentTimeMillis() + ".jpg";
				imgFile.writeBitmapToFile(bmp, imgPath, Bitmap.CompressFormat.JPEG, 50 * 1024);// 先压缩，再存储
				
				sendMessageForImg(imgPath, 0, 0, 0);
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideSoftInput();
			if(mMoreChatLayout != null && mMoreChatLayout.getVisibility() == View.VISIBLE) {
				mMoreChatLayout.setVisibility(View.GONE);
			}
			// Returning false leaves the touch unconsumed, so the list can still scroll and the
			// views still receive their clicks.
			return false;
		}
	};
	/**
	 * Queries messages whose type is in the given values, oldest first by CreateTime, and shows
	 * the progress dialog during the load.
	 */
	private class LoadTask extends AsyncTask<Integer, Integer, List<Message>> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected List<Message> doInBackground(Integer... params) {
			List<Message> list = null;
			if (null != params && params.length != 0) {
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				QueryBuilder<Message> mQb = messageDao.queryBuilder();
				mQb.where(MessageDao.Properties.Type.in(params));
				mQb.orderAsc(MessageDao.Properties.CreateTime);
				list = mQb.list();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			dismissdialog();
			// A null result, which comes from calling with no parameters, is treated as empty, so
			// the list is simply cleared.
			if(null == result) {
				result = new ArrayList<Message>();
			}
			// The list is replaced in place rather than reassigned, because the adapter holds this
			// same instance.
			messages.clear();
			messages.addAll(result);
			if(replyAdapter != null) {
				replyAdapter.notifyDataSetChanged();
			}
			
		    if (listview != null)
				listview.setSelection(listview.getAdapter().getCount() - 1);
		}
	}
	
}
