/*
 * Shows a user's teaching resources, filtered by a selected textbook, a chapter branch and an
 * optional leaf section. On creation it restores the three selection indexes from per-user
 * preferences. It then loads the user's textbooks and chapter tree from the server and fills a
 * pull-to-refresh list with one of six resource categories, picked by the index held in
 * ResourcesFragment.self. A drop-down dialog under the selection bar switches book, branch or
 * leaf, deletes a textbook or opens the add-book screen, and closing it reloads the list when the
 * selection changed. Selection lives in mBookIndex, mChapterBranchIndex and mChapterLeafIndex,
 * which the query-building getters read; paging lives in mCurPageIndex and mTotalPageCount, which
 * all six request methods share.
 */
package net.cylalix.app.country.ui.resources;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView.OnLoadMoreListener;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.resources.adapter.ResourcesAdapter;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;
import net.cylalix.app.country.ui.resources.bean.ResourcesBookBean;
import net.cylalix.app.country.ui.resources.bean.ResourcesChapterBean;
import net.cylalix.app.country.ui.resources.bean.ResourcesChapterNode;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.SimpleBaseAdapter;
import net.cylalix.app.country.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the add-book button, the three selection bars, the search
 * bar and the dialog's add-book row all reach onClick below, told apart only by view id.
 */
public class MyResourcesFragment extends Fragment implements OnClickListener {
    private View mParentView;
    private LinearLayout layoutBook;
    private TextView tvBook, tvChapterBranch, tvChapterLeaf;
    private BaseActivity mActivity;
    /**
     * Textbooks of the current user, replaced as a whole by each successful textbook load. Every
     * selection index points into this list or into a book's chapter tree, so most readers check
     * for an empty list first.
     */
    public List<ResourcesBookBean> mBookList = new ArrayList<ResourcesBookBean>();
    private LinearLayout bookEmptyLayout;
    private LinearLayout emptyLayoutResource;
    private JyUser mJyUser;
    private String mUserId;
    
    /**
     * Selection indexes: the book into mBookList, the branch into that book's child chapters, the
     * leaf into the branch's children. A leaf index of -1 means the branch itself is selected; the
     * chapter getters and the leaf label both treat it as the no-leaf case. The three are saved
     * per user in onPause and restored on creation.
     */
    public int mBookIndex = 0;
    public int mChapterBranchIndex = 0;
    public int mChapterLeafIndex = -1;
    private ResourcesAdapter mAdapter;
    private ArchivesPullToRefreshAutoLoadListView mAutoLoadListView;
    /**
     * Pages start at 1. mTotalPageCount stays 0 until a page-1 response arrives, so the load-more
     * check refuses to go further before the first successful load.
     */
    private int mCurPageIndex; //当前页
    private int mTotalPageCount; //总页数
    private TextView tvEmptyTip;
    
