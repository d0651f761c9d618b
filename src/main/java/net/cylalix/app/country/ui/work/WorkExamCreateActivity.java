/*
 * Shows a paged, filterable list of questions for one chapter and lets the user pick questions to
 * build a paper, then opens a preview of the picks. onCreate reads the launch extras and the
 * cached user, fills the type and difficulty filters, wires the views and starts a pull-to-refresh
 * that loads page 1 through getQualityQuestion; getQuestionPoint separately fills the
 * knowledge-point filter. mQuestionList is the adapter's data, and mJoinQuestionList and
 * mJoinQuestionIdList hold the picked beans and their ids in the same order. Bundles posted on
 * EventBus by other screens change the picks or close this screen.
 */
package net.cylalix.app.country.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import net.cylalix.app.country.entity.WorkQualityQuestionBean;
import net.cylalix.app.country.entity.WorkQuatilyQuestionPointBean;
import net.cylalix.app.country.entity.WorkResponse;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.WorkExamManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.work.adapter.WorkExamQuestionAdapter;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.widget.SimpleBaseAdapter;
import net.cylalix.app.country.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷创建页
 */
public class WorkExamCreateActivity extends BaseActivity implements View.OnClickListener {

    private TextView mEmptyTv;
    private TextView mBottomTv;

    private TextView mFilterTv1;
    private TextView mFilterTv2;
    private TextView mFilterTv3;

    private JyUser mJyUser;

    private String mUserId;
    private String mPeriodId;
    private String mChapterId;
    private String mChapterName;
    private String mSubjectId;
    private String mSubjectName;
    private String mTextbookId;
    private String mTextbookName;
    /**
     * Sent to the server inverted in getQuestionPoint: true becomes "0" and false becomes "1".
     */
    private boolean isLeaf;

    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;
    private WorkExamQuestionAdapter mQuestionAdapter;
    /**
     * The same list instance is handed to the adapter in initViews, so it is only changed in place
     * with clear and addAll, never reassigned.
     */
    private List<WorkQualityQuestionBean> mQuestionList = new ArrayList<>();
    /**
     * Kept in step with mJoinQuestionIdList: each add or remove is paired, and onEventMainThread
     * removes from both by one index, which only works while both hold the same order.
     */
    private List<WorkQualityQuestionBean> mJoinQuestionList = new ArrayList<>();

    /**
     * Index 0 is a made-up "全部" entry with no point id; mPointList holds the names in the same
     * order, so mPointIndex addresses both lists.
     */
    private List<WorkQuatilyQuestionPointBean> mQuestionPointList = new ArrayList<>();

    private List<String> mJoinQuestionIdList = new ArrayList<>();

    private static final int FIRST_PAGE = 1;
    /**
     * Page number last reported by the server; a load-more request asks for this value plus one.
     */
    private int mCurrPage = 1;
    /**
     * Stops a second question request while one is in flight; cleared in both OnError and OnEnd.
     */
    private boolean isRequesting = false;

    /**
     * In each filter list position 0 is "全部", meaning that filter is not applied.
     */
    private List<String> mCateList = new ArrayList<>();
    private List<String> mDegreeList = new ArrayList<>();
    private List<String> mPointList = new ArrayList<>();
    private Dialog mFilterDialog;
    /**
     * Selected positions in the filter lists, used both to highlight the dialog row and to build
     * the request; all three go back to 0 when the knowledge points load.
     */
    private int mCateIndex;
    private int mDegreeIndex;
    private int mPointIndex;

    /**
     * The filter tab currently drawn as selected, or null when none is.
     */
    private TextView mLastClickedFilterTv;

