/*
 * Shows one user's netdisk as a folder tree and lists, for the current folder, the resources of
 * one of six types chosen elsewhere through ResourcesFragment.self.curResType. On first use per
 * user it creates the disk on the server and remembers that in preferences; after that, each load
 * is driven by the pull-to-refresh listener, which picks a request method by type and fills the
 * current ResourcesList in place. Navigation is an index path (selectedQueue) walked from
 * rootDirectory, and each folder keeps its own per-type lists, so going back shows cached content.
 * Every network callback compares its captured folder id with curDirectory before it touches the
 * spinner, so late replies for a folder the user has left do not stop the current one.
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
 * Handles the three buttons wired in initViews through onClick. It also keeps the shared tree
 * state (rootDirectory, selectedQueue, curDirectory, curList) that ResourcesFragment reads and
 * drives through public methods such as changeResType and onBack.
 */
public class NetdiskFragment extends Fragment implements View.OnClickListener {

    private View mParentView;
    private BaseActivity mActivity;
    /**
     * Pull-to-refresh wrapper around an ArchivesAutoListView. Its refresh state is what starts
     * every list request, and each request callback ends that state again.
     */
    private ArchivesPullToRefreshAutoLoadListView mAutoLoadListView;
    private ResourcesAdapter mAdapter;
    /**
     * Starts as false and is then set from preferences in onActivityCreated. It becomes true once
     * the create call answers with either accepted code. While false, a pull gives another create
     * attempt instead of a list load.
     */
    public boolean isCreateNetdisk = false;

    /**
     * Top of the folder tree. selectedQueue holds the row indexes taken from here downward, so an
     * empty queue means the user is at this folder.
     */
    public ResourcesFolder rootDirectory = new ResourcesFolder();
    //当前在目录树中位置
    public ArrayList<Integer> selectedQueue = new ArrayList<Integer>();

    /**
     * Starts as the same object as rootDirectory and is replaced only through getCurFolder in
     * changeCurDirectory. Its contentId is the value each network callback compares against to
     * tell whether its reply is still for the visible folder.
     */
    public ResourcesFolder curDirectory = rootDirectory;//当前页面的目录
    /**
     * The list the adapter shows. It is the object that request callbacks mutate in place, so
     * changes show after notifyDataSetChanged without rebinding.
     */
    public ResourcesList curList;//当前页面显示的列表内容

    /**
     * Empty-state text. refreshResList hides it while a load runs, and list callbacks show it
     * again only for the visible folder, so a stale tip does not flash during loading.
     */
    private TextView tvEmptyTip;
    private LinearLayout emptyLayoutResource;



    private LinearLayout layout_floder_textbook;

    /**
     * One text per resource type, indexed by curResType 0 to 5, the same six values requestResList
     * handles. Any other type index would throw here in initListView and changeResType.
     */
    final String[] EMPTY_STRINGS = {
            "上传资源，随时随地尽情浏览",
            "上传资源，随时随地尽情浏览",
            "还没有购买的资源",
            "还没有收藏的资源",
            "还没有上报的资源",
            "还没有发布的资源"
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters of the root come from whatever container
        // the fragment is placed in, not from the XML root.
        View view = inflater.inflate(R.layout.resources_netdisk_fragment, null);

        return view;
    }

    /**
     * Logged-in user, read once per onActivityCreated. Its person id is sent with every request
     * and forms part of the preference key for the disk flag.
     */
    private JyUser mJyUser;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This cast requires the host activity to be a BaseActivity, whose showDialog and
        // dismissdialog the request methods use.
        mActivity = (BaseActivity) getActivity();
        mParentView = getView();

        // Must run before initViews, which reads the user type, and before any request, all of
        // which send getPersonid.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // Picks the list for the type ResourcesFragment has selected at this moment. initListView
        // binds the adapter to this exact list, so it has to be set first.
        curList = curDirectory.getCurList(ResourcesFragment.self.curResType);
        initViews();
        initListView();

        // getView is non-null here because onCreateView has already returned the inflated view.
        getFocus();//监听Back键

