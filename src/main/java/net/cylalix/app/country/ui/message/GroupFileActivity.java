/*
 * Shows a group chat's shared files in a pull-to-refresh list and opens a preview when an entry is
 * tapped. loadData fetches page 1 from the group file list endpoint, Gson turns the JSON into a
 * GroupFileList, and setListData refills groupList and notifies ListAdapter. Further pages are
 * requested by the AbstractAutoLoadAdapter base through getMap, computeUrl and loadMoreItem. Those
 * calls share the activity's groupId and orderBy, so paging keeps the current group and sort
 * order. The add button opens a popup menu whose entries change orderBy and reload from page 1,
 * while a shadow layout dims the screen until the popup closes.
 */
package net.cylalix.app.country.ui.message;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.GroupFile;
import net.cylalix.app.country.entity.GroupFileList;
import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.entity.ResourceEntity;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.ui.app.OnlinePreViewActivity;
import net.cylalix.app.country.ui.work.GuidancePreviewActivity;
import net.cylalix.app.country.ui.work.WorkExtraUtil;
import net.cylalix.app.country.utils.FileUtil;
import net.cylalix.app.country.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.country.widget.AutoLoadListView;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/**
 * 群文件
 */
public class GroupFileActivity extends SwipeBackActivity implements View.OnClickListener{
	
	/**
	 * Read in initUI from the "chatId" intent extra, then sent as the groupId parameter by both
	 * the first-page request and the paging requests.
	 */
	private String groupId = "";
	/**
	 * Download endpoint prefix; callers append a fezo id, then a fileName query parameter.
	 */
	private final static String RESOURCE_FEZO_URL = "http://open.service.example/edu_messenger/appFile/downloadFile?fezoId=";
	private final static String URL_RESOURCE_GROUP_FILE_LIST = "http://open.service.example/edu_messenger/appFile/getAppFileList";

	private TextView title;
	private ImageButton leftBtn;
	private ImageButton mRightBtn;

	private RelativeLayout mShadow;

	private PullToRefreshAutoLoadListView pullToRefreshListView;

	private AutoLoadListView listView;
	private ListAdapter adapter;
	/**
	 * Sort key shared by loadData and ListAdapter.getMap, so later pages keep the order chosen in
	 * the popup menu. The menu sets it to create_time, file_type or creator_id.
	 */
	private String orderBy = "create_time";
	/**
	 * Rows handed to ListAdapter; setListData clears and refills this same list rather than
	 * replacing it.
	 */
	private List<GroupFile> groupList = new ArrayList<GroupFile>();
	
	private PopupWindow mFilterPopupWindow;
	private ListView mExpandListView;
	private DownloadManager mDownloadManager;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		setContentView(R.layout.group_file_view);
		