    /**
     * The extra keys written here must match the ones initData reads back.
     */
    public static void launch(Context context, String periodId, String chapterId,
                              boolean isLeaf, String chapterName, String subjectId, String subjectName,
                              String textbookId, String textbookName) {
        Intent intent = new Intent(context, WorkExamCreateActivity.class);
        intent.putExtra("PeriodId", periodId);
        intent.putExtra("ChapterId", chapterId);
        intent.putExtra("IsLeaf", isLeaf);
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
        setContentView(R.layout.work_exam_create_activity);
        // Registers for the Bundle events handled in onEventMainThread; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this);
        // initData must come before initTitleView, which shows mChapterName, and initViews must
        // come before refreshData, which uses mScrollView.
        initData();
        initParams();
        initFilterData();
        initTitleView();
        initViews();
        // Starts the first page load through the refresh listener, after a short delay.
        refreshData();
        // Runs alongside the question load; until it returns mPointList is empty, so the
        // knowledge-point dialog has no rows.
        getQuestionPoint();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        if(intent != null) {
            mPeriodId = intent.getStringExtra("PeriodId");
            mChapterId = intent.getStringExtra("ChapterId");
            isLeaf = intent.getBooleanExtra("IsLeaf", false);
            mChapterName = intent.getStringExtra("ChapterName");
            mSubjectId = intent.getStringExtra("SubjectId");
            mSubjectName = intent.getStringExtra("SubjectName");
            mTextbookId = intent.getStringExtra("TextbookId");
            mTextbookName = intent.getStringExtra("TextbookName");
        }
    }

    private void initParams() {
        // Reads the user cached under "eyu.user"; the cast assumes the stored object is a JyUser.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
    }

    /**
     * The order of entries is part of the request mapping: getQualityQuestion turns type position
     * 1 into "t0" and 2 into "t1", and difficulty position i into a score range. The lists are
     * cleared first so a repeat call does not duplicate entries.
     */
    private void initFilterData() {
        mCateList.clear();
        mDegreeList.clear();

        mCateList.add("全部");
        mCateList.add("单选题");
        mCateList.add("多选题");

        mDegreeList.add("全部");
        mDegreeList.add("容易");
        mDegreeList.add("较易");
        mDegreeList.add("一般");
        mDegreeList.add("较难");
        mDegreeList.add("困难");
    }

