/*
 * Shows the user's network-disk resources in a pull-to-refresh list, keeping one cached list per
 * resource type inside each folder, and lets the user open folders and files. When the view is
 * created it reads a per-user flag. If the disk is not yet marked as created, it asks the server
 * to create it, and only after that reloads the list by putting the view into its refreshing
 * state. The refresh and load-more listeners go through requestResList, which picks one of six
 * request methods by type index. Each request callback fills the ResourcesList it was given, but
 * updates the spinner only while that folder is still the current one. Folder navigation is a
 * stack of child indexes in selectedQueue, resolved from rootDirectory by getCurFolder, and
 * ResourcesFragment.self is told when the stack leaves the root or returns to it.
 */
package net.cylalix.app.country.ui.resources;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.resources.adapter.ResourcesAdapter;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;
import net.cylalix.app.country.ui.resources.bean.ResourcesFolder;
import net.cylalix.app.country.ui.resources.bean.ResourcesList;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.InputMethodUtil;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近网盘 Fragment
 */
public class RecentNetdiskFragment extends Fragment implements View.OnClickListener {

    private View mParentView;
    private BaseActivity mActivity;
    /**
     * Logged-in user, read from the application's stored objects in onActivityCreated. Its person
     * id is sent as uid or userId in every request and is part of the preference key for the
     * created-disk flag, so each request method needs it to be set.
     */
    private JyUser mJyUser;
    private TextView tvEmptyTip;
    private LinearLayout emptyLayoutResource;

