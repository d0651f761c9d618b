/*
 * Lets the user pick one of eleven resource categories for a batch of files passed in the intent.
 * A teacher whose subject list parses to at least one entry is sent on to a region-selection
 * screen; everyone else uploads the files here, one at a time. Each file takes two requests:
 * UploadAttachmentFileManager sends the file, then createContent posts a JSON record built from
 * the server reply and from ResourcesFragment.self's current catalog or textbook state.
 * UploadCloudListener then removes the finished path from filePaths and starts the next, so
 * filePaths works as the queue and mLoading as the shared flag that halts the chain. When the
 * queue empties, the activity returns RESULT_OK and posts a Bundle on EventBus.
 */
package net.cylalix.app.country.ui.resources;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.TeacheSubject;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.manager.TeacheSubjectlistManager;
import net.cylalix.app.country.manager.UploadAttachmentFileManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.work.UploadDialog;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.SimpleBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建资源 选择资源分类
 */

public class ChooseContentTypeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * List position plus one is the contentType code sent to the server, so the order of entries
	 * matters.
	 */
	private List<String> contentTypeList;
	private Button btnUpload;
	private ListView listview;
	private TypeAdapter adapter;
	/**
	 * Starts on the first category; the adapter highlights whichever row this index names.
	 */
	private int selectedIndex = 0;
	private JyUser jyUser;
	
	/**
	 * Request code for the region screen; onActivityResult reacts only to this code.
	 */
	private static final int REQUEST_RES_TYPE = 2;
	/**
	 * When true, the button reads "下一步" and hands off to the region screen instead of uploading.
	 */
	private boolean needChooseClass = false;
	
	/**
	 * Paths still to upload; the head is removed only after its record is created, so a failed
	 * file stays at the front.
	 */
	private ArrayList<String> filePaths;
	private UploadDialog mUploadDialog;
	/**
	 * Set when a batch starts and cleared on failure, cancel or end; upLoadFile and createContent
	 * return early when it is false, so replies that arrive after a cancel do nothing.
	 */
	private boolean mLoading;
	/**
	 * One-based number of the file shown in the progress dialog.
	 */
	private int mCurrentUploadCount = 1;
	UploadAttachmentFileManager uploadAttachmentFileManager;
	int resourcesType;
	private String textBookPath;
	private String chapterPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resources_choose_contenttype_activity);

		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		// Must run before the adapter is built, because TypeAdapter hands contentTypeList to its
		// superclass.
		initListData();
		adapter = new TypeAdapter(this);
		resourcesType = getIntent().getIntExtra("resType", 0);
		textBookPath = getIntent().getStringExtra("textbook");
		chapterPath = getIntent().getStringExtra("chapter");
		
		filePaths = getIntent().getStringArrayListExtra("fileList");

		// Choosing a class is needed only for a teacher with a non-empty subject string that
		// parses to at least one TeacheSubject.
		if(UserType.TEACHER.toString().equals(jyUser.getUsertype())) {
			String teachsubjectlist= jyUser.getTeachesubjectlist();
			if(!TextUtils.isEmpty(teachsubjectlist)){//老师并且教的班级大于0
				List<TeacheSubject> TeachSub = TeacheSubjectlistManager.paserTeachesubjects(teachsubjectlist);
				if(TeachSub.size() > 0){
					needChooseClass = true;
				}
			}
		}
		initView();
	}

	private void initListData() {
		contentTypeList = new ArrayList<String>();
		contentTypeList.add("教学素材");
		contentTypeList.add("教学课件");
		contentTypeList.add("网络课程");
		contentTypeList.add("虚拟仿真系统");
		contentTypeList.add("教育游戏");
		contentTypeList.add("教学案例");
		contentTypeList.add("数字图书");
		contentTypeList.add("数字教材");
		contentTypeList.add("教学工具");
		contentTypeList.add("学习网站");
		contentTypeList.add("量规集");
	}

	private void initView() {
		btnUpload = (Button) findViewById(R.id.btn_upload);

		findViewById(R.id.leftBtn).setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listView);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the already selected row does nothing; any other row moves the highlight
				// and redraws the list.
				if (position != selectedIndex) {
					selectedIndex = position;
					adapter.notifyDataSetChanged();
				}
			}
		});
		if (needChooseClass) {
			btnUpload.setText("下一步");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftBtn:
				finish();
				break;
			case R.id.btn_upload:
				if (needChooseClass) {
					startChooseUploadRegionActivity();
				} else {
					// Guards the selection index before a local upload; only indexes 0 to 10 are
					// valid.
					if(selectedIndex < 0 || selectedIndex >= contentTypeList.size()){
						ToastUtil.showLongToast(ChooseContentTypeActivity.this, "请选择资源上传类型");
					}else {
						upLoadResources();
					}
				}
			break;
			default:
			break;
		}
	}

	/**
	 * Removes the finished path and returns the new head, or "" once the queue is empty; callers
	 * treat "" as the end of the batch. Example: [a, b] minus a gives b; [b] minus b gives "".
	 */
	private String getNextFilePath(String prePath) {
		filePaths.remove(prePath);
		return filePaths.size() == 0 ? "" : filePaths.get(0);
	}

	private void upLoadResources() {
		int size = filePaths.size();
		// With no files there is nothing to send, so the screen shows a toast and closes.
		if (size == 0) {
			Toast.makeText(this, "请选择上传的资源图片", Toast.LENGTH_LONG).show();
			finish();
		} else {
			mUploadDialog = new UploadDialog(this,
					R.style.NewLoading);
			mUploadDialog.show();
			// The counter is reset for each batch, so a retry after a failure counts again from
			// one.
			mCurrentUploadCount = 1;
			mUploadDialog.setCurrent(mCurrentUploadCount);
			mUploadDialog.setTotal(size);
			// Back hides the progress dialog and asks for confirmation; returning false lets the
			// key event go on to default handling.
			mUploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK){
						dialog.dismiss();
						showInterruptDialog();
					}
					return false;
				}
			});
			// Disabled so a second batch cannot start while this one runs.
			btnUpload.setEnabled(false);
			mLoading = true;
			// Only the first file is started here; each later file is chained from
			// UploadCloudListener.
			upLoadFile(filePaths.get(0));
		}
	}

	/**
	 * "取消" shows the progress dialog again. "确定" clears mLoading before cancelling the current
	 * file request, so any reply still in flight is ignored, and then closes the screen.
	 */
	private void showInterruptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前任务正在上传中，您确定要放弃吗?");  
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    	if (mUploadDialog != null) {
		    		mUploadDialog.show();
				}
		    }  
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	mLoading = false;
		    	if (uploadAttachmentFileManager != null) {
		    		uploadAttachmentFileManager.cancel();
				}
		    	finish();
		    }
		});
		builder.show(); 
	}

	private void upLoadFile(String currentPath) {
		if (!mLoading) {
			return;
		}
		// An empty path ends the batch with an error toast and restores the button.
		if (TextUtils.isEmpty(currentPath)) {
			ToastUtil.showLongToast(ChooseContentTypeActivity.this,
					"资源上传异常");
			btnUpload.setEnabled(true);
			mLoading = false;
			mUploadDialog.dismiss();
		} else {
			File file=new File(currentPath);
			JSONObject jsonparms = new JSONObject();
			try {
				jsonparms.put("fileData", file);
				jsonparms.put("userId", jyUser.getPersonid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new manager is made for each file, so cancel() in the interrupt dialog acts on the
			// request now running.
			uploadAttachmentFileManager=new UploadAttachmentFileManager();
			uploadAttachmentFileManager.uploadContentType(file,new UploadCallback(currentPath));
	    }
	}
	
	/**
	 * Tells subscribers to refresh: any EventBus subscriber for Bundle on the default bus receives
	 * a flag createContentSuccess set to true.
	 */
	private void notifyUploadSuccess() {
		//通知资源界面，更新数据
		Bundle data = new Bundle();
		data.putBoolean("createContentSuccess", true);
		EventBus.getDefault().post(data);
	}
	/**
	 * Handles the reply to the record-creation request for one file and either advances the queue
	 * or reports failure.
	 */
	class UploadCloudListener implements AbstractWebLoadManager.OnWebLoadListener<String>{
		private String currentFilePath;

		public UploadCloudListener(String currentPath) {
			currentFilePath = currentPath;
        }

		@Override
        public void OnStart() {

        }

        @Override
        public void OnError(String msg) {
   
        	Log.e("wang", "OnError, msg =" + msg);
			onUploadFailed();
        }

        @Override
        public void OnEnd(String msg) {         
			// Success only when the reply parses and "result" parses to 0; a missing key yields
			// "", which throws NumberFormatException and counts as failure.
			if (msg != null) {
				try {
					String result = new JSONObject(msg).optString("result");
					if (Integer.parseInt(result) == 0) {
						String nextPath = getNextFilePath(currentFilePath);
						// Last file done: close the dialog, return RESULT_OK, and then post the
						// refresh event.
						if (TextUtils.isEmpty(nextPath)) {
							mUploadDialog.dismiss();
							btnUpload.setEnabled(true);
							mLoading = false;
							setResult(RESULT_OK);
							finish();
							notifyUploadSuccess();
						} else {
							// More files remain: reset the progress bar, step the counter, and
							// upload the new head.
							mCurrentUploadCount ++;
							mUploadDialog.setProgress(0.0F);
							mUploadDialog.setCurrent(mCurrentUploadCount);
							upLoadFile(nextPath);
						}
					} else {
						onUploadFailed();
					}
				} catch (JSONException e) {
					onUploadFailed();
				} catch (NumberFormatException e) {
					onUploadFailed();
				}
			} else {
				onUploadFailed();
			}
        }
	}

	/**
	 * Handles the file-transfer step; on success it passes the response body to createContent.
	 */
	class UploadCallback extends RequestCallBack<String> {
		private String currentFilePath;

		public UploadCallback(String currentPath) {
			currentFilePath = currentPath;
        }

		@Override
		public void onSuccess(ResponseInfo<String> resp) {
			Log.e("wang", "upLoadFile onSuccess, msg =" + resp.result);
			createContent(currentFilePath, resp.result);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("wang", "onFailure, msg =" + msg);
			onUploadFailed();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isUploading) {
				// The division is done in long arithmetic before widening to float, so fractions
				// are dropped: 512 of 2048 bytes gives 25. A zero percentage is skipped.
				float progress = 100L * current / total;
				Log.d("wang", " progress =" + progress);
				if (progress > 0 ) {
					mUploadDialog.setProgress((int) progress);
				}
			}
		}
	}

	/**
	 * Creates the server record for an uploaded file. The reply must carry fid, title, size and
	 * contentId.
	 */
	private void createContent(String currentPath,String resultStr) {
		if (!mLoading) {
			return;
		}
		String fid = null;
		String title = null;
		String contentId = null;
		File file=new File(currentPath);
		try {
			// getString throws on the first missing key, which leaves contentId null. So a missing
			// size or title also ends in failure, even though size is read only to check that it
			// is there.
			JSONObject resultObj = new JSONObject(resultStr);
			fid = resultObj.getString("fid");
			title = resultObj.getString("title");
			resultObj.getString("size");
			contentId=resultObj.getString("contentId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The local file must still exist when the record is created.
		if (fid != null && contentId != null && file.exists()) {
			JSONObject params = new JSONObject();
			try {
				// Type 0 places the file in the fragment's current catalog, owned by this user,
				// with an empty chapter and textbook. Any other type sends the fragment's current
				// chapter list and textbook list instead.
				if(ResourcesFragment.self.currType==0){
					params.put("treeType", "fileTree");
					params.put("selectCustomFileId",ResourcesFragment.self.getCurCatalogId());
					JSONArray parentCatalogIdList=new JSONArray();
					JSONObject parentCatalogObject=new JSONObject();
					parentCatalogObject.put("id",ResourcesFragment.self.getCurCatalogId());
					parentCatalogObject.put("uid",jyUser.getPersonid());
					parentCatalogIdList.put(parentCatalogObject);
					params.put("parentCatalogIdList",parentCatalogIdList);
					JSONArray chapterArray=new JSONArray();
					params.put("chapter", chapterArray);
					params.put("textbook_list", "");
				}else{
					params.put("treeType", "book");
					JSONArray chapterArray=new JSONArray();
					chapterArray.put(ResourcesFragment.self.getCurTextChapterList());
					params.put("chapter", chapterArray);
					params.put("textbook_list",ResourcesFragment.self.getCurTextbookList());
				}
				params.put("contentId", contentId);
				params.put("fid", fid);
				params.put("userId", jyUser.getPersonid());
				params.put("userName",jyUser.getName());
				params.put("title", title);
				params.put("isFolder",false);
				JSONArray diskTypeArray=new JSONArray();
				diskTypeArray.put(0);
				params.put("diskType", diskTypeArray);
				// Index 0 ("教学素材") is sent as "1", and index 10 as "11".
				params.put("contentType","" + (selectedIndex + 1));//上传资源的分类


			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener is attached before the load starts, so the reply is always handled.
			BaseWebLoadManager mWebLoadMgr = new BaseWebLoadManager();
			mWebLoadMgr.setOnWebLoadListener(new UploadCloudListener(currentPath));
			mWebLoadMgr.startJsonLoad(HttpActions.RES_UPDATE_CONTENT_UPLOAD, params);

		} else {
			onUploadFailed();
		}
	}

	/**
	 * Uses 1024-based units with two forced decimals. For example, 512 gives "512bytes", 1536
	 * gives 1536/1024 = 1.5, which is "1.50KB", and 3145728 gives "3.00MB". Zero or negative sizes
	 * give "".
	 */
	public static String getDataSize(long size) {
        if (size <= 0)
        	return "";
        
        DecimalFormat df = new DecimalFormat("####.00");
        
        if (size < 1024) {
            return size + "bytes";
        } else if (size < 1024 * 1024) {
            float kbsize = size / 1024f;
            return df.format(kbsize) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            float mbsize = size / 1024f / 1024f;
            return df.format(mbsize) + "MB";
        } else if (size >= 1024 * 1024 * 1024){
            float gbsize = size / 1024f / 1024f / 1024f;
            return df.format(gbsize) + "GB";
        } else {
            return "error";
        }
    }
	
	/**
	 * Under one second it returns raw milliseconds. Otherwise it returns mm:ss, or hh:mm:ss once
	 * an hour is reached. Example: 3725000 ms gives 3725 s, 62 min and 1 h, which is "01:02:05";
	 * 65000 ms gives "01:05".
	 */
	public static String getDataTime(long millisecond) {  
        int second = (int) (millisecond / 1000l);  
        int minute = second/60;
        int hour = minute / 60;  
        if(millisecond < 1000) {  
            return millisecond + "ms";  
        } else if (hour > 0) {
        	return String.format("%02d:%02d:%02d", hour, minute % 60,  second % 60); 
        } else {
        	return String.format("%02d:%02d", minute, second % 60); 
        } 
  
    } 
	
	/**
	 * Shows contentTypeList one label per row; the row at selectedIndex gets green text and a
	 * trailing check drawable, and every other row is reset to dark text with no drawable.
	 */
	private class TypeAdapter extends SimpleBaseAdapter<String>{

		public TypeAdapter(Context context){
			super(context,contentTypeList);
		}
		
		@Override
		public int getItemResource() {
			return R.layout.resources_classfication_choose_item;
		}

		@Override
		public View getItemView(int position, View convertView,SimpleBaseAdapter<String>.ViewHolder holder) {
			String claddfication = data.get(position);
			TextView tv = (TextView) holder.getView(R.id.tv);
			tv.setText(claddfication);
			if(selectedIndex == position ){
				tv.setTextColor(0xff45c018);
				Drawable nav_up=getResources().getDrawable(R.drawable.archives_range_select);
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, nav_up, null);
			}else{
				tv.setTextColor(0xff212121);
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			return convertView;
		}
	}


	/**
	 * Returns the text after the last dot, or "" when there is no dot. "a.tar.gz" gives "gz" and
	 * "name." gives "".
	 */
	private String getFileExit(String filename){
		int lastIndex = filename.lastIndexOf(".");
		if(lastIndex < 0 ||lastIndex >= filename.length()){
			return "";
		}
		return filename.substring(lastIndex+1);
	}

	/**
	 * Shared end point for every failure path. It restores the button, clears mLoading and hides
	 * the dialog; filePaths keeps the failed file at its head, so pressing upload again retries
	 * from that file.
	 */
	private void onUploadFailed() {
		ToastUtil.showLongToast(ChooseContentTypeActivity.this,
				"资源上传失败");
		btnUpload.setEnabled(true);
		mLoading = false;
		mUploadDialog.dismiss();
	}

	//进入上传范围选择
	private void startChooseUploadRegionActivity() {
		// Passes on the incoming extras unchanged, together with the chosen category code, which
		// is the selected index plus one.
		Intent intent = new Intent(this,ChooseUploadRegionActivity.class);
		intent.putExtra("resType", resourcesType);
		intent.putExtra("textbook", textBookPath);
		intent.putExtra("chapter", chapterPath);
		intent.putExtra("contentType", "" + (selectedIndex + 1));
		intent.putStringArrayListExtra("fileList", filePaths);
		startActivityForResult(intent, REQUEST_RES_TYPE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful region screen also closes this one with RESULT_OK, so the caller sees the
		// same result as after a local upload.
		if (resultCode == RESULT_OK && requestCode == REQUEST_RES_TYPE) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
}