    private void initTitleView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.title);
        if(mChapterName != null) {
            titleTv.setText(mChapterName);
        }

        mBottomTv = (TextView) findViewById(R.id.tv_bottom);
        mBottomTv.setOnClickListener(this);
        // Nothing is selected yet, so this hides the bottom bar at start.
        setBottomVisible();

        mFilterTv1 = (TextView) findViewById(R.id.tv_filter1);
        mFilterTv2 = (TextView) findViewById(R.id.tv_filter2);
        mFilterTv3 = (TextView) findViewById(R.id.tv_filter3);
        mFilterTv1.setOnClickListener(this);
        mFilterTv2.setOnClickListener(this);
        mFilterTv3.setOnClickListener(this);
    }

    private void initViews() {
        mEmptyTv = (TextView) findViewById(R.id.tv_empty);

        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载更多作业");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");

        mListView = mScrollView.getRefreshableView();
        // Load-more passes mCurrPage with isLoadMore true, so getQualityQuestion requests the next
        // page; the widget's currentPage argument is not used.
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int currentPage) {
                getQualityQuestion(mCurrPage, true);
            }
        });

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                // A pull restarts from page 1 without the load-more increment; OnEnd then clears
                // the list because the server reports pageNum 1.
                mCurrPage = FIRST_PAGE;
                getQualityQuestion(mCurrPage, false);
            }
        });

        mQuestionAdapter = new WorkExamQuestionAdapter(this,
                mQuestionList, new MyAdapterClickedListener());
        mListView.setAdapter(mQuestionAdapter);
    }

    /**
     * Hides the bar when nothing is picked, otherwise shows the count, e.g. three picks give
     * "预览习题(已选3题)".
     */
    private void setBottomVisible() {
        if(mJoinQuestionList.isEmpty()) {
            mBottomTv.setVisibility(View.GONE);
        } else {
            mBottomTv.setVisibility(View.VISIBLE);
            String str = "预览习题(已选%s题)";
            mBottomTv.setText(String.format(str, mJoinQuestionList.size()));
        }
    }

    /**
     * Receives the adapter's row button callbacks; positions index mQuestionList.
     */
    class MyAdapterClickedListener implements WorkExamQuestionAdapter.OnBtnClickedListener {

        @Override
        public void onAddOrDeleteBtnClicked(int position, String quesId) {
            // Membership is decided by the id list, and the bean's join flag, the bean list and
            // the id list are all changed together so the adapter and the preview agree.
            WorkQualityQuestionBean questionBean = mQuestionList.get(position);
            if(mJoinQuestionIdList.contains(quesId)) { //existed, delete it
                questionBean.setIsJoin(0);
                mJoinQuestionList.remove(questionBean);
                mJoinQuestionIdList.remove(quesId);
            } else {//not existed, add it
                questionBean.setIsJoin(1);
                mJoinQuestionList.add(questionBean);
                mJoinQuestionIdList.add(quesId);
            }

            setBottomVisible();
        }

        @Override
        public void onAnalysisClicked(int currPosition, String quesId) {
            WorkQualityQuestionBean questionBean = mQuestionList.get(currPosition);
            // Passes the bean and its list position to the analysis screen.
            WorkExamAnalysisActivity.launch(WorkExamCreateActivity.this, questionBean, currPosition);
        }
    }


    /**
     * Posts setRefreshing after 200 ms on a Handler made on the calling thread; both startup and
     * filter changes reload the list this way, through the onRefresh listener set in initViews.
     */
    private void refreshData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.setRefreshing();
            }
        }, 200);
    }

    /**
     * Builds a new dialog on every call. It is placed 105 dp below the top of the window and made
     * tall enough to reach the bottom: if dip2px gives 315 px, the screen is 1920 px and the
     * status bar ends at 75 px, minHeight is 1920 - 315 - 75 = 1530.
     */
    private void initFilterDialog() {
        mFilterDialog = new Dialog(this, R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.work_exam_create_filter_dialog, null);
        int height = DisplayUtil.dip2px(this, 105.0F);

        //状态栏高度
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // A width larger than any screen, so the sheet stretches to the full dialog width.
        layout.setMinimumWidth(10000);
        int minHeight = DisplayUtil.getScreenHeight(this) - height - frame.top;
        layout.setMinimumHeight(minHeight);

        LinearLayout layout1 = (LinearLayout) layout.findViewById(R.id.layout1);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) layout1.getLayoutParams();
        // Gives the inner container the same height as the root so it fills the space below the
        // offset.
        params1.height = minHeight;

        Window dialogWindow = mFilterDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Dims nothing, so the content above the sheet stays as it was.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Anchors the window at the top left so lp.y moves it down by exactly the 105 dp offset.
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        lp.x = 0;
        lp.y = height;
        dialogWindow.setAttributes(lp);
        mFilterDialog.onWindowAttributesChanged(lp);
        mFilterDialog.setCanceledOnTouchOutside(true);
        mFilterDialog.setContentView(layout);

        mFilterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Puts the filter tab back to its grey, arrow-down look however the dialog closes.
                cleanLastSelectedFilterTV();
            }
        });

        // A touch that reaches the root layout rather than the list closes the dialog; returning
        // false leaves the event unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mFilterDialog.dismiss();
                return false;
            }
        });
    }

    /**
     * Filter row adapter that colours the row at the given index green and all others dark grey;
     * the index is fixed when the adapter is built.
     */
    class MyFilterAdapter extends SimpleBaseAdapter<String>{
        private int index;
        public MyFilterAdapter(Context mContext, List<String> data, int index) {
            super(mContext, data);
            this.index = index;
        }

        @Override
        public int getItemResource() {
            return R.layout.work_exam_create_filter_item;
        }

        @Override
        public View getItemView(int position, View convertView, SimpleBaseAdapter<String>.ViewHolder holder) {
            TextView titleTv = (TextView) holder.getView(R.id.tv);
            titleTv.setText(data.get(position));
            if(position == index) {
                titleTv.setTextColor(Color.parseColor("#45c018"));
            } else {
                titleTv.setTextColor(Color.parseColor("#212121"));
            }
            return convertView;
        }

    }

    /**
     * Clears the previous tab first, so at most one tab is green with the shrink-up icon at a
     * time.
     */
    private void setSelectedFilterTV(TextView tv) {
        cleanLastSelectedFilterTV();
        tv.setTextColor(0xFF45C018);

        Drawable down = getResources().getDrawable(R.drawable.icon_work_extra_shrinkup);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, down, null);
        mLastClickedFilterTv = tv;
    }

    /**
     * Resets the grey text and down arrow, then forgets the tab so a second call does nothing.
     */
    private void cleanLastSelectedFilterTV() {
        if(mLastClickedFilterTv != null) {
            mLastClickedFilterTv.setTextColor(0xFF888888);

            Drawable down = getResources().getDrawable(R.drawable.icon_exam_arrow_down);
            mLastClickedFilterTv.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, down, null);
            mLastClickedFilterTv = null;
        }
    }

    /**
     * The dialog is rebuilt each time, and selectedIndex marks the current choice for the tab that
     * opened it.
     */
    private void showFilterDialog(final TextView tv, List<String> filterList, int selectedIndex) {
        initFilterDialog();
        setSelectedFilterTV(tv);

        ListView listview = (ListView) mFilterDialog.findViewById(R.id.list_view);
        MyFilterAdapter adapter = new MyFilterAdapter(this, filterList, selectedIndex);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The id of the tab that opened the dialog picks which index the row position
                // updates: filter1 sets the knowledge point, filter2 the question type, filter3
                // the difficulty.
                switch (tv.getId()) {
                    case R.id.tv_filter1:
                        Log.i("peng", "tv_filter1---> position = " + position);
                        mPointIndex = position;
                        break;
                    case R.id.tv_filter2:
                        Log.i("peng", "tv_filter2---> position = " + position);
                        mCateIndex = position;
                        break;
                    case R.id.tv_filter3:
                        Log.i("peng", "tv_filter3---> position = " + position);
                        mDegreeIndex = position;
                        break;
                }
                // Reloads from page 1 with the new filter, because the refresh listener resets
                // mCurrPage.
                refreshData();
                mFilterDialog.dismiss();
            }
        });

        if(!mFilterDialog.isShowing()) {
            mFilterDialog.show();
        }
    }

    /**
     * Called at the end of every question request, so the empty text follows whatever
     * mQuestionList holds then.
     */
    private void setEmptyViewVisible() {
        if(mQuestionList.isEmpty()) {
            mEmptyTv.setVisibility(View.VISIBLE);
        } else {
            mEmptyTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bottom:
                // Hands the current picks to the preview screen along with the chapter, subject
                // and textbook details.
                WorkExamPreviewActivity.launch(this, mJoinQuestionList, mPeriodId,
                        mChapterId, mChapterName, mSubjectId, mSubjectName, mTextbookId, mTextbookName);
                break;
            case R.id.leftBtn:
                finish();
                break;
            case R.id.tv_filter1:
                showFilterDialog(mFilterTv1, mPointList, mPointIndex);
                break;
            case R.id.tv_filter2:
                showFilterDialog(mFilterTv2, mCateList, mCateIndex);
                break;
            case R.id.tv_filter3:
                showFilterDialog(mFilterTv3, mDegreeList, mDegreeIndex);
                break;
        }
    }

    /**
     * 获取知识点
     */
    private void getQuestionPoint() {
        // Errors and non-success results are ignored here, leaving the point filter as it was.
        WorkExamManager mWorkManager = new WorkExamManager();
        mWorkManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String errMsg) {

            }

            @Override
            public void OnEnd(WorkResponse response) {
                // "000000" is the result code treated as success here and in getQualityQuestion.
                if (response == null || response.getResult() == null) return;
                if(response.getResult().equals("000000")) {
                    String jsonData = response.getData();
                    try {
                        JSONObject jo = new JSONObject(jsonData);
                        JSONArray listLJarrays = jo.optJSONArray("list");
                        mQuestionPointList.clear();
                        mPointList.clear();

                        // Prepends the "全部" entry with no id, then the parsed points, and copies
                        // their names into mPointList in the same order.
                        WorkQuatilyQuestionPointBean bean = new WorkQuatilyQuestionPointBean();
                        bean.setPointName("全部");
                        mQuestionPointList.add(bean);
                        mQuestionPointList.addAll(WorkQuatilyQuestionPointBean.paserList(listLJarrays));

                        for (int i = 0; i < mQuestionPointList.size(); i++) {
                            mPointList.add(mQuestionPointList.get(i).getPointName());
                        }

                        // Resets every filter to "全部", so the next request after the points arrive
                        // is unfiltered.
                        mPointIndex = 0;
                        mCateIndex = 0;
                        mDegreeIndex = 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        String isLserf = "1";
        if(isLeaf) isLserf = "0";

        mWorkManager.getQuestionPoint(mChapterId, isLserf);
    }

    /**
     * 获取列表信息
     */
    private void getQualityQuestion(int pageNo, boolean isLoadMore) {
        // Drops the call while another request is running, so overlapping refreshes or load-mores
        // do not mix pages.
        if(isRequesting) return;
        isRequesting = true;
        final WorkExamManager mWorkManager = new WorkExamManager();
        mWorkManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String errMsg) {
                if(!TextUtils.isEmpty(errMsg)) {
                    if(!isFinishing()) {
                        Toast.makeText(WorkExamCreateActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                if(!isFinishing()) {
                    mScrollView.onRefreshComplete();
                }
                isRequesting = false;
                setEmptyViewVisible();
            }

            @Override
            public void OnEnd(WorkResponse response) {
                // Stops the loading indicators only while the activity is alive; the data handling
                // below runs either way.
                if(!isFinishing()) {
                    mListView.hideLoadingView();
                    mScrollView.onRefreshComplete();
                }
                if (response != null && response.getResult() != null) {
                    if(response.getResult().equals("000000")) {
                        String jsonData = response.getData();
                        try {
                            JSONObject jo = new JSONObject(jsonData);
                            JSONArray listLJarrays = jo.optJSONArray("list");
                            int currPage = jo.optInt("pageNum");
                            int maxPageInt = jo.optInt("pages");

                            // pageNum 2 with pages 5 allows more loading and pageNum 5 with pages
                            // 5 ends it; a pageNum above pages leaves the flag unchanged.
                            if (currPage == maxPageInt) {
                                if (mQuestionAdapter != null) {
                                    mQuestionAdapter.setHasMoreData(false);
                                }
                            } else if (currPage < maxPageInt) {
                                if (mQuestionAdapter != null) {
                                    mQuestionAdapter.setHasMoreData(true);
                                }
                            }

                            // Storing the server's page makes the next load-more ask for pageNum +
                            // 1.
                            mCurrPage = currPage;

                            // Page 1 replaces the list and later pages append to it.
                            if (currPage == FIRST_PAGE) {
                                mQuestionList.clear();
                            }

                            List<WorkQualityQuestionBean> newQuestionList = WorkQualityQuestionBean.paserList(listLJarrays);

                            // Sets each new question's join flag from the picked id list, so picks
                            // made before a refresh or filter change still show as picked.
                            for(int i = 0; i < newQuestionList.size(); i++) {
                                WorkQualityQuestionBean newBean = newQuestionList.get(i);
                                if (mJoinQuestionIdList.contains(newBean.getQuesId())) {
                                    newBean.setIsJoin(1);
                                }else {
                                    newBean.setIsJoin(0);
                                }
                            }

                            mQuestionList.addAll(newQuestionList);

                            if (mQuestionAdapter != null) {
                                mQuestionAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // A response with a result other than success only shows a generic failure
                        // toast; the list is left as it was.
                        Toast.makeText(WorkExamCreateActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
                setEmptyViewVisible();
                isRequesting = false;
            }
        });

        // Load-more asks for the page after the last one loaded, e.g. mCurrPage 2 requests "3".
        if(isLoadMore) pageNo += 1;

        String minDegree = null;
        String maxDegree = null;
        String knowledgeIds;//题目知识点ID(treetype=1时必填，否则可不填)
        String treeType;
        String questypeId = "t0,t1";

        // With "全部" the request uses treeType "2" and no knowledge ids; otherwise treeType "1"
        // with the chosen point's id, read from mQuestionPointList at the same index as the dialog
        // row.
        if(mPointIndex == 0) {
            treeType = "2";
            knowledgeIds = null;
        } else {
            treeType = "1";
            knowledgeIds = mQuestionPointList.get(mPointIndex).getPointId();
        }

        // Type position 0 asks for both types, 1 for "t0" only and 2 for "t1" only.
        if(mCateIndex == 0) {
            questypeId = "t0,t1";
        } else if(mCateIndex == 1) {
            questypeId = "t0";
        } else if(mCateIndex == 2) {
            questypeId = "t1";
        }

        // Difficulty position i maps to the range 1 - 0.2i up to 1 - 0.2(i - 1), after casting to
        // float: "容易" (1) gives "0.8" to "1.0", "一般" (3) gives "0.4" to "0.6", "困难" (5) gives
        // "0.0" to "0.2"; position 0 sends no range.
        if(mDegreeIndex == 0) {
            minDegree = null;
            maxDegree = null;
        } else {
            for (int i = 1; i < mDegreeList.size(); i++) {
                if (mDegreeIndex == i) {
                    float min = (float) (1 - 0.2 * i);
                    float max = (float) (1 - 0.2 * (i - 1));
                    minDegree = String.valueOf(min);
                    maxDegree = String.valueOf(max);
                    break;
                }
            }
        }

        // The page number goes out as a string, and null filter values are passed through as null.
        mWorkManager.getQualityQuestion(String.valueOf(pageNo), mPeriodId, mSubjectId, treeType,
                mChapterId, knowledgeIds, questypeId, minDegree, maxDegree);
    }

    /**
     * Handles Bundles posted on EventBus. A "work_create_success" value of "success" closes this
     * screen. Otherwise, only when "IsChangedQuestionChecked" is true, it either clears every pick
     * ("DeleteAllQuestion") or adds or removes the single "QuestionId" according to
     * "IsAddQuestion", and then refreshes the list and the bottom bar.
     */
    public void onEventMainThread(Bundle results) {
        if (results != null) {
            String createSuccess = results.getString("work_create_success");
            if(createSuccess != null && createSuccess.equals("success")) {
                finish();
            }else{
                boolean isChanged = results.getBoolean("IsChangedQuestionChecked", false);
                if(isChanged) {
                    boolean deletedAll = results.getBoolean("DeleteAllQuestion", false);
                    if(!deletedAll) {
                        boolean isPlus = results.getBoolean("IsAddQuestion", false);
                        String quesId = results.getString("QuestionId");
                        WorkQualityQuestionBean findBean = null;
                        // Looks for the question among the loaded rows; it may be missing if
                        // paging or a filter has dropped it from the list.
                        for(WorkQualityQuestionBean bean : mQuestionList) {
                            if(bean.getQuesId().equals(quesId)) {
                                findBean = bean;
                                break;
                            }
                        }

                        if(findBean != null) {
                            if(isPlus) {
                                findBean.setIsJoin(1);
                                mJoinQuestionIdList.add(quesId);
                                mJoinQuestionList.add(findBean);
                            } else {
                                findBean.setIsJoin(0);
                                mJoinQuestionIdList.remove(quesId);
                                mJoinQuestionList.remove(findBean);
                            }
                        } else {
                            // When the question is not loaded, only a removal can be applied: the
                            // shared index removes it from both pick lists, and an add for an
                            // unloaded question is ignored.
                            int index = mJoinQuestionIdList.indexOf(quesId);
                            if(index != -1) {
                                mJoinQuestionIdList.remove(index);
                                mJoinQuestionList.remove(index);
                            }
                        }
                    } else {
                        // Clears the flags on the picked beans as well as on the loaded rows, so
                        // picked questions that are no longer loaded do not keep a stale flag.
                        for(int i = 0; i < mJoinQuestionList.size(); i++) {
                            mJoinQuestionList.get(i).setIsJoin(0);
                        }
                        for(WorkQualityQuestionBean bean : mQuestionList) {
                            bean.setIsJoin(0);
                        }
                        mJoinQuestionList.clear();
                        mJoinQuestionIdList.clear();
                    }

                    if (mQuestionAdapter != null) {
                        mQuestionAdapter.notifyDataSetChanged();
                    }
                    setBottomVisible();
                }
            }
        }
    }

}
