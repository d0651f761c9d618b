/*
 * Backs a list of folders and resource files. Each row shows a title, a time, a size and a middle
 * label that depends on the source type, plus an arrow that opens a small popup of actions placed
 * next to it. The popup's entries depend on isFolder and on getFromType (1 to 5). Tapping one
 * either starts another activity or opens a rename or delete dialog, or it sends a cancel-collect
 * or take-offline request. Each request builds a JSON body, carries the user id from mJyUser
 * (except take-offline), and shows a waiting dialog while it runs. On success it edits the
 * matching bean in dataList (rename changes its title, the others remove it) and calls
 * notifyDataSetChanged to redraw.
 */
package net.cylalix.app.country.ui.resources.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.resources.MoveFileActivity;
import net.cylalix.app.country.ui.resources.ResourcesChooseCourseActivity;
import net.cylalix.app.country.ui.resources.ResourcesFragment;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;
import net.cylalix.app.country.utils.DisplayUtil;
import net.cylalix.app.country.utils.EduTextUtil;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.InputMethodUtil;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.SimpleBaseAdapter;
import net.cylalix.app.country.widget.SimpleViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesAdapter extends ArchivesAutoLoadAdapter<ResourcesBean>{

	/**
	 * Rows being shown: getCount, getItem and getView read it, and successful delete,
	 * cancel-collect and take-offline requests remove from it in place. The constructor also
	 * passes this same list to the superclass, but setList replaces only this field.
	 */
	private List<ResourcesBean> dataList;

	private BaseActivity context;
	/**
	 * Read once from EyuApplication under the key "eyu.user"; its person id is sent as userId or
	 * uid by rename, delete and cancel-collect.
	 */
	private JyUser mJyUser;

	/**
	 * The action popup that is open now; showExpandDialog creates a new one for each arrow tap and
	 * onDismiss sets it back to null, which is why ExpandAdapter checks for null before
	 * dismissing.
	 */
	Dialog expandDialog;
	/**
	 * The up rotation plays on the arrow when its popup opens and the down rotation plays when the
	 * popup is dismissed.
	 */
	private Animation spinner_up;
	private Animation spinner_down;
	
	public ResourcesAdapter(BaseActivity context, List<ResourcesBean> list){
		super(context,list);
		this.dataList = list;
		this.context = context;
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		spinner_up = AnimationUtils.loadAnimation(context, R.anim.spinner_rotate_up);
		spinner_down = AnimationUtils.loadAnimation(context, R.anim.spinner_rotate_down);
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}


	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public ResourcesBean getItem(int arg0) {
		return dataList.get(arg0);
	}

	/**
	 * Swaps the list reference and redraws; later removals by the request callbacks act on the new
	 * list.
	 */
	public void setList(List<ResourcesBean> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ResourcesBean resInfo = (ResourcesBean) dataList.get(position);
		SimpleViewHolder viewHolder = SimpleViewHolder.get(context, convertView,parent, R.layout.item_resources);
		final View top_view = viewHolder.getView(R.id.top_view);
		final View bottom_line = viewHolder.getView(R.id.bottom_line);
		TextView tvTitle = (TextView) viewHolder.getView(R.id.tv_title);
		TextView tv_left = (TextView) viewHolder.getView(R.id.tv_left);
		TextView tv_middle = (TextView) viewHolder.getView(R.id.tv_middle);
		TextView tv_right = (TextView) viewHolder.getView(R.id.tv_right);
		ImageView iv_arrow = (ImageView) viewHolder.getView(R.id.iv_arrow);
		ImageView icon = (ImageView) viewHolder.getView(R.id.iv_icon);
		View layout_attr =viewHolder.getView(R.id.layout_attr) ;
		
		tvTitle.setText(resInfo.getTitleString());
		tv_left.setText(resInfo.createTimeStr);
		// Folders show the attribute row only when createTimeStr is non-empty and never show a
		// middle label or size; files always show the attribute row with their size on the right.
		if(resInfo.isFolder){
			if(TextUtils.isEmpty(resInfo.createTimeStr))
			{
				layout_attr.setVisibility(View.GONE);
			}else{
				layout_attr.setVisibility(View.VISIBLE);
			}
			tv_middle.setVisibility(View.GONE);
			tv_right.setVisibility(View.GONE);
		}else{
			layout_attr.setVisibility(View.VISIBLE);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText(resInfo.getFileSizeStr());
			// Middle label by source type: 1 and 3 hide it, 2 shows the price, 4 the accept
			// status, 5 the released status; any other value leaves tv_middle's visibility and
			// text as the view already had them.
			int type = resInfo.getFromType();
			if(type == 1){
				tv_middle.setVisibility(View.GONE);
			}else if(type == 2){
				//显示价格
				tv_middle.setVisibility(View.VISIBLE);
				
				// A null or empty price, or the literal text "null", is shown as "价格：0.0"; a price
				// of "12.5" is shown as "价格：12.5".
				if (TextUtils.isEmpty(resInfo.price)||resInfo.price.equals("null")) {
					
					tv_middle.setText("价格："+ "0.0"  );
					
				}else {

					tv_middle.setText("价格："+ resInfo.price );
				}
				
			}else if(type == 3){
				tv_middle.setVisibility(View.GONE);
			}else if(type == 4){
				tv_middle.setVisibility(View.VISIBLE);
				tv_middle.setText(resInfo.getAcceptStatusString());
			}else if(type == 5){
				tv_middle.setVisibility(View.VISIBLE);
				tv_middle.setText(resInfo.getReleasedStatusString());
			}
		}
		
		// The top spacer appears only above the first row and the bottom line is hidden on the
		// last row, so with three rows the spacer shows on row 0 and lines show under rows 0 and
		// 1.
		if(position == 0)
			top_view.setVisibility(View.VISIBLE);
		else
			top_view.setVisibility(View.GONE);
	
		if(position == getCount()-1){
			bottom_line.setVisibility(View.GONE);
		}else{
			bottom_line.setVisibility(View.VISIBLE);
		}
		
		int fromType = resInfo.getFromType();
		if(fromType == 2){
			iv_arrow.setVisibility(View.VISIBLE);
		}else{
			iv_arrow.setVisibility(View.VISIBLE);
		}
		icon.setBackgroundResource(resInfo.getResourceIcon());
		
		// The listener is set again on every bind so that it captures this position's resInfo
		// rather than whatever bean the view showed before.
		iv_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExpandDialog(v, resInfo);
			}
		});
		
		return viewHolder.getConvertView();
	}


	private void showExpandDialog( final View v, final ResourcesBean resInfo){
		
		
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.resources_expand_dialog, null);
		// The action labels are matched by their exact text in ExpandAdapter's click handler, so
		// any label added here needs a matching branch there.
		ArrayList<String> expandStrings = new ArrayList<String>();
		if(resInfo.isFolder){
			expandStrings.add("重命名");
			expandStrings.add("删除");
		}else{
			int type = resInfo.getFromType();
			if(type == 1){
				expandStrings.add("移动到");
				expandStrings.add("重命名");
				expandStrings.add("删除");
			}else if(type == 2){
				expandStrings.add("移动到");
			}else if(type == 3){
				expandStrings.add("移动到");
				expandStrings.add("取消收藏");
			}else if(type == 4){
				expandStrings.add("移动到");
			}else if(type == 5){
				
				//发布列表："申请下线" 和 "移动到"
				
				expandStrings.add("申请下线");
				
				expandStrings.add("移动到");
			}
		}
		
		// Places the popup relative to the arrow. The arrow's screen y minus the visible frame's
		// top gives its y inside the window. If the arrow sits in the top 60% of the screen
		// height, the popup opens 20dp below it with the down triangle hidden. Otherwise it opens
		// above, lifted by an estimated height of 50dp per item plus 8dp. With three items that
		// lift is dip2px(158).
		int []location = new int[2];
		v.getLocationOnScreen(location);
		
		Rect outRect = new Rect();   
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);   
		
		final int dialog_x = DisplayUtil.dip2px(context, 5);
		int dialog_y = 0;
		if(location[1]<DisplayUtil.getScreenHeight(context)*0.6f){
			dialog_y = location[1] - outRect.top + DisplayUtil.dip2px(context, 20);
			layout.findViewById(R.id.layout_triangle_down).setVisibility(View.GONE);
			expandDialog = new Dialog(context, R.style.ResourcesExpandDialogDown); 
		}else{
			dialog_y = location[1] - outRect.top - DisplayUtil.dip2px(context, expandStrings.size()*50+20 -12);
			layout.findViewById(R.id.layout_triangle_up).setVisibility(View.GONE);
			expandDialog = new Dialog(context, R.style.ResourcesExpandDialogUp);  
		}
		
		Window window = expandDialog.getWindow();  
		WindowManager.LayoutParams lp = window.getAttributes();
		// With TOP|RIGHT gravity, lp.x counts from the right edge of the screen, so the popup sits
		// 5dp in from the right, and lp.y counts from the top.
		window.setGravity(Gravity.TOP|Gravity.RIGHT);
		lp.x = dialog_x; // 新位置X坐标  
		lp.y = dialog_y; // 新位置Y坐标 
		
		window.setAttributes(lp);   
		expandDialog.onWindowAttributesChanged(lp); 
		expandDialog.setCanceledOnTouchOutside(true); 
        
        expandDialog.setContentView(layout);

		ListView listView = (ListView) layout.findViewById(R.id.listview);
		listView.setAdapter(new ExpandAdapter(context, expandStrings, resInfo));
		
		// Dismissing, whether by an action or by touching outside, rotates the arrow back and
		// clears the field so no stale popup is dismissed later.
		expandDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				v.startAnimation(spinner_down);
				expandDialog = null;
			}
		});
		v.startAnimation(spinner_up);
		expandDialog.show();
	}
	
	
	/**
	 * Lists one button per action label for the popup and dispatches each tap by comparing the
	 * label text.
	 */
	class ExpandAdapter extends SimpleBaseAdapter<String>{
		
		ResourcesBean resInfo;
		
		public ExpandAdapter(Context context, List<String> data, ResourcesBean resInfo) {
			super(context, data);
			this.resInfo = resInfo;
		}

		@Override
		public int getItemResource() {
			return R.layout.resources_expand_dialog_list_item;
		}

		@Override
		public View getItemView(int position, View convertView, SimpleBaseAdapter<String>.ViewHolder holder) {
			
			final Button btn = (Button) holder.getView(R.id.btn);
			final String text = data.get(position);
			btn.setText(text);
			
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// "移动到" depends on the fragment's currType: type 0 opens MoveFileActivity with
					// the content id, source type and current catalog id, and any other type opens
					// ResourcesChooseCourseActivity with the whole bean.
					int type = ResourcesFragment.self.currType;
					if(text.equals("移动到")){
						if(type == 0){
							Intent intent = new Intent(context, MoveFileActivity.class);
							intent.putExtra("contentId", resInfo.contentId);
							intent.putExtra("from", resInfo.getFromType());
							intent.putExtra("parentContentId", ResourcesFragment.self.getCurCatalogId());
							context.startActivity(intent);
						}else{
							Intent intent = new Intent(context, ResourcesChooseCourseActivity.class);
							intent.putExtra("ResourcesBean", resInfo);
							context.startActivity(intent);
						}
					}else if(text.equals("重命名")){
						showRenameDialog(resInfo);
					}else if(text.equals("删除")){
						showDeleteTipDialog(resInfo);
					}
					
					else if(text.equals("取消收藏")){
						
						cancelcollects(resInfo);
					}else if(text.equals("申请下线")){
						resourcedown(resInfo);
						
					}
					// Every tap closes the popup after starting its action; the null check covers
					// a popup that was already dismissed and cleared by onDismiss.
					if(expandDialog!=null)
					expandDialog.dismiss();
				}
			});
			
			// The first button gets the rounded-top background and the last gets the
			// rounded-bottom one; with a single item only the first branch applies.
			if(position==0){
				btn.setBackgroundResource(R.drawable.resources_expand_item_up_btn);
			}
			else if(position==data.size()-1){
				btn.setBackgroundResource(R.drawable.resources_expand_item_down_btn);
			}else{
				btn.setBackgroundResource(R.drawable.button_selector);
			}
			
			return convertView;
		}
		
	}
	
	private void showRenameDialog(final ResourcesBean resourceInfo){
		
		 final AlertDialog renameDialog = new AlertDialog.Builder(context).create();
		 // The dialog is shown before its content is set. Clearing FLAG_ALT_FOCUSABLE_IM lets the
		 // EditText inside the AlertDialog bring up the soft keyboard.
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
		 final Button okBtn  =(Button) window.findViewById(R.id.btn_ok);
		 // The field is still empty here because the title is only set further down, so OK starts
		 // disabled. The watcher registered next then enables it when that setText fires
		 // afterTextChanged.
		 if(editText.getText().toString().isEmpty()) //edittext默认为空的情况
		 {
			 okBtn.setEnabled(false);
		 }else{
			 okBtn.setEnabled(true);
		 }
		 final ImageButton clearBtn = (ImageButton) window.findViewById(R.id.clear);
		 editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			 if(s!=null && s.length() >0){
				 okBtn.setEnabled(true);
				 clearBtn.setVisibility(View.VISIBLE);
			 }else{
				 okBtn.setEnabled(false); 
				 clearBtn.setVisibility(View.GONE);
			 }
				
			}
		 });
		 clearBtn.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 // With a selection, only the selected range is deleted, otherwise the whole text
				 // is cleared; for "report.pdf" with 0..6 selected the field becomes ".pdf".
				 int selectionStart = editText.getSelectionStart();
				 int selectionEnd = editText.getSelectionEnd();
				 if (selectionStart != selectionEnd) {
					 
						 String text=editText.getText().toString();
						editText.setText(text.substring(0, selectionStart)+text.substring(selectionEnd, text.length()));
				 }else{
					 editText.setText("");
				 }
			}
		});
		 okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = editText.getText().toString();
				// Rejects an empty name and a name whose last dot is at index 0, such as ".pdf"
				// left behind after clearing the selected base name.
				if(TextUtils.isEmpty(newName)||newName.lastIndexOf(".")==0)
				{
					ToastUtil.showLongToast(context, "名称不能为空，请重新输入");
					return;
				}
				 
				if(EduTextUtil.containsUnChar(newName)||EduTextUtil.containsEmoji(newName))
				{
					ToastUtil.showLongToast(context, "名称中不能包含特殊字符");
					return;
				}
								
				// The dialog closes on any valid name, but a request is sent only when the name
				// differs from the current title.
				renameDialog.dismiss();
				if(!newName.equals(resourceInfo.title)){
					renameResource(newName, resourceInfo);
				}
			}
		});
		 
		 // For files whose last dot comes after index 0, only the base name is selected, so typing
		 // replaces it and keeps the extension: "notes.txt" selects 0..5. Folders and names
		 // without such a dot select the whole text.
		 int pointend = resourceInfo.getTitleString().lastIndexOf(".");
		 editText.setText(resourceInfo.getTitleString());
		 if(!resourceInfo.isFolder && pointend > 0){
			editText.setSelection(0, pointend);
		 }else{
			 editText.setSelection(0, resourceInfo.getTitleString().length());
		 }
		 
		 Display d = context.getWindow().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高    
		 android.view.WindowManager.LayoutParams p = renameDialog.getWindow().getAttributes();  //获取对话框当前的参数值    
		 // Makes the dialog 90% as wide as the default display.
		 p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9 
		 renameDialog.getWindow().setAttributes(p);     //设置生效
		 
		 InputMethodUtil.showInputMethod(context, editText, 200);
	}

	private void renameResource(final String newName, final ResourcesBean resourceInfo){
		
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				context.showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				// The waiting dialog is dismissed and the error shown only while the activity is
				// not finishing.
				if(!context.isFinishing()){
					context.dismissdialog();
					ToastUtil.showLongToast(context, error);
				}
				
			}

			@Override
			public void OnEnd(String result) {
				if(!context.isFinishing()){
					context.dismissdialog();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.optString("result");
						// Rename accepts either "000000" or "00000" as success and then updates
						// the bean's title in place. Another code shows resultDesc, unparseable
						// JSON shows the network message, and a null result shows a plain failure.
						if(resultCode.equals("000000")||resultCode.equals("00000")){
							ToastUtil.showLongToast(context, "修改成功");
							resourceInfo.title = newName;
							ResourcesAdapter.this.notifyDataSetChanged();
						}else {
							ToastUtil.showLongToast(context, jsonObject.optString("resultDesc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(context, "修改失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(context, "修改失败");
				}
			}
		});
		// Folders and files use different endpoints and field names: a folder sends fileId and
		// fileName, a file sends contentId and title, and both send userId.
		if(resourceInfo.isFolder){
			JSONObject params = new JSONObject();
			try {
				params.put("fileId", resourceInfo.contentId);
				params.put("fileName", newName);
				params.put("userId", mJyUser.getPersonid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			manager.startJsonLoad(HttpActions.RES_RENAME_CUSTOMFILE, params);
		}else{
			JSONObject params = new JSONObject();
			try {
				params.put("contentId", resourceInfo.contentId);
				params.put("title", newName);
				params.put("userId", mJyUser.getPersonid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			manager.startJsonLoad(HttpActions.RES_RENAME_RESOURCE, params);
		}
	}
	
	private void deleteResource(final ResourcesBean resourceInfo){
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				context.showDialog("请稍后");
			}

			@Override
			public void OnError(String error) {
				if(!context.isFinishing())
				{
					context.dismissdialog();
					ToastUtil.showLongToast(context, error);
				}
			}

			@Override
			public void OnEnd(String result) {
				if(!context.isFinishing()){
					context.dismissdialog();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only "000000" counts as success; the bean is then removed from dataList
						// with List.remove, which matches by equals, and the list redraws.
						if(jsonObject.optString("result").equals("000000")){
							ToastUtil.showLongToast(context, "删除成功");
							dataList.remove(resourceInfo);
							ResourcesAdapter.this.notifyDataSetChanged();
						}else {
							if(resourceInfo.isFolder) //文件夹的错误信息取data，资源取resultDesc
							{
								ToastUtil.showLongToast(context, jsonObject.optString("data"));
							}else{
								
							ToastUtil.showLongToast(context, jsonObject.optString("resultDesc"));
							}
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(context, "删除失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(context, "删除失败");
				}
			}
		});
		// A folder is deleted through startJsonLoad with userId and fileId. A file goes through
		// startWorkJSONObjectLoad with uid, diskType "0" and a one-element contentIds array
		// holding its contentId.
		if(resourceInfo.isFolder){
			JSONObject params = new JSONObject();
			try {
				params.put("userId", mJyUser.getPersonid());
				params.put("fileId", resourceInfo.contentId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			manager.startJsonLoad(HttpActions.RES_REMOVE_CUSTOMFILE, params);
		}else{
			JSONObject params = new JSONObject();
			try {
				params.put("uid", mJyUser.getPersonid());
				params.put("diskType", "0");
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(resourceInfo.contentId);
				params.put("contentIds", jsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
			manager.startWorkJSONObjectLoad(HttpActions.RES_REMOVE_CATALOG, params);
		}
	}
	
	
	//资源管理中的取消收藏，请求接口
	private void cancelcollects(final ResourcesBean resourceInfo){
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				context.showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if(!context.isFinishing()){
					context.dismissdialog();
					ToastUtil.showLongToast(context, error);
				}
			}

			@Override
			public void OnEnd(String result) {
				if(!context.isFinishing()){
					context.dismissdialog();
				}
				
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// On "000000" the row is removed. A failure shows the response's "desc"
						// field, whereas rename, delete of a resource and take-offline read
						// "resultDesc".
						if(jsonObject.optString("result").equals("000000")){
							ToastUtil.showLongToast(context, "取消成功");
							dataList.remove(resourceInfo);
							ResourcesAdapter.this.notifyDataSetChanged();
						}else {
							ToastUtil.showLongToast(context, jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(context, "取消失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(context, "取消失败");
				}
			}
		});
		// Sends the bean's collectId, not its contentId, as a one-element collectIds array.
		JSONObject params = new JSONObject();
		try {
			params.put("userId", mJyUser.getPersonid());
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(resourceInfo.collectId);
			params.put("collectIds", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.RES_CANCEL_COLLECTS, params);
		
	}

	
	/**
	 * 我的资源发布列表中的资源下线接口请求
	 */
	private void resourcedown(final ResourcesBean resourceInfo){
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				context.showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if(!context.isFinishing()){
					context.dismissdialog();
					ToastUtil.showLongToast(context, error);
				}
			}

			@Override
			public void OnEnd(String result) {
				if(!context.isFinishing()){
					context.dismissdialog();
				}
				
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// On "000000" the resource is removed from this list and the list redraws;
						// otherwise resultDesc is shown.
						if(jsonObject.optString("result").equals("000000")){
							ToastUtil.showLongToast(context, "下线成功");
							dataList.remove(resourceInfo);
							ResourcesAdapter.this.notifyDataSetChanged();
						}else {
							ToastUtil.showLongToast(context, jsonObject.optString("resultDesc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(context, "下线失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(context, "下线失败");
				}
			}
		});
		// The body carries only a one-element resourcelist with the contentId; unlike the other
		// requests, no user id is added.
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
	
	private void showDeleteTipDialog(final ResourcesBean resourceInfo) {
		
		// The confirmation title is chosen by isFolder; the left button deletes and the right one
		// only closes the dialog.
		String titleStr = "";
		if(resourceInfo.isFolder){
			titleStr = "确定删除该文件夹?";
		}else{
			titleStr = "确定删除该资源?";
		}
		
		final NiftyDialogBuilder dialogBuilder =NiftyDialogBuilder.getInstance(context);
		dialogBuilder
		.withTitle(titleStr)
		.withMessage(null).withDividerColor(null)
		
		.withButtonLeftText("删除").withButtonRightText("取消")
		.setButtonLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation closes first, so only deleteResource's waiting dialog is on
				// screen while the request runs.
				dialogBuilder.dismiss();
				deleteResource(resourceInfo);
			}
		}).setButtonRightClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		}).show();
	}


	
}
