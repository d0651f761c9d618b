/*
 * Runs the launch screen: it shows a background image, holds everything back until the privacy
 * policy has been accepted, requests location, storage and phone-state permissions, and then
 * routes to the login or main screen. Accepting the policy, or having accepted it before, leads to
 * initGateway and checkPermissions. Both permission callbacks then run clearUploadCache and
 * goNext. checkUpdate posts the installed version code, and isUpdate decides whether to show the
 * update dialog or go straight to goNext. A confirmed update downloads to a temporary file,
 * renames it to target and passes it to installAPK, while handler turns download progress into
 * updates of the notification built by initNotifyCation.
 */
package net.cylalix.app.country.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.Arrays;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppInfo;
import net.cylalix.app.country.entity.Gateway;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.utils.EduTools;
import net.cylalix.app.country.utils.LocalFileControl;
import net.cylalix.app.country.utils.NetWorkUtil;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.NumberProgressBar;

public class LaunchActivity extends BaseActivity {
	/**
	 * Minimum time in milliseconds the launch screen stays up before the main screen opens; goNext
	 * measures the elapsed time from startTime.
	 */
	private final long MAX_ANIMA_DURATION = 1000;
	private long startTime = 0;
	private ImageView imgBg;
	private JyUser jyUser;
	private HttpHandler<?> httpHandler;
	private HttpUtils mHttpUtils;
	/**
	 * Readable sizes written by the download progress callback and read by handler when it builds
	 * the notification text.
	 */
	String mFileTotal = ""; 
	String mDownloadCurrentSize = "";
	private NumberProgressBar numberProgressBar;
	private TextView size;
	private NotificationManager mNotificationManager;
	private Notification mDownloadApkNotification;
	private HttpHandler<File> mDownloadHandler;
	/**
	 * Final APK path and its "_temp" download path, both built in downloadFile from the last
	 * segment of the download URL; installAPK reads only target.
	 */
	private String target= "",tempTarget= "";
	
