/*
 * Shows one homework notice in detail, with its text, due date, attachment grid, and two lists of
 * who has and has not confirmed it. It also gives a role-specific action: parents and students
 * confirm the notice, and teachers send a reminder to those who have not. The activity opens
 * either with a NewHomeWorkItem passed in the intent, or with ids from a push message, in which
 * case it fetches the item before building the views. The current class (mClassId/mClassName)
 * decides which confirmation list is requested. For a teacher with several classes, the title
 * popup changes that class and reloads the lists. Network managers report back through
 * OnWebLoadListener callbacks that update the shared confirm and unconfirm lists and redraw both
 * lists and the tab counts.
 */
package net.cylalix.app.country.ui.work;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ArchivesFilter;
import net.cylalix.app.country.entity.ClassEntity;
import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.entity.HomeWorUncommitkItem;
import net.cylalix.app.country.entity.HomeWorkUncommitList;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.NewHomeWorkItem;
import net.cylalix.app.country.entity.NewSingleHomeworkList;
import net.cylalix.app.country.entity.NewWorkExtraBean;
import net.cylalix.app.country.entity.WorkClassInfoBean;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.ClassEntitysManager;
import net.cylalix.app.country.manager.HomeWorkNotificationConfirmManager;
import net.cylalix.app.country.manager.HomeWorkSendRemindManager;
import net.cylalix.app.country.manager.HomeWorkUnCommitManager;
import net.cylalix.app.country.manager.JyUserPaserManager;
import net.cylalix.app.country.manager.NewSingleHomeWorkManager;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.ViewHolder;
import net.cylalix.app.country.widget.CollapsibleTextView;
import net.cylalix.app.country.widget.EmojiEditText;
import net.cylalix.app.country.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshScrollView;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkNotificationDetailActivity extends SwipeBackActivity {

	/**
	 * Intent action set by launchFromMessage; initData uses it to choose between fetching the item
	 * by id and reading the serialized item from the extras.
	 */
	public static final String ACTION_START_FROM_MESSAGE = "ACTION_START_FROM_MESSAGE";
	private static final int MAX_LINE_NUM = 4;
	/**
	 * Title text shown when a teacher views the aggregated "all classes" choice; it is always
	 * paired with ALL_CLASS_ID.
	 */
	private static final String ALL_CLASS = "全部班级";
	/**
	 * Class id sent to the server to mean every class of the homework. setSubmitNumView also uses
	 * it to add up the counts of every class instead of picking one.
	 */
	public static final String ALL_CLASS_ID = "0";
	
	private PopupWindow mFilterPopupWindow;
	private ListView mExpandListView;
	
	private LinearLayout mTopLayout;
	private LinearLayout mBottomLayout;
	private PullToRefreshScrollView mScrollView; 
	private View mHeaderLayout;
	private LinearLayout mExtraLayout;
	private LinearLayout mUnComfirmLayout;
	/**
	 * Filled by requestAlreadyComfirmData and grown locally after a successful confirm; its size
	 * drives the "confirmed (n)" tab labels.
	 */
	private List<HomeWorUncommitkItem> mConfirmItems = new ArrayList<HomeWorUncommitkItem>();
	/**
	 * People who have not confirmed. Their sids become the comma-joined recipient list of a
	 * teacher reminder, and a successful confirm removes the current user from it.
	 */
	private List<HomeWorUncommitkItem> mUnConfirmItems = new ArrayList<HomeWorUncommitkItem>();
	
	private ImageView mHeaderIcon;
	private CollapsibleTextView mHeaderDescTv;
	private TextView mHeaderTeacherNameTv;
	private TextView mHeaderDateTv;
	private TextView mExtraNumTv;
	private LinearLayout mComfirmLayout;
    /**
     * Confirm/unconfirm tab group inside the scrolling header. lay_tab_confirm_bar is a copy of it
     * in the activity layout that acts as a sticky bar once the header tabs scroll out of view.
     */
    private View lay_tab_confirm; // 确认内容
    private View lay_tab_confirm_bar;
    
    private JyUser mJyUser;
    private LayoutInflater mInflater;
    private NewHomeWorkItem mNewHomeWorkItem;
    private List<NewWorkExtraBean> mNewWorkExtraBeanList;
    
    //设备的宽高
    private int mScreenWidth;
    private int mScreenHeight;
    
    /**
     * Null when launched with launch(), ACTION_START_FROM_MESSAGE when launched from a push
     * message.
     */
    private String mAction;
    /**
     * Optional extra naming the screen to open on back; only "MainActivity" and
     * "MessageListActivity" are acted on.
     */
    private String nextActivity;
    
    //当前用用户类型
    private String mUserType;
    //当前用户身份id 用于确认通知
    private String mUserId;
    //当前用户名字 用于显示我已确认
    private String mUserName;
    //当前班级的id
    private String mClassId;
    //当前班级名字
    private String mClassName;
    
    private ImageButton leftBtn;
    private TextView mTitleTv;
    
    
	/**
	 * initParams must run before initData, because initData and every view builder read the user
	 * type, id and class that initParams loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_notification_detail_activity);
		
		initParams();
		initData();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads the signed-in user from the application's stored object. For a parent, the first
	 * child's id and name replace the user's own, so confirmations and list matching are made for
	 * that child. Parents and students take the first class of their class list as the current
	 * class; teachers get their class later from the homework item in initData.
	 */
	private void initParams(){
		mInflater = LayoutInflater.from(this);
		//设备的宽高
	    mScreenWidth = DisplayUtil.getScreenWidth(this);
	    mScreenHeight = DisplayUtil.getScreenHeight(this);
	    mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserType = mJyUser.getUsertype();
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
		Log.e("peng", "initParams, mUserId="+mUserId);
		// A parent with no parsed children keeps their own person id and name.
		if(mUserType.equals(UserType.PARENT.toString())){
			List<JyUser> childList = JyUserPaserManager.parser(mJyUser.getChilds());
			if(childList != null && childList.size() != 0){
				JyUser juTemp = childList.get(0);
				mUserId = juTemp.getPersonid();
				mUserName = juTemp.getName();
			}
		}
		
		if (mUserType.equals(UserType.PARENT.toString())
				|| mUserType.equals(UserType.STUDENT.toString())) {
			List<ClassEntity> classEntities = ClassEntitysManager
					.paserClassEntities(mJyUser.getClassEntitys());
			if (classEntities != null && !classEntities.isEmpty()) {
				mClassId = classEntities.get(0).getClassId();
				mClassName = classEntities.get(0).getClassName();
			}
		}
	}

	/**
	 * Opens the detail for an item already loaded; the item travels as a Serializable extra under
	 * "NewHomeWorkItem" and carries no action.
	 */
	public static void launch(Context context,NewHomeWorkItem model){
		Intent intent = new Intent(context, WorkNotificationDetailActivity.class);
		intent.putExtra("NewHomeWorkItem", model);
		context.startActivity(intent);
	}
	
	/**
	 * 消息推送 启动
	 * @param context
	 * @param hwId
	 * @param cid
	 */
	public static void launchFromMessage(Context context, String hwId, String cid){
		// A message launch carries only ids, so the screen shows just the title until
		// requestDetailData returns the item.
		Intent intent = new Intent(context, WorkNotificationDetailActivity.class);
		intent.setAction(ACTION_START_FROM_MESSAGE);
		intent.putExtra("HwId", hwId);
		intent.putExtra("Cid", cid);
		context.startActivity(intent);
	}
	
	/**
	 * Two start paths. Without an action, the item comes from the intent and all views are built
	 * at once. With ACTION_START_FROM_MESSAGE, only the title is built and the item is fetched
	 * first. Any other action builds nothing.
	 */
	private void initData() {
		Intent intent = getIntent();
    	if(intent == null){
    		return;
    	}
    	mAction = intent.getAction();
    	nextActivity = intent.getStringExtra("nextActivity");
    	if(mAction == null){
    		mNewHomeWorkItem = (NewHomeWorkItem) intent.getSerializableExtra("NewHomeWorkItem");
    		mNewWorkExtraBeanList = mNewHomeWorkItem.getNewWorkExtraBeanList();
    		//老师时：classInfoBeans 长度为1表示只有一个班级
    		//大于1时需要加上全部班级的菜单项，全部班级默认用cid=0进行网络请求
    		mClassInfoList = mNewHomeWorkItem.getClassInfoBeans();
    		
    		if(mClassInfoList != null && !mClassInfoList.isEmpty()){
    			// For a teacher, one class is shown by its own id and name. Two or more classes
    			// start on the aggregated ALL_CLASS_ID view, so the first request covers every
    			// class.
    			if(mUserType.equals(UserType.TEACHER.toString())){
    				if (mClassInfoList.size() == 1) {
						mClassId = mClassInfoList.get(0).getCid();
						mClassName = mClassInfoList.get(0).getcName();
					} else if (mClassInfoList.size() > 1) {
						mClassId = ALL_CLASS_ID;
						mClassName = ALL_CLASS;
					}
    			}
    		}
    		initViews();
    	}else{
    		if(mAction.equals(ACTION_START_FROM_MESSAGE)){
    			String hwId = intent.getStringExtra("HwId");
    			String cid = intent.getStringExtra("Cid");
    			
    			initTitleView();
    			// The pushed ids are forwarded along with the user id and ALL_CLASS_ID; initViews
    			// runs later, inside the callback, once the item has arrived.
    			requestDetailData(mUserId, ALL_CLASS_ID,hwId,cid);
    		}
    	}
	}
	
	/**
	 * Class entries of the current homework. A size above 1 turns the title into a class filter
	 * for teachers.
	 */
	private List<WorkClassInfoBean> mClassInfoList;
	
	/**
	 * Order matters. initBottomView must come before initHeaderView, because setSubmitNumView
	 * shows or hides mBottomLayout. initHeaderView must come before initListView, which adds
	 * mHeaderLayout to the scroll content, and before initTabView, which reads lay_tab_confirm
	 * from that header.
	 */
	private void initViews() {
		initTitleView();
		initBottomView();
		initHeaderView();
		initListView();
		initTabView();
	}
	
	// 0代表全部班级
	
	private void initTitleView() {
		// Also called again through initViews on the message path, so the filter popup is rebuilt
		// and the listeners are set a second time.
		mTitleTv = (TextView) findViewById(R.id.title);
		initFilterMenu();
		if(mUserType.equals(UserType.TEACHER.toString())){
			if(mClassInfoList != null && mClassInfoList.size() > 1){
				mTitleTv.setText(mClassName);
				mTitleTv.setBackgroundResource(R.drawable.button_selector);
				mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_zone_filter),null);
				// Each tap builds the menu afresh from mClassInfoList, with an "all classes" entry
				// of id "0" put first. Two classes therefore give three rows: all, class A, class
				// B.
				mTitleTv.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();
						for(WorkClassInfoBean bean : mClassInfoList){
							ArchivesFilter archivesFilter = new ArchivesFilter();
							archivesFilter.setId(bean.getCid());
							archivesFilter.setName(bean.getcName());
							archivesFilters.add(archivesFilter);
						}
						
						ArchivesFilter archivesFilter = new ArchivesFilter();
						archivesFilter.setId("0");
						archivesFilter.setName("全部班级");
						archivesFilters.add(0, archivesFilter);
						
						showFilterMenu(archivesFilters, true);
					}
				});
			}else{
				mTitleTv.setText(mClassName);
			}
		}else{
			mTitleTv.setText("作业通知");
		}
		
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The title bar back button and the system back key share onBack.
				onBack();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * If the caller named a next screen, that screen is started before this one finishes. A
	 * student returns to MainActivity tab 0 and everyone else to tab 1. With no nextActivity the
	 * screen just finishes.
	 */
	void onBack(){
		if(!TextUtils.isEmpty(nextActivity)){
			if(nextActivity.equals("MainActivity")){
				Intent intent=new Intent(this,MainActivity.class);
				if (mJyUser.getUsertype().equals(UserType.STUDENT.toString())) {
					intent.putExtra("tabIndex", 0);
				}else{
					intent.putExtra("tabIndex", 1);
				}
				startActivity(intent);
			}else if(nextActivity.equals("MessageListActivity")){
				Intent intent=new Intent(this,MessageListActivity.class);
				startActivity(intent);
			}
		}
		finish();
	}
	
	/**
	 * Builds a full-screen popup holding the class list. It closes on a tap outside the list, on
	 * the back or menu key, or when a row is chosen, and each dismissal puts the title's
	 * down-arrow icon back.
	 */
	private void initFilterMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.archives_filter_panel, null);

		mExpandListView = (ListView) menuView.findViewById(R.id.listView1);
		// 设置菜单窗体的宽度和高度
		mFilterPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mExpandListView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first press is handled (repeat count 0). Returning false lets the key
				// event carry on to other handlers.
				if ((keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
					if (mFilterPopupWindow != null
							&& mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();
					}
				}
				return false;
			}
		});

		// 设置可以触摸
		mFilterPopupWindow.setTouchable(true);
		// 设置可以获取焦点
		mFilterPopupWindow.setFocusable(true);
		// 点击列表外的区域时关闭菜单
		menuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Closes the popup when a finger lifts outside the list's hit rectangle. For
				// example, on a panel whose list occupies the top 300 pixels, a release at y=500
				// dismisses it. Returning true consumes every touch on the panel.
				View view1 = menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				view1.getHitRect(rect);
				if (event.getAction() == MotionEvent.ACTION_UP
						&& !rect.contains(x, y)) {
					if (mFilterPopupWindow != null
							&& mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();
					}
				}
				return true;
			}
		});
		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mFilterPopupWindow.update();
		
		mFilterPopupWindow.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_zone_filter),null);
			}			
		});
	}

	
	
	/**
	 * 展示筛选的菜单
	 * 
	 * @param list
	 */
	private void showFilterMenu(List<ArchivesFilter> list, boolean isClass) {
		// Sets up a new adapter and item listener on each call, then drops the panel below the
		// title and swaps in the up-arrow icon. OnDismissListener in initFilterMenu swaps it back.
		ArchivesFilterAdapter adapter= new ArchivesFilterAdapter(this,list);
		mExpandListView.setAdapter(adapter);

		mExpandListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {						
				
				if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
					mFilterPopupWindow.dismiss();
				}
				
				ArchivesFilter filter = (ArchivesFilter) parent.getAdapter().getItem(position);
				String titleClassId = filter.getId();
				String titleName = filter.getName();
				// Choosing the class already shown does nothing. Any other choice updates the
				// current class and requests the confirmation lists for it again. The header
				// counts are then redrawn from those lists, not from the item's class entries.
				if (!titleName.equals(mClassName)) {
					mTitleTv.setText(titleName);

					if (titleClassId.equals("0")) {
						// 表示全部班级
						mClassId = ALL_CLASS_ID;
						mClassName = ALL_CLASS;
					}else{
						mClassId = filter.getId();
						mClassName = filter.getName();
					}
					//进行全局数据重新加载
					requestAlreadyComfirmData();
				}
			}
		});
		
		// The screen position read here is not used afterwards; showAsDropDown places the popup
		// itself.
		int location[] = new int[2];
		mTitleTv.getLocationOnScreen(location);
		
		mFilterPopupWindow.showAsDropDown(mTitleTv);
		
		mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_zone_filter_up),null);
	}	
	
	/**
	 * Sets the bottom bar by role. A teacher gets a "remind" action that opens the message box. A
	 * parent or student gets a confirm button, which is disabled once hasSubmit is 2. The send
	 * button refuses empty text and disables itself until the reminder request ends.
	 */
	private void initBottomView() {
		mBottomLayout = (LinearLayout) findViewById(R.id.layout_commit);
		sendRemindLayout = (LinearLayout) findViewById(R.id.layout_send_remind);
		mSendButton = (Button) findViewById(R.id.sendBtn);
		mEditText = (EmojiEditText) findViewById(R.id.msg_edit);
		TextView hint = (TextView) findViewById(R.id.tv_hint);
		TextView tips = (TextView) findViewById(R.id.tips);
		
		if(mUserType.equals(UserType.TEACHER.toString())){
			tips.setText("提醒");
			hint.setVisibility(View.GONE);
		}else if(mUserType.equals(UserType.PARENT.toString())){
			hint.setVisibility(View.VISIBLE);
			hint.setText("温馨提示：确认您的孩子已知晓老师布置的作业");
			
			// hasSubmit 1 means not yet confirmed and 2 means confirmed. Any other value leaves
			// the layout's default label and enabled state.
			int hasSubmit = mNewHomeWorkItem.getHasSubmit();
			if(hasSubmit == 1){ // 1、未确认  2、已确认
				mBottomLayout.setEnabled(true);
				tips.setText("家长确认");
			}else if(hasSubmit == 2){ //已确认
				mBottomLayout.setEnabled(false);
				TextView text = (TextView)mBottomLayout.findViewById(R.id.tips);
				text.setText("已确认");
			}
		}else if(mUserType.equals(UserType.STUDENT.toString())){
			hint.setVisibility(View.VISIBLE);
			hint.setText("温馨提示：确认已知晓老师布置的作业");
			
			int hasSubmit = mNewHomeWorkItem.getHasSubmit();
			if(hasSubmit == 1){ // 1、未确认  2、已确认
				mBottomLayout.setEnabled(true);
				tips.setText("确认");
			}else if(hasSubmit == 2){ //已确认
				mBottomLayout.setEnabled(false);
				tips.setText("已确认");
			}
		}
		
		mBottomLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A teacher's tap swaps the bar for the reminder editor filled with a default
				// text. Other roles send the confirmation right away.
				if(mUserType.equals(UserType.TEACHER.toString())){
					mBottomLayout.setVisibility(View.GONE);
					sendRemindLayout.setVisibility(View.VISIBLE);
					
					initEditText();
				}else{
					sendConfirm();
				}
			}
		});
		
		mSendButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(mEditText.getText())){
					Toast.makeText(WorkNotificationDetailActivity.this, "请输入提醒内容", Toast.LENGTH_LONG).show();
					return;
				}
				showDialog();
				mSendButton.setEnabled(false);
				sendMessage();
			}
		});
	}
	
	/**
	 * Builds the reminder payload as JSON and sends it to every unconfirmed person of the current
	 * class. The send button is re-enabled and the dialog dismissed on both error and end. Only a
	 * result of exactly "200" counts as success, and it closes the screen.
	 */
	private void sendMessage() {
		JSONObject msgJsonObject = new JSONObject();
		try {
			// A JSONException here is only printed, so the request still goes out with whatever
			// fields were put before the failure.
			msgJsonObject.put("catagoryid", 2);
			msgJsonObject.put("subtype", "t4");
			msgJsonObject.put("msgdesc", mEditText.getText().toString());
			msgJsonObject.put("headiconid", EyuPreference.I().getPersonId());
			msgJsonObject.put("headiconurl", "headiconurl");
			msgJsonObject.put("workid", mNewHomeWorkItem.getHgid());
			msgJsonObject.put("catagoryname","提醒作业");
			msgJsonObject.put("workiconurl", "aaa");
			msgJsonObject.put("cid", mClassId);
			msgJsonObject.put("coursename", "");
			
			String desc = interceptionText(mNewHomeWorkItem.getContent());
			msgJsonObject.put("jobcontforshort", desc);//作业内容简介
            
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HomeWorkSendRemindManager remindManager=new HomeWorkSendRemindManager();
		remindManager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				
			}
			
			@Override
			public void OnError(String error) {
				mSendButton.setEnabled(true);
				dismissdialog();
				if(!TextUtils.isEmpty(error)){
					Toast.makeText(getApplicationContext(),error, Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void OnEnd(String result) {
				mSendButton.setEnabled(true);
				dismissdialog();
				if(!TextUtils.isEmpty(result)&&"200".equals(result)){
					Toast.makeText(getApplicationContext(),"发送提醒成功", Toast.LENGTH_LONG).show();
					finish();
				}else{
					Toast.makeText(getApplicationContext(),"发送提醒失败", Toast.LENGTH_LONG).show();
				}
				 
				
			}

			
		});
		remindManager.sendRemind(updateReceiveIds(),msgJsonObject.toString());
		
	}
	
	/**
	 * Joins the sids of mUnConfirmItems with commas and no trailing comma. Sids 11, 12 and 13 give
	 * "11,12,13"; an empty list gives "".
	 */
	private String updateReceiveIds(){
		String  receiveids="";
		if(mUnConfirmItems!=null){
			int size=mUnConfirmItems.size();
			if(size>0){
				StringBuffer sb=new StringBuffer();
				for(int i=0;i<size;i++){
					HomeWorUncommitkItem item=mUnConfirmItems.get(i);
					sb.append(item.getSid());
					if(i!=size-1){
						sb.append(",");
					}
				}
				receiveids=sb.toString();
			}
			
		}
		return receiveids;
	}
	
	/** 内容超过40个字时截取前39个字，为空时返回空格
	 * @param content
	 * @return
	 */
	private String interceptionText(String content){
		// A length of exactly 40 is kept whole. A length of 41 keeps characters 0 to 38, which is
		// 39 characters.
		String desc = content;
		if(TextUtils.isEmpty(content)){
			desc = " ";
		}else if(content.length()>40){
			desc = content.substring(0, 39);
		}
		return desc;
	}
	
	/**
	 * 给edit赋初值内容
	 */
	public void initEditText(){
		// The edit text gets focus before showSoftInput, because showSoftInput only acts when
		// getCurrentFocus() is not null.
		mEditText.requestFocus() ;
		mEditText.setFocusable(true) ;
		showSoftInput();
		
		String mHwContent = mNewHomeWorkItem.getContent();
		// Content longer than 8 characters is cut to its first 8 plus "...". For example,
		// "abcdefghij" becomes "\"abcdefgh...\" 要记得及时确认哦", while "abc" is quoted whole. The cursor
		// is then put at the end of the text.
		if(!TextUtils.isEmpty(mHwContent)&&mHwContent.length()>8){
			mHwContent = "\""+mHwContent.substring(0, 8) +"..."+"\" 要记得及时确认哦";
		}else{
			mHwContent = "\""+mHwContent+"\" 要记得及时确认哦";
		}
		mEditText.setFocusableInTouchMode(true);
		mEditText.setText(mHwContent);
		mEditText.setSelection(mHwContent.length());
	}
	
	//发送提醒
	private LinearLayout sendRemindLayout;
	/**
	 * Reminder input; its text becomes msgdesc in sendMessage.
	 */
	private EmojiEditText mEditText;
	private Button mSendButton;
	
	/**
	 * Inflates the header and caches its views, including lay_tab_confirm, which the tab and
	 * scroll listeners need later. The sticky copy of the tabs starts hidden. Each newline in the
	 * content gets six spaces after it, matching the six-space lead added to the first line, so
	 * every paragraph starts indented. The collapsible text shows 8 lines before "expand" is
	 * offered.
	 */
	private void initHeaderView() {
		
		mHeaderLayout = mInflater.inflate(R.layout.work_detail_header, null);
		mHeaderIcon = (ImageView) ViewHolder.get(mHeaderLayout, R.id.iv_icon);
		mHeaderDescTv = (CollapsibleTextView) ViewHolder.get(mHeaderLayout, R.id.tv_header_desc);
		mHeaderTeacherNameTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_teacher_name);
		mHeaderDateTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_date);
		mExtraNumTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_extra_num);
		mExtraLayout = (LinearLayout) ViewHolder.get(mHeaderLayout, R.id.layout_extra);
		mEmptyExtraView = ViewHolder.get(mHeaderLayout, R.id.view_empty_extra);
		lay_tab_confirm = ViewHolder.get(mHeaderLayout, R.id.lay_tab_confirm);
		lay_tab_confirm_bar = findViewById(R.id.lay_tab_confirm_bar);
		lay_tab_confirm_bar.setVisibility(View.GONE);
		
		String textString = mNewHomeWorkItem.getContent().replaceAll("\n", "\n      ");
		mHeaderIcon.setImageResource(R.drawable.icon_work_notify);
		mHeaderDescTv.setDefaultLineCount(8);
		mHeaderDescTv.setShowMaxLineCount(9);
		mHeaderDescTv.setShrinkupText("收起");
		mHeaderDescTv.setShrinkupColor(0xff353535);
		mHeaderDescTv.setSpreadText("展开全文...");
		mHeaderDescTv.setSpreadColor(0xff81BE6B);
		mHeaderDescTv.setDesc("      " + textString);
		
		mHeaderTeacherNameTv.setText(mNewHomeWorkItem.getOwnerName());
		String planFinishTime = mNewHomeWorkItem.getPlanFinishTime();
		mHeaderDateTv.setText(DateUtil.parserWorkDate(planFinishTime));
		
		setSubmitNumView();
	
		initHeaderExtraLayout(mNewWorkExtraBeanList);
	}
	
	/**
	 * 显示整个作业的至总人数和已确认人数、未确认人数
	 */
	private void setSubmitNumView(){
		
		// Gives the first counts from the item's class entries, before the network list arrives.
		// compeletNum is the number confirmed and totalNum the class size, so the unconfirmed
		// count passed on is totalNum minus compeletNum. One class with "12" and "30" shows 12
		// confirmed and 18 unconfirmed. With ALL_CLASS_ID, classes of 12/30 and 5/25 show 17 and
		// 38.
		List<WorkClassInfoBean> classInfoBeans = mNewHomeWorkItem.getClassInfoBeans();
		int confirmNum = 0;
		int unconfirmNum = 0;
		if(classInfoBeans != null && !classInfoBeans.isEmpty()){
			// 当前不是给的全部班级的cid标识 就取出对应的数据显示
			if(!mClassId.equals(ALL_CLASS_ID)){
				for(int i = 0; i < classInfoBeans.size(); i++){
					WorkClassInfoBean classInfoBean = classInfoBeans.get(i);
					String currentCid = classInfoBean.getCid();
					if(mClassId.equals(currentCid)){
						confirmNum = Integer.parseInt(classInfoBean.getCompeletNum());
						unconfirmNum = Integer.parseInt(classInfoBean.getTotalNum());
						break;
					}
				}
			}else{ //全部班级累加
				for(int i = 0; i < classInfoBeans.size(); i++){
					WorkClassInfoBean classInfoBean = classInfoBeans.get(i);
					confirmNum +=  Integer.parseInt(classInfoBean.getCompeletNum());
					unconfirmNum += Integer.parseInt(classInfoBean.getTotalNum());
				}
			}
		}
		
		if(mUserType.equals(UserType.TEACHER.toString())){
			// A teacher sees no reminder bar when everyone has confirmed; in the 30 of 30 case
			// there is nobody left to remind.
			if(confirmNum == unconfirmNum){
				mBottomLayout.setVisibility(View.GONE);
			}else{
				mBottomLayout.setVisibility(View.VISIBLE);
			}
		}else if(mUserType.equals(UserType.PARENT.toString())||mUserType.equals(UserType.STUDENT.toString())){
			mBottomLayout.setVisibility(View.VISIBLE);
		}
		
		setSubmitViewNum(confirmNum,unconfirmNum - confirmNum);
	}
	
	
	/**
	 * Replaces the counts with the sizes of the lists last loaded or updated, which is the
	 * current-class view after a filter change or a confirm.
	 */
	private void refreshSubmitNumView(){
		if(mConfirmItems != null){
			int confirmNum = mConfirmItems.size();
			setSubmitViewNum(mConfirmItems.size(), mUnConfirmItems.size());
		}
	}
	
	/**
	 * Both tab groups are labelled, so the header tabs and the sticky bar always show the same
	 * numbers.
	 */
	private void setSubmitViewNum(int confirmNum,int unconfirmNum){
		RadioButton unsubmitRadioButton = (RadioButton)lay_tab_confirm.findViewById(R.id.rb_tab_unconfirm);
		unsubmitRadioButton.setText(String.format("未确认(%d)", unconfirmNum));
		RadioButton unsubmitRadioButtonBar = (RadioButton)lay_tab_confirm_bar.findViewById(R.id.rb_tab_unconfirm);
		unsubmitRadioButtonBar.setText(String.format("未确认(%d)", unconfirmNum));
		
		RadioButton submitRadioButton = (RadioButton)lay_tab_confirm.findViewById(R.id.rb_tab_confirm);
		submitRadioButton.setText(String.format("已确认(%d)", confirmNum));
		RadioButton submitRadioButtonBar = (RadioButton)lay_tab_confirm_bar.findViewById(R.id.rb_tab_confirm);
		submitRadioButtonBar.setText(String.format("已确认(%d)", confirmNum));
	}
	
   
	/**
	 * Placeholder shown in place of the grid when the homework has no attachments.
	 */
	private View mEmptyExtraView;
	
	/**
	 * Lays the attachments out as rows of 4 square cells. For example, with padding 24 px and
	 * margin 2 px on a 720 px screen, the total horizontal space is 2*2*3 + 24*2 = 60, so each
	 * cell is floor((720-60)/4) = 165 px. Six attachments give ceil(6/4) = 2 rows: indexes 0-3,
	 * then 4-5. Unsupported types return null and are skipped, so a row may hold fewer than 4
	 * cells, and a row left empty is not added. Every row after the first gets a top margin of
	 * twice the cell margin.
	 */
	private void initHeaderExtraLayout(List<NewWorkExtraBean> workExtraBeans){
		if(workExtraBeans != null && !workExtraBeans.isEmpty()){
    		mExtraLayout.setVisibility(View.VISIBLE);
    		mEmptyExtraView.setVisibility(View.GONE);
    		mExtraNumTv.setText("学习资源");
    		int size = workExtraBeans.size();
    		int padding = DisplayUtil.dip2px(this, 12);
			int margin = DisplayUtil.dip2px(this, 1);
			//总的横向的padding+margin值
			int totalWidth2 = margin * 2 * 3 + padding * 2 ;
			// 默认为4列
			int column = 4;
			int imgwidth = (int) Math.floor((((double) mScreenWidth - totalWidth2) / column));
			
			LayoutParams childLp = new LayoutParams(imgwidth, imgwidth);
			childLp.leftMargin = margin;
			childLp.rightMargin = margin;
			
			//计算行数
			int rowcount = (int) Math.ceil((((double) size / column)));
    		
	    	for(int i = 0; i < rowcount; i++){
				//创建一个子布局 横向的
				LinearLayout childLayout = createChildExtraLayout();
				
				int maxNum = 0;
				if(i == (rowcount - 1)){
					maxNum = size;
				}else{
					maxNum = (i + 1) * column;
				}
				for(int j = i * column; j < maxNum; j++){
					
					View view = createChildExtraView(workExtraBeans.get(j), workExtraBeans, imgwidth, imgwidth);
					if(view == null){
						continue;
					}
					childLayout.addView(view, childLp);
				}
				
				if(childLayout.getChildCount() > 0){
    				//每个子布局之间的距离
    				LayoutParams childLayoutLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    				if(i == 0){
    					childLayoutLp.topMargin = 0;
    					childLayoutLp.bottomMargin = 0;
    					childLayoutLp.leftMargin = 0;
    					childLayoutLp.rightMargin = 0;
    				}else{
    					childLayoutLp.topMargin = margin * 2;
    					childLayoutLp.bottomMargin = 0;
    					childLayoutLp.leftMargin = 0;
    					childLayoutLp.rightMargin = 0;
    				}
    				mExtraLayout.addView(childLayout, childLayoutLp);
				}
	    	}
	    	
	    	Log.e("peng", "mExtraLayout.getChildCount()="+mExtraLayout.getChildCount());
    	}else{
    		mExtraLayout.setVisibility(View.GONE);
    		mEmptyExtraView.setVisibility(View.VISIBLE);
    		mExtraNumTv.setText("暂无学习资源");
    	}
	}
	
	/**
	 * 创建附件的子布局 行布局
	 * @return
	 */
	private LinearLayout createChildExtraLayout(){
		// Weight sum 4 matches the 4-column grid; cells are added with fixed pixel sizes, not
		// weights.
		LinearLayout childExtraLayout = new LinearLayout(this);
		LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams.gravity = Gravity.LEFT;
		childExtraLayout.setLayoutParams(linearLayoutParams);
		//均分权重
		childExtraLayout.setWeightSum(4f);
		childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
		return childExtraLayout;
	}
	
	/**
	 * Chooses a cell builder from the resource extension. jpg, png and mp3 match in any letter
	 * case, video goes by VideoUtils, and office types must be lower case. Anything else returns
	 * null, and the grid skips it.
	 */
	private View createChildExtraView(final NewWorkExtraBean workExtraBean,final List<NewWorkExtraBean> workExtraBeans,int width,int height){
		if(workExtraBean == null){
			return null;
		}
		
		View childExtraView = null;
		
		String extType = workExtraBean.getResourceExt();
		if(extType.equalsIgnoreCase("jpg") || extType.equalsIgnoreCase("png")){
			childExtraView = createHeaderExtraPicView(workExtraBean,workExtraBeans, width, height);
		}else if(extType.equalsIgnoreCase("mp3")){
			childExtraView = createHeaderExtraAudioView(workExtraBean, width, height);
		}else if(VideoUtils.isSupportVideo(extType)){
			childExtraView = createHeaderExtraVideoView(workExtraBean, width, height);
		}else if(isOfficeFile(extType)){
			childExtraView = createHeaderExtraOfficeView(workExtraBean, width, height);
		}
		
		return childExtraView;
	}
	
	/**
	 * Exact lower-case match against the document types that createHeaderExtraOfficeView has icons
	 * for.
	 */
	private boolean isOfficeFile(String extName){
		if("ppt".equals(extName)
				|| "pptx".equals(extName)
				|| "doc".equals(extName)
				|| "docx".equals(extName)
				|| "xls".equals(extName)
				|| "xlsx".equals(extName)
				|| "pdf".equals(extName)
				|| "txt".equals(extName)
				){
			return true;
		}
		return false;
	}
	
	/**
	 * Shows the thumbnail from getyId130 and keeps the full-size URL as the view's tag. On a
	 * click, the viewer opens with every jpg/png attachment in list order, starting at this one.
	 * For example, attachments [pdf, a.jpg, mp3, b.png] give the URLs [a, b], and a click on b
	 * opens at index 1. If the tag is not found, the index stays 0.
	 */
	private View createHeaderExtraPicView(final NewWorkExtraBean workExtraBean,final List<NewWorkExtraBean> workExtraBeans,int itemWidth,int itemHeight){
		View headerExtraPicItem = mInflater.inflate(R.layout.work_detail_extra_image_item, null);
		ImageView iv_logo = (ImageView) headerExtraPicItem.findViewById(R.id.iv_logo);
		
		iv_logo.setScaleType(ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
		iv_logo.setLayoutParams(layoutParams);
		
		String url = workExtraBean.getFileUrl();
		String thumbUrl = workExtraBean.getyId130();
		ImageLoader.getInstance().displayImage(thumbUrl, iv_logo, EyuApplication.displayOptions(true, true));
	
		headerExtraPicItem.setTag(url);
		headerExtraPicItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImagePackage imagePackage = new ImagePackage();
				List<String> urls = new ArrayList<String>();
				for(int i = 0; i < workExtraBeans.size(); i++){
					NewWorkExtraBean tempWorkExtraBean = workExtraBeans.get(i);
					String tempUrl = tempWorkExtraBean.getResourceExt();
					if(tempUrl.equalsIgnoreCase("jpg") || tempUrl.equalsIgnoreCase("png")){
						String item = workExtraBeans.get(i).getFileUrl();
						urls.add(item);
					}
				}
				
				//获取到的是当前点击的位置
				int index = 0;
				for(int i = 0; i < urls.size(); i++){
					String picUrl = (String) v.getTag();
					if(picUrl.equals(urls.get(i))){
						index = i;
						break;
					}
				}
				
				imagePackage.setUrls(urls);
				WorkExtraUtil.openPic(WorkNotificationDetailActivity.this, imagePackage, index);
			}
			
		});
		return headerExtraPicItem;
	}
	
	/**
	 * Audio cell. Its duration label is filled in later by a background thread, and a click hands
	 * the file URL to WorkExtraUtil.openAudio.
	 */
	private View createHeaderExtraAudioView(NewWorkExtraBean workExtraBean,int itemWidth,int itemHeight){
		View headerExtraAudioItem = mInflater.inflate(R.layout.work_detail_extra_audio_item, null);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		headerExtraAudioItem.setLayoutParams(layoutParams);
		
		TextView durationTv = (TextView) headerExtraAudioItem.findViewById(R.id.tv_time_length);
		final String url = workExtraBean.getFileUrl();
		setAudioDuration(durationTv, url);
		
		headerExtraAudioItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WorkExtraUtil.openAudio(WorkNotificationDetailActivity.this,url);
			}
			
		});
		return headerExtraAudioItem;
	}
	
	/**
	 * Preparing a MediaPlayer with a remote URL blocks, so it runs on its own thread. The player
	 * is always released in finally. The duration in milliseconds goes into the view's tag, and
	 * the text is set back on the UI thread.
	 */
	private void setAudioDuration(final TextView tv, final String url) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				MediaPlayer md = new MediaPlayer();
				try {
					md.setDataSource(url);
					md.prepare();
					int duration = md.getDuration();
					tv.setTag(Integer.valueOf(duration));
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(md != null){
						md.stop();
						md.release();
					}
				}
				runOnUiThread(new Runnable() {
					@SuppressLint("SimpleDateFormat") @Override
					public void run() {
						try {
							if (tv != null) {
								// Formatting with "mm:ss" in GMT turns a millisecond count into
								// elapsed time, so 125000 ms shows "02:05". If preparing failed,
								// the tag is not an Integer; the catch below ends the attempt and
								// the label keeps its layout text.
								int num = (Integer) tv.getTag();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"mm:ss");
								sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
								String str = sdf.format(new Date(num));
								if (!TextUtils.isEmpty(str)) {
									tv.setText(str);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Video cell: a thumbnail from getVideoPic under a cover image of the same size. A click opens
	 * the file URL in WorkExtraUtil.openVideo.
	 */
	private View createHeaderExtraVideoView(NewWorkExtraBean workExtraBean,int itemWidth,int itemHeight){
		View headerExtraVideoItem = mInflater.inflate(R.layout.work_detail_extra_video_item, null);
		ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
		iv_logo.setScaleType(ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
		iv_logo.setLayoutParams(layoutParams);
		
		ImageView iv_logo_cover = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo_cover);
		FrameLayout.LayoutParams layoutParamsCover = new FrameLayout.LayoutParams(itemWidth, itemHeight);
		iv_logo_cover.setLayoutParams(layoutParamsCover);
		
		final String url = workExtraBean.getFileUrl();
		String thumbUrl = workExtraBean.getVideoPic();
		ImageLoader.getInstance().displayImage(thumbUrl, iv_logo, EyuApplication.displayOptions(true, true));
	
		headerExtraVideoItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WorkExtraUtil.openVideo(WorkNotificationDetailActivity.this,url);				
			}
		});
		return headerExtraVideoItem;
	}
	
	/**
	 * Document cell, labelled with the original file name minus its last extension, so
	 * "plan.v2.docx" shows "plan.v2" and a name with no dot is shown whole. The icon is chosen by
	 * extension.
	 */
	private View createHeaderExtraOfficeView(final NewWorkExtraBean workExtraBean,int itemWidth,int itemHeight){
		View headerExtraOfficeItem = mInflater.inflate(R.layout.work_detail_extra_office_item, null);
		ImageView iv_logo = (ImageView) headerExtraOfficeItem.findViewById(R.id.iv_logo);
		
		TextView tv_name = (TextView) headerExtraOfficeItem.findViewById(R.id.tv_name);
		String fileName = workExtraBean.getResourceOldName();
		if(!TextUtils.isEmpty(fileName)){
			int dotIndex = fileName.lastIndexOf(".");
			String name = dotIndex >= 0 ? fileName.substring(0,dotIndex) : fileName;
			tv_name.setText(name);
		}
		iv_logo.setScaleType(ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
		iv_logo.setLayoutParams(layoutParams);
		
		String extName = workExtraBean.getResourceExt();
		
		if("ppt".equals(extName) || "pptx".equals(extName)){
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_ppt);
		}else if("doc".equals(extName) || "docx".equals(extName)){
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_doc);
		}else if("xls".equals(extName) || "xlsx".equals(extName)){
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_xls);
		}else if("pdf".equals(extName)){
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_pdf);
		}else if("txt".equals(extName)){
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_txt);
		}
		
		
		headerExtraOfficeItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String fid = workExtraBean.getFid();
				String preview_url = workExtraBean.getPreviewUrl();
				
				
				// The local copy is looked for at guidance dir + separator + resourceId + original
				// name. The preview screen is told whether that file exists.
				String filePath = FileUtil.getWorkGuidanceFilePath()
						+ File.separator
						+ workExtraBean.getResourceId()
						+ workExtraBean.getResourceOldName();
				
				Log.d("T9", " fid = " + fid + " preview_url  = " + preview_url);
				boolean isExist = FileUtil.checkFileExist(filePath);
				
				GuidancePreviewActivity.launch(WorkNotificationDetailActivity.this, convertGuidanceBean(workExtraBean), isExist,true);
			}
			
		});
		
		return headerExtraOfficeItem;
	}
	
	/**
	 * Puts the inflated header into the pull-to-refresh content and sets up the sticky tab bar.
	 * Pull-down reloads the confirmation lists; pull-up only ends the refresh. A refresh is
	 * started 500 ms after setup, so the first list load happens through the same pull-down path.
	 */
	private void initListView() {
		LinearLayout contentLayout = (LinearLayout) mInflater.inflate(R.layout.work_notification_detail_activity_content, null);
		contentLayout.setTag("ContentLayout");
		
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.detail_scrollview);
		mScrollView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		mScrollView.setMyScrollChangedListener(new MyScrollChangedListener() {
			
			@Override
			public void onScrollChanged() {
				// Shows the sticky tabs once the scroll offset reaches the header tabs' top. With
				// tabs at y=400, scrolling to 400 or more shows the bar, and scrolling back to 399
				// hides it.
				if(lay_tab_confirm.getTop() <= ((ScrollView)(mScrollView.getRefreshableView())).getScrollY()){
					lay_tab_confirm_bar.setVisibility(View.VISIBLE);
				}else{
					lay_tab_confirm_bar.setVisibility(View.GONE);
				}
			}
		});
		
		mTopLayout = (LinearLayout) contentLayout.findViewById(R.id.item_up);
		mTopLayout.addView(mHeaderLayout);
		mUnComfirmLayout = (LinearLayout) contentLayout.findViewById(R.id.layout_unconfirm_list);
		mComfirmLayout = (LinearLayout) contentLayout.findViewById(R.id.layout_confirm_list);
		
		// Content goes in at index 0 of the refreshable container, filling it in both directions.
		mScrollView.addView(contentLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mScrollView.getRefreshableView().smoothScrollTo(0, 0);
		
		ILoadingLayout endLabels = mScrollView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("滑动加载更多作业");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
		
        mScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
					new AsyncTask<Void, Void, String>() {
							@Override
							protected String doInBackground(Void... params) {
								// Only starts the list request; the lists themselves are redrawn
								// later, in that request's OnEnd callback.
								requestAlreadyComfirmData();
								return null;
							}
							
							@Override
							protected void onPostExecute(String result) {
								mScrollView.onRefreshComplete();
								super.onPostExecute(result);
							}
					}.execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {

				new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							return null;
						}
						
						@Override
						protected void onPostExecute(String result) {
							mScrollView.onRefreshComplete();
							super.onPostExecute(result);
						}
				}.execute();
            }
        });
       
        
        new android.os.Handler().postDelayed(new Runnable(){         	     
            public void run() {  
				//触发刷新
				mScrollView.setRefreshing();  
            }          
        }, 500);
		
	
	}
	/** 初始化已确认/未确认标签切换，两组标签保持同步
	 */
	private void initTabView(){
		// Each group shows its own list and checks the matching button in the other group. When
		// that second listener runs, the first button is already checked, so the mirroring stops
		// after one pass.
		RadioGroup radioGroup = (RadioGroup)lay_tab_confirm.findViewById(R.id.mtab_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_tab_unconfirm:
						mComfirmLayout.setVisibility(View.GONE);
						mUnComfirmLayout.setVisibility(View.VISIBLE);
						
						RadioButton rb_tab_unconfirm = (RadioButton)lay_tab_confirm_bar.findViewById(R.id.rb_tab_unconfirm);
						if(!rb_tab_unconfirm.isChecked()){
							rb_tab_unconfirm.setChecked(true);
						}
						
						break;
					case R.id.rb_tab_confirm:
						mComfirmLayout.setVisibility(View.VISIBLE);
						mUnComfirmLayout.setVisibility(View.GONE);
						
						RadioButton rb_tab_confirm = (RadioButton)lay_tab_confirm_bar.findViewById(R.id.rb_tab_confirm);
						if(!rb_tab_confirm.isChecked()){
							rb_tab_confirm.setChecked(true);
						}
						
						break;
				}
			}
		});
		
		RadioGroup radioGroupBar = (RadioGroup)lay_tab_confirm_bar.findViewById(R.id.mtab_group);
		radioGroupBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_tab_unconfirm:
						mComfirmLayout.setVisibility(View.GONE);
						mUnComfirmLayout.setVisibility(View.VISIBLE);
						
						RadioButton rb_tab_unconfirm = (RadioButton)lay_tab_confirm.findViewById(R.id.rb_tab_unconfirm);
						if(!rb_tab_unconfirm.isChecked()){
							rb_tab_unconfirm.setChecked(true);
						}
						
						break;
					case R.id.rb_tab_confirm:
						mComfirmLayout.setVisibility(View.VISIBLE);
						mUnComfirmLayout.setVisibility(View.GONE);
						
						RadioButton rb_tab_confirm = (RadioButton)lay_tab_confirm.findViewById(R.id.rb_tab_confirm);
						if(!rb_tab_confirm.isChecked()){
							rb_tab_confirm.setChecked(true);
						}
						
						break;
				}
			}
		});
	}
	
	/**
	 * Rebuilds the unconfirmed list from scratch on each call, so it always matches
	 * mUnConfirmItems.
	 */
	private void setUnsubmitLayout(){
		mUnComfirmLayout.removeAllViews();
		HomeWorUncommitkItem info;
		
		for (int i=0; i<mUnConfirmItems.size();i++) {
			info=mUnConfirmItems.get(i);
			View item=initSubmitItem(info);
			mUnComfirmLayout.addView(item);
		}
	}
	
	/**
	 * Rebuilds the confirmed list from scratch, in the same way as setUnsubmitLayout.
	 */
	private void setSubmitLayout(){
		mComfirmLayout.removeAllViews();
		HomeWorUncommitkItem info;
		for (int i=0; i<mConfirmItems.size();i++) {
			info=mConfirmItems.get(i);
			View item=initSubmitItem(info);
			mComfirmLayout.addView(item);
		}
	}
	/**
	 * One row per person: the name, plus an avatar loaded by adding the sid to a fixed query URL.
	 */
	private View initSubmitItem(HomeWorUncommitkItem item){
		
		View layout=mInflater.inflate(R.layout.item_confirm_layout, null);
		TextView tv=(TextView)layout.findViewById(R.id.tv_name);
		ImageView iv_photo = (ImageView)layout.findViewById(R.id.iv_photo);
		tv.setText(item.getsName());
		ImageLoader.getInstance().displayImage("http://open.eduyun.cn/edu_messenger/usermanage/queryHeadSmall?diandino="+item.getSid(), iv_photo, WorkUtil.defaultOptions());
		
		return layout;
	}
	/** 请求单条作业通知的详情
	 * @param hwId
	 */
	private void requestDetailData(String userId,String cid,String hwId,String hgId){
		// Used on the message path. On success the first returned item becomes the current one,
		// the teacher's class is picked as in initData, and the full view is built. An empty
		// result shows a "notice deleted" toast. An error only dismisses the dialog, so the screen
		// keeps just its title.
		showDialog();
		NewSingleHomeWorkManager manager = new NewSingleHomeWorkManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<NewSingleHomeworkList>() {

			@Override
			public void OnStart() {
				
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
			}

			@Override
			public void OnEnd(NewSingleHomeworkList result) {
				dismissdialog();
				if(result != null){
					if(result.getHomeWorkItems() != null && result.getHomeWorkItems().size() > 0){
						List<NewHomeWorkItem> items = result.getHomeWorkItems();
						mNewHomeWorkItem = items.get(0);
						mNewWorkExtraBeanList = mNewHomeWorkItem.getNewWorkExtraBeanList();
						mClassInfoList = mNewHomeWorkItem.getClassInfoBeans();
						if(mUserType.equals(UserType.TEACHER.toString()) && mClassInfoList != null && !mClassInfoList.isEmpty()){
							mClassId = mClassInfoList.size() == 1 ? mClassInfoList.get(0).getCid() : ALL_CLASS_ID;
							mClassName = mClassInfoList.size() == 1 ? mClassInfoList.get(0).getcName() : ALL_CLASS;
						}
						initViews();
					}else{
						Toast.makeText(WorkNotificationDetailActivity.this, "该通知已经被删除", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		manager.getSingleHomework(userId, cid, hwId, hgId);
	}
	
	/**
	 * Fetches the confirmed and unconfirmed people for the current homework and mClassId. A result
	 * without an unconfirmed list leaves the present lists and counts as they are. On success both
	 * lists are replaced whole, then the counts and both views are redrawn.
	 */
	private void requestAlreadyComfirmData(){
		
		HomeWorkUnCommitManager manager=new HomeWorkUnCommitManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<HomeWorkUncommitList>() {
			
			@Override
			public void OnStart() {
				
			}
			
			@Override
			public void OnError(String error) {
				
			}
			
			@Override
			public void OnEnd(HomeWorkUncommitList result) {
				if(result!=null&&result.getUncommitkItems()!=null){
					mConfirmItems.clear();
					mConfirmItems.addAll(result.getCommitkItems());
					mUnConfirmItems.clear();
					mUnConfirmItems.addAll(result.getUncommitkItems());
					refreshSubmitNumView();
					setUnsubmitLayout();
					setSubmitLayout();
				}
				
			}
		});
		manager.homeWork(mNewHomeWorkItem.getHgid(), mClassId);
	}
	
	/**
	 * The button is disabled until the request ends. Success is a JSON "result" of "000000". On
	 * success the item is marked confirmed (2), the user is added to the confirmed list and
	 * removed from the unconfirmed list by sid, and an EventBus event is posted. A null body, bad
	 * JSON or any other code goes through OnError, which re-enables the button and restores its
	 * label.
	 */
	private void sendConfirm(){
		mBottomLayout.setEnabled(false);
		showDialog("请稍候") ;
		HomeWorkNotificationConfirmManager manager=new HomeWorkNotificationConfirmManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				
			}
			
			@Override
			public void OnError(String error) {
				// Dialog dismissal is skipped once the activity is finishing.
				if(!isFinishing()){
		   			dismissdialog();
		   		}
				mBottomLayout.setEnabled(true);
				if(mUserType.equals(UserType.PARENT.toString())){
					((TextView)findViewById(R.id.tips)).setText("家长确认");
				}else if(mUserType.equals(UserType.STUDENT.toString())){
					((TextView)findViewById(R.id.tips)).setText("确认");
				}
				Toast.makeText(WorkNotificationDetailActivity.this, "确认失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void OnEnd(String string) {
				if(!isFinishing()){
		   			dismissdialog();
		   		}
				try {
						if(string != null){
							JSONObject json = new JSONObject(string);
							if(json != null ){
								if(json.optString("result").equals("000000")){
									
									mNewHomeWorkItem.setHasSubmit(2);
									
									mBottomLayout.setEnabled(false);
									((TextView)findViewById(R.id.tips)).setText("已确认");
									//将此人数据刷新，加入到已确认
									HomeWorUncommitkItem item=new HomeWorUncommitkItem();
									item.setsName(mUserName);
				        			item.setIsCommit("2");
				        			mConfirmItems.add(item);
				        			//从未确认里面移除
				        			for (HomeWorUncommitkItem tempItem : mUnConfirmItems) {
				        				 // The loop ends right after the removal, so the for-each
				        				 // iterator is never advanced on the modified list.
				        				 if(tempItem.getSid().equals(mUserId)){
				        					 mUnConfirmItems.remove(tempItem);
				        					 break;
				        				 }
				        			}
				        			refreshSubmitNumView();
				        			setUnsubmitLayout();
				        			setSubmitLayout();
									
				        			sendConfirmSuccessMsg();
								}else{
									mBottomLayout.setEnabled(true);
									if(mUserType.equals(UserType.PARENT.toString())){
										((TextView)findViewById(R.id.tips)).setText("家长确认");
									}else if(mUserType.equals(UserType.STUDENT.toString())){
										((TextView)findViewById(R.id.tips)).setText("确认");
									}
									Toast.makeText(WorkNotificationDetailActivity.this, "确认失败", Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							// A null body is handled as a failure, using the same path as a
							// network error.
							OnError(null);
						}
				} catch (JSONException e) {
					e.printStackTrace();
					OnError(null);
				}
				
				
				
			}

			
		});
		
		//网络请求
		manager.send(mUserId,mNewHomeWorkItem.getHgid());
	
	}
	
	/**
	 * 确认成功后，通过EventBus发送确认结果
	 */
	private void sendConfirmSuccessMsg(){
        // Subscribers get a plain Bundle: submitSuccess, the homework id, the current class,
        // hasSubmit 2 and isAdd 1.
        Bundle b = new Bundle();
        b.putBoolean("submitSuccess", true);
        b.putString("hwId", mNewHomeWorkItem.getHgid());
        b.putString("classId", mClassId);
        b.putInt("hasSubmit", 2);
        b.putInt("isAdd", 1);
        EventBus.getDefault().post(b);
	}
	
	/**
	 * The system back key follows onBack's nextActivity routing.
	 */
	@Override
	public void onBackPressed() {
		onBack();
	}
	/**
	 * Copies the attachment into the preview screen's bean. The preview URL becomes fileUrl. The
	 * download URL is resourcePath, unless fileType is "1" or "2", in which case getDownUrl is
	 * used instead.
	 */
	private GuidanceExtraBean convertGuidanceBean(NewWorkExtraBean item){
		
		GuidanceExtraBean temp = new GuidanceExtraBean();
		
		temp.setResourceId(item.getResourceId());
		temp.setResourceName(item.getResourceOldName());
		temp.setResourceSize(item.getResourceSize());
		temp.setResourceExt(item.getResourceExt());
		/**
		 * 写入预览URL
		 */
		temp.setFileUrl(item.getPreviewUrl());
		
		String fileType = item.getFileType();
		String downUrl = item.getResourcePath();
		if(!TextUtils.isEmpty(fileType) && ("1".equals(fileType) || "2".equals(fileType))){
			downUrl = item.getDownUrl();
		}
		/**
		 * 写入downUrl
		 */
		temp.setDownloadUrl(downUrl);
		
		return temp;
	}
	
	
	/** 隐藏软键盘
	 */
	private void hideSoftInput(){
		// Hides the keyboard only when the input method is active and some view has focus, using
		// that view's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    if (imm != null && imm.isActive() && getCurrentFocus() != null) {  
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }  
	}
	
	/**
	 * Asks for the keyboard for mEditText, but only when the input method is active and a view has
	 * focus; initEditText gives the edit text focus first.
	 */
	private void showSoftInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		 if (imm != null && imm.isActive() && getCurrentFocus() != null) {  
			  imm.showSoftInput(mEditText, 0) ;
		  }
	}
	
	
}