    /**
     * digits is final, so it must be assigned here or at its declaration. The characters it holds
     * are the ones the add-folder dialog's OK button rejects in a new folder name.
     */
    public RecentNetdiskFragment() {
        digits = "/\\:*?<>|，。？！：《》\"\n\t";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent returns the layout's own root view, which becomes getView()
        // and mParentView in onActivityCreated.
        return inflater.inflate(R.layout.resources_recent_netdisk_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup happens here rather than in onCreateView because it needs both the activity and
        // the view, and both are available at this point.
        mActivity = (BaseActivity) getActivity();
        mParentView = getView();
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // curDirectory still equals rootDirectory at this point, so this picks the root folder's
        // list for the type currently selected in ResourcesFragment.self.
        curList = curDirectory.getCurList(ResourcesFragment.self.curResType);

        // The order matters: initListView creates mAdapter, tvEmptyTip and mAutoLoadListView,
        // which the delayed create and refresh calls below use, and getFocus relies on getView()
        // being non-null.
        initViews();
        initListView();
        getFocus();

        // The flag comes from preferences each time the view is created, so a disk created in an
        // earlier session skips the create request and goes straight to a reload.
        readIsCreateNetdisk();
        if (!isCreateNetdisk) {
            // Both branches post through a Handler, so the call runs on the main thread after
            // onActivityCreated has returned. The create path waits 100 ms and the reload path
            // waits 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    createNetdisk();
                }
            }, 100);
        } else {
            // The tip stays visible while the delayed refresh is pending; refreshResList hides it
            // again when it runs.
            tvEmptyTip.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshResList();
                }
            }, 500);
        }

        // Registering makes EventBus deliver posted Bundle events to onEventMainThread on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onActivityCreated, which runs again when the view is rebuilt.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // Clicks on the search row go to onClick below, which opens the search screen.
        mParentView.findViewById(R.id.search_ll).setOnClickListener(this);

    }

    /**
     * Empty-list tips indexed by resource type, in the same order as the branches of
     * requestResList: index 0 goes with requestAllResList, 1 with requestUploadResList, and so on
     * through 5 with requestPublishedResList. An index outside 0..5 throws when used here.
     */
    final String[] EMPTY_STRINGS = {"上传资源，随时随地尽情浏览",
            "上传资源，随时随地尽情浏览", "还没有购买的资源",
            "还没有收藏的资源", "还没有上报的资源", "还没有发布的资源"};
    /**
     * 文件夹名中不允许出现的字符
     */
    final String digits;
    /**
     * Whether the server disk is known to exist for this user. It is set from preferences and by
     * createNetdisk's success codes. While it is false, every pull-to-refresh and every upload
     * event turns into another create request instead of a list load.
     */
    public boolean isCreateNetdisk = false;
    /**
     * Root of the folder tree. Each ResourcesFolder holds its own list per type, so revisiting a
     * folder reuses whatever was already loaded into it.
     */
    public ResourcesFolder rootDirectory = new ResourcesFolder();
    /**
     * Path from rootDirectory to the open folder, stored as the child index at each level; an
     * empty queue means the root is shown. onFolderClick pushes onto it, onBack pops from it, and
     * getCurFolder walks it.
     */
    public ArrayList<Integer> selectedQueue = new ArrayList<>();
    /**
     * List for the current folder and type. The adapter shows its resList directly, so changes
     * that the callbacks make to resList appear after notifyDataSetChanged.
     */
    public ResourcesList curList;
    /**
     * Starts at the root and is reassigned only by changeCurDirectory. Request callbacks compare
     * their folder id with it to decide whether to touch the spinner.
     */
    public ResourcesFolder curDirectory = rootDirectory;

    /**
     * 资源列表
     */
    private ArchivesPullToRefreshAutoLoadListView mAutoLoadListView;
    /**
     * Shares curList.resList rather than holding its own data, so every switch of folder or type
     * must call setList.
     */
    private ResourcesAdapter mAdapter;

    /**
     * Looks up the empty view and list view, sets the pull labels, and installs the load-more,
     * refresh and item-click listeners that drive all loading.
     */
    private void initListView() {
        emptyLayoutResource = (LinearLayout) mParentView.findViewById(R.id.lay_res_empty);
        tvEmptyTip = (TextView) emptyLayoutResource.findViewById(R.id.tv_empty_tip);
        tvEmptyTip.setText(EMPTY_STRINGS[ResourcesFragment.self.curResType]);
        mAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) mParentView.findViewById(R.id.listView);
        // The proxy covers only the start-side loading layout, which matches the PULL_FROM_START
        // mode set below.
        ILoadingLayout mILoadingLayout = mAutoLoadListView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("下拉刷新");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();

        mAutoLoadListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The adapter gets the same list object that the request callbacks later fill, so no
        // copying is needed for the rows to update.
        mAdapter = new ResourcesAdapter(mActivity, curList.resList);
        listView.setAdapter(mAdapter);
        mAutoLoadListView.setEmptyView(emptyLayoutResource);
        listView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int count) {
                Log.e("wang", "onLoadMore-----> count = " + count);
                // Paging guard. Example: with totalPageCount 3 and curPageIndex 1, two load-more
                // calls request pages 2 and 3, and a third only hides the footer. When a request
                // fails, its callback lowers curPageIndex again, so the next load-more retries the
                // same page.
                if (curList.curPageIndex < curList.totalPageCount) {
                    curList.curPageIndex++;
                    requestResList(curDirectory, ResourcesFragment.self.curResType);
                } else {
                    // 不能加载更多
                    listView.hideLoadingView();
                    // The refresh state is also cleared here, so a pull started while the list is
                    // at its end does not keep spinning.
                    mAutoLoadListView.onRefreshComplete();
                }
            }
        });

        mAutoLoadListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                Log.d("onRefresh", "onRefresh");

                // Until the disk is marked created, a pull asks the server to create it and stops
                // the spinner at once. On success, createNetdisk starts a real reload through
                // refreshResList.
                if (!isCreateNetdisk) {
                    createNetdisk();
                    mAutoLoadListView.onRefreshComplete();
                    return;
                }
                // Resetting to page 1 makes the response callback replace the old contents instead
                // of appending to them. totalPageCount is rebuilt from the response's count.
                curList.curPageIndex = 1;
                curList.totalPageCount = 0;
                requestResList(curDirectory, ResourcesFragment.self.curResType);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("NetdiskFragment", "onItemClick:" + position);
                // The row position is taken as one past the index in resList, so the same shift is
                // applied before onFolderClick gets it.
                ResourcesBean bean = curList.resList.get(position - 1);
                if (bean.isFolder) {
                    onFolderClick(position - 1);
                } else {
                    // A file without a download URL has its URLs fetched first. getContentUrl
                    // opens the detail screen in every outcome, with or without the URLs.
                    if (TextUtils.isEmpty(bean.downloadUrl)) {
                        getContentUrl(bean);
                    } else {
                        startDetailActivity(bean);
                    }
                }
            }
        });
    }

    /**
     * Only the first step away from the root notifies ResourcesFragment.self through
     * intoDirectory; deeper steps only extend the path. The index must be pushed before
     * changeCurDirectory, because that method resolves the folder from selectedQueue.
     */
    private void onFolderClick(int position) {
        if (selectedQueue.size() == 0) {
            ResourcesFragment.self.intoDirectory();
        }

        selectedQueue.add(new Integer(position));
        changeCurDirectory();
        ResourcesFragment.self.refreshTitleName();
    }

    /**
     * Sends the create-disk request with disk type, user id and capacity. In OnEnd, either of two
     * result codes marks the disk as existing, saves that for this user and reloads the list. Any
     * other code leaves the flag false and switches the list to MANUAL_REFRESH_ONLY mode.
     */
    private void createNetdisk() {

        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                // UI work is skipped on a finishing activity so that no dialog or toast is shown
                // on a window that is going away.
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
                // A null result leaves the flag unchanged and shows a failure toast.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.optString("result");
                        // Both codes set the same flag; the second branch behaves exactly like the
                        // first.
                        if (resultCode.equals("000000")) {
                            isCreateNetdisk = true;
                        }else if(resultCode.equals("01001403")){
                            isCreateNetdisk = true;
                        }
                        Log.d("onRefresh", "isCreateNetdisk:" + isCreateNetdisk);
                        if (isCreateNetdisk) {
                            // The flag is saved before the reload, so a later view creation reads
                            // true and skips the create step.
                            saveIsCreateNetdisk();
                            refreshResList();
                        } else {
                            // With the disk still missing, the list leaves PULL_FROM_START mode. A
                            // later upload event still calls createNetdisk again through
                            // onEventMainThread.
                            mAutoLoadListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                        }
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mActivity, "获取网盘失败");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(mActivity, "获取网盘失败");
                }
            }
        });

        JSONObject json = new JSONObject();

        try {
            json.put("diskType", "0");
            json.put("uid", mJyUser.getPersonid());
            Log.d("-------uid---------:","mJyUser.getPersonid():"+mJyUser.getPersonid());
            // The capacity is sent as a decimal string, like the other two fields.
            json.put("maxCapacity", "16106127360");
        } catch (Exception e) {
            e.printStackTrace();
        }

        manager.startJsonLoad(HttpActions.RES_CREATE_NETDISK, json);
        // The wait dialog is shown after the request is started, and the callbacks dismiss it.
        mActivity.showDialog("请稍候");
    }

    /**
     * No request is made here directly. The list is put into its refreshing state, and loading is
     * left to the OnRefreshListener installed in initListView, which resets paging and calls
     * requestResList. Ending any earlier refresh first lets setRefreshing start a new one.
     */
    public void refreshResList() {
        mAutoLoadListView.onRefreshComplete();
        tvEmptyTip.setVisibility(View.GONE);
        mAutoLoadListView.setRefreshing();

        Log.d("onRefresh", "refreshResList");
    }

    /**
     * Walks selectedQueue from the root. Example: with the queue [2, 0], it returns child 0 of
     * child 2 of rootDirectory; with an empty queue it returns rootDirectory itself.
     */
    public ResourcesFolder getCurFolder() {
        ResourcesFolder folder = rootDirectory;
        for (int i = 0; i < selectedQueue.size(); i++) {
            folder = folder.getFolder(selectedQueue.get(i));
        }

        return folder;
    }

    /**
     * Dispatches type index 0..5 to the matching request method, passing the folder's own list for
     * that type and the folder's id. Any other index sends nothing.
     */
    private void requestResList(final ResourcesFolder resourcesFolder, int type_index) {

        if (type_index == 0) {
            requestAllResList(resourcesFolder.getCurList(type_index), resourcesFolder.contentId);
        } else if (type_index == 1) {
            requestUploadResList(resourcesFolder.getCurList(type_index), resourcesFolder.contentId);
        } else if (type_index == 2) {
            requestBuyResList(resourcesFolder.getCurList(type_index), resourcesFolder.contentId);
        } else if (type_index == 3) {
            requestCollectedResList(resourcesFolder.getCurList(type_index), resourcesFolder.contentId);
        } else if (type_index == 4) {
            requestReportedResList(resourcesFolder.getCurList(type_index), resourcesFolder.contentId);
        } else if (type_index == 5) {
            requestPublishedResList(resourcesFolder.getCurList(type_index), resourcesFolder.contentId);
        }
    }

    /**
     * 获取资源-所有资源
     */
    private void requestAllResList(final ResourcesList resourcesList, final String contentId) {
        // Loads one page of all files in a folder. The callbacks write into resourcesList, which
        // belongs to the folder that made the request, even if the user has moved to another
        // folder since. Only the spinner and tip updates are gated on contentId still matching
        // curDirectory.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                // Undoes the increment made by onLoadMore, so the failed page is asked for again
                // next time. On page 1 there is nothing to undo.
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                // A late reply for a folder the user has left must not stop the spinner of the
                // folder now on screen.
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    // Showing the tip makes the empty view's text visible if the list turns out to
                    // be empty.
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A non-success result leaves the list as it was and only shows a toast.
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            JSONArray array = dataObject.optJSONArray("allResourceList");
                            // A missing count makes getInt throw, which ends in the catch below
                            // with the page index undone.
                            int count = dataObject.getInt("count");

                            // Only on page 1 are file entries removed. Folder entries stay,
                            // because this response carries files, while folder entries are added
                            // separately by queryCustomFile at the top of the list. The loop runs
                            // backwards so that each removal shifts only indexes that have already
                            // been visited.
                            if (resourcesList.curPageIndex == 1) {
                                for (int i = resourcesList.resList.size() - 1; i >= 0; i--) {
                                    ResourcesBean bean = resourcesList.resList.get(i);
                                    if (!bean.isFolder) {
                                        resourcesList.resList.remove(bean);
                                    }
                                }

                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    // Page count used by load-more. With a page size of 1000, a
                                    // count of 2500 gives (2500 + 999) / 1000 = 3 pages, 999 gives
                                    // 1 and an exact 1000 gives 1. The divisor must stay equal to
                                    // the pageSize sent below.
                                    resourcesList.totalPageCount = (count + 999) / 1000;
                                }
                            }

                            if (array != null) {
                                // Each element is mapped with Gson on its own. An element that
                                // fails is logged and skipped, and the remaining elements are
                                // still added.
                                Gson gson = new Gson();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    ResourcesBean info = null;
                                    try {
                                        info = gson.fromJson(object.toString(), ResourcesBean.class);
                                    } catch (Exception e) {
                                        Log.e("requestAllResList", "Exception===", e);
                                    }

                                    if (info != null) {
                                        resourcesList.resList.add(info);
                                    }
                                }
                            }

                            // Notifies the adapter even when this folder is no longer current. The
                            // data then belongs to a list the adapter may not be showing.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity,
                                    "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        // A malformed response is treated like a network error: the page index is
                        // undone and a toast is shown.
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity,
                                "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "fileTree");
            jsonParams.put("selectCustomFileId", contentId);
            // pageNum is 1 after a refresh and the already-incremented index after a load-more.
            jsonParams.put("pageNum", resourcesList.curPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_QUERY_ALL_RESOURCE, jsonParams);
    }

    /**
     * 获取资源-我上传的资源
     */
    private void requestUploadResList(final ResourcesList resourcesList, final String contentId) {
        // Follows the same flow as requestAllResList, with a different endpoint and array key.
        // Page 1 clears the whole list, folder entries included, and each parsed item is tagged
        // with from-type "1".
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            JSONArray array = dataObject.optJSONArray("resList");
                            int count = dataObject.getInt("count");

                            if (resourcesList.curPageIndex == 1) {
                                resourcesList.resList.clear();
                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    // Uses the same rounding-up page count as the other lists. For
                                    // example, a count of 1001 gives (1001 + 999) / 1000 = 2
                                    // pages, with the divisor matching the pageSize of 1000 sent
                                    // below.
                                    resourcesList.totalPageCount = (count + 999) / 1000;
                                }
                            }

                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    ResourcesBean info = ResourcesBean.parseFromJson(object);
                                    if (info != null) {
                                        // The tag records which list the item came from; the
                                        // bought and collected lists use "2" and "3".
                                        info.setFromType("1");
                                        resourcesList.resList.add(info);
                                    }
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity,
                                    "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity,
                                "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "fileTree");
            jsonParams.put("selectCustomFileId", contentId);
            jsonParams.put("pageNum", resourcesList.curPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_UPLOADED_RESOURCE, jsonParams);
    }

    /**
     * 获取资源-我购买的资源
     */
    private void requestBuyResList(final ResourcesList resourcesList, final String contentId) {
        // Same flow as requestUploadResList, but it parses with parseFromBuyedJson and tags each
        // item with from-type "2".
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            JSONArray array = dataObject.optJSONArray("resList");
                            int count = dataObject.getInt("count");

                            if (resourcesList.curPageIndex == 1) {
                                resourcesList.resList.clear();
                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    resourcesList.totalPageCount = (count + 999) / 1000;
                                }
                            }

                            if (array != null) {
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++) {
                                    // getJSONObject throws on an element that is not an object.
                                    // That ends the loop in the catch below, leaving the earlier
                                    // elements already added.
                                    JSONObject object = array.getJSONObject(i);
                                    ResourcesBean info = ResourcesBean.parseFromBuyedJson(object);
                                    if (info != null) {
                                        info.setFromType("2");
                                        resourcesList.resList.add(info);
                                    }
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity,
                                    "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity,
                                "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "fileTree");
            jsonParams.put("selectCustomFileId", contentId);
            jsonParams.put("pageNum", resourcesList.curPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_PURCHASEDD_RESOURCE, jsonParams);
    }

    /**
     * 获取资源-我收藏的资源
     */
    private void requestCollectedResList(final ResourcesList resourcesList, final String contentId) {
        // Same flow as requestUploadResList, but it parses with parseFromCollectJson and tags each
        // item with from-type "3". As in the bought list, a non-object element ends parsing in the
        // catch.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            JSONArray array = dataObject.optJSONArray("resList");
                            int count = dataObject.getInt("count");

                            if (resourcesList.curPageIndex == 1) {
                                resourcesList.resList.clear();
                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    resourcesList.totalPageCount = (count + 999) / 1000;
                                }
                            }

                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    ResourcesBean info = ResourcesBean.parseFromCollectJson(object);
                                    if (info != null) {
                                        info.setFromType("3");
                                        resourcesList.resList.add(info);
                                    }
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity,
                                    "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity,
                                "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "fileTree");
            jsonParams.put("selectCustomFileId", contentId);
            jsonParams.put("pageNum", resourcesList.curPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_COLLECTED_RESOURCE, jsonParams);
    }

    /**
     * 获取资源-我上报的资源
     */
    private void requestReportedResList(final ResourcesList resourcesList, final String contentId) {
        // Same flow as requestUploadResList, but it parses with parseFromReportedJson, sends to
        // the reported endpoint and sets no from-type on the items.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            JSONArray array = dataObject.optJSONArray("resList");
                            int count = dataObject.getInt("count");

                            if (resourcesList.curPageIndex == 1) {
                                resourcesList.resList.clear();

                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    resourcesList.totalPageCount = (count + 999) / 1000;
                                }
                            }

                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    ResourcesBean info = ResourcesBean.parseFromReportedJson(object);
                                    if (info != null) {
                                        resourcesList.resList.add(info);
                                    }
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity,
                                    "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity,
                                "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "fileTree");
            jsonParams.put("selectCustomFileId", contentId);
            jsonParams.put("pageNum", resourcesList.curPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_PERSONAL_REPORTED, jsonParams);
    }

    /**
     * 获取资源-我发布的资源
     */
    private void requestPublishedResList(final ResourcesList resourcesList, final String contentId) {
        // Same flow as requestUploadResList, reading the array under customFileResultList and
        // parsing with parseFromReleasedJson, with no from-type set on the items.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (curDirectory.contentId.equals(contentId)) {
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView) mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            // This endpoint names its array differently from the others. A missing
                            // key gives null here, and then no items are added.
                            JSONArray array = dataObject.optJSONArray("customFileResultList");
                            int count = dataObject.getInt("count");

                            if (resourcesList.curPageIndex == 1) {
                                resourcesList.resList.clear();

                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    resourcesList.totalPageCount = (count + 999) / 1000;
                                }
                            }

                            if (array != null) {
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    ResourcesBean info = ResourcesBean.parseFromReleasedJson(object);
                                    if (info != null) {
                                        resourcesList.resList.add(info);
                                    }
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity,
                                    "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity,
                                "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "fileTree");
            jsonParams.put("selectCustomFileId", contentId);
            jsonParams.put("pageNum", resourcesList.curPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_RELEASED_RESOURCE, jsonParams);
    }

    /**
     * 创建文件夹
     */
    private void requestCreateCatalog(String catalogName) {
        // Asks the server to create a folder named catalogName inside curDirectory, using the id
        // current at call time. On success it reloads the current list through refreshResList. The
        // wait dialog is dismissed on both error and end.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                mActivity.dismissdialog();
            }

            @Override
            public void OnEnd(String result) {
                mActivity.dismissdialog();
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            ToastUtil.showLongToast(mActivity, "创建网盘资源目录成功");
                            refreshResList();
                        } else {
                            ToastUtil.showLongToast(mActivity, "创建网盘资源目录失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity,
                                "创建网盘资源目录失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            // The new folder's parent is whichever folder is open when the OK button is pressed.
            jsonParams.put("selectCustomFile", curDirectory.contentId);
            jsonParams.put("fileName", catalogName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        manager.startJsonLoad(HttpActions.RES_ADD_CUSTOMFILE, jsonParams);
        mActivity.showDialog("请稍候");
    }

    /**
     * 获取文件夹列表
     */
    private void queryCustomFile(final ResourcesList resourcesList, final String contentId) {
        // Replaces the folder entries of resourcesList with the entries in the response whose pId
        // equals contentId. Entries with other parents are skipped, and the file entries already
        // in the list are kept. On error the list is left unchanged.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {

            }

            @Override
            public void OnEnd(String result) {
                mActivity.dismissdialog();
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            // Old folder entries are removed backwards, for the same index reason
                            // as the file cleanup in requestAllResList.
                            for (int i = resourcesList.resList.size() - 1; i >= 0; i--) {
                                ResourcesBean bean = resourcesList.resList.get(i);
                                if (bean.isFolder) {
                                    resourcesList.resList.remove(bean);
                                }
                            }

                            JSONArray array = jsonObject.optJSONArray("data");

                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);

                                    String id = object.getString("id");
                                    String pId = object.getString("pId");
                                    String name = object.getString("name");

                                    // Only direct children of the requested folder are turned into
                                    // ResourcesFolder entries. createTimeStr is optional and is
                                    // copied only when present.
                                    if (contentId.equals(pId)) {
                                        ResourcesFolder folder = new ResourcesFolder();
                                        folder.fileName = name;
                                        folder.contentId = id;
                                        folder.parentCatalogId = pId;
                                        if (object.has("createTimeStr")) {
                                            folder.createTimeStr = object.getString("createTimeStr");
                                        }
                                        // Inserting at index 0 keeps folders above files but
                                        // reverses their order: a response listing folders A and
                                        // then B shows B above A.
                                        resourcesList.resList.add(0, folder);
                                    }
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("selectCustomFile", contentId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        manager.startJsonLoad(HttpActions.RES_QUERY_CUSTOMFILE, jsonParams);
    }

    /**
     * Fetches details for one file by sending its fileId in a one-element contentIds array, then
     * copies the download, live and thumbnail URLs from the first data entry into bean. The detail
     * screen opens after an error, a failed parse or a success alike. A missing key throws at that
     * field, so fields assigned before it keep their new values.
     */
    private void getContentDetail(final ResourcesBean bean) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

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
                            JSONArray dataArray = jsonObject.getJSONArray("data");

                            if (dataArray != null && dataArray.length() > 0) {
                                JSONObject dataObject = dataArray.getJSONObject(0);
                                bean.downloadUrl = dataObject.getString("downloadUrl");
                                bean.liveUrl = dataObject.getString("liveUrl");
                                bean.thumbnailUrl = dataObject.getString("thumbnailUrl");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                startDetailActivity(bean);
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            JSONArray contentIds = new JSONArray();
            contentIds.put(bean.fileId);
            jsonParams.put("contentIds", contentIds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        manager.startJsonLoad(HttpActions.RES_GET_CONTENT_DETAIL, jsonParams);
        mActivity.showDialog("请稍候");
    }

    /**
     * Fetches URLs with a GET to the resources-URL endpoint, with bean.getUrlContentId() appended.
     * Here data is a single object rather than an array, and only the download and live URLs are
     * copied. Like getContentDetail, it opens the detail screen on every path.
     */
    private void getContentUrl(final ResourcesBean bean) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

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
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            bean.downloadUrl = dataObject.getString("downloadUrl");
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

    private void startDetailActivity(ResourcesBean bean) {
        // Uses currType from ResourcesFragment.self, which is a separate field from the curResType
        // that selects the lists.
        ResourcesDetailDefaultActivity.launchActivity(mActivity, ResourcesFragment.self.currType, bean);
    }

    /**
     * Switches to the current folder's cached list for type index, points the adapter at it, sets
     * the matching empty tip while hiding it, and reloads. index must be within 0..5 for
     * EMPTY_STRINGS.
     */
    public void changeResType(int index) {
        curList = curDirectory.getCurList(index);
        mAdapter.setList(curList.resList);
        tvEmptyTip.setVisibility(View.GONE);
        tvEmptyTip.setText(EMPTY_STRINGS[index]);

        refreshResList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_ll:
                // The search screen always gets the current folder's type-0 list, whatever type is
                // selected, and that list includes folder entries.
                ArrayList<ResourcesBean> resList = curDirectory.getCurList(0).resList;
                Intent intent = new Intent(mActivity, ResourcesSearchActivity.class);
                intent.putExtra("resource_list", resList);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the add-folder dialog. The OK button is enabled only while the name is non-empty,
     * names containing any character from digits are rejected, and a valid name dismisses the
     * dialog and calls requestCreateCatalog.
     */
    private void showAddCatalogDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .create();
        dialog.show();

        Window window = dialog.getWindow();
        // AlertDialog windows carry FLAG_ALT_FOCUSABLE_IM by default, which keeps the soft
        // keyboard from showing for an EditText added after creation. Clearing it allows typing
        // into et_name.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.resources_add_catalog_dialog);

        TextView tv_tip = (TextView) window.findViewById(R.id.tv_tip);
        final EditText editText = (EditText) window.findViewById(R.id.et_name);

        window.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        // The location tip names the open folder only when that folder's id is not "0".
        if (!"0".equals(curDirectory.contentId)) {
            tv_tip.setText("于“" + curDirectory.fileName + "”下");
        }

        final Button okBtn = (Button) window.findViewById(R.id.btn_ok);
        // This sets the initial state before any text is filled in. The setText further down then
        // runs the TextWatcher, which sets the button and clear icon again.
        if (editText.getText().toString().isEmpty()) {
            okBtn.setEnabled(false);
        } else {
            okBtn.setEnabled(true);
        }

        final ImageButton clearBtn = (ImageButton) window.findViewById(R.id.clear);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name disables OK and hides the clear button, so only a non-empty name
                // can reach the check in the OK handler.
                if (s != null && s.length() > 0) {
                    okBtn.setEnabled(true);
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    okBtn.setEnabled(false);
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editText.getText().toString();
                if (!TextUtils.isEmpty(newName)) {
                    int number = newName.length();
                    for (int i = 0; i < number; i++) {
                        // Each character is looked up in digits. Example: "a/b" hits '/', shows
                        // the toast and returns with the dialog still open.
                        if (digits.indexOf(newName.charAt(i)) >= 0) {
                            ToastUtil.showLongToast(mActivity,
                                    "名称中不能包含特殊字符");
                            return;
                        }
                    }

                    dialog.dismiss();
                    requestCreateCatalog(newName);
                } else {
                    ToastUtil.showLongToast(mActivity, "文件夹名不能为空，请重新输入");
                }
            }
        });

        // Pre-filling the name after the watcher is installed updates the OK and clear buttons,
        // and the cursor is then moved to the end of the text.
        editText.setText(curDirectory.title);
        editText.setSelection(editText.getText().length());
        Display d = mActivity.getWindow().getWindowManager()
                .getDefaultDisplay();

        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // The dialog gets 90% of the display width; for a 1080-pixel display that is (int) 972.0 =
        // 972.
        params.width = (int) (d.getWidth() * 0.9);
        dialog.getWindow().setAttributes(params);

        // Asks InputMethodUtil to show the keyboard for editText, passing 200.
        InputMethodUtil.showInputMethod(mActivity, editText, 200);
    }

    /**
     * Makes the root view focusable and focused so that its key listener receives the back key.
     */
    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back is consumed only while inside a folder. At the root it returns
                        // false, so the activity handles the key as usual.
                        if (selectedQueue.size() > 0) {
                            onBack();
                            result = true;
                        }
                    }
                }

                return result;
            }
        });
    }

    /**
     * Pops one level. When the path becomes empty it also tells ResourcesFragment.self to go back
     * to the root, then re-resolves the folder and refreshes the title. Called with an empty
     * queue, it pops nothing but still does the root handling.
     */
    public void onBack() {
        if (selectedQueue.size() > 0) {
            selectedQueue.remove(selectedQueue.size() - 1);
        }

        if (selectedQueue.size() == 0) {
            ResourcesFragment.self.backToRoot();
        }

        changeCurDirectory();
        ResourcesFragment.self.refreshTitleName();
    }

    /**
     * Must run after every change to selectedQueue, because curDirectory, curList and the
     * adapter's list all follow from the queue and the selected type.
     */
    private void changeCurDirectory() {
        curDirectory = getCurFolder();
        curList = curDirectory.getCurList(ResourcesFragment.self.curResType);
        mAdapter.setList(curList.resList);

        // A count of 0 covers both a list that was never loaded and one that loaded as empty, and
        // both get reloaded. Otherwise the cached entries are shown as they are.
        if (curList.count == 0) {
            refreshResList();
        } else {
            mAutoLoadListView.onRefreshComplete();
        }
    }

    /**
     * For type 0 it returns a new list with the folder entries filtered out. For the other types
     * it returns the shared resList itself, so changes made by the caller also change what the
     * adapter shows.
     */
    public ArrayList<ResourcesBean> getCurResList() {
        ArrayList<ResourcesBean> list = null;
        if (ResourcesFragment.self.curResType == 0) {
            list = new ArrayList<ResourcesBean>();
            for (ResourcesBean bean : curList.resList) {
                if (!bean.isFolder) {
                    list.add(bean);
                }
            }
        } else {
            list = curList.resList;
        }

        return list;
    }

    private void saveIsCreateNetdisk() {
        // The key includes the person id, so each user on the device is tracked separately.
        EyuPreference.I().putBoolean("isCreateNetdisk_" + mJyUser.getPersonid(), true);
    }

    private void readIsCreateNetdisk() {
        isCreateNetdisk = EyuPreference.I().getBoolean("isCreateNetdisk_" + mJyUser.getPersonid(),false);
    }

    /**
     * Reacts only to Bundle events whose "broadcast" value is "upload_pic_success", and then does
     * what a pull-to-refresh does. It creates the disk if that is still needed, or otherwise
     * reloads page 1 of the current folder and type.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            String broadcast = bundle.getString("broadcast");
            if (!TextUtils.isEmpty(broadcast)) {
                if ("upload_pic_success".equals(broadcast)) {
                    if (!isCreateNetdisk) {
                        createNetdisk();
                        mAutoLoadListView.onRefreshComplete();
                        return;
                    }

                    curList.curPageIndex = 1;
                    curList.totalPageCount = 0;
                    requestResList(curDirectory, ResourcesFragment.self.curResType);
                }
            }
        }
    }
}
