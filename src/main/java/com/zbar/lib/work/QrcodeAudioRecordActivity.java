/*
 * Records homework audio into an MP3 file and hands the finished file to a playback screen. The
 * static launchers set an action and extras on the Intent, and onCreate reads them, wires the
 * buttons and fixes the output path. The record button starts recording on its first press and
 * then toggles between pause and resume. A recording ends through the finish button, a screen-off
 * event or the save dialog. setAudioFinish and recordStop then measure the MP3, and a file longer
 * than one second opens the next activity for result. A RESULT_OK reply from that activity closes
 * this one.
 */
package com.zbar.lib.work;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.QrcodeWork;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.work.AudioPlayActivity;
import net.cylalix.app.country.ui.work.audio.ScreenListener;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.ToastUtil;

public class QrcodeAudioRecordActivity extends BaseActivity implements View.OnClickListener {
	//作业中录音
	private ImageButton leftBtn;
	private Button finishBtn;
	private ScreenListener mScreenListener;
	private Chronometer chronometer;
	private QrcodeWork mQrcodeWork;//用于上传作业
	private String mUserId;
	private String action;
	private String HwId; //暂时用不到
	
	private MP3Recorder mRecorder;
	private File mp3File;
	private String fileName;
	private Button recordBtn;
	private MediaPlayer mediaPlayer;
	/**
	 * True until the first recording starts, and set back to true by setAudioFinish; the record
	 * button and the back key both branch on it.
	 */
	private boolean isFirstFlag = true;
	private boolean isRecording = false;
	/**
	 * When true, recordStop skips the length check, so no next screen opens and the file is kept;
	 * the save dialog and onRecordBaned set it.
	 */
	private boolean isCustomFinished = false;
	/**
	 * Set once a recording is finished, after which the back key closes the screen without asking
	 * to save.
	 */
	private boolean isSaveFlag = false;
	/**
	 * Cleared by onRecordBaned so that recordStop shows no too-short toast.
	 */
	private boolean isShowTag = true;
	private TextView text_status;
	
	/**
	 * Length in whole seconds, read from the chronometer text in setAudioFinish and passed to the
	 * next activity.
	 */
	private int MP3Duration=0;

	///准备上传作业
	public static void launchToPublish(Context context, String userId) {
		// The action PUBLISH_HOMEWORK is what ToNextActivity later maps to AudioPlayActivity.
		Intent intent = new Intent(context, QrcodeAudioRecordActivity.class);
		intent.setAction("PUBLISH_HOMEWORK");
		intent.putExtra("UserId", userId);
		context.startActivity(intent);
	}

	///提交作业
	public static void launchToCommit(Context context, String userId,String hwId, QrcodeWork mQrcodeWork) {
		// COMMIT_HOMEWORK also carries the work object, which ToNextActivity forwards to
		// QrcodeAudioPlayActivity.
		Intent intent = new Intent(context, QrcodeAudioRecordActivity.class);
		intent.setAction("COMMIT_HOMEWORK");
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		intent.putExtra("QrcodeWork", mQrcodeWork);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_rec);
		
