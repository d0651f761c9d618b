/*
 * Previews a recorded video and uploads it in one of two modes, chosen by the intent action.
 * launchToPublish and launchToCommit build the intent through launch, and onCreate reads back the
 * action, path, user id and homework id and starts playback. On submit, COMMIT_HOMEWORK sends the
 * file with the homework id through CommintQrcodeWorkManager; any other action uploads it through
 * UploadFileManager. Both requests share UploadCallback, which on success posts a Bundle
 * describing the result on the default EventBus, then returns RESULT_OK and finishes.
 */
package com.zbar.lib.work;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import net.cylalix.app.country.R;
import net.cylalix.app.country.manager.CommintQrcodeWorkManager;
import net.cylalix.app.country.manager.UploadFileManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.work.HomeworkCreateActivity;
import net.cylalix.app.country.ui.work.UploadDialog;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.utils.JSONUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * Plays a video recorded for QR-code work and uploads it: PUBLISH_HOMEWORK as a teacher
 * attachment, COMMIT_HOMEWORK as the student's answer to the homework. RESULT_OK on success.
 */
public class QrcodeVideoUploadActivity extends BaseActivity implements View.OnClickListener {

	private String mAction;
	private String mFilePath;
	private String mUserId;
	private String mHwId;
	private UploadDialog mUploadDialog;
	private Button mUploadBtn;

	public static void launchToPublish(Context context, String path, String userId) {
		launch(context, "PUBLISH_HOMEWORK", path, userId, null);
	}

	public static void launchToCommit(Context context, String path, String userId, String hwId) {
		launch(context, "COMMIT_HOMEWORK", path, userId, hwId);
	}

	/**
	 * From an Activity the screen is started for a result, so the caller receives RESULT_OK. Any
	 * other context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and then no result comes
	 * back.
	 */
	private static void launch(Context context, String action, String path, String userId, String hwId) {
		Intent intent = new Intent(context, QrcodeVideoUploadActivity.class);
		intent.setAction(action);
		intent.putExtra("OutputFilePath", path);
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		if (context instanceof android.app.Activity) {
			((android.app.Activity) context).startActivityForResult(intent, 101);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_upload_activity);
		Intent intent = getIntent();
		// A missing action is stored as an empty string. Only "COMMIT_HOMEWORK" is tested later,
		// so this case, like any other action, takes the publish path.
		mAction = intent.getAction() == null ? "" : intent.getAction();
		mFilePath = intent.getStringExtra("OutputFilePath");
		mUserId = intent.getStringExtra("UserId");
		mHwId = intent.getStringExtra("HwId");
		((TextView) findViewById(R.id.title)).setText("视频预览");
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		mUploadBtn = (Button) findViewById(R.id.btn_upload);
		mUploadBtn.setOnClickListener(this);
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		// Without a path nothing is played, and upload later reports the missing file.
		if (mFilePath != null) {
			videoView.setVideoURI(Uri.fromFile(new File(mFilePath)));
			videoView.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_upload:
			upload();
			break;
		default:
			break;
		}
	}

	private void upload() {
		// Building a File from null would throw, so a null path is replaced and the exists() check
		// reports the missing video.
		File file = new File(mFilePath == null ? "" : mFilePath);
		if (!file.exists()) {
			Toast.makeText(this, "视频文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays disabled until failed re-enables it or success finishes the activity, so a second
		// tap cannot start a concurrent upload.
		mUploadBtn.setEnabled(false);
		mUploadDialog = new UploadDialog(this, R.style.NewLoading);
		mUploadDialog.show();
		mUploadDialog.setTotal(1);
		mUploadDialog.setCurrent(1);
		// The homework id is sent only in commit mode; publish mode uploads the bare file.
		if ("COMMIT_HOMEWORK".equals(mAction)) {
			new CommintQrcodeWorkManager().commit(file, mUserId, mHwId, new UploadCallback());
		} else {
			new UploadFileManager().upload(file, mUserId, new UploadCallback());
		}
	}

	/**
	 * An inner class, so it reads mAction, mFilePath, the dialog and the button of its activity.
	 * One class serves both request kinds.
	 */
	class UploadCallback extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject json = JSONUtils.stringToJsonObject(responseInfo.result);
			// Only a result of "000000" is success. Otherwise the server's desc is shown, or the
			// generic message when the body is not JSON or has no desc.
			if (json == null || !"000000".equals(json.optString("result"))) {
				failed(json == null ? "上传失败" : json.optString("desc", "上传失败"));
				return;
			}
			mUploadDialog.dismiss();
			Bundle bundle = new Bundle();
			// Commit mode reports the submit flag and the resource id. Publish mode reports the
			// upload status, the resource id under work_video, the local path and extra_type 3.
			if ("COMMIT_HOMEWORK".equals(mAction)) {
				bundle.putBoolean("SubmitSuccess", true);
				bundle.putString("ResId", WorkUtil.getResourceId(responseInfo.result));
			} else {
				bundle.putString("upload_status", HomeworkCreateActivity.UPLOAD_SUCCESS);
				bundle.putString("work_video", WorkUtil.getResourceId(responseInfo.result));
				bundle.putString("path", mFilePath);
				bundle.putInt("extra_type", 3);
			}
			// Only subscribers of the default EventBus get the Bundle; setResult reaches only a
			// caller that used startActivityForResult.
			EventBus.getDefault().post(bundle);
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			failed("上传失败");
		}

		private void failed(String msg) {
			// Ignored once the activity is finishing, so a late failure does not touch a closing
			// screen.
			if (!isFinishing()) {
				mUploadDialog.dismiss();
				mUploadBtn.setEnabled(true);
				Toast.makeText(QrcodeVideoUploadActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isUploading && total > 0) {
				// Percent of bytes sent, for example 3 of 12 gives 25; skipped while total is 0.
				mUploadDialog.setProgress(100L * current / total);
			}
		}
	}
}
