/*
 * Drives a settings screen whose rows open other screens, check the server for a newer APK,
 * download and install it, re-check the current password before a password change, clear a media
 * cache folder, and log out. The update path runs checkUpdate, then isNeedUpdate, then
 * showUpdatedialog, then downloadFile. The download callbacks post percentages 0–99, or 100 for
 * completion, to a main-thread Handler that redraws a custom notification and finally calls
 * installAPK. Download state (target paths, formatted sizes, the notification and its manager)
 * lives in fields shared by those callbacks and the handler, so initNotifyCation must run before
 * any progress message arrives. Logout runs as a background task that tears down messaging and
 * session state before returning to the login screen.
 */
package net.cylalix.app.country.ui.settings;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.AppInfo;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.http.HttpHandler;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.service.IMPushService;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.GeTuiSettingManager;
import net.cylalix.app.country.manager.VerifyPasswordManager;
import net.cylalix.app.country.ui.LoginActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.utils.EduTools;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.InputMethodUtil;
import net.cylalix.app.country.utils.LocalFileControl;
import net.cylalix.app.country.utils.NetWorkUtil;
import net.cylalix.app.country.widget.NumberProgressBar;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SettingsActivity
 * 
 *             设置界面
 */
public class SettingsActivity extends SwipeBackActivity implements
        View.OnClickListener {

    /**
     * Fixed id shared by initNotifyCation, the progress handler and the failure callback, so each
     * of them posts to or cancels the same download notification.
     */
    private static final int DOWNLOAD_APK_NOTIFICATION_ID = 541324229;
    /**
     * Type tags passed through verifyPasswordFromNet to choose what happens after a successful
     * server check.
     */
    private static int TYPE_VERIFY_CHANGE_PWD = 1;
    private static int TYPE_VERIFY_UNBIND = 2;
    private ImageButton leftBtn;
    private Button logout;
    private TextView settings_feedback,settings_comm;
    private LinearLayout settings_update;
    private TextView s_update;
    private TextView settings_bindphone;
    private TextView settings_about;
    private TextView settings_clearcache;
    private TextView settings_modifypwd;
    private HttpHandler httpHandler;
    private NumberProgressBar numberProgressBar;
    private TextView size;

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // initUI must run after setContentView because every findViewById lookup reads the
        // inflated layout.
        initUI();
    }

    /**
     * Binds the title bar and every settings row to this activity's onClick, which dispatches on
     * view id; the update row is a LinearLayout and the other rows are TextViews, matching the
     * casts here.
     */
    private void initUI() {
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.settings_set);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        settings_comm = (TextView)findViewById(R.id.settings_comm);
        settings_feedback=(TextView)findViewById(R.id.settings_feedback);
        s_update=(TextView)findViewById(R.id.s_update);
        settings_about=(TextView)findViewById(R.id.settings_about);
        settings_clearcache=(TextView)findViewById(R.id.settings_clearcache);
        settings_bindphone = (TextView)findViewById(R.id.settings_bindphone);
        settings_modifypwd = (TextView)findViewById(R.id.settings_modify_pwd);
        settings_update=(LinearLayout)findViewById(R.id.settings_update);
        
        logout = (Button) findViewById(R.id.logout);
        logout.setOnClickListener(this);
        

        settings_bindphone.setOnClickListener(this);
        settings_modifypwd.setOnClickListener(this);
        settings_comm.setOnClickListener(this);
        settings_feedback.setOnClickListener(this);
        settings_update.setOnClickListener(this);
        settings_about.setOnClickListener(this);
        settings_clearcache.setOnClickListener(this);

        // Shows the installed version name prefixed with "V", e.g. "V2.3.1" for version name
        // 2.3.1.
        s_update.setText("V" + EduTools.getVersionName(this));

        
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }
    
    /**
     * Posts the installed version code and an update way of "0" to the version-update service. A
     * non-empty response is parsed into an AppInfo, and the update dialog appears only when
     * isNeedUpdate accepts it.
     */
    private void checkUpdate(){
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("versionCode", String.valueOf(EduTools.getVersionCode(this)));
        params.put("updateWay", "0");
        String headCode = "";
        try {
            // Reads a "HeadCode" entry from the application's manifest meta-data; if the package
            // lookup fails the error is only logged, headCode stays empty and the parameter is
            // left out of the request.
            headCode = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("HeadCode");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(headCode)){
            params.put("headCode",headCode);
        }
        http.post("http://open.eduyun.cn/edu_messenger/dataService/versionUpdate", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                Log.d(t);
                // An empty body does nothing: neither a dialog nor a toast is shown.
                if (!TextUtils.isEmpty(t)) {
                    AppInfo appInfo = AppInfo.parseJSON(t);
                    boolean bl = isNeedUpdate(appInfo);
                    if(bl){
                        showUpdatedialog(appInfo);
                    }else{
                        // Any result isNeedUpdate rejects, including a null AppInfo or an unusable
                        // download link, is reported as already up to date.
                        Toast.makeText(SettingsActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Every failure, whatever errorNo is, shows the same busy-network toast.
                Toast.makeText(SettingsActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }


    private boolean isNeedUpdate(AppInfo ainInfo){
        boolean result = false;
        if (ainInfo != null) {
            boolean downUrlCheck = false;
            String downUrl = ainInfo.getDownUrl();
            if (!TextUtils.isEmpty(downUrl) && (downUrl.startsWith("http://") || downUrl.startsWith("https://"))){
                downUrlCheck = true;
            }
            int versionCode = EduTools.getVersionCode(this);
            int serverVersion = ainInfo.getVersioncode();

            android.util.Log.d("T9", " isNeedUpdate serverVersion = " + serverVersion + " versionCode = " + versionCode);
            if(serverVersion > versionCode && downUrlCheck){
                result = true;
            }
        }
        return result;
    }



    private void showUpdatedialog(final AppInfo info){
        // show() comes first so the AlertDialog has built its own window before setContentView
        // swaps in the custom upgrade layout.
        final AlertDialog updateDialog = new AlertDialog.Builder(this).create();
        updateDialog.show();
        Window window = updateDialog.getWindow();
        window.setContentView(R.layout.upgrade_dialog_view);
        RelativeLayout viewGroup = (RelativeLayout)window.findViewById(R.id.layout);
        viewGroup.setBackgroundColor(Color.TRANSPARENT);
        TextView updateContent = (TextView)window.findViewById(R.id.update_content);
        // When the server sends no fix notes, the layout's default text stays in place.
        if(!TextUtils.isEmpty(info.getFixContent())){
            updateContent.setText(info.getFixContent());
        }
        window.findViewById(R.id.update_id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                // A network type of 0 only triggers the mobile-data warning toast; the download
                // starts either way.
                if(NetWorkUtil.networkType(SettingsActivity.this) == 0){
                    Toast.makeText(SettingsActivity.this,"您正使用手机流量下载...",Toast.LENGTH_SHORT).show();
                }
                downloadFile(info);
            }
        });
        Button cancelBtn = (Button)window.findViewById(R.id.update_id_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        // With cancelable set to false, the back key and outside touches don't close the dialog;
        // only its two buttons do.
        updateDialog.setCancelable(false);
    }

    /**
     * Formatted sizes written by onLoading and read by the handler when it builds the
     * "percent(current/total)" label.
     */
    String mFileTotal = "";
    String mDownloadCurrentSize = "";
    /**
     * Final APK path and its "_temp" download path, both derived from the URL's last segment.
     * installAPK reads target after the handler signals completion.
     */
    private String target = "";
    private String tempTarget = "";
    /**
     * Reuses an earlier finished download when the final file already exists and goes straight to
     * install. Otherwise it deletes any stale temp file, posts the notification and streams into
     * the temp path, so a half-written file is never taken for a finished APK.
     */
    private void downloadFile(AppInfo info){
        if(info != null){
            String downurl = info.getDownUrl();
            mHttpUtils = new HttpUtils();
            if(!TextUtils.isEmpty(info.getDownUrl())){
                // substring from lastIndexOf("/") keeps the leading slash: for a URL ending in
                // "/app-2.apk", target becomes the local file directory plus "/app-2.apk", and
                // tempTarget is the same path plus "_temp".
                target = LocalFileControl.getInstance(this).getFilePath()+downurl.substring(downurl.lastIndexOf("/"));
                tempTarget = LocalFileControl.getInstance(this).getFilePath()+downurl.substring(downurl.lastIndexOf("/"))+"_temp";
                android.util.Log.d("T9", " save target = " + target);
                if(!TextUtils.isEmpty(target) && new File(target).exists()){
                    installAPK();
                }
                else{
                    if(!TextUtils.isEmpty(tempTarget) && new File(tempTarget).exists()){
                        new File(tempTarget).delete();
                    }
                    // Must precede the download so mNotificationManager and
                    // mDownloadApkNotification exist before the first progress message reaches the
                    // handler.
                    initNotifyCation();
                    mDownloadHandler = mHttpUtils.download(downurl, tempTarget,new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            if(!TextUtils.isEmpty(tempTarget)){
                                File file = new File(tempTarget);
                                if(file.exists()){
                                    // Renaming temp to target is what marks the download as
                                    // complete, so a later downloadFile call finds the file and
                                    // skips downloading.
                                    file.renameTo(new File(target));
                                    file.delete();
                                }
                            }
                            // 100 is the completion code; the handler treats any value of 100 or
                            // more as finished, which is why onLoading caps progress below it.
                            handler.sendEmptyMessage(100);
                        }

                        @Override
                        public void onFailure(HttpException error,
                                              String msg) {
                            // On failure the notification is removed and the partial temp file is
                            // discarded, so the next attempt starts fresh.
                            mNotificationManager.cancel(DOWNLOAD_APK_NOTIFICATION_ID);
                            new File(tempTarget).delete();
                            Toast.makeText(SettingsActivity.this, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }
                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            // A zero or negative total skips the update, which also avoids a
                            // division by zero.
                            if (total <= 0) {
                                return;
                            }
                            // Percent is clamped to 0..99 so a progress message is never read as
                            // completion. Example: 5,242,880 of 10,485,760 bytes gives 50; current
                            // equal to total gives 100, clamped to 99.
                            int schedule = (int) Math.max(0, Math.min(99, (current * 100) / total));
                            mDownloadCurrentSize = formatFileSize(current);
                            mFileTotal = formatFileSize(total);
                            android.util.Log.d("T9", " download total = " + mFileTotal + " current = " + mDownloadCurrentSize + " schedule = " + schedule);
                            // Routed through the handler so the notification is updated on the
                            // main thread.
                            handler.sendEmptyMessage(schedule);
                        }

                    });
                }
            }
        }
    }

    /**
     * Builds the notification with a custom RemoteViews layout and keeps the built Notification,
     * so the handler can change its contentView and re-post it under the same id.
     */
    private void initNotifyCation(){
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setTicker("家校帮开始下载");
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.download_apk_notify_view);
        rv.setTextViewText(R.id.notify_updata_values_tv, "家校帮");
        // Maximum 100, progress 1 and indeterminate until the first real percentage arrives.
        rv.setProgressBar(R.id.notify_updata_progress, 100, 1, true);

        builder.setContent(rv);
        mDownloadApkNotification = builder.build();
        mNotificationManager.notify(DOWNLOAD_APK_NOTIFICATION_ID, mDownloadApkNotification);
    }
    /**
     * Message values below 100 are progress percentages. 100 signals completion, after which the
     * notification is cancelled and installation begins.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what < 100) {
                // Builds a label such as "50%(5.00MB/10.00MB)" from the sizes onLoading stored.
                mDownloadApkNotification.contentView.setTextViewText(
                        R.id.notify_updata_size, msg.what + "%(" + mDownloadCurrentSize
                                + "/" + mFileTotal + ")");
                mDownloadApkNotification.contentView.setProgressBar(
                        R.id.notify_updata_progress, 100, msg.what, false);
                mNotificationManager.notify(DOWNLOAD_APK_NOTIFICATION_ID,
                        mDownloadApkNotification);
            } else {
                mDownloadApkNotification.contentView.setTextViewText(
                        R.id.notify_updata_values_tv, "下载完成");
                mDownloadApkNotification.contentView.setProgressBar(
                        R.id.notify_updata_progress, 100, msg.what, false);
                // Cancelling removes the download notification just before the installer opens.
                mNotificationManager.cancel(DOWNLOAD_APK_NOTIFICATION_ID);
                installAPK();
            }
        }

    };
    /**
     * Opens the system installer for target only when the file exists and its signing certificates
     * match the installed app. A mismatching file is deleted, so downloadFile won't reuse it next
     * time.
     */
    private void installAPK(){
        if(!TextUtils.isEmpty(target) && new File(target).exists()){
            if(!hasSameSignatureAsInstalled(target)){
                new File(target).delete();
                Toast.makeText(SettingsActivity.this, "安装包校验失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + target), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Compares the archive's signatures with the installed package's as sets, so order and
     * duplicates don't matter: archive {A} against installed {A} passes, while {A} against {B}, or
     * {A,B} against {A}, fails. An unreadable archive, a missing or empty archive signature array,
     * missing installed signatures, or a failed package lookup all return false.
     */
    private boolean hasSameSignatureAsInstalled(String apkPath){
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if(archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null){
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Download plumbing created in downloadFile and initNotifyCation and read by the callbacks and
     * the handler; mDownloadHandler holds the running download's handle.
     */
    private HttpUtils mHttpUtils;
    private com.lidroid.xutils.http.HttpHandler<File> mDownloadHandler;
    private NotificationManager mNotificationManager;
    private Notification mDownloadApkNotification;

    /**
     * Asks the push setting manager to delete the client id; onPostExecute calls this only after a
     * successful logout.
     */
    private void unBindClientId() {
        GeTuiSettingManager manager = new GeTuiSettingManager();
        manager.deleteCid();
    }
    
    /**
     * Ends the third-party login session only while that session is still valid.
     */
    private void checkThirdLoginOut(){
       if(EyuApplication.I.getTencent().isSessionValid()){
           EyuApplication.I.getTencent().logout(getApplicationContext());
       }
    }

    /**
     * The intent variable declared in the bind-phone case is reused by later cases, because every
     * case of a switch shares one scope.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.settings_bindphone: // 绑定手机

            // Reads the cached user saved under "eyu.user". An empty mobile number opens the bind
            // flow; otherwise the bound-phone screen gets the number as the "phone" extra.
            JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
            String phone = user.getMobnum();
            Intent intent = null;
            if (TextUtils.isEmpty(phone)) {
                intent = new Intent(SettingsActivity.this,
                        BindPhoneActivity.class);
            } else {
                intent = new Intent(SettingsActivity.this,
                        BindedPhoneActivity.class);
                intent.putExtra("phone", phone);
            }
            startActivity(intent);

            break;
        case R.id.settings_modify_pwd: // 修改密码
            changePassword();

            break;
        case R.id.settings_clearcache: // 清除缓存
            showClearCacleDialog();
            break;
        case R.id.settings_comm: //通用设置
            intent = new Intent(SettingsActivity.this,
                    CommonSettingActivity.class);
            startActivity(intent);
            break;
        case R.id.settings_feedback:
            intent = new Intent(SettingsActivity.this,
                    FeedbackActivity.class);
            startActivity(intent);
            break;
        case R.id.settings_update:
            checkUpdate();
            break;
        case R.id.settings_about:
            intent = new Intent(SettingsActivity.this,
                    AboutActivity.class);
            startActivity(intent);
            break;
        case R.id.logout: // 退出
            try {
                // Any exception thrown while starting the task is only logged.
                new LogOut().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        default:
            break;
        }
    }
    
    /**
     * Shows a password dialog whose OK button is enabled only while the field has text. Pressing
     * OK passes the text and the dialog to verifyPassword, which dismisses the dialog only when
     * verification succeeds.
     */
    private void changePassword(){
        final AlertDialog changePwdDialog = new AlertDialog.Builder(this).create();
        changePwdDialog.show();
        Window window = changePwdDialog.getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard serve the EditText inside the
        // AlertDialog window, which otherwise blocks input method focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.dialog_change_pwd);
        final EditText editText = (EditText)window.findViewById(R.id.et_pwd);
        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwdDialog.dismiss();
            }
        });
        final Button okBtn =  (Button)window.findViewById(R.id.btn_ok);
        // The freshly inflated field is normally empty, so OK starts disabled until the user
        // types.
        if (editText.getText().toString().isEmpty()) {
            okBtn.setEnabled(false);
        } else {
            okBtn.setEnabled(true);
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    okBtn.setEnabled(true);
                } else {
                    okBtn.setEnabled(false);
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword(changePwdDialog,editText.getText().toString());
            }
        });

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = changePwdDialog.getWindow().getAttributes();
        // Dialog width is 90% of the display, e.g. 972 px on a 1080 px wide screen.
        lp.width =  (int)(display.getWidth() * 0.90);
        changePwdDialog.getWindow().setAttributes(lp);
        // Opens the keyboard after a 200 ms delay, giving the dialog time to appear.
        InputMethodUtil.showInputMethod(SettingsActivity.this, editText, 200L);
    }

    
    /**
     * Confirmation dialog. Confirming deletes the "workGuidance" folder under FileUtil.BASEPATH
     * synchronously on the UI thread, between showDialog and dismissdialog.
     */
    private void showClearCacleDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("确定清除缓存？").withMessage("清除后，图片、音频等多媒体文件需要重新下载查看");
        dialogBuilder
                .withDividerColor(null)
                .withButtonLeftText("取消")
                .withButtonRightText("清除")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .setButtonRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        String filePath = FileUtil.BASEPATH + File.separator
                                + "workGuidance";
                        showDialog();
                        if (FileUtil.deleteDirectory(filePath)) {
                            Toast.makeText(SettingsActivity.this, "缓存已成功清除", Toast.LENGTH_SHORT).show();
                            dismissdialog();
                        }else{
                            dismissdialog();
                            Toast.makeText(SettingsActivity.this, "缓存已成功清除", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
        
    }
    
    /**
     * Empty input only shows a toast. With no stored password, the server decides. Otherwise an
     * exact match with the stored value dismisses the dialog and opens the change screen, and a
     * mismatch shows a toast without contacting the server.
     */
    private void verifyPassword(AlertDialog dialog,String pwd) {

        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(getBaseContext(), R.string.settings_pwd_not_empty, Toast.LENGTH_SHORT)
                    .show();
        } else {
            String oldPwd = EyuPreference.I().getPwd();
            if (TextUtils.isEmpty(oldPwd)) {
                //表示之前在设置中没有验证过，先到服务器验证
                verifyPasswordFromNet(TYPE_VERIFY_CHANGE_PWD,pwd,null,null,dialog);
            }else{
                if(oldPwd.equals(pwd)){
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    toChangePwdActivity(pwd);     
                }else{
                    //重新验证
                    Toast.makeText(getBaseContext(), R.string.settings_old_pwd_not_validate, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }
    
    /**
     * 
     * <p>Title: toChangePwdActivity</p> 
     * <p>Description: 跳转到修改密码界面</p>
     * @param pwd
     */
    private void toChangePwdActivity(String pwd) {
        // The verified password travels to ChangePasswordActivity as the "pwd" extra.
        android.content.Intent intent = new  android.content.Intent(SettingsActivity.this, ChangePasswordActivity.class);
        intent.putExtra("pwd",pwd);
        startActivity(intent);                                            
    }
    /**
     * 
     * <p>Title: verifyPasswordFromNet</p> 
     * @param type
     * @param password
     * @param loginType
     * @param thirdUid 三方用户帐号
     */
    private void verifyPasswordFromNet(final  int type , final String password, String loginType, String thirdUid,final AlertDialog dialog){
        // Sends the check through VerifyPasswordManager; the listener below shows a progress
        // dialog while the request runs and decides from the JSON "result" field. loginType and
        // thirdUid are not read here.
        VerifyPasswordManager manager = new VerifyPasswordManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String errMsg) {
                // The isFinishing checks keep dialogs and toasts from touching an activity that is
                // already closing.
                if(!isFinishing()){
                    dismissdialog();
                    Toast.makeText(SettingsActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String t) {
                if(!isFinishing()){
                    dismissdialog();
                }
                // A null response only closes the progress dialog; no message is shown.
                if (t != null) {
                    try {
                        JSONObject res = new JSONObject(t);
                        String result = res.optString("result");
                        // "000000" is the success code. Storing the password is what lets
                        // verifyPassword compare locally next time without a server call.
                        if (result.equals("000000")) {
                            if(dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            EyuPreference.I().setPwd(password);

                          if(type == TYPE_VERIFY_CHANGE_PWD){
                              toChangePwdActivity(password);
                          }else if(type == TYPE_VERIFY_UNBIND){
                              
                          }
                        } else {
                            //重新验证
                            if (!isFinishing()) {
                                Toast.makeText(SettingsActivity.this, R.string.settings_old_pwd_not_validate, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A response that isn't valid JSON is reported to the user like a network
                        // error.
                        e.printStackTrace();
                        if (!isFinishing()) {
                            Toast.makeText(SettingsActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    
                }
            }
        });

        // The platform code is read under the account name plus "_loginPlatformCode", e.g.
        // "user1_loginPlatformCode", and defaults to an empty string.
        manager.send(EyuPreference.I().getAccount(), password, EyuPreference.I().getString(EyuPreference.I().getAccount()+ "_loginPlatformCode",""));
    }
    

    /**
     * 退出登录
     */
    private class LogOut extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the progress dialog covers the
            // whole logout.
            showDialog("正在退出");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Steps run in order: end the third-party session, quit IM, stop the push service,
            // clear the login flag and reset the stored check time to 0.
            checkThirdLoginOut();
            // 退出im
            IMConnectorManager.getInstance().quit();
            stopService(new Intent(SettingsActivity.this, IMPushService.class));
            EyuPreference.I().setIfHasLogin(false);
            EyuPreference.I().putLong("proCheckTime", 0L);

            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<net.cylalix.app.country.db.Message> mQb = messageDao.queryBuilder();

            // Every message with state 0 and a type among these five values is set to state 2, and
            // all of them are written in one transaction; if none match, nothing is written.
            Integer[] inValues = { 0, 1, 2, 17, 18 };
            mQb.where(MessageDao.Properties.State.eq(0),
                    MessageDao.Properties.Type.in(inValues));
            List<net.cylalix.app.country.db.Message> mList = mQb.list();
            if (mList != null && mList.size() > 0) {
                for (net.cylalix.app.country.db.Message m : mList) {
                    m.setState(2);
                }
                messageDao.updateInTx(mList);
            }
            // Drops the cached "eyu.organize" data and clears every notification this app has
            // posted.
            EyuApplication.I.delCache("eyu.organize");
            NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nManager != null) {
                nManager.cancelAll();
            }
            try {
                // A fixed 1.2 s pause keeps the progress dialog visible. An interrupt returns
                // false, and onPostExecute then only closes the dialog, leaving this screen open.
                TimeUnit.MILLISECONDS.sleep(1200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissdialog();
            if (result != null && result) {
                // On success every activity is finished through the application, LoginActivity is
                // started, and then the push client id is deleted.
                EyuApplication.I.finishAllActivity();
                Intent intent = new Intent(SettingsActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                unBindClientId();
            }

        }

    }
    
    /**
     * Chooses the unit by the thresholds 1024, 1024² and 1024³, and formats with "#.00", which
     * always prints two decimals and drops a leading zero. Examples: 1536 gives "1.50KB", 512
     * gives "512.00B", 0 gives ".00B", and 1,610,612,736 gives "1.50G".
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
}