		initData();
		initUI();
		intiMp3();
	}

	private void intiMp3() {
		// fileName is set once per activity instance, so every recording made in this instance
		// writes to the same path.
		fileName = FileUtil.getAudioFilePath()
				+ File.separator + DateUtil.getCurDateString2() + ".mp3";//生成名称
	}

	private void initUI() {
		text_status=(TextView) findViewById(R.id.text_status);
		chronometer=(Chronometer)findViewById(R.id.audio_chronometer);
		leftBtn=(ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		
		recordBtn=(Button)findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);
		
		finishBtn=(Button)findViewById(R.id.finishBtn);
		finishBtn.setOnClickListener(this);
		
		mScreenListener = new ScreenListener(this);
		
		mScreenListener.begin(new ScreenListener.ScreenStateListener() {
			
			@Override
			public void onUserPresent() {
				
			}
			
			@Override
			public void onScreenOn() {
				
			}
			
			@Override
			public void onScreenOff() {//锁屏后会停止录音
				// A screen-off only ends a recording once one has started; before that it does
				// nothing.
				if (!isFirstFlag) {
					setAudioFinish();
				}
			}
		});
	}

	private void initData() {
		Intent i = getIntent();
		if (i != null) {
			mUserId = i.getStringExtra("UserId");//用户id
			HwId = i.getStringExtra("HwId");//作业id
			action = i.getAction();//activity数据传输
			mQrcodeWork = (QrcodeWork) i.getSerializableExtra("QrcodeWork");
		}

	}
	/**
	 * 录音
	 */
	private void recordStart(){
		// Runs on the first press after launch or after a finished take; it creates the file,
		// attaches a new MP3Recorder with its listener and starts the recorder and chronometer,
		// finishing the screen if either step fails.
		isRecording = true;
		text_status.setText(R.string.mic_recording);
		recordBtn.setBackgroundResource(
				R.drawable.audio_pause_selector);
		isFirstFlag = false;
		finishBtn.setBackgroundResource(
				R.drawable.audio_finish_selector);
		finishBtn.setTextColor(
				Color.parseColor("#f3f3f3"));
		

			// createNewFile leaves an existing file in place and just returns false, so only an
			// IOException aborts here.
			mp3File = new File(fileName);
			try {
				mp3File.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				ToastUtil.showLongToast(this,"创建录音文件失败,请检查存储卡是否挂载");
				finish();
				releaseRecource();
				return;
			}
			
			mRecorder=new MP3Recorder(mp3File);
			mRecorder.setOmp3RecoderListener(new MP3Recorder.OnMp3RecoderListener() {
				
				@Override
				public void onRecordBaned() {
					// This closes the screen, and the two flags make any later recordStop skip
					// both the length check and the too-short toast.
					isCustomFinished=true;
					isShowTag=false;
					ToastUtil.showLongToast(QrcodeAudioRecordActivity.this, R.string.mic_no_volume);
					finish();
					releaseRecource();
				}
			});
			try {
				mRecorder.start();
				// A base of the current time makes the chronometer count up from 00:00.
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showLongToast(this,"录音失败,请检查相关权限");
				finish();
				releaseRecource();
			}
	}
	/**
	 *停止录音
	 */
	private void recordStop(){
		
		if (mRecorder != null) {	
			mRecorder.stop();
		}
		
		dismissdialog();
		if (!isCustomFinished) {
			// Takes of 1000 ms or less are deleted; for example, a 0.8 s take is removed and the
			// too-short toast appears unless isShowTag was cleared.
			if (getAudioDuration(fileName) > 1000) {
				ToNextActivity();
			}else {
				File mf=new File(fileName);
				if (mf!=null) {
					mf.delete();
				}
				if (isShowTag) {
					ToastUtil.showToast(this,R.string.mic_time_short);
				}
			}
		}
	}
	/**
	 * 录音暂停
	 */
	void RecoderPause() {
		if (mRecorder != null) {
			chronometer.stop();
			mRecorder.setPause(true);
			isRecording=false;
			text_status.setText(R.string.mic_record_pause);
			recordBtn.setBackgroundResource(
					R.drawable.audio_record_selector);
			mRecorder.setPause(true);
		}
	}
	/**
	 * 录音继续
	 */
	void RecoderGoOn() {

		if (mRecorder != null) {
			isRecording=true;
			mRecorder.setPause(false);
			// The chronometer is stopped while paused, so resuming rebuilds its base from the
			// shown text and the paused time is not counted; see convertStrTimeToLong.
			chronometer.setBase(convertStrTimeToLong(chronometer.getText().toString()));
			chronometer.start();
			text_status.setText(R.string.mic_recording);
			recordBtn.setBackgroundResource(
					R.drawable.audio_pause_selector);
			mRecorder.setPause(false);
		}
	}
	/**
	 *获取MP3时长，单位为ms
	 */
	@TargetApi(10)
	private long getAudioDuration(String path) {
		// Releases any earlier player, prepares a new one synchronously on fileName and returns
		// its duration in milliseconds; exceptions are only printed before getDuration is called.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(fileName);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mediaPlayer.getDuration();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Request 120 comes from ToNextActivity; a RESULT_OK reply from the playback screen closes
		// this screen too.
		if(resultCode == RESULT_OK){
			finish();
			releaseRecource();
		}
	}
	private void releaseRecource(){
		if(mRecorder != null){
			mRecorder.stop();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses an active recording rather than ending it; RecoderPause does
		// nothing before the recorder exists.
		RecoderPause();
	}
	@Override
	protected void onDestroy() {
		if(mScreenListener != null){
			mScreenListener.unregisterListener();
		}
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Before any recording, or after one is finished, back closes the screen at once; in the
		// middle of a recording it asks whether to save.
		if (isFirstFlag) {
			finish();
			releaseRecource();
		}else {
			if (isSaveFlag) {
				finish();
				releaseRecource();
			}else {
				showSaveDialog();
			}
			
		}
	}
	
	private void showSaveDialog() {
		// Set first so that if setAudioFinish runs while the dialog is up, recordStop keeps the
		// file and opens no next screen.
		isCustomFinished=true;
		if (isRecording) {
			if (mRecorder != null) {
				text_status.setText(R.string.mic_record_pause);
				recordBtn.setBackgroundResource(
						R.drawable.audio_record_selector);
				mRecorder.setPause(true);
				isRecording=false;
			}
		}
		
		final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(this);
		dialogBuilder.isCancelableOnTouchOutside(false);
		dialogBuilder
		.withTitle(getString(R.string.mic_save_tip))	
		.withMessage(null)	
		.withDividerColor(null)
		.withButtonLeftText(getString(R.string.cancel))
		.withButtonRightText(getString(R.string.save))
		.setButtonLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				finish();
				releaseRecource();
			}
		}).setButtonRightClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				mRecorder.stop();
				finish();
				releaseRecource();
			}
		}).show();
	}

	/**
	 * Turns chronometer text into a base; for example, "01:30" gives 90000 ms, and elapsedRealtime
	 * minus that makes the chronometer show 01:30 and keep counting. Text with other than two or
	 * three fields gives 0, which is a base of now.
	 */
	protected long convertStrTimeToLong(String strTime) {
		String[] timeArry = strTime.split(":"); 
		long longTime = 0;
		if (timeArry.length == 2) { // 分:秒
			longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 + Integer.parseInt(timeArry[1]) * 1000;
		} else if (timeArry.length == 3) { // 时:分:秒
			longTime = Integer.parseInt(timeArry[0]) * 1000 * 60	* 60+ Integer.parseInt(timeArry[1]) * 1000 * 60	+ Integer.parseInt(timeArry[2]) * 1000;
		}
		return SystemClock.elapsedRealtime() - longTime;
	}
	
	/**
	 * Parses the same way into seconds; for example, "1:02:03" gives 3600 + 120 + 3 = 3723, and
	 * other field counts give 0.
	 */
	protected int convertStrTimeToSeconds(String strTime) {
		String[] timeArry = strTime.split(":"); 
		int longTime = 0;
		if (timeArry.length == 2) { // 分:秒
			longTime = Integer.parseInt(timeArry[0]) * 60 + Integer.parseInt(timeArry[1]);
		} else if (timeArry.length == 3) { // 时:分:秒
			longTime = Integer.parseInt(timeArry[0]) * 60	* 60+ Integer.parseInt(timeArry[1]) * 60	+ Integer.parseInt(timeArry[2]);
		}
		return longTime;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.recordBtn:
			// The first press starts a new recording; later presses toggle between pause and
			// resume.
			if (isFirstFlag) {
				recordStart();
			}else {
				if (isRecording) {
					RecoderPause();
				}else {
					RecoderGoOn();
				}
			}
			break;
		case R.id.finishBtn:
			setAudioFinish();
			break;

		default:
			break;
		}
	}
	/**
	 * Ends the current recording and resets the flags so that the next press starts afresh;
	 * MP3Duration is read before recordStop may hand it on.
	 */
	void setAudioFinish(){
		if (isFirstFlag) {
			ToastUtil.showToast(this, R.string.mic_no_record);
		}else {
			recordBtn.setBackgroundResource(
					R.drawable.audio_record_selector);
			isRecording=false;
			isFirstFlag = true;
			isSaveFlag = true;
			if (chronometer != null) {
				chronometer.stop();	
				//这里是chronometer控件获取的时长，与MP3实际时长可能稍有出入！！
				//如果只依赖于chronometer控件的话，传给下一个页面的时长也可以使用这里获取的时长值，单位为秒！！
				MP3Duration=convertStrTimeToSeconds(chronometer.getText().toString());
			}
			text_status.setText(R.string.mic_record);
			finishBtn.setBackgroundResource(
					R.drawable.audio_finish_unclick);
			finishBtn.setTextColor(
					Color.parseColor("#7ed3be"));
			showDialog(getString(R.string.mic_tip));
			recordStop();
		}
	}
	
	private void ToNextActivity() {
		// The action picks the next screen, all three branches use request code 120, and any other
		// action opens nothing.
		if(action.equals("PUBLISH_HOMEWORK")){
			//上传作业
			Intent intent = new Intent(this, AudioPlayActivity.class);
			intent.setAction("PUBLISH_HOMEWORK");
			intent.putExtra("UserId", mUserId);
			intent.putExtra("filePath", fileName);
			intent.putExtra("MP3Duration", MP3Duration);
			startActivityForResult(intent, 120);
	}else if(action.equals("COMMIT_HOMEWORK")){
		Intent intent = new Intent(this, QrcodeAudioPlayActivity.class);
		intent.setAction("COMMIT_HOMEWORK");
		intent.putExtra("UserId", mUserId);
		intent.putExtra("QrcodeWork", mQrcodeWork);
		intent.putExtra("filePath", fileName);
		intent.putExtra("MP3Duration", MP3Duration);
		startActivityForResult(intent, 120);
    }else if (action.equals("GUIDANCE_COMMIT_HOMEWORK")) {
		// The guidance branch also forwards UserName and Pid from the launching Intent.
		Intent i = getIntent();
		if (i != null) {
			Intent intent = new Intent(this, AudioPlayActivity.class);
			intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
			intent.putExtra("UserId", mUserId);
			intent.putExtra("UserName", i.getStringExtra("UserName"));
			intent.putExtra("Pid", i.getStringExtra("Pid"));
			intent.putExtra("filePath", fileName);
			intent.putExtra("MP3Duration", MP3Duration);
			startActivityForResult(intent, 120);

		}
	}
	}
}
