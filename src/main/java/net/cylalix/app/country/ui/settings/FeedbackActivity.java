/*
 * Collects feedback text, optional contact details and picture attachments, and sends them as GET
 * parameters to a remote question service. Pictures enter through EventBus: an upload event adds
 * the local path to mLocalPathList and a WorkBean (server URL plus local path) to mExtraList, then
 * updateExtraLayout redraws the thumbnail row from mLocalPathList. Leaving through the toolbar
 * back button or the back key stores a draft under personId + "_feed", and onCreate restores it. A
 * response of "1" deletes the draft; for non-student users it also writes local chat messages and
 * opens a reply notice screen.
 */
package net.cylalix.app.country.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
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
import net.cylalix.app.country.entity.AppSave;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.WorkBean;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.OpenWebUrlActivity;
import net.cylalix.app.country.ui.UseCameraActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.message.ReplyNofityActivity;
import net.cylalix.app.country.ui.work.ImagePreviewActivity;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.EduTools;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.ActionSheet;

/**
 * 帮助与反馈Activity
 * 
 */
public class FeedbackActivity extends BaseActivity {

	/**
	 * Logged-in user, read once in onCreate; it supplies the gallery picker's user id and most
	 * request fields.
	 */
	private JyUser mJyUser;
	
	private TextView title;
	private ImageButton leftBtn;
	private TextView rightText;
	private EditText feed_edit; 
	private TextView tip;
	
	private EditText mContactInfoEditText;

	private LinearLayout mExtraLayout;
	/**
	 * Uploaded attachments, each pairing the server URL (getUrl) with its local path
	 * (getResourceId); buildPicUrls takes its URLs from here.
	 */
	private List<WorkBean> mExtraList = new ArrayList<WorkBean>();
	/**
	 * Local file paths in display order; the only source for the thumbnail row and for the image
	 * viewer's list.
	 */
	private List<String> mLocalPathList = new ArrayList<String>();
	/**
	 * Serves both as the attachment type passed to the action sheet and as the camera activity's
	 * request code.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int MAX_ATTACHS = 9;
	
	private LinearLayout mRootLayout;
	
	private Button mCommitBtn; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_view);
		// Must be registered before pictures arrive through onEventMainThread; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		mJyUser = (JyUser) EyuApplication.I
				.readObject("eyu.user");
		// initUI has to run first because loadDraftData writes into the edit texts and into
		// mExtraLayout.
		initUI();
		loadDraftData();
	}
	
	private void loadDraftData(){
		//获取草稿数据
		Serializable serializable = EyuApplication.I.readObject(EyuPreference.I().getPersonId()+"_feed");
		if (serializable != null) {
			AppSave appSave = (AppSave) serializable;
			feed_edit.setText(appSave.getContent());
			// Contact info is kept in the draft's workContent field, matching what saveDraftData
			// writes.
			mContactInfoEditText.setText(appSave.getWorkContent());
			List<String> tempList=appSave.getResourceIds();
			if (tempList != null && tempList.size() > 0) {
				mLocalPathList.clear();
				mLocalPathList = tempList;
				// The row is redrawn only when the draft has paths; otherwise initUI has already
				// drawn the add button alone.
				updateExtraLayout();
			}
			List<WorkBean> tempList2=appSave.getWorkBeans();
			if (tempList2 != null && tempList2.size() > 0) {
				mExtraList.clear();
				mExtraList = tempList2;
			}
		}
	}
	
	/**
	 * The old draft is deleted first, so a screen left with empty text, empty contact and no
	 * pictures ends with no stored draft at all.
	 */
	private void saveDraftData(){
		delDraftData();
		String feed= feed_edit.getText().toString();
		String contactInfo=mContactInfoEditText.getText().toString();
		if(!TextUtils.isEmpty(feed)  || !TextUtils.isEmpty(contactInfo) || (mLocalPathList!=null&&mLocalPathList.size()>0)){
			AppSave save = new AppSave();
			if(!TextUtils.isEmpty(feed)){
				save.setContent(feed);
			}
			if(!TextUtils.isEmpty(contactInfo)){
				save.setWorkContent(contactInfo);
			}
			if(mLocalPathList!=null){
				if(mLocalPathList.size()>0){
					save.setResourceIds(mLocalPathList);
					
				}else{
					mLocalPathList.clear();
				}
			}
			
			if(mExtraList!=null){
				if(mExtraList.size()>0){
				    save.setWorkBeans(mExtraList);
				}else{
					mExtraList.clear();
				}
			}
			// Same key as loadDraftData and delDraftData, so each person keeps a separate draft.
			EyuApplication.I.saveObject(save, EyuPreference.I().getPersonId()+"_feed");
		}
	}
	
