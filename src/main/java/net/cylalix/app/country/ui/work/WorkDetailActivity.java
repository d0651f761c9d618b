/*
 * Shows one homework assignment: its text, attached study resources and the students' submitted
 * answers. Teachers can filter by class and see who has not submitted; parents and students can
 * upload an answer. Startup first reads the logged-in user. It then either takes the homework item
 * from the intent, or fetches it by id when the screen is opened from a message, and builds the
 * title, bottom bar, header, list and tabs only once that item is known. Submissions load through
 * requestSubmitData and the not-submitted list through getUnCommitList, and each updates the
 * counts on two tab bars kept in sync. Praise, comment and delete actions change the shown bean,
 * call the server and undo the change on failure; EventBus bundles and intents carry upload
 * results and list changes between this screen and others.
 */
package net.cylalix.app.country.ui.work;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.MessageDao;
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
import net.cylalix.app.country.entity.NewWorkStudentSubmitAnswerBean;
import net.cylalix.app.country.entity.NewWorkStudentSubmitBean;
import net.cylalix.app.country.entity.NewWorkStudentSubmitCommentBean;
import net.cylalix.app.country.entity.WorkClassInfoBean;
import net.cylalix.app.country.entity.WorkImagePackage;
import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.ClassEntitysManager;
import net.cylalix.app.country.manager.HomeWorkSendRemindManager;
import net.cylalix.app.country.manager.HomeWorkUnCommitManager;
import net.cylalix.app.country.manager.JyUserPaserManager;
import net.cylalix.app.country.manager.NewHomeWorkDelAnswerManager;
import net.cylalix.app.country.manager.NewHomeWorkDetailCommentManager;
import net.cylalix.app.country.manager.NewHomeWorkDetailDeleteCommentManager;
import net.cylalix.app.country.manager.NewHomeWorkDetailPraiseManager;
import net.cylalix.app.country.manager.NewHomeWorkDetaillManager;
import net.cylalix.app.country.manager.NewSingleHomeWorkManager;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.UseCameraActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView.OnLoadMoreListener;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.adapter.UnCommitAdapter;
import net.cylalix.app.country.ui.work.adapter.WorkSubmitAdapter;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.InputMethodUtil;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.utils.ViewHolder;
import net.cylalix.app.country.widget.ActionSheet;
import net.cylalix.app.country.widget.CollapsibleTextView;
import net.cylalix.app.country.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the comment send button come to this class's own onClick; the other buttons use
 * anonymous listeners. Uploads first go through checkPermissions with
 * PERMISSION_REQUESTCODE_STORAGE, and uploadHomework runs only from onRequestPermissionsSuccess
 * for that code.
 */
public class WorkDetailActivity extends SwipeBackActivity implements OnClickListener {

	public static final String ACTION_START_FROM_WORK = "com.workBroadcastReceiver";
	/**
	 * Intent action set by launchFromMessage; initData checks it to fetch the homework by id
	 * instead of reading a serialized item from the extras.
	 */
	public static final String ACTION_START_FROM_MESSAGE = "ACTION_START_FROM_MESSAGE";
	/**
	 * Attachment kind passed to showSheetDialog for picture homework; it is also the request code
	 * for the camera screen, and it is the only code onActivityResult acts on.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_GALLARY = 2;
	/**
	 * Attachment kind for video homework; with it, addAttachs chooses between recording a video
	 * and picking one.
	 */
	private static final int PICK_FROM_CAMERA_VIDEO = 3;
	/**
	 * Longest comment allowed. afterTextChanged starts showing the remaining count above 129
	 * characters and turns it red beyond 140; onClick refuses to send anything longer.
	 */
	private static final int COMMENT_LIMIT = 140;
	private static final int MAX_LINE_NUM = 4;
	/**
	 * Label and id of the pseudo-class meaning every class the homework was sent to.
	 * refreshSubmitNum adds up the totals of all classes when mClassId equals this id.
	 */
	private static final String ALL_CLASS = "全部班级";
	public static final String ALL_CLASS_ID = "0";
	public static final int HOMEWORK_TYPE_FOR_PIC = 1;
	public static final int HOMEWORK_TYPE_FOR_AUDIO = 2;
	public static final int HOMEWORK_TYPE_FOR_VIDEO = 3;
	/**
	 * Request code passed to checkPermissions by both upload buttons; only this code leads on to
	 * uploadHomework.
	 */
	public static final int PERMISSION_REQUESTCODE_STORAGE = 151;
	/**
	 * Message code that the handler uses 400 ms after alertInputMethod to move soft-input focus
	 * onto the comment field.
	 */
	private static final int HANDLER_MESSAGE_CHANGE_FOCUS = 100;
	
	/**
	 * Pull-to-refresh wrapper around mListView; its mode is switched in onScroll so that pulling
	 * only works while the list is at its top.
	 */
	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	/**
	 * Inner list whose adapter is swapped between mSubmitAdapter and unCommitAdapter by the tab
	 * bars; the header layout is added to it once, in initListView.
	 */
	private ArchivesAutoListView mListView;
	private LinearLayout mExtraLayout;
	private View mEmptyExtraView;
	private TextView mHeaderDateTv;
	private CollapsibleTextView mHeaderDescTv;
	private TextView mHeaderTeacherNameTv;
	private ImageView mHeaderIcon;
	private View mHeaderLayout;
	private TextView mTitleTv;
	private RelativeLayout mBottomLayout;
	private RelativeLayout mBottomCommentLayout;
	private TextView mCommentLimitTv;
	private EditText mCommentEdit;
	private EditText mLocationEdit;
	private Button mCommentSendBtn;
	private TextView mExtraNumTv;
	private WorkSubmitAdapter mSubmitAdapter;
	private UnCommitAdapter unCommitAdapter;
	/**
	 * Study resources attached to the homework; initHeaderExtraLayout lays them out in the header
	 * grid.
	 */
	private List<NewWorkExtraBean> mNewWorkExtraBeanList;
	/**
	 * The list object handed to WorkSubmitAdapter's constructor. Code here only changes it in
	 * place (clear, addAll, remove) and then calls notifyDataSetChanged; it is never reassigned.
	 */
	private List<NewWorkStudentSubmitBean> mNewWorkStudentSubmitList = new ArrayList<NewWorkStudentSubmitBean>();
	/**
	 * Replaced as a whole by each not-submitted response and then pushed into unCommitAdapter
	 * through replaceAll.
	 */
	private List<HomeWorUncommitkItem> mUncommitkItems = new ArrayList<HomeWorUncommitkItem>();
	/**
	 * Classes of the homework. For teachers, a single class fixes the title and mClassId; more
	 * than one enables the class filter in the title.
	 */
	private List<WorkClassInfoBean> mClassInfoList;
	/**
	 * Unsent comment drafts keyed by the student id (sid) of the answer. A draft is saved when
	 * input is hidden, restored when input opens again, and removed after a successful send.
	 */
	private HashMap<String, String> mCommentCacheMap = new HashMap<String, String>();
	private NewHomeWorkItem mNewHomeWorkItem;
	private LayoutInflater mInflater;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Page sent with the submissions request; refreshSubmitData resets it to 1 and each successful
	 * response adds one.
	 */
	private int mCurPageIndex = 1;
	private String mAction;
	private String mUserType;
	/**
	 * Class whose submissions and not-submitted list are requested; ALL_CLASS_ID stands for every
	 * class of the homework.
	 */
	private String mClassId;
	private String mClassName;
	private String mUserId;
	private String mUserName;
	private PopupWindow mFilterPopupWindow;
	private ListView mExpandListView;
	/**
	 * Set while a submissions request is running, so that further pull refreshes are dropped;
	 * OnEnd and OnError both clear it.
	 */
	private boolean isRequesting = false;
	private RelativeLayout mEmptyLayout;
	private TextView mEmptyTv;
	private String mChildName;
	/**
	 * Person id of a parent's first child; parents act under this id when they upload, and when
	 * their own entry is found and moved to the top of the list.
	 */
	private String mChildId;
	private JyUser mJyUser;
	/**
	 * Answer the comment bar is open for; set by onCommentClicked and read by the draft cache and
	 * by sendComment.
	 */
	private NewWorkStudentSubmitAnswerBean mCurCommentAnswerBean;
	/**
	 * Tab bar inside the list header; layTabConfirmBar is a copy in the activity layout that
	 * onScroll shows once the header tab has scrolled out of view.
	 */
	private View layTabConfirm;
	private View layTabConfirmBar;
	/**
	 * Resource id of the last submit-success event, so that a repeated event for the same upload
	 * does not reload the list.
	 */
	private String mSubmitResId = "";
	/**
	 * Optional name of a screen that onBack opens before finishing.
	 */
	private String nextActivity;
	/**
	 * Id of the notification message to mark as read when the screen opens.
	 */
	private String msg_id = "";

	/**
	 * Normal entry point: the full homework item travels as a serializable extra and the intent
	 * has no action, so initData builds the views at once.
	 */
	public static void launch(Context context, NewHomeWorkItem newHomeWorkItem) {
		Intent intent = new Intent(context, WorkDetailActivity.class);
		intent.putExtra("NewHomeWorkItem", newHomeWorkItem);
		context.startActivity(intent);
	}

	/**
	 * Entry point from a message: only ids and the type code are passed, and initData fetches the
	 * homework before building the full views.
	 */
	public static void launchFromMessage(Context context, String hwId, String cid, String hwType) {
		Intent intent = new Intent(context, WorkDetailActivity.class);
		intent.setAction(ACTION_START_FROM_MESSAGE);
		intent.putExtra("HwId", hwId);
		intent.putExtra("Cid", cid);
		intent.putExtra("HwType", hwType);
		context.startActivity(intent);
	}

