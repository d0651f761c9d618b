/*
 * Shows one user's personal space: a pull-to-refresh feed of posts with their comments, under a
 * header with the user's name, icon and organisation. SpatialHomePresenter loads pages and drives
 * the view callbacks; it reads and clears the same mSpatialList that SpatialHomeAdapter renders,
 * and onLoadDataComplete appends each page to it. Comment entry uses the bottom edit box: the
 * adapter asks for the keyboard through onShowKeyboard, keyboard visibility reports come back from
 * KeyboardHelper, and the send button passes the text back to the adapter. Deleting a comment
 * calls SpatailApi directly and removes the comment from the shared list only after the server
 * answers.
 */
package net.cylalix.app.country.ui.spatial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.ui.BaseMvpActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.country.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.country.ui.spatial.api.SpatailApi;
import net.cylalix.app.country.ui.spatial.bean.SpatialBean;
import net.cylalix.app.country.ui.spatial.bean.SpatialCommentBean;
import net.cylalix.app.country.ui.spatial.bean.SpatialListBean;
import net.cylalix.app.country.ui.spatial.bean.SpatialRequestBean;
import net.cylalix.app.country.ui.spatial.callback.SpatialHomeView;
import net.cylalix.app.country.ui.spatial.presenter.SpatialHomePresenter;
import net.cylalix.app.country.ui.spatial.view.adapter.SpatialHomeAdapter;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.utils.AndroidBug5497Workaround;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.KeyboardHelper;
import net.cylalix.app.country.utils.RelectUtil;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SpatialFriendsActivity extends BaseMvpActivity<SpatialHomeView, SpatialHomePresenter> implements SpatialHomeView, View.OnClickListener, SpatialHomeAdapter.SpatialHomeAdapterListener, KeyboardHelper.IKeyBoardVisibleListener {

    public static final int SEND_ARCHIVES = 99;
    private String userId;
    private String userName;
    private RelativeLayout mSpatialTitleBar;
    private ImageButton backBtn;
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;
    /**
     * One list instance is shared by the adapter (passed in its constructor) and the presenter
     * (through getLoadData), so it is only cleared or appended in place and never reassigned.
     */
    private ArrayList<SpatialBean> mSpatialList = new ArrayList<>();
    private SpatialHomeAdapter mAdapter;
    private Handler mHandler = new Handler();

    private JyUser jyUser;
    private RelativeLayout mHeaderLayout2;

    /**
     * Sent as the first argument of every refreshData call, both on create and on pull-down.
     */
    private String spatial_type = "wap_person";

    private LinearLayout lay_spalist_empty;

    private PopupWindow selectChapterDialog;

    private RelativeLayout mBottomCommentLayout;
    private Button mBottomCommentSendBtn;
    private EditText mBottomCommentEdit;
    private KeyboardHelper mKeyboardHelper;
    private InputMethodManager mInputMethodManager;

    private TextView tv_spatial_title;
    private RelativeLayout mTitleBar;
    private RelativeLayout mCommentLayout;

    private int mStatusBarHeight;

    /**
     * Re-checks the send button after every edit, so typing or deleting text enables or disables
     * it at once.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshSendBtnState();
        }
    };
    /**
     * True when the edit box's hint does not mention a comment (see onRefreshEditContent); while
     * true, the send button stays enabled and empty text passes the send check.
     */
    private boolean isRefword = false;

    /**
     * The extra keys must match what onCreate reads; a null or empty userName leaves the titles
     * blank until the server info arrives in paserBean.
     */
    public static void launch(Context aty, String userId, String userName) {
        Intent intent = new Intent(aty, SpatialFriendsActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        aty.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Order matters: jyUser is read before initUI compares ids, initUI builds the header that
        // initListView adds, and initAdatper creates the adapter that initListView attaches. The
        // loading dialog is closed by onLoadDataComplete or onLoadDataError.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spatial_home_friend_activity);
        AndroidBug5497Workaround.assistActivity(this);
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        initUI();
        initAdatper();
        initListView();
        initKeyboardHelper();
        showDialog("数据加载中...");
        presenter.refreshData(spatial_type, userId);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the keyboard listener before the activity is torn down, so no visibility
        // callback reaches a destroyed view.
        removeKeyboardHelper();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUI() {
        mSpatialTitleBar = (RelativeLayout) findViewById(R.id.rl_spatial_title_bar);
        // Same view as mSpatialTitleBar; this reference is only used to measure the status bar
        // height in getStatusBarHeight.
        mTitleBar = (RelativeLayout) findViewById(R.id.rl_spatial_title_bar);
        backBtn = (ImageButton) findViewById(R.id.btn_spatial_back);
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        mCommentLayout = (RelativeLayout) findViewById(R.id.layout_comment);
        mBottomCommentLayout = (RelativeLayout) findViewById(R.id.layout_bottom_comment);
        mBottomCommentSendBtn = (Button) findViewById(R.id.btn_bottom_comment_send);
        mBottomCommentEdit = (EditText) findViewById(R.id.edit_bottom_comment);

        tv_spatial_title = (TextView) findViewById(R.id.tv_spatial_title);
        // The overlay stays hidden until the keyboard shows; a tap on it hides the keyboard
        // through onClick.
        mCommentLayout.setVisibility(View.GONE);
        // Disabled until the text watcher or onRefreshEditContent enables it.
        mBottomCommentSendBtn.setEnabled(false);
        mBottomCommentEdit.addTextChangedListener(mTextWatcher);
        // Starts transparent because the list begins at its header; the scroll listener switches
        // it later.
        switchTitleBar(true);
        backBtn.setOnClickListener(this);
        mCommentLayout.setOnClickListener(this);
        mBottomCommentSendBtn.setOnClickListener(this);
        initHeaderView();
        if (!TextUtils.isEmpty(userName)) {
            tv_spatial_name.setText(userName);
            // The current user's own id gives the fixed "my space" title; any other id gives the
            // name followed by "的空间".
            if (!jyUser.getPersonid().equals(userId)) {
                tv_spatial_title.setText(userName + "的空间");
            } else {
                tv_spatial_title.setText("我的空间");
            }
        }
    }

    /**
     * true gives a transparent bar with a white back icon and white title over the header, false
     * gives the normal bar background with a dark back icon and black title.
     */
    private void switchTitleBar(boolean isTrans) {
        if (isTrans) {
            mSpatialTitleBar.setBackgroundResource(R.drawable.transparent);
            backBtn.setImageResource(R.drawable.spatoal_back_white);
            tv_spatial_title.setTextColor(Color.WHITE);
        } else {
            mSpatialTitleBar.setBackgroundResource(R.drawable.title_bar_bg);
            backBtn.setImageResource(R.drawable.ioc_new_back);
            tv_spatial_title.setTextColor(Color.BLACK);
        }
    }

    private TextView tv_spatial_name;
    private TextView tv_spatial_sc;
    private RoundedImageView iv_spatial_user_icon;

    private void initHeaderView() {
        // Inflated with no parent; the empty-state layout lives inside this header, so the
        // "nothing here" message scrolls with the list rather than replacing it.
        mHeaderLayout2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.spatial_home_header_friend_layout, null);
        tv_spatial_name = (TextView) mHeaderLayout2.findViewById(R.id.tv_spatial_name);
        tv_spatial_sc = (TextView) mHeaderLayout2.findViewById(R.id.tv_spatial_sc);
        iv_spatial_user_icon = (RoundedImageView) mHeaderLayout2.findViewById(R.id.iv_spatial_user_icon);
        iv_spatial_user_icon.setOnClickListener(this);

        lay_spalist_empty = (LinearLayout) mHeaderLayout2.findViewById(R.id.lay_spalist_empty);
        TextView emtpytips = (TextView) mHeaderLayout2.findViewById(R.id.emtpytips);
        emtpytips.setText("TA很懒，这里什么都没有！");
    }

    private void initAdatper() {
        // The adapter gets the viewed user's id along with the shared list.
        mAdapter = new SpatialHomeAdapter(this, mSpatialList, userId);
        mAdapter.setListener(this);
    }

    private void initListView() {
        // 设置刷新文本
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        mILoadingLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.ico_loading_small_1));
        mListView = mScrollView.getRefreshableView();

        // Reaching the list end asks the presenter for the next page; the count argument is
        // ignored.
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int count) {
                presenter.loadMoreData();
            }
        });
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                // 下拉刷新
                presenter.refreshData(spatial_type, userId);
            }
        });

        // The header is added before setAdapter, which older Android list views require.
        mListView.addHeaderView(mHeaderLayout2);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollPostion(new ArchivesAutoListView.OnScrollPostionListener() {
            @Override
            public void onScroolPost(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header. Example: firstVisibleItem 0 or 1 keeps the transparent
                // bar; 2 or more gives the opaque bar.
                if (firstVisibleItem > 1) {
                    switchTitleBar(false);
                } else {
                    switchTitleBar(true);
                }

            }
        });
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int count) {
                presenter.loadMoreData();
            }
        });
    }

    private void initKeyboardHelper() {
        mKeyboardHelper = new KeyboardHelper();
        // Registers this activity as both context and listener; onSoftKeyBoardVisible then
        // receives each keyboard change until removeKeyboardHelper runs.
        mKeyboardHelper.addOnSoftKeyBoardVisibleListener(this, this);
    }

    private void removeKeyboardHelper() {
        if (mKeyboardHelper != null) {
            mKeyboardHelper.removeOnSoftKeyBoardVisibleListener();
        }
    }

    /**
     * The 100 ms delay lets the edit take focus before the keyboard request. toggleSoftInput flips
     * the current keyboard state rather than forcing it on. hideKeyboard fetches
     * mInputMethodManager itself if this has not run yet.
     */
    private void showKeyboard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBottomCommentEdit.requestFocus();
                mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 100);
    }

    private void hideKeyboard() {
        // Fetched lazily because showKeyboard may never have run; the edit box's window token
        // tells the manager which window to hide the keyboard from.
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(mBottomCommentEdit.getWindowToken(), 0);
        }
    }

    private void refreshSendBtnState() {
        // Whitespace-only text counts as empty. Example: "   " with isRefword false disables the
        // button; "a" enables it.
        String text = mBottomCommentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text) && !isRefword) {
            mBottomCommentSendBtn.setEnabled(false);
        } else {
            mBottomCommentSendBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_comment:
                hideKeyboard();
                break;
            case R.id.btn_bottom_comment_send:

                // Unlike the button check, this text is not trimmed, so spaces alone pass the
                // empty check and count toward the 140 limit; a 141-character text is rejected
                // with a toast.
                final String desc = mBottomCommentEdit.getText().toString();
                if (TextUtils.isEmpty(desc) && !isRefword) {
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (desc.length() > 140) {
                    Toast.makeText(this, "内容不能超过140字，请重新编辑！", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The keyboard is hidden first and the adapter gets the text 200 ms later; desc is
                // final, so the posted runnable sends the text as it was at click time.
                hideKeyboard();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.clickSendBtn(desc);
                    }
                }, 200);

                break;
            case R.id.btn_spatial_back:
                finish();
                break;

            case R.id.iv_spatial_user_icon:
                // Opens the photo viewer on a single URL built from GET_USER_PHOTO and the viewed
                // userId, starting at index 0.
                ImagePackage imagePackage = new ImagePackage();
                List<String> urls = new ArrayList<>();
                urls.add(HttpActions.GET_USER_PHOTO + "&id=" + userId);
                imagePackage.setUrls(urls);
                WorkExtraUtil.openPic(this, imagePackage, 0);
                break;
        }
    }