        //该用户尚未创建过网盘时先创建网盘, 否则直接刷新资源列表
        readIsCreateNetdisk();
        // readIsCreateNetdisk must run just before this check; the field alone would still be the
        // default false on every new fragment instance.
        if( !isCreateNetdisk ){
            // Both paths are posted with a short delay on the main thread. The create call or
            // refresh therefore starts after this lifecycle method returns and the views are
            // attached.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    createNetdisk();
                }
            }, 100);
        }else{

            // Made visible here only to be hidden again by refreshResList when the delayed
            // runnable fires 500 ms later.
            tvEmptyTip.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshResList();
                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wires the add-folder, search and textbook buttons to onClick. It also sets textbook
     * visibility from the user type, so mJyUser must already be loaded and have a non-null type.
     */
    private void initViews() {

        mParentView.findViewById(R.id.btn_add_catalog).setOnClickListener(this);
        mParentView.findViewById(R.id.search_ll).setOnClickListener(this);
        layout_floder_textbook = (LinearLayout) mParentView.findViewById(R.id.layout_floder_textbook);

        // A user type of exactly "0" hides the textbook entry; every other value shows it.
        if(mJyUser.getUsertype().equals("0")){
            layout_floder_textbook.setVisibility(View.GONE);
        }else{
            layout_floder_textbook.setVisibility(View.VISIBLE);
        }
        layout_floder_textbook.setOnClickListener(this);

    }

    /**
     * Binds the adapter to curList.resList and sets up the two ways data arrives. Pulling down
     * reloads page 1, and scrolling to the end loads the next page. Taps open folders or resource
     * details.
     */
    private void initListView() {

        emptyLayoutResource = (LinearLayout) mParentView.findViewById(R.id.lay_res_empty);
        tvEmptyTip = (TextView) emptyLayoutResource.findViewById(R.id.tv_empty_tip);
        tvEmptyTip.setText(EMPTY_STRINGS[ResourcesFragment.self.curResType]);

        mAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) mParentView.findViewById(R.id.listView);
        // The proxy for the start side only (true, false), which matches PULL_FROM_START below, so
        // these labels are the ones the user sees.
        ILoadingLayout mILoadingLayout = mAutoLoadListView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("下拉刷新");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();


        mAutoLoadListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter holds a reference to this list. Later switches go through setList in
        // changeResType and changeCurDirectory, not through a new adapter.
        mAdapter = new ResourcesAdapter(mActivity, curList.resList);
        listView.setAdapter(mAdapter);
        mAutoLoadListView.setEmptyView(emptyLayoutResource);

        // 设置滑动监听滑动到底部自动加载
        listView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore(int count) {
                // Paging example: with totalPageCount 3 and curPageIndex 1, the first call raises
                // the index to 2 and requests it. Once the index reaches 3, further calls only
                // hide the footer and end the refresh. A failed request lowers the index again in
                // its error path, so the same page is retried on the next scroll.
                Log.e("dev", "onLoadMore-----> count = " + count);
                // totalPageCount is 0 before any page-1 reply and for an empty result, so nothing
                // more is requested until a refresh has set it.
                if (curList.curPageIndex < curList.totalPageCount) {
                    curList.curPageIndex++;
                    requestResList(curDirectory, ResourcesFragment.self.curResType);
                } else {
                    listView.hideLoadingView();
                    mAutoLoadListView.onRefreshComplete();
                }
            }
        });

        // 设置下拉刷新事件, 从第一页重新加载列表
        mAutoLoadListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                Log.d("onRefresh", "onRefresh");
                // Page state is reset before the request because every request method treats
                // curPageIndex 1 as a full reload that clears or replaces earlier entries.
                if(isCreateNetdisk){
                    curList.curPageIndex = 1;
                    curList.totalPageCount = 0;
                    requestResList(curDirectory, ResourcesFragment.self.curResType);
                }else{
                    // The spinner is ended at once because createNetdisk does not report back
                    // through the refresh. On success it calls refreshResList, which starts a new
                    // refresh.
                    createNetdisk();
                    mAutoLoadListView.onRefreshComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("NetdiskFragment", "onItemClick:"+position);
                // The clicked position is one ahead of the list index: position 1 is treated as
                // the first entry, resList index 0, so the list view's own first row is counted
                // before the adapter rows.
                ResourcesBean resourcesBean = curList.resList.get(position - 1);
                if(resourcesBean.isFolder ){
                    onFolderClick(position - 1);
                }else{
                   // The detail page needs downloadUrl. getContentUrl writes it into this same
                   // bean, which stays in resList, so later taps on the entry open the detail page
                   // directly without a lookup.
                   if(TextUtils.isEmpty(resourcesBean.downloadUrl) )
                   {
                       getContentUrl( resourcesBean);
                   }else{
                       startDetailActivity(resourcesBean);
                   }
                }
            }
        });

    }


    /**
     * Pushes the clicked row index onto the path and switches to that folder. getCurFolder then
     * resolves the path by passing each stored index to getFolder, starting from the root.
     */
    private void onFolderClick(int idx) {

        // Only the first step down from the root notifies ResourcesFragment through intoDirectory;
        // deeper steps only change the title.
        if(selectedQueue.size() == 0){
            ResourcesFragment.self.intoDirectory();
        }

        selectedQueue.add(new Integer(idx));
        changeCurDirectory();
        ResourcesFragment.self.refreshTitleName();
    }

    /**
     *  创建网盘
     */
    private void createNetdisk() {
        // Creates the user's disk on the server. The listener is set before the load starts, so
        // the reply cannot arrive unhandled.
        BaseWebLoadManager baseWebLoadManager = new BaseWebLoadManager();
        baseWebLoadManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                if(!mActivity.isFinishing() ){
                    mActivity.dismissdialog();
                    ToastUtil.showLongToast(mActivity, error);
                }
            }

            @Override
            public void OnEnd(String result) {
                if(!mActivity.isFinishing() ){
                    mActivity.dismissdialog();
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String returnstatus = jsonObject.optString("result");
                        // Two result codes count as a usable disk: "000000" and "01001403". Any
                        // other code leaves isCreateNetdisk false and switches the list to manual
                        // refresh only, so the user cannot pull to retry.
                        if (returnstatus.equals("000000")) {
                            isCreateNetdisk = true;
                        } else if(returnstatus.equals("01001403")){
                            isCreateNetdisk = true;// 网盘已经存在
                        }
                        Log.d("onRefresh", "isCreateNetdisk:"+isCreateNetdisk );
                        if(isCreateNetdisk ){
                            // The flag is stored per person id before the first list load, so
                            // later visits skip the create call.
                            saveIsCreateNetdisk();
                            refreshResList();
                        }
                        else{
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
            // The uid is the same person id that the preference key uses, so the saved flag and
            // the server disk refer to the same user.
            json.put("diskType", "0");
            json.put("uid", mJyUser.getPersonid());
            Log.d("-------uid---------:", "mJyUser.getPersonid():" + mJyUser.getPersonid());
            json.put("maxCapacity", "16106127360");//容量为15GB
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The wait dialog is shown after the load has started. Both callbacks dismiss it, on error
        // only while the activity is not finishing.
        baseWebLoadManager.startJsonLoad(HttpActions.RES_CREATE_NETDISK, json);

        mActivity.showDialog("请稍候");
    }

    /**
     * Entry point for every full reload. It ends any refresh still running, hides the empty tip
     * and puts the list into the refreshing state. The request itself is sent by the onRefresh
     * listener set in initListView, which resets paging to page 1.
     */
    public void refreshResList(){
        mAutoLoadListView.onRefreshComplete();
        tvEmptyTip.setVisibility(View.GONE);
        mAutoLoadListView.setRefreshing();
        Log.d("onRefresh", "refreshResList");
    }

    /**
     * Walks selectedQueue from rootDirectory, passing each stored index to getFolder. An empty
     * queue returns rootDirectory itself.
     */
    public ResourcesFolder getCurFolder()
    {
        ResourcesFolder resourcesFolder = rootDirectory;
        for(int i = 0; i< selectedQueue.size(); i++){
            resourcesFolder = resourcesFolder.getFolder(selectedQueue.get(i));
        }
        return resourcesFolder;
    }

    /**
     * Routes to one request method per type index 0 to 5 and passes the folder's list for that
     * type together with the folder id. Any other index sends nothing and leaves the refresh
     * running.
     */
    private void requestResList(ResourcesFolder resourcesFolder,  int type_index ) {
        if (type_index == 0) {
            requestAllResList(  resourcesFolder.getCurList(type_index), resourcesFolder.contentId );
        } else if (type_index == 1) {
            requestUploadResList( resourcesFolder.getCurList(type_index), resourcesFolder.contentId );
        } else if (type_index == 2) {
            requestBuyResList( resourcesFolder.getCurList(type_index), resourcesFolder.contentId );
        } else if (type_index == 3) {
            requestCollectedResList( resourcesFolder.getCurList(type_index), resourcesFolder.contentId );
        } else if (type_index == 4) {
            requestReportedResList( resourcesFolder.getCurList(type_index), resourcesFolder.contentId );
        } else if (type_index == 5) {
            requestPublishedResList( resourcesFolder.getCurList(type_index), resourcesFolder.contentId );
        }
    }

    /**
     * Loads one page of files, not folders, for the given folder into its type-0 list. On page 1
     * it keeps the folder rows that queryCustomFile has just put in and drops only the old files,
     * so folders and files share one list.
     */
    private void getResourceList(final ResourcesList resourcesList,  final String contentId ) {
        final BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                // Takes back the page step made in onLoadMore so the same page can be requested
                // again; page 1 is never lowered below 1.
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                // Only the reply for the folder still on screen may end the spinner. A late reply
                // for a folder left behind still fills its own cached list below.
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }

                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String returnstatus = jsonObject.optString("result");
                        if (returnstatus.equals("000000")) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            JSONArray dataArray = jsonData.optJSONArray("allResourceList");
                            int count = jsonData.getInt("count");
                            // Old files are dropped only when page 1 arrives; later pages append.
                            // The loop runs from the end so that removing an entry does not shift
                            // the entries still to be checked.
                            if (resourcesList.curPageIndex == 1) {
                                //将列表里面的资源删除
                                for(int i = resourcesList.resList.size() - 1; i >= 0 ;i--){
                                    ResourcesBean bean = resourcesList.resList.get(i);
                                    if(!bean.isFolder){
                                        resourcesList.resList.remove(bean);
                                    }
                                }
                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    // Pages hold 1000 entries, matching the pageSize sent with the
                                    // request. Worked numbers: count 2500 gives 3 pages, count 999
                                    // gives 1, count 1000 gives 1.
                                    resourcesList.totalPageCount = ((count + 999) / 1000);
                                }
                            }

                            // A missing array still leaves count and totalPageCount updated, so an
                            // empty page 1 shows just the folders.
                            if (dataArray != null) {
                                Gson gson = new Gson();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject json = dataArray.optJSONObject(i);
                                    ResourcesBean ResInfo = null;
                                    try {
                                        // Each entry is mapped by Gson on its own; an entry that
                                        // fails to map is logged and skipped, and the rest of the
                                        // page still loads.
                                        ResInfo = gson.fromJson(json.toString(), ResourcesBean.class);
                                    } catch (Exception e) {
                                        Log.e("requestAllResList", "Exception===", e);
                                    }
                                    if (ResInfo != null) {
                                        resourcesList.resList.add(ResInfo);
                                    }
                                }
                            }
                            // The adapter shows curList, so this call updates the screen only if
                            // resourcesList is the visible list; otherwise the data waits in the
                            // folder's cache.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        //获得当前页的资源内容列表
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            jsonParams.put("leftType", "fileTree");
            jsonParams.put("selectCustomFileId", contentId);
            // pageNum is the 1-based curPageIndex, and pageSize 1000 is the same page size the
            // reply handlers use when they turn count into totalPageCount.
            jsonParams.put("pageNum", resourcesList.curPageIndex);
            jsonParams.put("pageSize", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_QUERY_ALL_RESOURCE, jsonParams);
    }

    //请求全部资源
    private void requestAllResList(final ResourcesList resourcesList, final String contentId) {
        // Page 1 first reloads the folder rows through queryCustomFile, which then calls
        // getResourceList for the files. Later pages only fetch more files.
        if( resourcesList.curPageIndex == 1  ){
            queryCustomFile(resourcesList, contentId );
        }else{
            getResourceList(resourcesList, contentId);
        }
    }

    //请求自己的上传资源列表
    private void requestUploadResList(final ResourcesList resourcesList,  final String contentId) {
        // Same flow as the other typed lists: on page 1 the whole list is cleared, because this
        // type holds no folder rows, and then the entries from "resList" are appended.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }

                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String returnstatus = jsonObject.optString("result");
                        if (returnstatus.equals("000000")) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            JSONArray dataArray = jsonData.optJSONArray("resList");
                            int count = jsonData.getInt("count");
                            if (resourcesList.curPageIndex == 1) {
                                // Clearing the whole list is correct here only because no path
                                // adds folder rows to a type-1 list; only queryCustomFile adds
                                // them, and it runs for type 0.
                                resourcesList.resList.clear();
                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    resourcesList.totalPageCount = ((count + 999) / 1000);
                                }
                            }

                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject json = dataArray.optJSONObject(i);
                                    ResourcesBean ResInfo = ResourcesBean
                                            .parseFromJson(json);
                                    if (ResInfo != null) {
                                        // Tags each entry with its list type, "1" here, "2" for
                                        // bought and "3" for collected entries; reported and
                                        // published entries are not tagged.
                                        ResInfo.setFromType("1");
                                        resourcesList.resList.add(ResInfo);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        //获得当前页的资源内容列表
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

    //请求自己购买的资源列表
    private void requestBuyResList(final ResourcesList resourcesList,  final String contentId) {
        // Same page handling as the upload list, but entries are built by parseFromBuyedJson.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }

                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String returnstatus = jsonObject.optString("result");
                        if (returnstatus.equals("000000")) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            JSONArray dataArray = jsonData.optJSONArray("resList");
                            int count = jsonData.getInt("count");
                            if (resourcesList.curPageIndex == 1) {
                                resourcesList.resList.clear();
                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    resourcesList.totalPageCount = ((count + 999) / 1000);
                                }
                            }

                            if (dataArray != null) {
                                ResourcesBean ResInfo = null;
                                Gson gson = new Gson();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    // getJSONObject throws when an element is not an object. That
                                    // sends the whole page into the catch below, which lowers the
                                    // page index and shows the network error toast.
                                    JSONObject json = dataArray.getJSONObject(i);
                                    ResInfo = ResourcesBean.parseFromBuyedJson(json);
                                    if (ResInfo != null) {
                                        ResInfo.setFromType("2");
                                        resourcesList.resList.add(ResInfo);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        //获得当前页的资源内容列表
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

    //请求自己收藏的资源列表
    private void requestCollectedResList(final ResourcesList resourcesList,  final String contentId ) {
        // Same page handling as the upload list, with entries built by parseFromCollectJson and
        // tagged "3".
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }

                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String returnstatus = jsonObject.optString("result");
                        if (returnstatus.equals("000000")) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            JSONArray dataArray = jsonData.optJSONArray("resList");
                            int count = jsonData.getInt("count");
                            if (resourcesList.curPageIndex == 1) {
                                resourcesList.resList.clear();
                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    resourcesList.totalPageCount = ((count + 999) / 1000);
                                }
                            }

                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject json = dataArray.getJSONObject(i);
                                    ResourcesBean ResInfo = ResourcesBean.parseFromCollectJson(json);
                                    if (ResInfo != null) {
                                        ResInfo.setFromType("3");
                                        resourcesList.resList.add(ResInfo);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        //获得当前页的资源内容列表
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

    //请求自己上报的资源列表
    private void requestReportedResList(final ResourcesList resourcesList,  final String contentId) {
        // Same page handling as the upload list, with entries built by parseFromReportedJson and
        // left untagged.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }

                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String returnstatus = jsonObject.optString("result");
                        if (returnstatus.equals("000000")) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            JSONArray dataArray = jsonData.optJSONArray("resList");
                            int count = jsonData.getInt("count");
                            if (resourcesList.curPageIndex == 1) {
                                resourcesList.resList.clear();
                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    resourcesList.totalPageCount = ((count + 999) / 1000);
                                }
                            }

                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject json = dataArray.optJSONObject(i);
                                    ResourcesBean ResInfo = ResourcesBean
                                            .parseFromReportedJson(json);
                                    if (ResInfo != null) {
                                        resourcesList.resList.add(ResInfo);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        //获得当前页的资源内容列表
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

    //请求自己发布的资源列表
    private void requestPublishedResList(final ResourcesList resourcesList,  final String contentId) {
        // Same page handling, but the entries come from the "customFileResultList" array and are
        // built by parseFromReleasedJson.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                }
            }

            @Override
            public void OnEnd(String result) {
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                    ((ArchivesAutoListView)mAutoLoadListView.getRefreshableView()).hideLoadingView();
                    tvEmptyTip.setVisibility(View.VISIBLE);
                }

                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String returnstatus = jsonObject.optString("result");
                        if (returnstatus.equals("000000")) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            // optJSONArray gives null when this key is missing, so a reply without
                            // it updates only count and the page totals.
                            JSONArray dataArray = jsonData.optJSONArray("customFileResultList");
                            int count = jsonData.getInt("count");
                            if (resourcesList.curPageIndex == 1) {
                                resourcesList.resList.clear();
                                resourcesList.count = count;
                                if (count == 0) {
                                    resourcesList.totalPageCount = 0;
                                } else {
                                    resourcesList.totalPageCount = ((count + 999) / 1000);
                                }
                            }

                            if (dataArray != null) {
                                ResourcesBean ResInfo = null;
                                Gson gson = new Gson();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject json = dataArray.optJSONObject(i);

                                    ResInfo = ResourcesBean.parseFromReleasedJson(json);
                                    if (ResInfo != null) {
                                        resourcesList.resList.add(ResInfo);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        if (resourcesList.curPageIndex > 1) resourcesList.curPageIndex--;
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
        });

        //获得当前页的资源内容列表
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

    //创建网盘目录
    private void requestCreateCatalog( final String catalogName) {
        // Creates a folder under the folder on screen at the time of the call. The new row appears
        // only through the full reload started on success.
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
                        String returnstatus = jsonObject.optString("result");
                        if (returnstatus.equals("000000")) {
                            ToastUtil.showLongToast(mActivity, "创建网盘资源目录成功");
                            // The reload runs for the current folder and type, so the new folder
                            // row shows only while the type is 0; only queryCustomFile adds folder
                            // rows.
                            refreshResList();
                        } else {
                            ToastUtil.showLongToast(mActivity, "创建网盘资源目录失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "创建网盘资源目录失败，请检查您的网络状况");
                    }
                }
            }
        });

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userId", mJyUser.getPersonid());
            // The parent id is read when the request is built, so moving to another folder while
            // it is pending does not change where the folder is created.
            jsonParams.put("selectCustomFile", curDirectory.contentId );
            jsonParams.put("fileName", catalogName );
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_ADD_CUSTOMFILE, jsonParams);
        mActivity.showDialog("请稍候");
    }

    //查询网盘目录, 之后再加载目录下的资源
    private void queryCustomFile(final ResourcesList resourcesList,  final String contentId) {
        // Loads the folder list used for the type-0 view, replaces the folder rows in
        // resourcesList, and only then chains to getResourceList for the files. Files therefore
        // always follow folders in the list.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                // Ends the pull as the file listing does, so a failed folder query does not spin on.
                ToastUtil.showLongToast(mActivity, error);
                if( curDirectory.contentId.equals(contentId) ){
                    mAutoLoadListView.onRefreshComplete();
                }
            }

            @Override
            public void OnEnd(String result) {
                // Dismisses the wait dialog even though this path does not show one, so a dialog
                // opened elsewhere is closed here too.
                mActivity.dismissdialog();

                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String returnstatus = jsonObject.optString("result");
                        if (returnstatus.equals("000000")) {
                            //将列表里面的文件夹删除
                            for(int i = resourcesList.resList.size() - 1; i >= 0 ;i--){
                                // Loop runs from the end so that removing folder rows does not
                                // skip the next entry; file rows from earlier pages stay until
                                // getResourceList reloads page 1.
                                ResourcesBean bean = resourcesList.resList.get(i);
                                if(bean.isFolder){
                                    resourcesList.resList.remove(bean);
                                }
                            }

                            // Here the folder array is "data" itself, unlike the file listings,
                            // where it sits inside a "data" object.
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject json = dataArray.getJSONObject(i);
                                    String catalogId = json.getString("id");
                                    String pCatalogId = json.getString("pId");
                                    String catalogName = json.getString("name");
                                    // Only direct children of the requested folder are kept. For
                                    // example, with contentId "7", an entry whose pId is "7" is
                                    // added and one whose pId is "9" is skipped.
                                    if (contentId.equals(pCatalogId)) {
                                        // A ResourcesFolder is added to the bean list, so it is a
                                        // ResourcesBean. Folder rows and file rows share one list
                                        // and are told apart by isFolder.
                                        ResourcesFolder itemfolder = new ResourcesFolder();

                                        itemfolder.fileName = catalogName;
                                        itemfolder.contentId = catalogId;
                                        itemfolder.parentCatalogId = pCatalogId;
                                        // createTimeStr is optional in the reply, while id, pId
                                        // and name are required: a missing one throws and sends
                                        // the whole reply to the error path.
                                        if(json.has("createTimeStr")){
                                            itemfolder.createTimeStr = json.getString("createTimeStr");
                                        }
                                        resourcesList.resList.add(itemfolder);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();

                            // Files are requested only after the folder query returns "000000".
                            // Any other result, or a parse error, ends the pull as a failure.
                            getResourceList(resourcesList, contentId);
                        } else {
                            // Reuses this listener's OnError so that a refused folder query shows
                            // a toast and ends the refresh in the same way as a network error.
                            OnError("获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        OnError("获取资源列表失败，请检查您的网络状况");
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

    //获取详细的资源信息（未被调用, 现使用getContentUrl）
    private void getContentDetail(final ResourcesBean bean) {
        // Asks for details of one resource by fileId and copies the download, live and thumbnail
        // URLs into the bean. Both callbacks then open the detail page.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                mActivity.dismissdialog();
                // A failed lookup still opens the detail page, with whatever URLs the bean already
                // holds.
                startDetailActivity(bean);

            }

            @SuppressWarnings("unused")
            @Override
            public void OnEnd(String result) {
                mActivity.dismissdialog();

                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String returnstatus = jsonObject.optString("result");
                        if (returnstatus != null && returnstatus.equals("000000")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Only the first element of the returned array is read, because the
                            // request asks for exactly one content id.
                            if( jsonArray != null && jsonArray.length() > 0 ){
                                JSONObject object = jsonArray.getJSONObject(0);
                                bean.downloadUrl = object.getString("downloadUrl");
                                bean.liveUrl = object.getString("liveUrl");
                                bean.thumbnailUrl = object.getString("thumbnailUrl");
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
            JSONArray array = new JSONArray();
            // The id goes into an array under "contentIds", so one call could carry several ids;
            // this method sends one.
            array.put(bean.fileId);
            jsonParams.put("contentIds", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startJsonLoad(HttpActions.RES_GET_CONTENT_DETAIL, jsonParams);
        mActivity.showDialog("请稍候");

    }

    //获取资源的下载地址, 然后打开详情页
    private void getContentUrl(final ResourcesBean bean) {

        // Looks up the download and live URLs for a file by a GET request and stores them on the
        // bean, which is the same object held in resList. Both callbacks end in
        // startDetailActivity, so the detail page opens whether or not the lookup succeeds.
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

            @SuppressWarnings("unused")
            @Override
            public void OnEnd(String result) {
                mActivity.dismissdialog();

                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String returnstatus = jsonObject.optString("result");
                        if (returnstatus != null && returnstatus.equals("000000")) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            // getString throws if either key is missing, and the catch then leaves
                            // both fields unset. The detail page below still opens with the bean
                            // as it was.
                            bean.downloadUrl = object.getString("downloadUrl");
                            bean.liveUrl = object.getString("liveUrl");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                startDetailActivity(bean);

            }
        });

        // The content id is appended straight to the action path, and no request body is sent.
        manager.startLoadGet(HttpActions.RES_GET_RESOURCES_URL + bean.getUrlContentId(), null);
        mActivity.showDialog("请稍候");

    }


    private void startDetailActivity(ResourcesBean bean) {
        // Passes ResourcesFragment.self.currType, not curResType, together with the bean the user
        // tapped.
        ResourcesDetailDefaultActivity.launchActivity(mActivity, ResourcesFragment.self.currType, bean);
    }

    /**
     * Switches the visible list to another type in the current folder and reloads it. The reload
     * requests by ResourcesFragment.self.curResType, not by res_type, so that field must already
     * equal res_type or the reply fills a different list than the one now shown.
     */
    public void changeResType(int res_type) {
        curList = curDirectory.getCurList(res_type);
        mAdapter.setList(curList.resList);
        // The tip is hidden before its text changes so that the new type's empty message does not
        // show before the reload ends.
        tvEmptyTip.setVisibility(View.GONE);
        tvEmptyTip.setText(EMPTY_STRINGS[res_type]);
        refreshResList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_ll:
                // Search always works on the type-0 list of the current folder, whatever type is
                // on screen, and passes only its file rows, not folders, to the search screen.
                ArrayList<ResourcesBean> resList = curDirectory.getCurList(0).resList;
                Intent intent = new Intent(mActivity, ResourcesSearchActivity.class);
                ArrayList<ResourcesBean> temp = new ArrayList<>();
                for(int i = 0; i < resList.size(); i++){
                    ResourcesBean bean = resList.get(i);
                    if(!bean.isFolder)
                        temp.add(bean);
                }
                intent.putExtra("resource_list", temp);
                startActivity(intent);
                break;
            case R.id.layout_floder_textbook:
                Intent textbook_intent = new Intent(mActivity, TextbookResourcesActivity.class);
                startActivity(textbook_intent);
                break;
            case R.id.btn_add_catalog:
                showAddCatalogDialog();
                break;
        }
    }

    /**
     * 创建文件夹的时候弹出窗口输入文件夹名
     */
    private void showAddCatalogDialog() {
        // The dialog is shown before its window content is set, because setContentView on the
        // window replaces the builder's layout only after show has created it.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();
        Window window = dialog.getWindow();
        // Clearing this flag lets the EditText in the custom layout raise the soft keyboard inside
        // the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.resources_add_catalog_dialog);

        final TextView tv_tip = (TextView) window.findViewById(R.id.tv_tip);
        final EditText editText = (EditText) window.findViewById(R.id.et_name);
        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        // When the current folder's id is "0" the tip keeps its layout text; for any other folder
        // it names the folder the new one goes into.
        if(!"0".equals(curDirectory.contentId)){
            tv_tip.setText("于“" + curDirectory.fileName + "”下" );
        }
        final Button okBtn = (Button) window.findViewById(R.id.btn_ok);

        // This first check runs on the still empty field. The setText near the end of the method
        // fires the watcher below, so the final button state follows the prefilled title.
        if (editText.getText().toString().isEmpty()) {
            okBtn.setEnabled(false);
        } else {
            okBtn.setEnabled(true);
        }
        final ImageButton clearBtn = (ImageButton) window.findViewById(R.id.clear);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the OK button and the clear icon in step with the input: both appear only
                // while the text is not empty.
                if (s != null && s.length() > 0) {
                    okBtn.setEnabled(true);
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    okBtn.setEnabled(false);
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });

        // 点击叉清除输入内容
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
                // The OK button is already disabled for empty input; this check also covers a
                // click that lands while the field is empty.
                if(TextUtils.isEmpty(newName)){
                    ToastUtil.showLongToast(mActivity, "文件夹名不能为空，请重新输入");
                    return;
                }
                for(int i = 0; i < newName.length(); i++){
                    // Rejects a name containing any character of digits. For example "a/b" stops
                    // at '/', and a full-width comma is rejected as well.
                    if(digits.indexOf(newName.charAt(i)) >= 0){
                        ToastUtil.showLongToast(mActivity, "名称中不能包含特殊字符");
                        return;
                    }
                }

                // Duplicates are checked against the type-0 list of the current folder, which
                // holds both folder and file rows. A file with the same name also blocks the
                // folder, and the match is exact and case-sensitive.
                ResourcesList list = curDirectory.getCurList(0);
                boolean isExist = false;
                if(list != null && list.resList.size() >0){
                    for(int i = 0; i<list.resList.size(); i++){
                        ResourcesBean bean = list.resList.get(i);
                        String fileName = bean.fileName;
                        if(!TextUtils.isEmpty(fileName)){
                            if(fileName.equals(newName)){
                                isExist = true;
                                break;
                            }
                        }
                    }
                }
                if(isExist){
                    ToastUtil.showLongToast(mActivity,  "创建文件夹失败, 存在同名的文件夹.");
                }else{
                    // The dialog closes only when the name passes every check, so a rejected name
                    // stays in the field for editing.
                    dialog.dismiss();
                    requestCreateCatalog(newName);
                }
            }
        });

        // Prefills the field with the current folder's title and puts the cursor at its end. This
        // also fires the TextWatcher, so the OK button and clear icon match the prefilled text.
        editText.setText(curDirectory.title);
        editText.setSelection(editText.getText().length());
        Display d = mActivity.getWindow().getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Width is 90 percent of the display width: on a 1080-pixel-wide display the dialog is 972
        // pixels wide, cast down to whole pixels.
        p.width = (int)(d.getWidth() * 0.9); // 宽度为屏幕宽度的0.9
        dialog.getWindow().setAttributes(p);

        // Raises the soft keyboard for the name field after a delay of 200, once the dialog window
        // is laid out.
        InputMethodUtil.showInputMethod(mActivity, editText, 200);
    }

    /**
     * Characters a folder name may not contain, checked one by one in the OK handler: path and
     * wildcard marks, several full-width punctuation marks, quotes, newline and tab.
     */
    final String digits = "/\\:*?<>|，。？！：《》\"\n\t";//不能包含的特殊字符

    //截获Back键, 在子目录中时返回上级目录
    private void getFocus(){
        // The key listener gets events only while the fragment's root view holds focus, so the
        // view is made focusable and asks for focus before the listener is set.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retValue = false;
                // Acts only on key release and only while below the root. At the root the event is
                // not consumed, so Back falls through to the activity.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(selectedQueue.size() > 0 ){
                        onBack();
                        retValue = true;
                    }
                }
                return retValue;
            }
        });
    }

    //返回上级目录
    public void onBack() {

        // Pops one level. The size check makes a call at the root harmless: nothing is popped, but
        // backToRoot and the directory refresh still run.
        if( selectedQueue.size() > 0 ){
            selectedQueue.remove(selectedQueue.size() - 1 );
        }
        //已回到根目录
        if( selectedQueue.size() == 0 ){
            // Tells ResourcesFragment the user is at the top level again. This runs before
            // changeCurDirectory resolves the root folder.
            ResourcesFragment.self.backToRoot();
        }

        changeCurDirectory();
        ResourcesFragment.self.refreshTitleName();


    }

    //目录变到了selectedQueue变成的目录, 资源列表需要变更为当前目录下的 分类
    private void changeCurDirectory() {
            // Resolves the new folder from the path, then points curList and the adapter at that
            // folder's list for the current type, so each folder and type keeps its own cached
            // content.
            curDirectory = getCurFolder();

            curList = curDirectory.getCurList(ResourcesFragment.self.curResType);
            mAdapter.setList(curList.resList);

            // A list is reloaded only when its stored count is 0. A folder visited before with
            // entries shows its cached list at once, while a folder whose server count was 0 is
            // requested again on every visit.
            if(curList.count == 0)
                refreshResList();
            else{
                mAutoLoadListView.onRefreshComplete();
            }
    }

    /**
     * For type 0 it returns a new list holding only the file rows, without folders. For every
     * other type it returns curList.resList itself, so later loads change what the caller holds.
     */
    public ArrayList<ResourcesBean> getCurResList() {
        ArrayList<ResourcesBean> retValue ;
        // Folder rows exist only in type-0 lists, added by queryCustomFile, so only that type
        // needs filtering.
        if(ResourcesFragment.self.curResType == 0){
            retValue = new ArrayList<ResourcesBean>();
            for(ResourcesBean bean : curList.resList ){
                if(!bean.isFolder)
                    retValue.add(bean);
            }
        }else
            retValue = curList.resList;
        return retValue;
    }

    private void saveIsCreateNetdisk(){
        // Only true is ever written here. Once stored for a person id, later sessions of that user
        // skip createNetdisk.
        EyuPreference.I().putBoolean("isCreateNetdisk_" + mJyUser.getPersonid(), true );
    }


    private void readIsCreateNetdisk(){
        // The key includes the person id, so each user who signs in on the device starts with
        // false until their own disk is confirmed.
        isCreateNetdisk = EyuPreference.I().getBoolean("isCreateNetdisk_" + mJyUser.getPersonid(), false );
    }
}
