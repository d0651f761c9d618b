/*
 * Shows a paged, pull-to-refresh list of the signed-in user's guidance items for one chapter, and
 * lets the user publish an item to chosen classes. onCreate reads the user from application
 * storage and the chapter from the launch intent, builds the views, then sets the list refreshing
 * 200 ms later; the refresh listener requests page 1, and auto load-more requests the page after
 * mCurrPage. Each successful response updates mCurrPage, the adapter's has-more flag and
 * mGuidanceList, which the adapter shares by reference. Publishing starts from the adapter's push
 * button: showSelectClassDialog fills mClassBeans, then publishGuidance sends those classes and on
 * success posts an EventBus Bundle and opens the teacher work list.
 */
package net.cylalix.app.country.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.WorkClassBean;
import net.cylalix.app.country.entity.WorkMyGuidanceBean;
import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.WorkGuidanceManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.adapter.WorkMyGuidanceAdapter;
import net.cylalix.app.country.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkMyGuidanceActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Server pages start at 1; a response reporting page 1 replaces the list instead of appending
	 * to it.
	 */
	private static final int FIRST_PAGE = 1;
	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private ArchivesAutoListView mListView;
	private WorkMyGuidanceAdapter mAdapter;
	/**
	 * The same list instance is handed to WorkMyGuidanceAdapter, so it is changed in place and
	 * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
	 * old one.
	 */
	private List<WorkMyGuidanceBean> mGuidanceList = new ArrayList<WorkMyGuidanceBean>();
	/**
	 * Holds the last page number the server reported; load-more asks for this value plus one.
	 */
	private int mCurrPage = FIRST_PAGE;
	/**
	 * Set before a request and cleared in both OnError and OnEnd; while it is set, further refresh
	 * or load-more calls are dropped without a request.
	 */
	private boolean isRequesting = false;
	private String mUserId;
	private String mChapterId;
	private String mChapterName;
	private JyUser mJyUser;
	private String mUserName;

	/**
	 * The extra keys must match the ones read in initData.
	 */
	public static void launch(Context context, String chapterId,
			String chapterName) {
		Intent intent = new Intent(context, WorkMyGuidanceActivity.class);
		intent.putExtra("ChapterId", chapterId);
		intent.putExtra("ChapterName", chapterName);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_my_guidance_activity);
		// Order matters: the user id must be loaded before any request, the chapter name before
		// the title is set, and mScrollView must exist before refreshData touches it.
		initParams();
		initData();
		initTitleViews();
		initViews();
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initParams() {
		// The stored user is dereferenced without a check, so it must exist before this screen is
		// opened.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mChapterId = intent.getStringExtra("ChapterId");
			mChapterName = intent.getStringExtra("ChapterName");
		}
	}

	private void initTitleViews() {
		TextView titleTv = (TextView) findViewById(R.id.title);
		// With no chapter name the title keeps whatever text the layout gives it.
		if (!TextUtils.isEmpty(mChapterName)) {
			titleTv.setText(mChapterName);
		}

		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
		final ILoadingLayout mILoadingLayout = mScrollView
				.getLoadingLayoutProxy(true, false);
		mILoadingLayout.setPullLabel("滑动加载更多作业");
		mILoadingLayout.setRefreshingLabel("正在载入...");
		mILoadingLayout.setReleaseLabel("放开刷新...");

		mListView = mScrollView.getRefreshableView();
		mListView
				.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore(int count) {
						// Passes mCurrPage with nextPage true, so the request is for mCurrPage +
						// 1; the count argument is not used.
						getMyGuidanceData(mCurrPage, true);
					}
				});
		mScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ArchivesAutoListView> refreshView) {
						// Pull-to-refresh resets to page 1 and requests it as is, so the response
						// clears the list before adding items.
						mCurrPage = FIRST_PAGE;
						getMyGuidanceData(mCurrPage, false);
					}
				});
		mAdapter = new WorkMyGuidanceAdapter(this, mGuidanceList,
				new MyAdapterClickedListener());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void refreshData() {
		// Puts the list into the refreshing state 200 ms after creation; the refresh listener set
		// in initViews is what then requests page 1.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mScrollView.setRefreshing();
			}
		}, 200);
	}

	private void showSelectClassDialog(final String guidanceId) {
		// Builds the user's classes from the classEntitys JSON, skipping entries that
		// WorkClassBean equality treats as already present.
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
		// Exactly one class skips the picker: it is preselected and only a confirm dialog is
		// shown. With zero classes the picker opens with an empty list, so confirming can only
		// show the toast.
		if (tempTeacheClassList.size() == 1) {
			// Cleared on each call so classes picked in an earlier dialog are not sent with this
			// item.
			mClassBeans.clear();
			mClassBeans.add(tempTeacheClassList.get(0));
			showSendDialog(guidanceId);
		} else {
			mClassBeans.clear();
			final Dialog dlg = new Dialog(this, R.style.ActionSheet);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.dialog_publish_work_select_class, null);
			// A very large minimum width makes the sheet span the dialog's full width at the
			// bottom of the window.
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
			btnPublish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Publishing needs at least one checked class; otherwise the dialog stays
					// open.
					if (mClassBeans != null && mClassBeans.size() > 0) {
						dlg.dismiss();
						publishGuidance(guidanceId);
					} else {
						Toast.makeText(WorkMyGuidanceActivity.this,
								"请至少选择一个班级", Toast.LENGTH_SHORT).show();
					}
				}
			});
			closeImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			dlg.show();
		}

	}

	/**
	 * Reached only on the single-class path, where mClassBeans already holds that class.
	 */
	private void showSendDialog(final String guidanceId) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.withTitle("立即发布").withMessage(null)
				.withDividerColor(null).withButtonLeftText("取消")
				.withButtonRightText("确认")
				.setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButtonRightClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						publishGuidance(guidanceId);
					}
				}).show();
	}

	/**
	 * The key and value must match what WorkTeacherHomeActivity.onEventMainThread checks for
	 * before it refreshes.
	 */
	private void sendSuccessWorkMsg() {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("work_create_success", "success");
		EventBus.getDefault().post(mbBundle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the pull-to-refresh header
		int index = position - 1;
		if (index < 0) {
			Log.e("peng",
					"WorkMyGuidanceActivity---> onItemClick, clicked index < 0");
			return;
		} else {
			// The shifted index maps the row to the list, e.g. list position 3 opens mGuidanceList
			// item 2 for editing.
			WorkMyGuidanceBean bean = mGuidanceList.get(index);
			WorkCreateGuidanceActivity.launchEditGuidance(this,
					bean.getGuidanceId());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * currPage is the base page and nextPage adds one, e.g. mCurrPage 2 with load-more requests
	 * page 3, while refresh requests page 1.
	 */
	private void getMyGuidanceData(int currPage, boolean nextPage) {
		if (!isRequesting) {
			isRequesting = true;
			WorkGuidanceManager manager = new WorkGuidanceManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

				@Override
				public void OnStart() {

				}

				@Override
				public void OnError(String error) {
					isRequesting = false;
					// Both callbacks stop the footer and header spinners, so a failed request does
					// not leave them running.
					mListView.hideLoadingView();
					mScrollView.onRefreshComplete();
				}

				@Override
				public void OnEnd(WorkResponse result) {
					isRequesting = false;
					mListView.hideLoadingView();
					mScrollView.onRefreshComplete();
					if (result != null) {
						// Only the "000000" result code is processed; any other code leaves the
						// list unchanged.
						if (result.getResult().equals("000000")) {
							String dataStr = result.getData();
							try {
								JSONObject jsonObject = new JSONObject(dataStr);
								JSONArray array = jsonObject
										.optJSONArray("list");
								JSONObject pageInfo = jsonObject
										.optJSONObject("pageInfo");
								int currPage = pageInfo.optInt("currPage");
								int totalPage = pageInfo.optInt("totalPage");
								// Equal pages turn off load-more and a lower page keeps it on,
								// e.g. page 2 of 3 keeps it, page 3 of 3 ends it; a page above the
								// total leaves the flag unchanged.
								if (currPage == totalPage) {
									if (mAdapter != null) {
										mAdapter.setHasMoreData(false);
									}
								} else if (currPage < totalPage) {
									if (mAdapter != null) {
										mAdapter.setHasMoreData(true);
									}
								}
								// Taken from the server rather than the requested page, so the
								// next load-more follows the server's numbering.
								mCurrPage = currPage;
								if (currPage == FIRST_PAGE) {
									mGuidanceList.clear();
								}
								mGuidanceList.addAll(WorkMyGuidanceBean
										.paserList(array));
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});

			int i = nextPage ? currPage + 1 : currPage;
			manager.myGuidance(mUserId, mChapterId, i);
		}
	}

	/**
	 * Sends the item id with mClassBeans serialized as a JSON array of classId and className
	 * objects.
	 */
	private void publishGuidance(String guidanceId) {
		WorkGuidanceManager manager = new WorkGuidanceManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
				// The progress dialog opened here is dismissed in both OnError and OnEnd, but only
				// while the activity is not finishing.
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (!TextUtils.isEmpty(error) && !isFinishing()) {
					Toast.makeText(WorkMyGuidanceActivity.this, error,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!WorkMyGuidanceActivity.this.isFinishing()) {
					dismissdialog();
				}
				// A null result only closes the progress dialog, with no toast.
				if (result != null) {
					if (!TextUtils.isEmpty(result.getResult())
							&& "000000".equals(result.getResult())) {
						// On success the home screen is told to refresh, a toast is shown and the
						// teacher work list is opened on top of this screen.
						sendSuccessWorkMsg();
						Toast.makeText(WorkMyGuidanceActivity.this,
								R.string.app_hw_create_success,
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(WorkMyGuidanceActivity.this,
								WorkListTeacherActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(WorkMyGuidanceActivity.this,
								R.string.app_hw_create_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		JSONArray classList = new JSONArray();
		try {
			for (int i = 0; i < mClassBeans.size(); i++) {
				JSONObject classObject = new JSONObject();
				classObject.put("classId", mClassBeans.get(i).getClassId());
				classObject.put("className", mClassBeans.get(i).getClassName());
				classList.put(classObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		manager.publishGuidance(guidanceId, classList);
	}

	/**
	 * The selected classes, shared by the class checkboxes, both dialogs and publishGuidance.
	 */
	private List<WorkClassBean> mClassBeans = new ArrayList<WorkClassBean>();

	/**
	 * Lists the candidate classes as checkboxes whose checked state is stored in mClassBeans
	 * rather than in the rows.
	 */
	public class ClassAdapter extends BaseAdapter {
		private List<WorkClassBean> classList;
		private LayoutInflater mInflater;

		public ClassAdapter(List<WorkClassBean> classList) {
			this.classList = classList;
			mInflater = LayoutInflater.from(WorkMyGuidanceActivity.this);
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
				convertView = mInflater.inflate(
						R.layout.item_archives_range_class, null);
			}
			final CheckBox cb = (CheckBox) convertView
					.findViewById(R.id.cb_class);
			cb.setText(clazz.getClassName());
			// Tapping anywhere on the row toggles the checkbox, which runs the change listener
			// below.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cb.setChecked(!cb.isChecked());
				}
			});
			// Set before setChecked so a recycled row's old listener cannot add or remove the
			// class that row used to show.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (!mClassBeans.contains(clazz)) {
							mClassBeans.add(clazz);
						}
					} else {
						mClassBeans.remove(clazz);
					}
				}
			});
			// Restores the row's state from mClassBeans; the new listener then adds or removes
			// nothing, since the state already matches.
			cb.setChecked(mClassBeans.contains(clazz));
			return convertView;
		}
	}

	/**
	 * Connects each item's push button in WorkMyGuidanceAdapter to the class picker for that
	 * item's guidance id.
	 */
	class MyAdapterClickedListener implements WorkMyGuidanceAdapter.OnBtnClickedListener {

		@Override
		public void onPushBtnClicked(WorkMyGuidanceBean bean) {
			showSelectClassDialog(bean.getGuidanceId());
		}
	}
}
