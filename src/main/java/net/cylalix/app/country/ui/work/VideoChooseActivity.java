/*
 * Lets the user pick local videos from a grid and uploads them one at a time, using the upload
 * call chosen by the launching intent's action. The selection lives in the shared static list
 * VideoUtils.sImageItems. onCheck adds and removes items up to the limit, uploadLocalVideo starts
 * with the first entry, and each UploadCallback success removes the finished path and starts the
 * next until the list is empty and the activity finishes. Results are posted on EventBus as
 * Bundles, and onDestroy clears the shared list. Back during an upload asks for confirmation and
 * cancels the stored handlers.
 */
package net.cylalix.app.country.ui.work;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.manager.UploadFileManager;
import net.cylalix.app.country.pick.ImageItem;
import net.cylalix.app.country.pick.VideoGalleryAdapter;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.utils.NetWorkUtil;

/**
 * 选择视频文件
 */
public class VideoChooseActivity extends BaseActivity implements View.OnClickListener,VideoGalleryAdapter.OnItemCheckListener{

	/**
	 * Maximum number of selectable videos, defaulting to 1. It is static, so onCreate overwrites
	 * it from the "limit" extra and every instance sees the same value.
	 */
	public static int limit = 1;
	private GridView gridGallery;
	private Button btnUpload;
	private VideoGalleryAdapter adapter;
	private UploadDialog mUploadDialog;
	/**
	 * One-based index of the file now uploading, shown in the upload dialog as current of total.
	 */
	private int mCurrentUploadCount = 1;
	/**
	 * Handlers are kept so that showInterruptDialog can cancel a running request; each one is
	 * assigned by the matching action branch in upLoadVideoHomework.
	 */
	private HttpHandler<String> studentHttpHandler;
	private HttpHandler<String> teacherHttpHandler;
	private HttpHandler<String> guidanceHttpHandler;
	
