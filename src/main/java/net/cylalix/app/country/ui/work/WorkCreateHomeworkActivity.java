/*
 * Lets a teacher set homework across three tabs in a ViewPager: two course-choosing fragments and
 * one homework fragment, while the activity itself loads the data they share. On create it reads
 * the logged-in user, builds the pager, then requests the textbook list. A successful textbook
 * response picks the user's last-used book and chains a chapter request for it. Chapter results
 * fill the public book, chapter and node lists, after which a Bundle flagged "WorkChapterRefresh"
 * is posted on EventBus. The selected book id is saved per user in onPause and read back after the
 * next book load, and an added book arrives as an EventBus Bundle that is selected and reloaded.
 */
package net.cylalix.app.country.ui.work;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.WorkBookBean;
import net.cylalix.app.country.entity.WorkChapterBean;
import net.cylalix.app.country.entity.WorkChapterNode;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.WorkQueryBookManager;
import net.cylalix.app.country.manager.WorkQueryChapterManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.widget.PagerSlidingTabStrip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布置作业主页面
 */
public class WorkCreateHomeworkActivity extends BaseActivity implements View.OnClickListener,
        WorkChooseCourseFragment.OnFragmentInteractionListener,
        WorkCreateHomeworkFragment.OnFragmentInteractionListener {
    //在线检测
    public static final int FRAGMENT_EXAM = 2;
    /**
     * Mode argument for the first tab's course fragment; FRAGMENT_EXAM goes to the second tab, in
     * the same order as mTitles.
     */
    public static final int FRAGMENT_GUIDANCE = 1;
    private JyUser mJyUser;

    /**
     * Person id of the logged-in user, sent with the textbook request and appended to the
     * preference key that stores the last chosen book.
     */
    private String mUserId;

    //滑动导航部分相关参数
    private ViewPager mViewPager;
    private MyPagerAdapter mAdapter;
    private PagerSlidingTabStrip mTabs;
    /**
     * Tab titles are looked up by the same position as mFragments, so the two arrays must keep the
     * same length and order.
     */
    private String[] mTitles = {"课前导学", "在线检测", "课后作业"};
    /**
     * Built once when the activity object is constructed; the adapter hands out these exact
     * instances rather than creating new ones in getItem.
     */
    private Fragment[] mFragments = {
            WorkChooseCourseFragment.newInstance(FRAGMENT_GUIDANCE),
            WorkChooseCourseFragment.newInstance(FRAGMENT_EXAM),
            WorkCreateHomeworkFragment.newInstance("", "")
    };
    public int mScreenHeight;
    //数据相关
    public List<WorkBookBean> mBookList = new ArrayList<>();
    /**
     * Filled together with mNodeList in getChapterData, one bean and one node per chapter entry in
     * the same order, and cleared together before each chapter load.
     */
    public List<WorkChapterBean> mChapterList = new ArrayList<>();
    public List<WorkChapterNode> mNodeList = new ArrayList<>();
    /**
     * Position in mBookList of the selected book; it picks the textbook whose chapters are loaded
     * and the id saved in onPause.
     */
    public int mBookIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_create_homework_activity);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives Bundles for
        // the whole life of the activity.
        EventBus.getDefault().register(this);
        initParams();
        initViews();
        initViewPager();
        // Runs after initParams because the book request is sent with mUserId.
        getBookData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause so the chosen book is stored whenever the screen is left;
        // nothing is written when no books were loaded.
        saveLastBook();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initParams() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // A user object must already be stored under "eyu.user", since getPersonid is called on
        // the cast result directly.
        mUserId = mJyUser.getPersonid();
        mScreenHeight = DisplayUtil.getScreenHeight(this);
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("布置作业");
    }

    private void initViewPager() {
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTabs.setShouldExpand(true);
        mTabs.setTabPaddingLeftRight(14);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // With three pages, a limit of 2 keeps every page's fragment alive from any position, so
        // switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        mTabs.setViewPager(mViewPager);
        mTabs.setOnPageChangeListener(new MyPagerChangeListener());
    }

    //缓存上次选择的教材
    private void saveLastBook() {
        // The guard avoids calling get on an empty list; otherwise mBookIndex must be a valid
        // index into mBookList.
        if (mBookList.isEmpty())
            return;
        WorkBookBean bookBean = mBookList.get(mBookIndex);
        String id = bookBean.getId();
        // Keyed by user id, so different users on the same device each keep their own last book.
        EyuPreference.I().putString("LastBookId_" + mUserId, id);
    }

    private void readLastBook() {
        // An empty default means no saved book; then mBookIndex keeps its current value, as it
        // also does when the saved id is not in the new list.
        String id = EyuPreference.I().getString("LastBookId_" + mUserId, "");
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < mBookList.size(); i++) {
                if (mBookList.get(i).getId().equals(id)) {
                    mBookIndex = i;
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    //查询教材列表，优先选中上次使用的教材
    private void getBookData() {
        // The loading dialog shown in OnStart is left open when books exist, because
        // getChapterData then reuses it and closes it in its own OnEnd; every other outcome closes
        // it here.
        WorkQueryBookManager manager = new WorkQueryBookManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(String result) {

                // Cleared before parsing, so a failed or non-matching response leaves the book
                // list empty rather than stale.
                mBookList.clear();
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a "result" field equal to "000000" is read as carrying book data;
                        // any other value just closes the dialog.
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONArray pulishArray = jsonObject.optJSONArray("data");
                            List<WorkBookBean> tempList = WorkBookBean.paserList(pulishArray);
                            mBookList.addAll(tempList);
                            // Must run after the new list is filled, since it searches that list
                            // for the saved book id.
                            readLastBook();
                            if (!mBookList.isEmpty()) {
                                getChapterData(mBookList.get(mBookIndex).getTextbookId());
                            } else {
                                // With no books there is no chapter request, so the refresh event
                                // is posted here instead of from getChapterData.
                                notifyWorkChapterRefresh();
                                if (!isFinishing()) {
                                    dismissdialog();
                                }
                            }

                        } else {
                            if (!isFinishing()) {
                                dismissdialog();
                            }
                        }
                    } catch (JSONException e) {
                        if (!isFinishing()) {
                            dismissdialog();
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (!isFinishing()) {
                        dismissdialog();
                    }
                }
            }
        });
        manager.send(mUserId);
    }

    //先查询book,再查询chapter
    public void getChapterData(String textbookId) {
        WorkQueryChapterManager manager = new WorkQueryChapterManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                // Skips opening a second dialog while getBookData's dialog is still showing, which
                // is the case when this call is chained from a book load.
                if (!isFinishing() && !isDialogShowing()) {
                    showDialog("请稍候");
                }
            }

            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                // Both lists are cleared before parsing, so an unparsable or non-matching response
                // refreshes listeners with empty chapter data.
                mChapterList.clear();
                mNodeList.clear();
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject dataJson = jsonObject.optJSONObject("data");
                            JSONArray pulishArray = dataJson.optJSONArray("list");
                            if (pulishArray != null) {
                                for (int i = 0; i < pulishArray.length(); i++) {
                                    JSONObject temp = pulishArray.optJSONObject(i);
                                    WorkChapterBean bean = WorkChapterBean.paserBean(temp);
                                    // Each node carries its own chapter id and parent chapter id,
                                    // so the flat list can be linked into a chapter tree by
                                    // matching parentId to _id.
                                    WorkChapterNode node = new WorkChapterNode();
                                    node.set_id(bean.getChapterId());
                                    node.setParentId(bean.getChapterPid());
                                    node.setBean(bean);
                                    mNodeList.add(node);
                                    mChapterList.add(bean);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Posted after every completed response, including unparsable ones and
                // non-matching result codes; OnError does not post it.
                notifyWorkChapterRefresh();
            }
        });
        manager.send(textbookId);
    }

    /**
     * Uses a Bundle as the event type; onEventMainThread in this class also receives it and
     * ignores it because it lacks "WorkAddBookSuccess".
     */
    private void notifyWorkChapterRefresh() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("WorkChapterRefresh", true);
        EventBus.getDefault().post(bundle);
    }

    /**
     * Posted after a newly added book has been inserted and selected, with "isAddBook" set to
     * true.
     */
    private void notifyAddBook() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAddBook", true);
        EventBus.getDefault().post(bundle);
    }

    /**
     * fragment之间通讯
     */

    public void onEventMainThread(Bundle bundle) {
        // Every Bundle posted on the bus arrives here, including this class's own refresh events;
        // getBoolean returns false for a missing key, so only add-book bundles act.
        if (bundle != null) {
            boolean addBookSuccess = bundle.getBoolean("WorkAddBookSuccess");
            if (addBookSuccess) {//添加教辅成功刷新教辅和章节列表
                WorkBookBean bean = (WorkBookBean) bundle.getSerializable("WorkBookBean");
                // The new book goes to the front and index 0 is selected, so its chapters load
                // next and it becomes the book saved in onPause.
                mBookList.add(0, bean);
                mBookIndex = 0;
                getChapterData(mBookList.get(mBookIndex).getTextbookId());
                notifyAddBook();
            }

        }
    }

    /**
     * Set as the tab strip's page listener; all three callbacks do nothing, so paging is handled
     * by the strip and pager alone.
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int fragmentIndex) {
            // Returns the pre-built instance at that position; FragmentPagerAdapter calls this
            // only when the fragment manager has no fragment for the position yet.
            return mFragments[fragmentIndex];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public int getCount() {
            // The page count follows mFragments, and getPageTitle indexes mTitles with the same
            // positions.
            return mFragments.length;
        }
    }
}
