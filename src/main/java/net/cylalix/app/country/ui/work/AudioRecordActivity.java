/*
 * Records an MP3 through MP3Recorder and sends the finished file to AudioPlayActivity. The record
 * button steps through three states: start, pause, and go on. The finish button stops the recorder
 * and passes on the file path and its length in whole seconds. The Chronometer also serves as the
 * clock for that length: mPausedAt keeps the elapsed time across pauses. When the player returns
 * RESULT_OK, this screen closes too.
 */
package net.cylalix.app.country.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records an MP3 answer or attachment (record, pause, go on, finish) and hands the file to
 * AudioPlayActivity, which plays and uploads it by the same action: PUBLISH_HOMEWORK,
 * PUBLISH_GUIDANCE, COMMIT_HOMEWORK or GUIDANCE_COMMIT_HOMEWORK.
 */
public class AudioRecordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the player. onActivityResult does not check it and reacts only to the
	 * result code.
	 */
	private static final int REQUEST_PLAY = 120;

	private Chronometer chronometer;
	private Button recordBtn;
	private Button finishBtn;
	private TextView text_status;
	private MP3Recorder mRecorder;
	private String fileName;
	private String mUserId;
	private String mHwId;
	private String action;
	private boolean isRecording = false;
	/**
	 * Milliseconds recorded before the latest pause. It is read on resume and on a finish made
	 * while paused.
	 */
	private long mPausedAt = 0;

	/** 老师布置作业时录音 */
	public static void launchToPublish(Context context, String userId) {
		launch(context, "PUBLISH_HOMEWORK", userId, null);
	}

	/** 老师创建导学时录音 */
	public static void launchToPublishGuidance(Context context, String userId) {
		launch(context, "PUBLISH_GUIDANCE", userId, null);
	}

	/** 学生提交作业时录音 */
	public static void launchToCommit(Context context, String userId, String hwId) {
		launch(context, "COMMIT_HOMEWORK", userId, hwId);
	}

	/**
	 * Each launcher sets the action and the UserId extra. HwId stays null unless a homework is
	 * being answered.
	 */
	private static void launch(Context context, String action, String userId, String hwId) {
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.setAction(action);
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_rec);
		Intent i = getIntent();
		mUserId = i.getStringExtra("UserId");
		mHwId = i.getStringExtra("HwId");
		// With no action, the screen falls back to publishing homework. That action is passed
		// unchanged to the player.
		action = i.getAction() == null ? "PUBLISH_HOMEWORK" : i.getAction();
		// The path is fixed once per screen. A new start after a finish writes to the same path
		// again.
		fileName = FileUtil.getAudioFilePath() + File.separator + DateUtil.getCurDateString2() + ".mp3";

		text_status = (TextView) findViewById(R.id.text_status);
		chronometer = (Chronometer) findViewById(R.id.audio_chronometer);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		recordBtn = (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);
		finishBtn = (Button) findViewById(R.id.finishBtn);
		finishBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.recordBtn:
			// The recorder field and isRecording together make up the state. No recorder means
			// nothing has been started or it was released, so a tap starts recording. Recording
			// means a tap pauses, and otherwise a tap resumes.
			if (mRecorder == null) {
				recordStart();
			} else if (isRecording) {
				recordPause();
			} else {
				recordGoOn();
			}
			break;
		case R.id.finishBtn:
			recordFinish();
			break;
		default:
			break;
		}
	}

	private void recordStart() {
		File mp3File = new File(fileName);
		try {
			// Makes the audio folder if it is missing, then creates the empty file before
			// MP3Recorder opens it.
			mp3File.getParentFile().mkdirs();
			mp3File.createNewFile();
			mRecorder = new MP3Recorder(mp3File);
			// When the recorder reports onRecordBaned, the screen shows a toast, stops and drops
			// the recorder, and closes without opening the player.
			mRecorder.setOmp3RecoderListener(new MP3Recorder.OnMp3RecoderListener() {
				@Override
				public void onRecordBaned() {
					ToastUtil.showLongToast(AudioRecordActivity.this, R.string.mic_no_volume);
					releaseRecorder();
					isRecording = false;
					finish();
				}
			});
			mRecorder.start();
		} catch (IOException e) {
			ToastUtil.showLongToast(this, "创建录音文件失败,请检查存储卡是否挂载");
			// Resetting the field means the next tap on the record button tries a fresh start
			// instead of pausing a recorder that never ran.
			mRecorder = null;
			return;
		} catch (Exception e) {
			ToastUtil.showLongToast(this, "录音失败,请检查相关权限");
			mRecorder = null;
			return;
		}
		// These lines are reached only when the recorder started without an exception. The clock
		// counts from zero at this moment.
		isRecording = true;
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		text_status.setText(R.string.mic_recording);
		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
	}

	private void recordPause() {
		mRecorder.setPause(true);
		isRecording = false;
		// The clock is frozen at its current value. For example, pausing 4.5 s after the start
		// stores 4500.
		mPausedAt = SystemClock.elapsedRealtime() - chronometer.getBase();
		chronometer.stop();
		text_status.setText(R.string.mic_record_pause);
		recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
	}

	private void recordGoOn() {
		mRecorder.setPause(false);
		isRecording = true;
		// Moving the base back by the stored time lets the clock go on from where it stopped. With
		// mPausedAt 4500, it resumes showing 0:04.
		chronometer.setBase(SystemClock.elapsedRealtime() - mPausedAt);
		chronometer.start();
		text_status.setText(R.string.mic_recording);
		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
	}

	/** Stops the recorder and opens the player with the file and its length in seconds. */
	private void recordFinish() {
		if (mRecorder == null) {
			ToastUtil.showToast(this, R.string.mic_no_record);
			return;
		}
		// While recording, the length is the live clock value. When paused, it is the stored
		// value. For example, 7200 ms becomes 7 seconds.
		long millis = isRecording ? SystemClock.elapsedRealtime() - chronometer.getBase() : mPausedAt;
		chronometer.stop();
		releaseRecorder();
		isRecording = false;
		text_status.setText(R.string.mic_record);
		recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
		// Integer division drops the fraction, so anything under 1000 ms becomes 0. That deletes
		// the file and opens no player.
		int seconds = (int) (millis / 1000);
		if (seconds < 1) {
			new File(fileName).delete();
			ToastUtil.showToast(this, R.string.mic_time_short);
			return;
		}
		Intent intent = new Intent(this, AudioPlayActivity.class);
		intent.setAction(action);
		intent.putExtra("UserId", mUserId);
		intent.putExtra("HwId", mHwId);
		// These two extras are forwarded as received. The launchers above set neither, so they are
		// null unless the starting intent carries them.
		intent.putExtra("UserName", getIntent().getStringExtra("UserName"));
		intent.putExtra("Pid", getIntent().getStringExtra("Pid"));
		intent.putExtra("filePath", fileName);
		intent.putExtra("MP3Duration", seconds);
		// Started for a result so that a successful upload in the player also closes this screen.
		startActivityForResult(intent, REQUEST_PLAY);
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			// Setting the field to null makes repeated calls from finish, onRecordBaned and
			// onDestroy do nothing after the first.
			mRecorder.stop();
			mRecorder = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The player uploaded the file: this screen closes as well.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses an active recording. On return it stays paused until the
		// button is tapped.
		if (isRecording) {
			recordPause();
		}
	}

	@Override
	protected void onDestroy() {
		releaseRecorder();
		super.onDestroy();
	}
}
