/*
 * Shows one pre-class guidance assignment: a header with title, subject, teacher, date,
 * description and attached study materials, above a pull-to-refresh list that switches between
 * submitted answers and students who have not submitted. Launch comes from a homework list item or
 * a message phid; initParams reads the logged-in user, initData picks class and phid, initViews
 * builds every view, and a delayed refresh leads to requestDetailData. Its success path stores
 * mWorkGuidanceBean, refills the shared mUserAnswerList and calls refreshView, which redraws
 * header, bottom bar and tab counts. Answers, annotations, praise and deletions go through
 * web-load managers and patch local beans before the adapter is notified. EventBus bundles and
 * intents carry submit results in and out.
 */
package net.cylalix.app.country.ui.work;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ClassEntity;
import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.entity.HomeWorUncommitkItem;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.NewHomeWorkItem;
import net.cylalix.app.country.entity.NewWorkExtraBean;
import net.cylalix.app.country.entity.NewWorkGuidanceAnswerBean;
import net.cylalix.app.country.entity.NewWorkGuidanceBean;
import net.cylalix.app.country.entity.NewWorkGuidanceCommentBean;
import net.cylalix.app.country.entity.NewWorkGuidanceDetailBean;
import net.cylalix.app.country.entity.NewWorkGuidancePraiseBean;
import net.cylalix.app.country.entity.NewWorkGuidanceStudentBean;
import net.cylalix.app.country.entity.NewWorkGuidanceUserAnswerBean;
import net.cylalix.app.country.entity.WorkClassInfoBean;
import net.cylalix.app.country.entity.WorkImagePackage;
import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.ClassEntitysManager;
import net.cylalix.app.country.manager.HomeWorkSendRemindManager;
import net.cylalix.app.country.manager.JyUserPaserManager;
import net.cylalix.app.country.manager.WorkGuidanceDetailAddCommentManager;
import net.cylalix.app.country.manager.WorkGuidanceDetailAddPraiseManager;
import net.cylalix.app.country.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.country.manager.WorkGuidanceDetailDeleteAnswerManager;
import net.cylalix.app.country.manager.WorkGuidanceDetailDeleteCommentManager;
import net.cylalix.app.country.manager.WorkGuidanceDetaillManager;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.UseCameraActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.adapter.UnCommitAdapter;
import net.cylalix.app.country.ui.work.adapter.WorkGuidanceAdapter;
import net.cylalix.app.country.utils.CustomLengthFilter;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.InputMethodUtil;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.utils.ViewHolder;
import net.cylalix.app.country.widget.ActionSheet;
import net.cylalix.app.country.widget.CollapsibleLinearLayout;
import net.cylalix.app.country.widget.CollapsibleTextView;
import net.cylalix.app.country.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase.Mode;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课前导学作业详情页
 */
public class WorkGuidanceDetailActivity extends SwipeBackActivity implements OnClickListener {

	/**
	 * Intent action for a launch from a message; with it initData reads only the Phid extra, and
	 * the header, class and subject come from the fetched bean rather than from a list item.
	 */
	public static final String ACTION_START_FROM_MESSAGE = "ACTION_START_FROM_MESSAGE";

	/**
	 * Request codes for startActivityForResult; onActivityResult acts on PICK_FROM_CAMERA, while
	 * the gallery screen is handed the user and Pid extras so it can submit on its own.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_GALLARY = 2;
	/**
	 * Package-name fragment that hasInstalledFlash looks for, as a substring, among the installed
	 * packages.
	 */
	private static final String ADOBE_FLASH_NAME = "com.adobe.flashplayer";

	/**
	 * Pull-to-refresh wrapper; its refreshable view is mListView, which gets mHeaderLayout as a
	 * list header so the whole page scrolls as one list.
	 */
	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private ArchivesAutoListView mListView;
	private WorkGuidanceAdapter mGuidanceAdapter;
	private LayoutInflater mInflater;
	private RelativeLayout mEmptyLayout;
	private ImageView mEmptyImg;
	private TextView mEmptyTv;

	private TextView mTitleTv;
	private RelativeLayout mBottomLayout;
	private EditText mLocationEdit;

	private RelativeLayout mBottomCommentLayout;
	private EditText mCommentEdit;
	private TextView mCommentLimitTv;
	private Button mCommentSendBtn;

	private JyUser mJyUser;
	private String mAction;
	/**
	 * Optional extra naming the screen onBack should open before finishing; only "MainActivity"
	 * and "MessageListActivity" are acted on.
	 */
	private String nextActivity;
	private String mUserId;
	private String mUserName;
	private String mUserType;
	private String mClassId;
	private String mClassName;
	/**
	 * Id sent with the detail request, the answer submission and the praise message; taken from
	 * the Phid extra on a message launch or from the first class-info entry of the list item.
	 */
	private String mPhid;
	/**
	 * For parent accounts, the first child's id; it stands in for mUserId whenever the page asks
	 * whose answer is whose, submits an answer or opens a recorder or picker.
	 */
	private String mChildId;
	private String mChildName;

	private NewWorkGuidanceBean mWorkGuidanceBean; // 课前导学返回的实体数据
	private NewHomeWorkItem mNewHomeWorkItem;// 列表页传递过来的实体类
	private List<WorkClassInfoBean> mClassInfoList;
	private String mAnswerType="1"; // 课前导学答案类型，1：文字，2：图片，3：音频，4：视频
	/**
	 * Shared by reference with mGuidanceAdapter, so every refresh clears and refills this same
	 * list instead of assigning a new one; a new list would leave the adapter showing stale rows.
	 */
	private List<NewWorkGuidanceUserAnswerBean> mUserAnswerList = new ArrayList<NewWorkGuidanceUserAnswerBean>();

	/**
	 * Backing list for unCommitAdapter, rebuilt in place by refreshUnCommitList from the student
	 * list minus those with at least one answer.
	 */
	private List<HomeWorUncommitkItem> mUncommitkItems = new ArrayList<HomeWorUncommitkItem>();
	private int mScreenWidth, mScreenHeight;
	/**
	 * Guard so overlapping refreshes send one detail request at a time; every OnEnd path and
	 * OnError reset it, including the early return for a guidance with no id.
	 */
	private boolean isRequesting = false;
	/**
	 * ResId of the last submit-success event; onEventMainThread refreshes only when a different
	 * non-empty ResId arrives.
	 */
	private String mSubmitResId = "";

	// 头部View
	private View mHeaderLayout;
	/**
	 * Header views below live inside mHeaderLayout, so they are looked up through ViewHolder on
	 * that layout rather than with findViewById on the activity.
	 */
	private TextView mHeaderTitleTv;
	private CollapsibleTextView mContentTv;
	private FrameLayout mWebviewLayout;
	private WebView mHeaderDescWeb;
	private TextView mHeaderDescWebTv;
	private TextView mHeaderSubjectTv;
	private TextView mHeaderTeacherNameTv;
	private TextView mHeaderDateTv;
	private TextView mExtraNumTv;
	private LinearLayout mExtraLayout;
	private LinearLayout mExtraLayoutRoot;
	private CollapsibleLinearLayout mExtraVerticalLayout;
	/**
	 * Two copies of the submitted/not-submitted tabs: layTabConfirm scrolls with the header,
	 * layTabConfirmBar sits in the activity layout and is shown only once the header copy has
	 * scrolled past the top; initTabView keeps their checked states in step.
	 */
	private View layTabConfirm;
	private View layTabConfirmBar;
	/**
	 * Shown instead of mExtraLayoutRoot when the guidance has an empty resource list.
	 */
	private View mEmptyExtraView;

	/**
	 * mAllExtraList holds every resource; mShowExtraList keeps only jpg/png images and supported
	 * videos. When both lists have equal size, the tiles row shows them; otherwise the vertical
	 * file list shows all resources.
	 */
	private List<NewWorkExtraBean> mAllExtraList;
	private List<NewWorkExtraBean> mShowExtraList;

	/**
	 * Annotation length limit: past COMMENT_LIMIT - 11 characters the remaining count appears, and
	 * onClick refuses to send beyond it.
	 */
	private static final int COMMENT_LIMIT = 140; // 评论限制字数
	/**
	 * Message what code that moves the soft keyboard onto mCommentEdit after the delay set in
	 * alertInputMethod.
	 */
	private static final int HANDLER_MESSAGE_CHANGE_FOCUS = 100;

	// 评论部分
	private NewWorkGuidanceAnswerBean mCurGuidanceAnswerBean; // 当前正在评论的答案Bean
	/**
	 * True when the comment box annotates someone else's answer (onCommentClicked), false when it
	 * submits the user's own text answer (addAnswer with type "1"). It picks the send path, the
	 * length rules in afterTextChanged and the draft cache key.
	 */
	private boolean isTeacherComment;

    /**
     * Opens the page for a list item; with no action set, initData takes class id, class name and
     * phid from the item's first class-info entry.
     */
    public static void launch(Context context, NewHomeWorkItem item) {
        Intent intent = new Intent(context, WorkGuidanceDetailActivity.class);
        intent.putExtra("NewHomeWorkItem", item);
        context.startActivity(intent);
    }
    
    /**
     * Opens the page by phid alone; the message action makes the header wait for the fetched bean
     * instead of using a list item.
     */
    public static void launchFromMessage(Context context, String phid) {
        Intent intent = new Intent(context, WorkGuidanceDetailActivity.class);
        intent.setAction(ACTION_START_FROM_MESSAGE);
        intent.putExtra("Phid", phid);
        context.startActivity(intent);
    }

	/**
	 * Registration must precede any post, because onEventMainThread receives submit results from
	 * the camera, preview and recorder screens; onDestroy unregisters it. initParams runs before
	 * initData because views read mUserType and mChildId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_guidance_detail_activity);
		EventBus.getDefault().register(this);
		initParams();
		initData();
	}

	/**
	 * A second message launch into an existing instance finishes it and starts a fresh one with
	 * the new intent, so all fields and views are rebuilt for the new phid instead of mixing two
	 * guidances.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			mAction = intent.getAction();
			if (mAction != null && mAction.equals(ACTION_START_FROM_MESSAGE)) {
				finish();
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Reads the logged-in user object cached under "eyu.user"; every later role check calls
	 * mUserType without a null check, so this object must exist before the page opens.
	 */
	private void initParams() {
		mInflater = LayoutInflater.from(this);
		mScreenWidth = DisplayUtil.getScreenWidth(this);
		mScreenHeight = DisplayUtil.getScreenHeight(this);

		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserType = mJyUser.getUsertype();
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();

		// Screen sizes are read once here; mScreenWidth later sizes the picture and video tiles.
		Log.e("guidance", "initParams, mUserId=" + mUserId);

		// A parent acts for the first child in the account's child list only; an account with no
		// children leaves mChildId null.
		if (mUserType.equals(UserType.PARENT.toString())) {
			List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser.getChilds());
			if (jyUsers != null && jyUsers.size() != 0) {
				JyUser childJyUser = jyUsers.get(0);
				mChildId = childJyUser.getPersonid();// 第一个小孩的id
				mChildName = childJyUser.getName();// 第一个小孩的姓名
			}
		}