	/**
	 * Registers with EventBus so that both onEventMainThread methods receive bundles and intents;
	 * onDestroy unregisters. initParams must run before initData, because initData reads
	 * mUserType, mUserId and mChildId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_detail_activity);
		EventBus.getDefault().register(this);
		initParams();
		initData();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Reads the cached user object and derives the acting identity. getUsertype is called on it
	 * without a null check, so the user object must already be cached.
	 */
	private void initParams() {
		mInflater = LayoutInflater.from(WorkDetailActivity.this);
		mScreenWidth = DisplayUtil.getScreenWidth(this);
		mScreenHeight = DisplayUtil.getScreenHeight(this);
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserType = mJyUser.getUsertype();
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
		Log.e("WorkDetail", "initParams, mUserId=" + mUserId);
		// Parents act for their first child; if there are no children, mChildId stays null.
		if (mUserType.equals(UserType.PARENT.toString())) {
			List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser.getChilds());
			if (jyUsers != null && jyUsers.size() != 0) {
				JyUser childJyUser = jyUsers.get(0);
				mChildId = childJyUser.getPersonid();
				mChildName = childJyUser.getName();
			}
		}
		// Parents and students default to their first class. Teachers get their class from the
		// homework in initData or requestDetailData instead.
		if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
			List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(mJyUser.getClassEntitys());
			if (classEntities != null && !classEntities.isEmpty()) {
				mClassId = classEntities.get(0).getClassId();
				mClassName = classEntities.get(0).getClassName();
			}
		}
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getAction();
			nextActivity = intent.getStringExtra("nextActivity");
			msg_id = intent.getStringExtra("msg_id");
			// Marks the message that opened this screen as read before anything is loaded.
			if (!TextUtils.isEmpty(msg_id)){
				setReadFromNotify();
			}
			if (mAction != null) {
				if (mAction.equals(ACTION_START_FROM_MESSAGE)) {
					// 家校消息进来
					String hwId = intent.getStringExtra("HwId");
					String cid = intent.getStringExtra("Cid");
					// Only the title is built here, and it takes the type code from the HwType
					// extra; the other views wait for requestDetailData, because the header needs
					// mNewHomeWorkItem.
					initTitleView();
					// Parents request the homework as seen by their child.
					String userId = mUserId;
					if (mUserType.equals(UserType.PARENT.toString())) {
						userId = mChildId;
					}
					requestDetailData(userId, ALL_CLASS_ID, hwId, cid);
				}
			} else {
				// With no action, the intent must carry a NewHomeWorkItem; it is used without a
				// null check.
				mNewHomeWorkItem = (NewHomeWorkItem) intent.getSerializableExtra("NewHomeWorkItem");
				mNewWorkExtraBeanList = mNewHomeWorkItem.getNewWorkExtraBeanList();
				mClassInfoList = mNewHomeWorkItem.getClassInfoBeans();
				// Teachers see one class's data when the homework has one class, and the all-class
				// view when it has several. Parents and students keep the class chosen in
				// initParams.
				if (mClassInfoList != null && !mClassInfoList.isEmpty()) {
					if (mUserType.equals(UserType.TEACHER.toString())) {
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
			}
		}
	}

	/**
	 * Order matters: initHeaderView creates mHeaderLayout and layTabConfirm, which initListView
	 * adds as the list header and initTabView wires up. The list setup also starts the first load.
	 */
	private void initViews() {
		initTitleView();
		initBottomView();
		initHeaderView();
		initListView();
		initTabView();
	}

	/**
	 * Teachers whose homework spans several classes get a clickable title that opens the class
	 * filter. Everyone else gets a title that names the homework type.
	 */
	private void initTitleView() {
		mTitleTv = (TextView) findViewById(R.id.title);
		mTitleTv.setText(mClassName);
		initFilterMenu();
		if (mUserType.equals(UserType.TEACHER.toString())) {
			if (mClassInfoList != null && mClassInfoList.size() > 1) {
				mTitleTv.setBackgroundResource(R.drawable.button_selector);
				mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.icon_zone_filter), null);
				mTitleTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The filter list is rebuilt on every tap from mClassInfoList, with the
						// all-class entry put first at index 0.
						List<ArchivesFilter> filters = new ArrayList<ArchivesFilter>();
						for (WorkClassInfoBean bean : mClassInfoList) {
							ArchivesFilter filter = new ArchivesFilter();
							filter.setId(bean.getCid());
							filter.setName(bean.getcName());
							filters.add(filter);
						}
						ArchivesFilter allClassFilter = new ArchivesFilter();
						allClassFilter.setId(ALL_CLASS_ID);
						allClassFilter.setName(ALL_CLASS);
						filters.add(0, allClassFilter);

						showFilterMenu(filters, true);
					}
				});
			} else {
				mTitleTv.setText(mClassName);
			}
		} else {

			// Type codes t1, t2 and t3 map to the picture, audio and video homework titles, and
			// any other code gets the generic detail title. A null code leaves the title empty.
			String hwType = "";
			if (mAction != null && mAction.equals(ACTION_START_FROM_MESSAGE)) {
				hwType = getIntent().getStringExtra("HwType");

			} else {
				hwType = mNewHomeWorkItem.getHwType();
			}
			String titleStr = "";
			if (hwType != null) {
				if (hwType.equals("t1")) {
					titleStr = "图片作业";
				} else if (hwType.equals("t2")) {
					titleStr = "音频作业";
				} else if (hwType.equals("t3")) {
					titleStr = "视频作业";
				} else {
					titleStr = "作业详情";
				}
			}
			mTitleTv.setText(titleStr);
			// 家长，学生显示别的东西
		}

		// The back button shares onBack with the system back key, once no comment bar is open.
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Optionally opens the screen named in nextActivity: MainActivity on tab 0 for students and
	 * tab 1 for everyone else, or the message list. The activity then finishes in every case.
	 */
	void onBack() {
		if (!TextUtils.isEmpty(nextActivity)) {
			if (nextActivity.equals("MainActivity")) {
				Intent intent = new Intent(this, MainActivity.class);				
				if (mJyUser.getUsertype().equals(UserType.STUDENT.toString())) {
					intent.putExtra("tabIndex", 0);
				} else {
					intent.putExtra("tabIndex", 1);
				}
				startActivity(intent);
			}else if (nextActivity.equals("MessageListActivity")) {
				Intent intent = new Intent(this, MessageListActivity.class);				
				startActivity(intent);
			}
		}
		finish();
	}

	/**
	 * Builds the full-screen popup that holds the class list. It is closed by back or menu while
	 * the list has focus, or by releasing a touch outside the list; on dismiss the title arrow
	 * points down again.
	 */
	private void initFilterMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View menuView = inflater.inflate(R.layout.archives_filter_panel, null);
		mExpandListView = (ListView) menuView.findViewById(R.id.listView1);
		mFilterPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mExpandListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The repeat-count check stops a held key from firing again; returning false lets
				// the key event go on to other handlers.
				if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getRepeatCount() == 0) {
						if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
							mFilterPopupWindow.dismiss();
						}
					}
				}
				return false;
			}
		});
		mFilterPopupWindow.setTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		// 点击列表以外的区域时关闭弹窗
		menuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				View view = menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect frame = new Rect();
				view.getHitRect(frame);
				// The popup view covers the whole screen and takes every touch; a release outside
				// the list's hit rectangle closes the popup.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!frame.contains(x, y)) {
						if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
							mFilterPopupWindow.dismiss();
						}
					}
				}
				return true;
			}
		});
		// Touchable, focusable and outside-touchable are all set so that the popup takes focus for
		// the key listener and outside taps can close it.
		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mFilterPopupWindow.update();
		// Resets the arrow, which showFilterMenu turns to point up while the popup is shown.
		mFilterPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.icon_zone_filter), null);
			}
		});
	}

	/**
	 * Puts the given filters into the popup's list and shows it below the title with an upward
	 * arrow. Choosing a class with a different name switches class and reloads both lists.
	 */
	private void showFilterMenu(List<ArchivesFilter> archivesFilters, boolean isClass) {
		ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(this, archivesFilters);
		mExpandListView.setAdapter(adapter);
		mExpandListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
					mFilterPopupWindow.dismiss();
				}
				ArchivesFilter archivesFilter = (ArchivesFilter) parent.getAdapter().getItem(position);
				String classId = archivesFilter.getId();
				String className = archivesFilter.getName();
				// The match is by name: choosing the class already shown does nothing and starts
				// no request.
				if (!className.equals(mClassName)) {
					mTitleTv.setText(className);
					if (classId.equals(ALL_CLASS_ID)) {
						mClassId = ALL_CLASS_ID;
						mClassName = ALL_CLASS;
					} else {
						mClassId = archivesFilter.getId();
						mClassName = archivesFilter.getName();
					}
					// Both the submitted and the not-submitted lists depend on mClassId, so both
					// are reloaded after a switch.
					refreshSubmitData();
					getUnCommitList();
				}
			}
		});
		int[] location = new int[2];
		mTitleTv.getLocationOnScreen(location);
		mFilterPopupWindow.showAsDropDown(mTitleTv);
		mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_zone_filter_up),
				null);
	}

	/**
	 * Teachers see the not-submitted button, and parents and students the upload button. The same
	 * bar hosts the comment input, whose send button enables as the text changes.
	 */
	private void initBottomView() {
		Button uploadBtn = (Button) findViewById(R.id.btn_upload);
		Button unCommitBtn = (Button) findViewById(R.id.btn_uncommit);
		if (mUserType.equals(UserType.TEACHER.toString())) {
			uploadBtn.setVisibility(View.GONE);
			unCommitBtn.setVisibility(View.VISIBLE);
		} else if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
			uploadBtn.setVisibility(View.VISIBLE);
			unCommitBtn.setVisibility(View.GONE);
		}
		uploadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Upload goes through the storage permission check; uploadHomework only runs from
				// the success callback.
				checkPermissions(PERMISSION_REQUESTCODE_STORAGE, permissions);
			}
		});
		unCommitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only teachers are sent on from here; the button is hidden for the other roles.
				if (mUserType.equals(UserType.TEACHER.toString())) {
					WorkUncommittedActivity.launch(WorkDetailActivity.this, mNewHomeWorkItem.getHgid(), mClassId,
							mNewHomeWorkItem.getHwType(), mNewHomeWorkItem.getContent());
				} else if (mUserType.equals(UserType.PARENT.toString())) {

				} else if (mUserType.equals(UserType.STUDENT.toString())) {

				}
			}
		});

		mBottomCommentLayout = (RelativeLayout) findViewById(R.id.layout_bottom_comment);
		mCommentEdit = (EditText) findViewById(R.id.et_comment);
		mLocationEdit = (EditText) findViewById(R.id.location_edit);
		mCommentLimitTv = (TextView) findViewById(R.id.tv_comment_limit);
		mCommentSendBtn = (Button) findViewById(R.id.btn_comment_send);
		mCommentSendBtn.setOnClickListener(this);
		// Returns false so the field still handles the touch in its normal way.
		mCommentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return false;
			}
		});
		mCommentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Updates the send button and counter for each edit. At 135 characters send is on
				// and the counter shows 5 in grey; at 150 send stays on and the counter shows -10
				// in red, and onClick then refuses the text; at 0 send is off and the counter is
				// hidden.
				if (s != null) {
					int length = s.length();
					if (length > 0 && length <= COMMENT_LIMIT) {
						mCommentSendBtn.setEnabled(true);
						mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_selector);
						mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));
						// The counter appears only in the last ten characters, from 130 up to 140.
						if (length > (COMMENT_LIMIT - 11)) {
							mCommentLimitTv.setVisibility(View.VISIBLE);
							mCommentLimitTv.setText(String.valueOf(COMMENT_LIMIT - length));
							mCommentLimitTv.setTextColor(Color.parseColor("#888888"));
						} else {
							mCommentLimitTv.setVisibility(View.GONE);
						}
					} else if (length == 0) {
						mCommentSendBtn.setEnabled(false);
						mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_norml);
						mCommentSendBtn.setTextColor(Color.parseColor("#9e9d9d"));
						mCommentLimitTv.setVisibility(View.GONE);
					} else {
						mCommentSendBtn.setEnabled(true);
						mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_selector);
						mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));
						mCommentLimitTv.setVisibility(View.VISIBLE);
						mCommentLimitTv.setText(String.valueOf(COMMENT_LIMIT - length));
						mCommentLimitTv.setTextColor(Color.parseColor("#E14326"));
					}
				}
			}
		});
	}

	/**
	 * Picture and video homework offer a choice sheet, and audio homework opens the recorder
	 * directly. Any other type code does nothing.
	 */
	private void uploadHomework() {
		String hwType = mNewHomeWorkItem.getHwType();
		if (hwType.equals("t1")) {
			showSheetDialog(PICK_FROM_CAMERA);
		} else if (hwType.equals("t2")) {
			// Parents record on behalf of their child.
			String userId = mUserId;
			if (mUserType.equals(UserType.PARENT.toString())) {
				userId = mChildId;
			}
			AudioRecordActivity.launchToCommit(this, userId, mNewHomeWorkItem.getHgid());
		} else if (hwType.equals("t3")) {
			showSheetDialog(PICK_FROM_CAMERA_VIDEO);
		}
	}

	/**
	 * 弹出输入法
	 */
	private void alertInputMethod() {
		// The field is cleared first and the draft restored last, so the current student's saved
		// text replaces the blank. Setting it runs afterTextChanged again and turns send back on
		// when the draft is not empty.
		mCommentEdit.setText("");
		mBottomCommentLayout.setVisibility(View.VISIBLE);
		mCommentSendBtn.setEnabled(false);
		// The keyboard first opens on mLocationEdit; the delayed handler message then moves it to
		// mCommentEdit.
		InputMethodUtil.showInputMethod(this, mLocationEdit, 200);
		handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CHANGE_FOCUS, 400);
		readCommentCache();
	}

	/**
	 * 收起输入法
	 */
	private void hideInputMethod() {
		// Hiding the bar does not clear the field, so saveCommentCache still sees the typed text
		// and stores it as the draft.
		mBottomCommentLayout.setVisibility(View.GONE);
		mCommentEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) mCommentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
		saveCommentCache();
	}

	/**
	 * Clears the field only when this student had a saved draft.
	 */
	private void removeCommentCacheByStudentId(String studentId) {
		if (mCommentCacheMap.containsKey(studentId)) {
			mCommentCacheMap.remove(studentId);
			mCommentEdit.setText("");
		}
	}

	/**
	 * Stores the field's text under the current answer's student id. Empty text is not stored, so
	 * an earlier draft for the same student stays in the map.
	 */
	private void saveCommentCache() {
		if (mCurCommentAnswerBean != null) {
			String studentId = mCurCommentAnswerBean.getSid();
			String commentCache = mCommentEdit.getText().toString();
			if (!TextUtils.isEmpty(commentCache)) {
				mCommentCacheMap.put(studentId, commentCache);
			}
		}
	}

	private void readCommentCache() {
		if (mCurCommentAnswerBean != null) {
			String studentId = mCurCommentAnswerBean.getSid();
			if (mCommentCacheMap.containsKey(studentId)) {
				String commentCache = mCommentCacheMap.get(studentId);
				if (!TextUtils.isEmpty(commentCache)) {
					mCommentEdit.setText(commentCache);
				}
			}
		}
	}

	/**
	 * Builds the list header from the homework item: the type icon, the collapsible text, the
	 * teacher, the due date and the resource grid. Both tab bars start with counts of 0 until the
	 * loads finish.
	 */
	@SuppressWarnings("deprecation")
	private void initHeaderView() {
		mHeaderLayout = mInflater.inflate(R.layout.work_detail_header, null);
		mHeaderIcon = ViewHolder.get(mHeaderLayout, R.id.iv_icon);
		mHeaderDescTv = ViewHolder.get(mHeaderLayout, R.id.tv_header_desc);
		mHeaderTeacherNameTv = ViewHolder.get(mHeaderLayout, R.id.tv_teacher_name);
		mHeaderDateTv = ViewHolder.get(mHeaderLayout, R.id.tv_date);
		mExtraNumTv = ViewHolder.get(mHeaderLayout, R.id.tv_extra_num);
		mExtraLayout = ViewHolder.get(mHeaderLayout, R.id.layout_extra);
		mEmptyExtraView = ViewHolder.get(mHeaderLayout, R.id.view_empty_extra);
		// layTabConfirm is inside the header, while layTabConfirmBar comes from the activity
		// layout.
		layTabConfirm = ViewHolder.get(mHeaderLayout, R.id.lay_tab_confirm);
		layTabConfirmBar = findViewById(R.id.lay_tab_confirm_bar);
		mEmptyLayout = ViewHolder.get(mHeaderLayout, R.id.layout_no_data);
		mEmptyTv = ViewHolder.get(mHeaderLayout, R.id.tv_no_data);
		if (mUserType.equals(UserType.TEACHER.toString())) {
			mEmptyTv.setText("还没有学生提交作业哦");
		} else if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
			mEmptyTv.setText("还没有人提交作业，赶紧第一个提交吧");
		}

		((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_unconfirm)).setText("已提交:(" + 0 + ")");
		((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_confirm)).setText("未提交:(" + 0 + ")");
		((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_unconfirm)).setText("已提交:(" + 0 + ")");
		((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_confirm)).setText("未提交:(" + 0 + ")");
		String textString = mNewHomeWorkItem.getContent();
		String hwType = mNewHomeWorkItem.getHwType();
		// The audio icon is the fallback for a type code other than t1, t2 or t3.
		int icon = R.drawable.icon_work_audio;
		if (hwType.equals("t1")) {
			icon = R.drawable.icon_work_pic;
		} else if (hwType.equals("t2")) {
			icon = R.drawable.icon_work_audio;
		} else if (hwType.equals("t3")) {
			icon = R.drawable.icon_work_video;
		}
		mHeaderIcon.setImageResource(icon);

		// Each line break is followed by six spaces, so every later paragraph of the text starts
		// indented.
		textString = textString.replaceAll("\n", "\n      ");
		// The text starts collapsed at 8 lines; the widget is also given a maximum of 9 lines.
		mHeaderDescTv.setDefaultLineCount(8);
		mHeaderDescTv.setShowMaxLineCount(9);
		mHeaderDescTv.setShrinkupText("收起");
		mHeaderDescTv.setShrinkupColor(0xFF353535);
		mHeaderDescTv.setSpreadText("展开全文...");
		mHeaderDescTv.setSpreadColor(0xFF81BE6B);
		mHeaderDescTv.setDesc(textString);
		mHeaderDescTv.setOnCollapsibleListener(new CollapsibleTextView.OnCollapsibleListener() {

			@Override
			public void onShrinkupChaged() {
				Log.e("WorkDetail", "onShrinkupChaged");
				// Collapsing the text shortens the header, so pull-to-refresh is set back to
				// start-only mode.
				mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			@Override
			public void onSpreadChanged() {
				Log.e("WorkDetail", "onSpreadChanged");
			}
		});

		mHeaderTeacherNameTv.setText(mNewHomeWorkItem.getOwnerName());
		String planFinishTime = mNewHomeWorkItem.getPlanFinishTime();
		// DateUtil.parserWorkDate turns the raw due-time string into the text shown in the header.
		mHeaderDateTv.setText(DateUtil.parserWorkDate(planFinishTime));
		initHeaderExtraLayout(mNewWorkExtraBeanList);
	}

	/**
	 * Writes the size of the not-submitted list into both tab bars so they show the same count.
	 */
	private void refreshUnSubmitNum() {
		if (layTabConfirm != null) {
			((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_confirm)).setText("未提交:(" + mUncommitkItems.size() + ")");
			((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_confirm)).setText("未提交:(" + mUncommitkItems.size() + ")");
		}
	}

	/**
	 * Updates the submitted count on both tab bars and decides whether the bottom bar is shown.
	 * For teachers the bar is hidden once the submission count equals the class total. For parents
	 * and students it is hidden once their own entry appears in the list.
	 */
	private void refreshSubmitNum() {
		int size = mNewWorkStudentSubmitList.size();
		if (layTabConfirm != null) {
			((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_unconfirm)).setText("已提交:(" + size + ")");
			((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_unconfirm)).setText("已提交:(" + size + ")");
		}
		mBottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
		if (mUserType.equals(UserType.TEACHER.toString())) {
			List<WorkClassInfoBean> classInfoList = mNewHomeWorkItem.getClassInfoBeans();
			int totalNum = 0;
			if (classInfoList != null && !classInfoList.isEmpty()) {
				// Example: classes with totals "30" and "25". The all-class view adds them to 55,
				// while a single class uses its own total. The totals must parse as integers.
				if (!mClassId.equals(ALL_CLASS_ID)) {
					for (int i = 0; i < classInfoList.size(); i++) {
						WorkClassInfoBean classInfoBean = classInfoList.get(i);
						String cid = classInfoBean.getCid();
						if (mClassId.equals(cid)) {
							totalNum = Integer.parseInt(classInfoBean.getTotalNum());
							break;
						}
					}
				} else {
					for (int i = 0; i < classInfoList.size(); i++) {
						WorkClassInfoBean classInfoBean = classInfoList.get(i);
						totalNum += Integer.parseInt(classInfoBean.getTotalNum());
					}
				}
			}
			// Only the entries loaded into the list are counted here.
			if (size == totalNum) {
				mBottomLayout.setVisibility(View.GONE);
			} else {
				mBottomLayout.setVisibility(View.VISIBLE);
			}
		} else if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
			// Submission state 1 means no entry of this user was found and 2 means one was found.
			// The state is reset to 1 and then raised if the user's or child's id appears.
			mNewHomeWorkItem.setHasSubmit(1);
			String userId = mUserId;
			if (mUserType.equals(UserType.PARENT.toString())) {
				userId = mChildId;
			}
			for (int i = 0; i < mNewWorkStudentSubmitList.size(); i++) {
				String sid = mNewWorkStudentSubmitList.get(i).getSid();
				if (sid.equals(userId)) {
					mNewHomeWorkItem.setHasSubmit(2);
					break;
				}
			}
			int hasSubmit = mNewHomeWorkItem.getHasSubmit();
			if (hasSubmit == 1) {
				mBottomLayout.setVisibility(View.VISIBLE);
			} else if (hasSubmit == 2) {
				mBottomLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the students who have not submitted for mClassId behind a progress dialog. A null
	 * result or a null list leaves the current list and count as they are.
	 */
	private void getUnCommitList() {
		HomeWorkUnCommitManager manager = new HomeWorkUnCommitManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<HomeWorkUncommitList>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(WorkDetailActivity.this, error, Toast.LENGTH_LONG).show();
				}
				dismissdialog();
			}

			@Override
			public void OnEnd(HomeWorkUncommitList result) {
				dismissdialog();
				// The new list replaces the field, and unCommitAdapter receives it through
				// replaceAll, so the old reference is not kept.
				if (result != null) {
					if (result.getUncommitkItems() != null) {
						mUncommitkItems = result.getUncommitkItems();
						refreshUnSubmitNum();
						unCommitAdapter.replaceAll(mUncommitkItems);
					}
				}
			}
		});
		manager.homeWork(mNewHomeWorkItem.getHgid(), mClassId);
	}

	/**
	 * Lays the resources out in rows of four equal squares. Example: a 1080 px screen at 3 px per
	 * dip gives a margin of 36 and an offset of 3, so totalOffset = 6*3 + 72 = 90 and imgwidth =
	 * floor(990 / 4) = 247. An empty or null list shows the no-resources view instead.
	 */
	private void initHeaderExtraLayout(List<NewWorkExtraBean> extraList) {
		if (extraList != null && !extraList.isEmpty()) {
			mExtraLayout.setVisibility(View.VISIBLE);
			mEmptyExtraView.setVisibility(View.GONE);
			mExtraNumTv.setText("学习资源");
			int size = extraList.size();
			int margin = DisplayUtil.dip2px(this, 12);
			int offset = DisplayUtil.dip2px(this, 1);
			int totalOffset = (offset * 2) * 3 + margin * 2;
			int imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / 4.0);
			LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, imgwidth);
			childLp.leftMargin = offset;
			childLp.rightMargin = offset;
			// Example: 6 resources give ceil(6 / 4) = 2 rows. Row 0 covers indexes 0 to 3, and the
			// last row stops at size, so row 1 covers 4 and 5.
			int line = (int) Math.ceil(size / 4.0);
			for (int j = 0; j < line; j++) {
				LinearLayout lineLayout = createChildExtraLayout();
				int maxNum = (j == line - 1) ? size : ((j + 1) * 4);
				for (int i = j * 4; i < maxNum; i++) {
					View view = createChildExtraView(extraList.get(i), extraList, imgwidth, imgwidth);
					if (view != null) {
						lineLayout.addView(view, childLp);
					}
				}
				// A row is added only if at least one resource in it had a supported type;
				// createChildExtraView returns null for the rest.
				if (lineLayout.getChildCount() > 0) {
					LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// The first row has no top margin, and every later row sits two offsets below
					// the row before it.
					if (j == 0) {
						lineLp.topMargin = 0;
						lineLp.bottomMargin = 0;
						lineLp.leftMargin = 0;
						lineLp.rightMargin = 0;
					} else {
						lineLp.topMargin = offset * 2;
						lineLp.bottomMargin = 0;
						lineLp.leftMargin = 0;
						lineLp.rightMargin = 0;
					}
					mExtraLayout.addView(lineLayout, lineLp);
				}
			}
			Log.e("WorkDetail", "mExtraLayout.getChildCount()=" + mExtraLayout.getChildCount());
		} else {
			mExtraLayout.setVisibility(View.GONE);
			mEmptyExtraView.setVisibility(View.VISIBLE);
			mExtraNumTv.setText("暂无学习资源");
		}
	}

	/**
	 * Creates an empty left-aligned horizontal row. The children placed in it use fixed pixel
	 * widths, not weights.
	 */
	private LinearLayout createChildExtraLayout() {
		LinearLayout childExtraLayout = new LinearLayout(WorkDetailActivity.this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT; // 设置lineView显示顺序是靠左
		childExtraLayout.setLayoutParams(lp);
		childExtraLayout.setWeightSum(4);
		childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
		return childExtraLayout;
	}

	/**
	 * Picks a tile builder by file extension. jpg, png and mp3 match in any letter case, video
	 * support is decided by VideoUtils, and office types must be lowercase; any other extension
	 * gives null.
	 */
	private View createChildExtraView(NewWorkExtraBean extraBean, List<NewWorkExtraBean> extraList, int itemWidht,
			int itemHeight) {
		View view = null;
		if (extraBean != null) {
			String extraType = extraBean.getResourceExt();
			if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {
				view = createHeaderExtraPicView(extraBean, extraList, itemWidht, itemHeight);
			} else if (extraType.equalsIgnoreCase("mp3")) {
				view = createHeaderExtraAudioView(extraBean, itemWidht, itemHeight);
			} else if (VideoUtils.isSupportVideo(extraType)) {
				view = createHeaderExtraVideoView(extraBean, itemWidht, itemHeight);
			} else if (isOfficeFile(extraType)) {
				view = createHeaderExtraOfficeView(extraBean, itemWidht, itemHeight);
			}
		}
		return view;
	}

	/**
	 * Exact lowercase match, so an extension such as "PDF" is not treated as an office file.
	 */
	private boolean isOfficeFile(String extName) {
		return "ppt".equals(extName) || "pptx".equals(extName) || "doc".equals(extName) || "docx".equals(extName)
				|| "xls".equals(extName) || "xlsx".equals(extName) || "pdf".equals(extName) || "txt".equals(extName);
	}

	/**
	 * Picture tile: it shows the thumbnail URL and keeps the original URL as the view's tag. A tap
	 * opens the viewer over every picture in the homework, starting at the tapped one.
	 */
	private View createHeaderExtraPicView(NewWorkExtraBean extraBean, final List<NewWorkExtraBean> extraList,
			int itemWidth, int itemHeight) {
		View headerExtraPicItem = mInflater.inflate(R.layout.work_detail_extra_image_item, null);
		ImageView iv_logo = (ImageView) headerExtraPicItem.findViewById(R.id.iv_logo);
		iv_logo.setScaleType(ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		final String url = extraBean.getFileUrl(); // url 是原图。
													// thumbUrl是大缩略图
		String thumbUrl = extraBean.getyId130(); // thumbUrl是大缩略图

		ImageLoader.getInstance().displayImage(thumbUrl, iv_logo, EyuApplication.displayOptions(true, true));
		headerExtraPicItem.setTag(url);
		headerExtraPicItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 这里是图片预览
				ImagePackage imagePackage = new ImagePackage();
				// Example: resources [a.jpg, b.mp3, c.png]; tapping c gives urls [a, c] and index
				// 1. If the URL appears twice the first match wins, and if it is not found the
				// index stays 0.
				List<String> urls = new ArrayList<String>();
				int i;
				for (i = 0; i < extraList.size(); i++) {
					NewWorkExtraBean workExtraBean = extraList.get(i);
					String extraType = workExtraBean.getResourceExt();
					if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {
						String url = extraList.get(i).getFileUrl();
						urls.add(url);
					}
				}
				int index = 0;
				for (i = 0; i < urls.size(); i++) {
					String tag = (String) v.getTag();
					if (tag.equals(urls.get(i))) {
						index = i;
						break;
					}
				}
				imagePackage.setUrls(urls);
				WorkExtraUtil.openPic(WorkDetailActivity.this, imagePackage, index);
			}
		});
		return headerExtraPicItem;
	}

	/**
	 * Audio tile: its duration is filled in later, in the background, and a tap plays the file
	 * URL.
	 */
	private View createHeaderExtraAudioView(final NewWorkExtraBean extraBean, int itemWidth, int itemHeight) {
		View headerExtraAudioItem = mInflater.inflate(R.layout.work_detail_extra_audio_item, null);
		headerExtraAudioItem.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
		TextView durationTv = (TextView) headerExtraAudioItem.findViewById(R.id.tv_time_length);
		final String url = extraBean.getFileUrl();
		setAudioDuration(durationTv, url);
		headerExtraAudioItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkExtraUtil.openAudio(WorkDetailActivity.this, url);
			}
		});
		return headerExtraAudioItem;
	}

	/**
	 * Reads the duration on a new thread by preparing a MediaPlayer on the URL, then writes it to
	 * the text view on the UI thread. The duration goes through the view's tag between the two
	 * threads.
	 */
	private void setAudioDuration(final TextView tv, final String url) {
		new Thread() {
			public void run() {
				super.run();
				MediaPlayer md = new MediaPlayer();
				try {
					md.setDataSource(url);
					md.prepare();
					final int duration = md.getDuration();
					tv.setTag(duration);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (md != null) {
						md.stop();
						md.release();
						md = null;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (tv != null) {
								// If prepare failed, the tag was never set, so unboxing it throws
								// inside this try and the text is left as it was.
								int tag = (Integer) tv.getTag();

								// Formats the millisecond count through a Date as minutes and
								// seconds.
								SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
								Date d1 = new Date(tag);
								String durStr = sdf.format(d1);
								if (!TextUtils.isEmpty(durStr)) {
									tv.setText(durStr);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			};
		}.start();
	}

	/**
	 * Video tile: a cover image is laid over the thumbnail at the same size, and a tap plays the
	 * file URL.
	 */
	private View createHeaderExtraVideoView(final NewWorkExtraBean extraBean, int itemWidth, int itemHeight) {
		View headerExtraVideoItem = mInflater.inflate(R.layout.work_detail_extra_video_item, null);
		ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
		iv_logo.setScaleType(ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		ImageView iv_logo_cover = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo_cover);
		iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		final String url = extraBean.getFileUrl();
		ImageLoader.getInstance().displayImage(extraBean.getVideoPic(), iv_logo,
				EyuApplication.displayOptions(true, true));
		headerExtraVideoItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkExtraUtil.openVideo(WorkDetailActivity.this, url);
			}
		});
		return headerExtraVideoItem;
	}

	/**
	 * Office tile: it shows the original file name without its extension and an icon chosen by
	 * file type. A tap opens the preview screen.
	 */
	private View createHeaderExtraOfficeView(final NewWorkExtraBean extraBean, int itemWidth, int itemHeight) {
		View headerExtraVideoItem = mInflater.inflate(R.layout.work_detail_extra_office_item, null);
		ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
		TextView tv_name = (TextView) headerExtraVideoItem.findViewById(R.id.tv_name);
		String fileName = extraBean.getResourceOldName();
		if (!TextUtils.isEmpty(fileName)) {
			// Only the last dot is cut off: "report.final.docx" shows as "report.final", and a
			// name with no dot is shown whole.
			int dotIndex = fileName.lastIndexOf(".");
			String name = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
			tv_name.setText(name);
		}
		iv_logo.setScaleType(ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		String extName = extraBean.getResourceExt();
		if ("ppt".equals(extName) || "pptx".equals(extName)) {
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_ppt);
		} else if ("doc".equals(extName) || "docx".equals(extName)) {
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_doc);
		} else if ("xls".equals(extName) || "xlsx".equals(extName)) {
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_xls);
		} else if ("pdf".equals(extName)) {
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_pdf);
		} else if ("txt".equals(extName)) {
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_txt);
		}
		headerExtraVideoItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String fid = extraBean.getFid();
				String preview_url = extraBean.getPreviewUrl();
				// The local copy would sit in the guidance folder, named by resource id followed
				// by the original file name. Whether it exists is passed to the preview screen.
				String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator
						+ extraBean.getResourceId() + extraBean.getResourceOldName();
				Log.d("T9", " fid = " + fid + " preview_url  = " + preview_url);
				boolean isExist = FileUtil.checkFileExist(filePath);
				GuidancePreviewActivity.launch(WorkDetailActivity.this, convertGuidanceBean(extraBean), isExist, true);
			}
		});
		return headerExtraVideoItem;
	}

	/**
	 * Builds the adapters, the pull-to-refresh wrapper and the list listeners, then schedules the
	 * first load. For parents the adapter gets the child's id, otherwise the user's own id.
	 */
	private void initListView() {
		if (mUserType.equals(UserType.PARENT.toString())) {
			mSubmitAdapter = new WorkSubmitAdapter(WorkDetailActivity.this, mNewWorkStudentSubmitList, mUserType,
					mChildId, mWorkSubmitAdapterListener);
		} else {
			mSubmitAdapter = new WorkSubmitAdapter(WorkDetailActivity.this, mNewWorkStudentSubmitList, mUserType,
					mUserId, mWorkSubmitAdapterListener);
		}
		unCommitAdapter = new UnCommitAdapter(WorkDetailActivity.this, mUncommitkItems);
		mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.list_view);
		ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
		mILoadingLayout.setPullLabel("下拉刷新");
		mILoadingLayout.setRefreshingLabel("正在载入...");
		mILoadingLayout.setReleaseLabel("放开刷新...");
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = mScrollView.getRefreshableView();
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		mListView.addHeaderView(mHeaderLayout);

		mListView.setAdapter(mSubmitAdapter);
		mListView.hideLoadingView();
		// Only one page is shown: has-more is switched off and load-more just hides the loading
		// view, so no further page is requested.
		mSubmitAdapter.setHasMoreData(false);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is allowed only while the header row is the first visible item.
				if (mListView.getFirstVisiblePosition() == 0) {
					mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mScrollView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
				}
				// The sticky tab bar appears once the list has scrolled at least as far as the
				// header tab's top. A tab top of 0 never shows it.
				if (layTabConfirm.getTop() != 0 && layTabConfirm.getTop() <= getScrollY()) {
					layTabConfirmBar.setVisibility(View.VISIBLE);
				} else {
					layTabConfirmBar.setVisibility(View.GONE);
				}
			}
		});
		mListView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore(int remainItemCount) {
				mListView.hideLoadingView();
			}
		});
		// Tapping a row closes the comment bar.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideInputMethod();
			}
		});
		mScrollView.setOnRefreshListener(new OnRefreshListener<ArchivesAutoListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
				refreshSubmitData();
			}
		});
		// The first load starts here, so everything it touches must already exist.
		delayRefreshDetailData();
	}

	/**
	 * Returns how far the list has scrolled into its first visible child. Example: a child top of
	 * -120 gives 120. Past position 1 it returns 10000, so the sticky bar stays visible deep in
	 * the list.
	 */
	public int getScrollY() {
		View c = mListView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		if (mListView.getFirstVisiblePosition()>1) {
			return 10000;
		}
		int top = c.getTop();
		return -top;
	}

	/**
	 * Half a second after setup, puts the wrapper into its refreshing state and loads the
	 * not-submitted list. Submissions themselves are requested only through refreshSubmitData:
	 * from the refresh listener, the class filter or a submit-success event.
	 */
	private void delayRefreshDetailData() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.setRefreshing();
				getUnCommitList();
			}
		}, 500);
	}

	/**
	 * Starts again from page 1; requestSubmitData drops the call if a request is already running.
	 */
	private void refreshSubmitData() {
		mCurPageIndex = 1;
		requestSubmitData();
	}

	/**
	 * Fetches a single homework by id for the message entry point. On success it takes the first
	 * item, picks the teacher's class as initData does, and builds the full views.
	 */
	private void requestDetailData(String userId, String userType, String hwId, String cid) {
		// The progress dialog is shown here, not in OnStart, whose body is empty.
		showDialog();
		NewSingleHomeWorkManager manager = new NewSingleHomeWorkManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<NewSingleHomeworkList>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error) && !isFinishing()) {
					Toast.makeText(WorkDetailActivity.this, error, Toast.LENGTH_SHORT).show();
				}
				dismissdialog();
			}

			@Override
			public void OnEnd(NewSingleHomeworkList result) {
				dismissdialog();
				if (result != null) {
					if (result.getHomeWorkItems() != null && result.getHomeWorkItems().size() > 0) {
						List<NewHomeWorkItem> workItems = result.getHomeWorkItems();
						mNewHomeWorkItem = workItems.get(0);
						mNewWorkExtraBeanList = mNewHomeWorkItem.getNewWorkExtraBeanList();
						mClassInfoList = mNewHomeWorkItem.getClassInfoBeans();
						if (mUserType.equals(UserType.TEACHER.toString()) && mClassInfoList != null
								&& !mClassInfoList.isEmpty()) {
							mClassId = mClassInfoList.size() == 1 ? mClassInfoList.get(0).getCid() : ALL_CLASS_ID;
							mClassName = mClassInfoList.size() == 1 ? mClassInfoList.get(0).getcName() : ALL_CLASS;
						}
						initViews();
					} else {
						// An empty result means there is no such homework; the full views are then
						// never built.
						Toast.makeText(WorkDetailActivity.this, "该作业已经被删除", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		manager.getSingleHomework(userId, userType, hwId, cid);
	}

	/**
	 * Loads one page of submissions for the homework and class. Each successful response replaces
	 * the list, moves the user's own entry to the top for parents and students, and updates the
	 * counts and the bottom bar.
	 */
	private void requestSubmitData() {
		if (!isRequesting) {
			isRequesting = true;
			NewHomeWorkDetaillManager manager = new NewHomeWorkDetaillManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<List<NewWorkStudentSubmitBean>>() {

				@Override
				public void OnStart() {
					Log.e("WorkDetail", "OnStart");
				}

				@Override
				public void OnError(String error) {
					Log.e("WorkDetail", "OnError, error=" + error);
					if (!TextUtils.isEmpty(error) && !isFinishing()) {
						Toast.makeText(WorkDetailActivity.this, error, Toast.LENGTH_SHORT).show();
					}
					mScrollView.onRefreshComplete();
					isRequesting = false;
				}

				@Override
				public void OnEnd(List<NewWorkStudentSubmitBean> result) {
					Log.e("WorkDetail", "OnEnd, result=" + result);
					mScrollView.onRefreshComplete();
					// Cleared before anything else, so every response replaces the list rather
					// than adding to it.
					mNewWorkStudentSubmitList.clear();
					// The empty-state view appears only for an empty result while the submitted
					// tab is selected in the header tab bar.
					if ((result == null || result.isEmpty())
							&& ((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_unconfirm)).isChecked()) {
						mEmptyLayout.setVisibility(View.VISIBLE);
					} else {
						mEmptyLayout.setVisibility(View.GONE);
					}
					if (result == null) {
						result = new ArrayList<NewWorkStudentSubmitBean>();
					}
					if (!mNewWorkStudentSubmitList.contains(result)) {
						// Parents see their child's entry first, students their own, and teachers
						// keep the server's order.
						if (mUserType.equals(UserType.PARENT.toString())) {
				    		mNewWorkStudentSubmitList.addAll(orderSubmitList(result, mChildId));
						} else if (mUserType.equals(UserType.STUDENT.toString())) {
							mNewWorkStudentSubmitList.addAll(orderSubmitList(result, mUserId));
						} else {
							mNewWorkStudentSubmitList.addAll(result);
						}
						if(mSubmitAdapter != null){
							mSubmitAdapter.notifyDataSetChanged();
						}
						refreshSubmitNum();
					}
					// The page advances only after success; OnError keeps it and just clears the
					// busy flag.
					mCurPageIndex++;
					isRequesting = false;
				}
			});
			manager.request(mCurPageIndex, mUserId, mNewHomeWorkItem.getHgid(), mClassId);
		}
	}
	
	/**
	 * Moves the first entry whose sid equals myselfId to the front. It changes the given list and
	 * returns that same list. Example: [A, B, me, C] becomes [me, A, B, C]; with no match the list
	 * is unchanged.
	 */
	private List<NewWorkStudentSubmitBean> orderSubmitList(List<NewWorkStudentSubmitBean> list, String myselfId){
    	for (int i = 0; i < list.size(); i++) {
			NewWorkStudentSubmitBean bean = list.get(i);
			String sid = bean.getSid();
			if(sid.equals(myselfId)){
				list.remove(i);
				list.add(0, bean);
				break;
			}
		}
    	return list;
    }

	/**
	 * Shows the choice sheet for the given attachment kind and hands the tapped button index to
	 * addAttachs.
	 */
	private void showSheetDialog(final int attchType) {
		ActionSheet.showSheetByWork(attchType, WorkDetailActivity.this, new ActionSheet.OnActionSheetSelected() {
			@Override
			public void onClick(int whichButton) {
				addAttachs(attchType, whichButton);
			}
		}, null);
	}

	/**
	 * Maps a sheet button to an action: for pictures, 0 is the camera and 1 the gallery; for
	 * video, 0 records and 1 picks a file. Any other index or kind is ignored.
	 */
	private void addAttachs(int attchType, int whichButton) {
		Log.d("WorkDetail", " attchType = " + attchType + " whichButton = " + whichButton);
		String userId = mUserId;
		if (mUserType.equals(UserType.PARENT.toString())) {
			userId = mChildId;
		}
		if (PICK_FROM_CAMERA == attchType) {
			if (whichButton == 0) {
				openImageCaptureMenu();
			} else if (whichButton == 1) {
				openCustomGallery();
			}
		} else if (PICK_FROM_CAMERA_VIDEO == attchType) {
			if (whichButton == 0) {
				VideoRecordActivity.launchToCommit(this, userId, mNewHomeWorkItem.getHgid());
			} else if (whichButton == 1) {
				Intent intent = new Intent(this, VideoChooseActivity.class);
				intent.setAction("COMMIT_HOMEWORK");
				intent.putExtra("UserId", userId);
				intent.putExtra("HwId", mNewHomeWorkItem.getHgid());
				startActivity(intent);
			}
		}
	}

	/**
	 * The photo path comes back either through onActivityResult or through
	 * onEventMainThread(Intent); both open the preview with the same arguments.
	 */
	private void openImageCaptureMenu() {
		Intent intent;
		intent = new Intent(WorkDetailActivity.this, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	private void openCustomGallery() { // 打开自定义的相册界面
		String userId = mUserId;
		if (mUserType.equals(UserType.PARENT.toString())) {
			userId = mChildId;
		}
		// Opens the picker through an implicit action, with at most 9 pictures and the ids needed
		// to submit them.
		Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_UPLOAD");
		i.putExtra("limit", 9);
		i.putExtra("UserId", userId);
		i.putExtra("HwId", mNewHomeWorkItem.getHgid());
		startActivityForResult(i, PICK_FROM_GALLARY);
	}

	/**
	 * While the comment bar is open, back only closes it; otherwise it does the same as the title
	 * back button.
	 */
	@Override
	public void onBackPressed() {
		if (mBottomCommentLayout != null) {
			if (mBottomCommentLayout.getVisibility() == View.VISIBLE) {
				hideInputMethod();
			} else {
				onBack();
			}
		} else {
			onBack();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_bottom_comment:
			hideInputMethod();
			break;
		case R.id.btn_comment_send:
			String comment = mCommentEdit.getText().toString();
			if (comment != null) {
				// Text over 140 characters is refused with a toast, and the bar stays open.
				if (comment.length() > 140) {
					Toast.makeText(this, "批注内容不能超过140字", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// 发送批注
			hideInputMethod();
			// The bar is hidden first, which saves the text as a draft. If the send fails the
			// draft survives; on success sendComment removes it.
			sendComment();
			break;
		default:
			break;
		}
	}

	// 回调函数
	private WorkSubmitAdapter.OnItemBtnClickListener mWorkSubmitAdapterListener = new WorkSubmitAdapter.OnItemBtnClickListener() {
		// Callbacks from the submission rows. Opening a comment records the answer and shows the
		// input bar, so the draft cache and sendComment both know which answer is meant.
		@Override
		public void onCommentClicked(NewWorkStudentSubmitAnswerBean answerBean) {
			mCurCommentAnswerBean = answerBean;
			alertInputMethod();
		}

		@Override
		public void onPraiseClicked(ImageView iv, TextView tv, LinearLayout layout, NewWorkStudentSubmitAnswerBean answerBean) {
			// A praise state of 0 adds praise and 1 removes it; any other value is ignored.
			int isPraised = answerBean.getIsPraised();
			if (isPraised == 0) { // 未点赞
				sendPraise(iv, tv, layout, answerBean);
			} else if (isPraised == 1) { // 已点赞
				sendDelPraise(iv, tv, layout, answerBean);
			}
		}

		@Override
		public void onExtraClicked(NewWorkStudentSubmitAnswerBean answerBean, List<NewWorkStudentSubmitBean> studentList, int studentIndex, int answerIndex) {
			// Carries the row's student and answer indexes so the picture viewer can page across
			// all submissions.
			openExtra(answerBean, studentList, studentIndex, answerIndex);
		}

		@Override
		public void onUploadClicked() {
			// The upload button inside the list uses the same permission gate as the bottom upload
			// button.
			checkPermissions(PERMISSION_REQUESTCODE_STORAGE, permissions);
		}

		@Override
		public void onDeleteAnswer(final NewWorkStudentSubmitAnswerBean answerBean,
				final List<NewWorkStudentSubmitAnswerBean> answerList, final NewWorkStudentSubmitBean bean) {
			// The answer is deleted only after the right-hand button is confirmed; the left button
			// just closes the dialog.
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(WorkDetailActivity.this);
	        dialogBuilder.withTitle("确定删除作业？")
	                .withMessage(null)
	                .withDividerColor(null)
	                .withButtonLeftText("取消")
	                .withButtonRightText("删除")
	                .setButtonLeftClick(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        dialogBuilder.dismiss();
	                    }
	                })
	                .setButtonRightClick(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        dialogBuilder.dismiss();
	                        deleteAnswer(answerBean, answerList, bean);
	                    }
	                })
	                .show();
		}

		@Override
		public void onDeleteComment(final NewWorkStudentSubmitAnswerBean answerBean, int type) {
			String title = null;
			String message = null;
			// Type 1 asks about cancelling the annotation and explains that its content is lost;
			// any other type asks only for deletion.
			if (type == 1) {
				title = "确定取消批注？";
				message = "如果取消批注，则会删除此批注的内容";
			} else {
				title = "确定删除批注？";
			}
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(WorkDetailActivity.this);
	        dialogBuilder.withTitle(title)
	                .withMessage(message)
	                .withDividerColor(null)
	                .withButtonLeftText("取消")
	                .withButtonRightText("删除")
	                .setButtonLeftClick(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        dialogBuilder.dismiss();
	                    }
	                })
	                .setButtonRightClick(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        dialogBuilder.dismiss();
	                        sendDeleteComment(answerBean);
	                    }
	                })
	                .show();
		}
	};

	/**
	 * Deletes one answer on the server. After success it removes the answer from its row's list;
	 * if the student has no answers left, the student's entry is removed too, the submission state
	 * is reset and the counts are updated.
	 */
	private void deleteAnswer(final NewWorkStudentSubmitAnswerBean answerBean,
			final List<NewWorkStudentSubmitAnswerBean> answerList, final NewWorkStudentSubmitBean bean) {
		// The dialog is dismissed only while the activity is not finishing.
		showDialog("请稍候");
		NewHomeWorkDelAnswerManager manager = new NewHomeWorkDelAnswerManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					if (!TextUtils.isEmpty(result.getResult())) {
						if (result.getResult().equals("000000")) {
							// Local lists change only when the result is "000000", and only if the
							// answer is still present.
							if (answerList.contains(answerBean)) {
								answerList.remove(answerBean);
								if (answerList.isEmpty()) {
									if (mNewWorkStudentSubmitList.contains(bean)) {
										String cid = bean.getCid();
										mNewWorkStudentSubmitList.remove(bean);
										// Takes the class id before the entry is removed, although
										// deleteSuccessRefreshView does not use it.
										deleteSuccessRefreshView(cid);
										refreshSubmitNum();
									}
								}
								if (mSubmitAdapter != null) {
									mSubmitAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			}
		});
		manager.delete(answerBean.getAid(), answerBean.getHwId(), answerBean.getSid());
	}

	/**
	 * Deletes the first evaluation of the answer, so the answer must have at least one. addComment
	 * puts new comments at index 0, so this is the most recent comment added on this screen.
	 */
	private void sendDeleteComment(final NewWorkStudentSubmitAnswerBean bean) {
		showDialog("正在删除");
		NewHomeWorkDetailDeleteCommentManager manager = new NewHomeWorkDetailDeleteCommentManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				Log.e("WorkDetail", "homeWorkDetailComment, error = " + error);
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					Log.e("WorkDetail", "sendDeleteComment, result = " + result.getResult());
					if (result.getResult().equals("000000")) {
						// The id is read again after success to find the comment in the local
						// list.
						String deleteCommentId = bean.getEvaluations().get(0).getEid();
						deleteCommentView(bean, deleteCommentId);
					}
				}
			}
		});
		manager.send(bean.getEvaluations().get(0).getEid());
	}

	/**
	 * Adds praise straight away and confirms it with the server. Tags on the icon coordinate the
	 * two finishing events: click blocks repeat taps, anim is true while the animation runs,
	 * network is true while the request is open, and success records the outcome. Whichever
	 * finishes second applies the final UI and unlocks the click.
	 */
	private void sendPraise(final ImageView iv, final TextView tv, final LinearLayout layout,
			final NewWorkStudentSubmitAnswerBean answerBean) {
		Log.e("WorkDetail", "sendPraise");
		if (iv.getTag(R.id.tag_praise_click) == null || !(Boolean) iv.getTag(R.id.tag_praise_click)) {
			// The bean is updated before the request; any failure path calls delPraise to undo it.
			addPraise(answerBean);
			iv.setTag(R.id.tag_praise_click, true);
			NewHomeWorkDetailPraiseManager manager = new NewHomeWorkDetailPraiseManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

				@Override
				public void OnStart() {
					// The checked icon and the animation start as soon as the request starts.
					iv.setTag(R.id.tag_praise_network, true);
					iv.setImageResource(R.drawable.icon_work_detail_item_check);
					Animation anim = AnimationUtils.loadAnimation(WorkDetailActivity.this, R.anim.anim_small);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (!isFinishing()) {
								iv.setTag(R.id.tag_praise_anim, false);
								// The animation ended after the response, so the stored outcome is
								// applied here. A failure undoes the praise and lowers the counter
								// again.
								if (iv.getTag(R.id.tag_praise_network) != null
										&& !(Boolean) iv.getTag(R.id.tag_praise_network)) {
									if (iv.getTag(R.id.tag_praise_success) != null) {
										if ((Boolean) iv.getTag(R.id.tag_praise_success)) {
											updateAddPraiseSuccessUI(tv, layout, answerBean);
										} else {
											delPraise(answerBean);
											updateAddPraiseFailedUI(tv, layout, answerBean);
										}
									}
									if(mSubmitAdapter != null){
										mSubmitAdapter.notifyDataSetChanged();
									}
									iv.setTag(R.id.tag_praise_click, false);
								}
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					iv.startAnimation(anim);
					iv.setTag(R.id.tag_praise_anim, true);
				}

				@Override
				public void OnError(String error) {
					Log.e("WorkDetail", "sendPraise, error = " + error);
					if (!isFinishing()) {
						iv.setTag(R.id.tag_praise_network, false);
						iv.setTag(R.id.tag_praise_success, false);
						// The animation has already ended, so the undo is done at once; otherwise
						// onAnimationEnd does it when the animation finishes.
						if (iv.getTag(R.id.tag_praise_anim) != null && !(Boolean) iv.getTag(R.id.tag_praise_anim)) {
							delPraise(answerBean);
							updateAddPraiseFailedUI(tv, layout, answerBean);
							if(mSubmitAdapter != null){
								mSubmitAdapter.notifyDataSetChanged();
							}
							iv.setTag(R.id.tag_praise_click, false);
						}
					}
				}

				@Override
				public void OnEnd(WorkResponse result) {
					if (!isFinishing()) {
						iv.setTag(R.id.tag_praise_network, false);
						if (result != null) {
							Log.e("WorkDetail", "sendPraise, result = " + result.getResult());
							if (result.getResult().equals("000000")) {
								iv.setTag(R.id.tag_praise_success, true);
								// Teachers also send a praise reminder to the student who owns the
								// answer.
								sendPraiseMessage(answerBean.getSid(), answerBean.getHwId());
							} else {
								delPraise(answerBean);
								updateAddPraiseFailedUI(tv, layout, answerBean);
							}
						}
						// If the response arrives after the animation, only the adapter is
						// refreshed here; the counter and name-list update for success runs only
						// when the animation ends last.
						if (iv.getTag(R.id.tag_praise_anim) != null && !(Boolean) iv.getTag(R.id.tag_praise_anim)) {
							if(mSubmitAdapter != null){
								mSubmitAdapter.notifyDataSetChanged();
							}
							iv.setTag(R.id.tag_praise_click, false);
						}
					}
				}
			});
			String aid = answerBean.getAid();
			String hwId = answerBean.getHwId();
			manager.praise(mUserId, mUserName, aid, hwId);
		}
	}

	/**
	 * Sends teachers' praise reminders only. It builds a JSON message with category 91, the
	 * homework type, content, id and class, and sends it to the given student through the remind
	 * manager.
	 */
	private void sendPraiseMessage(String toid, String workid) {
		if (mUserType.equals(UserType.TEACHER.toString())) {
			JSONObject msgJsonObject = new JSONObject();
			try {
				msgJsonObject.put("catagoryid", 91);
				msgJsonObject.put("subtype", mNewHomeWorkItem.getHwType());
				msgJsonObject.put("msgdesc", mNewHomeWorkItem.getContent());
				msgJsonObject.put("headiconid", EyuPreference.I().getPersonId());
				msgJsonObject.put("headiconurl", "headiconurl");
				msgJsonObject.put("workid", workid);
				msgJsonObject.put("catagoryname", "点赞提醒");
				msgJsonObject.put("workiconurl", "aaa");
				msgJsonObject.put("cid", mClassId);
				msgJsonObject.put("coursename", " ");
				msgJsonObject.put("jobcontforshort", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HomeWorkSendRemindManager remindManager = new HomeWorkSendRemindManager();
			remindManager.setOnWebLoadListener(new OnWebLoadListener<String>() {

				@Override
				public void OnStart() {
				}

				@Override
				public void OnError(String error) {
				}

				@Override
				public void OnEnd(String result) {
					if (!TextUtils.isEmpty(result)) {
						if ("200".equals(result)) {

						}
					}
				}
			});
			// A JSONException while building leaves the fields added so far; the message is sent
			// either way.
			remindManager.sendRemind(toid, msgJsonObject.toString());
		}
	}

	/**
	 * Mirror of sendPraise for removing praise: the bean is changed at once, the unchecked icon
	 * animates, and failure puts the praise back with addPraise. It uses the same tag protocol.
	 */
	private void sendDelPraise(final ImageView iv, final TextView tv, final LinearLayout layout,
			final NewWorkStudentSubmitAnswerBean answerBean) {
		Log.e("WorkDetail", "sendDelPraise");
		if (iv.getTag(R.id.tag_praise_click) == null || !(Boolean) iv.getTag(R.id.tag_praise_click)) {
			// The praise is removed before the request; every failure path calls addPraise to undo
			// it.
			delPraise(answerBean);
			iv.setTag(R.id.tag_praise_click, true);
			NewHomeWorkDetailPraiseManager manager = new NewHomeWorkDetailPraiseManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

				@Override
				public void OnStart() {
					iv.setTag(R.id.tag_praise_network, true);
					iv.setImageResource(R.drawable.icon_work_detail_item_uncheck);
					Animation anim = AnimationUtils.loadAnimation(WorkDetailActivity.this, R.anim.anim_small);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (!isFinishing()) {
								iv.setTag(R.id.tag_praise_anim, false);
								if (iv.getTag(R.id.tag_praise_network) != null
										&& !(Boolean) iv.getTag(R.id.tag_praise_network)) {
									if (iv.getTag(R.id.tag_praise_success) != null) {
										// On success the name list is rebuilt without the user; on
										// failure the praise and counter are restored.
										if ((Boolean) iv.getTag(R.id.tag_praise_success)) {
											updateDelPraiseSuccessUI(tv, layout, answerBean);
										} else {
											addPraise(answerBean);
											updateDelPraiseFailedUI(tv, layout, answerBean);
										}
									}
									if(mSubmitAdapter != null){
										mSubmitAdapter.notifyDataSetChanged();
									}
									iv.setTag(R.id.tag_praise_click, false);
								}
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					iv.startAnimation(anim);
					iv.setTag(R.id.tag_praise_anim, true);
				}

				@Override
				public void OnError(String error) {
					Log.e("WorkDetail", "sendDelPraise, error = " + error);
					if (!isFinishing()) {
						iv.setTag(R.id.tag_praise_network, false);
						iv.setTag(R.id.tag_praise_success, false);
						if (iv.getTag(R.id.tag_praise_anim) != null && !(Boolean) iv.getTag(R.id.tag_praise_anim)) {
							addPraise(answerBean);
							updateDelPraiseFailedUI(tv, layout, answerBean);
							if(mSubmitAdapter != null){
								mSubmitAdapter.notifyDataSetChanged();
							}
							iv.setTag(R.id.tag_praise_click, false);
						}
					}
				}

				@Override
				public void OnEnd(WorkResponse result) {
					if (!isFinishing()) {
						iv.setTag(R.id.tag_praise_network, false);
						if (result != null) {
							Log.e("WorkDetail", "sendDelPraise, result = " + result.getResult());
							if (result.getResult().equals("000000")) {
								iv.setTag(R.id.tag_praise_success, true);
							} else {
								addPraise(answerBean);
								updateDelPraiseFailedUI(tv, layout, answerBean);
							}
						}
						if (iv.getTag(R.id.tag_praise_anim) != null && !(Boolean) iv.getTag(R.id.tag_praise_anim)) {
							if(mSubmitAdapter != null){
								mSubmitAdapter.notifyDataSetChanged();
							}
							iv.setTag(R.id.tag_praise_click, false);
						}
					}
				}
			});
			String aid = answerBean.getAid();
			String hwId = answerBean.getHwId();
			manager.delPraise(mUserId, aid, hwId);
		}
	}

	/**
	 * Posts the text in mCommentEdit as a comment on the current answer. On success it inserts the
	 * comment locally with the server's id and removes the draft.
	 */
	private void sendComment() {
		showDialog("正在发送");
		NewHomeWorkDetailCommentManager manager = new NewHomeWorkDetailCommentManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				Log.e("WorkDetail", "sendComment, error = " + error);
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					Log.e("WorkDetail", "sendComment, result = " + result.getResult());
					if (result.getResult().equals("000000")) {
						// The posted text is read again from the field after success, so this
						// relies on the field still holding the text that was sent.
						addComment(mCurCommentAnswerBean, result.getData(), mCommentEdit.getText().toString());
						removeCommentCacheByStudentId(mCurCommentAnswerBean.getSid());
					}
				}
			}
		});
		// mCurCommentAnswerBean must have been set by onCommentClicked before a send.
		String aid = mCurCommentAnswerBean.getAid();
		String studentId = mCurCommentAnswerBean.getSid();
		String hwType = mNewHomeWorkItem.getHwType();
		String hwId = mCurCommentAnswerBean.getHwId();
		String evaluationContent = mCommentEdit.getText().toString();
		manager.homeWorkDetailComment(mUserId, mUserName, aid, evaluationContent, hwId, hwType, mUserType, studentId);
	}

	/**
	 * Appends the current user's name, raises the count by one and marks the answer as praised;
	 * the names list must not be null.
	 */
	private void addPraise(NewWorkStudentSubmitAnswerBean answerBean) {
		int praiseNum = answerBean.getPraisedNum();
		List<String> praiseNames = answerBean.getPraisedNames();
		praiseNames.add(mJyUser.getName());
		praiseNum = praiseNum + 1;
		answerBean.setPraisedNum(praiseNum);
		answerBean.setPraisedNames(praiseNames);
		answerBean.setIsPraised(1);
	}

	/**
	 * Removes one occurrence of the user's name and lowers the count by one in every case, then
	 * marks the answer as not praised.
	 */
	private void delPraise(NewWorkStudentSubmitAnswerBean answerBean) {
		int praiseNum = answerBean.getPraisedNum();
		List<String> praiseNames = answerBean.getPraisedNames();
		if (praiseNames.contains(mJyUser.getName())) {
			praiseNames.remove(mJyUser.getName());
		}
		praiseNum = praiseNum - 1;
		answerBean.setPraisedNum(praiseNum);
		answerBean.setPraisedNames(praiseNames);
		answerBean.setIsPraised(0);
	}

	/**
	 * An empty counter means zero: "3" becomes "4" and "" becomes "1". Non-empty text must be a
	 * number. The praise names are then drawn again from the bean.
	 */
	private void updateAddPraiseSuccessUI(TextView tv, LinearLayout layout, NewWorkStudentSubmitAnswerBean answerBean) {
		if (tv != null) {
			String numStr = tv.getText().toString();
			if (!TextUtils.isEmpty(numStr)) {
				int num = Integer.valueOf(numStr);
				tv.setText(String.valueOf(num + 1));
			} else {
				tv.setText("1");
			}
		}
		if(mSubmitAdapter != null){
			mSubmitAdapter.addPraiseLayout(layout, answerBean.getPraisedNames());
			mSubmitAdapter.setCommentLayoutVisible(layout);
		}
	}

	/**
	 * Undoes the raised counter: "1" becomes "", "5" becomes "4", and an empty counter stays
	 * empty.
	 */
	private void updateAddPraiseFailedUI(TextView tv, LinearLayout layout, NewWorkStudentSubmitAnswerBean answerBean) {
		if (tv != null) {
			String numStr = tv.getText().toString();
			if (!TextUtils.isEmpty(numStr)) {
				int num = Integer.valueOf(numStr);
				if (num == 1) {
					tv.setText("");
				} else if (num > 1) {
					tv.setText(String.valueOf(num - 1));
				}
			}
		}
		if(mSubmitAdapter != null){
			mSubmitAdapter.addPraiseLayout(layout, answerBean.getPraisedNames());
			mSubmitAdapter.setCommentLayoutVisible(layout);
		}
	}

	/**
	 * Same counter decrease as the failed add. Here the praise layout is emptied first so that the
	 * user's name disappears when the names are drawn again.
	 */
	private void updateDelPraiseSuccessUI(TextView tv, LinearLayout layout, NewWorkStudentSubmitAnswerBean answerBean) {
		if (tv != null) {
			String numStr = tv.getText().toString();
			if (!TextUtils.isEmpty(numStr)) {
				int num = Integer.valueOf(numStr);
				if (num == 1) {
					tv.setText("");
				} else if (num > 1) {
					tv.setText(String.valueOf(num - 1));
				}
			}
		}
		if(mSubmitAdapter != null){
			layout.removeAllViews();
			mSubmitAdapter.addPraiseLayout(layout, answerBean.getPraisedNames());
			mSubmitAdapter.setCommentLayoutVisible(layout);
		}
	}

	/**
	 * Puts the counter back up after a failed removal: "" becomes "1" and "2" becomes "3".
	 */
	private void updateDelPraiseFailedUI(TextView tv, LinearLayout layout, NewWorkStudentSubmitAnswerBean answerBean) {
		if (tv != null) {
			String numStr = tv.getText().toString();
			if (!TextUtils.isEmpty(numStr)) {
				int num = Integer.valueOf(numStr);
				tv.setText(String.valueOf(num + 1));
			} else {
				tv.setText("1");
			}
		}
		if(mSubmitAdapter != null){
			mSubmitAdapter.addPraiseLayout(layout, answerBean.getPraisedNames());
			mSubmitAdapter.setCommentLayoutVisible(layout);
		}
	}

	/**
	 * Builds the new comment with the server's eid and the current user as owner, and puts it
	 * first in the answer's evaluations.
	 */
	private void addComment(NewWorkStudentSubmitAnswerBean answerBean, String eid, String evaluationContent) {
		List<NewWorkStudentSubmitCommentBean> evaluations = answerBean.getEvaluations();
		NewWorkStudentSubmitCommentBean bean = new NewWorkStudentSubmitCommentBean();
		bean.setAid(answerBean.getAid());
		bean.setEid(eid);
		bean.setOwnerId(mUserId);
		bean.setOwnerName(mUserName);
		bean.setEvaluationContent(evaluationContent);
		evaluations.add(0, bean);
		if(mSubmitAdapter != null){
			mSubmitAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes the first comment whose eid matches, then refreshes the rows.
	 */
	private void deleteCommentView(NewWorkStudentSubmitAnswerBean answerBean, String deleteCommentId) {
		List<NewWorkStudentSubmitCommentBean> commentList = answerBean.getEvaluations();
		for (NewWorkStudentSubmitCommentBean commentBean : commentList) {
			String commentId = commentBean.getEid();
			if (commentId.equals(deleteCommentId)) {
				commentList.remove(commentBean);
				// Leaving the loop right after the removal keeps the for-each iterator from moving
				// on over a list that has just changed.
				break;
			}
		}
		if(mSubmitAdapter != null){
			mSubmitAdapter.notifyDataSetChanged();
		}
	}

	// 按附件类型打开提交作业的第一个附件
	private void openExtra(NewWorkStudentSubmitAnswerBean answerBean, List<NewWorkStudentSubmitBean> userList,
			int userIndex, int answerIndex) {
		// Only the first file decides. Pictures open a viewer over all submissions, audio and
		// supported video open by URL, and other types do nothing.
		if (answerBean != null) {
			List<NewWorkExtraBean> fileResources = answerBean.getFileResources();
			if (fileResources != null && !fileResources.isEmpty()) {
				NewWorkExtraBean bean = fileResources.get(0);
				String extraType = bean.getResourceExt();
				String fileUrl = bean.getFileUrl();
				if ("png".equalsIgnoreCase(extraType) || "jpg".equalsIgnoreCase(extraType)) {
					// The package carries the whole student list with the tapped indexes and the
					// user's identity, so the viewer can page across answers and act as this user.
					WorkImagePackage<NewWorkStudentSubmitBean> workImagePackage = new WorkImagePackage<NewWorkStudentSubmitBean>();
					workImagePackage.setType(0);
					workImagePackage.setList(userList);
					workImagePackage.setUserIndex(userIndex);
					workImagePackage.setAnswerIndex(answerIndex);
					workImagePackage.setUserType(mUserType);
					workImagePackage.setUserId(mUserId);
					workImagePackage.setUserName(mUserName);
					WorkExtraUtil.openWorkPic(this, workImagePackage);
				} else if ("mp3".equalsIgnoreCase(extraType)) {
					WorkExtraUtil.openAudio(this, fileUrl);
				} else if (VideoUtils.isSupportVideo(extraType)) {
					WorkExtraUtil.openVideo(this, fileUrl);
				}
			}
		}
	}

	/**
	 * Only passes the change to the superclass; no view is rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only a successful camera result is handled. Its intent must carry image_path, and it opens
	 * the preview under the child's id for parents.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				String path = data.getStringExtra("image_path");
				if (mUserType.equals(UserType.PARENT.toString())) {
					ImagePreviewActivity.launchToCommit(WorkDetailActivity.this, path, mChildId, mNewHomeWorkItem.getHgid());
				} else {
					ImagePreviewActivity.launchToCommit(WorkDetailActivity.this, path, mUserId, mNewHomeWorkItem.getHgid());
				}
				break;
			}
		}
	}

	/**
	 * After an upload, state 1 becomes 2; refreshSubmitNum uses 1 to show the upload bar and 2 to
	 * hide it.
	 */
	private void uploadSuccessRefreshView() {
		// 上传成功后更新提交状态
		if (mNewHomeWorkItem.getHasSubmit() == 1) {
			mNewHomeWorkItem.setHasSubmit(2);
		}
	}

	/**
	 * Nothing changes for teachers. For parents and students who had submitted, the state goes
	 * back to 1 and a bundle with isAdd 2 and hasSubmit 1 is posted.
	 */
	private void deleteSuccessRefreshView(String classId) {
		if (mUserType.equals(UserType.TEACHER.toString())) {
		} else if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
			int hasSubmit = mNewHomeWorkItem.getHasSubmit();
			if (hasSubmit == 2) {
				mNewHomeWorkItem.setHasSubmit(1);
				sendSubmitSuccessMsg(2, 1);
			}
		}
	}

    /**
     * Handles bundles from other screens. A successful upload with a new ResId reloads the list;
     * an event with a ResId already seen only posts the success bundle again. This screen's own
     * posts use the key "submitSuccess", so they do not match "SubmitSuccess" here.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            boolean submitSuccess = bundle.getBoolean("SubmitSuccess", false);
            String resId = bundle.getString("ResId");
            if (submitSuccess) {
                // Example: two events with ResId "r1". The first reloads and marks the upload; the
                // second only posts the success bundle again.
                if (!TextUtils.isEmpty(resId) && !mSubmitResId.equals(resId)) {
                    refreshSubmitData();
                    uploadSuccessRefreshView();
                }
                mSubmitResId = resId;
                sendSubmitSuccessMsg(1, 2);
            }

            boolean workPraiseOrCommentChanged = bundle.getBoolean("WorkPraiseOrCommentChanged", false);
            if (workPraiseOrCommentChanged) {
            	mNewWorkStudentSubmitList.clear();
            	// The sender's list replaces the shown one entirely; the bundle must contain
            	// "WorkUserList", or addAll gets null.
            	mNewWorkStudentSubmitList.addAll((List<NewWorkStudentSubmitBean>) bundle.getSerializable("WorkUserList"));
            	if(mSubmitAdapter != null){
        			mSubmitAdapter.notifyDataSetChanged();
        		}
            }
        }
    }
    
    /**
     * Tells other subscribers the homework id, class and new submission state: isAdd 1 with state
     * 2 after an upload, isAdd 2 with state 1 after a delete.
     */
    private void sendSubmitSuccessMsg(int isAdd, int hasSubmit) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("submitSuccess", true);
        bundle.putString("hwId", mNewHomeWorkItem.getHgid());
        bundle.putString("classId", mClassId);
        bundle.putInt("hasSubmit", hasSubmit);
        bundle.putInt("isAdd", isAdd);
        EventBus.getDefault().post(bundle);
    }
    
    /**
     * Stamps the current time as the read time on every stored message with msg_id and writes each
     * row back.
     */
    public void setReadFromNotify(){
		MessageDao msgDao = EyuApplication.I.getDaoSession().getMessageDao();
		QueryBuilder<net.cylalix.app.country.db.Message> qb = msgDao.queryBuilder();
		qb.where(MessageDao.Properties.MsgId.eq(msg_id));
		List<net.cylalix.app.country.db.Message> list = qb.list();
		for (net.cylalix.app.country.db.Message msg : list) {
			msg.setReadTime(System.currentTimeMillis());
			msgDao.insertOrReplace(msg);
		}
	}
    
    /**
     * Copies the fields the preview screen needs. The preview URL becomes the file URL; the
     * download URL is the resource path unless the file type is "1" or "2", in which case downUrl
     * is used.
     */
    private GuidanceExtraBean convertGuidanceBean(NewWorkExtraBean bean){
		GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
		guidanceExtraBean.setResourceId(bean.getResourceId());
		guidanceExtraBean.setResourceName(bean.getResourceOldName());
		guidanceExtraBean.setResourceSize(bean.getResourceSize());
		guidanceExtraBean.setResourceExt(bean.getResourceExt());
		guidanceExtraBean.setFileUrl(bean.getPreviewUrl());
		String fileType = bean.getFileType();		
		String downUrl = bean.getResourcePath();
		if (!TextUtils.isEmpty(fileType) && ("1".equals(fileType)||"2".equals(fileType))) {
			downUrl = bean.getDownUrl();
		}
		guidanceExtraBean.setDownloadUrl(downUrl);		
		return guidanceExtraBean;
	}
    
    /*
     * 接收摄像头界面发送的信息
     */
    public void onEventMainThread(Intent intent) {
    	// Handles intents posted by the camera screen; only those with Use_Camera_flag set open
    	// the preview, under the child's id for parents.
    	if (intent!=null) {
    		boolean isUseCamera = intent.getBooleanExtra("Use_Camera_flag", false);
    		if (isUseCamera) {
    			String path = intent.getStringExtra("image_path");
    			if (mUserType.equals(UserType.PARENT.toString())) {
    				ImagePreviewActivity.launchToCommit(WorkDetailActivity.this, path, mChildId, mNewHomeWorkItem.getHgid());
                } else {
                	ImagePreviewActivity.launchToCommit(WorkDetailActivity.this, path, mUserId, mNewHomeWorkItem.getHgid());
                }
			}
		}
    }
    
    /**
     * Permission requested before any upload starts.
     */
    final String[] permissions = { 
            Manifest.permission.WRITE_EXTERNAL_STORAGE 
           };
    /**
     * The request flag is ignored; only the storage code leads to uploadHomework.
     */
    @Override
    protected void onRequestPermissionsSuccess(boolean request, int requestCode) {
        if (requestCode ==  PERMISSION_REQUESTCODE_STORAGE) {
            uploadHomework();
        }
    }

	/**
	 * A refused storage permission only shows a long toast; no upload starts.
	 */
	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
		super.onRequestPermissionsFailed(requestCode, grantResults);

		if (requestCode == PERMISSION_REQUESTCODE_STORAGE) {
			ToastUtil.showLongToast(this, "家校帮需要相关权限才能正常运行");
		}
	}
	
	/**
	 * Created on the main thread, so its delayed messages run there too.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Skips the delayed focus change if the user has already left, so no keyboard pops up
			// for a closing screen.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
	        	case HANDLER_MESSAGE_CHANGE_FOCUS:
	        		if (mCommentEdit != null) {
	        			InputMethodUtil.showInputMethod(WorkDetailActivity.this, mCommentEdit, 200);
					}
	        		break;
	        	default:
				break;
			}
		}
	};
	
	private void initTabView() {
        ((RadioGroup) layTabConfirm.findViewById(R.id.mtab_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Header tab listener: it swaps the list adapter and the empty state, checks the same
            // tab in the sticky bar, then scrolls. Tapping either bar runs both listeners once,
            // because setChecked on a button that is already checked does not fire again.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tab_unconfirm:
                    	mListView.setAdapter(mSubmitAdapter);
                    	if(mNewWorkStudentSubmitList == null || mNewWorkStudentSubmitList.size() == 0){
                    		mEmptyLayout.setVisibility(View.VISIBLE);
                		}
                    	RadioButton rb_tab_unconfirm = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_unconfirm);
                    	// Checks the sticky bar only when it differs, which ends the chain between
                    	// the two listeners.
                    	if(!rb_tab_unconfirm.isChecked()){
                    		rb_tab_unconfirm.setChecked(true);
                    	} 
                        break;
                    case R.id.rb_tab_confirm:
                    	mListView.setAdapter(unCommitAdapter);
                    	mEmptyLayout.setVisibility(View.GONE);
                    	RadioButton rb_tab_confirm = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_confirm);
                    	if(!rb_tab_confirm.isChecked()){
                    		rb_tab_confirm.setChecked(true);
                    	}
                        break;
                    default:
                        break;
                }
                smoothScrollListView();
            }
        });
        ((RadioGroup) layTabConfirmBar.findViewById(R.id.mtab_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Sticky bar listener: it checks the header tab first, which runs the header listener,
            // and then sets the same adapter itself.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tab_unconfirm:
                    	RadioButton rb_tab_unconfirm =  (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_unconfirm);
                    	rb_tab_unconfirm.setChecked(true);
                    	mListView.setAdapter(mSubmitAdapter);
                    	if(mNewWorkStudentSubmitList == null || mNewWorkStudentSubmitList.size() == 0){
                    		mEmptyLayout.setVisibility(View.VISIBLE);
                    	}
                        break;
                    case R.id.rb_tab_confirm:
                    	RadioButton rb_tab_confirm =  (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_confirm);
                    	rb_tab_confirm.setChecked(true);
                    	mListView.setAdapter(unCommitAdapter);
                    	mEmptyLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                smoothScrollListView();
            }
        });
    }
	
	/**
	 * Posts the scroll to the list's message queue instead of running it inside the checked-change
	 * callback.
	 */
	private void smoothScrollListView(){
		 mListView.post(new Runnable() {
	            @Override
	            public void run() {
	            	// Scrolls by the header tab's top offset inside its parent.
	            	mListView.smoothScrollBy(layTabConfirm.getTop(), 0);
	            }
	        });
	}
}
