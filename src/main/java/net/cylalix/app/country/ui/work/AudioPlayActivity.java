/*
 * Plays one audio file and, for recordings, uploads it. The launching intent supplies either a
 * remote URL (preview action) or a local path, plus an action that selects one of four upload
 * routes. Once storage permission is granted, a URL is downloaded to a cache file named by its
 * MD5, coordinated across instances through a static set of in-flight URLs and EventBus notices,
 * while a local path goes straight to a MediaPlayer prepared asynchronously. A timer view tracks
 * playback, and its completion, routed through a Handler, resets the controls. Uploads run through
 * UploadFileManager behind a progress dialog, and success posts a Bundle on EventBus and closes
 * the screen.
 */
package net.cylalix.app.country.ui.work;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.whty.apigateway.security.login.MD5Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashSet;

import net.cylalix.app.country.R;
import net.cylalix.app.country.manager.UploadFileManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.audio.Anticlockwise;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.NetWorkUtil;
import net.cylalix.app.country.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlayActivity extends BaseActivity{

	private ImageButton leftBtn;
	private TextView titleTextView;
	
	/**
	 * Intent action that switches the screen to preview mode: the file name is then a URL to
	 * download, and the upload button is kept hidden.
	 */
	private String ACTION_PREVIEW = "action_preview";
	private String title;
	private String fileName;
	private Button recordBtn;//播放暂停
	/**
	 * True while the player runs; it decides whether a later click on the play button pauses or
	 * resumes.
	 */
	private boolean isPlay = false;
	private String mUserName;
	private String mPid;
	private String mUserId;
	private String mHwId;
	private Button uploadBtn;
	private boolean isPreview = false;
	private Anticlockwise mTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Stays false after playback ends, so replaying goes through goOnAudio with currentPosition
	 * reset to 0.
	 */
	private boolean isFirstPlay = true;
	/**
	 * URLs currently downloading in any instance of this screen; static, so every instance sees
	 * the same set.
	 */
	private static HashSet<String> downloadingMP3Urls = new HashSet<String>();
	private HttpUtils mHttpUtils;
	/**
	 * Set by the caller for locally chosen files; hides the upload button and makes the timer use
	 * the measured duration.
	 */
	private boolean fromLocal = false;
	private boolean localChoose = false;//查看原本音频，不经过录制上传
	/**
	 * Kept in a field so the interrupt dialog can cancel the running upload.
	 */
	private UploadFileManager manager;
	
	/**
	 * True from the first upload progress callback until success or failure; while true,
	 * dismissing the upload dialog or pressing back asks before leaving.
	 */
	private boolean mLoading = false;
	private int Duration = 0;  //时间
	private int currentPosition = 0;  //暂停的当前的位置
	/**
	 * Length supplied by the caller; the timer uses it instead of the measured Duration only
	 * outside preview and local modes.
	 */
	private int MP3Duration = 0;
	private int mUploadType = 0;// 上传的类型 0 老师发布作业     1学生提交作业    2 导学提交作业  4 老师发布导学 默认为0   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_play_activity);
		initData();
		initUI();

	}
	
	/**
	 * Reads the extras; the action chooses mUploadType and, for the two commit routes, the extra
	 * ids they need. A missing or unrecognised action keeps type 0. Playback setup waits for the
	 * permission result.
	 */
	private void initData(){
		Intent intent = getIntent();
		if(intent!=null){
			mUserId = intent.getStringExtra("UserId");
			fileName = intent.getStringExtra("filePath");
			title = intent.getStringExtra("title");
			MP3Duration = intent.getIntExtra("MP3Duration", 0);
			fromLocal = intent.getBooleanExtra("fromLocal", false);
			localChoose = intent.getBooleanExtra("localChoose", false);
			
			String action = intent.getAction();
			if(action!=null){
				if(action.equals("PUBLISH_HOMEWORK")){
					mUploadType = 0;
				}else if(action.equals("PUBLISH_GUIDANCE")){
					mUploadType = 4;
				}else if(action.equals("COMMIT_HOMEWORK")){
					mUploadType = 1;
					mHwId = intent.getStringExtra("HwId");
				}else if(action.equals("GUIDANCE_COMMIT_HOMEWORK")){//堂上导学任务提交作业
					mUploadType = 2;
					mUserName = intent.getStringExtra("UserName");
					mPid = intent.getStringExtra("Pid");
				} else if (action.equals(ACTION_PREVIEW)) {
					isPreview = true;
				}
			}
			
		}
		
		// permissions is an instance field set during construction, so it already holds its value
		// here although it is declared further down.
		checkPermissions(1, permissions);
	}
	
	/**
	 * Looks up the views and wires the buttons; the upload button starts hidden in preview and
	 * local modes.
	 */
	void initUI(){
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopped before finishing so sound does not continue while the screen closes.
				if(mediaPlayer!=null){
					mediaPlayer.stop();
				}
				finish();
			}
		});
		
		mTimer = (Anticlockwise) findViewById(R.id.id_timer);
		mTimer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {

			@Override
			public void onTimeComplete() {
				// Posting through the Handler, created on the main thread, runs the reset on the
				// main thread's queue.
				handler.sendEmptyMessage(0);
				
			}
		});
		
		recordBtn = (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// First click starts playback and shows the pause background; after that clicks
				// alternate between pauseAudio and goOnAudio based on isPlay.
				if(isFirstPlay){
					playAudio();
					recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
					isFirstPlay = false;
				}else{
					if(isPlay){
						pauseAudio();
					}else{
						goOnAudio();
					}
				}
				
			}
		});
		
		uploadBtn = (Button) findViewById(R.id.uploadBtn);
		if(isPreview || fromLocal){
			uploadBtn.setVisibility(View.GONE);
		}
		uploadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Paused before uploading; isPlay is forced false either way, so the next click on
				// the play button resumes.
				if(isPlay){
					pauseAudio();
				}
				isPlay = false;
				if(NetWorkUtil.isAvailable(AudioPlayActivity.this)){
					upLoadAudio();
				}else {
					Toast.makeText(AudioPlayActivity.this, R.string.network_offline, Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		titleTextView = (TextView) findViewById(R.id.audio_title);
		if(!TextUtils.isEmpty(title)){
			titleTextView.setText(title);
		}
		
	}
	
	/**
	 * Handles the timer's completion message: stops the timer, reloads it with the full length,
	 * and resets the play controls, so the next click plays from the start.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mTimer.stop();
			initTimer();
			onMeadiaFinished();
    	}
    };
    
    private UploadDialog mUploadDialog;
    /**
     * Builds a cancelable progress dialog with a total of one file, then dispatches on mUploadType
     * to the matching upload route.
     */
    private void upLoadAudio(){
    	mUploadDialog = new UploadDialog(this, R.style.NewLoading);
    	mUploadDialog.setCancelable(true);
    	// Each upload callback clears mLoading before dismissing, so only a dismissal by the user
    	// during an active upload reaches the interrupt prompt.
    	mUploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mLoading) {
					showInterruptDialog();
				}
				
			}
		});
		mUploadDialog.show();
		mUploadDialog.setTotal(1);
    	if(mUploadType == 0){
    		teacherPublishHomework();
    	}else if(mUploadType==1){
			studentCommitHomework();
		}else if(mUploadType == 2){
			guidanceCommitHomework();
		}else if(mUploadType == 4){
			teacherPublishGuidance();
		}
    }
    
    /**
     * Uploads the file for a teacher's homework; on success it posts a Bundle whose work_audio
     * entry is the resourceId parsed from the server's JSON, then returns RESULT_OK and closes.
     */
    private void teacherPublishHomework(){
    	manager = new UploadFileManager();
		File file = new File(fileName);
    	manager.upload(file, mUserId, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("peng", "onSuccess, responseInfo="+responseInfo);
				if (responseInfo != null) {
					Log.e("peng", "onSuccess, responseInfo.result="+responseInfo.result);
				}
				mLoading = false;
				Bundle mbBundle = new Bundle();
				mbBundle.putString("upload_status", HomeworkCreateActivity.UPLOAD_SUCCESS);
				mbBundle.putString("work_audio", getResourceId(responseInfo.result));
				mbBundle.putInt("extra_type", 2);
				mbBundle.putString("path", fileName);
				EventBus.getDefault().post(mbBundle);
				ToastUtil.showToast(AudioPlayActivity.this, "音频文件上传成功");
				mUploadDialog.setCurrent(1);
                mUploadDialog.dismiss();
                setResult(RESULT_OK);
                finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("peng", "onFailure, error="+msg);
                ToastUtil.showToast(AudioPlayActivity.this, "音频文件上传失败");
                mLoading = false;
                mUploadDialog.dismiss();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				mLoading = true;
                if (isUploading) {
                    net.cylalix.app.country.log.Log.d("a progress=" + (current * 100 / total) + "%");
                    // Percentage from byte counts in long arithmetic before the int cast: 500 of
                    // 2000 bytes gives 25.
                    mUploadDialog.setProgress((int) (current * 100 / total));
                    Log.e("peng", "onLoading, progress=" + (current * 100 / total) + "%");
                }
				super.onLoading(total, current, isUploading);
			}
		});
    }
    
    /**
     * Uploads through the manager's separate cloud method for a teacher's guidance task; the
     * success Bundle carries the raw response text as extra_info rather than a parsed id. Its
     * progress callback neither updates the dialog nor sets mLoading, so dismissing the dialog
     * during this upload shows no interrupt prompt.
     */
    private void teacherPublishGuidance(){
    	Log.i("peng", "-----------> teacherPublishGuidance");
    	manager = new UploadFileManager();
		File file = new File(fileName);
    	manager.uploadBaiduCloud(file, mUserId, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("peng", "onSuccess, responseInfo="+responseInfo);
				if (responseInfo != null) {
					Log.e("peng", "onSuccess, responseInfo.result="+responseInfo.result);
				}
				mLoading = false;
				Bundle mbBundle = new Bundle();
				mbBundle.putString("teacher_guidance_upload", HomeworkCreateActivity.UPLOAD_SUCCESS);
				mbBundle.putString("extra_info", responseInfo.result);
				mbBundle.putString("path", fileName);
				mbBundle.putInt("extra_type", 2);
				EventBus.getDefault().post(mbBundle);
				ToastUtil.showToast(AudioPlayActivity.this, "音频文件上传成功");
				mUploadDialog.setCurrent(1);
                mUploadDialog.dismiss();
                setResult(RESULT_OK);
                finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("peng", "onFailure, error="+msg);
                ToastUtil.showToast(AudioPlayActivity.this, "音频文件上传失败");
                mLoading = false;
                mUploadDialog.dismiss();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
		});
    }
    
    /**
     * Student homework submission tied to mHwId; success posts SubmitSuccess and ResId. Failure
     * only logs and dismisses the dialog, with no toast.
     */
    private void studentCommitHomework(){
    	manager = new UploadFileManager();
		File file = new File(fileName);
		manager.commit(file, mUserId, mHwId, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("peng", "onSuccess, responseInfo="+responseInfo);
				if (responseInfo != null) {
					Log.e("peng", "onSuccess, responseInfo.result="+responseInfo.result);
				}
				mLoading = false;
				Bundle bundle = new Bundle();
				bundle.putBoolean("SubmitSuccess", true);
				bundle.putString("ResId", WorkUtil.getResourceId(responseInfo.result));
				EventBus.getDefault().post(bundle);
				ToastUtil.showToast(AudioPlayActivity.this, "音频文件上传成功");
				mUploadDialog.setCurrent(1);
                mUploadDialog.dismiss();
                setResult(RESULT_OK);
                finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("peng", "onFailure, error="+msg);
                mLoading = false;
                mUploadDialog.dismiss();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				mLoading = true;
                if (isUploading) {
                    net.cylalix.app.country.log.Log.d("progress=" + (current * 100 / total) + "%");
                    mUploadDialog.setProgress((int) (current * 100 / total));
                    Log.e("peng", "onLoading, progress=" + (current * 100 / total) + "%");
                }
				super.onLoading(total, current, isUploading);
			}
		});
    }
    
    /**
     * Guidance-task submission carrying user name and Pid; success posts the same Bundle keys as
     * the student route.
     */
    private void guidanceCommitHomework(){
    	manager = new UploadFileManager();
		File file = new File(fileName);
		manager.guidanceCommit(file, mUserId, mUserName, mPid, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("peng", "onSuccess, responseInfo="+responseInfo);
				if (responseInfo != null) {
					Log.e("peng", "onSuccess, responseInfo.result="+responseInfo.result);
				}
				mLoading = false;
				Bundle bundle = new Bundle();
				bundle.putBoolean("SubmitSuccess", true);
				bundle.putString("ResId", WorkUtil.getResourceId(responseInfo.result));
				EventBus.getDefault().post(bundle);
				ToastUtil.showToast(AudioPlayActivity.this, "音频文件上传成功");
				mUploadDialog.setCurrent(1);
                mUploadDialog.dismiss();
                setResult(RESULT_OK);
                finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mLoading = false;
				Log.e("peng", "onFailure, error="+msg);
                mUploadDialog.dismiss();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				mLoading = true;
                if (isUploading) {
                    net.cylalix.app.country.log.Log.d("progress=" + (current * 100 / total) + "%");
                    mUploadDialog.setProgress((int) (current * 100 / total));
                    Log.e("peng", "onLoading, progress=" + (current * 100 / total) + "%");
                }
				super.onLoading(total, current, isUploading);
			}
		});
    }
    
    /**
     * Returns the resourceId string from a JSON object, or empty when data is empty or cannot
     * yield the key: {"resourceId":"r1"} gives r1, and {} gives empty because the JSONException is
     * caught.
     */
    private String getResourceId(String data){
    	String id = "";
		if(TextUtils.isEmpty(data)){
			id = "";
		}else{
			try {
				id = new JSONObject(data).getString("resourceId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return id;
    }
    
    /**
     * Maps the URL in fileName to a cache file named by its MD5, so the same URL always resolves
     * to the same file. An existing file plays at once; otherwise the loading dialog shows and
     * either a download starts or the screen waits on one already running.
     */
    void downLoadMp3(){
    	net.cylalix.app.country.log.Log.d("AudioPlayActivity downLoadMp3:"+fileName);
		mHttpUtils =new HttpUtils();
		final String mp3Path = FileUtil.getAudioCacheFilePath()+ File.separator+MD5Util.getMD5(fileName)+".mp3";
		File mp3File = new File(mp3Path);
		if(mp3File.exists()){
			initMediaPlayer(mp3Path);
		}else{
			showDialog("正在加载");
			
			// downloadingMP3Urls is static and shared by every instance of this screen. A second
			// screen opened for the same URL keeps the loading dialog up and starts no duplicate
			// download; it waits for the end of that download (onEventMainThread).
			if(isMp3Downloading(fileName)){
				net.cylalix.app.country.log.Log.d("AudioPlayActivity downLoadMp3  MP3URLSET.contains:"+mp3Path);
				waitForDownload();
				return;
			}
			
			// Marked before the request starts so any screen opened meanwhile treats this URL as
			// in flight.
			downloadingMP3Urls.add(fileName);
			
			mHttpUtils.download(fileName, mp3Path, new RequestCallBack<File>(){

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					net.cylalix.app.country.log.Log.d("AudioPlayActivity downLoadMp3  onSuccess");
					// Both outcomes remove the URL and post an Mp3Url, so waiting screens run
					// downLoadMp3 again: after success they find the cached file, after failure
					// they start their own download.
					removeDownloadingUrl(fileName);
					EventBus.getDefault().post(new Mp3Url(fileName, System.currentTimeMillis()));
					
					dismissdialog();
					
					File mFile = responseInfo.result;
					if(mFile!=null){
						initMediaPlayer(mp3Path);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					net.cylalix.app.country.log.Log.d("AudioPlayActivity downLoadMp3  onFailure");
					
					removeDownloadingUrl(fileName);
					EventBus.getDefault().post(new Mp3Url(fileName, System.currentTimeMillis()));
					
					// A 500 status shows a distinct toast and closes the screen; any other failure
					// keeps it open.
					if(error!=null&&error.getExceptionCode()==500){
						ToastUtil.showToast(AudioPlayActivity.this, "服务器正在转码");
						finish();
					}else{
						ToastUtil.showToast(AudioPlayActivity.this, "音频文件下载失败");
					}
					dismissdialog();
					
				}
				
				@Override
				public void onStart(){
					net.cylalix.app.country.log.Log.d("AudioPlayActivity downLoadMp3  onStart");
                    super.onStart();
                }
				
			});
		}
		
	}
    
    /**
     * The parameter shadows the field: here fileName is the file to play, while this.fileName is
     * the URL or path from the intent. A missing file closes the screen; otherwise the player is
     * configured and prepared asynchronously, and onPrepared loads the timer.
     */
    void initMediaPlayer(String fileName){
    	if(!FileUtil.checkFileExist(fileName)){
    		ToastUtil.showToast( this, "获取音频失败");
			finish();
    	}else{
    		
			net.cylalix.app.country.log.Log.d("AudioPlayActivity initMediaPlayer:"+fileName);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mediaPlayer.setDataSource(this, Uri.parse(fileName)); // 媒体文件
			} catch (Exception e) {
				// While the download for this URL is still running, the partial file must not be
				// deleted. The screen waits for its end instead.
				if(isMp3Downloading(this.fileName)){
					showDialog();
					waitForDownload();
					net.cylalix.app.country.log.Log.d("AudioPlayActivity initMediaPlayer contains:"+this.fileName);
					return;
				}
				
				// Deletes the unreadable file so the next downLoadMp3 for this URL finds no cache
				// and fetches it again.
				File mFile =new File(fileName);
				if(mFile.exists()){
					mFile.delete();
				}
				e.printStackTrace();
				ToastUtil.showToast( this, "获取音频失败,请重试");
				this.finish();
				return;
			}
			
			// Does nothing; the end of playback is handled through the timer's completion and the
			// Handler.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Whole seconds, rounded up: 2500 ms gives 3 seconds.
					Duration=(int) Math.ceil(mediaPlayer.getDuration()/1000.0);
					initTimer();
					dismissdialog();
					
					// A zero-second preview is treated as a bad cache file: it is deleted and
					// fetched again.
					if(isPreview && Duration==0){
						File mFile =new File(fileName);
						if(mFile.exists()){
							mFile.delete();
							downLoadMp3();
						}
					}
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					net.cylalix.app.country.log.Log.d("AudioPlayActivity setOnErrorListener:"+what);
					net.cylalix.app.country.log.Log.d("AudioPlayActivity setOnErrorListener:"+extra);
					
					// -38 is an invalid-state error and gets no toast
					if(what != -38){
						ToastUtil.showToast( AudioPlayActivity.this, "获取音频失败,请重试");
					}
					
					
					// Returning false lets MediaPlayer go on to call the completion listener,
					// which is empty here.
					return false;
				}
			});

			mediaPlayer.prepareAsync();
    	}
	
    }
	
	/**
	 * Resets the controls after playback ends; with currentPosition 0, the next goOnAudio seeks to
	 * the start.
	 */
	private void onMeadiaFinished() {
		if (recordBtn != null) {
			recordBtn.setEnabled(true);
			recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
		}
		if (isPreview) {
			uploadBtn.setVisibility(View.GONE);
			
		}

		currentPosition = 0;
		isPlay = false;
	}

	/**
	 * Used only for the first click; without a player nothing happens, including the timer.
	 */
	private void playAudio(){
		if (mediaPlayer != null) {
			mediaPlayer.start();
			isPlay = true;
			mTimer.reStart();
		}
		
	}
	
	private void pauseAudio(){
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			// Saved so goOnAudio can seek back: pausing at 4200 ms resumes at 4200 ms.
			currentPosition = mediaPlayer.getCurrentPosition();
			// Pausing reveals the upload button unless in preview or local mode.
			if(uploadBtn!=null && !isPreview && !fromLocal){
				uploadBtn.setVisibility(View.VISIBLE);
			}
			recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
		}
		isPlay = false;
		// Runs even when no player exists, so the timer always pauses with the screen.
		mTimer.onPause();
	}
	
	private void goOnAudio(){
		
		if (mediaPlayer != null) {
			// seekTo before start restores the saved position, which onMeadiaFinished sets to 0
			// after playback ends.
			mediaPlayer.seekTo(currentPosition);
			mediaPlayer.start();
		}
		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
		isPlay = true;
		mTimer.onResume();
	}
    
	/**
	 * Loads the timer with the player's measured length in preview and local modes, and with the
	 * caller's MP3Duration otherwise.
	 */
	void initTimer(){
		if(isPreview || localChoose || fromLocal){
			mTimer.initTime(Duration);
		}else{
			mTimer.initTime(MP3Duration);
		}
	}
	
	/**
	 * Stops playback, then either asks before abandoning a running upload or closes.
	 */
	public void keyBackClicked() {
		if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
		if (mLoading) {
			showInterruptDialog();
		} else {
			finish();
		}
		
	}
	
	/**
	 * The left button closes this prompt and shows the upload dialog again; the right button
	 * cancels the manager's task and closes the screen.
	 */
	private void showInterruptDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("当前任务正在上传中，您确定要放弃吗?")
        .withMessage(null)
        .withDividerColor(null)
        .withButtonLeftText("取消")
        .withButtonRightText("确定")
        .setButtonLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				if (mUploadDialog != null) {
					mUploadDialog.show();
				}
			}

		})
        .setButtonRightClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				
				manager.cancelTask();
				finish();
			}
		}).show();
	}
    
	@Override
    protected void onPause(){
        // Pauses audio and timer whenever the screen leaves the foreground; in upload modes this
        // also reveals the upload button.
        pauseAudio();
        super.onPause();
    }
    
	/** Waits for another screen's download of this URL to end (posted as an Mp3Url). */
	private void waitForDownload(){
		// The guard avoids registering twice, which EventBus rejects.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}
	
	/** The download of this screen's URL has ended: play the file, or fetch it again if it failed. */
	public void onEventMainThread(Mp3Url ended){
		// Notices for other URLs are ignored and keep the subscription; a match unregisters first,
		// then retries, which now finds the file or starts a new download.
		if(ended.url.equals(fileName)){
			EventBus.getDefault().unregister(this);
			downLoadMp3();
		}
	}
    
	@Override
	protected void onDestroy(){
		EventBus.getDefault().unregister(this);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	
	/**
	 * Requested in initData with request code 1.
	 */
	final String permissions[] = new String[] {
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	@Override
	protected void onRequestPermissionsSuccess(boolean request, int requestCode) {
			if (request) {
				ToastUtil.showToast(this, "授权成功");
			}

			if(isPreview){
				downLoadMp3();
			}else{
				initMediaPlayer(fileName);
			}
	}

	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
		ToastUtil.showToast(this, "录音功能需要获取相关权限才能正常使用");
		finish();
	}

	
	/**
	 * True when the URL is in the shared set, compared with equals.
	 */
	private boolean isMp3Downloading(String url){
		
		for(String item:downloadingMP3Urls){
			if(item.equals(url))
				return true;
		}
		
		return false;
	}

	/**
	 * EventBus notice that the download of url ended; equality and hash use url only, so time
	 * never affects comparison.
	 */
	private class Mp3Url{
		
		String url;
		long time;
		
		public Mp3Url(String url ,long time){
			this.url =url;
			this.time = time;
		}
		
		@Override    
		public int hashCode() {    
			return url.hashCode();    
		}

		@Override    
		public boolean equals(Object obj) {
			if (!(obj instanceof Mp3Url))    
				return false;    
			if (obj == this)    
				return true;    
			return this.url.equals(((Mp3Url) obj).url);    
		}   
	}

	/**
	 * Removes the first matching entry and breaks at once, since continuing a for-each over a
	 * HashSet after removing from it throws ConcurrentModificationException.
	 */
	private void removeDownloadingUrl(String url){
		
		for(String item:downloadingMP3Urls){
			if(item.equals(url)){
				downloadingMP3Urls.remove(item);
				break;
			}
		}
		
	}
}