	private void delDraftData(){
		EyuApplication.I.delCache(EyuPreference.I().getPersonId()+"_feed");
	}
	
	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.label_feedback);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		rightText = (TextView) findViewById(R.id.rightBtn5);
		// Hidden, but still wired to open the common-problems page in the web view activity.
		rightText.setVisibility(View.GONE);
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this,OpenWebUrlActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("web_url",HttpActions.COMMON_PROBLEM);
				startActivity(intent);
			}
		});
		feed_edit = (EditText) findViewById(R.id.feed_edit);
		tip = (TextView) findViewById(R.id.tip);
		// The watcher keeps the remaining-character counter in tip up to date.
		feed_edit.addTextChangedListener(watcher);
		
		mContactInfoEditText = (EditText) findViewById(R.id.contact_edit);
		
		mExtraLayout = (LinearLayout) findViewById(R.id.layout_extra);
		
		mRootLayout=(LinearLayout) findViewById(R.id.feed_root);
		
		// Tapping the background hides the keyboard opened from the feedback box.
		mRootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(feed_edit.getWindowToken(),0);
			}
		});
		mCommitBtn=(Button) findViewById(R.id.commit);
		
		mCommitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the trimmed feedback text is required; contact info and pictures may be
				// empty.
				if(TextUtils.isEmpty(feed_edit.getText().toString().trim())){
					Toast.makeText(FeedbackActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					feedBack();
				}
			}
		});
		
		// Drawn here even with no attachments so the add button is present from the start.
		updateExtraLayout();
	}
	
	
	/**
	 * Rebuilds the row from scratch on every call: one thumbnail per entry in mLocalPathList
	 * followed by the add button, so two paths give three child views. Margins here are raw
	 * pixels, unlike the dp margins in createChildExtraLayout.
	 */
	private void updateExtraLayout() {

		if (mExtraLayout.getChildCount() > 0) {
			mExtraLayout.removeAllViews();
		}
		final int size = mLocalPathList.size();
		LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		childLp.leftMargin = 8;
		childLp.rightMargin = 8;
		LinearLayout firstChildLayout = createChildExtraLayout();
		for (int i = 0; i < size; i++) {
			// false selects thumbnail mode; the whole path list is passed so a tap can open the
			// viewer at this picture.
			firstChildLayout.addView(createHeaderExtraPicView(Boolean.valueOf(false),mLocalPathList.get(i),mLocalPathList), childLp);
		}
		// 末尾的添加按钮
		firstChildLayout.addView(createHeaderExtraPicView(Boolean.valueOf(true), "", mLocalPathList));
		LinearLayout.LayoutParams firstLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		firstLp.topMargin = 0;
		firstLp.bottomMargin = 0;
		firstLp.leftMargin = 2;
		firstLp.rightMargin = 2;
		mExtraLayout.addView(firstChildLayout, firstLp);

	}

	private LinearLayout createChildExtraLayout() {
		LinearLayout childExtraLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DisplayUtil.dip2px(this, 12);
		lp.rightMargin = DisplayUtil.dip2px(this, 12);
		lp.topMargin = DisplayUtil.dip2px(this, 26);
		lp.gravity = Gravity.LEFT;
		childExtraLayout.setLayoutParams(lp);
		// Weight sum is 4, but children are added with wrap_content sizes and no weights.
		childExtraLayout.setWeightSum(4);
		childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
		return childExtraLayout;
	}

	private View createHeaderExtraPicView(Boolean isDef, final String picUrl, final List<String> local_urls) {
		View headerExtraPicItem = LayoutInflater.from(this).inflate(R.layout.feedback_extra_image_item, null);
		final ImageView pic_img = (ImageView) headerExtraPicItem.findViewById(R.id.pic_img);
		ImageView delete = (ImageView) headerExtraPicItem.findViewById(R.id.btn_delete);
		final ImageView add_logo = (ImageView) headerExtraPicItem.findViewById(R.id.def_logo);
		pic_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (Boolean.valueOf(isDef).booleanValue()) {
			pic_img.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			add_logo.setVisibility(View.VISIBLE);
			add_logo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSheetDialog(PICK_FROM_CAMERA);
				}
			});
		} else {
			pic_img.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			add_logo.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage("file://"+picUrl,pic_img, EyuApplication.displayOptions(true, true));
			// The tag carries the path so the preview click can find this picture's index.
			headerExtraPicItem.setTag(picUrl);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Removes the path and the first WorkBean with the same resource id, keeping
					// the two lists aligned, then redraws the row.
					if (mLocalPathList != null&& mLocalPathList.contains(picUrl)) {
						mLocalPathList.remove(picUrl);
						if (mExtraList != null && mExtraList.size() > 0) {
							for (int i = 0; i < mExtraList.size(); i++) {
								WorkBean workBean = mExtraList.get(i);
								if (workBean.getResourceId().equals(
										picUrl)) {
									mExtraList.remove(workBean);
									break;
								}
							}
						}
						updateExtraLayout();
					}

				}
			});
			headerExtraPicItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImagePackage imagePackage = new ImagePackage();
					List<String> urls = new ArrayList<String>();
					// The viewer gets a copy of the paths; if the tag is not found the index stays
					// 0.
					for (int i = 0; i < local_urls.size(); i++) {
						urls.add(local_urls.get(i));
					}
					int index = 0;
					for (int i = 0; i < urls.size(); i++) {
						if (((String) v.getTag()).equals(urls.get(i))) {
							index = i;
							break;
						}
					}
					imagePackage.setUrls(urls);
					WorkExtraUtil.openPic(FeedbackActivity.this, imagePackage,index);
				}
			});
		}
		return headerExtraPicItem;
	}

	/**
	 * 添加附件：拍照或从相册选择
	 */
	private void addAttachs(int attchType, int whichButton) {
		// Button 0 opens the camera and button 1 the gallery; other values and other attachment
		// types do nothing.
		if (PICK_FROM_CAMERA == attchType) {
			if (whichButton == 0) {
				openImageCaptureMenu();
			} else if (whichButton == 1) {
				openCustomGallery();
			}
		}
	}
	
	private void openImageCaptureMenu(){
        Intent intent = new Intent(this, UseCameraActivity.class);
        // Request code 1 equals PICK_FROM_CAMERA, which is how onActivityResult recognises the
        // returned image.
        startActivityForResult(intent, 1);
    }
	
	private void openCustomGallery() {
	    // The limit is 9 minus the attachments held, e.g. 3 attached gives 6. Started without a
	    // result request, so nothing returns through onActivityResult.
	    Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD");
	    i.putExtra("limit", MAX_ATTACHS - mExtraList.size());
	    i.putExtra("UserId", mJyUser.getPersonid());
	    startActivity(i);
	}

	/**
	 * 选择图片的菜单框
	 * 
	 */
	private void showSheetDialog(final int attchType) {
		// The menu opens only while fewer than 9 attachments are held; otherwise a toast states
		// the limit.
		if (mExtraList != null&&mExtraList.size() < MAX_ATTACHS) {
			ActionSheet.showSheetByWork(attchType, this,
					new ActionSheet.OnActionSheetSelected() {
						@Override
						public void onClick(int whichButton) {
							addAttachs(attchType, whichButton);
						}
					}, null);
		} else {
			Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "张图片",
					Toast.LENGTH_LONG).show();
		}
	}
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows 160 minus the current length, e.g. 25 characters gives "135"; nothing here
			// caps input, so past 160 the number goes negative.
			tip.setText("" + (160 - s.length()));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	
	/**
	 * Joins server URLs with commas and no trailing comma: URLs a, b, c give "a,b,c"; an empty
	 * list gives "".
	 */
	private String buildPicUrls() {
		String picUrl = "";
		if (mExtraList != null) {
			int size = mExtraList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					picUrl += mExtraList.get(i).getUrl();
					if (i < size - 1) {
						picUrl += ",";
					}
				}
			}
		}
		return picUrl;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The draft is saved and the activity finished, then default back handling still runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Shared by the toolbar button and the back key so both paths save the draft.
     */
    private void onBack() {
    	saveDraftData();
        finish();
    }
    
    
    /**
     * The user is read from storage again here while most other fields come from mJyUser. The
     * display name falls back from name to account to the stored real name.
     */
    private void feedBack(){
    	final JyUser user = (JyUser) EyuApplication.I
				.readObject("eyu.user");
    	AjaxParams params = new AjaxParams();
    	params.put("personId", EyuPreference.I().getPersonId());
    	String personName = user.getName();
    	if (TextUtils.isEmpty(personName)) {
			personName = user.getAccount();
		}
    	if (TextUtils.isEmpty(personName)) {
    		personName = EyuPreference.I().getRealName();
    	}
    	params.put("personName", personName);
		if (null != user) {
			params.put("phone", user.getMobnum());
		}
    	params.put("question", feed_edit.getText().toString().trim());
    	params.put("picUrl", buildPicUrls());
    	params.put("contactWay", mContactInfoEditText.getText().toString().trim());
    	params.put("userName", mJyUser.getAccount());
    	params.put("userType", mJyUser.getUsertype());
    	params.put("schoolName", mJyUser.getOrganame());
    	params.put("className", mJyUser.getClassname());
    	params.put("platformCode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_platformCode", ""));
    	params.put("phoneName", android.os.Build.MODEL);
    	params.put("phoneNum", mJyUser.getMobnum());
    	params.put("email", mJyUser.getEmail());
    	params.put("osVersion", android.os.Build.VERSION.RELEASE);
    	params.put("versionName", EduTools.getVersionName(FeedbackActivity.this));
    	
    	FinalHttp http = new FinalHttp();
    	// Asynchronous GET; the progress dialog shown in onStart is dismissed in both outcomes.
    	http.get("https://open.eduyun.cn/edu_messenger/questionManage/askAQuestion", params, new AjaxCallBack<String>(){

			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(String t) {
				Log.d("T9", " onSuccess = " + t);
				dismissdialog();
				// Only a body of exactly "1" counts as success; any other body shows the same
				// toast as a network failure.
				if(t.equals("1")){
					delDraftData();
					if(mJyUser.getUsertype().equals(UserType.STUDENT.toString())){
						//学生端只提示反馈成功
						Toast.makeText(FeedbackActivity.this, "反馈成功",Toast.LENGTH_SHORT).show();
					}else{
						//其他端跳转反馈提醒界面
						insertLocalMsg();
						Intent intent = new Intent(FeedbackActivity.this, ReplyNofityActivity.class);
						startActivity(intent);
					}
					FeedbackActivity.this.finish();
				}else{
					Toast.makeText(FeedbackActivity.this, "反馈失败，请检查网络稍后再试",Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d("T9", " onFailure = " + strMsg);
				dismissdialog();
				Toast.makeText(FeedbackActivity.this, "反馈失败，请检查网络稍后再试",Toast.LENGTH_SHORT).show();
			}
    		
    	});
    }
    
    
	/**
	 * Acts only on Bundles with upload_img_success set and a non-empty net_url. The path and its
	 * WorkBean are added together only when local_path is non-empty, yet the row is redrawn either
	 * way.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null && bundle.getBoolean("upload_img_success")) {
			String net_path = bundle.getString("net_url");
			String local_path = bundle.getString("local_path");
			if (!TextUtils.isEmpty(net_path)&&mExtraList != null) {
				if (!TextUtils.isEmpty(local_path)) {
					mLocalPathList.add(local_path);
					WorkBean picBean = new WorkBean();
					picBean.setUrl(net_path);
					picBean.setResourceId(local_path);
					mExtraList.add(picBean);
				}
				updateExtraLayout();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
	    // The camera's image path is handed to ImagePreviewActivity with the FEEDBACK_PIC action;
	    // the preview gives no result back here.
	    if (resultCode == RESULT_OK) {
	        switch (requestCode) {
	            case PICK_FROM_CAMERA:
	            	String path = data.getStringExtra("image_path");
	            	Intent intent = new Intent(this, ImagePreviewActivity.class);
	            	intent.setAction("FEEDBACK_PIC");
					intent.putExtra("ImgPath", path);
					startActivity(intent);
	                break;
	        }
	    }
	}
	
	/***创建本地消息****/
	private void insertLocalMsg(){
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		MessageDao messageDao = daoSession.getMessageDao();
		Message message = new Message();
		message.setMsgId(String.valueOf(UUID.randomUUID()));
		message.setFromId("888888");
		message.setFromName("客服");
		message.setToId("");
		message.setUserType(String.valueOf(mJyUser.getUsertype()));
		message.setType(22);
		message.setSubType("0");//文本消息
		message.setFromOrTo(Constant.MsgWay.SEND);
		message.setContent(feed_edit.getText().toString().trim());
		message.setCreateTime(System.currentTimeMillis());
		message.setState(1);
		message.setReadTime(System.currentTimeMillis());
		messageDao.insertOrReplaceInTx(message);
		
		//插入图片消息
		String urls = buildPicUrls();
		if(!TextUtils.isEmpty(urls)){
			// Splitting on commas reverses the joining done in buildPicUrls.
			String[] urlAry = urls.split(",");
			for(String url : urlAry){
				Message msg = new Message();
				msg.setMsgId(String.valueOf(UUID.randomUUID()));
				msg.setFromId("888888");
				msg.setFromName("客服");
				msg.setToId("");
				msg.setUserType(String.valueOf(mJyUser.getUsertype()));
				msg.setType(22);
				msg.setSubType("2");//图片消息
				msg.setFromOrTo(Constant.MsgWay.SEND);
				msg.setContent(url);
				msg.setCreateTime(System.currentTimeMillis());
				msg.setState(1);
				msg.setReadTime(System.currentTimeMillis());
				messageDao.insertOrReplaceInTx(msg);
			}
		}
		
		//插入默认答复
		Message answerMsg = new Message();
		answerMsg.setMsgId(String.valueOf(UUID.randomUUID()));
		answerMsg.setFromId("888888");
		answerMsg.setFromName("客服");
		answerMsg.setToId("");
		answerMsg.setUserType(String.valueOf(mJyUser.getUsertype()));
		answerMsg.setType(22);
		answerMsg.setSubType("0");//文本消息
		answerMsg.setFromOrTo(Constant.MsgWay.RECEIVE);
		answerMsg.setContent("感谢您的反馈，我们会尽快给您答复~");
		answerMsg.setCreateTime(System.currentTimeMillis());
		answerMsg.setState(1);
		answerMsg.setReadTime(System.currentTimeMillis());
		messageDao.insertOrReplaceInTx(answerMsg);
				
		HistoryDao historyDao = daoSession.getHistoryDao();
		QueryBuilder<Message> history_qb = historyDao.queryBuilder();
		// The history entry is a clone of the text message, so it shows the feedback text.
		Message history = message.clone();
		history_qb.where(HistoryDao.Properties.Type.eq(22));
		List<Message> hList = history_qb.list();
		// With no type-22 history row a new one is inserted; otherwise the first row's id is
		// reused so insertOrReplace overwrites it, leaving one entry.
		if(hList==null||hList.size()==0){
			historyDao.insertInTx(history);
			
		}else{
			if(hList != null && hList.size()>0){
				Message m = hList.get(0);
				history.setId(m.getId());
				historyDao.insertOrReplaceInTx(history);
			}
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("operate", "insertOrReplace");
		// Subscribers to Bundle events receive this; this activity's own Bundle handler ignores it
		// because upload_img_success is absent.
		EventBus.getDefault().post(bundle);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so events stop once the activity is gone.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * A camera image can also arrive as an EventBus Intent flagged Use_Camera_flag; it is
	 * forwarded to the preview just as in onActivityResult.
	 */
	public void onEventMainThread(Intent intent) {
		if (intent != null&& intent.getBooleanExtra("Use_Camera_flag", false)) {
			String path = intent.getStringExtra("image_path");
			Intent intentNew = new Intent(FeedbackActivity.this,	ImagePreviewActivity.class);
			intentNew.setAction("FEEDBACK_PIC");
			intentNew.putExtra("ImgPath", path);
			startActivity(intentNew);
		}
	}
	
}