// ---------------------------------------Mvp View------------------------------

    @NonNull
    @Override
    public SpatialHomePresenter createPresenter() {
        return new SpatialHomePresenter();
    }

    // 数据列表
    @Override
    public List<SpatialBean> getLoadData() {
        // Returns the live list rather than a copy, so the presenter's changes show up in the
        // adapter after notifyDataSetChanged.
        return mSpatialList;
    }

    // 清空数据
    @Override
    public void clearLoadData() {
        mSpatialList.clear();
    }

    @Override
    public void onLoadDataStart() {

    }

    // 加载数据完成
    @Override
    public void onLoadDataComplete(List<SpatialBean> spatialList, String info) {
        // Pages are appended, so a refresh depends on clearLoadData having run before it. The
        // empty message uses the total size: a page of 0 after 10 loaded posts keeps it hidden.
        mSpatialList.addAll(spatialList);
        mAdapter.notifyDataSetChanged();
        //下拉完成
        mScrollView.onRefreshComplete();
        if (mSpatialList.size() == 0) {
            lay_spalist_empty.setVisibility(View.VISIBLE);
        } else {
            lay_spalist_empty.setVisibility(View.GONE);
        }
        // The header is refreshed from the info string on every completed load, including
        // load-more pages.
        paserBean(info);
        dismissdialog();
    }

    private SpatialListBean.InfoBean infoBean;

    /**
     * 解析数据
     */
    public void paserBean(String jsonStr) {
        // Each call replaces infoBean. optString yields "" for missing keys, so a missing userName
        // keeps the current userName field and skips the name and title update; text that is not a
        // JSON object throws JSONException, which is only logged, and the header is left as it
        // was.
        infoBean = new SpatialListBean.InfoBean();
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json != null) {
                String name = json.optString("userName");
                if (!TextUtils.isEmpty(name)) {
                    userName = name;
                }

                infoBean.setUserName(name);
                infoBean.setUserId(json.optString("userId"));
                infoBean.setOrgId(json.optString("orgId"));
                infoBean.setOrgName(json.optString("orgName"));
                infoBean.setDivTitle(json.optString("divTitle"));
                infoBean.setDivImg(json.optString("divImg"));
                infoBean.setUserIcon(json.optString("userIcon"));

                if (!TextUtils.isEmpty(infoBean.getUserName())) {
                    tv_spatial_name.setText(infoBean.getUserName());

                    // A non-empty divTitle takes precedence; otherwise the title is chosen as in
                    // initUI, from the parsed name.
                    if (TextUtils.isEmpty(infoBean.getDivTitle())) {
                        if (!jyUser.getPersonid().equals(userId)) {
                            tv_spatial_title.setText(infoBean.getUserName() + "的空间");
                        } else {
                            tv_spatial_title.setText("我的空间");
                        }
                    } else {
                        tv_spatial_title.setText(infoBean.getDivTitle());
                    }

                }

                // An empty icon URL skips loading, so the previously shown image stays in place.
                if (!TextUtils.isEmpty(infoBean.getUserIcon())) {
                    ImageLoader.getInstance().displayImage(infoBean.getUserIcon(), iv_spatial_user_icon, EyuApplication.defaultOptions());
                }

                // The organisation line is hidden entirely when the name is empty, rather than
                // showing a blank line.
                if (!TextUtils.isEmpty(infoBean.getOrgName())) {
                    tv_spatial_sc.setVisibility(View.VISIBLE);
                    tv_spatial_sc.setText(infoBean.getOrgName());
                } else {
                    tv_spatial_sc.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 是否还有更多数据
    @Override
    public void onLoadHasMoreData(boolean hasMore) {
        // The adapter keeps the flag that tells whether more pages can be loaded.
        mAdapter.setHasMoreData(hasMore);
    }

    // 加载数据错误
    @Override
    public void onLoadDataError(String errorMessage) {
        //下拉完成。
        mScrollView.onRefreshComplete();
        dismissdialog();
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    // 显示加载框
    @Override
    public void onShowLoading() {

    }

    // 隐藏加载框
    @Override
    public void onHideLoading() {
        // Clears both the load-more footer and the pull-down indicator.
        mListView.hideLoadingView();
        mScrollView.onRefreshComplete();//刷新结束
    }

    @Override
    public void onShowKeyboard() {
        // Posts the delayed focus and keyboard request in showKeyboard.
        showKeyboard();
    }

    @Override
    public void onRefreshEditContent(String content, String hint) {
        if (mBottomCommentEdit != null) {
            // setText fires the text watcher with the old isRefword value; the explicit setEnabled
            // calls below then set the final button state.
            mBottomCommentEdit.setText(content);
            mBottomCommentEdit.setHint(hint);
            // A hint containing "评论" puts the box in plain comment mode, which needs typed text.
            // Any other hint sets isRefword, and the button stays enabled even with empty text.
            if (hint.contains("评论")) {
                isRefword = false;
                mBottomCommentSendBtn.setEnabled(false);
            } else {
                isRefword = true;
                mBottomCommentSendBtn.setEnabled(true);
            }
        }
    }

    @Override
    public void onScrollListView(int scrollY) {
        // scrollListBy exists from API 19. Older versions call the hidden trackMotionScroll by
        // reflection with negated deltas, to scroll the same way as scrollListBy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mListView.scrollListBy(scrollY);
        } else {
            RelectUtil.invokeMethod(mListView, "trackMotionScroll",
                    new Object[]{-scrollY, -scrollY},
                    new Class[]{int.class, int.class});
        }
    }

    /**
     * Holds the post id between onDeleteComment and the asynchronous server reply read in
     * delComment.
     */
    private String onDeleteCommentBeanId;

    @Override
    public void onDeleteComment(SpatialCommentBean spcBean, String spatialBeanId) {
        // The post id is recorded first, because delComment looks up the post by this id.
        this.onDeleteCommentBeanId = spatialBeanId;
        // The current user's id and session id are sent with the request, whichever space is being
        // viewed.
        delComment(jyUser.getPersonid(), spcBean, jyUser.getUsessionid());
    }

    public void delComment(String userid, final SpatialCommentBean spatialCommentBean, String usessionid) {
        // The listener callbacks show the dialog on start, and close it with a toast on error or
        // after parsing the result.
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog("删除中...");
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                Toast.makeText(SpatialFriendsActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(String result) {
                try {
                    dismissdialog();
                    SpatialRequestBean requestBean = SpatialRequestBean.paserBean(result);
                    // Only when the returned code equals this value is the comment removed
                    // locally; otherwise the server's message is shown and the list is unchanged.
                    if ("000000".equals(requestBean.code)) {
                        for (int i = 0; i < mSpatialList.size(); i++) {
                            // Each post whose id matches is searched, and only the first comment
                            // with the matching id in it is removed; the break leaves the inner
                            // loop.
                            if (onDeleteCommentBeanId.equals(mSpatialList.get(i).id)) {
                                for (int j = 0; j < mSpatialList.get(i).commentList.size(); j++) {
                                    if (mSpatialList.get(i).commentList.get(j).id.equals(spatialCommentBean.id)) {
                                        mSpatialList.get(i).commentList.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(SpatialFriendsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SpatialFriendsActivity.this, requestBean.message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(SpatialFriendsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request is started after the listener is attached, so OnStart and OnEnd reach it.
        api.delComment(userid, spatialCommentBean.id, usessionid);
    }

    @Override
    public void onSoftKeyBoardVisible(boolean visible, int windowBottom, int screenHeight) {
        Log.e("SpatialFriends", "onSoftKeyBoardVisible----> visible = " + visible);
        if (mAdapter != null) {
            if (visible) {
                // The overlay covers the feed while typing, and tapping it hides the keyboard.
                mCommentLayout.setVisibility(View.VISIBLE);
                // The bottom comment bar is taken as 40 dp; on a screen with density 2.0 that is
                // 80 px.
                int bottomCommentHeight = DisplayUtil.dip2px(this, 40);
                // mStatusBarHeight is still 0 if the window has not gained focus yet.
                mAdapter.resizeItemHeight(windowBottom, mStatusBarHeight, bottomCommentHeight, screenHeight);
            } else {
                if (jyUser.getPersonid().equals(userId)) {
                    mCommentLayout.setVisibility(View.GONE);
                } else {
                    mCommentLayout.setVisibility(View.GONE);
                }
            }
            // The adapter is told about every change, with the edit box's current text.
            mAdapter.onKeyBoardVisible(visible, mBottomCommentEdit.getText().toString());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Measured once the window has focus, when on-screen positions of laid-out views are
            // available.
            mStatusBarHeight = getStatusBarHeight();
        }
    }

    private int getStatusBarHeight() {
        // Cached after the first non-zero result and never measured again. The title bar sits at
        // the top of the window, so its screen y equals the status bar height; a bar at y 63 gives
        // 63.
        if (mStatusBarHeight == 0) {
            int[] loc = new int[2];
            mTitleBar.getLocationOnScreen(loc);
            mStatusBarHeight = loc[1];
        }
        return mStatusBarHeight;
    }
}
