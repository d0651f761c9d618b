/*
 * Shows the questions a teacher picked for an exercise, lets them remove questions one at a time
 * or all at once, and publishes the rest to one or more classes. launch packs the question list
 * and the period, chapter, subject and textbook values into intent extras; onCreate reads the
 * logged-in user and those extras, then builds the title bar and list. Removals update the shared
 * list, the adapter and the bottom bar, then post a Bundle on EventBus so other screens stay in
 * step. Publishing goes from the bottom text to class selection to publishQuestion, which sends
 * the question ids and classes through WorkExamManager. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package net.cylalix.app.country.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.WorkClassBean;
import net.cylalix.app.country.entity.WorkQualityQuestionBean;
import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.WorkExamManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.adapter.WorkExamQuestionAdapter;
import net.cylalix.app.country.ui.work.adapter.WorkExamQuestionAdapter.OnBtnClickedListener;
import net.cylalix.app.country.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase.Mode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkExamPreviewActivity extends BaseActivity implements OnClickListener {

	private JyUser mJyUser;
	/**
	 * Selected questions. The adapter is given this same list object, so removals here show in the
	 * rows after notifyDataSetChanged. It must not be null, because setBottomVisible and
	 * checkHasJoinQuestion call isEmpty on it without a check.
	 */
	private List<WorkQualityQuestionBean> mJoinQuestionList;
	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private ArchivesAutoListView mListView;
	private WorkExamQuestionAdapter mQuestionAdapter;
	private String mPeriodId, mChapterId, mChapterName;
	private String mSubjectId, mSubjectName, mTextbookId, mTextbookName;
	private String mUserId, mUserName;
	private TextView mBottomTv;
	
	/**
	 * Classes chosen for publishing. It is filled either by the single-class shortcut or by the
	 * dialog checkboxes, cleared each time selection starts, and read by publishQuestion.
	 */
	private List<WorkClassBean> mClassBeans = new ArrayList<WorkClassBean>();

	/**
	 * The list is cast to Serializable, so the caller must pass a serializable List
	 * implementation. The extra keys must match the ones read in initData.
	 */
	public static void launch(Context context, List<WorkQualityQuestionBean> joinQuestionList, String periodId, String chapterId, String chapterName, 
			 String subjectId, String subjectName, String textbookId, String textbookName) {
		Intent intent = new Intent(context, WorkExamPreviewActivity.class);
		intent.putExtra("JoinQuestionList", (Serializable) joinQuestionList);
		intent.putExtra("PeriodId", periodId);
		intent.putExtra("ChapterId", chapterId);
		intent.putExtra("ChapterName", chapterName);
		intent.putExtra("SubjectId", subjectId);
		intent.putExtra("SubjectName", subjectName);
		intent.putExtra("TextbookId", textbookId);
		intent.putExtra("TextbookName", textbookName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_exam_preview_activity);
		// Registers before the list exists. onEventMainThread guards with a null check on
		// mQuestionAdapter and then calls setBottomVisible.
		EventBus.getDefault().register(this);
		
		// initParams and initData must run before initViews, because initViews and
		// setBottomVisible read mJoinQuestionList and the adapter is built from it.
		initParams();
		initData();
		initTitleView();
		initViews();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every return to this screen, so if the list was emptied while another screen was
    	// in front, this one closes.
    	checkHasJoinQuestion();
    }

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	private void initParams() {
		// Needs a JyUser already stored under "eyu.user"; its id and name are sent with the
		// publish request.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
	}
	
	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mJoinQuestionList = (List<WorkQualityQuestionBean>) intent.getSerializableExtra("JoinQuestionList");
			mPeriodId = intent.getStringExtra("PeriodId");
			mChapterId = intent.getStringExtra("ChapterId");
			mChapterName = intent.getStringExtra("ChapterName");
			mSubjectId = intent.getStringExtra("SubjectId");
			mSubjectName = intent.getStringExtra("SubjectName");
			mTextbookId = intent.getStringExtra("TextbookId");
			mTextbookName = intent.getStringExtra("TextbookName");
		}
	}

	private void initTitleView() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("习题预览");
		TextView deleteAllTv = (TextView) findViewById(R.id.rightBtn5);
		deleteAllTv.setVisibility(View.VISIBLE);
		deleteAllTv.setTextColor(Color.parseColor("#888888"));
		deleteAllTv.setText("全部删除");
		deleteAllTv.setOnClickListener(this);
	}

	private void initViews() {
		mBottomTv = (TextView) findViewById(R.id.tv_bottom); 
		mBottomTv.setOnClickListener(this);
		setBottomVisible();
		
		// Passes the activity's own list, so the adapter and this activity always see the same
		// questions.
		mQuestionAdapter = new WorkExamQuestionAdapter(this, mJoinQuestionList, new MyAdapterClickedListener());

		mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
		ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true,
				false);
		mILoadingLayout.setPullLabel("滑动加载更多作业");
		mILoadingLayout.setRefreshingLabel("正在载入...");
		mILoadingLayout.setReleaseLabel("放开刷新...");
		// Pull-to-refresh is turned off, and setHasMoreData(false) marks that nothing more will
		// load, so only the passed questions are shown.
		mScrollView.setMode(Mode.DISABLED);

		mListView = mScrollView.getRefreshableView();
		mListView.setAdapter(mQuestionAdapter);
		mQuestionAdapter.setHasMoreData(false);
	}
	
	private void setBottomVisible() {
		if (mJoinQuestionList.isEmpty()) {
			mBottomTv.setVisibility(View.GONE);
		} else {
			mBottomTv.setVisibility(View.VISIBLE);
			// For example, with 3 questions the %s is replaced by 3 in the label.
			String str = "布置习题(已选%s题)";
			mBottomTv.setText(String.format(str, mJoinQuestionList.size()));
		}
	}
	
	private void checkHasJoinQuestion() {
		if (mJoinQuestionList.isEmpty()) {
			finish();
		}
	}
	
	private void showSelectClassDialog() {
		// Builds the choosable classes from the user's classEntitys JSON array, reading classId
		// and className from each object. contains relies on WorkClassBean equality to skip
		// repeats. A JSONException ends the loop but keeps the classes parsed before it.
		List<WorkClassBean> tempTeacheClassList = new ArrayList<WorkClassBean>();
		String classEntitys = mJyUser.getClassEntitys();
		if (!TextUtils.isEmpty(classEntitys)) {
			try {
				JSONArray classArray = new JSONArray(classEntitys);
				for (int i = 0; i < classArray.length(); i++) {
					JSONObject classObject = classArray.optJSONObject(i);
					String classId = classObject.optString("classId");
					String className = classObject.optString("className");
					WorkClassBean classVo = new WorkClassBean();
					classVo.setClassId(classId);
					classVo.setClassName(className);
					if (!tempTeacheClassList.contains(classVo)) {
						tempTeacheClassList.add(classVo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// With exactly one class, it is chosen automatically and only a confirm dialog is shown.
		// With zero or several classes, the checkbox dialog opens, and with zero its publish
		// button can only show the warning toast.
		if (tempTeacheClassList.size() == 1) {
			mClassBeans.clear();
			mClassBeans.add(tempTeacheClassList.get(0));
			showSendDialog(); //只有一个班级时，直接弹出对话框
		} else {
			mClassBeans.clear();
			//初始化对话框
			final Dialog dlg = new Dialog(this, R.style.ActionSheet);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.dialog_publish_work_select_class, null);
			// A minimum width far wider than any screen makes the layout fill the dialog width.
			// The BOTTOM gravity below pins the sheet to the bottom edge.
			layout.setMinimumWidth(10000);

			ListView listView = (ListView) layout.findViewById(R.id.listView);
			listView.setAdapter(new ClassAdapter(tempTeacheClassList));
			
			Button btnPublish = (Button) layout.findViewById(R.id.btn_confirm);
			ImageView closeImg = (ImageView) layout.findViewById(R.id.iv_close);

			WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			lp.x = 0;
			lp.y = -1000;
			lp.gravity = Gravity.BOTTOM;
			
			dlg.onWindowAttributesChanged(lp);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(layout);
			
			btnPublish.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Publishing needs at least one checked class; otherwise the dialog stays open
					// and a toast asks for a choice.
					if (mClassBeans != null && mClassBeans.size() > 0) {
						dlg.dismiss();
						//发布习题
						publishQuestion();
					} else {
						Toast.makeText(WorkExamPreviewActivity.this, "请至少选择一个班级", Toast.LENGTH_SHORT).show();
					}
				}
			});
			closeImg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}
	
	//弹出确认对话框
	private void showSendDialog() {
		// Confirmation for the single-class path. The right button publishes to the class already
		// placed in mClassBeans.
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle("立即发布").withMessage(null).withDividerColor(null)
				.withButtonLeftText("取消").withButtonRightText("确认")
				.setButtonLeftClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButtonRightClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						//发布习题
						publishQuestion();
					}
				}).show();
	}
	
	private void publishQuestion() {
		WorkExamManager manager = new WorkExamManager();
		// Callbacks are guarded with isFinishing so the progress dialog is not shown or dismissed
		// on a closing activity. OnError shows the error text only when it is non-empty.
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
				if (!isFinishing()) {
					showDialog("请稍候");
				}
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error) && !isFinishing()) {
					Toast.makeText(WorkExamPreviewActivity.this, error, Toast.LENGTH_SHORT).show();
				}
				if(!isFinishing()){
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				// A null response or a null result code ends here with only the progress dialog
				// dismissed and no toast.
				if (result != null && result.getResult() !=null) {
					// The code "000000" counts as success. Any other code shows the failure toast
					// and keeps the screen open.
					if(result.getResult().equals("000000")){
					    // On success it posts the work_create_success event, opens the teacher
					    // work list and closes this screen.
					    sendSuccessWorkMsg();
					    Toast.makeText(WorkExamPreviewActivity.this, "布置习题成功", Toast.LENGTH_SHORT).show();
                    Intent intent= new Intent(WorkExamPreviewActivity.this, WorkListTeacherActivity.class);
                    startActivity(intent);
                    WorkExamPreviewActivity.this.finish();
                    }else{
    					Toast.makeText(WorkExamPreviewActivity.this, "布置习题失败", Toast.LENGTH_SHORT).show();
                    }
				}
			}
		});
		
		// Question ids go in the current list order.
		JSONArray questionIdList = new JSONArray();
		for (int i = 0; i < mJoinQuestionList.size(); i++) {
			questionIdList.put(mJoinQuestionList.get(i).getQuesId());
		}

		//解析班级
		JSONArray classList = new JSONArray();
		// Each chosen class becomes an object with "id" and "name". A JSONException stops the
		// loop, so only the classes built before it are sent.
		try{
			for (int i=0; i<mClassBeans.size(); i++) {
				JSONObject classObject = new JSONObject();
				classObject.put("id", mClassBeans.get(i).getClassId());
				classObject.put("name", mClassBeans.get(i).getClassName());
				classList.put(classObject);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Both arrays must be built before this call, and the listener is set first so OnStart and
		// OnEnd reach it.
		manager.publishQuestion(mUserId, mUserName, "1", mPeriodId, mChapterId, mChapterName, 
				mSubjectId, mSubjectName, mTextbookId, mTextbookName, questionIdList,classList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bottom: //发布作业
			showSelectClassDialog();
			break;
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn5: //全部删除
			// Only posts the delete-all event and closes. The local list is left as it is because
			// the screen is going away.
			sendDeleteAllQuestiMsg();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * IsAddQuestion false tells listeners that this question was unselected.
	 */
	private void sendQuestionChangedMsg(String questionId) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("IsChangedQuestionChecked", true);
		bundle.putBoolean("IsAddQuestion", false);
		bundle.putString("QuestionId", questionId);
		EventBus.getDefault().post(bundle);
	}
	
	private void sendDeleteAllQuestiMsg() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("IsChangedQuestionChecked", true);
		bundle.putBoolean("DeleteAllQuestion", true);
		EventBus.getDefault().post(bundle);
	}
	
	private void sendSuccessWorkMsg() {
		Bundle bundle = new Bundle();
		bundle.putString("work_create_success", "success");
		EventBus.getDefault().post(bundle);
	}

	/**
	 * EventBus delivers Bundles on the main thread. Bundles without IsChangedQuestionChecked, such
	 * as the success event, are ignored. The activity's own removal events find no match, because
	 * the question is removed before the event is posted. A delete-all Bundle carries no
	 * QuestionId, so it also finds no match and only refreshes the bottom bar.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			boolean isChanged = bundle.getBoolean("IsChangedQuestionChecked", false);
			if (isChanged) {
				boolean isAdd = bundle.getBoolean("IsAddQuestion", false);
				String questionId = bundle.getString("QuestionId");
				
				WorkQualityQuestionBean questionBean = null;
				// Only beans already in the list can match, and the loop stops at the first bean
				// with the same id.
				for (WorkQualityQuestionBean bean : mJoinQuestionList) {
					if (bean.getQuesId().equals(questionId)) {
						questionBean = bean;
						break;
					}
				}
				if (questionBean != null) {
					if (isAdd) {
						questionBean.setIsJoin(1);
						mJoinQuestionList.add(questionBean);
					} else {
						questionBean.setIsJoin(0);
						mJoinQuestionList.remove(questionBean);
					}
					if (mQuestionAdapter != null) {
						mQuestionAdapter.notifyDataSetChanged();
					}
				}
				setBottomVisible();
			}
		}
	}
	
	class MyAdapterClickedListener implements OnBtnClickedListener {

		@Override
		public void onAddOrDeleteBtnClicked(int position, String questionId) {
			// Ignores positions past the end; for example, with 3 questions, position 3 does
			// nothing. After removing, it refreshes the rows and the bottom bar, tells other
			// screens, and closes if the list is now empty.
			if (position <= mJoinQuestionList.size() - 1) {
				mJoinQuestionList.remove(position);
				if (mQuestionAdapter != null) {
					mQuestionAdapter.notifyDataSetChanged();
				}
				setBottomVisible();
				sendQuestionChangedMsg(questionId);
				checkHasJoinQuestion();
			}
		}

		@Override
		public void onAnalysisClicked(int position, String questionId) {
			// Passes the bean and its position to the analysis screen.
			WorkQualityQuestionBean questionBean = mJoinQuestionList.get(position);
			WorkExamAnalysisActivity.launch(WorkExamPreviewActivity.this, questionBean, position);
		}
	}
	
	/**
	 * Each row is a checkbox for one class, checked when that class is in mClassBeans, and
	 * toggling it adds or removes the class there.
	 */
	public class ClassAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<WorkClassBean> classList;

		public ClassAdapter(List<WorkClassBean> classList) {
			this.classList = classList;
			this.mInflater = LayoutInflater.from(WorkExamPreviewActivity.this);
		}

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WorkClassBean clazz = classList.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_archives_range_class, null);
			}
			
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_class);
			cb.setText(clazz.getClassName());
			// The old listener is cleared before the state is restored, so a recycled view's
			// listener for another class is not fired by setChecked.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(mClassBeans.contains(clazz));

			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// A tap anywhere on the row flips the checkbox, which runs the listener below.
					cb.setChecked(!cb.isChecked());
				}
			});

			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// The contains check keeps a class from being added twice.
						if (!mClassBeans.contains(clazz)) {
							mClassBeans.add(clazz);
						}
					} else {
						mClassBeans.remove(clazz);
					}
				}
			});
			return convertView;
		}
	}
}
