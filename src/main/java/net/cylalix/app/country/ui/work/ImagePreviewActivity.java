/*
 * Shows a locally stored image full-screen and, when the user taps upload while the network is
 * available, compresses it and sends it through one of five upload routes chosen by the intent
 * action that launched the screen. The static launch helpers put the path, user id and
 * route-specific extras into the intent. onCreate reads those into fields, then binds the views
 * and loads the preview. Every route opens the progress dialog and sets mLoading before its
 * request. The callbacks then feed that dialog, post Bundles on the default EventBus and mostly
 * finish the activity, while back and cancel ask for confirmation as long as mLoading is true.
 */
package net.cylalix.app.country.ui.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.manager.UploadFileManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.utils.CompressImage;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.utils.JSONUtils;
import net.cylalix.app.country.utils.NetWorkUtil;
import net.cylalix.app.country.utils.ToastUtil;

import org.json.JSONObject;

public class ImagePreviewActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mCancelButton;
	private TextView mUploadButton;
	private ImageView mImageView;
	private String mImgPath;
	private String mHwId;
	private String mUserId;
	private String mPid;
	private String mUserName;
	/**
	 * Route chosen in initData from the intent action: 0 publish homework, 1 commit homework, 2
	 * guidance commit, 3 feedback picture, 4 publish guidance. It stays 0 when the action is null
	 * or unrecognised, so such launches take the publish-homework route.
	 */
	private int mUploadType = 0;
	/**
	 * One-element list reused by changeCompressPath, which clears it and adds mImgPath because the
	 * compressor takes a list of paths.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	/**
	 * Created anew by upLoadPic on each upload tap; it stays null until the first tap, which is
	 * why the interrupt dialog checks it before showing it again.
	 */
	private UploadDialog mUploadDialog;
	/**
	 * Set true by upLoadPic and cleared by upload callbacks or the interrupt confirmation;
	 * keyBackClicked reads it to choose between finishing and asking first.
	 */
	private boolean mLoading = false;
	
	/**
	 * Starts the publish-homework route (type 0); unlike the two commit launchers it adds no
	 * new-task flag, so the new screen joins the caller's task.
	 */
	public static void launchToPublish(Context context, String imgPath, String userId) {
		Intent intent = new Intent(context, ImagePreviewActivity.class); 
		intent.setAction("PUBLISH_HOMEWORK");
		intent.putExtra("ImgPath", imgPath);
		intent.putExtra("UserId", userId);
		context.startActivity(intent);
	}
	
	public static void launchToPublishGuidance(Context context, String imgPath, String userId) {
		Intent intent = new Intent(context, ImagePreviewActivity.class); 
		intent.setAction("PUBLISH_GUIDANCE");
		intent.putExtra("ImgPath", imgPath);
		intent.putExtra("UserId", userId);
		context.startActivity(intent);
	}
	
	/**
	 * Commit launchers carry the extra ids their routes send and add FLAG_ACTIVITY_NEW_TASK, which
	 * Android needs when starting an activity from a context that is not an activity.
	 */
	public static void launchToCommit(Context context, String imgPath, String userId, String hwId) {
		Intent intent = new Intent(context, ImagePreviewActivity.class); 
		intent.setAction("COMMIT_HOMEWORK"); 
		intent.putExtra("ImgPath", imgPath);
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void launchToGuidanceCommit(Context context, String imgPath, String userId,String userName,String pid) {
		Intent intent = new Intent(context, ImagePreviewActivity.class); 
		intent.setAction("GUIDANCE_COMMIT_HOMEWORK"); 
		intent.putExtra("ImgPath", imgPath);
		intent.putExtra("UserId", userId);
		intent.putExtra("UserName", userName);
		intent.putExtra("Pid", pid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_img_preview);
		// initData and initUI must both run before previewImg, which reads mImgPath set by
		// initData and draws into mImageView bound by initUI.
		initData();
		initUI();
		previewImg(mImgPath);
	}

	/**
	 * HwId is read only for the commit action and UserName and Pid only for the guidance commit
	 * action, so those fields stay null on the other routes.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mImgPath = intent.getStringExtra("ImgPath");
			mUserId = intent.getStringExtra("UserId");
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("PUBLISH_HOMEWORK"))
					mUploadType = 0;
				else if (action.equals("COMMIT_HOMEWORK")) {
					mUploadType = 1;
					mHwId = intent.getStringExtra("HwId");
				}else if(action.equals("GUIDANCE_COMMIT_HOMEWORK")){
					mUserName = intent.getStringExtra("UserName");
					mPid = intent.getStringExtra("Pid");
					mUploadType = 2;
				}else if (action.equals("FEEDBACK_PIC")) {
					mUploadType = 3;
				}else if (action.equals("PUBLISH_GUIDANCE"))
					mUploadType = 4;
			}
		}
	}

	private void initUI() {
		// The image view is capped at the display size, so with adjustViewBounds and FIT_CENTER
		// the whole image scales to fit the screen while keeping its aspect ratio.
		Display dis = getWindow().getWindowManager().getDefaultDisplay();
		mCancelButton = (TextView) findViewById(R.id.btn_cancel);
		mUploadButton = (TextView) findViewById(R.id.upload);
		mImageView = (ImageView) findViewById(R.id.img);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setMaxHeight(dis.getHeight());
		mImageView.setMaxWidth(dis.getWidth());
		mCancelButton.setOnClickListener(this);
		mUploadButton.setOnClickListener(this);
	}

	private void previewImg(String path) {
		if (!TextUtils.isEmpty(path)) {
			ImageLoader.getInstance().displayImage(
					"file://" + path, mImageView,
					EyuApplication.defaultOptions());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleImageView();
	}

	/**
	 * Recycles the preview bitmap, detaches it from the view and clears the drawable's callback so
	 * the drawable no longer refers back to the destroyed view.
	 */
	private void recycleImageView() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			bmp.recycle();
		}
		mImageView.setImageBitmap(null);
		if (drawable != null) {
			drawable.setCallback(null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			keyBackClicked();
		} else if (v.getId() == R.id.upload) {
			// When offline, only a toast appears: no dialog opens and mLoading stays false, so
			// back still closes the screen directly.
			if (NetWorkUtil.isAvailable(this)) {
				// upLoadPic runs before the route method so the dialog exists and mLoading is set
				// before any upload callback can reach them.
				upLoadPic();
				if (mUploadType == 0)
					teacherPublishHomework();
				else if (mUploadType == 1)
					studentCommitHomework();
				else if(mUploadType == 2)
					guidanceCommitHomework();
				else if (mUploadType == 3)
					feedbackCommitPic();
				else if (mUploadType == 4)
					teacherPublishGuidance();
			}else {
				Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns the first compressed path, or mImgPath when the compressor returns null or an empty
	 * list, so the upload falls back to the original file. Posted events still carry mImgPath, not
	 * the compressed path.
	 */
	private String changeCompressPath() {
		String uploadPath = mImgPath;
		photos.clear();
		photos.add(mImgPath);
		// 压缩
		ArrayList<String> compressPaths = CompressImage
				.compressedImagesPaths(photos);
		if (compressPaths != null && compressPaths.size() > 0) {
			uploadPath = compressPaths.get(0);
		} 
		return uploadPath;
	}

	private void teacherPublishHomework() {
		final UploadFileManager ufManager = new UploadFileManager();
		String uploadPath = changeCompressPath();
		
		File file = new File(uploadPath);
		// Success needs a non-null response: it posts the result, closes the dialog, re-enables
		// upload and finishes. Failure shows a toast and re-enables the button but keeps the
		// screen open, so the user can tap upload again.
		ufManager.upload(file, mUserId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("peng", "onSuccess, responseInfo=" + responseInfo.toString());
				
				if (responseInfo != null) {
					Log.e("peng", "onSuccess, responseInfo.result=" + responseInfo.result);
					sendSuccessMsg(responseInfo.result);
					mUploadDialog.dismiss();
					mUploadButton.setEnabled(true);
					mLoading = false;
					
					ImagePreviewActivity.this.finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("peng", "onFailure, error=" + msg);
				ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传失败");
				mUploadDialog.dismiss();
				mUploadButton.setEnabled(true);
				mLoading = false;
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					net.cylalix.app.country.log.Log.d("progress=" + 100 * current / total + "%");
					Log.e("peng", "onLoading, progress=" + 100 * current / total + "%");
					// Whole-number percent computed in long before the cast; for example current
					// 512 of total 2048 gives 100*512/2048 = 25. At exactly 100 the dialog's
					// current count becomes 1, matching the total of 1 set in upLoadPic.
					int progress = (int) (100 * current / total);
					mUploadDialog.setProgress(progress);
					if (progress == 100) {
						mUploadDialog.setCurrent(1);
					}
				}
				super.onLoading(total, current, isUploading);
			}
		});
	}
	
	private void teacherPublishGuidance() {
		final UploadFileManager ufManager = new UploadFileManager();
		String uploadPath = changeCompressPath();
		
		File file = new File(uploadPath);
		// Same callback handling as the homework publish route, except success goes through
		// sendGuidanceSuccessMsg, which forwards the raw result instead of extracting a resource
		// id.
		ufManager.uploadBaiduCloud(file, mUserId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("peng", "onSuccess, responseInfo=" + responseInfo.toString());
				
				if (responseInfo != null) {
					Log.e("peng", "onSuccess, responseInfo.result=" + responseInfo.result);
					sendGuidanceSuccessMsg(responseInfo.result);
					mUploadDialog.dismiss();
					mUploadButton.setEnabled(true);
					mLoading = false;
					
					ImagePreviewActivity.this.finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("peng", "onFailure, error=" + msg);
				ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传失败");
				mUploadDialog.dismiss();
				mUploadButton.setEnabled(true);
				mLoading = false;
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					int progress = (int) (100 * current / total);
					mUploadDialog.setProgress(progress);
					if (progress == 100) {
						mUploadDialog.setCurrent(1);
					}
				}
				super.onLoading(total, current, isUploading);
			}
		});
	}

	private void upLoadPic() {
		// A total of 1 tells the dialog that one file is being sent. Disabling the upload button
		// stops a second tap from starting a parallel request while this one runs.
		mUploadDialog = new UploadDialog(ImagePreviewActivity.this,
				R.style.NewLoading);
		mUploadDialog.show();
		mUploadDialog.setTotal(1);
		mUploadButton.setEnabled(false);
		mLoading = true;
	}

	/**
	 * Posts upload_status, the resource id that WorkUtil extracts from the response, the original
	 * path and extra_type 1. The Bundle is posted even when no id is found, but the success toast
	 * appears only when one is.
	 */
	private void sendSuccessMsg(String responseInfo) {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("upload_status",
				HomeworkCreateActivity.UPLOAD_SUCCESS);
		String infoIdString = WorkUtil.getResourceId(responseInfo);
		mbBundle.putString("work_pic", infoIdString);
		mbBundle.putString("path", mImgPath);
		mbBundle.putInt("extra_type", 1);
		EventBus.getDefault().post(mbBundle);
		if (!TextUtils.isEmpty(infoIdString)) {
			ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传成功");
		}
	}
	
	/**
	 * Unlike sendSuccessMsg, it posts under the teacher_guidance_upload key and passes the whole
	 * response text as extra_info.
	 */
	private void sendGuidanceSuccessMsg(String responseInfo) {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("teacher_guidance_upload",
				HomeworkCreateActivity.UPLOAD_SUCCESS);
		String infoIdString = responseInfo;
		mbBundle.putString("extra_info", infoIdString);
		mbBundle.putString("path", mImgPath);
		mbBundle.putInt("extra_type", 1);
		EventBus.getDefault().post(mbBundle);
		if (!TextUtils.isEmpty(infoIdString)) {
			ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传成功");
		}
	}

	/**
	 * Used by both commit routes; subscribers receive SubmitSuccess true and the extracted ResId,
	 * which may be empty, in which case no toast is shown.
	 */
	private void sendSubmitSuccessMsg(String responseInfo) {
		Bundle mbBundle = new Bundle();
		mbBundle.putBoolean("SubmitSuccess", true);
		String infoIdString = WorkUtil.getResourceId(responseInfo);
		mbBundle.putString("ResId", infoIdString);
		EventBus.getDefault().post(mbBundle);
		if (!TextUtils.isEmpty(infoIdString)) {
			ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传成功");
		}
	}

	private void studentCommitHomework() {
		final UploadFileManager ufManager = new UploadFileManager();
        File file = new File(changeCompressPath());
		// On failure this route shows a toast and finishes instead of allowing a retry, so it has
		// no need to re-enable the upload button.
		ufManager.commit(file, mUserId, mHwId, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("peng", "onSuccess, responseInfo=" + responseInfo);
				if (responseInfo != null) {
					Log.e("peng", "onSuccess, responseInfo.result=" + responseInfo.result);
					sendSubmitSuccessMsg(responseInfo.result);
					mUploadDialog.dismiss();
					mLoading = false;
					
					ImagePreviewActivity.this.finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("peng", "onFailure, error=" + msg);
				ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传失败");
				mUploadDialog.dismiss();
				ImagePreviewActivity.this.finish();
				mLoading = false;
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					net.cylalix.app.country.log.Log.d("progress=" + 100 * current / total + "%");
					Log.e("peng", "onLoading, progress=" + 100 * current / total + "%");
					int progress = (int) (100 * current / total);
					mUploadDialog.setProgress(progress);
					if (progress == 100) {
						mUploadDialog.setCurrent(1);
					}
				}
				super.onLoading(total, current, isUploading);
			}
		});
	}

	private void feedbackCommitPic(){
		final UploadFileManager ufManager = new UploadFileManager();
        File file = new File(changeCompressPath());
		// Sends only the file, with no user id; the response body is read as JSON holding a status
		// and a url field.
		ufManager.uploadForImg(file, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("T9", "onSuccess = " + responseInfo.result.toString());
				String uploadInfo = responseInfo.result.toString();
				JSONObject jsonObject = JSONUtils.stringToJsonObject(uploadInfo);
				// The dialog and loading flag are cleared before parsing, so every success branch
				// below leaves them reset whatever the body holds.
				mUploadDialog.dismiss();
				mLoading = false;
				if (jsonObject != null) {
					String code = jsonObject.optString("status");
					if ("200".equals(code)) {
						String fileUrl = jsonObject.optString("url");
						Log.d("T9", "url = " + fileUrl);
						// This counts as success only when the status is "200" and the url is
						// non-empty. Any other status posts no status event but still closes the
						// screen. A body that does not parse as JSON posts a failure status and
						// closes the screen.
						if (!TextUtils.isEmpty(fileUrl)) {
							sendImgSendStatus(true, fileUrl, mImgPath);
						}else {
							sendImgSendStatus(false, fileUrl, mImgPath);
						}
					}
					finish();
				} else {
					sendImgSendStatus(false, "", mImgPath);
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Closes the dialog and the screen, then posts a failure status with an empty url
				// and the original path.
				Log.d("T9", " onFailure = " + error.toString() + " msg = " + msg);
				mUploadDialog.dismiss();
				ImagePreviewActivity.this.finish();
				sendImgSendStatus(false, "", mImgPath);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					net.cylalix.app.country.log.Log.d("progress=" + 100 * current / total + "%");
					Log.e("peng", "onLoading, progress=" + 100 * current / total + "%");
					int progress = (int) (100 * current / total);
					mUploadDialog.setProgress(progress);
					if (progress == 100) {
						mUploadDialog.setCurrent(1);
					}
				}
				super.onLoading(total, current, isUploading);
			}
		});
	}
	
	private void guidanceCommitHomework() {
		final UploadFileManager ufManager = new UploadFileManager();
        File file = new File(changeCompressPath());
		// Same callbacks as studentCommitHomework, but the request carries the user name and Pid
		// taken from the guidance commit launch.
		ufManager.guidanceCommit(file, mUserId, mUserName,mPid, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("peng", "onSuccess, responseInfo=" + responseInfo);
				if (responseInfo != null) {
					Log.e("peng", "onSuccess, responseInfo.result=" + responseInfo.result);
					sendSubmitSuccessMsg(responseInfo.result);
					mUploadDialog.dismiss();
					mLoading = false;
					
					ImagePreviewActivity.this.finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("peng", "onFailure, error=" + msg);
				ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传失败");
				mUploadDialog.dismiss();
				ImagePreviewActivity.this.finish();
				mLoading = false;
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					net.cylalix.app.country.log.Log.d("progress=" + 100 * current / total + "%");
					Log.e("peng", "onLoading, progress=" + 100 * current / total + "%");
					int progress = (int) (100 * current / total);
					mUploadDialog.setProgress(progress);
					if (progress == 100) {
						mUploadDialog.setCurrent(1);
					}
				}
				super.onLoading(total, current, isUploading);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that it takes the same path as the cancel button, including the
		// confirmation while an upload runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			keyBackClicked();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void keyBackClicked() {
		if (mLoading) {
			showInterruptDialog();
		} else {
			this.finish();
		}
	}
	
	/**
	 * The left button dismisses this dialog and shows the upload dialog again. The right button
	 * clears mLoading and finishes the screen without cancelling the request already sent.
	 */
	private void showInterruptDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder
				.withTitle("当前任务正在上传中，您确定要放弃吗?")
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
						mLoading = false;
						ImagePreviewActivity.this.finish();
					}
				}).show();
	}

	// 发送图片是否上传成功的状态消息
	private void sendImgSendStatus(boolean status, String url, String localPath) {
		// The feedback route calls this with true only when status 200 came with a non-empty url,
		// and with false and an empty url when the body is not JSON or the request fails.
		Bundle mbBundle = new Bundle();
		mbBundle.putBoolean("upload_img_success", status);
		mbBundle.putString("local_path", localPath);
		mbBundle.putString("net_url", url);
		EventBus.getDefault().post(mbBundle);
	}

}