    private ArrayList<ResourcesBean> mResList = new ArrayList<ResourcesBean>();
    /**
     * Set only by the all-resources request. The load-more handler checks it so that scrolling
     * cannot start another page while that request runs; the other five request methods never
     * touch it.
     */
    private boolean isRequesting = false;
    /**
     * Raised by one for each all-resources request; a callback whose captured number no longer
     * equals it belongs to an older request.
     */
    private int mAllResRequestSeq = 0;
    /**
     * Static, so the flag is shared by every instance of this fragment. The selection handlers set
     * it and the dialog's dismiss listener consumes it, reloading the list once after the dialog
     * closes.
     */
    public static boolean needRefreshRes = false; //切换教材章节等 需要刷新列表
     
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = ((BaseActivity) getActivity());
        mParentView = getView();
        // Registered here and unregistered in onDestroyView, so onEventMainThread only receives
        // events while the view exists.
        EventBus.getDefault().register(this);
        // Order matters: initParams loads the user whose id forms the preference keys read by
        // readChapterIndex, and initViews binds tvEmptyTip and the list before either branch below
        // uses them.
        initParams();
        initViews();
        readChapterIndex();
        // A new instance has no books, so textbooks are fetched after a 100 ms delay. When books
        // were already loaded into this instance, the labels are redrawn from memory and only the
        // resource list is reloaded, after 500 ms.
        if (mBookList.size() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBookData();
                }
            }, 100);
        } else {
            tvEmptyTip.setVisibility(View.VISIBLE);
            refreshBookView();
            refreshChapterView();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshResList();
                }
            }, 500);
        }
    }
    public void onResume() {
        super.onResume();

    }   
    
    public void onPause() {
        super.onPause();
         // Saving on every pause means the next creation of this fragment restores the same book,
         // branch and leaf.
         saveChapterIndex();
    }
    
    private void initParams() {
        // Precondition: a user object must already be cached under this key, since getPersonid is
        // called on it directly. Its id feeds every request body and the preference keys.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mScreenHeight = DisplayUtil.getScreenHeight(getActivity());
    }
    
    private void initViews() {
        bookEmptyLayout = (LinearLayout) mParentView.findViewById(R.id.lay_book_empty);
        
        tvBook = (TextView) mParentView.findViewById(R.id.tv_chapter1);
        layoutBook = (LinearLayout) mParentView.findViewById(R.id.layout_chapter1);
        tvChapterBranch = (TextView) mParentView.findViewById(R.id.tv_chapter2);
        tvChapterLeaf = (TextView) mParentView.findViewById(R.id.tv_chapter3);
        // Each tappable bar is wired to this fragment's onClick. The book bar's layout is also
        // kept in layoutBook, because the selection dialog is placed under that bar's on-screen
        // bounds.
        mParentView.findViewById(R.id.btn_add_book).setOnClickListener(this);
        mParentView.findViewById(R.id.layout_chapter1).setOnClickListener(this);
        mParentView.findViewById(R.id.layout_chapter2).setOnClickListener(this);
        mParentView.findViewById(R.id.layout_chapter3).setOnClickListener(this);
        mParentView.findViewById(R.id.search_ll).setOnClickListener(this);   
        initListView();    
    }

    private void initListView() {
        emptyLayoutResource = (LinearLayout) mParentView
                .findViewById(R.id.lay_res_empty);
        tvEmptyTip = (TextView) emptyLayoutResource.findViewById(R.id.tv_empty_tip);
        // The tip is chosen by the category index held in ResourcesFragment.self, the same index
        // requestResList dispatches on. EMPTY_STRINGS has six entries, so that index must lie from
        // 0 to 5.
        tvEmptyTip.setText(EMPTY_STRINGS[ResourcesFragment.self.curResType]);
        mAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) mParentView.findViewById(R.id.listView);
        ILoadingLayout mILoadingLayout = mAutoLoadListView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("下拉刷新");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        
        final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
        
        // Only a pull from the top refreshes; further pages come from the list's own load-more
        // callback.
        mAutoLoadListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new ResourcesAdapter(mActivity, mResList);
        listView.setAdapter(mAdapter);
        // The empty layout stands in for the list whenever mResList has no rows. Its tip text is
        // hidden while a refresh is pending and shown again once a response arrives.
        mAutoLoadListView.setEmptyView(emptyLayoutResource);
        
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int count) {
                Log.e("wang", "onLoadMore-----> count = " + count);
                // Pages are 1-based. Loading more advances the index, then requests. Once the last
                // known page is reached, or while an all-resources request is in flight, the
                // loading footer and refresh state are cleared instead.
                if (mCurPageIndex < mTotalPageCount && !isRequesting) {
                    mCurPageIndex++;
                    requestResList();
                } else {
                    listView.hideLoadingView();
                    mAutoLoadListView.onRefreshComplete();
                }
            }
        });

        mAutoLoadListView.setOnRefreshListener(new OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                Log.d("onRefresh", "onRefresh");
                
                // With books present, a pull restarts paging at page 1 and zeroes the page count,
                // so the page-1 response clears the old rows before new ones are added. With no
                // books there is nothing to query, so the spinner stops and the textbooks are
                // reloaded instead.
                if (mBookList != null && mBookList.size() > 0) {
                    mCurPageIndex = 1;
                    mTotalPageCount = 0;
                    requestResList();
                } else {
                    mAutoLoadListView.onRefreshComplete();
                    getBookData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("NetdiskFragment", "onItemClick:" + position);
                // Positions here are one higher than indexes in mResList, so the row at position 1
                // is mResList entry 0. Folders do nothing on tap. A file without a download
                // address first fetches it through getContentUrl, which opens the detail screen
                // afterwards whether or not the lookup succeeded.
                ResourcesBean bean = mResList.get(position-1);
                if (!bean.isFolder) {
                    if (TextUtils.isEmpty(bean.downloadUrl)) {
                        getContentUrl(bean);
                    } else {
                        startDetailActivity(bean);
                    }
                }
            }
        });
    }
    
    @Override
    public void onDestroyView() {    
        super.onDestroyView();
        EventBus.getDefault().unregister(this);   
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_my_resources, null);
    }

    /**
     * 获取资源教材章节信息
     * 
     */
    private void getBookData() {
        // Requests the textbook list with empty selected book and chapter ids. The chapterList in
        // that response is attached to the first book only; any other selected book gets its
        // chapters later through getChapterData.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                // OnError and OnEnd both dismiss this dialog; OnEnd does so before parsing, so a
                // parse failure still leaves no dialog on screen.
                mActivity.showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                if (!mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                    ToastUtil.showLongToast(mActivity, error);
                }
            }

            @Override
            public void OnEnd(String result) {
                // Cleared before the finishing check, so a response that arrives while the
                // activity is closing still empties the books.
                mBookList.clear();
                if (!mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.optString("result");
                        if (resultCode.equals("000000")) {
                            Gson gson = new Gson();
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            JSONArray bookArray = dataObject.getJSONArray("bookList");
                            JSONArray chapterArray = dataObject.getJSONArray("chapterList");
                            mBookList.clear();
                            if (bookArray != null) {
                                Type booklistType = new TypeToken<ArrayList<ResourcesBookBean>>() {
                                }.getType();
                                // Gson builds a new list here, so mBookList refers to a different
                                // object after this line; anything that kept the old reference
                                // sees the cleared list.
                                mBookList = gson.fromJson(bookArray.toString(), booklistType);
                            }

                            if (mBookList != null && mBookList.size() > 0) {
                                bookEmptyLayout.setVisibility(View.GONE);
                                // Restored indexes may point past a shorter list. Example: the
                                // saved book index is 3 but only 2 books come back, so the
                                // selection resets to book 0, branch 0 and no leaf. Branch and
                                // leaf indexes are clamped separately by the label getters.
                                if (mBookIndex >= mBookList.size()) {
                                    mBookIndex = 0;
                                    mChapterBranchIndex = 0;
                                    mChapterLeafIndex = -1;
                                }

                                refreshBookView();

                                Type chapterlistType = new TypeToken<ArrayList<ResourcesChapterBean>>() {
                                }.getType();
                                // The chapter array goes onto book 0 whatever mBookIndex is. When
                                // another book is selected and its chapterList is null or empty,
                                // the check below fetches that book's chapters through
                                // getChapterData.
                                if (chapterArray != null)
                                    mBookList.get(0).chapterList = gson.fromJson(chapterArray.toString(), chapterlistType);
                                
                                // Drawn before the chapter check, so the bar shows the book name
                                // and the restored or default chapter names at once.
                                refreshChapterView();
                                if (mBookList.get(mBookIndex).chapterList == null
                                        || mBookList.get(mBookIndex).chapterList.size() == 0) { // 目录为空，重新获取
                                    getChapterData(mBookIndex);
                                } else {
                                     refreshResList();//目录已加载，直接加载资源列表
                                }
                            } else {
                                // With no books the empty-book layout appears and pulling is
                                // switched to manual-only mode; refreshResList later switches it
                                // back to pull-from-start.
                                bookEmptyLayout.setVisibility(View.VISIBLE);
                                mAutoLoadListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                            }
                        } else if (resultCode.equals("100000")) {
                            bookEmptyLayout.setVisibility(View.VISIBLE);
                            mAutoLoadListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                        } else {
                            if (!mActivity.isFinishing()) {
                                mActivity.dismissdialog();
                            }
                            ToastUtil
                                    .showLongToast(mActivity, "获取教材数据失败");
                        }
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mActivity,
                                "获取教材数据失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                }
            }
        });

        // A failure while building the body is only logged; the request is still sent with
        // whichever fields were set.
        JSONObject jsonParms = new JSONObject();
        try {
            jsonParms.put("userId", mJyUser.getPersonid());
            jsonParms.put("platformCode", mJyUser.getPlatformCode());
            jsonParms.put("selectedBookId", "");
            jsonParms.put("selectedChapterId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_QUERY_TEXTBOOK, jsonParms);
    }
    
    /**
     * 获取资源教材章节信息
     * 
     */
    public void getChapterData(final int bookIndex) {
        // Fetches one book's chapter tree from the same textbook endpoint, this time naming the
        // book id. The result is stored on the book at the bookIndex captured when the call was
        // made, so that index must still be valid when the response arrives.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                // Checks for a dialog already showing, so this call never stacks a second progress
                // dialog over one that is up.
                if(!mActivity.isFinishing() && !mActivity.isDialogShowing()){
                    mActivity.showDialog("请稍候");
                }
            }

            @Override
            public void OnError(String error) {
                if (!mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                    ToastUtil.showLongToast(mActivity, error);
                }
            }

            @Override
            public void OnEnd(String result) {
                if (!mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.optString("result");
                        if (resultCode.equals("000000")) {
                            JSONObject dataObject = jsonObject
                                    .optJSONObject("data");
                            JSONArray chapterArray = dataObject.getJSONArray("chapterList");
                            if (chapterArray != null) {
                                Gson gson = new Gson();
                                Type chapterlistType = new TypeToken<ArrayList<ResourcesChapterBean>>() {
                                }.getType();
                                mBookList.get(bookIndex).chapterList = gson.fromJson(
                                        chapterArray.toString(), chapterlistType);
                                
                            }
                            // A successful load always ends by reloading the resource list, so the
                            // book picker does not set needRefreshRes when it goes through this
                            // method.
                            refreshResList();
                           
                        } else {
                            ToastUtil.showLongToast(mActivity,
                                    "获取教材数据失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity,
                                "获取教材数据失败，请检查您的网络状况");
                    }
                }
                // Labels are redrawn on every outcome, including failures and a null result, so
                // the bar falls back to the default branch and leaf text when no chapters arrived.
                refreshChapterView();
            }
        });

        JSONObject jsonParms = new JSONObject();
        try {
            jsonParms.put("userId", mJyUser.getPersonid());
            jsonParms.put("platformCode", mJyUser.getPlatformCode());
            jsonParms.put("selectedBookId", mBookList.get(bookIndex).textbookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_QUERY_TEXTBOOK, jsonParms);
    }
    
    /**
     * Returns null with no books; otherwise the id of the book at mBookIndex, which callers must
     * keep within range.
     */
    public String getCurBookId() {
        if(mBookList == null || mBookList.size() == 0)
            return null;
        ResourcesBookBean bookBean = mBookList.get(mBookIndex);
        return bookBean.textbookId;
    }
    
    public String getCurBookSubjectName() {
        if(mBookList == null || mBookList.size() == 0)
            return null;
        ResourcesBookBean bookBean = mBookList.get(mBookIndex);
        return bookBean.subjectName;
    }
    
    public String getCurTextBookList() {
        if(mBookList == null || mBookList.size() == 0)
            return null;
       // Feeds the textBookQuery field of every resource request; the string itself is built by
       // the book bean.
       return mBookList.get(mBookIndex).getTextBookList();
    }
    
    public String getCurTextChapterList() {
        if(mBookList == null || mBookList.size() == 0)
            return null;
       // Joins the book query and the chapter path with a slash to form chapterQuery. If
       // getCurChapterPathText returns null, String.format writes the word null in its place.
       return String.format("%s/%s", getCurTextBookList(),getCurChapterPathText());
    }
    
    
    /**
     * With a leaf index of -1 the branch id is returned, otherwise the leaf id. Any exception,
     * such as a leaf index past the end, falls back to the branch id, and if that also fails the
     * result is null. Example: branch 2 with leaf 5 in a branch of three leaves returns branch 2's
     * id.
     */
    public String getCurChapterId() {
        if(mBookList == null || mBookList.size() == 0)
            return null;
        String chapterId = null;
        try {
            chapterId = mChapterLeafIndex == -1 ? mBookList.get(
                    mBookIndex).getChildChapterList().get(mChapterBranchIndex).chapterId :
                        mBookList.get(mBookIndex).getChildChapterList().get(mChapterBranchIndex).getChildChapterList().get(mChapterLeafIndex).chapterId;
        }catch(Exception e) {
            try {
                chapterId = mBookList.get(
                        mBookIndex).getChildChapterList().get(mChapterBranchIndex).chapterId;
            }catch(Exception e1) {
            }
        }
        return chapterId;
    }
    
    /**
     * Same two-step lookup as getCurChapterId but for the name, and without an empty-list guard;
     * the catch blocks turn a missing book or branch into null.
     */
    public String getCurChapterName() {
        String chapterName = null;
        try {
            chapterName = mChapterLeafIndex == -1 ? mBookList.get(mBookIndex).getChildChapterList().get(mChapterBranchIndex).chapterName :
                mBookList.get(mBookIndex).getChildChapterList().get(
                        mChapterBranchIndex).getChildChapterList().get(mChapterLeafIndex).chapterName;
        }catch(Exception e) {
            try {
                chapterName = mBookList.get(mBookIndex).getChildChapterList().get(mChapterBranchIndex).chapterName;
            }catch(Exception e1) {
            }
        }
        return chapterName;
    }
    
    /**
     * Same lookup again for the path text that getCurTextChapterList appends; null when neither
     * leaf nor branch can be reached.
     */
    public String getCurChapterPathText() {
        String chapterPathText = null;
        try {
            chapterPathText = mChapterLeafIndex == -1 ? mBookList.get(
                    mBookIndex).getChildChapterList().get(mChapterBranchIndex).getChapterPathText() :
                        mBookList.get(mBookIndex).getChildChapterList().get(
                                mChapterBranchIndex).getChildChapterList().get(mChapterLeafIndex).getChapterPathText();
        }catch(Exception e) {
            try {
                chapterPathText = mBookList.get(
                        mBookIndex).getChildChapterList().get(mChapterBranchIndex).getChapterPathText();
            }catch(Exception e1) {
            }
        }
        return chapterPathText;
    }
    
    public String getChapterBranchText() {
        // As a side effect an out-of-range branch index is reset to 0. Example: three branches and
        // an index of 5 give index 0 and the first branch's name. An empty branch list leaves
        // index 0, fails the size check and keeps the default label; any exception, such as a null
        // list, keeps it too.
        String str = "单元或章";
        try {
            List<ResourcesChapterBean> chapterBranchs = mBookList.get(mBookIndex).getChildChapterList();
            if(mChapterBranchIndex >= chapterBranchs.size())
                mChapterBranchIndex = 0;
            if(mChapterBranchIndex < chapterBranchs.size())
                str = chapterBranchs.get(mChapterBranchIndex).chapterName;
            else
                str = "单元或章";
            
        } catch (Exception e) {
        }
        return str;
    }
    
    /**
     * Mirrors getChapterBranchText for leaves: an index at or past the end is reset to -1, and -1,
     * an empty list or an exception all yield the default leaf label.
     */
    private String getChapterLeafText() {
        String str = "小节";
        try {
            List<ResourcesChapterBean> chapters = (mBookList.get(mBookIndex)
                    .getChildChapterList().get(mChapterBranchIndex).getChildChapterList());
            if(mChapterLeafIndex >= chapters.size())
                mChapterLeafIndex = -1;
            if(mChapterLeafIndex >= 0 && mChapterLeafIndex < chapters.size())
                str = chapters.get(mChapterLeafIndex).chapterName;
            else
                str = "小节";
        } catch (Exception e) {
        }
        return str;
    }
    
    /**
     * No empty-list guard; callers must only use it once books are loaded and mBookIndex is in
     * range.
     */
    public ArrayList<ResourcesChapterNode> getCurBookNodes() {
        return mBookList.get(mBookIndex).getBookNodes();
    }
    
    private void refreshBookView() {
        tvBook.setText(mBookList.get(mBookIndex).textbookName);
    }
    
    private void refreshChapterView() {
        // Branch text is computed before leaf text because getChapterBranchText may reset
        // mChapterBranchIndex, and the leaf lookup reads that index. The second
        // getChapterBranchText call only feeds the log line.
        tvChapterBranch.setText(getChapterBranchText());
        net.cylalix.app.country.log.Log.v("getChapterBranchText:"+getChapterBranchText());
        tvChapterLeaf.setText(getChapterLeafText());
    }
    
    
    
    /**
     * Unlike the other getters, returns an empty string rather than null when there are no books.
     */
    public String getTextbook(){
        if(mBookList == null || mBookList.size() == 0)
           return "";
        ResourcesBookBean bookBean = mBookList.get(mBookIndex);
        String textbook = bookBean.textBookQuery;
        return textbook;
    }
    
    
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.search_ll:
            startActivity(new Intent(mActivity, ResourcesSearchActivity.class));
            break;
        // The add-book row lives inside the selection dialog, so the dialog is closed before the
        // add-book screen opens. A later event bundle flagged ResourcesAddBookSuccess reloads the
        // books in onEventMainThread.
        case R.id.lay_add_book:
        case R.id.btn_add_book:
            if(selectChapterDialog != null && selectChapterDialog.isShowing())
                selectChapterDialog.dismiss();
            startAddBookActivity();
            break;
        case R.id.layout_chapter1:
            showSelectChapterDialog(R.id.layout_chapter1);
            break;
        case R.id.layout_chapter2:
        	showSelectChapterDialog(R.id.layout_chapter2);
            break;
        case R.id.layout_chapter3:
            showSelectChapterDialog(R.id.layout_chapter3);
            break;
        }
    }

    //教材章节
    private Dialog selectChapterDialog;
    private void startAddBookActivity(){
    	Intent intent = new Intent(getActivity(), ResourceAddBookActivity.class);
    	 startActivity(intent);
    }
    
    /**
     * Screen height in pixels, captured in initParams.
     */
    public int mScreenHeight;
    
    /**
     * Builds the drop-down dialog once; showSelectChapterDialog reuses it and only swaps the list
     * adapter, listeners and visible rows.
     */
    private void initSelectChapterDialog() {
        selectChapterDialog = new Dialog(getActivity(), R.style.ResourcesChapterDialog);
        chapterDialogParentView = ((LayoutInflater) getActivity().getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_resources_select_chapter, null);
        Rect viewRect = new Rect();
        layoutBook.getGlobalVisibleRect(viewRect);
        
        Rect outRect = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // A minimum width far beyond any screen stretches the content as wide as the dialog window
        // allows.
        chapterDialogParentView.setMinimumWidth(10000);
        // Top is the bottom of the book bar measured from the top of the visible frame, and height
        // is what remains below it. Example: bar bottom at 300 px, frame from 50 to 1920 px gives
        // top 250 and height 1920 - 50 - 250 = 1620.
        int top = viewRect.bottom - outRect.top;
        int height = outRect.bottom - outRect.top - top;
        chapterDialogParentView.setMinimumHeight(height);
        
        chapterDialogParentView.findViewById(R.id.lay_add_book).setOnClickListener(this);

        LinearLayout layout1 = (LinearLayout) chapterDialogParentView.findViewById(R.id.layout1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layout1.getLayoutParams();
        layoutParams.height = height;
        
        Window window = selectChapterDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // No system dimming; the dim comes from the content's own background, set after the dialog
        // appears.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        lp.x = 0;
        // The window sits at the left edge, just under the book bar, so the bar stays visible
        // above the drop-down.
        lp.y = top;
        window.setAttributes(lp);
        selectChapterDialog.onWindowAttributesChanged(lp);
        selectChapterDialog.setCanceledOnTouchOutside(true);
        selectChapterDialog.setContentView(chapterDialogParentView);
        // On close the background and tab highlight are reset, and the resource list reloads only
        // if a selection handler set needRefreshRes; the flag is cleared first so the reload
        // happens once.
        selectChapterDialog.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                chapterDialogParentView.setBackgroundColor(Color.TRANSPARENT);
                cleanLastSelectedChapterTV();
                if(needRefreshRes) {
                    needRefreshRes = false;
                    refreshResList();
                }
            }
        });
        // Touches that reach the root view close the dialog; returning false leaves the event
        // unconsumed.
        chapterDialogParentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectChapterDialog.dismiss();
                return false;
            }
        });
    }
    
    /**
     * Wraps each book as a chapter bean carrying its id, name and chapter list, so the book picker
     * can reuse MyChapterSelectAdapter. Returns an empty list when mBookList is null.
     */
    private ArrayList<ResourcesChapterBean> changeCurBookListToChapterList(){
    	ArrayList<ResourcesChapterBean> data = new ArrayList<ResourcesChapterBean>();
    	if(mBookList != null){
    	    for(ResourcesBookBean book:mBookList){
    	    	ResourcesChapterBean chapter = new ResourcesChapterBean();
    	    	chapter.chapterId = book.textbookId;
    	    	chapter.chapterName = book.textbookName;
    	    	chapter.childChapterList = book.chapterList;
    	    	data.add(chapter);
    	    }
    	}
    	return data;
    }
    View chapterDialogParentView = null;
    
    /**
     * Renders chapter names with a 20 dp left padding and paints the row whose position equals
     * selectedId green, all others dark grey. Passing -1, as the leaf tab does when no leaf is
     * chosen, highlights no row.
     */
    public class MyChapterSelectAdapter extends SimpleBaseAdapter<ResourcesChapterBean>{

        private int unitPadding;
        int selectedId;
        
        public MyChapterSelectAdapter(Context context, List<ResourcesChapterBean> data , int selectedId) {
            super(context, data);
            unitPadding = DisplayUtil.dip2px(context, 20);
            this.selectedId = selectedId;
        }

        @Override
        public int getItemResource() {
             return R.layout.item_chapter_select_list;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            TextView tv = (TextView) holder.getView(R.id.tv);
            tv.setText(data.get(position).chapterName);
            tv.setPadding(unitPadding, 0, 0, 0);
            if(selectedId == position)
                tv.setTextColor(0xFF45C018);
            else
                tv.setTextColor(Color.rgb(0x21, 0x21, 0x21));
            return convertView;
        }
    };
    
    /**
     * Fills the shared dialog for the tapped bar: the book list for the first bar, the current
     * book's branches for the second, the current branch's leaves for the third. The second and
     * third fall back to the book list when their indexes are out of range. clickId is captured by
     * the listeners, so each opening installs fresh ones.
     */
    private void showSelectChapterDialog(final int clickId) {
        if(selectChapterDialog == null)
            initSelectChapterDialog();
        
        
        
        ListView listview = (ListView) selectChapterDialog.findViewById(R.id.list_view);
        // Cleared on every opening, so deletion by long click is only available while the book tab
        // fills the list.
        listview.setOnItemLongClickListener(null);
        View emptyView = selectChapterDialog.findViewById(R.id.layout_empty);
        
      
        final View line1 = selectChapterDialog.findViewById(R.id.line1);
        final View line2 = selectChapterDialog.findViewById(R.id.line2);
        final View line3 = selectChapterDialog.findViewById(R.id.line3);
        TextView chapterTV;
        
        if(R.id.layout_chapter1 == clickId) {
            List<ResourcesChapterBean> data = changeCurBookListToChapterList();
            
            chapterTV = (TextView) mParentView.findViewById(R.id.tv_chapter1);
    
            // The add-book row is shown for the book list and for the fallbacks that show books,
            // and hidden for branch and leaf lists.
            selectChapterDialog.findViewById(R.id.lay_add_book).setVisibility(View.VISIBLE);   
            
            listview.setAdapter(new MyChapterSelectAdapter(mActivity, data, mBookIndex));
            // The separator under the tapped tab is hidden while the other two stay visible.
            line1.setVisibility(View.INVISIBLE);
            line2.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            listview.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The current book cannot be deleted from here: a long click on it, or on any
                    // row outside the book tab, returns false and leaves the event unconsumed.
                    if(R.id.layout_chapter1 ==clickId && position != mBookIndex){
                        final ResourcesBookBean bookBean = mBookList.get(position);
                        String bookName  = bookBean.textbookName;
                        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                        dialogBuilder
                                .withTitle("删除"+ bookName +"？")
                                .withMessage(null)
                                .withDividerColor(null)
                                .withButtonLeftText("取消")
                                .withButtonRightText("删除")
                                .setButtonLeftClick(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogBuilder.dismiss();
                                    }
                                })
                                .setButtonRightClick(
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogBuilder.dismiss();
                                                selectChapterDialog.dismiss();
                                                // Both dialogs close before the delete request is
                                                // sent, so the picker never shows a list that is
                                                // about to change.
                                                delBook(position);
                                            }
                                        })
                                .show();
                        return true;
                    }
                    return false;
                }
            });
        }else if(R.id.layout_chapter2 ==clickId){
            // When the book index is out of range, the branch tab shows the book list instead,
            // with the current book highlighted.
            if (mBookIndex < mBookList.size()) {
                chapterTV = (TextView) mParentView.findViewById(R.id.tv_chapter2);
                List<ResourcesChapterBean> data = mBookList.get(mBookIndex).getChildChapterList();
                selectChapterDialog.findViewById(R.id.lay_add_book).setVisibility(View.GONE);
                listview.setAdapter(new MyChapterSelectAdapter(mActivity, data,mChapterBranchIndex));
            }else{
                chapterTV = (TextView) mParentView.findViewById(R.id.tv_chapter2);
                List<ResourcesChapterBean> data = changeCurBookListToChapterList();
                selectChapterDialog.findViewById(R.id.lay_add_book).setVisibility(View.VISIBLE);        
                listview.setAdapter(new MyChapterSelectAdapter(mActivity, data, mBookIndex));
            }
	        line1.setVisibility(View.VISIBLE);
	        line2.setVisibility(View.INVISIBLE);
	        line3.setVisibility(View.VISIBLE);
        }else {
            // The leaf tab needs both a valid book and a valid branch; otherwise it also falls
            // back to the book list.
            if (mBookIndex < mBookList.size() && mChapterBranchIndex < mBookList.get(mBookIndex).getChildChapterList().size()) {
                List<ResourcesChapterBean> data = mBookList.get(mBookIndex).getChildChapterList()
                        .get(mChapterBranchIndex).getChildChapterList();
                // A branch without leaves gets itself added as the only entry, so the leaf tab
                // always has a row, and picking it gives leaf index 0.
                if (data.size() == 0) {
                    data.add(mBookList.get(mBookIndex).getChildChapterList().get(mChapterBranchIndex));
                }
                chapterTV = (TextView) mParentView.findViewById(R.id.tv_chapter3);
                selectChapterDialog.findViewById(R.id.lay_add_book).setVisibility(View.GONE);
                listview.setAdapter(new MyChapterSelectAdapter(mActivity, data, mChapterLeafIndex));
            }else{
                chapterTV = (TextView) mParentView.findViewById(R.id.tv_chapter3);
                List<ResourcesChapterBean>  data = changeCurBookListToChapterList();
                selectChapterDialog.findViewById(R.id.lay_add_book).setVisibility(View.VISIBLE);
                listview.setAdapter(new MyChapterSelectAdapter(mActivity, data, mBookIndex));
            }
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            line3.setVisibility(View.INVISIBLE);
        }
        // Highlights the tapped bar; the dismiss listener undoes it through
        // cleanLastSelectedChapterTV.
        setSelectedChapterTV(chapterTV, (LinearLayout)mParentView.findViewById(clickId));
        
        // The dialog and its list are reused, so the empty view is attached only on the first
        // opening.
        if (listview.getEmptyView() == null){
            listview.setEmptyView(emptyView);
        }
        
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new book resets branch and leaf, while re-picking the current book keeps them.
                // needRefreshRes is set before dismiss() because the dismiss listener reads it.
                // When the book has no chapters yet, getChapterData runs instead and reloads the
                // list itself once they arrive.
                if(R.id.layout_chapter1 ==clickId){
                    if(mBookIndex != position){
                    	mBookIndex = position;
                    	mChapterBranchIndex = 0;
                    	mChapterLeafIndex = -1;
                    }
                    refreshBookView();
                    refreshChapterView();
                    if(mBookList.get(mBookIndex).getChildChapterList().size()==0){
                        getChapterData(mBookIndex);   
                    }else{
                        needRefreshRes = true;
                    }
                	selectChapterDialog.dismiss();
                }else if(R.id.layout_chapter2 ==clickId){
                	// A branch pick always clears the leaf and marks a reload, even when the same
                	// branch is picked again.
                	mChapterBranchIndex = position;
                	mChapterLeafIndex = -1;
                	needRefreshRes = true;
                	refreshChapterView();
                	selectChapterDialog.dismiss();
                }else {
                	// Re-tapping the current leaf closes the dialog without a reload. Only the
                	// leaf label is redrawn, since book and branch are unchanged.
                	if (mChapterLeafIndex != position) {
                	    mChapterLeafIndex = position;
                	    needRefreshRes = true;
                	}
                	tvChapterLeaf.setText(getChapterLeafText());
                	selectChapterDialog.dismiss();
                }
            }
        });
        
        // Opening while already shown only swaps the contents. A fresh opening starts transparent
        // and after 300 ms switches to black at alpha 0x48, 72 of 255, so the dim shows up once
        // the dialog is in place.
        if (!selectChapterDialog.isShowing()) {
            chapterDialogParentView.setBackgroundColor(Color.TRANSPARENT);
            selectChapterDialog.show();
            chapterDialogParentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chapterDialogParentView.setBackgroundColor(0x48000000);
                }
            }, 300);
        }
    }
    
    TextView lastSelectedChapterTV = null;
    LinearLayout lastSelectedChapterLayout = null;
    /**
     * Only one bar is highlighted at a time: any earlier one is cleared first, then this bar gets
     * green text, an up arrow and a light grey background, and both views are remembered for later
     * clearing.
     */
    private void setSelectedChapterTV(TextView chapterTV, LinearLayout layout) {
        cleanLastSelectedChapterTV();
        chapterTV.setTextColor(0xFF45C018);
        chapterTV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.resources_chapter_arrow_up), null);
        layout.setBackgroundColor(0xFFF9F9F9);
        lastSelectedChapterTV = chapterTV;
        lastSelectedChapterLayout = layout;
    }
    
    /**
     * Restores grey text, the down arrow and a white background, then forgets both views, so a
     * second call does nothing.
     */
    private void cleanLastSelectedChapterTV(){
        if(lastSelectedChapterTV != null) {
            lastSelectedChapterTV.setTextColor(0xFF888888);
            lastSelectedChapterTV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.resources_chapter_arrow_down), null);
            lastSelectedChapterTV = null;
        }
        if(lastSelectedChapterLayout != null) {
            lastSelectedChapterLayout.setBackgroundColor(Color.WHITE);
            lastSelectedChapterLayout = null;
        }
    }

    /**
     * EventBus calls this on the main thread for every posted Bundle while the fragment is
     * registered. Only a bundle with ResourcesAddBookSuccess true acts: the selection resets to
     * the first book with no chapter chosen, and the textbooks are reloaded, whose handler then
     * loads chapters and resources.
     */
    public void onEventMainThread(Bundle bundle) {
    	if(bundle != null){
    		boolean addBookSuccess = bundle.getBoolean("ResourcesAddBookSuccess");
    		if(addBookSuccess){
    			mBookIndex = 0;
    			mChapterBranchIndex = 0;
    			mChapterLeafIndex = -1;
    			 mSubject = bundle.getString("subject");
    			 mBook = bundle.getString("book");
    			getBookData();
    		}
    	}
    }

    private String mSubject;
    private String mBook;
    /**
     * Sends the delete for the book at position, reading its textbookId while building the
     * request, so position must be valid now. Only a response with result "000000" removes the
     * book from mBookList; other outcomes leave the list as it was.
     */
    private void delBook(final int position){
    	BaseWebLoadManager manager = new BaseWebLoadManager();
    	manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				if(mActivity != null && !mActivity.isFinishing()){
			        mActivity.showDialog("请稍候");
				}
			}

			@Override
			public void OnError(String error) {
				if(mActivity != null && !mActivity.isFinishing()){
				    mActivity.dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				if(mActivity != null && !mActivity.isFinishing()){
				    mActivity.dismissdialog();
				}
				JSONObject jsonObject;
				try {
					if(result != null){
					jsonObject = new JSONObject(result);
					String resultCode = jsonObject.optString("result");
					if (resultCode.equals("000000")) {
						mBookList.remove(position);
						// Keeps the same book selected after a removal below it. Example: books A,
						// B, C with C at index 2; deleting index 0 leaves B, C and lowers the
						// index to 1, still pointing at C.
						if(position < mBookIndex){
							mBookIndex--;
						}
						ToastUtil.showLongToast(mActivity, "删除教材成功");
					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		});
    	JSONObject jsonParms = new JSONObject();
    	try {
			jsonParms.put("userId", mJyUser.getPersonid());
			jsonParms.put("textbookId", mBookList.get(position).textbookId);
		} catch (Exception e) {
           e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.RES_DELETE_TEXTBOOK, jsonParms);
    }
    
    /** 全部资源 **/
    private void requestAllResList() {
        // Only this request type is guarded against overlap: a newer request supersedes an older
        // one, whose response is then ignored. The flag is cleared on both error and end.
        final int requestSeq = ++mAllResRequestSeq;
        isRequesting = true;
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                if (requestSeq != mAllResRequestSeq) return;
                ToastUtil.showLongToast(mActivity, error);
                // A failed page steps the index back so the next load-more asks for the same page
                // again. Example: page 3 fails, the index returns to 2, and the next load-more
                // raises it to 3. Page 1 is never lowered.
                if (mCurPageIndex > 1) mCurPageIndex--;
                mAutoLoadListView.onRefreshComplete();
                isRequesting = false;
            }

            @Override
            public void OnEnd(String result) {
                if (requestSeq != mAllResRequestSeq) return;
                // The spinner, the load-more footer and the in-flight flag are cleared before
                // parsing, so even a malformed body leaves the list ready for another request.
                mAutoLoadListView.onRefreshComplete();
                mAutoLoadListView.getRefreshableView().hideLoadingView();
                isRequesting = false;
                if (result != null) {
                    try {
                        // The tip was hidden by refreshResList during loading and shows again once
                        // any response arrives.
                        tvEmptyTip.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject resultArray = jsonObject.optJSONObject("data");
                            JSONArray array = resultArray.optJSONArray("allResourceList");
                            int count = resultArray.getInt("count");
                            if (mCurPageIndex == 1) {
                                mResList.clear();
                                if(count == 0) {
                                    mTotalPageCount = 0;
                                }else {
                                    // Page count from the total. With page size 1000, count 2500
                                    // gives (2500 + 999) / 1000 = 3 pages. The divisor must match the
                                    // pageSize sent in the request. Only a page-1 response clears
                                    // the list and resets the page count; later pages append.
                                    mTotalPageCount = (count + 999) / 1000;
                                        
                                }
                            }
                            if(array != null) {
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    // Each entry is mapped by Gson field names and gets no
                                    // fromType, unlike most other categories, which use
                                    // ResourcesBean parse methods and tag each item.
                                    ResourcesBean info = gson.fromJson(object.toString(), ResourcesBean.class);
                                    if(info != null)
                                        mResList.add(info);
                                }
                            }
                            
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败");
                        }
                    } catch (JSONException e) {
                        if (mCurPageIndex > 1) mCurPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "bookTree");
            jsonParams.put("textBookQuery", getCurTextBookList());
            jsonParams.put("chapterQuery", getCurTextChapterList());
            jsonParams.put("pageNum", mCurPageIndex);
            // Each request asks for 1000 rows per page, the same number the response handlers
            // divide by to count pages.
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_QUERY_ALL_RESOURCE, jsonParams);
    }
    
    /**
     * Same flow as requestAllResList for its own endpoint, but with no overlap guard: every
     * response is applied whenever it arrives. Items come from the resList array and are tagged
     * with fromType "1".
     */
    private void requestUploadResList() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                // Same page step-back as in requestAllResList, so a retry requests the failed page
                // again.
                if (mCurPageIndex > 1) mCurPageIndex--;
                mAutoLoadListView.onRefreshComplete();
                final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
                listView.hideLoadingView();
            }

            @Override
            public void OnEnd(String result) {
                mAutoLoadListView.onRefreshComplete();
                final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
                listView.hideLoadingView();
                tvEmptyTip.setVisibility(View.VISIBLE);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject resultArray = jsonObject.optJSONObject("data");
                            JSONArray array = resultArray.optJSONArray("resList");
                            int count = resultArray.getInt("count");
                            if (mCurPageIndex == 1) {
                                mResList.clear();
                                if(count == 0) {
                                    mTotalPageCount = 0;
                                }else {
                                    // Same page count as the other categories: with count 1001,
                                    // (1001 + 999) / 1000 gives 2 pages.
                                    mTotalPageCount = (count + 999) / 1000;
                                        
                                }
                            }
                            if(array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    ResourcesBean info = ResourcesBean.parseFromJson(object);
                                    if(info != null){
                                        info.setFromType("1");
                                        mResList.add(info);
                                    }
                                        
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (mCurPageIndex > 1) mCurPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "bookTree");
            jsonParams.put("textBookQuery", getCurTextBookList());
            jsonParams.put("chapterQuery", getCurTextChapterList());
            jsonParams.put("pageNum", mCurPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_UPLOADED_RESOURCE, jsonParams);
    }
    
    /**
     * Same flow as requestUploadResList against the purchased endpoint; items are parsed with
     * parseFromBuyedJson and tagged with fromType "2".
     */
    private void requestBuyResList() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (mCurPageIndex > 1) mCurPageIndex--;
                mAutoLoadListView.onRefreshComplete();
                final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
                listView.hideLoadingView();
            }

            @Override
            public void OnEnd(String result) {
                mAutoLoadListView.onRefreshComplete();
                final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
                listView.hideLoadingView();
                tvEmptyTip.setVisibility(View.VISIBLE);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject resultArray = jsonObject.optJSONObject("data");
                            JSONArray array = resultArray.optJSONArray("resList");
                            int count = resultArray.getInt("count");
                            // Only a page-1 response clears the rows; later pages are appended to
                            // what is already shown.
                            if (mCurPageIndex == 1) {
                                mResList.clear();
                                if(count == 0) {
                                    mTotalPageCount = 0;
                                }else {
                                    mTotalPageCount = (count + 999) / 1000;
                                        
                                }
                            }
                            if(array != null) {
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    ResourcesBean info = ResourcesBean.parseFromBuyedJson(object);
                                    if(info != null) {
                                        info.setFromType("2");
                                        mResList.add(info);
                                    }
                                } 
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (mCurPageIndex > 1) mCurPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "bookTree");
            jsonParams.put("textBookQuery", getCurTextBookList());
            jsonParams.put("chapterQuery", getCurTextChapterList());
            jsonParams.put("pageNum", mCurPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_PURCHASEDD_RESOURCE, jsonParams);
    }
    
    /**
     * Same flow again against the collected endpoint; items are parsed with parseFromCollectJson
     * and tagged with fromType "3".
     */
    private void requestCollectedResList() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (mCurPageIndex > 1) mCurPageIndex--;
                mAutoLoadListView.onRefreshComplete();
                final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
                listView.hideLoadingView();
            }

            @Override
            public void OnEnd(String result) {
                mAutoLoadListView.onRefreshComplete();
                final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
                listView.hideLoadingView();
                tvEmptyTip.setVisibility(View.VISIBLE);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject resultArray = jsonObject.optJSONObject("data");
                            JSONArray array = resultArray.optJSONArray("resList");
                            int count = resultArray.getInt("count");
                            if (mCurPageIndex == 1) {
                                mResList.clear();
                                if(count == 0) {
                                    mTotalPageCount = 0;
                                }else {
                                    mTotalPageCount = (count + 999) / 1000;
                                        
                                }
                            }
                            if(array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    ResourcesBean info = ResourcesBean.parseFromCollectJson(object);
                                    if(info != null) {
                                        info.setFromType("3");
                                        mResList.add(info);
                                    }
                                        
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (mCurPageIndex > 1) mCurPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "bookTree");
            jsonParams.put("textBookQuery", getCurTextBookList());
            jsonParams.put("chapterQuery", getCurTextChapterList());
            jsonParams.put("pageNum", mCurPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_COLLECTED_RESOURCE, jsonParams);
    }
    
    /**
     * Same flow against the reported endpoint; items are parsed with parseFromReportedJson and,
     * unlike the other parse-method categories, get no fromType.
     */
    private void requestReportedResList() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (mCurPageIndex > 1) mCurPageIndex--;
                mAutoLoadListView.onRefreshComplete();
                final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
                listView.hideLoadingView();
            }

            @Override
            public void OnEnd(String result) {
                mAutoLoadListView.onRefreshComplete();
                final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
                listView.hideLoadingView();
                tvEmptyTip.setVisibility(View.VISIBLE);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject resultArray = jsonObject.optJSONObject("data");
                            JSONArray array = resultArray.optJSONArray("resList");
                            int count = resultArray.getInt("count");
                            if (mCurPageIndex == 1) {
                                mResList.clear();
                                if(count == 0) {
                                    mTotalPageCount = 0;
                                }else {
                                    mTotalPageCount = (count + 999) / 1000;
                                        
                                }
                            }
                            if(array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    ResourcesBean info = ResourcesBean.parseFromReportedJson(object);
                                    if(info != null){
                                        mResList.add(info);
                                    }
                                        
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (mCurPageIndex > 1) mCurPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "bookTree");
            jsonParams.put("textBookQuery", getCurTextBookList());
            jsonParams.put("chapterQuery", getCurTextChapterList());
            jsonParams.put("pageNum", mCurPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_PERSONAL_REPORTED, jsonParams);
    }
    
    /**
     * Same flow against the released endpoint, reading the productResultlist array; items are
     * parsed with parseFromReleasedJson and tagged with fromType "5".
     */
    private void requestPublishedResList() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (mCurPageIndex > 1) mCurPageIndex--;
                mAutoLoadListView.onRefreshComplete();
                final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
                listView.hideLoadingView();
            }

            @Override
            public void OnEnd(String result) {
                mAutoLoadListView.onRefreshComplete();
                final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
                listView.hideLoadingView();
                tvEmptyTip.setVisibility(View.VISIBLE);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject resultArray = jsonObject.optJSONObject("data");
                            JSONArray array = resultArray.optJSONArray("productResultlist");
                            int count = resultArray.getInt("count");
                            if (mCurPageIndex == 1) {
                                mResList.clear();
                                if(count == 0) {
                                    mTotalPageCount = 0;
                                }else {
                                    mTotalPageCount = (count + 999) / 1000;
                                        
                                }
                            }
                            if(array != null) {
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    ResourcesBean info = ResourcesBean.parseFromReleasedJson(object);
                                    if(info != null){
                                        info.setFromType("5");
                                        mResList.add(info);
                                    }
                                        
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (mCurPageIndex > 1) mCurPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "bookTree");
            jsonParams.put("textBookQuery", getCurTextBookList());
            jsonParams.put("chapterQuery", getCurTextChapterList());
            jsonParams.put("pageNum", mCurPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_RELEASED_RESOURCE, jsonParams);
    }
    
    /**
     * Restores pull-from-start mode, which getBookData may have switched to manual-only, ends any
     * refresh in progress and hides the tip, then puts the widget into its refreshing state. No
     * request is sent from this method itself.
     */
    public void refreshResList() {
        mAutoLoadListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAutoLoadListView.onRefreshComplete();
        tvEmptyTip.setVisibility(View.GONE);
        mAutoLoadListView.setRefreshing();
    }
    
    /**
     * Chooses the request by the category index in ResourcesFragment.self at call time:
     * requestAllResList for 0 through requestPublishedResList for 5, in the order listed. Any
     * other value sends no request.
     */
    private void requestResList() {
        int type_index = ResourcesFragment.self.curResType;
        if(type_index == 0)
            requestAllResList();
        else if(type_index  == 1)
            requestUploadResList();
        else if(type_index  == 2)
            requestBuyResList();
        else if(type_index  == 3)
            requestCollectedResList();
        else if(type_index  == 4)
            requestReportedResList();
        else if(type_index  == 5)
            requestPublishedResList();
    }
    
    /**
     * One tip per category index, in the same order that requestResList dispatches on; indexes 0
     * and 1 share the upload prompt.
     */
    final String[] EMPTY_STRINGS = new String[]{"上传资源，随时随地尽情浏览", "上传资源，随时随地尽情浏览", "还没有购买的资源",
        "还没有收藏的资源", "还没有上报的资源", "还没有发布的资源"};
    
    /**
     * Clears the rows at once so the old category never shows under the new tip. type_index only
     * picks the tip text; the request reads ResourcesFragment.self.curResType, which must already
     * hold the new index.
     */
    public void changeResType(int type_index) {
        mResList.clear();
        mAdapter.notifyDataSetChanged();
        tvEmptyTip.setVisibility(View.GONE);
        bookEmptyLayout.setVisibility(View.GONE);
        tvEmptyTip.setText(EMPTY_STRINGS[type_index]);
        refreshResList();
    } 

    
    /**
     * Looks up the download and live addresses by the bean's content id with a GET and writes them
     * into the same bean held in mResList, so a later tap on that row skips the lookup. Every
     * outcome dismisses the progress dialog and opens the detail screen, with the addresses left
     * unchanged when the lookup fails.
     */
    private void getContentUrl(final ResourcesBean bean) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                mActivity.dismissdialog();
                startDetailActivity(bean);
            }

            @Override
            public void OnEnd(String result) {
                mActivity.dismissdialog();
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.optString("result");
                        if (resultCode != null && resultCode.equals("000000")) {
                            JSONObject dataObject = jsonObject
                                    .getJSONObject("data");
                            bean.downloadUrl = dataObject.getString("downloadUrl");
                            // getString throws when a field is missing; if only liveUrl is absent,
                            // downloadUrl has already been set when the catch runs.
                            bean.liveUrl = dataObject.getString("liveUrl");
                            
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                startDetailActivity(bean);
            }
        });
        manager.startLoadGet(HttpActions.RES_GET_RESOURCES_URL + bean.getUrlContentId(), null);
        mActivity.showDialog("请稍候");
    }
    
    private void startDetailActivity(ResourcesBean bean){
        // Passes ResourcesFragment.self.currType, a field separate from the curResType that drives
        // the list requests.
        ResourcesDetailDefaultActivity.launchActivity(mActivity,ResourcesFragment.self.currType,bean);
    }

    /**
     * Keys carry the user id, so each account keeps its own selection on the same device.
     */
    private void saveChapterIndex() {
        EyuPreference.I().putInt("ResourceBookIndex_"+mUserId, mBookIndex);
        EyuPreference.I().putInt("ResourceChapterBranchIndex_" + mUserId, mChapterBranchIndex);
        EyuPreference.I().putInt("ResourceChapterLeafIndex_" + mUserId, mChapterLeafIndex);
    }
    
    /**
     * Defaults match the fields' initial values: first book, first branch, no leaf. Indexes
     * restored here may exceed a changed book list; getBookData and the label getters bring them
     * back into range.
     */
    private void readChapterIndex() {
        mBookIndex = EyuPreference.I().getInt("ResourceBookIndex_"+mUserId, 0);
        mChapterBranchIndex = EyuPreference.I().getInt("ResourceChapterBranchIndex_" + mUserId, 0);
        mChapterLeafIndex = EyuPreference.I().getInt("ResourceChapterLeafIndex_" + mUserId, -1);
    }
    
    /**
     * Returns the list that backs the adapter itself, not a copy; changes made by callers show
     * after the next adapter refresh.
     */
    public ArrayList<ResourcesBean> getCurResList() {
        return mResList;
    }
}