		// Parents and students default to the first class of their account; a list-item launch in
		// initData then overwrites class id and name with the item's first class-info entry.
		if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
			List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(mJyUser.getClassEntitys());
			if (classEntities != null && !classEntities.isEmpty()) {
				mClassId = classEntities.get(0).getClassId();
				mClassName = classEntities.get(0).getClassName();
			}
		}
	}

	/**
	 * Chooses the data source: the message action reads only Phid, no action reads the serialized
	 * list item, and any other non-null action builds no views. The list item must be present, as
	 * its class-info list is read without a null check.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getAction();
			nextActivity = intent.getStringExtra("nextActivity");
			if (mAction != null) {
				if (mAction.equals(ACTION_START_FROM_MESSAGE)) {
					mPhid = intent.getStringExtra("Phid");
					initViews();
				}
			} else {
				mNewHomeWorkItem = (NewHomeWorkItem) intent.getSerializableExtra("NewHomeWorkItem");
				mClassInfoList = mNewHomeWorkItem.getClassInfoBeans();
				if (mClassInfoList != null && !mClassInfoList.isEmpty() && mClassInfoList.size() > 0) {
					mClassId = mClassInfoList.get(0).getCid();
					mClassName = mClassInfoList.get(0).getcName();
					mPhid = mClassInfoList.get(0).getPhid();
				}
				initViews();
			}
		}
	}

	/**
	 * Order matters: the header must exist before initListView adds it as a list header, and
	 * initTabView needs layTabConfirm from the header and mListView from the list.
	 */
	private void initViews() {
		initTitleView();
		initBottomView();
		initHeaderView();
		initListView();
		initTabView();
	}

	/**
	 * 返回键按钮
	 */
	void onBack() {
		// Opens the screen named by nextActivity, then always finishes; for MainActivity students
		// land on tab 0 and every other role on tab 1.
		if (!TextUtils.isEmpty(nextActivity)) {
			if (nextActivity.equals("MainActivity")) {
				Intent intent = new Intent(this, MainActivity.class);
				if (mJyUser.getUsertype().equals(UserType.STUDENT.toString())) {
					intent.putExtra("tabIndex", 0);
				} else {
					intent.putExtra("tabIndex", 1);
				}
				startActivity(intent);
			} else if (nextActivity.equals("MessageListActivity")) {
				Intent intent = new Intent(this, MessageListActivity.class);
				startActivity(intent);
			}
		}

		finish();
	}

	/**
	 * 标题部分的UI
	 */
	private void initTitleView() {
		// Title is fixed; the guidance's own title goes into the header instead.
		mTitleTv = (TextView) findViewById(R.id.title);
		mTitleTv.setText("课前导学");

		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 底部布局的UI
	 */
	private void initBottomView() {
		// The bean is still null here, so setBottomViewVisible hides the bottom bar until the
		// first detail response arrives.
		mBottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
		setBottomViewVisible();
		final Button answerBtn = (Button) findViewById(R.id.btn_answer);
		Button notifyBtn = (Button) findViewById(R.id.btn_notify);
		// Teachers get the remind button, students and parents the answer button, and any other
		// role neither.
		if (mUserType.equals(UserType.TEACHER.toString())) {
			answerBtn.setVisibility(View.GONE);
			notifyBtn.setVisibility(View.VISIBLE);
		} else if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
			answerBtn.setVisibility(View.VISIBLE);
			notifyBtn.setVisibility(View.GONE);
		} else {
			answerBtn.setVisibility(View.GONE);
			notifyBtn.setVisibility(View.GONE);
		}

		// The answer type comes from the fetched bean, so a tap before the first response does
		// nothing.
		answerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWorkGuidanceBean != null) {
					String answerType = mWorkGuidanceBean.getAnswerType();
					addAnswer(answerType);
				}
			}
		});

		// Passes the students with no answers; when opened from a message the subject and title
		// fall back to the fetched bean.
		notifyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到未提交人员列表
				List<NewWorkGuidanceStudentBean> unJoinList = getUnJoinStudentList();
				WorkUncommittedActivity.launchForGuidanceNotify(WorkGuidanceDetailActivity.this, mPhid, mClassId,
						mNewHomeWorkItem != null ? mNewHomeWorkItem.getHwType() : null,
						mNewHomeWorkItem != null ? mNewHomeWorkItem.getContent() : mWorkGuidanceBean.getChapterName(),
						mNewHomeWorkItem != null ? mNewHomeWorkItem.getSubject() : mWorkGuidanceBean.getSubject(),
						unJoinList);
			}
		});

		// 评论输入框部分
		mBottomCommentLayout = (RelativeLayout) findViewById(R.id.layout_bottom_comment);
		// The comment layout covers the screen while open, so a tap outside the input row reaches
		// onClick and closes it.
		mBottomCommentLayout.setOnClickListener(this);
		mCommentEdit = (EditText) findViewById(R.id.et_comment);
		mLocationEdit = (EditText) findViewById(R.id.location_edit);
		mCommentLimitTv = (TextView) findViewById(R.id.tv_comment_limit);
		mCommentSendBtn = (Button) findViewById(R.id.btn_comment_send);
		mCommentSendBtn.setOnClickListener(this);
		// Returning false keeps the normal touch handling of the edit text, so focus and cursor
		// placement still work.
		mCommentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return false;
			}
		});

		// Length filter built with 600 as its limit; when it reports the box is full, a toast is
		// shown.
		CustomLengthFilter content_filter = new CustomLengthFilter(600);
		content_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {

			@Override
			public void keep(int i) {

			}

			@Override
			public void isFull() {
				ToastUtil.showToast(getBaseContext(), "长度超过300个字");
			}
		});

		// Rejects a whole insertion when any character of it falls in the listed surrogate-pair
		// ranges or U+2600–U+27FF; returning "" drops the entire chunk, null keeps it. Pasting
		// "ok☀" therefore inserts nothing, not just "ok".
		InputFilter emojiFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String regex = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]";
				Pattern emoji = Pattern.compile(regex, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					return "";
				}
				return null;
			}
		};
		// The length filter runs first, then the emoji filter sees what it passed on.
		mCommentEdit.setFilters(new InputFilter[] { content_filter, emojiFilter });

		mCommentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Teacher mode uses COMMENT_LIMIT = 140: 135 characters enables send and shows a grey
			// "5"; 100 hides the counter; 145 keeps send enabled but shows a red "-5", and onClick
			// then blocks the send with a toast. Answer mode only enables send for non-empty text.
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {

					int length = s.length();
					if (isTeacherComment) {
						if (length > 0 && length <= COMMENT_LIMIT) {
							mCommentSendBtn.setEnabled(true);
							mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_selector);
							mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));

							if (length > COMMENT_LIMIT - 11) {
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
					} else {
						if (length > 0) {
							mCommentSendBtn.setEnabled(true);
							mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_selector);
							mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));
						} else {
							mCommentSendBtn.setEnabled(false);
							mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_norml);
							mCommentSendBtn.setTextColor(Color.parseColor("#9e9d9d"));
						}
					}
				}
			}
		});
	}

	/**
	 * 根据导学数据和答案列表，设置底部Button的显示
	 */
	private void setBottomViewVisible() {
		// The bottom bar is shown only when the guidance needs an answer ("1"). Teachers lose it
		// once joinList is as long as the student list. Students and parents lose it once an entry
		// in mUserAnswerList carries their own id, or their child's for parents.
		if (mWorkGuidanceBean == null) {
			mBottomLayout.setVisibility(View.GONE);
		} else {
			String needAnswer = mWorkGuidanceBean.getNeedAnswer();
			if (needAnswer.equals("1")) {
				mBottomLayout.setVisibility(View.VISIBLE);
				if (mUserType.equals(UserType.TEACHER.toString())) {
					List<String> joinList = mWorkGuidanceBean.getJoinList();// 已完成的人列表
					List<NewWorkGuidanceStudentBean> studentList = mWorkGuidanceBean.getStudentList();
					if (joinList != null && studentList != null && joinList.size() == studentList.size()) {
						mBottomLayout.setVisibility(View.GONE);
					} else {
						mBottomLayout.setVisibility(View.VISIBLE);
					}
				} else if (mUserType.equals(UserType.PARENT.toString())
						|| mUserType.equals(UserType.STUDENT.toString())) {
					String userId = mUserId;
					if (mUserType.equals(UserType.PARENT.toString())) {
						userId = mChildId;
					}
					// 从消息跳转过来
					if (mAction != null && mAction.equals(ACTION_START_FROM_MESSAGE)) {
						boolean isSubmit = false;
						for (int i = 0; i < mUserAnswerList.size(); i++) {
							if (mUserAnswerList.get(i).getUserId().equals(userId)) {
								isSubmit = true;
								break;
							}
						}

						if (isSubmit) {
							mBottomLayout.setVisibility(View.GONE);
						} else {
							mBottomLayout.setVisibility(View.VISIBLE);
						}

						return;
					}

					// Writes submission state back onto the list item passed in: 1 until an answer
					// with the user's id is found, then 2; the bar follows that value.
					mNewHomeWorkItem.setHasSubmit(1);// 默认设置成未提交
					for (int i = 0; i < mUserAnswerList.size(); i++) {
						if (mUserAnswerList.get(i).getUserId().equals(userId)) {
							mNewHomeWorkItem.setHasSubmit(2);
							break;
						}
					}

					int hasSubmit = mNewHomeWorkItem.getHasSubmit(); // 1：未提交
																		// 2:已提交
					if (hasSubmit == 1) {
						mBottomLayout.setVisibility(View.VISIBLE);
						return;
					} else if (hasSubmit == 2) {
						mBottomLayout.setVisibility(View.GONE);

						return;
					}
				}
			} else if (needAnswer.equals("0")) {
				mBottomLayout.setVisibility(View.GONE);
			} else {
				mBottomLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true as soon as one character lies outside the ranges isEmojiCharacter accepts. A
	 * char never exceeds 0xFFFF, so supplementary characters are caught through their surrogate
	 * halves in 0xD800–0xDFFF: "a😀" returns true at its first surrogate, while "abc" returns
	 * false.
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * True for NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD; surrogates, 0xFFFE, 0xFFFF and the
	 * other control characters give false.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	/**
	 * Clears old text first so a stale draft cannot leak into another answer, then shows the box
	 * and disables send. The keyboard is opened on the hidden mLocationEdit, and 400 ms later the
	 * handler moves it to mCommentEdit. Restoring the cached draft last triggers afterTextChanged,
	 * which re-enables send for non-empty text.
	 */
	private void alertInputMethod() {
		mCommentEdit.setText("");
		mBottomCommentLayout.setVisibility(View.VISIBLE);
		mCommentSendBtn.setEnabled(false);
		InputMethodUtil.showInputMethod(this, mLocationEdit, 200);
		handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CHANGE_FOCUS, 400);
		// 读取Cache
		readCommentCache();
	}

	/**
	 * Hides the box and the keyboard, then saves the current text as a draft. onClick also calls
	 * this after sending, so the text stays cached until the success callback removes it; a failed
	 * send keeps it as a draft.
	 */
	private void hideInputMethod() {
		mBottomCommentLayout.setVisibility(View.GONE);
		mCommentEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) mCommentEdit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);

		// 保存Cache
		saveCommentCache();
	}

	// 保存评论缓存
	private HashMap<String, String> mCommentCacheMap = new HashMap<String, String>();

	/**
	 * Fixed key for the user's own text-answer draft in mCommentCacheMap; annotation drafts are
	 * keyed by the answering student's id. The drafts live only in memory, so they last as long as
	 * this activity.
	 */
	private String mAnswerCache = "AnswerCache";

	/**
	 * In teacher mode removes the draft for studentId; in answer mode always removes the
	 * mAnswerCache entry, whatever id is passed. The box is cleared only when an entry existed.
	 */
	private void removeCommentCacheByStudentId(String studentId) {
		if (isTeacherComment) {
			if (mCommentCacheMap.containsKey(studentId)) {
				mCommentCacheMap.remove(studentId);
				mCommentEdit.setText("");
			}
		} else {
			if (mCommentCacheMap.containsKey(mAnswerCache)) {
				mCommentCacheMap.remove(mAnswerCache);
				mCommentEdit.setText("");
			}
		}
	}

	/**
	 * Empty text never overwrites a draft, so an emptied box followed by closing keeps the older
	 * draft, which reappears next time.
	 */
	private void saveCommentCache() {
		if (isTeacherComment) {
			if (mCurGuidanceAnswerBean != null) {
				String studentId = mCurGuidanceAnswerBean.getUserId();
				String commentCache = mCommentEdit.getText().toString();
				if (!TextUtils.isEmpty(commentCache)) {
					mCommentCacheMap.put(studentId, commentCache);
				}
			}
		} else {
			String commentCache = mCommentEdit.getText().toString();
			if (!TextUtils.isEmpty(commentCache)) {
				mCommentCacheMap.put(mAnswerCache, commentCache);
			}
		}
	}

	/**
	 * Restores the draft for the answer being annotated, or the own-answer draft, only when one
	 * was saved and is non-empty.
	 */
	private void readCommentCache() {
		if (isTeacherComment) {
			if (mCurGuidanceAnswerBean != null) {
				String studentId = mCurGuidanceAnswerBean.getUserId();
				if (mCommentCacheMap.containsKey(studentId)) {
					String commentCache = mCommentCacheMap.get(studentId);
					if (!TextUtils.isEmpty(commentCache)) {
						mCommentEdit.setText(commentCache);
					}
				}
			}
		} else {
			if (mCommentCacheMap.containsKey(mAnswerCache)) {
				String commentCache = mCommentCacheMap.get(mAnswerCache);
				if (!TextUtils.isEmpty(commentCache)) {
					mCommentEdit.setText(commentCache);
				}
			}
		}
	}

	/**
	 * 头部View的UI
	 */
	private void initHeaderView() {
		// Inflated without a parent because initListView adds it as a list header. Both tab copies
		// start at zero counts until refreshNumView fills them.
		mHeaderLayout = mInflater.inflate(R.layout.work_guidance_detail_header, null);
		mHeaderTitleTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_header_title);
		mContentTv = (CollapsibleTextView) ViewHolder.get(mHeaderLayout, R.id.tv_content);
		mWebviewLayout = (FrameLayout) ViewHolder.get(mHeaderLayout, R.id.layout_webview);
		mHeaderDescWeb = (WebView) ViewHolder.get(mHeaderLayout, R.id.web_header_desc);
		// Transparent background lets the header's own background show behind the HTML
		// description.
		mHeaderDescWeb.setBackgroundColor(Color.parseColor("#00000000"));
		mHeaderDescWebTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_web);
		mHeaderDescWebTv.setVisibility(View.GONE);
		View mHeaderDescView = ViewHolder.get(mHeaderLayout, R.id.view_header_desc);
		layTabConfirm = ViewHolder.get(mHeaderLayout, R.id.lay_tab_confirm);
		layTabConfirmBar = findViewById(R.id.lay_tab_confirm_bar);
		((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_unconfirm)).setText("已提交:(0)");
		((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_confirm)).setText("未提交:(0)");
		((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_unconfirm)).setText("已提交:(0)");
		((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_confirm)).setText("未提交:(0)");
		mHeaderSubjectTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_subject);
		mHeaderTeacherNameTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_teacher_name);
		mHeaderDateTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_date);
		mExtraNumTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_extra_num);
		mExtraLayout = (LinearLayout) ViewHolder.get(mHeaderLayout, R.id.layout_extra);
		mExtraLayoutRoot = (LinearLayout) ViewHolder.get(mHeaderLayout, R.id.layout_extra_root);
		mExtraVerticalLayout = (CollapsibleLinearLayout) ViewHolder.get(mHeaderLayout, R.id.layout_extra_vertical);

		// Shows two attachment rows collapsed, with an expand label when there are more.
		mExtraVerticalLayout.setDefaultLineCount(2);
		mExtraVerticalLayout.setShowMaxLineCount(2);
		mExtraVerticalLayout.setShrinkupText("收起");
		mExtraVerticalLayout.setSpreadText("点击展开更多");
		mExtraVerticalLayout.setSpreadColor(0xff81be6b);
		mExtraVerticalLayout.setVisibleLineId(R.id.view_line);
		mExtraVerticalLayout.setOnCollapsibleListener(new CollapsibleLinearLayout.OnCollapsibleListener() {

			@Override
			public void onSpreadChanged() {
				Log.i("guidance", "extra layout--->onSpreadChanged");
			}

			// Collapsing can leave the list scrolled; the mode is reset so pull-to-refresh works
			// again.
			@Override
			public void onShrinkupChaged() {
				Log.i("guidance", "extra layout--->onShrinkupChaged");
				mScrollView.setMode(Mode.PULL_FROM_START);
			}
		});

		mEmptyExtraView = ViewHolder.get(mHeaderLayout, R.id.view_empty_extra);
		mEmptyLayout = (RelativeLayout) ViewHolder.get(mHeaderLayout, R.id.layout_no_data);
		mEmptyImg = (ImageView) ViewHolder.get(mHeaderLayout, R.id.img_icon);
		mEmptyTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_no_data);
		// Placeholder text until initEmptyLayout picks wording from needAnswer on the first
		// response.
		if (mUserType.equals(UserType.TEACHER.toString())) {
			mEmptyTv.setText("供学生课下预习\n让课堂教学轻松高效");
		} else if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
			mEmptyTv.setText("课下自觉预习\n让课堂学习轻松高效");
		}

		// Opens the full description in its own page, only after data has loaded and only for
		// non-empty content.
		mHeaderDescView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWorkGuidanceBean != null) {
					String content = mWorkGuidanceBean.getContent();
					if (!TextUtils.isEmpty(content)) {
						WorkGuidanceWebActivity.launch(WorkGuidanceDetailActivity.this,
								mWorkGuidanceBean.getContent());
					}
				}
			}
		});

		// The bean is still null here, so only a list-item launch fills the header now; a message
		// launch is filled by refreshView.
		setHeaderViewData();
	}

	/**
	 * 初始化没有人提交答案的空布局
	 */
	private void initEmptyLayout() {
		// A guidance that needs answers shows a "no submissions yet" image and text; any other
		// needAnswer value shows the self-study prompt. Nothing changes before the bean is loaded.
		if (mWorkGuidanceBean != null) {
			if (mWorkGuidanceBean.getNeedAnswer().equals("1")) {
				mEmptyImg.setImageResource(R.drawable.icon_exam_no_commit_data);
				if (mUserType.equals(UserType.TEACHER.toString())) {
					mEmptyTv.setText("还没有学生提交作业哦");
				} else if (mUserType.equals(UserType.PARENT.toString())
						|| mUserType.equals(UserType.STUDENT.toString())) {
					mEmptyTv.setText("还没有人提交作业，赶紧第一个提交吧");
				}
			} else {
				mEmptyImg.setImageResource(R.drawable.icon_guidance_no_commit_data);
				if (mUserType.equals(UserType.TEACHER.toString())) {
					mEmptyTv.setText("供学生课下预习\n让课堂教学轻松高效");
				} else if (mUserType.equals(UserType.PARENT.toString())
						|| mUserType.equals(UserType.STUDENT.toString())) {
					mEmptyTv.setText("课下自觉预习\n让课堂学习轻松高效");
				}
			}
		}
	}

	/**
	 * 刷新头部数据
	 */
	private void setHeaderViewData() {
		// Message launches fill from the bean (chapter name, pushDate); list launches fill from
		// the item (content, createTime), even after the bean arrives.
		if (mAction != null) {
			if (mAction.equals(ACTION_START_FROM_MESSAGE) && mWorkGuidanceBean != null) {
				String textString = mWorkGuidanceBean.getChapterName();
				mHeaderTitleTv.setText(textString);
				mHeaderSubjectTv.setText(mWorkGuidanceBean.getSubject());
				mHeaderTeacherNameTv.setText(mWorkGuidanceBean.getTeacherName());
				String planFinishTime = mWorkGuidanceBean.getPushDate();
				mHeaderDateTv.setText(DateUtil.parserWorkDate(planFinishTime));
			}
		} else {
			if (mNewHomeWorkItem != null) {
				String textString = mNewHomeWorkItem.getContent();
				mHeaderTitleTv.setText(textString);
				mHeaderSubjectTv.setText(mNewHomeWorkItem.getSubject());
				mHeaderTeacherNameTv.setText(mNewHomeWorkItem.getOwnerName());
				String planFinishTime = mNewHomeWorkItem.getCreateTime();
				mHeaderDateTv.setText(DateUtil.parserWorkDate(planFinishTime));
			}
		}
	}

	/**
	 * Only one of two labels is shown, depending on whether mAllExtraList has any entries; the
	 * count itself is not displayed.
	 */
	private void setExtraNumView() {
		if (mExtraNumTv != null) {
			if (mAllExtraList != null && mAllExtraList.size() > 0) {
				mExtraNumTv.setText("学习素材");
			} else {
				mExtraNumTv.setText("暂无学习素材");
			}
		}
	}

	/**
	 * Scans every installed package and reports true on the first whose name contains
	 * ADOBE_FLASH_NAME.
	 */
	private boolean hasInstalledFlash() {
		boolean isInstalled = false;
		PackageManager packageManager = getApplicationContext().getPackageManager();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			if (packageInfo.packageName.contains(ADOBE_FLASH_NAME)) {
				isInstalled = true;
				break;
			}
		}
		Log.d("T9", " app isInstalled = " + isInstalled);
		return isInstalled;
	}

	/**
	 * Shows the guidance_tips_view layout in a dialog with no title, message or divider; its left
	 * button dismisses it.
	 */
	private void showTipsDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		View view = LayoutInflater.from(this).inflate(R.layout.guidance_tips_view, null);
		Button buttonLeft = (Button) view.findViewById(R.id.buttonLeft);
		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		});
		dialogBuilder.setCustomView(view, this);
		dialogBuilder.withTitle(null).withMessage(null)
				.withDividerColor(null).show();
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW; Android throws ActivityNotFoundException
	 * when no app can open it.
	 */
	private void openBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * 胀开包含附件的LinearLayout
	 */
	private void initHeaderExtraVerticalLayout(List<NewWorkExtraBean> extraList) {
		// An empty or null list returns early and leaves earlier rows in place; otherwise all rows
		// are rebuilt and refreshLayout applies the collapse settings.
		if (extraList == null || extraList.isEmpty()) {
			return;
		}

		mExtraVerticalLayout.removeAllContentLayout();

		final int size = extraList.size();
		for (int i = 0; i < size; i++) {
			View view = createChildExtraVerticalView(extraList.get(i), extraList);
			mExtraVerticalLayout.addContentLayout(view);
		}

		mExtraVerticalLayout.refreshLayout();
	}

	/**
	 * Builds one file row: icon by extension, original name and formatted size. Extension checks
	 * here are case-sensitive, so "JPG" gets the generic icon.
	 */
	private View createChildExtraVerticalView(final NewWorkExtraBean extraBean, final List<NewWorkExtraBean> extraList) {
		View headerExtraVerticalItem = mInflater.inflate(R.layout.work_detail_extra_vertical_item, null);
		ImageView extraIcon = (ImageView) headerExtraVerticalItem.findViewById(R.id.iv_extra_icon);
		TextView extraName = (TextView) headerExtraVerticalItem.findViewById(R.id.tv_extra_name);
		TextView extraSize = (TextView) headerExtraVerticalItem.findViewById(R.id.tv_extra_size);
		String extName = extraBean.getResourceExt();
		if ("ppt".equals(extName) || "pptx".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_ppt));
		} else if ("doc".equals(extName) || "docx".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_doc));
		} else if ("xls".equals(extName) || "xlsx".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_xls));
		} else if ("pdf".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_pdf));
		} else if ("jpg".equals(extName) || "png".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_image));
		} else if ("mp3".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_audio));
		} else if ("mp4".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_video));
		} else if ("html".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_html));
		} else if ("txt".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_txt));
		} else if ("zip".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_zip));
		} else {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_other));
		}

		String name = extraBean.getResourceOldName();
		if (!TextUtils.isEmpty(name)) {
			extraName.setText(name);
		}

		final long size = extraBean.getResourceSize();
		extraSize.setText(WorkExtraUtil.formetFileSize(size));

		// Images open a gallery of every jpg/png in the list, matched case-insensitively; audio
		// and video need fileUrl2; other files need a fid and open in the preview screen, told
		// whether a local copy already exists.
		headerExtraVerticalItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String extName = extraBean.getResourceExt();
				String resourceUrl = extraBean.getFileUrl2();
				String fileName = extraBean.getResourceOldName();

				Log.d("guidance", "extName = " + extName + " resourceUrl  = " + resourceUrl);

				if ("jpg".equals(extName) || "png".equals(extName)) {
					ImagePackage imagePackage = new ImagePackage();
					List<String> urls = new ArrayList<String>();
					List<String> fileNameList = new ArrayList<String>();
					for (int i = 0; i < extraList.size(); i++) {
						NewWorkExtraBean workExtraBean = extraList.get(i);
						String extraType = workExtraBean.getResourceExt();
						if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {
							String url = extraList.get(i).getResourcePath();
							String fName = extraList.get(i).getResourceOldName();
							urls.add(url);
							fileNameList.add(fName);
						}
					}

					// Index of the tapped image among images only: for [x.doc, a.jpg, b.png,
					// c.jpg], tapping c.jpg gives urls [a, b, c] and index 2. No match leaves 0.
					int index = 0;
					for (int i = 0; i < urls.size(); i++) {
						if (extraBean.getResourcePath().equals(urls.get(i))) {
							index = i;
							break;
						}
					}

					imagePackage.setUrls(urls);
					imagePackage.setFileNameList(fileNameList);
					WorkExtraUtil.openPic(WorkGuidanceDetailActivity.this, imagePackage, index);
				} else if ("mp3".equals(extName)) {
					if (TextUtils.isEmpty(resourceUrl)) {
						Toast.makeText(WorkGuidanceDetailActivity.this,
								R.string.guidance_tips2, Toast.LENGTH_SHORT)
								.show();
					} else {
						WorkExtraUtil.openAudio(WorkGuidanceDetailActivity.this,
								resourceUrl, fileName);
					}
				} else if ("mp4".equals(extName)) {
					if (TextUtils.isEmpty(resourceUrl)) {
						Toast.makeText(WorkGuidanceDetailActivity.this,
								R.string.guidance_tips2, Toast.LENGTH_SHORT)
								.show();
					} else {
						WorkExtraUtil.openVideo(WorkGuidanceDetailActivity.this,
								resourceUrl, fileName);
					}
				} else {
					String fid = extraBean.getFid();
					String preview_url = extraBean.getFileUrl();
					// Local copy path is the guidance folder plus resourceId joined straight onto
					// the original file name, with no separator between them.
					String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator + extraBean.getResourceId()
							+ extraBean.getResourceOldName();

					Log.d("T9", " fid = " + fid + " preview_url  = " + preview_url);

					if (TextUtils.isEmpty(fid)) {
						Toast.makeText(WorkGuidanceDetailActivity.this, R.string.guidance_tips2, Toast.LENGTH_SHORT)
								.show();
					} else {
						boolean isExist = FileUtil.checkFileExist(filePath);
						GuidancePreviewActivity.launch(WorkGuidanceDetailActivity.this,
								convertGuidanceBean(extraBean), isExist, true);
					}
				}
			}
		});

		return headerExtraVerticalItem;
	}

	/**
	 * Copies display fields; the download URL is resourcePath except when fileType is "1" or "2",
	 * which take downUrl instead.
	 */
	private GuidanceExtraBean convertGuidanceBean(NewWorkExtraBean bean) {
		GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
		guidanceExtraBean.setResourceId(bean.getResourceId());
		guidanceExtraBean.setResourceName(bean.getResourceOldName());
		guidanceExtraBean.setResourceSize(bean.getResourceSize());
		guidanceExtraBean.setResourceExt(bean.getResourceExt());
		guidanceExtraBean.setFileUrl(bean.getFileUrl());
		guidanceExtraBean.setFileUrl2(bean.getFileUrl2());
		String downUrl = bean.getResourcePath();
		String fileType = bean.getFileType();
		// fileType为1或2时使用downUrl作为下载地址
		if (!TextUtils.isEmpty(fileType)) {
			if ("1".equals(fileType) || "2".equals(fileType)) {
				downUrl = bean.getDownUrl();
			}
		}
		guidanceExtraBean.setDownloadUrl(downUrl);

		return guidanceExtraBean;
	}

	/**
	 * 胀开包含附件的LinearLayout
	 */
	private void initHeaderExtraHorizontalLayout(List<NewWorkExtraBean> extraList) {
		// Rebuilds the tile row; an empty list returns early and leaves the previous tiles.
		if (extraList == null || extraList.isEmpty()) {
			return;
		}

		mExtraLayout.removeAllViews();

		final int size = extraList.size();
		final int margin = DisplayUtil.dip2px(this, 12);
		final int offset = DisplayUtil.dip2px(this, 15);
		final int totalOffset = offset * 3 + margin * 1;
		// At density 3 on a 1080 px screen: margin 36, offset 45, totalOffset 45*3+36 = 171, and
		// floor((1080-171)/3.6) = floor(252.5) = 252 px square tiles, about 3.6 per screen width.
		final int imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / 3.6);
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, imgwidth);
			// First tile has no left margin, last tile gets a right margin of twice the outer
			// margin, inner edges get half an offset each; a single tile takes the first branch.
			if (i == 0) {
				childLp.leftMargin = 0;
				childLp.rightMargin = offset / 2;
			} else if (i == size - 1) {
				childLp.leftMargin = offset / 2;
				childLp.rightMargin = margin * 2;
			} else {
				childLp.leftMargin = offset / 2;
				childLp.rightMargin = offset / 2;
			}

			final View view = createChildExtraView(extraList.get(i), extraList, imgwidth, imgwidth);
			// Types that are neither image nor supported video return null and are skipped.
			if (view != null) {
				mExtraLayout.addView(view, childLp);
			}
		}

		Log.e("guidance", "mExtraLayout.getChildCount()=" + mExtraLayout.getChildCount());

	}

	/**
	 * Dispatches on extension: jpg/png case-insensitively to a picture tile, anything VideoUtils
	 * accepts to a video tile, otherwise null; a null bean also gives null.
	 */
	private View createChildExtraView(NewWorkExtraBean extraBean, final List<NewWorkExtraBean> extraList, int itemWidht,
			int itemHeight) {
		View view = null;
		if (extraBean != null) {
			String extraType = extraBean.getResourceExt();
			if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {
				view = createHeaderExtraPicView(extraBean, extraList, itemWidht, itemHeight);
			} else if (VideoUtils.isSupportVideo(extraType)) {
				view = createHeaderExtraVideoView(extraBean, itemWidht, itemHeight);
			}
		}

		return view;
	}

	/**
	 * Shows resourcePath both as thumbnail and full image, center-cropped to the tile size. The
	 * URL is stored as the view tag so the click handler can find this picture's index among all
	 * images.
	 */
	private View createHeaderExtraPicView(NewWorkExtraBean extraBean, final List<NewWorkExtraBean> extraList,
			int itemWidth, int itemHeight) {
		View headerExtraPicItem = mInflater.inflate(R.layout.work_detail_extra_image_item, null);
		ImageView iv_logo = (ImageView) headerExtraPicItem.findViewById(R.id.iv_logo);

		iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		final String url = extraBean.getResourcePath();
		final String thumbUrl = extraBean.getResourcePath();
		ImageLoader.getInstance().displayImage(thumbUrl, iv_logo, EyuApplication.displayOptions(true, true));

		headerExtraPicItem.setTag(url);

		headerExtraPicItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImagePackage imagePackage = new ImagePackage();
				List<String> urls = new ArrayList<String>();
				List<String> fileNameList = new ArrayList<String>();
				for (int i = 0; i < extraList.size(); i++) {
					NewWorkExtraBean workExtraBean = extraList.get(i);
					String extraType = workExtraBean.getResourceExt();
					if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {
						String url = extraList.get(i).getResourcePath();
						String fName = extraList.get(i).getResourceOldName();
						urls.add(url);
						fileNameList.add(fName);
					}
				}

				// Same index search as in the file rows, but keyed by the tag; with no match the
				// gallery opens at 0.
				int index = 0;
				for (int i = 0; i < urls.size(); i++) {
					String tag = (String) v.getTag();
					if (tag.equals(urls.get(i))) {
						index = i;
						break;
					}
				}

				imagePackage.setUrls(urls);
				imagePackage.setFileNameList(fileNameList);
				WorkExtraUtil.openPic(WorkGuidanceDetailActivity.this, imagePackage, index);
			}
		});

		return headerExtraPicItem;
	}

	/**
	 * The thumbnail comes from getVideoPic, while a tap opens the video at resourcePath; the cover
	 * image sits on top at the same size.
	 */
	private View createHeaderExtraVideoView(NewWorkExtraBean extraBean, int itemWidth, int itemHeight) {
		View headerExtraVideoItem = mInflater.inflate(R.layout.work_detail_extra_video_item, null);

		ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
		iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

		ImageView iv_logo_cover = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo_cover);
		iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

		final String url = extraBean.getResourcePath();
		String thumbUrl = extraBean.getVideoPic();
		ImageLoader.getInstance().displayImage(thumbUrl, iv_logo, EyuApplication.displayOptions(true, true));

		headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkExtraUtil.openVideo(WorkGuidanceDetailActivity.this, url);
			}
		});

		return headerExtraVideoItem;
	}

	/**
	 * Adapter for the not-submitted tab; initTabView swaps mListView between this and
	 * mGuidanceAdapter.
	 */
	private UnCommitAdapter unCommitAdapter;

	/**
	 * ListView的UI
	 */
	private void initListView() {
		// A parent's adapter gets the child's id so rows can tell which answer belongs to this
		// account; both adapters hold the activity's lists by reference.
		if (mUserType.equals(UserType.PARENT.toString())) {
			mGuidanceAdapter = new WorkGuidanceAdapter(WorkGuidanceDetailActivity.this, mChildId, mUserType,
					mUserAnswerList, mGuidanceAdapterListener);
		} else {
			mGuidanceAdapter = new WorkGuidanceAdapter(WorkGuidanceDetailActivity.this, mUserId, mUserType,
					mUserAnswerList, mGuidanceAdapterListener);
		}

		unCommitAdapter = new UnCommitAdapter(WorkGuidanceDetailActivity.this, mUncommitkItems);

		mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.list_view);
		ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
		mILoadingLayout.setPullLabel("下拉刷新");
		mILoadingLayout.setRefreshingLabel("正在载入...");
		mILoadingLayout.setReleaseLabel("放开刷新...");
		// Only pull-down refresh is allowed; the whole detail arrives in one response, so there is
		// no load-more.
		mScrollView.setMode(Mode.PULL_FROM_START);
		mListView = mScrollView.getRefreshableView();
		mListView.addHeaderView(mHeaderLayout);
		mListView.setAdapter(mGuidanceAdapter);
		mListView.hideLoadingView();
		mGuidanceAdapter.setHasMoreData(false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Pull-to-refresh is allowed only while the first row is visible. The pinned tab bar
			// appears once the header tabs' top is above the scroll offset from getScrollY; a top
			// of 0 counts as not laid out and keeps it hidden.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mListView.getFirstVisiblePosition() == 0) {
					mScrollView.setMode(Mode.PULL_FROM_START);
				} else {
					mScrollView.setMode(Mode.MANUAL_REFRESH_ONLY);

				}
				if (layTabConfirm.getTop() == 0 || layTabConfirm.getTop() > getScrollY()) {
					layTabConfirmBar.setVisibility(View.GONE);
				} else {
					layTabConfirmBar.setVisibility(View.VISIBLE);
				}
			}
		});
		// Never loads more; it only hides the loading footer.
		mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int id) {
				mListView.hideLoadingView();
			}
		});

		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
				requestDetailData();
			}
		});

		// Starts the first load after the views exist, through the same refresh path a pull uses.
		delayRefreshDetailData();
	}

	/**
	 * The header group swaps adapters and mirrors its choice to the bar. The bar group checks the
	 * matching header button, which also fires the header listener; the isChecked guards stop the
	 * two groups from calling each other forever. rb_tab_unconfirm carries the submitted count and
	 * mGuidanceAdapter.
	 */
	private void initTabView() {
		RadioGroup mGroup = (RadioGroup) layTabConfirm.findViewById(R.id.mtab_group);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_tab_unconfirm:
					mListView.setAdapter(mGuidanceAdapter);
					// The empty layout belongs to the header, so it is shown on the submitted tab
					// when there are no answers and hidden on the other tab.
					if (mUserAnswerList == null || mUserAnswerList.size() == 0) {
						mEmptyLayout.setVisibility(View.VISIBLE);
					}
					RadioButton rb_tab_unconfirm = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_unconfirm);
					if (!rb_tab_unconfirm.isChecked()) {
						rb_tab_unconfirm.setChecked(true);
					}
					break;
				case R.id.rb_tab_confirm:
					mListView.setAdapter(unCommitAdapter);
					mEmptyLayout.setVisibility(View.GONE);
					RadioButton rb_tab_confirm = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_confirm);
					if (!rb_tab_confirm.isChecked()) {
						rb_tab_confirm.setChecked(true);
					}
					break;
				}
				smoothScrollListView();
			}
		});
		RadioGroup barGroup = (RadioGroup) layTabConfirmBar.findViewById(R.id.mtab_group);
		barGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_tab_unconfirm:
					RadioButton rb_tab_unconfirm = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_unconfirm);
					rb_tab_unconfirm.setChecked(true);
					mListView.setAdapter(mGuidanceAdapter);
					if (mUserAnswerList == null || mUserAnswerList.size() == 0) {
						mEmptyLayout.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.rb_tab_confirm:
					RadioButton rb_tab_confirm = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_confirm);
					rb_tab_confirm.setChecked(true);
					mListView.setAdapter(unCommitAdapter);
					mEmptyLayout.setVisibility(View.GONE);
					break;
				}
				smoothScrollListView();
			}
		});
	}

	/**
	 * Posted so the new adapter has laid out first; scrolling by the header tabs' top brings them
	 * to the top of the list.
	 */
	private void smoothScrollListView() {
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.smoothScrollBy(layTabConfirm.getTop(), 0);
			}
		});

	}

	/**
	 * Approximate scroll offset for the pinned-bar check: 0 with no children, a large 10000 once
	 * the first visible position is past 1, otherwise the hidden part of the first child. A first
	 * child at top -120 gives 120.
	 */
	public int getScrollY() {
		int top = 0;
		View c = mListView.getChildAt(0);
		if (c != null) {
			if (mListView.getFirstVisiblePosition() > 1) {
				top = 10000;
			} else {
				top = -c.getTop();
			}
		}
		return top;
	}

	/**
	 * After 500 ms the list is put into its refreshing state, whose refresh listener calls
	 * requestDetailData.
	 */
	private void delayRefreshDetailData() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * "2" opens the image sheet (type 1), "3" opens the audio recorder directly, "4" opens the
	 * video sheet (type 3); parents submit under their child's id and name. The bean must be
	 * loaded because its id goes in as Pid.
	 */
	private void uploadExtra(String answerType) {
		if (answerType.equals("2")) {
			showSheetDialog(1);
		} else if (answerType.equals("3")) {
			String userId = mUserId;
			String userName = mUserName;
			if (mUserType.equals(UserType.PARENT.toString())) {
				userId = mChildId;
				userName = mChildName;
			}
			Intent intent = new Intent(this, AudioRecordActivity.class);
			intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
			intent.putExtra("UserId", userId);
			intent.putExtra("UserName", userName);
			intent.putExtra("Pid", mWorkGuidanceBean.getId());
			startActivity(intent);
		} else if (answerType.equals("4")) {
			showSheetDialog(3);
		}
	}

	/**
	 * The chosen button index goes to addAttachs together with the sheet type.
	 */
	private void showSheetDialog(final int attchType) {
		ActionSheet.showSheetByWork(attchType, this, new ActionSheet.OnActionSheetSelected() {
			@Override
			public void onClick(int whichButton) {
				addAttachs(attchType, whichButton);
			}
		}, null);

	}

	/**
	 * Image sheet: 0 takes a photo, 1 picks from the gallery; video sheet: 0 records, 1 chooses an
	 * existing video. Other indices do nothing.
	 */
	private void addAttachs(int attchType, int whichButton) {
		Log.d("guidance", " attchType = " + attchType + " whichButton = " + whichButton);
		String userId = mUserId;
		String userName = mUserName;
		if (mUserType.equals(UserType.PARENT.toString())) {
			userId = mChildId;
			userName = mChildName;
		}
		if (1 == attchType) {
			if (whichButton == 0) {
				openImageCaptureMenu();
			} else if (whichButton == 1) {
				openCustomGallery();
			}
		} else if (3 == attchType) {
			if (whichButton == 0) {
				Intent intent = new Intent(this, VideoRecordActivity.class);
				intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
				intent.putExtra("UserId", userId);
				intent.putExtra("UserName", userName);
				intent.putExtra("Pid", mWorkGuidanceBean.getId());
				startActivity(intent);
			} else if (whichButton == 1) {
				Intent intent = new Intent(this, VideoChooseActivity.class);
				intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
				intent.putExtra("UserId", userId);
				intent.putExtra("UserName", userName);
				intent.putExtra("Pid", mWorkGuidanceBean.getId());
				startActivity(intent);
			}
		}
	}

	/**
	 * The camera result comes back in onActivityResult, or through the Intent event handled by
	 * onEventMainThread.
	 */
	private void openImageCaptureMenu() {
		Intent intent = new Intent(this, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	/**
	 * Implicit action for the multi-picker, limited to 9 images; it receives the submitter and Pid
	 * itself.
	 */
	private void openCustomGallery() {
		Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_GUIDANCE_STUDENT_UPLOAD");
		i.putExtra("limit", 9);
		if (mUserType.equals(UserType.PARENT.toString())) {
			i.putExtra("UserId", mChildId);
			i.putExtra("UserName", mChildName);
		} else {
			i.putExtra("UserId", mUserId);
			i.putExtra("UserName", mUserName);
		}
		i.putExtra("Pid", mWorkGuidanceBean.getId());
		startActivityForResult(i, PICK_FROM_GALLARY);

	}

	/**
	 * Cancelled or failed results are ignored; a photo path goes to the preview screen under the
	 * child's identity for parents, and the preview submits it for the loaded guidance.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PICK_FROM_CAMERA:
			String path = data.getStringExtra("image_path");
			if (mUserType.equals(UserType.PARENT.toString())) {
				ImagePreviewActivity.launchToGuidanceCommit(this, path, mChildId, mChildName,
						mWorkGuidanceBean.getId());
			} else {
				ImagePreviewActivity.launchToGuidanceCommit(this, path, mUserId, mUserName, mWorkGuidanceBean.getId());
			}

			break;
		}
	}

	/**
	 * 查看别人答案里的附件
	 */
	private void openExtra(NewWorkGuidanceAnswerBean answerBean,
			List<NewWorkGuidanceUserAnswerBean> guidanceUserAnswerList, int userIndex, int answerIndex) {
		// Opens an attachment inside an answer. Images go to a viewer with the whole answer list
		// plus user and answer indexes so it can page; mp3 and supported videos open by
		// resourcePath; other types do nothing.
		if (answerBean != null) {
			NewWorkExtraBean bean = answerBean.getFile();
			String extraType = bean.getResourceExt();
			String fileUrl = bean.getResourcePath();
			if ("png".equalsIgnoreCase(extraType) || "jpg".equalsIgnoreCase(extraType)) {
				WorkImagePackage<NewWorkGuidanceUserAnswerBean> workImagePackage = new WorkImagePackage<NewWorkGuidanceUserAnswerBean>();
				workImagePackage.setType(1);
				workImagePackage.setList(guidanceUserAnswerList);
				workImagePackage.setUserIndex(userIndex);
				workImagePackage.setAnswerIndex(answerIndex);
				workImagePackage.setUserType(mUserType);
				workImagePackage.setUserId(mUserId);
				workImagePackage.setUserName(mUserName);
				WorkExtraUtil.openWorkPic(WorkGuidanceDetailActivity.this, workImagePackage);
			} else if ("mp3".equalsIgnoreCase(extraType)) {
				WorkExtraUtil.openAudio(WorkGuidanceDetailActivity.this, fileUrl);
			} else if (VideoUtils.isSupportVideo(extraType)) {
				WorkExtraUtil.openVideo(WorkGuidanceDetailActivity.this, fileUrl);
			}
		}
	}

	/**
	 * Keeps jpg/png images and supported videos in their original order; null or empty input gives
	 * an empty list. For [a.jpg, b.pdf, c.mp4] the result is [a.jpg, c.mp4].
	 */
	private List<NewWorkExtraBean> filterExtraList(List<NewWorkExtraBean> resourceList) {
		List<NewWorkExtraBean> showExtraList = new ArrayList<NewWorkExtraBean>();
		if (resourceList != null && !resourceList.isEmpty()) {
			for (int i = 0; i < resourceList.size(); i++) {
				NewWorkExtraBean bean = resourceList.get(i);
				String ext = bean.getResourceExt();
				if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png")) {
					showExtraList.add(bean);
				}

				if (VideoUtils.isSupportVideo(ext)) {
					showExtraList.add(bean);
				}
			}
		}

		return showExtraList;
	}

	/**
	 * Moves the first answer entry whose user id equals myselfId to the front and keeps the rest
	 * in order: [A, B, Me, C] becomes [Me, A, B, C]. The list is changed in place and returned.
	 */
	private List<NewWorkGuidanceUserAnswerBean> orderAnswerList(List<NewWorkGuidanceUserAnswerBean> list, String myselfId) {
		for (int i = 0; i < list.size(); i++) {
			NewWorkGuidanceUserAnswerBean bean = list.get(i);
			String userId = bean.getUserId();
			if (userId.equals(myselfId)) {
				list.remove(i);
				list.add(0, bean);
				break;
			}
		}

		return list;
	}

	/**
	 * 没有提交作业的学生列表
	 */
	private List<NewWorkGuidanceStudentBean> getUnJoinStudentList() {
		// A student counts as joined only with a non-empty answer list; every student not joined
		// is returned, in student-list order. Before data loads the result is empty.
		List<NewWorkGuidanceStudentBean> unJoinList = new ArrayList<NewWorkGuidanceStudentBean>();
		if (mWorkGuidanceBean != null) {
			List<NewWorkGuidanceStudentBean> studentList = mWorkGuidanceBean.getStudentList();
			List<NewWorkGuidanceUserAnswerBean> userAnserList = mWorkGuidanceBean.getUserAnswerList();
			List<String> joinList = new ArrayList<String>();
			if (userAnserList != null && !userAnserList.isEmpty()) {
				for (NewWorkGuidanceUserAnswerBean answerBean : userAnserList) {
					List<NewWorkGuidanceAnswerBean> answerList = answerBean.getAnswerList();
					if (answerList != null && !answerList.isEmpty()) {
						joinList.add(answerBean.getUserId());
					}
				}
			}

			if (studentList != null && mWorkGuidanceBean != null) {
				for (int i = 0; i < studentList.size(); i++) {
					NewWorkGuidanceStudentBean bean = studentList.get(i);
					String studentId = bean.getStudentId();
					if (!joinList.contains(studentId)) {
						unJoinList.add(bean);
					}
				}
			}
		}
		return unJoinList;

	}

	/**
	 * Same joined rule as getUnJoinStudentList, mapped to items for the not-submitted tab; the
	 * shared list is replaced in place and handed to the adapter.
	 */
	private void refreshUnCommitList() {
		List<HomeWorUncommitkItem> unCommitList = new ArrayList<HomeWorUncommitkItem>();
		if (mWorkGuidanceBean != null) {
			List<NewWorkGuidanceStudentBean> studentList = mWorkGuidanceBean.getStudentList();
			List<NewWorkGuidanceUserAnswerBean> userAnserList = mWorkGuidanceBean.getUserAnswerList();
			List<String> commitList = new ArrayList<String>();
			if (userAnserList != null && !userAnserList.isEmpty()) {
				for (NewWorkGuidanceUserAnswerBean answerBean : userAnserList) {
					List<NewWorkGuidanceAnswerBean> answerList = answerBean.getAnswerList();
					if (answerList != null && !answerList.isEmpty()) {
						commitList.add(answerBean.getUserId());
					}
				}
			}

			if (studentList != null && mWorkGuidanceBean != null) {
				for (int i = 0; i < studentList.size(); i++) {
					NewWorkGuidanceStudentBean bean = studentList.get(i);
					String studentId = bean.getStudentId();
					if (!commitList.contains(studentId)) {
						HomeWorUncommitkItem unCommitBean = new HomeWorUncommitkItem();
						unCommitBean.setSid(studentId);
						unCommitBean.setsName(bean.getUserName());
						unCommitList.add(unCommitBean);
					}
				}
			}
		}

		mUncommitkItems.clear();
		mUncommitkItems.addAll(unCommitList);
		unCommitAdapter.replaceAll(mUncommitkItems);
	}

	// 请求详情数据
	private void requestDetailData() {
		// Fetches the whole guidance; a second call while one is running is dropped. OnError ends
		// the refresh and shows the error. OnEnd with "000000" stores the bean, rebuilds extras
		// and the answer list, and calls refreshView; other results only show their description.
		if (!isRequesting) {
			isRequesting = true;
			WorkGuidanceDetaillManager manager = new WorkGuidanceDetaillManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<NewWorkGuidanceDetailBean>() {
				@Override
				public void OnStart() {
					Log.e("guidance", "OnStart");
				}

				@Override
				public void OnError(String error) {
					Log.e("guidance", "OnError, error=" + error);
					if (!isFinishing()) {
						dismissdialog();
					}

					if (!TextUtils.isEmpty(error) && !isFinishing()) {
						Toast.makeText(WorkGuidanceDetailActivity.this, error, Toast.LENGTH_SHORT).show();
					}

					mScrollView.onRefreshComplete();
					isRequesting = false;
				}

				@Override
				public void OnEnd(NewWorkGuidanceDetailBean result) {
					Log.e("guidance", "OnEnd, result=" + result);
					if (!isFinishing()) {
						dismissdialog();
					}

					mScrollView.onRefreshComplete();
					if (result != null && result.getResult() != null) {
						if (result.getResult().equals("000000")) {
							// The bean is stored and the empty layout updated before the id check,
							// so a deleted guidance still changes those fields.
							mWorkGuidanceBean = result.getData();
							initEmptyLayout();

							if (TextUtils.isEmpty(mWorkGuidanceBean.getId())) {
								Toast.makeText(WorkGuidanceDetailActivity.this, "您要查询的导学已经不存在",
										Toast.LENGTH_SHORT).show();
								isRequesting = false;
								return;
							}

							List<NewWorkExtraBean> resourceList = mWorkGuidanceBean.getResourceList();

							// A null resource list leaves the previous extras views untouched.
							if (resourceList != null) {
								mAllExtraList = resourceList;
								mShowExtraList = filterExtraList(mAllExtraList);
								setExtraNumView();

								Log.e("guidance",
										"all size = " + mAllExtraList.size() + ", show size = "
												+ mShowExtraList.size());

								if (!mAllExtraList.isEmpty()) {
									mExtraLayoutRoot.setVisibility(View.VISIBLE);

									mEmptyExtraView.setVisibility(View.GONE);

									// Tiles only when every resource is an image or video: [a.jpg,
									// b.mp4] gives tiles, [a.jpg, c.pdf] gives the vertical list
									// of both.
									if (mShowExtraList.isEmpty() || mShowExtraList.size() != mAllExtraList.size()) {
										mExtraLayout.setVisibility(View.GONE);
										mExtraVerticalLayout.setVisibility(View.VISIBLE);
										initHeaderExtraVerticalLayout(mAllExtraList);
									} else {
										mExtraLayout.setVisibility(View.VISIBLE);
										mExtraVerticalLayout.setVisibility(View.GONE);
										initHeaderExtraHorizontalLayout(mShowExtraList);
									}
								} else {
									mExtraLayout.setVisibility(View.GONE);
									mExtraVerticalLayout.setVisibility(View.GONE);
									mExtraLayoutRoot.setVisibility(View.GONE);
									mEmptyExtraView.setVisibility(View.VISIBLE);
								}
							}

							List<NewWorkGuidanceUserAnswerBean> userAnserList = mWorkGuidanceBean.getUserAnswerList();
							// Cleared in place because the adapter holds this list; students and
							// parents see their own answer first.
							mUserAnswerList.clear();

							if (userAnserList != null && !userAnserList.isEmpty()) {
								if (mUserType.equals(UserType.PARENT.toString())) {
									mUserAnswerList.addAll(orderAnswerList(userAnserList, mChildId));
								} else if (mUserType.equals(UserType.STUDENT.toString())) {
									mUserAnswerList.addAll(orderAnswerList(userAnserList, mUserId));
								} else {
									mUserAnswerList.addAll(userAnserList);
								}
							}

							// True when any user has a non-empty answer list; the labelled break
							// leaves the block at the first one.
							boolean hasData = false;
							l1: if (!mUserAnswerList.isEmpty()) {
								for (NewWorkGuidanceUserAnswerBean userAnswerBean : mUserAnswerList) {
									List<NewWorkGuidanceAnswerBean> answerBean = userAnswerBean.getAnswerList();
									if (answerBean != null && !answerBean.isEmpty()) {
										hasData = true;
										break l1;
									}
								}
							}
							Log.e("guidance", "hasData=" + hasData);
							if (hasData) {
								mEmptyLayout.setVisibility(View.GONE);
							} else {
								mEmptyLayout.setVisibility(View.VISIBLE);
							}

							if (mGuidanceAdapter != null) {
								mGuidanceAdapter.setAnswerType(mWorkGuidanceBean.getAnswerType());
								mGuidanceAdapter.notifyDataSetChanged();
							}

							// Runs last, since it reads the bean and the refilled answer list.
							refreshView();
						} else {
							if (!TextUtils.isEmpty(result.getDesc())) {
								Toast.makeText(WorkGuidanceDetailActivity.this, result.getDesc(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					} else {
						Toast.makeText(WorkGuidanceDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}

					isRequesting = false;
				}
			});
			// The request is made as the account user even for parents; the child only matters
			// when reading ownership.
			manager.request(mUserId, mUserName, mUserType, mPhid);
		}
	}

	// 刷新ListView
	private void refreshView() {
		// Needs a loaded bean. Background colour, bottom bar and header come first, then the
		// description view and the tab counts.
		setListViewBgColor();
		setBottomViewVisible();
		setHeaderViewData();

		// HTML descriptions go to the WebView with JavaScript enabled and no base URL; plain text
		// goes to the collapsible text view, with 8 lines shown collapsed.
		if (contentIsHtml(mWorkGuidanceBean.getContent())) {
			mWebviewLayout.setVisibility(View.VISIBLE);
			mHeaderDescWebTv.setVisibility(View.VISIBLE);
			mContentTv.setVisibility(View.GONE);
			mHeaderDescWeb.getSettings().setDefaultTextEncodingName("UTF-8");
			mHeaderDescWeb.getSettings().setJavaScriptEnabled(true);
			mHeaderDescWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mHeaderDescWeb.setWebViewClient(new WebViewClient());
			mHeaderDescWeb.setWebChromeClient(new WebChromeClient());
			mHeaderDescWeb.loadDataWithBaseURL(null, mWorkGuidanceBean.getContent(), "text/html", "charset=UTF-8",
					null);
		} else {
			mWebviewLayout.setVisibility(View.GONE);
			mContentTv.setVisibility(View.VISIBLE);
			mContentTv.setDefaultLineCount(8);
			mContentTv.setShowMaxLineCount(9);
			mContentTv.setShrinkupText("收起");
			mContentTv.setShrinkupColor(0xff353535);
			mContentTv.setSpreadText("展开全文...");
			mContentTv.setSpreadColor(0xff81be6b);
			mContentTv.setDesc(mWorkGuidanceBean.getContent());
			mContentTv.setOnCollapsibleListener(new CollapsibleTextView.OnCollapsibleListener() {
				@Override
				public void onSpreadChanged() {
					Log.e("guidance", "text--->onSpreadChanged");
				}

				@Override
				public void onShrinkupChaged() {
					Log.i("guidance", "text--->onShrinkupChaged");
					mScrollView.setMode(Mode.PULL_FROM_START);
				}
			});
		}

		refreshNumView();
	}

	/**
	 * Treats text as HTML only when it contains both "<" and "</": "<p>x</p>" is HTML, "a < b" is
	 * not, and null or empty is not.
	 */
	private boolean contentIsHtml(String string) {
		if (!TextUtils.isEmpty(string)) {
			// 同时包含"<"和"</"时视为HTML
			if (string.contains("<") && string.contains("</")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// 设置ListView背景色
	private void setListViewBgColor() {
		// Text answers (type "1") and unknown types use a white background, media types "2"–"4"
		// light grey; a null type changes nothing.
		if (mWorkGuidanceBean != null) {
			String answerType = mWorkGuidanceBean.getAnswerType();
			if (answerType != null) {
				if (answerType.equals("1")) {
					mScrollView.setBackgroundColor(0xffffffff);
				} else if (answerType.equals("2") || answerType.equals("3") || answerType.equals("4")) {
					mScrollView.setBackgroundColor(0xfff6f6f6);
				} else {
					mScrollView.setBackgroundColor(0xffffffff);
				}
			}
		}
	}

	// 刷新已提交、未提交的数量
	private void refreshNumView() {
		// 刷新未提交列表
		refreshUnCommitList();

		// 刷新已提交
		int size = mUserAnswerList.size();
		// refreshUnCommitList has already run, so mUncommitkItems holds the not-submitted count.
		// The submitted count is the full size of mUserAnswerList, including entries with empty
		// answer lists; both tab copies get the same labels.
		if (layTabConfirm != null) {
			((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_unconfirm)).setText("已提交:(" + size + ")");
			((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_unconfirm)).setText("已提交:(" + size + ")");
		}

		// 刷新未提交
		if (layTabConfirm != null) {
			((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_confirm)).setText("未提交:(" + mUncommitkItems.size()
					+ ")");
			((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_confirm)).setText("未提交:("
					+ mUncommitkItems.size() + ")");
		}
	}

	/**
	 * An open comment box is closed first and its draft saved; only a second back press leaves the
	 * page.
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

	/**
	 * Send enforces the 140-character annotation limit and keeps the box open on a violation;
	 * otherwise the request starts, reading the text at once, and the box closes and caches the
	 * text until success removes it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 评论输入框的监听器
		case R.id.layout_bottom_comment:
			hideInputMethod();
			break;

		case R.id.btn_comment_send:
			if (isTeacherComment) {
				String comment = mCommentEdit.getText().toString();
				if (comment != null) {
					if (comment.length() > 140) {
						Toast.makeText(this, "批注内容不能超过140字", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				sendComment();
			} else {
				sendAnswer();
			}
			hideInputMethod();
			break;
		}
	}

	/**
	 * Removes the answer with answerId from whichever user holds it. When that user has no answers
	 * left, the user entry is dropped, a not-submitted event is posted, counts and bottom bar are
	 * refreshed and the user leaves joinList. Each removal is followed by break l1 before any
	 * iterator advances, so the for-each loops never move past a changed list.
	 */
	private void deleteAnswerBean(String userId, String answerId) {
		if (!mUserAnswerList.isEmpty()) {
			l1: for (NewWorkGuidanceUserAnswerBean userAnserBean : mUserAnswerList) {
				List<NewWorkGuidanceAnswerBean> answerBeanList = userAnserBean.getAnswerList();
				if (answerBeanList != null && !answerBeanList.isEmpty()) {
					for (NewWorkGuidanceAnswerBean anserBean : answerBeanList) {
						if (anserBean.getId().equals(answerId)) {
							answerBeanList.remove(anserBean);
							if (answerBeanList.isEmpty()) {
								mUserAnswerList.remove(userAnserBean);

								// 设置为未提交
								sendSubmitSuccessMsg(2, 1);
								refreshNumView();
								setBottomViewVisible();
								deleteJoinList(userAnserBean.getUserId());
							}
							boolean hasData = false;
							l2: if (!mUserAnswerList.isEmpty()) {
								for (NewWorkGuidanceUserAnswerBean userAnswerBean : mUserAnswerList) {
									List<NewWorkGuidanceAnswerBean> answerBean = userAnswerBean.getAnswerList();
									if (answerBean != null && !answerBean.isEmpty()) {
										hasData = true;
										break l2;
									}
								}
							}

							if (hasData) {
								mEmptyLayout.setVisibility(View.GONE);
							} else {
								mEmptyLayout.setVisibility(View.VISIBLE);
							}
							if (mGuidanceAdapter != null) {
								mGuidanceAdapter.notifyDataSetChanged();
							}

							break l1;
						}
					}
				}
			}
		}
	}

	/**
	 * Removes the id from the bean's joinList so the teacher's all-joined check in
	 * setBottomViewVisible sees the deletion.
	 */
	private void deleteJoinList(String userId) {
		if (mWorkGuidanceBean != null) {
			List<String> joinList = mWorkGuidanceBean.getJoinList();
			if (joinList.contains(userId)) {
				joinList.remove(userId);
			}
		}
	}

	/**
	 * 提交作业答案
	 */
	private void addAnswer(String answerType) {
		// Text answers open the comment box in answer mode with no hint; media types start the
		// matching upload flow; other types do nothing.
		if (answerType.equals("1")) {
			isTeacherComment = false;
			mCommentEdit.setHint("");
			alertInputMethod();
		} else if (answerType.equals("2") || answerType.equals("3") || answerType.equals("4")) {
			uploadExtra(answerType);
		}
	}

	// 提交答案
	private void sendAnswer() {
		// On "000000" the detail is fetched again, a submitted event is posted and the answer
		// draft is removed; errors keep the draft, and only OnError shows a toast.
		showDialog("请稍候");
		WorkGuidanceDetailAnswerManager manager = new WorkGuidanceDetailAnswerManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
				}

				if (!TextUtils.isEmpty(error) && !isFinishing()) {
					Toast.makeText(WorkGuidanceDetailActivity.this, error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!isFinishing()) {
					dismissdialog();
				}

				if (result != null) {
					Log.e("guidance", "sendAnswer, result = " + result.getResult() + ", data = " + result.getData()
							+ ", desc = " + result.getResultDesc());
					if (result.getResult().equals("000000")) {
						requestDetailData();

						sendSubmitSuccessMsg(1, 2);

						removeCommentCacheByStudentId(mAnswerCache);
					}
				}
			}
		});

		String answerContent = mCommentEdit.getText().toString();
		String userId = mUserId;
		String userName = mUserName;
		if (mUserType.equals(UserType.PARENT.toString())) {
			userId = mChildId;
			userName = mChildName;
		}
		manager.send(mPhid, userId, userName, answerContent);
	}

	/**
	 * On success the answer is removed locally by id instead of fetching the detail again.
	 */
	private void deleteAnswer(final NewWorkGuidanceAnswerBean bean) {
		showDialog("请稍候");
		WorkGuidanceDetailDeleteAnswerManager manager = new WorkGuidanceDetailDeleteAnswerManager();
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
					Log.e("guidance", "deleteAnswer, result = " + result.getResult());
					if (result.getResult().equals("000000")) {
						deleteAnswerBean(bean.getUserId(), bean.getId());
					}
				}
			}
		});
		manager.send(bean.getId(), bean.getUserId());
	}

	// 发布评论
	private void sendComment() {
		// mCurGuidanceAnswerBean and the box text are read again inside OnEnd; the box is only
		// hidden by then, so the text added locally is the text that was sent.
		showDialog("正在发送");
		WorkGuidanceDetailAddCommentManager manager = new WorkGuidanceDetailAddCommentManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				Log.e("guidance", "homeWorkDetailComment, error = " + error);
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
					Log.e("guidance", "sendComment, result = " + result.getResult());
					if (result.getResult().equals("000000")) {
						addCommentView(mCurGuidanceAnswerBean, result.getData(), mCommentEdit.getText().toString());
						removeCommentCacheByStudentId(mCurGuidanceAnswerBean.getUserId());
					}
				}
			}
		});
		String answerId = mCurGuidanceAnswerBean.getId();
		String commentContent = mCommentEdit.getText().toString();
		manager.send(answerId, commentContent, mUserId, mUserName);
	}

	/**
	 * 删除评论
	 */
	private void sendDeleteComment(final NewWorkGuidanceAnswerBean bean) {
		// Deletes the answer's comment at index 0, the slot where addCommentView puts new ones,
		// and removes that same id locally on success.
		showDialog("正在删除");
		WorkGuidanceDetailDeleteCommentManager manager = new WorkGuidanceDetailDeleteCommentManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				Log.e("guidance", "homeWorkDetailComment, error = " + error);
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
					Log.e("guidance", "sendComment, result = " + result.getResult());
					if (result.getResult().equals("000000")) {
						String deleteCommentId = bean.getCommentList().get(0).getId();
						deleteCommentView(bean, deleteCommentId);
					}
				}
			}
		});
		manager.send(bean.getCommentList().get(0).getId());
	}

	/**
	 * Adds the praise locally before the request, and tag_praise_click blocks repeat taps. Tags
	 * for network, success and animation let whichever of the request and the animation finishes
	 * last apply the outcome. If the request succeeds first, onAnimationEnd updates the count and
	 * unlocks; if the animation ends first, OnEnd only notifies the adapter and unlocks.
	 */
	private void sendPraise(final ImageView iv, final TextView tv, final LinearLayout layout,
			final NewWorkGuidanceAnswerBean bean) {
		// Praising an answer already marked "1" does nothing.
		if (!bean.getIsPraise().equals("1")) {
			if (iv.getTag(R.id.tag_praise_click) != null && (Boolean) iv.getTag(R.id.tag_praise_click)) {
				return;
			}

			addPraise(bean);
			iv.setTag(R.id.tag_praise_click, true);

			WorkGuidanceDetailAddPraiseManager manager = new WorkGuidanceDetailAddPraiseManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
				@Override
				public void OnStart() {
					iv.setTag(R.id.tag_praise_network, true);
					iv.setImageResource(R.drawable.icon_work_detail_item_check);
					Animation anim = AnimationUtils.loadAnimation(WorkGuidanceDetailActivity.this, R.anim.anim_small);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (isFinishing()) {
								return;
							}

							iv.setTag(R.id.tag_praise_anim, false);

							if (iv.getTag(R.id.tag_praise_network) != null && !(Boolean) iv.getTag(R.id.tag_praise_network)) {
								if (iv.getTag(R.id.tag_praise_success) != null) {
									if ((Boolean) iv.getTag(R.id.tag_praise_success)) {
										updateAddPraiseSuccessUI(tv, layout, bean);
									} else {
										delPraise(bean);
										updateAddPraiseFailedUI(tv, layout, bean);
									}
								}

								if (mGuidanceAdapter != null) {
									mGuidanceAdapter.notifyDataSetChanged();
								}

								iv.setTag(R.id.tag_praise_click, false);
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
					Log.e("guidance", "sendPraise, error = " + error);

					if (isFinishing()) {
						return;
					}

					iv.setTag(R.id.tag_praise_network, false);
					iv.setTag(R.id.tag_praise_success, false);

					// A failure after the animation rolls back at once; during the animation,
					// onAnimationEnd rolls back through the stored success=false tag.
					if (iv.getTag(R.id.tag_praise_anim) != null && !(Boolean) iv.getTag(R.id.tag_praise_anim)) {
						delPraise(bean);
						updateAddPraiseFailedUI(tv, layout, bean);

						if (mGuidanceAdapter != null) {
							mGuidanceAdapter.notifyDataSetChanged();
						}

						iv.setTag(R.id.tag_praise_click, false);
					}
				}

				@Override
				public void OnEnd(WorkResponse result) {
					if (isFinishing()) {
						return;
					}

					iv.setTag(R.id.tag_praise_network, false);

					if (result != null) {
						Log.e("guidance", "sendPraise, result = " + result.getResult());
						if (result.getResult().equals("000000")) {
							iv.setTag(R.id.tag_praise_success, true);
							sendPraiseMessage(bean.getUserId());
						} else {
							delPraise(bean);
							updateAddPraiseFailedUI(tv, layout, bean);
						}
					}

					// A missing or still-running animation tag leaves the final UI to
					// onAnimationEnd.
					if (iv.getTag(R.id.tag_praise_anim) == null || (Boolean) iv.getTag(R.id.tag_praise_anim)) {
						return;
					}

					if (mGuidanceAdapter != null) {
						mGuidanceAdapter.notifyDataSetChanged();
					}

					iv.setTag(R.id.tag_praise_click, false);
				}
			});
			manager.send(bean.getId(), mUserId, mUserName);
		}
	}

	/**
	 * 给学生发送点赞的消息
	 */
	private void sendPraiseMessage(String toid) {
		// Only teachers notify the student whose answer was praised; the message carries the phid,
		// class id and a title from the list item or, when opened from a message, from the bean.
		// The send result is not acted on.
		if (mUserType.equals(UserType.TEACHER.toString())) {
			JSONObject msgJsonObject = new JSONObject();
			try {
				msgJsonObject.put("catagoryid", 92);
				msgJsonObject.put("subtype", "t0");
				msgJsonObject.put("msgdesc", mNewHomeWorkItem != null ? mNewHomeWorkItem.getContent()
						: mWorkGuidanceBean.getChapterName());
				msgJsonObject.put("headiconid", EyuPreference.I().getPersonId());
				msgJsonObject.put("headiconurl", "headiconurl");
				msgJsonObject.put("workid", mPhid);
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
					if (!TextUtils.isEmpty(result) && "200".equals(result)) {

					}
				}
			});

			remindManager.sendRemind(toid, msgJsonObject.toString());
		}
	}

	/**
	 * Mirror of sendPraise: removes the praise locally first, shows the unchecked icon, and on
	 * failure adds the praise back.
	 */
	private void sendDelPraise(final ImageView iv, final TextView tv, final LinearLayout layout,
			final NewWorkGuidanceAnswerBean bean) {
		if (!bean.getIsPraise().equals("0")) {
			if (iv.getTag(R.id.tag_praise_click) != null && (Boolean) iv.getTag(R.id.tag_praise_click)) {
				return;
			}

			delPraise(bean);
			iv.setTag(R.id.tag_praise_click, true);

			WorkGuidanceDetailAddPraiseManager manager = new WorkGuidanceDetailAddPraiseManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
				@Override
				public void OnStart() {
					iv.setTag(R.id.tag_praise_network, true);
					iv.setImageResource(R.drawable.icon_work_detail_item_uncheck);
					Animation anim = AnimationUtils.loadAnimation(WorkGuidanceDetailActivity.this, R.anim.anim_small);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (isFinishing()) {
								return;
							}

							iv.setTag(R.id.tag_praise_anim, false);

							if (iv.getTag(R.id.tag_praise_network) != null && !(Boolean) iv.getTag(R.id.tag_praise_network)) {
								if (iv.getTag(R.id.tag_praise_success) != null) {
									if ((Boolean) iv.getTag(R.id.tag_praise_success)) {
										updateDelPraiseSuccessUI(tv, layout, bean);
									} else {
										addPraise(bean);
										updateDelPraiseFailedUI(tv, layout, bean);
									}
								}

								if (mGuidanceAdapter != null) {
									mGuidanceAdapter.notifyDataSetChanged();
								}

								iv.setTag(R.id.tag_praise_click, false);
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
					Log.e("guidance", "sendDelPraise, error = " + error);

					if (isFinishing()) {
						return;
					}

					iv.setTag(R.id.tag_praise_network, false);
					iv.setTag(R.id.tag_praise_success, false);

					if (iv.getTag(R.id.tag_praise_anim) != null && !(Boolean) iv.getTag(R.id.tag_praise_anim)) {
						addPraise(bean);
						updateDelPraiseFailedUI(tv, layout, bean);

						if (mGuidanceAdapter != null) {
							mGuidanceAdapter.notifyDataSetChanged();
						}

						iv.setTag(R.id.tag_praise_click, false);
					}
				}

				@Override
				public void OnEnd(WorkResponse result) {
					if (isFinishing()) {
						return;
					}

					iv.setTag(R.id.tag_praise_network, false);

					if (result != null) {
						Log.e("guidance", "sendDelPraise, result = " + result.getResult());
						if (result.getResult().equals("000000")) {
							iv.setTag(R.id.tag_praise_success, true);
						} else {
							addPraise(bean);
							updateDelPraiseFailedUI(tv, layout, bean);
						}
					}

					if (iv.getTag(R.id.tag_praise_anim) == null || (Boolean) iv.getTag(R.id.tag_praise_anim)) {
						return;
					}

					if (mGuidanceAdapter != null) {
						mGuidanceAdapter.notifyDataSetChanged();
					}

					iv.setTag(R.id.tag_praise_click, false);
				}
			});
			manager.sendDelPraise(bean.getId(), mUserId);
		}
	}

	/**
	 * Inserts the sent comment at the top with the server-returned id and the current user as
	 * author, so it shows without fetching the detail again.
	 */
	private void addCommentView(NewWorkGuidanceAnswerBean answerBean, String commentId, String comentContent) {
		List<NewWorkGuidanceCommentBean> commentList = answerBean.getCommentList();
		NewWorkGuidanceCommentBean commentBean = new NewWorkGuidanceCommentBean();
		commentBean.setId(commentId);
		commentBean.setAnswerid(answerBean.getId());
		commentBean.setCommentcontent(comentContent);
		commentBean.setUserid(mUserId);
		commentBean.setUsername(mUserName);
		commentList.add(0, commentBean);
		if (mGuidanceAdapter != null) {
			mGuidanceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes the first comment whose id matches and stops at once, which keeps the for-each from
	 * advancing after the change.
	 */
	private void deleteCommentView(NewWorkGuidanceAnswerBean answerBean, String deleteCommentId) {
		List<NewWorkGuidanceCommentBean> commentList = answerBean.getCommentList();
		for (NewWorkGuidanceCommentBean commentBean : commentList) {
			String commentId = commentBean.getId();
			if (commentId.equals(deleteCommentId)) {
				commentList.remove(commentBean);
				break;
			}
		}

		if (mGuidanceAdapter != null) {
			mGuidanceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends a praise entry holding only the user's name and marks the answer praised; delPraise
	 * later finds it by that name.
	 */
	private void addPraise(NewWorkGuidanceAnswerBean answerBean) {
		List<NewWorkGuidancePraiseBean> praiseList = answerBean.getPraiseList();
		NewWorkGuidancePraiseBean praiseBean = new NewWorkGuidancePraiseBean();
		praiseBean.setUserName(mUserName);
		praiseList.add(praiseBean);
		answerBean.setIsPraise("1");
	}

	/**
	 * Removes the first praise whose user name equals the account name and marks the answer not
	 * praised, even when no entry matched.
	 */
	private void delPraise(NewWorkGuidanceAnswerBean answerBean) {
		List<NewWorkGuidancePraiseBean> praiseList = answerBean.getPraiseList();
		for (NewWorkGuidancePraiseBean praiseBean : praiseList) {
			if (praiseBean.getUserName().equals(mJyUser.getName())) {
				praiseList.remove(praiseBean);
				break;
			}
		}
		answerBean.setIsPraise("0");
	}

	/**
	 * Count text goes up by one, with empty text counting as 0: "3" becomes "4" and "" becomes
	 * "1". The praise row is then rebuilt from the bean's list.
	 */
	private void updateAddPraiseSuccessUI(TextView tv, LinearLayout layout, NewWorkGuidanceAnswerBean bean) {
		if (tv != null) {
			String numStr = tv.getText().toString();
			if (!TextUtils.isEmpty(numStr)) {
				int num = Integer.valueOf(numStr);
				tv.setText(String.valueOf(num + 1));
			} else {
				tv.setText("1");
			}
		}

		if (mGuidanceAdapter != null) {
			mGuidanceAdapter.addPraiseLayout(layout, bean.getPraiseList());
			mGuidanceAdapter.setCommentLayoutVisible(layout);
		}
	}

	/**
	 * Rollback of an add: "3" becomes "2", "1" becomes empty, and empty stays empty.
	 */
	private void updateAddPraiseFailedUI(TextView tv, LinearLayout layout, NewWorkGuidanceAnswerBean bean) {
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

		if (mGuidanceAdapter != null) {
			mGuidanceAdapter.addPraiseLayout(layout, bean.getPraiseList());
			mGuidanceAdapter.setCommentLayoutVisible(layout);
		}
	}

	/**
	 * Same count change as a failed add, but the praise row is cleared before it is rebuilt, since
	 * the list has lost an entry.
	 */
	private void updateDelPraiseSuccessUI(TextView tv, LinearLayout layout, NewWorkGuidanceAnswerBean bean) {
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

		if (mGuidanceAdapter != null) {
			layout.removeAllViews();
			mGuidanceAdapter.addPraiseLayout(layout, bean.getPraiseList());
			mGuidanceAdapter.setCommentLayoutVisible(layout);
		}
	}

	/**
	 * Rollback of a removal: the count goes back up and the praise row is rebuilt from the
	 * restored list.
	 */
	private void updateDelPraiseFailedUI(TextView tv, LinearLayout layout, NewWorkGuidanceAnswerBean bean) {
		if (tv != null) {
			String numStr = tv.getText().toString();
			if (!TextUtils.isEmpty(numStr)) {
				int num = Integer.valueOf(numStr);
				tv.setText(String.valueOf(num + 1));
			} else {
				tv.setText("1");
			}
		}

		if (mGuidanceAdapter != null) {
			mGuidanceAdapter.addPraiseLayout(layout, bean.getPraiseList());
			mGuidanceAdapter.setCommentLayoutVisible(layout);
		}
	}

	/**
	 * Runs the delayed keyboard move queued by alertInputMethod, skipped once the activity is
	 * finishing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}

			switch (msg.what) {
			case HANDLER_MESSAGE_CHANGE_FOCUS:
				if (mCommentEdit != null) {
					InputMethodUtil.showInputMethod(WorkGuidanceDetailActivity.this, mCommentEdit, 200);
				}
				break;
			}
		}
	};

	/**
	 * Callbacks from the answer rows; each routes to the matching request or dialog here.
	 */
	private WorkGuidanceAdapter.OnItemBtnClickListener mGuidanceAdapterListener = new WorkGuidanceAdapter.OnItemBtnClickListener() {
		@Override
		public void onDeleteAnswer(final NewWorkGuidanceAnswerBean bean) {
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(WorkGuidanceDetailActivity.this);
			dialogBuilder.withTitle("确定删除作业？").withMessage(null).withDividerColor(null).withButtonLeftText("取消")
					.withButtonRightText("删除").setButtonLeftClick(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
						}
					}).setButtonRightClick(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
							deleteAnswer(bean);
						}
					}).show();
		}

		@Override
		public void onCommentClicked(NewWorkGuidanceAnswerBean bean) {
			// Switches the box to teacher annotation mode for this answer before it opens, so the
			// draft lookup uses the answering student's id.
			isTeacherComment = true;
			mCurGuidanceAnswerBean = bean;
			mCommentEdit.setHint(" 批注");
			alertInputMethod();
		}

		@Override
		public void onPraiseClicked(ImageView iv, TextView tv, LinearLayout layout, NewWorkGuidanceAnswerBean bean) {
			// The answer's current flag picks the request: "0" adds a praise, "1" removes it, any
			// other value does nothing.
			final String isPraise = bean.getIsPraise();
			if (isPraise.equals("0")) {
				sendPraise(iv, tv, layout, bean);
			} else if (isPraise.equals("1")) {
				sendDelPraise(iv, tv, layout, bean);
			}
		}

		@Override
		public void onExtraClicked(NewWorkGuidanceAnswerBean bean,
				List<NewWorkGuidanceUserAnswerBean> guidanceUserAnswerList, int userIndex, int answerIndex) {
			openExtra(bean, guidanceUserAnswerList, userIndex, answerIndex);
		}

		@Override
		public void onAnswerClicked(String answerType) {
			addAnswer(answerType);
		}

		@Override
		public void onDeleteComment(final NewWorkGuidanceAnswerBean bean, int layoutType) {
			String title = null;
			String message = null;
			// Layout type 1 asks to cancel the annotation and explains that its content is
			// deleted; other types ask for a plain delete.
			if (layoutType == 1) {
				title = "确定取消批注？";
				message = "如果取消批注，则会删除此批注的内容";
			} else {
				title = "确定删除批注？";
			}
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(WorkGuidanceDetailActivity.this);
			dialogBuilder.withTitle(title).withMessage(message).withDividerColor(null).withButtonLeftText("取消")
					.withButtonRightText("删除").setButtonLeftClick(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
						}
					}).setButtonRightClick(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
							sendDeleteComment(bean);
						}
					}).show();
		}
	};

	/**
	 * Broadcasts submission state for this guidance and class: (1, 2) after a submit, (2, 1) after
	 * the last answer is deleted. Its keys are lower-case, so this activity's own handler, which
	 * reads "SubmitSuccess", does not react to its own posts.
	 */
	private void sendSubmitSuccessMsg(int isAdd, int hasSubmit) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("submitSuccess", true);
		bundle.putString("hwId", mWorkGuidanceBean.getGuidanceId());
		bundle.putString("classId", mClassId);
		bundle.putInt("hasSubmit", hasSubmit);
		bundle.putInt("isAdd", isAdd);
		EventBus.getDefault().post(bundle);
	}

	/**
	 * A submit success with a new non-empty ResId schedules a refresh; repeating the same ResId
	 * only re-posts the submitted state. A praise or comment change elsewhere replaces the answer
	 * list in place with the carried list.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			boolean submitSuccess = bundle.getBoolean("SubmitSuccess", false);
			String resId = bundle.getString("ResId");
			if (submitSuccess) {
				if (!TextUtils.isEmpty(resId) && !mSubmitResId.equals(resId)) {
					delayRefreshDetailData();
				}

				mSubmitResId = resId;

				// 设置为已提交
				sendSubmitSuccessMsg(1, 2);
			}
			boolean workPraiseOrCommentChanged = bundle.getBoolean("WorkPraiseOrCommentChanged", false);
			if (workPraiseOrCommentChanged) {
				mUserAnswerList.clear();
				mUserAnswerList.addAll((List<NewWorkGuidanceUserAnswerBean>) bundle.getSerializable("WorkUserList"));
				if (mGuidanceAdapter != null) {
					mGuidanceAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Camera results delivered as an event open the preview screen the same way as
	 * onActivityResult, submitting for the child when the account is a parent.
	 */
	public void onEventMainThread(Intent intent) {
		if (intent != null) {
			boolean flag = intent.getBooleanExtra("Use_Camera_flag", false);
			if (flag) {
				String path = intent.getStringExtra("image_path");
				if (mUserType.equals(UserType.PARENT.toString())) {
					ImagePreviewActivity.launchToGuidanceCommit(this, path, mChildId, mChildName,
							mWorkGuidanceBean.getId());
				} else {
					ImagePreviewActivity.launchToGuidanceCommit(this, path, mUserId, mUserName,
							mWorkGuidanceBean.getId());
				}
			}
		}
	}
}
