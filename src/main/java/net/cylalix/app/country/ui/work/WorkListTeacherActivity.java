/*
 * Lists the signed-in teacher's sent work through NewHomeWorkManager, 10 rows per page. A
 * pull-down reloads page 1 and the list's load-more asks for the next page. isRequesting allows
 * only one request at a time. A tapped row opens the detail screen that matches its fromType and
 * hwType. EventBus messages reload the list after a new publish or update a row's submit state.
 * The listener is registered in onCreate and removed in onDestroy.
 */
package net.cylalix.app.country.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;

/**
 * "检查作业": all the work the teacher has sent (guidance, homework, notices, checks), page by
 * page, newest first. A row opens its detail screen as on WorkTeacherHomeActivity.
 */
public class WorkListTeacherActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * A page with fewer rows than this is taken as the last one.
	 */
	private static final int PAGE_SIZE = 10;

	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private ArchivesAutoListView mListView;
	private HomeWorkAdapter mHomeWorkAdapter;
	private final List<NewHomeWorkItem> mWorkList = new ArrayList<NewHomeWorkItem>();
	private String mUserId;
	private String mUserType;
	/**
	 * Last page that returned rows. Load-more asks for the next one.
	 */
	private int mPage = 1;
	private boolean isRequesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_list_teacher_activity);
		// The user id and type are read from the stored "eyu.user" object and used for every page
		// request.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = user.getPersonid();
		mUserType = user.getUsertype();
		((TextView) findViewById(R.id.title)).setText("检查作业");
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);

		mHomeWorkAdapter = new HomeWorkAdapter(this, mWorkList, mUserType);
		mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
		// Only pull-down refresh is enabled here. Further pages come from the list's own load-more
		// listener.
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = mScrollView.getRefreshableView();
		mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int count) {
				requestList(mPage + 1);
			}
		});
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
				requestList(1);
			}
		});
		mListView.setAdapter(mHomeWorkAdapter);
		mListView.setOnItemClickListener(this);
		EventBus.getDefault().register(this);
		// Calls setRefreshing after half a second. That shows the header and, through the refresh
		// listener, loads page 1.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mScrollView.setRefreshing();
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void requestList(final int page) {
		// A refresh or load-more that arrives while a request is running is dropped, not queued.
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		NewHomeWorkManager manager = new NewHomeWorkManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<NewHomeworkList>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error) && !isFinishing()) {
					Toast.makeText(WorkListTeacherActivity.this, error, Toast.LENGTH_SHORT).show();
				}
				mScrollView.onRefreshComplete();
				mListView.hideLoadingView();
				isRequesting = false;
			}

			@Override
			public void OnEnd(NewHomeworkList result) {
				mScrollView.onRefreshComplete();
				List<NewHomeWorkItem> items = result == null ? null : result.getHomeWorkItems();
				// Page 1 replaces the list, while later pages append to it.
				if (page == 1) {
					mWorkList.clear();
				}
				if (items != null) {
					mWorkList.addAll(items);
					// mPage advances only when rows arrived, so a null reply lets the next
					// load-more ask for the same page again.
					mPage = page;
				}
				// For example, 10 rows means more may follow and 7 rows means the end.
				boolean hasMore = items != null && items.size() >= PAGE_SIZE;
				mHomeWorkAdapter.setHasMoreData(hasMore);
				mListView.hideLoadingView();
				mHomeWorkAdapter.setList(mWorkList);
				isRequesting = false;
			}
		});
		manager.homeWork(page, PAGE_SIZE, mUserId, mUserType);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh header
		int index = position - 1;
		// The index check also ignores taps on a footer row past the last item.
		if (index < 0 || index >= mWorkList.size()) {
			return;
		}
		NewHomeWorkItem item = mWorkList.get(index);
		String fromType = item.getFromType();
		// fromType "1" is guidance and "2" is homework. For "2", t4 opens the notice screen and t1
		// to t3 open the homework detail. "3" is a check opened by its hgid. Other values do
		// nothing.
		if ("1".equals(fromType)) {
			WorkGuidanceDetailActivity.launch(this, item);
		} else if ("2".equals(fromType)) {
			String type = item.getHwType();
			if ("t4".equals(type)) {
				WorkNotificationDetailActivity.launch(this, item);
			} else if ("t1".equals(type) || "t2".equals(type) || "t3".equals(type)) {
				WorkDetailActivity.launch(this, item);
			}
		} else if ("3".equals(fromType)) {
			Intent intent = new Intent(this, ExamDetailTeacherActivity.class);
			intent.putExtra("PaperId", item.getHgid());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		}
	}

	/**
	 * Keeps the rows up to date: a new publish reloads the list; the detail screens' "submitSuccess"
	 * (hwId, hasSubmit) and the check screen's "exam_submitSuccess" (hwId, hasSubmit, rightNum)
	 * update the submit state of the row of that work.
	 */
	public void onEventMainThread(Bundle bundle) {
		// greenrobot EventBus calls this by its name on the main thread for every posted Bundle.
		if (bundle == null) {
			return;
		}
		// A publish success reloads from page 1 through the refresh header and changes no rows.
		if ("success".equals(bundle.getString("work_create_success"))) {
			mScrollView.setRefreshing();
			return;
		}
		boolean submit = bundle.getBoolean("submitSuccess", false);
		boolean examSubmit = bundle.getBoolean("exam_submitSuccess", false);
		if (!submit && !examSubmit) {
			return;
		}
		String hwId = bundle.getString("hwId");
		for (NewHomeWorkItem item : mWorkList) {
			if (hwId != null && hwId.equals(item.getHgid())) {
				// If hasSubmit is missing, the row keeps its own value. Every row with a matching
				// hgid is updated.
				item.setHasSubmit(bundle.getInt("hasSubmit", item.getHasSubmit()));
				if (examSubmit) {
					// For a check, a missing rightNum is read as 0.
					item.setRightNum(String.valueOf(bundle.getInt("rightNum")));
				}
			}
		}
		mHomeWorkAdapter.notifyDataSetChanged();
	}
}
