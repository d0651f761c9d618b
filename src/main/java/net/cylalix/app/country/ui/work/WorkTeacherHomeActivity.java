/*
 * Teacher's work home screen: two shortcut rows open the create-homework and check-homework
 * screens, and a pull-down list shows recent work items. onCreate reads the stored user, wires the
 * views, schedules a refresh 500 ms later and registers with EventBus; onDestroy unregisters. Each
 * refresh calls getHomeWorkList, which replaces mWorkList with the returned items. A Bundle event
 * carrying "work_create_success" set to "success", as posted after publishing guidance, triggers
 * another refresh, and item clicks route by fromType and hwType to detail screens.
 */
package net.cylalix.app.country.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.NewHomeWorkItem;
import net.cylalix.app.country.entity.NewHomeworkList;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.NewHomeWorkManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.work.adapter.HomeWorkAdapter;
import net.cylalix.app.country.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;

public class WorkTeacherHomeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private ArchivesAutoListView mListView;
	private HomeWorkAdapter mHomeWorkAdapter;
	/**
	 * Blocks overlapping list requests; cleared in both OnError and OnEnd.
	 */
	private boolean isRequesting = false;
	private String mUserId;
	private String mUserType;
	private JyUser mJyUser;
	private List<NewHomeWorkItem> mWorkList = new ArrayList<NewHomeWorkItem>();// 首页作业列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_teacher_home_activity);
		initParams();
		initViews();
		initRefreshScrollView();
		// Registered after the views exist because the event handler calls refreshData, which uses
		// mScrollView.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initParams() {
		// The stored user is dereferenced without a check, so it must exist before this screen
		// opens.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserType = mJyUser.getUsertype();
	}

	private void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("作业");
		LinearLayout createHomeworkLayout = (LinearLayout) findViewById(R.id.layout_create_homework);
		LinearLayout checkHomeworkLayout = (LinearLayout) findViewById(R.id.layout_check_homework);
		createHomeworkLayout.setOnClickListener(this);
		checkHomeworkLayout.setOnClickListener(this);
	}

	private void initRefreshScrollView() {
		mHomeWorkAdapter = new HomeWorkAdapter(this, mWorkList,
				mUserType);
		mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
		final ILoadingLayout mILoadingLayout = mScrollView
				.getLoadingLayoutProxy(true, false);
		mILoadingLayout.setPullLabel("下拉刷新");
		mILoadingLayout.setRefreshingLabel("正在载入...");
		mILoadingLayout.setReleaseLabel("放开刷新...");
		// Only pull-down refresh is enabled; load-more is turned off here by hiding the footer,
		// clearing the has-more flag and leaving onLoadMore empty.
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mListView = mScrollView.getRefreshableView();
		mListView.hideLoadingView();
		mHomeWorkAdapter.setHasMoreData(false);
		mListView
				.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore(int count) {

					}
				});
		mScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ArchivesAutoListView> refreshView) {
						getHomeWorkList();
					}
				});
		mListView.setAdapter(mHomeWorkAdapter);
		mListView.setOnItemClickListener(this);
		// Called last so the adapter and refresh listener are set before the delayed setRefreshing
		// runs.
		refreshData();
	}

	private void refreshData() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mScrollView.setRefreshing();
			}
		}, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (mWorkList == null)
			return;
		// position 0 is the pull-to-refresh header
		int position = arg2 - 1;
		if (position < 0) {
			return;
		}
		// Position 2 maps to mWorkList item 1, because the header takes position 0.
		NewHomeWorkItem item = mWorkList.get(position);
		String fromType = item.getFromType();
		// "1" opens guidance detail; "2" opens notification detail for t4 or work detail for t1 to
		// t3; "3" opens exam detail with hgid as PaperId; any other value does nothing.
		if (fromType.equals("1")) {
			WorkGuidanceDetailActivity.launch(this, item);
		} else if (fromType.equals("2")) {
			String type = item.getHwType();
			if (type.equals("t4")) {
				WorkNotificationDetailActivity.launch(this, item);
			} else if (type.equals("t1") || type.equals("t2")
					|| type.equals("t3")) {
				WorkDetailActivity.launch(this, item);
			}
		} else if (fromType.equals("3")) {
			Intent intent = new Intent(this, ExamDetailTeacherActivity.class);
			intent.putExtra("PaperId", item.getHgid());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_create_homework:
			Intent intent = new Intent(this, WorkCreateHomeworkActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_check_homework:
			Intent intent2 = new Intent(this, WorkListTeacherActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private void getHomeWorkList() {
		if (!isRequesting) {
			isRequesting = true;
			NewHomeWorkManager homeWorkManager = new NewHomeWorkManager();
			homeWorkManager
					.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<NewHomeworkList>() {

						@Override
						public void OnStart() {

						}

						@Override
						public void OnError(String error) {
							if (!TextUtils.isEmpty(error) && !isFinishing()) {
								Toast.makeText(WorkTeacherHomeActivity.this,
										error, Toast.LENGTH_SHORT).show();
							}
							mScrollView.onRefreshComplete();
							isRequesting = false;
						}

						@Override
						public void OnEnd(NewHomeworkList result) {
							mListView.hideLoadingView();
							mScrollView.onRefreshComplete();
							if (result != null) {
								// A null or empty list keeps the items already shown instead of
								// clearing them.
								if (result.getHomeWorkItems() != null
										&& result.getHomeWorkItems().size() > 0) {
									List<NewHomeWorkItem> items = result
											.getHomeWorkItems();
									mWorkList.clear();
									mWorkList.addAll(items);
									mHomeWorkAdapter.setList(mWorkList);
								}
							}
							isRequesting = false;
						}
					});
			// Called with the same fixed arguments every time, so each refresh repeats one request
			// and the result always replaces the list.
			homeWorkManager.homeWork(1, 5, mUserId, mUserType);
		}
	}

	/**
	 * EventBus delivers any posted Bundle here on the main thread; only the matching key and value
	 * trigger a refresh.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			if ("success".equals(bundle.getString("work_create_success"))) {
				refreshData();
				return;
			}
		}
	}
}
