/*
 * Base screen for the app's activities. On creation it registers itself with EyuApplication.I,
 * installs a file-writing crash handler in test builds and routes the volume keys to the music
 * stream. On destroy it unregisters and may start IMPushService. It owns one lazily created
 * LoadingDialog that showDialog, setDialogMesssage and dismissdialog all share, and it forwards
 * the dialog's dismiss and cancel events to listeners that callers set. Runtime permissions go
 * through checkPermissions, onRequestPermissionsResult and two empty hooks that subclasses
 * override, and the static lastPermsRequestCode links each request to its result.
 */
package net.cylalix.app.country.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.im.service.IMPushService;
import net.cylalix.app.country.speech.ToneManager;
import net.cylalix.app.country.util.UncaughtExceptionUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.LocalFileControl;
import net.cylalix.app.country.widget.LoadingDialog;

public class BaseActivity extends FragmentActivity {

    private LoadingDialog dialog;
    /**
     * Static, so all BaseActivity instances share it, and only the code from the most recent
     * checkPermissions call on API 23+ is answered. Example: if calls with 201 and then 202 are
     * made before the first result arrives, a result carrying 201 is ignored.
     */
    protected static int lastPermsRequestCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The process-wide default handler is replaced only when HttpActions.IS_TEST is set, and
        // exception reports are then written under LocalFileControl's exception path.
        if (HttpActions.IS_TEST) {
            String path = LocalFileControl.getInstance(this).getExceptionPath();
            UncaughtExceptionUtil mUncaughtException = new UncaughtExceptionUtil(
                    path);
            Thread.setDefaultUncaughtExceptionHandler(mUncaughtException);
        }
        // Paired with EyuApplication.I.finishActivity in onDestroy.
        EyuApplication.I.addActivity(this);
        // While this screen is in front, the hardware volume keys adjust STREAM_MUSIC instead of
        // the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //移动统计
        MobclickAgent.onResume(this);
        ToneManager.getInstance(this).cacelPartNotify();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 使用默认配置，避免系统大字体导致字体超出框大小
     */
    @Override
    public Resources getResources() {
        Resources resources;
        // isNeedSystemResConfig returns false here, so unless a subclass overrides it, every call
        // takes the else branch. That branch resets the shared Resources to a default
        // Configuration, with fontScale 1, which ignores the user's system font size.
        if (isNeedSystemResConfig()) {
            resources = super.getResources();
        } else {
            resources = super.getResources();
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Subclasses return true to keep the system font scale and the rest of the user's
     * configuration.
     */
    protected boolean isNeedSystemResConfig() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // finishing activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        EyuApplication.I.finishActivity(this);
        Log.i("test", "baseactivity  boot...");
        String accountid = EyuPreference.I().getPersonId();
        String userpass = EyuPreference.I().getPwd();// 得到密码
        boolean ifhaslogin = EyuPreference.I().getBoolean(
                "ifhaslogin", false);
        // IMPushService is started only when a person id, a password and the ifhaslogin flag are
        // all present. This check runs on every activity destroy, so repeated startService calls
        // reach the same running service.
        if (!TextUtils.isEmpty(accountid) && !TextUtils.isEmpty(userpass)
                && ifhaslogin) {
            Intent i = new Intent(this, IMPushService.class);
            startService(i);
        }

    }

    /**
     * Does nothing once the activity is finishing. The dialog is created on first use with the
     * Loading style and then reused. Both listeners are re-attached on each call and read
     * mDialogDismissListener and mDialogCancelListener only when the event fires, so listeners set
     * after showDialog still take effect. If the dialog is already showing, only its message is
     * replaced.
     */
    public void showDialog(String message) {
        if (!isFinishing()) {
            if (dialog == null) {
                dialog = new LoadingDialog(this, R.style.Loading);
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (mDialogDismissListener != null) {
                        mDialogDismissListener.onDialogDismiss();
                    }
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (mDialogCancelListener != null) {
                        mDialogCancelListener.onCancel(arg0);
                    }
                }
            });
            dialog.setMessage(message);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }


    public void showDialog() {
        showDialog("正在加载");
    }

    /**
     * Unlike showDialog, this skips the isFinishing check, attaches no listeners itself, and shows
     * the dialog before setting its message.
     */
    public void setDialogMesssage(String message) {
        if (dialog == null)
            dialog = new LoadingDialog(this, R.style.Loading);
        if (dialog != null) {
            if (!dialog.isShowing())
                dialog.show();
            dialog.setMessage(message);
        }
    }

    public boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Can be called before any dialog exists, because the null check covers that case.
     */
    public void dismissdialog() {
        if (dialog != null)
            dialog.dismiss();
    }


    /**
     * Called on every dismiss of the loading dialog, whether it comes from dismissdialog, from a
     * user cancel or from onDestroy.
     */
    public interface onDialogDismissListener {
        void onDialogDismiss();
    }

    onDialogDismissListener mDialogDismissListener;

    public void setOnDialogDimissListener(
            onDialogDismissListener mListener) {
        mDialogDismissListener = mListener;
    }

    DialogInterface.OnCancelListener mDialogCancelListener;

    public void setOnDialogCancelListener(
            DialogInterface.OnCancelListener mListener) {
        mDialogCancelListener = mListener;
    }

    /**
     * 检查权限
     *
     * @param permsRequestCode 请求权限的code
     * @param perms            需要的动态权限
     */
    protected void checkPermissions(int permsRequestCode, @NonNull String[] perms) {
        // Below API 23, success is reported at once with isRequest false. Otherwise, the first
        // missing permission triggers a system request for the whole array, and the answer arrives
        // in onRequestPermissionsResult. If no permission is missing, success is reported at once,
        // also with isRequest false.
        if (shouldCheckPermission()) {
            lastPermsRequestCode = permsRequestCode;
            for (String perm : perms) {
                if (ContextCompat.checkSelfPermission(BaseActivity.this, perm) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BaseActivity.this, perms, permsRequestCode);
                    return;
                }
            }
            onRequestPermissionsSuccess(false, permsRequestCode);
        } else {
            onRequestPermissionsSuccess(false, permsRequestCode);
        }
    }

    /**
     * 是否需要版本检查 6.0 动态权限
     */
    protected boolean shouldCheckPermission() {
        // 6.0才用动态权限
        return Build.VERSION.SDK_INT >= 23;
    }


    /**
     * 请求权限回调
     *
     * @param permsRequestCode 请求权限的code
     * @param permissions      请求的动态权限
     * @param grantResults     请求的结果
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // Results with any other code are ignored here, including one for an earlier request whose
        // code the static field has since overwritten.
        if (permsRequestCode == lastPermsRequestCode) {
            // An empty result array, which the system delivers when the request is interrupted,
            // counts as denied. Otherwise a single denied entry is enough to fail. Example:
            // results {GRANTED, DENIED} go to onRequestPermissionsFailed.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                onRequestPermissionsSuccess(true, permsRequestCode);
            } else {
                onRequestPermissionsFailed(permsRequestCode, grantResults);
            }
        }
    }

    /**
     * 请求权限成功
     *
     * @param isRequest    是否是onRequestPermission
     * @param requestCode requestCode
     */
    protected void onRequestPermissionsSuccess(boolean isRequest, int requestCode) {
    }

    /**
     * 请求权限失败
     *
     * @param requestCode  requestCode
     * @param grantResults 失败的权限数组
     */
    protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
    }
}
