/*
 * Acts as the main tabbed screen for a signed-in user and keeps that session alive in the
 * background. onCreate loads the saved user or sends the user to LoginActivity, then builds four
 * fragment tabs, registers a connectivity and screen receiver, and starts a three-minute timer;
 * the timer and the receiver both funnel into reStartConnect to keep the IM connection up. The
 * same startup path logs in again quietly, so that the stored user type and account are refreshed
 * from the server reply. Each onResume may check for a newer APK; the download callbacks write
 * target, tempTarget and the size strings, updateHandler reads them to redraw the notification,
 * and on completion it installs the APK only if its signature matches. A double back press marks
 * pending messages and exits the app.
 */
package net.cylalix.app.country.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.AppInfo;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.task.UserMsgTask;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.LoginThirdManager;
import net.cylalix.app.country.ui.gateway.GatewayFragment;
import net.cylalix.app.country.ui.message.MessageFragment;
import net.cylalix.app.country.ui.resources.ResourcesFragment;
import net.cylalix.app.country.ui.settings.MeFragment;
import net.cylalix.app.country.utils.EduTools;
import net.cylalix.app.country.utils.LocalFileControl;
import net.cylalix.app.country.utils.NetWorkUtil;
import net.cylalix.app.country.utils.NetworkStateService;
import net.cylalix.app.country.widget.FragmentTabHost;

import org.json.JSONException;

public class MainActivity extends BaseActivity {

    /**
     * Assigned only in initNotifyCation, so the download callbacks and updateHandler that use it
     * rely on a download having been started through downloadFile first.
     */
    private NotificationManager mNotificationManager;
    /**
     * Built once per download; updateHandler changes its contentView in place and posts it again
     * under the same id to refresh progress.
     */
    private Notification mDownloadApkNotification;

    /**
     * fragmentArray, iconArray and titleArray are parallel arrays: index i of each describes the
     * same tab, and initUI fills all three with four entries before any tab is built.
     */
    private Class<?>[] fragmentArray = null;
    private int[] iconArray = null;
    private String[] titleArray = null;
    private FragmentTabHost mTabHost;

    /**
     * Holds the badge view of tab 0 only, captured when getTabItemView inflates index 0.
     */
    public TextView tipView;

    /**
     * Starts at zero, so the first back press is always more than 3000 ms after it and only shows
     * the exit toast.
     */
    private long mLastExitTime;

    /**
     * Overlay shown or hidden by onEventMainThread when a posted Bundle carries DISPLAY_SHADOW or
     * DISSMISS_SHADOW under the key "broadcast".
     */
    public RelativeLayout mShadow;
    public static final String DISPLAY_SHADOW = "display_shadow";
    public static final String DISSMISS_SHADOW = "dismiss_shadow";

    boolean isWorkDotEnable = false;
    boolean isDisCoveryDotEnable = false;
    /**
     * Forces checkUpdate on the first onResume after creation; it is cleared there so later
     * resumes check only when the "isExit" preference is set.
     */
    private boolean isFirstStart = true;

    private HttpUtils mHttpUtils;
    private HttpHandler<File> mDownloadHandler;
    private Timer mTimer;

    /**
     * mFileTotal and mDownloadCurrentSize are written by the download's onLoading and read by
     * updateHandler to build the progress text; target and tempTarget are the final and partial
     * APK paths set in downloadFile and read by its callbacks and by installAPK.
     */
    private String mFileTotal = "";
    private String mDownloadCurrentSize = "";
    private String target = "";
    private String tempTarget = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The database must be ready before anything below reads the DAO session or stored
        // objects.
        EyuApplication.I.initDB();

        // needLogin defaults to true, so checkLogin re-authenticates unless the caller passes
        // false; a tabIndex of -1 means no tab was asked for, and initUI then leaves the first tab
        // selected.
        needLogin = getIntent().getBooleanExtra("needLogin", true);
        tIndex = getIntent().getIntExtra("tabIndex", -1);

