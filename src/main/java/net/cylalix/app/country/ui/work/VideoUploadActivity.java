/*
 * Plays a video file in a VideoView and uploads it through UploadFileManager. The upload method is
 * chosen by the intent action. Progress appears in an UploadDialog. On success, a Bundle is posted
 * on EventBus, the screen returns RESULT_OK to its caller and closes. For UPLOAD_RESOURCES, the
 * button only returns the path. Failures re-enable the button so the user can retry.
 */
package net.cylalix.app.country.ui.work;

import android.app.Activity;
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
import net.cylalix.app.country.manager.UploadFileManager;
import net.cylalix.app.country.ui.BaseActivity;

import java.io.File;

/**
 * Plays a recorded (or chosen) video and uploads it by the action it was started with:
 * PUBLISH_HOMEWORK (teacher attachment), PUBLISH_GUIDANCE (guidance attachment, Baidu cloud),
 * COMMIT_HOMEWORK (student answer), GUIDANCE_COMMIT_HOMEWORK (guidance answer). UPLOAD_RESOURCES
 * only confirms the file to the caller. Success is RESULT_OK, so the recorder closes too.
 */
public class VideoUploadActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A result comes back only when the launching context is an Activity.
	 */
	private static final int REQUEST_UPLOAD = 101;

	private String mAction;
	private String mFilePath;
	private String mUserId;
	private UploadDialog mUploadDialog;
	private Button mUploadBtn;

	public static void launchToPublish(Context context, String path, String userId) {
		launch(context, "PUBLISH_HOMEWORK", path, userId, null);
	}

	public static void launchToPublishGuidance(Context context, String path, String userId) {
		launch(context, "PUBLISH_GUIDANCE", path, userId, null);
	}

	public static void launchToCommit(Context context, String path, String userId, String hwId) {
		launch(context, "COMMIT_HOMEWORK", path, userId, hwId);
	}

	/**
	 * @param playOnly true to only play the video, without the confirm button
	 */
	public static void launchToResources(Context context, String path, String userId, boolean playOnly) {
		Intent intent = new Intent(context, VideoUploadActivity.class);
		intent.setAction("UPLOAD_RESOURCES");
		intent.putExtra("OutputFilePath", path);
		intent.putExtra("UserId", userId);
		intent.putExtra("PlayOnly", playOnly);
		start(context, intent);
	}

	private static void launch(Context context, String action, String path, String userId, String hwId) {
		Intent intent = new Intent(context, VideoUploadActivity.class);
		intent.setAction(action);
		intent.putExtra("OutputFilePath", path);
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		// From an Activity, the screen is opened for a result. Any other context needs
		// FLAG_ACTIVITY_NEW_TASK and gets no result back.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_UPLOAD);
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
		// A missing action becomes "", which matches none of the upload branches.
		mAction = intent.getAction() == null ? "" : intent.getAction();
		mFilePath = intent.getStringExtra("OutputFilePath");
		mUserId = intent.getStringExtra("UserId");

		((TextView) findViewById(R.id.title)).setText("视频预览");
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		mUploadBtn = (Button) findViewById(R.id.btn_upload);
		mUploadBtn.setOnClickListener(this);
		if ("UPLOAD_RESOURCES".equals(mAction)) {
			mUploadBtn.setText("确定");
			// The confirm button is hidden when PlayOnly is set, and the screen only plays the
			// file.
			mUploadBtn.setVisibility(intent.getBooleanExtra("PlayOnly", false) ? View.GONE : View.VISIBLE);
		}
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		if (mFilePath != null) {
			// Without a path, the video view stays empty and playback never starts.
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
			if ("UPLOAD_RESOURCES".equals(mAction)) {
				Intent data = new Intent();
				// The path is returned under "outputFilePath", a different key from the incoming
				// "OutputFilePath".
				data.putExtra("outputFilePath", mFilePath);
				setResult(RESULT_OK, data);
				finish();
			} else {
				upload();
			}
			break;
		default:
			break;
		}
	}

	private void upload() {
		// A null path is swapped for "" because a File cannot be built from null. The exists check
		// then rejects it.
		File file = new File(mFilePath == null ? "" : mFilePath);
		if (!file.exists()) {
			Toast.makeText(this, "视频文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabling the button blocks a second upload of the same file. Only onFailure enables it
		// again.
		mUploadBtn.setEnabled(false);
		mUploadDialog = new UploadDialog(this, R.style.NewLoading);
		mUploadDialog.show();
		// A single file, so the dialog reads "正在上传 1/1".
		mUploadDialog.setTotal(1);
		mUploadDialog.setCurrent(1);
		UploadFileManager manager = new UploadFileManager();
		UploadCallback callback = new UploadCallback();
		Intent intent = getIntent();
		if ("PUBLISH_HOMEWORK".equals(mAction)) {
			manager.upload(file, mUserId, callback);
		} else if ("COMMIT_HOMEWORK".equals(mAction)) {
			manager.commit(file, mUserId, intent.getStringExtra("HwId"), callback);
		} else if ("GUIDANCE_COMMIT_HOMEWORK".equals(mAction)) {
			// UserName and Pid are read from the starting intent. The launchers above never set
			// them.
			manager.guidanceCommit(file, mUserId, intent.getStringExtra("UserName"), intent.getStringExtra("Pid"),
					callback);
		} else if ("PUBLISH_GUIDANCE".equals(mAction)) {
			manager.uploadBaiduCloud(file, mUserId, callback);
		}
	}

	class UploadCallback extends RequestCallBack<String> {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mUploadDialog.dismiss();
			Bundle bundle = new Bundle();
			if ("PUBLISH_HOMEWORK".equals(mAction)) {
				bundle.putString("upload_status", HomeworkCreateActivity.UPLOAD_SUCCESS);
				// The id taken from the server reply is sent as work_video. extra_type 3 is sent
				// with both publish bundles.
				bundle.putString("work_video", WorkUtil.getResourceId(responseInfo.result));
				bundle.putString("path", mFilePath);
				bundle.putInt("extra_type", 3);
			} else if ("PUBLISH_GUIDANCE".equals(mAction)) {
				bundle.putString("teacher_guidance_upload", HomeworkCreateActivity.UPLOAD_SUCCESS);
				bundle.putString("extra_info", responseInfo.result);
				bundle.putString("path", mFilePath);
				bundle.putInt("extra_type", 3);
			} else {
				// Commit actions post SubmitSuccess and the resource id instead of the publish
				// keys.
				bundle.putBoolean("SubmitSuccess", true);
				bundle.putString("ResId", WorkUtil.getResourceId(responseInfo.result));
			}
			EventBus.getDefault().post(bundle);
			// RESULT_OK lets a recorder that started this screen for a result close as well.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// After the screen is finishing, the dialog and button are left alone and no toast is
			// shown.
			if (!isFinishing()) {
				mUploadDialog.dismiss();
				mUploadBtn.setEnabled(true);
				Toast.makeText(VideoUploadActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isUploading && total > 0) {
				// The multiplication is done in long before dividing, giving a whole percent. For
				// example, 2,500,000 of 10,000,000 bytes gives 25. The total > 0 check avoids
				// dividing by zero.
				mUploadDialog.setProgress(100L * current / total);
			}
		}
	}
}