		// initUI runs after setContentView because every findViewById in it needs the inflated
		// layout.
		initUI();
	}

	private void initUI(){
		groupId = getIntent().getStringExtra("chatId");
		
		title = (TextView) findViewById(R.id.title);
		title.setText("群文件");
		
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		mRightBtn = (ImageButton) findViewById(R.id.rightBtn);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setImageResource(R.drawable.icon_pop_add_selector_for_group_file);//设置群文件页面特有图标
		mRightBtn.setOnClickListener(this);	
		
		mShadow = (RelativeLayout) findViewById(R.id.layout_shadow);
		
		pullToRefreshListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<AutoLoadListView> refreshView) {
						// Passes false because the pull header already shows progress, so no
						// dialog opens; loadData then calls onRefreshComplete when the request
						// succeeds or fails.
						loadData(false);
					}
				});
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new ListAdapter(
				GroupFileActivity.this,
				(groupList == null ? new ArrayList<GroupFile>() : groupList));
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GroupFile groupFile = (GroupFile) parent.getAdapter().getItem(position);
				
				// Type is numeric text: "1" opens an image preview, "2" a document preview, and an
				// empty or other numeric value does nothing.
				String type = groupFile.getType();

				if(!TextUtils.isEmpty(type)) {
					if(1 == Integer.parseInt(type)) {//图片
						ResourceEntity entity = new ResourceEntity();
						String thunbnails = groupFile.getThumbnailFezoIds();
						
						if(TextUtils.isEmpty(thunbnails)){
							Toast.makeText(GroupFileActivity.this, "暂无预览", Toast.LENGTH_SHORT).show();
							return;
						}
							
						// The thumbnail field arrives as a bracketed list, e.g. "[a1, b2]" becomes
						// "a1, b2", then the comma tokenizer and trim give "a1" and "b2".
						thunbnails = thunbnails.replaceAll("\\[", "").replaceAll("\\]", "");	

						StringTokenizer stk = new StringTokenizer(thunbnails, ",");
						List<String> imageList = new ArrayList<String>();
						int i = 0;
						while(stk.hasMoreTokens()){
							String s = stk.nextToken().trim();
							
							// Each thumbnail id becomes a download URL that also carries that id
							// in its fileName parameter.
							imageList.add(RESOURCE_FEZO_URL + s + "&fileName=" + s + "_"+ i);
						}
						
						
						// Covers a field such as "[]", which is non-empty before stripping but
						// yields no tokens after it.
						if(0 >= imageList.size()) {
							Toast.makeText(GroupFileActivity.this, "暂无预览", Toast.LENGTH_SHORT).show();
							return;
						}
						
						String fileName = groupFile.getFileName();
						
						fileName = TextUtils.isEmpty(fileName) ? "" : fileName;
						// Drops only the last extension to form the preview title, e.g.
						// "report.v2.png" becomes "report.v2"; a name with no dot stays as it is.
						fileName = (fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
						
						entity.setImageList(imageList);
						entity.setResourceName(fileName);
						
						Intent intent = new Intent(GroupFileActivity.this, OnlinePreViewActivity.class);
						intent.putExtra("res", entity);
						
						startActivity(intent);
					} else if(2 == Integer.parseInt(type)) {
						GuidanceExtraBean bean = new GuidanceExtraBean();
						
						String fileName = groupFile.getFileName();
						String fileId = groupFile.getFileId();
						
						bean.setResourceId(fileId);
						bean.setResourceName(fileName);
						bean.setResourceSize(groupFile.getFileSize());
						bean.setResourceExt(groupFile.getExtName());
						bean.setDownloadUrl(groupFile.getFileDownUrl());
						bean.setFileUrl(groupFile.getFileViewUrl());
						
						
						// The local copy is expected at the guidance folder plus fileId glued
						// directly to fileName, e.g. id "42" and "plan.doc" give ".../42plan.doc".
						// Whether that file exists is passed on to GuidancePreviewActivity.launch.
						String filePath = FileUtil.getWorkGuidanceFilePath()
								+ File.separator + fileId + fileName;
						boolean isExist = FileUtil.checkFileExist(filePath);
						
						GuidancePreviewActivity.launch(GroupFileActivity.this, bean,
								isExist, true);						
					}
				}

			}
		});
	
		// The first load shows a dialog, since no pull gesture is in progress yet.
		loadData(true);
		
	}
	
	/**
	 * Replaces the whole list with the returned page rather than appending, which suits loadData
	 * because it always asks for page 1.
	 */
	private void setListData(GroupFileList groupFileList) {
		List<GroupFile> _list = groupFileList.getRows();
		
		// A null or empty row list leaves the rows already shown in place and only shows a toast.
		if(null != _list && _list.size() > 0) {
			groupList.clear();
			groupList.addAll(_list);
			adapter.notifyDataSetChanged();
			// A short first page is the whole list: else the list, at its end, loads page 1 again.
			if (_list.size() < AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE) {
				adapter.setNoMoreData();
			}
		} else {
			Toast.makeText(GroupFileActivity.this, "暂无文件", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the first page for the current groupId and orderBy. dialogShow picks the progress
	 * indicator: true for the initial load and menu reloads, false for pull-to-refresh.
	 */
	private void loadData(final boolean dialogShow) {
		AjaxParams params = new AjaxParams();
		
		params.put("groupId", groupId);
		params.put("orderBy",  orderBy);//"create_time"
		params.put("type", "all");
		// Always page 1; pages after it are requested by ListAdapter.getMap as the user scrolls.
		params.put("page", "1");
		params.put("rows", "20");
		
		FinalHttp http = new FinalHttp();
		http.post(URL_RESOURCE_GROUP_FILE_LIST, params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						if (dialogShow) {
							showDialog();
						}

					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);

					}

					@Override
					public void onSuccess(String t) {
						Log.d(t);
						// Closes whichever indicator was started, the dialog or the
						// pull-to-refresh header, so neither stays up after the response.
						if(dialogShow) {
							dismissdialog();
						} else {
							pullToRefreshListView.onRefreshComplete();
						}
						
						android.util.Log.d("T9", " t = " + t);
						
						// An empty body is ignored. Malformed JSON is caught and printed, and the
						// current list stays as it was.
						if(!TextUtils.isEmpty(t)) {
							Type type = new TypeToken<GroupFileList>() {
							}.getType();
							try {
								Gson gson = new Gson();
								GroupFileList groupFileList = (GroupFileList) gson
										.fromJson(t, type);
								if (groupFileList != null) {
									setListData(groupFileList);
								}

							} catch (JsonSyntaxException e) {
								e.printStackTrace();

							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Failure closes the same indicator as success, so a failed pull does not
						// leave the header spinning.
						if(dialogShow) {
							dismissdialog();
						} else {
							pullToRefreshListView.onRefreshComplete();
						}
						
						Toast.makeText(GroupFileActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();

					}

				});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			this.finish();
			break;
		case R.id.rightBtn://点击加号

			initFilterMenu();
			break;
		default:
			break;
		}
	}
	
	/**
	 *初始化菜单 
	 */
	private void initFilterMenu() {
		// The dim overlay is shown before the popup appears; every path that closes the popup
		// hides it again.
		mShadow.setVisibility(View.VISIBLE);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View menuView = layoutInflater.inflate(
				R.layout.popup_window_message, null);

		mExpandListView = (ListView) menuView.findViewById(R.id.listView1);
		mExpandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Closes the menu before reloading, so the dialog started by loadData is not
				// covered by the popup.
				if(null != mFilterPopupWindow) {
					mFilterPopupWindow.dismiss();
					mShadow.setVisibility(View.GONE);
				}

			
				// Positions follow the label order in orderAdapter.name: time, type, user.
				switch (position) {
				
				case 0://按时间显示
					orderBy = "create_time";
					loadData(true);
					break;
				case 1://按类型	
					orderBy = "file_type";	
					loadData(true);
					break;
				case 2://按人名
					orderBy = "creator_id";
					loadData(true);
					break;

				default:
					break;
				}
								
			}
		});

		mExpandListView.setAdapter(new orderAdapter());
		mFilterPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Menu or Back, without key repeat, closes the popup. Returning false lets the key event
		// continue to other handlers.
		mExpandListView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
					if (null != mFilterPopupWindow && mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss(); 
						mShadow.setVisibility(View.GONE);
					}

				}
				return false;
			}
		});

		mFilterPopupWindow.setTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		// An ACTION_UP outside the list's hit rectangle closes the menu. The rectangle is in the
		// list's parent coordinates and is compared with the touch point on menuView.
		menuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				ListView v1 = (ListView) menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect r = new Rect();
				v1.getHitRect(r);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!r.contains(x, y)) {
						if (null != mFilterPopupWindow && mFilterPopupWindow.isShowing()) {
							mFilterPopupWindow.dismiss();
							mShadow.setVisibility(View.GONE);
						}
					}
				}
				// Returning true consumes every touch on the menu background, including those
				// inside the list bounds.
				return true;
			}
		});

		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mFilterPopupWindow.update();
		// Hides the shadow however the popup closes, including an outside touch that none of the
		// listeners above handles.
		mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
					mShadow.setVisibility(View.GONE);
			}
		});
		
		// The popup opens below the add button that triggered it.
		mFilterPopupWindow.showAsDropDown(mRightBtn);
	}
	
	/**
	 * Binds GroupFile rows to item views. Its overrides supply the base class with the request
	 * URL, the per-page parameters and the parsing of each further page.
	 */
	public class ListAdapter extends AbstractAutoLoadAdapter<GroupFile> {

		private Context mContext;

		public ListAdapter(Context context,
				List<GroupFile> objects) {
			super(context, objects);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final GroupFile groupFile = (GroupFile) getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.group_file_new_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.photo);//文件类型
				holder.name = (TextView) convertView
						.findViewById(R.id.name);//文件名
				holder.infos = (TextView) convertView
						.findViewById(R.id.content);//文件大小
				holder.time = (TextView) convertView.findViewById(R.id.time);//时间
				holder.from = (TextView) convertView.findViewById(R.id.from);//"来自",
				holder.fromName = (TextView)convertView.findViewById(R.id.sendName);//来自XXX

				convertView.setTag(holder);
			} else {
				// A recycled row first gets the neutral icon, then the extension check below sets
				// the icon for this row.
				holder = (ViewHolder) convertView.getTag();
				holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_none));
			}
			String fezoId = groupFile.getFezoId();
			
			
			String ext = groupFile.getExtName();
			android.util.Log.d("T9"," ext = " + ext);
			
			long size = groupFile.getFileSize();
			holder.infos.setText(WorkExtraUtil.formetFileSize(size));
			
			long createTime = groupFile.getCreateTime();
			holder.time.setText(formatTime(createTime));
			
			final String fileName = groupFile.getFileName();			
			holder.name.setText( TextUtils.isEmpty(fileName) ? "" : fileName );//文件名
			
			String fromName = groupFile.getCreatorName();
			// An empty creator name hides both the "from" label and the name, so no bare label is
			// shown.
			if(!TextUtils.isEmpty(fromName)) {
				holder.from.setVisibility(View.VISIBLE);
				holder.fromName.setVisibility(View.VISIBLE);
				holder.fromName.setText(fromName);
			} else {
				holder.from.setVisibility(View.GONE);
				holder.fromName.setVisibility(View.GONE);
			}
			
			final String extName = groupFile.getExtName();
			// Matching is exact and case-sensitive, so "PDF" or a null extension falls through to
			// the generic icon.
			if("ppt".equals(extName) || "pptx".equals(extName)) {			
				holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_ppt));
			} else if("doc".equals(extName) || "docx".equals(extName)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_doc));
			} else if("xls".equals(extName) || "xlsx".equals(extName)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_xls));		
			} else if("pdf".equals(extName)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_pdf));	
			} else if("html".equals(extName)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_html));	
			} else if("txt".equals(extName)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_txt));
			} else if("zip".equals(extName)) {
				holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_zip));
			}  else { // other
				holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_work_extra_other));	
			}
			
			
			
			return convertView;
		}

		
		/**
		 * 自定义下载
		 */
		@SuppressLint("NewApi")
		private void downLoad(String id,String filename,String fileExtName){
		

			String filenameUnicode = "";
			try {
				filenameUnicode = new String(filename.getBytes(),"Unicode");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String uriStr = RESOURCE_FEZO_URL + id + "&fileName=" + filenameUnicode;
			
			Uri uri = Uri.parse(uriStr);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
			
			if (Build.VERSION.SDK_INT > 10) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			request.setVisibleInDownloadsUi(true);
			request.setDestinationInExternalPublicDir("download", filename);
			request.setDescription(filename);
			
	
			final long refernece = mDownloadManager.enqueue(request);
		
			IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			BroadcastReceiver receiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					if (refernece == myDwonloadID) {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(refernece);
						Cursor cur = mDownloadManager.query(query);
						if (cur != null && cur.moveToFirst()) {
							int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
							if (cur.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
								Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();								
							} else if (cur.getInt(columnIndex) == DownloadManager.STATUS_FAILED) {
								Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			};
			registerReceiver(receiver, intentFilter);
			
		
		}
		
		/**
		 * Returns month and day only, e.g. a timestamp on 5 March becomes "03-05", in the device's
		 * default time zone. The full-date round trip gives the same day; a parse failure returns
		 * "".
		 */
		private String formatTime(long time) {
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			String changeTime = "";
			try {
				changeTime = formatter.format(date);
				date = formatter.parse(changeTime);
				changeTime = sdf.format(date);
	
			} catch (ParseException e) {
				e.printStackTrace();
			}
		
			return changeTime;
		}
		
		class ViewHolder {
			ImageView image;
			TextView name;
			TextView infos;
			TextView time;
			TextView from;
			TextView fromName;
		}

		@Override
		protected Map<String, String> getMap(int totalCount) {
			// The page number comes from the count already loaded, e.g. 40 rows with a page size
			// of 20 give 40 / 20 + 1 = 3.
			int page = totalCount / AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE
					+ 1;
			
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("groupId", groupId);
			params.put("orderBy",  orderBy);//"create_time"
			params.put("page", ""+page);
			// rows stays "20", the same page size as the first-page request in loadData.
			params.put("rows", "20");
			
			return params;
		}

		@Override
		public String computeUrl() {
			
			return URL_RESOURCE_GROUP_FILE_LIST;
		}

		@Override
		public List<GroupFile> loadMoreItem(String string) {
			if (!TextUtils.isEmpty(string)) {
				Type type = new TypeToken<GroupFileList>() {
				}.getType();
				try {
					Gson gson = new Gson();
					GroupFileList groupFileList = (GroupFileList) gson
							.fromJson(string, type);
					if (groupFileList != null) {
						List<GroupFile> list = groupFileList
								.getRows();
						if (list != null && list.size() > 0) {
							return list;
						}
					}
				} catch (JsonSyntaxException e) {
					return new ArrayList<GroupFile>();
				}
			}
			return new ArrayList<GroupFile>();
		}

	}
	
	public class orderAdapter extends BaseAdapter {

		/**
		 * Label order must match the position switch in initFilterMenu's item listener.
		 */
		public String[] name = { "按时间", "按类型", "按用户"};

		@Override
		public int getCount() {
			return name.length;
		}

		@Override
		public Object getItem(int position) {
			return name[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row view and its holder when the list supplies one; otherwise it inflates the
		 * menu row and tags it with a new holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GroupFileActivity.this).inflate(
						R.layout.pop_group_file_adapter, null);

				holder.orderName = (TextView) convertView.findViewById(R.id.btnname);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.orderName.setText(name[position]);
			return convertView;
		}

		class ViewHolder {
			public TextView orderName;
		}
	}

}