	/**
	 * Requested under PERMISSION_REQUESTCODE_START, both on a later launch and right after the
	 * privacy dialog is confirmed.
	 */
	final String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.launch_view);
		imgBg = (ImageView)findViewById(R.id.img_bg);
		
		startTime = System.currentTimeMillis();
		
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		// Until the privacy dialog has been confirmed once, no permission request or navigation
		// starts; its confirm callback runs the same two steps as the else branch.
		if (!EyuPreference.I().getBoolean("PrivacyPolicy", false)) {
			showPrivacyPolicyDialog();
		} else {
			initGateway();
			checkPermissions(PERMISSION_REQUESTCODE_START, permissions);
		}
	}
	
	private void initGateway() {
		Gateway gateway = (Gateway) EyuApplication.I.readObject("eyu.gateway");
		if (gateway != null && !TextUtils.isEmpty(gateway.getMainscreen())) {
			ImageLoader.getInstance().displayImage(gateway.getMainscreen(), imgBg, EyuApplication.defaultOptions(R.drawable.ico_launch_jiaxiaobang));
		} else {
			String url = "drawable://" + R.drawable.ico_launch_jiaxiaobang;
			ImageLoader.getInstance().displayImage(url, imgBg, EyuApplication.defaultOptions());
		}
	}
	
	/**
	 * 每次版本升级，清空一次图片缓存
	 */
	private void clearUploadCache(){
    	int currentVersioncode = EduTools.getVersionCode(LaunchActivity.this);
    	int versionCode = EyuPreference.I().getInt("versionCode", 0);//第一次进来没有存储，肯定是 升级：localVersionCode> versionCode
    	// A stored code of 0 means no run has recorded a version yet, so that case also counts as
    	// an upgrade. Example: stored 5 and current 6 clears both image caches, resets the login
    	// flag and stores 6, so the next launch, where 6 < 6 is false, skips this block.
    	if(versionCode < currentVersioncode || versionCode == 0){
    		//清理图片缓存
    		ImageLoader.getInstance().clearMemoryCache();
    		ImageLoader.getInstance().clearDiskCache();
    		EyuPreference.I().setIfHasLogin(false);
    		EyuPreference.I().putInt("versionCode", currentVersioncode);
    	}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void nextPage(Class<?> clazz) {
		// finish removes the launch screen, so pressing back on the next screen does not return
		// here.
		Intent intent = new Intent(LaunchActivity.this, clazz);
		startActivity(intent);
		finish();
	}

	/**
	 * 检测app 升级
	 */
	private void checkUpdate() {
	   FinalHttp fh = new FinalHttp();
       AjaxParams params = new AjaxParams();
       String headCode = "";
       // The server decides on an update from the installed version code and, when the manifest
       // provides it, the HeadCode meta-data value.
       params.put("versionCode",String.valueOf(EduTools.getVersionCode(this)));
		try {
			headCode = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("HeadCode");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(headCode)) {
			params.put("headCode", headCode);
		}
       fh.post("http://open.edu-cloud.example/edu_messenger/dataService/versionUpdate", params,new AjaxCallBack<String>(){
     	   @Override
			public void onStart() {
			}
			@Override
			public void onSuccess(String t) {
				// An empty reply skips the prompt and goes to goNext, just as a failed request
				// does in onFailure.
				if(!TextUtils.isEmpty(t)) {
				Log.d("T9"," update success = " + t);
				AppInfo app = AppInfo.parseJSON(t);
				boolean isUpdate = isUpdate(app);
				// Old APK files are removed only when no newer http version is offered, so a newer
				// APK that was already downloaded stays available for reuse.
				deletOldApkFile(app);
				if(isUpdate)
				   showUpdatedialog(app);
				else
				   goNext(); 
				} else {
					goNext();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				  goNext();
			}
    	   
    	   
       });
		
			
	}
	private void initNotifyCation() {
    	// Posts a custom-view notification with an indeterminate bar under the same id that
    	// handler later updates and cancels; this must run before any progress message reaches
    	// handler, which reads both fields set here.
    	mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	NotificationCompat.Builder mDownloadNotificationBuilder = new NotificationCompat.Builder(this);
    	mDownloadNotificationBuilder.setTicker("国家教育云开始下载");
		mDownloadNotificationBuilder.setAutoCancel(true);//点击后通知自动消失
        mDownloadNotificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        RemoteViews contentViews = new RemoteViews(getPackageName(), R.layout.download_apk_notify_view);
        contentViews.setTextViewText(R.id.notify_updata_values_tv, "国家教育云");
        contentViews.setProgressBar(R.id.notify_updata_progress, 100, 1, true);
        mDownloadNotificationBuilder.setContent(contentViews);
        mDownloadApkNotification = mDownloadNotificationBuilder.build();
        mNotificationManager.notify(541324229, mDownloadApkNotification);
     }
	
	/**
	 * @param app
	 * 删除本地升级文件
	 */
	private void deletOldApkFile(AppInfo app){
		// Deletes every .apk file in the local file directory, but only when the offered version
		// is not newer than the installed one or its URL is not http.
		if(!isNeedUpdate(app)){
			String target = LocalFileControl.getInstance(this).getFilePath();
			File dir = new File(target);
			File[] f = dir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return ((filename != null)
							&& filename.endsWith(".apk"));
				}
			});
			
			if(f!=null)
	          for(File file:f){
				file.delete();
	          }
		}
	}
	
	/**
	 * @param app升级屏弹出
	 */
	private void showUpdatedialog(final AppInfo app){
		 // Update way 2 marks a forced update: cancel then closes all activities, and confirm does
		 // not go on to goNext. Any other way lets either button continue to goNext.
		 final AlertDialog updateDialog = new AlertDialog.Builder(LaunchActivity.this).create();
		   updateDialog.show();
	       final Window window = updateDialog.getWindow();
	       window.setContentView(R.layout.upgrade_dialog_view);
	       RelativeLayout ll = (RelativeLayout)window.findViewById(R.id.layout);
	       ll.setBackgroundColor(0);
	       TextView content = (TextView)window.findViewById(R.id.update_content);
	       Button update_id_cancel = (Button)window.findViewById(R.id.update_id_cancel);
	       Button button3 = (Button)window.findViewById(R.id.update_id_cancel);
	       if(app.getUpdateWay() != 2) {
	    	   update_id_cancel.setText("以后再说");
	       }else{
	    	   update_id_cancel.setText("关闭退出");
	       }
	       if(!TextUtils.isEmpty(app.getFixContent()))
	            content.setText(app.getFixContent());
	       window.findViewById(R.id.update_id_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					updateDialog.dismiss();
					if(NetWorkUtil.networkType(LaunchActivity.this) == 0)
					  Toast.makeText(LaunchActivity.this, "您正使用手机流量下载...", Toast.LENGTH_SHORT).show();
					downloadFile(app);
					if(app.getUpdateWay() != 2)
					   goNext();
				}
			});
			
			Button cancelBtn = (Button)window.findViewById(R.id.update_id_cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					updateDialog.dismiss();
					if(app.getUpdateWay() != 2)
					   goNext();
					else{//需要强制升级的app ，如果点击取消的话直接关闭程序
						EyuApplication.I.finishAllActivity();
					}
				}
			});
			// Not cancelable, so the back key cannot dismiss the dialog without choosing one of
			// its buttons.
			updateDialog.setCancelable(false);
	}
	
    /**
     * @param app 下载APK文件
     */
	private void downloadFile(final AppInfo app){
		if(app != null){
			String downurl = app.getDownUrl();
			mHttpUtils = new HttpUtils();
			if(!TextUtils.isEmpty(app.getDownUrl())){
			    // Example: a download URL ending in /app.apk gives target as the file path plus
			    // /app.apk and tempTarget as the file path plus /app.apk_temp; substring keeps the
			    // leading slash.
			    target = (LocalFileControl.getInstance(LaunchActivity.this).getFilePath() + downurl.substring(downurl.lastIndexOf("/")));
			    tempTarget = (LocalFileControl.getInstance(LaunchActivity.this).getFilePath() + downurl.substring(downurl.lastIndexOf("/")) + "_temp");
		       Log.d("T9"," save target = " + target);
			// An APK already fully downloaded for this URL is installed without downloading again;
			// a leftover _temp file counts as incomplete and is removed first.
			if(!TextUtils.isEmpty(target) && new File(target).exists()){
				installAPK();
			}else{
				if(!TextUtils.isEmpty(tempTarget) && new File(tempTarget).exists()){
					new File(tempTarget).delete();//删除未完成的版本
				}
				initNotifyCation();
				// Downloading to tempTarget and renaming only on success keeps a partial file away
				// from target, which the existence check above relies on.
				mDownloadHandler = mHttpUtils.download(downurl, tempTarget, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						if(!TextUtils.isEmpty(tempTarget))
							{
							File downTempFile = new File(tempTarget);
							if (downTempFile.exists()){
								downTempFile.renameTo(new File(target));//修改文件名 --下载成功
								downTempFile.delete();
							}
						}
						installAPK();
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Removes the progress notification; a forced update cannot go on without
						// the new APK, so it closes all activities.
						mNotificationManager.cancel(541324229);
						Toast.makeText(LaunchActivity.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
						if(app.getUpdateWay() == 2)
							EyuApplication.I.finishAllActivity();
					}
					
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// Percent for the notification, set to 0 when the total is unknown.
						// Example: 512000 of 2048000 bytes gives 25. Sending it as the message's
						// what code lets handler read the percent without a payload.
						int schedule = total > 0 ? (int) (100 * current / total) : 0;
						mDownloadCurrentSize = formatFileSize(current);
						mFileTotal = formatFileSize(total);
						Log.d("T9"," download total = " + mFileTotal + " current = " + mDownloadCurrentSize + " schedule = " + schedule);
						handler.sendEmptyMessage(schedule);	
					}
				});
			  }
			}
		}
		
		
	}
	
	/**
	 * @param app 判断是否需要下载
	 */
	private boolean isUpdate(AppInfo app){
		// Only update way 1 is rate-limited by frequency, using the time stored under "frequency"
		// as the moment of the last prompt; every other way resets that time to 0 and prompts
		// whenever isNeedUpdate holds.
		boolean isUpdate = false;
		boolean deadline = true;
		if(app != null){
			int updateway = app.getUpdateWay();
			String frequency = app.getUpdateFrequency();
			if(updateway == 1){
				// Frequency "0" prompts on every launch, "1" waits 12 hours, "2" 48 hours, "3" 72
				// hours, and any other value 12 hours. Example: with "2" and a prompt 30 hours
				// ago, 30 ≤ 48, so deadline becomes false and no prompt shows.
				long endtime = EyuPreference.I().getLong("frequency", 0);
				if(frequency.equals("0")){//每次启动都弹框
					deadline = true;
				  }else if(frequency.equals("1")){//每次启动时，12小时更新一次的逻辑处理
				    if(endtime != 0 && (System.currentTimeMillis()-endtime <= 12 * 60 * 60 * 1000)){
				     deadline = false;	
				    }else{
					 deadline = true;
				     }
				   }else if(frequency.equals("2")){//每次启动时，两天更新一次的逻辑处理
				    if(endtime != 0 &&(System.currentTimeMillis()-endtime <= 48 * 60 * 60 * 1000)){
				    	deadline = false;
				    }else{
					deadline = true;
				   } 
				   }else if(frequency.equals("3")){
				    if(endtime != 0 &&(System.currentTimeMillis()-endtime <= 72 * 60 * 60 * 1000)){
				    	deadline = false;
				     }else{
					deadline = true;
			      }} else{
			      if(endtime != 0 &&(System.currentTimeMillis()-endtime <= 12 * 60 * 60 * 1000)){
				     deadline = false;
			      }else{
				  deadline = true;
				  } 
				}
				// The timestamp is refreshed only when a prompt will actually show, so the waiting
				// period counts from the last prompt rather than from the last launch.
				if(deadline && isNeedUpdate(app))
					EyuPreference.I().putLong("frequency", System.currentTimeMillis());
			}else{
				EyuPreference.I().putLong("frequency", 0);
			}
			Log.d("T9"," deadline = " + deadline);
			if(isNeedUpdate(app) && deadline)
			  isUpdate = true;
		}
		return isUpdate;
	}
	
	/**
	 * @param app
	 * @return
	 * 比较是否需要更新，比较其 versionCode ，且url为http
	 */
	private boolean isNeedUpdate(AppInfo app){
		boolean isNeedUpdate = false;
		boolean isHttp = false;
		if(app != null){
			String url = app.getDownUrl();
			if(!TextUtils.isEmpty(url) && url.startsWith("http://"))//处理下载地址不为http的情况
				isHttp = true;
			int currentCode = EduTools.getVersionCode(LaunchActivity.this);
			int versionCode =  app.getVersioncode();
			Log.d("T9"," update serverVersion = " + versionCode + " versionCode = " + currentCode);
			if(versionCode > currentCode && isHttp){
				isNeedUpdate = true;
			}
		}
		return isNeedUpdate;
	}

	/**
	 * 判定跳转到哪个界面
	 */
	private void goNext() {
		// A first launch goes to login and clears first_start; later launches go to login unless
		// the logged-in flag is set.
		if (EyuPreference.I().getBoolean("first_start", true)) {
			nextPage(LoginActivity.class);
			EyuPreference.I().putBoolean("first_start", false);
		} else {
			if (!EyuPreference.I().getBoolean("ifhaslogin", false)) {
				nextPage(LoginActivity.class);
			} else{
				// Keeps the launch screen visible for at least MAX_ANIMA_DURATION after onCreate.
				// Example: 300 ms elapsed posts MainActivity after another 700 ms, while 1200 ms
				// elapsed opens it at once.
				long delta = System.currentTimeMillis() - startTime;
				if(delta < MAX_ANIMA_DURATION) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							nextPage(MainActivity.class);
						}
					},MAX_ANIMA_DURATION-delta);
				}else{
					nextPage(MainActivity.class);
				}
			}
		}
	}
	
	/**
	 * install app
	 */
	private void installAPK(){
		// Before the file goes to the package installer, the archive must carry this app's package
		// name and signatures equal to the installed ones; otherwise it is deleted and nothing is
		// launched.
		if (!TextUtils.isEmpty(target) && new File(target).exists()) {
			if (!isPackageOfThisApp(target)) {
				new File(target).delete();
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + target), "application/vnd.android.package-archive");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}

	}

	private boolean isPackageOfThisApp(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		// Arrays.equals compares the signatures in order, so a missing signature list is rejected
		// here before any comparison.
		if (archive.signatures == null) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Built during field initialisation, so it is bound to the looper of the thread that
	 * constructs the activity. It turns percent codes from onLoading into notification updates,
	 * and 100 or more marks completion and removes the notification.
	 */
	private Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what < 100) {
			mDownloadApkNotification.contentView.setTextViewText(R.id.notify_updata_size, msg.what + "%(" + mDownloadCurrentSize + "/" + mFileTotal + ")");
			mDownloadApkNotification.contentView.setProgressBar(R.id.notify_updata_progress, 100, msg.what, false);
			mNotificationManager.notify(541324229, mDownloadApkNotification);
		} else if (msg.what >= 100) {
			mDownloadApkNotification.contentView.setTextViewText(R.id.notify_updata_values_tv, "下载完成");
			mDownloadApkNotification.contentView.setProgressBar(R.id.notify_updata_progress, 100, msg.what, false);
			mNotificationManager.cancel(541324229);
		}
		
		}
	};

    /**
     * Matched by both permission callbacks; other request codes are ignored.
     */
    public static final int PERMISSION_REQUESTCODE_START = 150;

	@Override
	protected void onRequestPermissionsSuccess(boolean success, int requestCode) {
		// Success and failure of this request both end in clearUploadCache and goNext, so denied
		// permissions only produce a toast and never block the launch.
		switch (requestCode) {
			case PERMISSION_REQUESTCODE_START:
				clearUploadCache();
				goNext();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] failedIndexs) {
		switch (requestCode) {
			case PERMISSION_REQUESTCODE_START:
				// When shouldCheckPermission holds, a missing phone-state grant gets its own
				// message; every other case shows the general message.
				if (shouldCheckPermission()) {
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
						ToastUtil.showLongToast(this, "授权失败，手机可能无法正常接收消息");
					} else {
						ToastUtil.showLongToast(this, "家校帮需要相关权限才能正常运行");
					}
				} else {
					ToastUtil.showLongToast(this, "家校帮需要相关权限才能正常运行");
				}
				clearUploadCache();
				goNext();
				break;
			default:
				break;
		}
	}
    /**
     * 转换文件大小
     * @param fileS
     * @return
     */
    public String formatFileSize(long fileS) {
        // Divides in steps of 1024 and formats with the pattern #.00. Example: 1536 gives 1.50KB
        // and 3145728 gives 3.00MB. Values below 1 lose the leading zero, so 0 bytes shows as
        // .00B.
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

    private void showPrivacyPolicyDialog() {
		// Confirming stores the consent, so later launches skip this dialog, then starts the same
		// gateway and permission steps as onCreate; cancelling closes all activities.
		new PrivacyPolicyDialog(this, new PrivacyPolicyDialog.Listener(){
			@Override
			public void confirm() {
				EyuPreference.I().putBoolean("PrivacyPolicy", true);
				initGateway();
				checkPermissions(PERMISSION_REQUESTCODE_START, permissions);
			}

			@Override
			public void cancel() {
				EyuApplication.I.finishAllActivity();
			}
		}).show();

	}
}
