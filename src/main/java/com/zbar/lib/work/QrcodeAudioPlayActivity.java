/*
 * Lets the user listen to a recorded answer and then submit it in two network steps. onCreate
 * reads the extras and shows the duration. togglePlay creates one MediaPlayer on first use and
 * reuses it for pause and resume until onDestroy releases it. upload checks the file and the
 * code's resCodeInfo, shows a one-item progress dialog and uploads the file; only after the server
 * reports success does commitAnswer send the answer with the returned file id. Both requests
 * report failure through uploadFailed, which re-enables the submit button so the user can retry.
 */
package com.zbar.lib.work;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.QrcodeWork;
import net.cylalix.app.country.entity.ResCodeInfo;
import net.cylalix.app.country.manager.CommintQrcodeWorkManager;
import net.cylalix.app.country.manager.UploadFileManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.work.UploadDialog;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.utils.JSONUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Plays an MP3 recorded as the answer to a QR-code question (extras UserId, QrcodeWork, filePath,
 * MP3Duration) and submits it: the file is uploaded, then the answer is sent with its file id for
 * the lesson, page and question of the code. RESULT_OK on success.
 */
public class QrcodeAudioPlayActivity extends BaseActivity implements View.OnClickListener {

	private String mUserId;
	private String mFilePath;
	private QrcodeWork mQrcodeWork;
	private MediaPlayer mMediaPlayer;
	private Button mPlayBtn;
	private Button mUploadBtn;
	private UploadDialog mUploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_audio_play_activity);
		Intent intent = getIntent();
		mUserId = intent.getStringExtra("UserId");
		mFilePath = intent.getStringExtra("filePath");
		mQrcodeWork = (QrcodeWork) intent.getSerializableExtra("QrcodeWork");
		// Duration in whole seconds, 0 when the extra is missing; for example 125 is shown as
		// 02:05, since 125 / 60 = 2 and 125 % 60 = 5.
		int seconds = intent.getIntExtra("MP3Duration", 0);

		((TextView) findViewById(R.id.title)).setText("录音");
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_duration)).setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
		mPlayBtn = (Button) findViewById(R.id.btn_play);
		mPlayBtn.setOnClickListener(this);
		mUploadBtn = (Button) findViewById(R.id.btn_upload);
		mUploadBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_play:
			togglePlay();
			break;
		case R.id.btn_upload:
			upload();
			break;
		default:
			break;
		}
	}

	/**
	 * Pauses if playing; otherwise starts or resumes. The player is built and prepared only on the
	 * first press, so a later press resumes from the paused position. After completion the
	 * listener only resets the label, and the next start plays from the beginning.
	 */
	private void togglePlay() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mPlayBtn.setText("播放");
			return;
		}
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(mFilePath);
				mMediaPlayer.prepare();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mPlayBtn.setText("播放");
					}
				});
			}
			mMediaPlayer.start();
			mPlayBtn.setText("暂停");
		} catch (IOException e) {
			// A failed setDataSource or prepare leaves a half-built player, so it is released and
			// cleared; the next press then builds a fresh one instead of calling start on an
			// unprepared player.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			Toast.makeText(this, "无法播放录音", Toast.LENGTH_SHORT).show();
		}
	}

	private void upload() {
		// Building a File from null would throw, so a null path is replaced and the exists() check
		// reports the missing recording.
		File file = new File(mFilePath == null ? "" : mFilePath);
		// commitAnswer reads resCodeInfo later, so it is checked here before anything is uploaded.
		if (!file.exists() || mQrcodeWork == null || mQrcodeWork.data == null
				|| mQrcodeWork.data.resCodeInfo == null) {
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays disabled until success finishes the activity or uploadFailed re-enables it, so a
		// second tap cannot start a parallel upload.
		mUploadBtn.setEnabled(false);
		mUploadDialog = new UploadDialog(this, R.style.NewLoading);
		mUploadDialog.show();
		// There is a single file, so the dialog shows item 1 of 1.
		mUploadDialog.setTotal(1);
		mUploadDialog.setCurrent(1);
		new UploadFileManager().upload(file, mUserId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json = JSONUtils.stringToJsonObject(responseInfo.result);
				// Only a parsed body whose result is "000000" counts as success. Otherwise the
				// server's desc is shown, or the generic text when desc is absent or the body is
				// not JSON.
				if (json == null || !"000000".equals(json.optString("result"))) {
					uploadFailed(json == null ? "上传失败" : json.optString("desc", "上传失败"));
					return;
				}
				// The file id is read from the raw response and passed on. The dialog stays open
				// across the second request.
				commitAnswer(WorkUtil.getResourceId(responseInfo.result));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				uploadFailed("上传失败");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading && total > 0) {
					// Percent as a long, multiplying before dividing so no precision is lost; for
					// example 512 of 2048 bytes gives 25. The total > 0 test avoids division by
					// zero.
					mUploadDialog.setProgress(100L * current / total);
				}
			}
		});
	}

	/**
	 * Sends the answer for the lesson, page and question of the scanned code. User name and class
	 * come from the object stored under "eyu.user". platformCode comes from the preference keyed
	 * by the saved account plus "_platformCode", and is empty when absent. On a success result it
	 * dismisses the dialog, sets RESULT_OK and finishes.
	 */
	private void commitAnswer(String audioFid) {
		ResCodeInfo info = mQrcodeWork.data.resCodeInfo;
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String platformCode = EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", "");
		new CommintQrcodeWorkManager().uploadAudioWork(mUserId, user.getName(), platformCode, info.lessonId,
				info.pageId, info.queId, user.getClassid(), user.getClassname(), audioFid, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json = JSONUtils.stringToJsonObject(responseInfo.result);
						if (json == null || !"000000".equals(json.optString("result"))) {
							uploadFailed(json == null ? "上传失败" : json.optString("desc", "上传失败"));
							return;
						}
						mUploadDialog.dismiss();
						Toast.makeText(QrcodeAudioPlayActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						uploadFailed("上传失败");
					}
				});
	}

	private void uploadFailed(String msg) {
		// Skipped once the activity is finishing, so a late callback does not touch the dialog and
		// views of a closing screen.
		if (!isFinishing()) {
			mUploadDialog.dismiss();
			mUploadBtn.setEnabled(true);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player only if it was ever created by togglePlay.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		super.onDestroy();
	}
}