	/**
	 * Set from the launching intent in onCreate; UploadCallback compares it with
	 * "PUBLISH_GUIDANCE" to decide whether to show progress and which success event to post.
	 */
	private String mAction = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_choose);
		Intent intent = getIntent();
		if(intent != null){
			limit = intent.getIntExtra("limit", 1);
			mAction = intent.getAction();
		}
		initUI();
	}
	
	private void initUI(){
		TextView titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText("视频选择");
		
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		btnUpload = (Button)findViewById(R.id.btn_upload);
		btnUpload.setOnClickListener(this);
		
		gridGallery = (GridView) findViewById(R.id.gridGallery);
		gridGallery.setEmptyView(findViewById(R.id.tv_empty));
		gridGallery.setFastScrollEnabled(false);
		adapter = new VideoGalleryAdapter(getApplicationContext(), ImageLoader.getInstance());
		adapter.setOnItemCheckListener(this);
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		gridGallery.setOnScrollListener(listener);
		adapter.setMultiplePick(true);
		gridGallery.setAdapter(adapter);
		// Fetches the video list through VideoUtils.getImageItems in doInBackground and passes it
		// to initAdapter in onPostExecute.
		new AsyncTask<Void, Void, List<ImageItem>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<ImageItem> doInBackground(Void... params) {
				return VideoUtils.getImageItems(VideoChooseActivity.this);
			}

			@Override
			protected void onPostExecute(List<ImageItem> result) {
				super.onPostExecute(result);
				initAdapter(result);
			}
		}.execute();
	}
	
	protected void initAdapter(List<ImageItem> result) {
		// A null or empty result leaves the adapter unchanged.
		if (result != null && result.size() != 0) {
			adapter.addAll((ArrayList<ImageItem>)result);
		}
	}

	@Override
	public void onCheck(int position, ImageItem data) {
		if(VideoUtils.sImageItems.contains(data)){
			VideoUtils.sImageItems.remove(data);
			if (VideoUtils.sImageItems.size() == 0) {
				btnUpload.setEnabled(false);
				btnUpload.setTextColor(0xffababab);
			}
		}else if(VideoUtils.sImageItems.size() >= limit){
			showMaxUploadDialog(getString(R.string.zone_choose_video_num, limit));
		}else {
			VideoUtils.sImageItems.add(data);
			if (VideoUtils.sImageItems.size() > 0) {
				btnUpload.setEnabled(true);
				btnUpload.setTextColor(0xff45c01a);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_upload:
			upLoadVideos();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static selection so that the next opening of this screen starts empty.
		VideoUtils.sImageItems.clear();
	}

	private void upLoadVideos() {
		// Captured once; the dialog's total stays at this count while the list shrinks during the
		// upload.
		final int size = VideoUtils.sImageItems.size();
		if (size == 0) {
			Toast.makeText(this, "请选择上传视频", Toast.LENGTH_LONG).show();
		} else {
			// Only -1 is treated as offline and only 0 triggers the data-usage prompt; any other
			// value uploads at once.
			int netType = NetWorkUtil.networkType(this);
			if (netType == -1) {
				Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
			} else if (netType == 0) {
				// mobile network: ask before using mobile data
				final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
				dialogBuilder.withTitle("当前使用的是手机网络，上传视频将会产生手机流量，是否继续上传？").withMessage(null);
				dialogBuilder.withDividerColor(null).withButtonLeftText("取消")
						.withButtonRightText("确定")
						.setButtonLeftClick(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).setButtonRightClick(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
								uploadLocalVideo(size);
							}
						}).show();
			} else {
				uploadLocalVideo(size);
			}
		}
	}
	
	/**
	 * Starts the upload chain. It disables the button against a second start, shows the dialog as
	 * 1 of size, and uploads the first selected path; later files are started from
	 * UploadCallback.onSuccess.
	 */
	private void uploadLocalVideo(int size){
		btnUpload.setEnabled(false);
		mUploadDialog = new UploadDialog(this, R.style.NewLoading);
		mUploadDialog.show();
		mCurrentUploadCount = 1;
		mUploadDialog.setCurrent(mCurrentUploadCount);
		mUploadDialog.setTotal(size);
		// Back on the dialog closes it and asks whether to abandon the upload; returning false
		// does not consume the key event.
		mUploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
	        @Override  
	        public boolean onKey(DialogInterface dialog, int keyCode,  KeyEvent event) {
	            if (keyCode == KeyEvent.KEYCODE_BACK) {  
	            	dialog.dismiss();
	            	showInterruptDialog();
	            }
	            return false;  
	        }  
	    });
		String imgPath = VideoUtils.sImageItems.get(0).getPath();
		upLoadVideoHomework(imgPath);
	}
	
	/**
	 * Chooses the upload call from the intent action and passes the path to a new UploadCallback.
	 * With a null or unmatched action, no request is made.
	 */
	private void upLoadVideoHomework(String currentImgPath) {
		UploadFileManager manager = new UploadFileManager();
		File file = new File(currentImgPath);
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("PUBLISH_HOMEWORK")) {
					teacherHttpHandler = manager.upload(file,intent.getStringExtra("UserId"), new UploadCallback(currentImgPath));
				} else if (action.equals("COMMIT_HOMEWORK")) {
					studentHttpHandler = manager.commit(file,intent.getStringExtra("UserId"),intent.getStringExtra("HwId"), new UploadCallback(currentImgPath));
				}else if(action.equals("GUIDANCE_COMMIT_HOMEWORK")){
					guidanceHttpHandler=manager.guidanceCommit(file, intent.getStringExtra("UserId"), intent.getStringExtra("UserName"), intent.getStringExtra("Pid"), new UploadCallback(currentImgPath));
				}else if(action.equals("PUBLISH_GUIDANCE")){
					manager.uploadBaiduCloud(file, intent.getStringExtra("UserId"), new UploadCallback(currentImgPath));
				}
			}
		}
	}
	
	/**
	 * Callback for a single file. It remembers its path so that, on success, exactly that entry is
	 * removed from the shared list before the next one starts.
	 */
	class UploadCallback extends RequestCallBack<String> {
		
		private String currentVideoPath;
		public UploadCallback(String currentVideoPath) {
			this.currentVideoPath = currentVideoPath;
		}

		/**
		 * Removes the first item whose path equals preVideoPath, then returns the new head's path,
		 * or "" when none remain. Example: for [a, b] and pre a, it removes a and returns b.
		 */
		private String getNextVideoPath(String preVideoPath) {
			int size = VideoUtils.sImageItems.size();
			for (int i = 0; i < size; i++) {
				ImageItem item = VideoUtils.sImageItems.get(i);
				if (preVideoPath.equals(item.getPath())) {
					VideoUtils.sImageItems.remove(item);
					break;
				}
			}
			if (VideoUtils.sImageItems.size() == 0) {
				return "";
			}
			return VideoUtils.sImageItems.get(0).getPath();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Callbacks that arrive after the activity has started finishing skip every UI update.
			if (!isFinishing()) {
				btnUpload.setEnabled(true);
				String path = getNextVideoPath(currentVideoPath);
				// An empty path means the last file is done: it posts the commit event with the
				// resource id from this response, closes the dialog and finishes. Otherwise it
				// bumps the counter, resets progress and uploads the next path.
				if (TextUtils.isEmpty(path)) {
					sendStudentCommitSuccessMsg(WorkUtil.getResourceId(responseInfo.result));
					mUploadDialog.dismiss();
					finish();
				}else {
					mCurrentUploadCount ++;
					mUploadDialog.setProgress(0.0F);
					mUploadDialog.setCurrent(mCurrentUploadCount);
					upLoadVideoHomework(path);
				}
				// The per-file event is posted after the branch on every success, including the
				// last one.
				if(mAction.equals("PUBLISH_GUIDANCE")){
					sendTeacherGuidanceSuccessMsg(responseInfo.result,currentVideoPath);
				}else{
					sendSuccessMsg(WorkUtil.getResourceId(responseInfo.result),currentVideoPath);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failure stops the chain. Remaining items stay in the list, the dialog closes and
			// the button works again.
			if (!isFinishing()) {
				btnUpload.setEnabled(true);
				mUploadDialog.dismiss();
				Toast.makeText(VideoChooseActivity.this, "上传失败", Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// No progress is shown for PUBLISH_GUIDANCE uploads.
			if (!mAction.equals("PUBLISH_GUIDANCE")) {
				if (isUploading) {
					// The percent is computed in long arithmetic before being widened to float, so
					// it is whole: 250 of 1000 bytes gives 100*250/1000 = 25.
					float progress = 100L * current / total;
					Log.d("peng", " progress ="+progress);
					if (progress > 0) {
						mUploadDialog.setProgress((int)progress);
					}
				}	
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// While the upload dialog is showing, back asks for confirmation instead of leaving.
		if (mUploadDialog != null && mUploadDialog.isShowing()) {
			showInterruptDialog();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Cancel reopens the upload dialog, which the key listener may have dismissed. Confirm cancels
	 * whichever handlers were stored and finishes.
	 */
	private void showInterruptDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.withTitle("当前任务正在上传中，您确定要放弃吗?").withMessage(null);
		dialogBuilder.withDividerColor(null).withButtonLeftText("取消")
				.withButtonRightText("确定")
				.setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						if (mUploadDialog != null) {
							mUploadDialog.show();
						}
					}
				}).setButtonRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						if (studentHttpHandler != null) {
							studentHttpHandler.cancel();
						}
						if (teacherHttpHandler != null) {
							teacherHttpHandler.cancel();
						}
						if(guidanceHttpHandler != null){
							guidanceHttpHandler.cancel();
						}
						finish();
					}
				}).show();
	}
	
	private void showMaxUploadDialog(String title) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.withTitle(title).withMessage(null);
		dialogBuilder.withDividerColor(null).withButtonLeftText("确定")
				.setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}
	
	/**
	 * Per-file event carrying the extracted resource id, the local path and extra_type 3, keyed by
	 * "upload_status".
	 */
	private void sendSuccessMsg(String resourceId,String path) {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("upload_status", HomeworkCreateActivity.UPLOAD_SUCCESS);
		mbBundle.putString("work_video", resourceId);
		mbBundle.putString("path", path);
		mbBundle.putInt("extra_type", 3);
		EventBus.getDefault().post(mbBundle);
	}
	
	/**
	 * Guidance variant that sends the raw response string instead of an extracted id.
	 */
	private void sendTeacherGuidanceSuccessMsg(String msg,String path) {
		Bundle bundle = new Bundle();
		bundle.putString("teacher_guidance_upload", HomeworkCreateActivity.UPLOAD_SUCCESS);
		bundle.putString("extra_info", msg);
		bundle.putString("path", path);
		bundle.putInt("extra_type", 3);
		EventBus.getDefault().post(bundle);
	}
	
	/**
	 * Posted once, after the last file succeeds, with the id taken from the final response.
	 */
	private void sendStudentCommitSuccessMsg(String workId){
		Bundle bundle = new Bundle();
		bundle.putBoolean("SubmitSuccess", true);
		bundle.putString("ResId", workId);
		EventBus.getDefault().post(bundle);
	}
}