        // A missing saved user means there is no session: the activity opens the login screen and
        // finishes, so none of the setup in the else branch runs and onDestroy skips the receiver
        // it would otherwise unregister.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (jyUser == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();

        } else {
            // Registration lets EventBus deliver posted Bundles to onEventMainThread.
            EventBus.getDefault().register(this);
            IMConnectorManager.getInstance();

            EyuPreference.I().putBoolean("close_only_one", false);

            // initUI has to run first because it builds mTabHost, registers the receiver and calls
            // checkLogin; the service and the timer are started only after the UI exists.
            initUI();
            initNetListener();
            initTimerTask();
        }
    }

    private void initNetListener() {
        // Calling startService on a service that is already running delivers a new start command
        // instead of creating a second instance.
        Intent i = new Intent(this, NetworkStateService.class);
        startService(i);
    }

    // Periodically checks the IM connection, every three minutes
    private void initTimerTask() {
        // TimerTask runs on the Timer's own thread, so it only posts a message and reStartConnect
        // then runs on the thread that owns handler; the delay and the period are both 3 * 3 *
        // 20000 = 180,000 ms.
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        mTimer.schedule(timerTask, 3 * 3 * 20000, 3 * 3 * 20000);
    }

    /**
     * The message's what value is not checked: any message reaches reStartConnect, and onDestroy
     * removes all pending ones.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            reStartConnect();
        }

        ;
    };

    boolean needLogin = true;

    /**
     * Shared by the timer, the network receiver and screen-on events. It calls connect only when
     * the "ifhaslogin" preference is true (true when absent) and isConnected reports false.
     */
    private void reStartConnect() {
        if (EyuPreference.I().getBoolean("ifhaslogin", true)
                && !IMConnectorManager.getInstance().isConnected()) {
            IMConnectorManager.getInstance().connect();
        }
    }

    int tIndex;
    String userType;
    JyUser jyUser;

    /**
     * Registered in initUI for connectivity changes and screen on and off, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // The first broadcast arrives right after registering and is skipped
        private boolean firstRun = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The skip applies to whichever action arrives first, not only to connectivity; after
            // that every broadcast is handled.
            if (firstRun) {
                firstRun = false;
            } else {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo returns null when no network is active; that case and
                    // an unavailable network both close the IM connection, while a usable one
                    // clears the image memory cache and reconnects.
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null && info.isAvailable()) {
                        ImageLoader.getInstance().clearMemoryCache();
                        reStartConnect();
                    } else {
                        IMConnectorManager.getInstance().quit();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    // Turning the screen back on also retries the connection, subject to the same
                    // checks inside reStartConnect.
                    reStartConnect();
                }
            }
        }
    };

    /**
     * Receives every Bundle posted on the default EventBus, including the ones this class posts
     * from onTabChanged and onNewIntent; those carry a "broadcast" value matching neither shadow
     * constant, so they change nothing here. A null bundle is ignored.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            String broadcast = bundle.getString("broadcast");
            String work = bundle.getString("work");

            // The "work" key is checked separately from "broadcast", so one bundle can both
            // refresh the work dot and switch the shadow.
            if ("net.cylalix.app.eyu.broadcast.WORK".equals(work)) {
                setWorkDot();
            }
            if (DISPLAY_SHADOW.equals(broadcast)) {
                mShadow.setVisibility(View.VISIBLE);
            } else if (DISSMISS_SHADOW.equals(broadcast)) {
                mShadow.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Reads a per-person counter whose key ends with the user's personid; any tab change resets it
     * to 0. Teachers never get the dot. Students see it on tab 0 and everyone else on tab 1, for
     * example a parent with a counter of 3 sees tab 1's tipDot. A counter of zero hides the same
     * dot again.
     */
    private void setWorkDot() {
        int other = EyuPreference.I().getInt("net.cylalix.app.eyu.broadcast.WORKother" + jyUser.getPersonid(), 0);
        if (!jyUser.getUsertype().equals(UserType.TEACHER.toString())) {
            if (other > 0) {
                if (jyUser.getUsertype().equals(UserType.STUDENT.toString())) {
                    mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tipDot).setVisibility(View.VISIBLE);
                } else {
                    mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tipDot).setVisibility(View.VISIBLE);
                }

            } else {
                if (jyUser.getUsertype().equals(UserType.STUDENT.toString())) {
                    mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tipDot).setVisibility(View.GONE);
                } else {
                    mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tipDot).setVisibility(View.GONE);
                }
            }
        }


    }

    private void setDiscoveryDot() {

        int alertMsg = EyuPreference.I().getInt("alertMsg" + EyuPreference.I().getPersonId(), 0);
        if (alertMsg > 0) {
            EyuPreference.I().putBoolean("DiscoveryDot" + jyUser.getPersonid(), true);
            if (jyUser.getUsertype().equals(UserType.STUDENT.toString())) {

                mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tipDot).setVisibility(View.GONE);
                TextView tx = (TextView) mTabHost.getTabWidget().getChildTabViewAt(1)
                        .findViewById(R.id.tip);
                tx.setVisibility(View.VISIBLE);
                if (alertMsg <= 9) {
                    tx.setBackgroundResource(R.drawable.reddot);
                }
                if (alertMsg > 9) {
                    tx.setBackgroundResource(R.drawable.reddot2);
                }
                tx.setText(alertMsg + "");
            } else {

                mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tipDot).setVisibility(View.GONE);
                TextView tx = (TextView) mTabHost.getTabWidget().getChildTabViewAt(2)
                        .findViewById(R.id.tip);
                tx.setVisibility(View.VISIBLE);
                if (alertMsg <= 9) {
                    tx.setBackgroundResource(R.drawable.reddot);
                }
                if (alertMsg > 9) {
                    tx.setBackgroundResource(R.drawable.reddot2);
                }
                tx.setText(alertMsg + "");
            }
        } else {
            int alertArchiveMsg = EyuPreference.I().getInt(UserMsgTask.ALERTARCHIVEMSGDOT, 0);
            EyuPreference.I().putBoolean("DiscoveryDot" + jyUser.getPersonid(), false);
            if (jyUser.getUsertype().equals(UserType.STUDENT.toString())) {


                mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tip).setVisibility(View.GONE);
                if (alertArchiveMsg > 0) {
                    mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tipDot).setVisibility(View.VISIBLE);
                } else {
                    mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tipDot).setVisibility(View.GONE);
                }
            } else {

                mTabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tip).setVisibility(View.GONE);
                if (alertArchiveMsg > 0) {
                    mTabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tipDot).setVisibility(View.VISIBLE);
                } else {
                    mTabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tipDot).setVisibility(View.GONE);
                }
            }
        }

    }

    private void initDBUpdate() {

        boolean isDBUpdata = (boolean) EyuPreference.I().getBoolean("initDBUpdate", false);
        if (!isDBUpdata) {
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<net.cylalix.app.country.db.Message> hQb = historyDao.queryBuilder();
            hQb.where(
                    hQb.or(HistoryDao.Properties.Type.eq(24), HistoryDao.Properties.Type.eq(25))
            );
            List<net.cylalix.app.country.db.Message> hList = hQb.list();

            if (hList != null && hList.size() > 0) {
                historyDao.deleteInTx(hList);
            }

            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<net.cylalix.app.country.db.Message> mQb = messageDao.queryBuilder();
            mQb.where(
                    mQb.or(MessageDao.Properties.Type.eq(24), MessageDao.Properties.Type.eq(25))
            );
            List<net.cylalix.app.country.db.Message> mList = mQb.list();
            if (mList != null && mList.size() > 0) {
                for (net.cylalix.app.country.db.Message m : mList) {
                    m.setReadTime(System.currentTimeMillis());
                    messageDao.update(m);
                }
            }
            daoSession.getContactDao().deleteAll();
            EyuPreference.I().putBoolean("initDBUpdate", true);
        }
    }

    /**
     * Tab ids are each fragment's simple class name, for example "MessageFragment" for index 0,
     * and every fragment is placed into the R.id.container view.
     */
    private void initUI() {
        mShadow = (RelativeLayout) findViewById(R.id.layout_shadow);
        fragmentArray = new Class[]{MessageFragment.class, GatewayFragment.class
                ,ResourcesFragment.class, MeFragment.class};
        iconArray = new int[]{R.drawable.tab_sms_selector, R.drawable.tab_gateway_selector
                ,R.drawable.tab_work_selector, R.drawable.tab_setting_selector};

        titleArray = new String[]{"消息", "应用", "资源", "我"};
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.container);
        // A null divider drawable removes the separators between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);

        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(fragmentArray[i].getSimpleName())
                    .setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }

        // The receiver is registered only on this path, which runs only for a non-null jyUser;
        // that is why onDestroy checks jyUser before unregistering it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(broadcastReceiver, intentFilter);

        // Must run before the change listener below is attached, so that selecting the requested
        // tab at startup does not reset the work counter or post a refresh event.
        if (tIndex != -1) {
            mTabHost.setCurrentTab(tIndex);
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            public void onTabChanged(String tabId) {

                // Every tab switch zeroes the work counter for this person, so the next setWorkDot
                // call hides that dot.
                EyuPreference.I().putInt("net.cylalix.app.eyu.broadcast.WORKother" + jyUser.getPersonid(), 0);
                if (tabId.equals("WorkFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.WORKfRAGMENT");
                    EventBus.getDefault().post(bundle);
                }
            }
        });

        // Runs last, once the tabs exist, because refreshUserInfo may replace this screen with the
        // login screen.
        checkLogin();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only tab indexes 0 and 1 are handled; any other value, including the -1 default, leaves
        // the current tab as it is.
        int tabIndex = intent.getIntExtra("tabIndex", -1);
        int oldTab = mTabHost.getCurrentTab();
        if (tabIndex == 0) {
            // TabHost.setCurrentTab returns early when the index is already current, so the change
            // listener would not fire; posting the refresh bundle directly is the only signal the
            // visible fragment gets in that case.
            if (oldTab == 0) {
                Bundle bundle = new Bundle();

                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.WORKfRAGMENT");
                EventBus.getDefault().post(bundle);

            }
            mTabHost.setCurrentTab(0);
        } else if (tabIndex == 1) {

            if (oldTab == 1) {
                Bundle bundle = new Bundle();

                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.WORKfRAGMENT");
                EventBus.getDefault().post(bundle);

            }
            mTabHost.setCurrentTab(1);
        }
    }

    /**
     * Inflated without a parent, because the TabHost attaches the returned view itself. An empty
     * title skips both the text and the top icon, which come from iconArray at the same index.
     */
    private View getTabItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
        if (!TextUtils.isEmpty(titleArray[index])) {
            TextView title = (TextView) view.findViewById(R.id.tab_item);
            title.setText(titleArray[index]);
            title.setCompoundDrawablesWithIntrinsicBounds(0, iconArray[index], 0, 0);
        }
        if (index == 0) {
            tipView = (TextView) view.findViewById(R.id.tip);
        }

        return view;
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before pending handler messages are cleared, so no new reconnect
        // message can be queued after the cleanup.
        if (mTimer != null) {
            mTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        if (broadcastReceiver != null && jyUser != null) {
            unregisterReceiver(broadcastReceiver);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void checkLogin() {
        // Only runs when the launch intent did not pass needLogin=false; a stored third-party flag
        // chooses the third-party login over the account and password login.
        if (needLogin) {
            boolean thirdLoginFlag = EyuPreference.I().getBoolean("third_login_flag", false);
            if (thirdLoginFlag) {
                loginThird();
            } else {
                login();
            }
        }
    }

    /**
     * Re-sends the stored third-party login type and uid with two empty extra arguments. Only
     * OnEnd acts, handing the reply to refreshUserInfo; start and error are ignored, so a failed
     * request leaves the stored user data unchanged.
     */
    private void loginThird() {
        String loginType = EyuPreference.I().getString("third_login_type", "");
        String thirdUid = EyuPreference.I().getString("third_login_uid", "");
        LoginThirdManager manager = new LoginThirdManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {

            }

            @Override
            public void OnEnd(String result) {
                refreshUserInfo(result);
            }
        });
        manager.sendLogin(loginType, thirdUid, "", "");
    }

    /**
     * Sends the stored account and password as form fields, and adds the platform code saved under
     * "<account>_platformCode" only when one exists. The timeout is 30000 ms, and failures are
     * ignored just as in loginThird.
     */
    private void login() {
        String acc = EyuPreference.I().getAccount();
        String pwd = EyuPreference.I().getPwd();
        AjaxParams params = new AjaxParams();
        params.put("studentCanLogin", "true");
        params.put("username", acc);
        params.put("password", pwd);

        String platformCode = EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", "");
        if (!TextUtils.isEmpty(platformCode)) {
            params.put("platformCode", platformCode);
        }
        FinalHttp http = new FinalHttp();
        http.configTimeout(30000);
        http.post("http://open.learnhub.example/edu_messenger/dataService/mockLogin",
                params, new AjaxCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long count, long current) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        refreshUserInfo(result);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                    }

                });
    }

    /**
     * Applies a login reply to the preferences only, not to the jyUser field, which keeps what
     * onCreate read. Result "000000" is success; "301003" and every other code, as well as a null
     * parse, show a toast and replace this screen with the login screen. An empty result does
     * nothing, and a JSONException is only logged.
     */
    private void refreshUserInfo(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JyUser item = JyUser.parseJSON(result);
                if (item != null && item.getResult().equals("000000")) {
                    EyuPreference.I().setPersonId(item.getPersonid());
                    String usertype = item.getUsertype();
                    String classid = item.getClassid();
                    String orgid = item.getOrgid();
                    item.getAreaCode();
                    // Derives the stored user type: empty becomes VISITOR, and PARENT or STUDENT
                    // without a classid become PVISITOR. Any other type is treated as a teacher:
                    // with no orgid it becomes VISITOR, with an orgid but no classid EDUCATOR, and
                    // with both TEACHER. For example, type "x" with orgid "o1" and an empty
                    // classid is stored as EDUCATOR.
                    if (TextUtils.isEmpty(usertype)) {
                        usertype = UserType.VISITOR.toString();
                    } else if (usertype.equals(UserType.PARENT.toString())) {
                        if (TextUtils.isEmpty(classid)) {
                            usertype = UserType.PVISITOR.toString();
                        }
                    } else if (usertype.equals(UserType.STUDENT.toString())) {
                        if (TextUtils.isEmpty(classid)) {
                            usertype = UserType.PVISITOR.toString();
                        }
                    } else {
                        usertype = UserType.TEACHER.toString();
                        if (TextUtils.isEmpty(orgid)) {
                            usertype = UserType.VISITOR.toString();
                        } else if (TextUtils.isEmpty(classid)) {
                            usertype = UserType.EDUCATOR.toString();
                        }
                    }
                    EyuPreference.I().setUserType(usertype);
                    EyuPreference.I().setAccount(item.getAccount());
                } else if (item != null && item.getResult().equals("301003")) {
                    Toast.makeText(MainActivity.this, "密码错误,请重新登录", Toast.LENGTH_SHORT).show();
                    nextPage(LoginActivity.class, true);
                } else {
                    Toast.makeText(MainActivity.this, "账号或密码错误,请重新登录", Toast.LENGTH_SHORT).show();
                    nextPage(LoginActivity.class, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the installed version code, plus the manifest meta-data "HeadCode" when one is
     * present, and handles the reply on success; a failed request is ignored.
     */
    private void checkUpdate() {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("versionCode", String.valueOf(EduTools.getVersionCode(MainActivity.this)));

        String headCode = "";
        try {
            headCode = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("HeadCode");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(headCode)) {
            params.put("headCode", headCode);
        }
        http.post("http://open.learnhub.example/edu_messenger/dataService/versionUpdate",
                params, new AjaxCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            Log.d("T9", " update success = " + result);
                            // The reply is parsed once and used for three steps: isUpdate decides
                            // whether to prompt, old APKs are removed only when no newer version
                            // exists, and the dialog is shown last.
                            AppInfo info = AppInfo.parseJSON(result);
                            boolean isUpgrade = isUpdate(info);
                            deletOldApkFile(info);
                            if (isUpgrade) {
                                showUpdatedialog(info);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {

                    }

                });


    }

    private void deletOldApkFile(AppInfo info) {
        boolean isNeedUpdate = isNeedUpdate(info);
        if (!isNeedUpdate) {
            String target = LocalFileControl.getInstance(this).getFilePath();
            File dir = new File(target);
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    return name != null && name.endsWith(".apk");
                }
            });
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    private void showUpdatedialog(final AppInfo info) {
        Log.d("T11", "info.getUpdateWay() = " + info.getUpdateWay());
        // show() comes before setContentView on the window because AlertDialog installs its own
        // content when first shown; setting the custom layout afterwards replaces it instead of
        // being replaced.
        final AlertDialog updateDialog = new AlertDialog.Builder(this).create();
        updateDialog.show();
        Window window = updateDialog.getWindow();
        window.setContentView(R.layout.upgrade_dialog_view);
        RelativeLayout layout = (RelativeLayout) window.findViewById(R.id.layout);
        // 0x00000000 is ARGB with alpha 0, so the layout's background is fully transparent and the
        // dialog layout's own drawables show through.
        layout.setBackgroundColor(0x00000000);
        TextView content = (TextView) window.findViewById(R.id.update_content);
        Button update_id_cancel = (Button) window.findViewById(R.id.update_id_cancel);
        Button button = (Button) window.findViewById(R.id.update_id_cancel);
        update_id_cancel.setText("以后再说");
        if (!TextUtils.isEmpty(info.getFixContent())) {
            content.setText(info.getFixContent());
        }
        window.findViewById(R.id.update_id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning toast shows when NetWorkUtil reports type 0; the dialog is dismissed
                // whatever the network type.
                if (NetWorkUtil.networkType(MainActivity.this) == 0) {
                    Toast.makeText(MainActivity.this, "您正使用手机流量下载...", Toast.LENGTH_SHORT).show();
                }
                updateDialog.dismiss();

                // Update way 2 is a forced update
                if (info.getUpdateWay() == 2) {
                    // With update way 2, both buttons finish all activities, so declining a forced
                    // update also ends the app.
                    EyuApplication.I.finishAllActivity();
                }

                // The "isDownloading" preference prevents a second concurrent download: onStart
                // sets it, and both failure and completion clear it.
                if(!EyuPreference.I().getBoolean("isDownloading", false)){
                    downloadFile(info);
                }
            }
        });
        Button cancelBtn = (Button) window.findViewById(R.id.update_id_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                if (info.getUpdateWay() == 2) {
                    EyuApplication.I.finishAllActivity();
                }
            }
        });
        // Back presses and outside touches cannot close the dialog, so it closes only through its
        // two buttons.
        updateDialog.setCancelable(false);
    }

    /**
     * Posts a custom-layout notification whose progress bar starts indeterminate (max 100,
     * progress 1). The fixed id is also used by updateHandler and the failure callback, so they
     * update or cancel this same notification.
     */
    private void initNotifyCation() {
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setTicker("国家教育云开始下载");
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_apk_notify_view);
        remoteViews.setTextViewText(R.id.notify_updata_values_tv, "国家教育云");
        remoteViews.setProgressBar(R.id.notify_updata_progress, 100, 1, true);
        builder.setContent(remoteViews);

        mDownloadApkNotification = builder.build();
        mNotificationManager.notify(541324229, mDownloadApkNotification);
    }

    private void downloadFile(AppInfo info) {
        if (info != null) {
            String downurl = info.getDownUrl();
            mHttpUtils = new HttpUtils();
            if (!TextUtils.isEmpty(info.getDownUrl())) {
                // substring from the last "/" keeps the slash, so a URL ending in "/app-2.apk"
                // gives the directory path plus "/app-2.apk" as target and "/app-2.apk_temp" as
                // tempTarget.
                target = LocalFileControl.getInstance(this).getFilePath() + downurl.substring(downurl.lastIndexOf("/"));
                tempTarget = LocalFileControl.getInstance(this).getFilePath() + downurl.substring(downurl.lastIndexOf("/")) + "_temp";
                Log.d("T9", " save target = " + target);
                // A complete file from an earlier download is installed directly with no new
                // request; only the partial "_temp" file is thrown away and downloaded again.
                if (!TextUtils.isEmpty(target) && new File(target).exists()) {
                    installAPK();
                } else {

                    if (!TextUtils.isEmpty(tempTarget) && new File(tempTarget).exists()) {
                        new File(tempTarget).delete();
                    }
                    initNotifyCation();
                    // Download into a temporary file and rename it once complete
                    mDownloadHandler = mHttpUtils.download(downurl, tempTarget, new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            if (!TextUtils.isEmpty(tempTarget)) {
                                File file = new File(tempTarget);
                                if (file.exists()) {
                                    file.renameTo(new File(target));
                                    file.delete();
                                }
                            }
                            // What 100 is the completion signal: updateHandler then cancels the
                            // notification, clears the downloading flag and starts installAPK.
                            updateHandler.sendEmptyMessage(100);

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Clearing the flag and removing the notification lets a later tap on
                            // the update button start the download again.
                            EyuPreference.I().putBoolean("isDownloading", false);
                            mNotificationManager.cancel(541324229);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();

                            EyuPreference.I().putBoolean("isDownloading", true);
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            // Percent is computed in long arithmetic and guarded against an
                            // unknown total of 0; for example current 5,242,880 of total
                            // 10,485,760 gives 50. Only values under 100 are forwarded, so the
                            // completion path in updateHandler is reached only through onSuccess.
                            int schedule = total > 0 ? (int) ((current * 100) / total) : 0;
                            mDownloadCurrentSize = formatFileSize(current);
                            mFileTotal = formatFileSize(total);
                            Log.d("T9", " download total = " + mFileTotal + " current = " + mDownloadCurrentSize + " schedule = " + schedule);


                            if (schedule < 100) {
                                updateHandler.sendEmptyMessage(schedule);
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * Picks a unit from binary thresholds (1024, 1024² = 1048576, 1024³ = 1073741824) and formats
     * with "#.00", which always prints two decimals but no leading zero. For example 1536 gives
     * "1.50KB", 2621440 gives "2.50MB", and 0 gives ".00B".
     */
    public String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Does nothing unless target names an existing file. An APK whose signature does not match is
     * deleted and the method returns without telling the user; otherwise the system package
     * installer is opened on the file.
     */
    private void installAPK() {
        if (!TextUtils.isEmpty(target) && new File(target).exists()) {
            if (!hasMatchingSignature(target)) {
                new File(target).delete();
                return;
            }

            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setDataAndType(Uri.parse("file://" + target),
                    "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK opens the installer in a task of its own.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures, or declares a different
     * package name. Otherwise Arrays.equals compares it with this app's installed signatures
     * element by element, so both arrays must have the same length and order.
     */
    private boolean hasMatchingSignature(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return installed != null && Arrays.equals(installed, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // For update way 1 the prompt is throttled by the server's frequency code:
    // "0" every launch, "1" twelve hours, "2" two days, "3" three days, otherwise twelve hours
    private boolean isUpdate(AppInfo info) {
        // flag starts true, so every update way other than 1 leaves it true. For way 1 with
        // frequency "2", a last prompt 30 hours ago (108,000,000 ms) is within 172,800,000 ms, so
        // flag is false and no prompt is shown.
        boolean isNeedUpdate;
        boolean flag = true;
        if (info != null) {
            int updateWay = info.getUpdateWay();
            String frequency = info.getUpdateFrequency();
            if (updateWay == 1) {
                long timeFrequency = EyuPreference.I().getLong("frequency", 0L);
                if (frequency.equals("0")) {
                    flag = true;
                } else if (frequency.equals("1")) {
                    if (timeFrequency != 0) {
                        long distance = System.currentTimeMillis() - timeFrequency;
                        if (distance <= 43200000L) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                } else if (frequency.equals("2")) {
                    if (timeFrequency != 0) {
                        long distance = System.currentTimeMillis() - timeFrequency;
                        if (distance <= 172800000L) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                } else if (frequency.equals("3")) {
                    if (timeFrequency != 0) {
                        long distance = System.currentTimeMillis() - timeFrequency;
                        if (distance <= 259200000L) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                } else {
                    if (timeFrequency != 0) {
                        long distance = System.currentTimeMillis() - timeFrequency;
                        if (distance <= 43200000L) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                }
                // The prompt time is saved only when a prompt will actually be shown, so the
                // throttle window counts from the last prompt shown, not from the last check.
                if (flag && isNeedUpdate(info)) {
                    EyuPreference.I().putLong("frequency", System.currentTimeMillis());
                }
            } else {
                // Any other way resets the stored time to 0, so a later switch back to way 1
                // prompts on its next check.
                EyuPreference.I().putLong("frequency", 0L);
            }
            Log.d("T9", " deadline = " + flag);
            isNeedUpdate = isNeedUpdate(info) && flag;
        } else {
            isNeedUpdate = false;
        }
        return isNeedUpdate;
    }

    private boolean isNeedUpdate(AppInfo info) {
        boolean isNeedUpdate;
        if (info != null) {
            String downUrl = info.getDownUrl();
            boolean http;
            if (!TextUtils.isEmpty(downUrl) && downUrl.startsWith("http://")) {
                http = true;
            } else {
                http = false;
            }
            int versionCode = EduTools.getVersionCode(MainActivity.this);
            int serverVersion = info.getVersioncode();
            Log.d("T9", " update serverVersion = " + serverVersion + " versionCode = " + versionCode);
            isNeedUpdate = serverVersion > versionCode && http;
        } else {
            isNeedUpdate = false;
        }
        return isNeedUpdate;
    }

    /**
     * With finish true the new screen replaces this one, as refreshUserInfo does when it sends the
     * user back to login.
     */
    private void nextPage(Class<?> cls, boolean finish) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 3000 ms exit. For example, a first press at t shows the toast, a
        // second at t+2500 ms starts StateTask, and a second at t+3500 ms shows the toast again
        // and restarts the window.
        if (System.currentTimeMillis() - mLastExitTime < 3000) {
            new StateTask().execute();
        } else {
            mLastExitTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.str_exit_toast, Toast.LENGTH_SHORT).show();
        }
    }

    // Marks unsent messages as failed before the app exits
    private class StateTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<net.cylalix.app.country.db.Message> mQb = messageDao.queryBuilder();
            // Only messages with state 0 whose type is in {0, 1, 2, 17, 18} are changed to state
            // 2, all in one updateInTx transaction.
            Integer[] inValues = {0, 1, 2, 17, 18};
            mQb.where(MessageDao.Properties.State.eq(0),
                    MessageDao.Properties.Type.in(inValues));
            List<net.cylalix.app.country.db.Message> mList = mQb.list();

            if (mList != null && mList.size() > 0) {
                for (net.cylalix.app.country.db.Message m : mList) {
                    m.setState(2);
                }
                messageDao.updateInTx(mList);
            }

            // Clearing the session drops the cached entity objects before the app exits; the
            // Boolean result is always null and onPostExecute does not use it.
            daoSession.clear();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            EyuApplication.I.appExit();
        }

    }

    @Override
    protected void onResume() {
        // An update check runs on the first resume or when the "isExit" preference is set, and
        // that preference is reset so the check is not repeated on the next resume.
        if (isFirstStart || EyuPreference.I().getBoolean("isExit", false)) {
            checkUpdate();
            isFirstStart = false;
            EyuPreference.I().putBoolean("isExit", false);
        }
        // The work dot and the start record are refreshed on every resume, not only on the first
        // one.
        setWorkDot();
        appStartStatistics();
        super.onResume();
    }


    /**
     * Sends the profile of the jyUser read in onCreate with gender always empty; the callbacks
     * only log, so a failure has no effect on the UI.
     */
    private void appStartStatistics() {
        if (jyUser != null) {
            AjaxParams params = new AjaxParams();
            params.put("personid", jyUser.getPersonid());
            params.put("account", jyUser.getAccount());
            params.put("name", jyUser.getName());
            params.put("usertype", jyUser.getUsertype());
            params.put("gender", "");
            params.put("classid", jyUser.getClassid());
            params.put("classname", jyUser.getClassname());
            params.put("orgaid", jyUser.getOrgid());
            params.put("organame", jyUser.getOrganame());
            params.put("mobnum", jyUser.getMobnum());
            params.put("areaCode", jyUser.getAreaCode());
            params.put("areaName", jyUser.getAreaName());
            params.put("platformCode", jyUser.getPlatformCode());
            Log.d("T9", " params = " + params.toString());
            FinalHttp http = new FinalHttp();
            http.configTimeout(30000);
            http.post("http://open.learnhub.example/edu_messenger/dataService/saveLoginRecord",
                    params, new AjaxCallBack<String>() {

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            Log.d("T9", " onSuccess = " + response);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            Log.d("T9", " onFailure = " + errorNo + " strMsg = " + strMsg);
                        }
                    });
        }
    }

    // Progress updates for the APK download notification; 100 means finished
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Below 100 the text reads like "50%(5.00MB/10.00MB)"; the leading unary plus keeps
            // msg.what an int before the string concatenation, and the progress bar becomes
            // determinate at that percent.
            if (msg.what < 100) {
                mDownloadApkNotification.contentView.setTextViewText(R.id.notify_updata_size,
                            + msg.what + "%(" + mDownloadCurrentSize + "/" + mFileTotal + ")");
                mDownloadApkNotification.contentView.setProgressBar(R.id.notify_updata_progress, 100, msg.what, false);
                mNotificationManager.notify(541324229, mDownloadApkNotification);

            } else {
                // The completion branch cancels the notification and clears the downloading flag
                // before installAPK, so a new download can start even if installation is declined.
                mDownloadApkNotification.contentView.setTextViewText(R.id.notify_updata_values_tv, "下载完成");
                mDownloadApkNotification.contentView.setProgressBar(R.id.notify_updata_progress, 100, msg.what, false);
                mNotificationManager.cancel(541324229);

                EyuPreference.I().putBoolean("isDownloading", false);

                installAPK();
            }
        }

        ;
    };
}
