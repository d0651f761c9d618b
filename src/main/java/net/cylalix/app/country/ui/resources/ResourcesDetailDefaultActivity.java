/*
 * Shows one resource's details and the actions allowed on it. launchActivity fills in a default
 * download URL and starts the screen for a result. onCreate reads the ResourcesBean extra and the
 * stored user, picks a preview fragment by file extension, and sets which action buttons show by
 * the bean's from type. Downloads go to the bean's getDownLoadFilePath through HttpUtils;
 * isDownloading and mDownloadHandler are shared by the download callbacks, the cancel prompt and
 * onDestroy. Delete, rename, cancel collection and take offline each post JSON through a new
 * BaseWebLoadManager and, on result "000000", post a Bundle on EventBus so other screens can
 * refresh.
 */
package net.cylalix.app.country.ui.resources;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.NumberFormat;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;
import net.cylalix.app.country.utils.EduTextUtil;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.InputMethodUtil;
import net.cylalix.app.country.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesDetailDefaultActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Preview kinds stored in extType; getExtFragment sets one to match the fragment it returns.
	 */
	private static final int EXT_IMAGE = 0;// 图片
	private static final int EXT_AUDIO = 1;// 音频
	private static final int EXT_VIDEO = 2;// 视频
	private static final int EXT_OTHER = 3;// 无法预览的
	private static final int EXT_PREVIEW = 4;// 在线预览
	
	private TextView tvTitle;
	private View layoutTop;
	private View layoutBottom;
	
	private Button btnDownload;
	private Button btnMove;
	private Button btnDelete;
	private Button btnRename;
	private Button btnCollection;
	private Button btnOffline;
	
	private ResourcesBean resourceInfo;
	/**
	 * -1 hides the bottom action bar (see onCreate and onAttacher); 0 sends "move" to
	 * MoveFileActivity, any other value to the course chooser.
	 */
	private int resClassify;
	
	private HttpUtils mHttpUtils;
	private HttpHandler<File> mDownloadHandler;
	/**
	 * True from the download's onStart until success, failure or downloadCancel; decides whether
	 * cancelling the progress dialog asks to abandon and whether onDestroy deletes the partial
	 * file.
	 */
	private boolean isDownloading = false;
	
	/**
	 * Read from application storage under "eyu.user"; its person id is sent as uid or userId in
	 * the delete, rename and collection requests.
	 */
	private JyUser jyUser;
	private int extType = EXT_PREVIEW;
	
	/**
	 * Mutates the caller's bean before it is serialized into the intent: an empty downloadUrl
	 * becomes RES_DOWNLOAD_URL followed by contentId. The result request code is 100.
	 */
	public static void launchActivity(FragmentActivity activity, int resClassify, ResourcesBean resourceInfo) {
		if(TextUtils.isEmpty(resourceInfo.downloadUrl)) {
			resourceInfo.downloadUrl = HttpActions.RES_DOWNLOAD_URL + resourceInfo.contentId;
		}
		Intent intent = new Intent(activity, ResourcesDetailDefaultActivity.class);
		intent.putExtra("resClassify", resClassify);
		intent.putExtra("resourceInfo", resourceInfo);
		activity.startActivityForResult(intent, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resources_detail_default_activity);
		resourceInfo = (ResourcesBean) getIntent().getSerializableExtra("resourceInfo");
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		// Without the bean nothing below can run, so the screen shows a toast and closes.
		if(resourceInfo == null) {
			ToastUtil.showLongToast(this,"资源信息错误");
			finish();
		}else {
			Log.d("downloadUrl:" + resourceInfo.downloadUrl);
			// The classify value comes from the shared ResourcesFragment.self.currType at creation
			// time.
			resClassify = ResourcesFragment.self.currType;
			initView();
			Fragment fragment = getExtFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
			// A from-type-3 resource without an extension is opened in a browser (see onClick), so
			// its button reads "查看"; this runs after initView and overrides an "打开" label set
			// there.
			if(resourceInfo.getFromType() == 3 && TextUtils.isEmpty(resourceInfo.fileExt)) {
				btnDownload.setText("查看");
			}
			if(resClassify == -1) {
				layoutBottom.setVisibility(View.GONE);
			}
		}
	}
	
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		layoutTop = findViewById(R.id.layout_top);
		layoutBottom = findViewById(R.id.layout_bottom);
		setTitleView();
		
		findViewById(R.id.layout_bottom_myres).setVisibility(View.VISIBLE);
		btnDownload = (Button) findViewById(R.id.btn_download);
		btnMove = (Button) findViewById(R.id.btn_move);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnRename = (Button) findViewById(R.id.btn_rename);
		btnCollection = (Button) findViewById(R.id.btn_collection);
		btnOffline= (Button) findViewById(R.id.btn_offline);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnMove.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnRename.setOnClickListener(this);
		btnCollection.setOnClickListener(this);
		btnOffline.setOnClickListener(this);
		
		// getDownLoadFilePath is also the download target, so a file left by an earlier download
		// makes the button open it instead of fetching again.
		if(isFileExists()) {//文件存在
			btnDownload.setText("打开");
		}
		
		initBtnVisible();
		// Cancelling the progress dialog during a download does not stop it; it asks whether to
		// abandon it.
		setOnDialogCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(isDownloading) {
					showDownloadCancelDialog();
				}
			}
		});
	}
	
	/**
	 * Download and move are visible for every from type. Type 1 adds delete and rename, type 3
	 * adds cancel collection, type 5 adds take offline only when reportedStatus is "6"; all other
	 * types show just download and move.
	 */
	private void initBtnVisible() {
		int resType  = resourceInfo.getFromType();
		if(resType == 1) {
			btnDownload.setVisibility(View.VISIBLE);
			btnMove.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			btnRename.setVisibility(View.VISIBLE);
			btnCollection.setVisibility(View.GONE);
			btnOffline.setVisibility(View.GONE);
		}else if(resType == 2) {
			btnDownload.setVisibility(View.VISIBLE);
			btnMove.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
			btnRename.setVisibility(View.GONE);
			btnCollection.setVisibility(View.GONE);
			btnOffline.setVisibility(View.GONE);
		}else if(resType == 3) {
			btnDownload.setVisibility(View.VISIBLE);
			btnMove.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
			btnRename.setVisibility(View.GONE);
			btnCollection.setVisibility(View.VISIBLE);
			btnOffline.setVisibility(View.GONE);
		}else if(resType == 4) {
			btnDownload.setVisibility(View.VISIBLE);
			btnMove.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
			btnRename.setVisibility(View.GONE);
			btnCollection.setVisibility(View.GONE);
			btnOffline.setVisibility(View.GONE);
		}else if(resType == 5) {
			btnDownload.setVisibility(View.VISIBLE);
			btnMove.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
			btnRename.setVisibility(View.GONE);
			btnCollection.setVisibility(View.GONE);
			if("6".equals(resourceInfo.reportedStatus)) {
				btnOffline.setVisibility(View.VISIBLE);
			}else {
				btnOffline.setVisibility(View.GONE);
			}
		}else  {
			btnDownload.setVisibility(View.VISIBLE);
			btnMove.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
			btnRename.setVisibility(View.GONE);
			btnCollection.setVisibility(View.GONE);
			btnOffline.setVisibility(View.GONE);
		}
	}
	
	private void setTitleView() {
		tvTitle.setText(resourceInfo.getTitleString());
	}
	
	
	private Fragment getExtFragment() {
		// The extension is lowercased first, so "JPG" matches "jpg". mp4 and avi get the video
		// fragment, png, bmp, gif, jpg and jpeg the image fragment; mov, flv, any other extension
		// and a null extension all fall through to the other fragment.
		if(resourceInfo.fileExt!=null) {
			final String file_ext = resourceInfo.fileExt.toLowerCase();
			if (file_ext.equals("mp4")||file_ext.equals("avi")) {
				extType = EXT_VIDEO;
				return ResourcesDetailVideoFragment.newInstance(resourceInfo);
			} else if (file_ext.equals("png")||file_ext.equals("bmp")||file_ext.equals("gif")||file_ext.equals("jpg")||file_ext.equals("jpeg")) {
				extType = EXT_IMAGE;
				return ResourcesDetailImageFragment.newInstance(resourceInfo);
			} else if (file_ext.equals("mov")||(file_ext.equals("flv"))) {
				extType = EXT_OTHER;
				return ResourcesDetailOtherFragment.newInstance(resourceInfo);
			} 
		}
		extType = EXT_OTHER;
		return ResourcesDetailOtherFragment.newInstance(resourceInfo);

	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// While downloading, downloadCancel also deletes the partial file; otherwise only a
		// finished handler is cancelled and the saved file stays.
		if (isDownloading) {
			downloadCancel();
		} else if (mDownloadHandler != null) {
			mDownloadHandler.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_delete:
			showDeleteTipDialog();
			break;
		case R.id.btn_move: {
			// resClassify 0 moves within the catalog tree, passing the current catalog of
			// ResourcesFragment.self as the parent; any other value lets the user pick a course.
			if (resClassify == 0) {
				Intent intent = new Intent(this, MoveFileActivity.class);
				intent.putExtra("contentId", resourceInfo.contentId);
				intent.putExtra("from", resourceInfo.getFromType());
				intent.putExtra("parentContentId", ResourcesFragment.self.getCurCatalogId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ResourcesChooseCourseActivity.class);
				intent.putExtra("ResourcesBean", resourceInfo);
				startActivity(intent);
			}
		}
			break;
			
			// 下载
		case R.id.btn_download:
			// Checked in order: browser case, a download already running (only re-shows the
			// progress dialog), file on disk (opened), otherwise a new download.
			if(resourceInfo.getFromType() == 3 && TextUtils.isEmpty(resourceInfo.fileExt)) {
				openBrowser();
			}else {
				if(isDownloading) {
					showDialog("正在下载");
				}else if(isFileExists()) {//文件存在
					String filePath = resourceInfo.getDownLoadFilePath();
					File file = new File(filePath);
					FileUtil.openFile(this, file);
				}else {
					downLoadFile();
				}
			}
			
			break;
			
		case R.id.btn_rename:
			showRenameDialog();
			break;
			
		case R.id.btn_collection:
			cancelcollects();
			break;
			
		case R.id.btn_offline:
			resourcedown();
			break;
		default:
			break;
		}
	}
	
	private void openBrowser() {
		if(TextUtils.isEmpty(resourceInfo.downloadUrl)) {
			ToastUtil.showLongToast(this, "下载地址为空");
		}else {
			// A relative address gets a fixed site prefix, and the result is stored back into the
			// bean, so later taps reuse the full URL.
			if(!resourceInfo.downloadUrl.startsWith("http")) {
				resourceInfo.downloadUrl  = "http://m.eduyun.cn/" + resourceInfo.downloadUrl;
			}
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(resourceInfo.downloadUrl));
			startActivity(intent);
		}
	}
	/**
	 * 文件是否存在
	 */
	private boolean isFileExists() {
		String filePath = resourceInfo.getDownLoadFilePath();
		File file = new File(filePath);
		return file.exists();
	}
	
	
	/**
	 * 下载资源
	 */
	void downLoadFile() {
		// A new HttpUtils is made for each download; the progress dialog is shown before the
		// request starts and is updated by onLoading.
		String fileName = resourceInfo.getDownLoadFilePath();
		mHttpUtils = new HttpUtils();
		final String filePath = fileName;
		showDialog("正在下载");
		mDownloadHandler = mHttpUtils.download(resourceInfo.downloadUrl, filePath, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Log.d("ResourcesDetailDefaultActivity downLoadFile  onSuccess");
				dismissdialog();
				isDownloading = false;
				File mFile = responseInfo.result;
				// Only a non-null result switches the label to "打开"; isFileExists will then find
				// the file on the next tap.
				if (mFile != null) {
					btnDownload.setText("打开");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("ResourcesDetailDefaultActivity downLoadFile  onFailure");
				ToastUtil.showToast(ResourcesDetailDefaultActivity.this, msg);
				dismissdialog();
				isDownloading = false;
				// The partial file at the target path is removed so isFileExists does not treat an
				// incomplete download as done.
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
			

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// The second setMaximumFractionDigits call wins, so whole percents show: 512 of
				// 2048 bytes is 0.25, shown as "25%".
				NumberFormat percentFormat = NumberFormat.getPercentInstance();
				percentFormat.setMaximumFractionDigits(2);
				percentFormat.setMaximumFractionDigits(0);
				percentFormat.setMaximumIntegerDigits(3);
				percentFormat.setMinimumFractionDigits(0);
				percentFormat.setMinimumIntegerDigits(1);
				// Progress is shown only while the dialog is up, so once the user cancels it the
				// abandon prompt is not covered by progress text.
				if (isDialogShowing()) {
					// When the server gives no total (zero or less), the bean's fileSize is used
					// as the denominator.
					if (total > 0) {
						showDialog("正在下载..." + percentFormat.format((float) current / (float) total));
					} else {
						showDialog("正在下载..." + percentFormat.format((float) current / (float) resourceInfo.fileSize));
					}
				}
			}
			

			@Override
			public void onStart() {
				Log.d("ResourcesDetailDefaultActivity downLoadFile  onStart");
				super.onStart();
				isDownloading = true;
			}
		});
	}
	
	/**
	 * OnEnd closes the dialog only if the screen is not finishing; result "000000" shows success,
	 * posts change type 1 and closes the screen, while any other code shows the server's
	 * resultDesc.
	 */
	private void deleteResource() {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("请稍后");
			}
			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, error);
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing())
					dismissdialog();
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.optString("result").equals("000000")){
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "删除成功");
							notifyResourcesChange(1);
							finish();
						}else{
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  jsonObject.optString("resultDesc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "删除失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "删除失败");
				}
			}

		});
		// The body sends uid, diskType "0" and a one-element contentIds array; a failure while
		// building it is only printed, and the request is still sent.
		JSONObject params = new JSONObject();
		try {
			params.put("uid", jyUser.getPersonid());
			params.put("diskType", "0");
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(resourceInfo.contentId);
			params.put("contentIds", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.RES_REMOVE_CATALOG, params);
	}
	
	/**
	 * Does nothing once the handler is null; clearing it makes a second call, such as from
	 * onDestroy after the abandon dialog, a no-op.
	 */
	private void downloadCancel() {
		if (mDownloadHandler != null) {
			dismissdialog();
			mDownloadHandler.cancel();
			mDownloadHandler = null;
			isDownloading = false;
			deleteFile();
		}
	}
	
	/**
	 * Deletes the file at the download target path if it exists; an empty path is skipped.
	 */
	private void deleteFile() {
		String saveFilePath = resourceInfo.getDownLoadFilePath();
		if(!TextUtils.isEmpty(saveFilePath)) {
			File mf = new File(saveFilePath);
			if(mf.exists())
				mf.delete();
		}
	}
	
	private void showDownloadCancelDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		// The left button abandons the download; the right one keeps it and re-shows the progress
		// dialog, which the cancel had dismissed, if the download is still running.
		dialogBuilder.withTitle("正在下载资源，确定放弃下载吗？").withMessage(null)
				.withDividerColor(null)
				.withButtonLeftText("放弃下载").withButtonRightText("继续下载")
				.setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						downloadCancel();
					}
				}).setButtonRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						if (isDownloading) {
							showDialog("正在下载");
						}
					}
				}).show();
		// Set after show; tapping outside does not close this prompt.
		dialogBuilder.isCancelableOnTouchOutside(false);
	}
	
	
	

	private void showDeleteTipDialog() {
		String titleStr = "确定删除该资源?";
		// Folders get their own confirmation title; the delete request is the same either way.
		if (resourceInfo.isFolder) {
			titleStr = "确定删除该文件夹?";
		}
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle(titleStr).withMessage(null).withDividerColor(null).withButtonLeftText("删除")
				.withButtonRightText("取消").setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						deleteResource();
					}
				}).setButtonRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();

		dialogBuilder.isCancelableOnTouchOutside(false);
	}
	
	/**
	 * Subscribers of the default EventBus receive a Bundle with ResourcesChanged true and
	 * ChangedType: 1 after delete or rename, 2 after a collection is cancelled, 3 after taking a
	 * resource offline.
	 */
	private void notifyResourcesChange(int changedType) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("ResourcesChanged", true);
		bundle.putInt("ChangedType", changedType);
		EventBus.getDefault().post(bundle);
	}
	
	
	private void showRenameDialog() {
		final AlertDialog renameDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is set; clearing FLAG_ALT_FOCUSABLE_IM
		// lets the EditText raise the soft keyboard inside an AlertDialog.
		renameDialog.show();
		Window window = renameDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.resources_rename_dialog);
		final EditText editText = (EditText) window.findViewById(R.id.et_name);
		window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				renameDialog.dismiss();
			}
		});
		final Button okBtn = (Button) window.findViewById(R.id.btn_ok);
		// The field is still empty here, so OK starts disabled; setText below runs after the
		// watcher is added, which then enables OK and shows the clear button.
		if (editText.getText().toString().isEmpty()) {
			okBtn.setEnabled(false);
		} else {
			okBtn.setEnabled(true);
		}
		final ImageButton clearBtn = (ImageButton) window.findViewById(R.id.clear);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

				if (s != null && s.length() > 0) {
					okBtn.setEnabled(true);
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					okBtn.setEnabled(false);
					clearBtn.setVisibility(View.GONE);
				}
			}
		});
		
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String newName = editText.getText().toString();
				// Empty names and names whose last dot is at index 0, such as ".pdf", are
				// rejected, then names with special characters or emoji. A valid name equal to the
				// current title closes the dialog without a request.
				if(TextUtils.isEmpty(newName) ||(newName.lastIndexOf(".")==0 )) {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "名称不能为空，请重新输入");
				}else if(EduTextUtil.containsUnChar(newName) || EduTextUtil.containsEmoji(newName)) {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "名称中不能包含特殊字符");
				}else {
					renameDialog.dismiss();
					if (!newName.equals(resourceInfo.title)) {
						renameResource(newName);
					}
				}
			}
		});
		
		// Only the base name is preselected: for "notes.pdf" the dot is at 5, so "notes" is
		// selected. Folders, and names with no dot after index 0, select the whole text.
		int pointend = resourceInfo.getTitleString().lastIndexOf(".");
		editText.setText(resourceInfo.getTitleString());

		if (resourceInfo.isFolder) {
			editText.setSelection(0, resourceInfo.getTitleString().length());
		} else {
			if (pointend > 0) {
				editText.setSelection(0, pointend);
			} else {
				editText.setSelection(0, resourceInfo.getTitleString().length());
			}
		}
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = renameDialog.getWindow().getAttributes();
		// The dialog takes 90% of the display width, e.g. 972 px on a 1080 px display.
		p.width = (int) (d.getWidth() * 0.9);
		renameDialog.getWindow().setAttributes(p);
		// The keyboard is shown after a 200 ms delay, once the dialog window is up.
		InputMethodUtil.showInputMethod(this, editText, 200L);
	}
	

	
	
	/**
	 * Success accepts "000000" or "00000". It updates the bean's title and the header and posts
	 * change type 1, but keeps the screen open.
	 */
	private void renameResource(final String newName) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}
			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, error);
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing())
					dismissdialog();
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.optString("result");
						if(resultCode.equals("000000") || resultCode.equals("00000")){
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "修改成功");
							resourceInfo.title = newName;
							setTitleView();
							notifyResourcesChange(1);
						}else{
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  jsonObject.optString("resultDesc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "修改失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "修改失败");
				}
			}

		});
		// Sent with startJsonLoad, unlike delete's startWorkJSONObjectLoad.
		JSONObject params = new JSONObject();
		try {
			params.put("contentId", resourceInfo.contentId);
			params.put("title", newName);
			params.put("userId", jyUser.getPersonid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.RES_RENAME_RESOURCE, params);
	}
	
	/**
	 * Sends the bean's collectId rather than its contentId; success posts change type 2 and closes
	 * the screen.
	 */
	private void cancelcollects() {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}
			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, error);
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing())
					dismissdialog();
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.optString("result").equals("000000")){
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "取消成功");
							notifyResourcesChange(2);
							finish();
						}else{
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  jsonObject.optString("resultDesc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "取消失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "取消失败");
				}
			}

		});
		JSONObject params = new JSONObject();
		try {
			params.put("userId", jyUser.getPersonid());
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(resourceInfo.collectId);
			params.put("collectIds", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.RES_CANCEL_COLLECTS, params);
	}
	
	/**
	 * Sends only a one-element resourcelist with contentId, no user id; success posts change type
	 * 3 and the screen stays open.
	 */
	private void resourcedown() {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}
			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, error);
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing())
					dismissdialog();
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.optString("result").equals("000000")){
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "下线成功");
							notifyResourcesChange(3);
						}else{
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  jsonObject.optString("resultDesc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "下线失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this,  "下线失败");
				}
			}

		});
		JSONObject params = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(resourceInfo.contentId);
			params.put("resourcelist", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.RES_RESOURCE_DOWN, params);
	}

	/**
	 * Toggles both bars together; the bottom bar comes back only when resClassify is not -1,
	 * matching the hiding in onCreate.
	 */
	public void onAttacher() {
		if (layoutTop.getVisibility() == View.VISIBLE) {
			layoutTop.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
		} else {
			layoutTop.setVisibility(View.VISIBLE);
			if(resClassify != -1) {
				layoutBottom.setVisibility(View.VISIBLE);
			}
			
		}
	}

}
