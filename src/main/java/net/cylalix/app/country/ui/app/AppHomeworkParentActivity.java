/*
 * Shows people grouped under class headers in an expandable list, each header with a
 * confirmed-over-total counter and each member row with a coloured state label. onCreate reads the
 * "appNoticeDetail" extra and binds the object lists in its data through NewExpandAdapter.
 * loadData instead asks ParentStateManager for VerifyParentDetail lists keyed by the
 * "workmessageid" extra and binds MyExpandAdapter when they arrive. Both adapters inflate the same
 * group and child layouts, hide their checkboxes, and treat a state of 1 as confirmed and 0 as not
 * confirmed.
 */
package net.cylalix.app.country.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppNoticeData;
import net.cylalix.app.country.entity.AppNoticeDetail;
import net.cylalix.app.country.entity.AppNoticeObjects;
import net.cylalix.app.country.entity.AppNoticeObjectsList;
import net.cylalix.app.country.entity.ParentInfo;
import net.cylalix.app.country.entity.VerifyParentDetail;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ParentStateManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.widget.DiandiImageView;
import net.cylalix.app.country.widget.RoundedImageView;

public class AppHomeworkParentActivity extends BaseActivity{
	private ExpandableListView listview;
	
	private TextView title;
	private ImageButton leftBtn;
	/**
	 * Read from the "workmessageid" intent extra; loadData passes it to ParentStateManager as the
	 * key of the records to fetch.
	 */
	private String workmessageid;
	
	/**
	 * Deserialized from the "appNoticeDetail" intent extra; the object lists in its data become
	 * the groups and rows that onCreate shows.
	 */
	private AppNoticeDetail appNoticeDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_homework_parent_state);
		workmessageid=getIntent().getStringExtra("workmessageid");
		appNoticeDetail=(AppNoticeDetail) getIntent().getSerializableExtra("appNoticeDetail");
		
		leftBtn=(ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title=(TextView) findViewById(R.id.title);
		title.setText("家长确认");
		// The header's left button closes this screen.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHomeworkParentActivity.this.finish();
			}
		});
		listview=(ExpandableListView) findViewById(R.id.expandlist);
		// A null group indicator removes the list's built-in arrow, because each group view sets
		// its own expand_icon image to match its expanded state.
		listview.setGroupIndicator(null);

		AppNoticeData appNoticeData=appNoticeDetail.getData();
		// When the detail has no data, no adapter is set and the list stays empty.
		if(appNoticeData!=null){
			List<AppNoticeObjectsList> appNoticeObjectsLists=appNoticeData.getObjects();
			// Each AppNoticeObjectsList becomes one group, and the objects inside it become that
			// group's rows.
			listview.setAdapter(new NewExpandAdapter(getBaseContext(), appNoticeObjectsLists));
		}


	}

	/**
	 * Loading runs through the listener callbacks: OnStart shows the progress dialog, and OnEnd
	 * dismisses it before binding the result. A null result closes the screen with a toast. An
	 * empty list still binds an adapter, which then has zero groups.
	 */
	private void loadData() {
		ParentStateManager manager = new ParentStateManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<VerifyParentDetail>>() {
			
			@Override
			public void OnStart() {
				AppHomeworkParentActivity.this.showDialog();
			}
			
			@Override
			public void OnError(String msg) {
				if(!TextUtils.isEmpty(msg)){
					dismissdialog();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void OnEnd(List<VerifyParentDetail> list) {
				AppHomeworkParentActivity.this.dismissdialog();
				if(list!=null){
					listview.setAdapter(new MyExpandAdapter(getBaseContext(), list));
				}else {
					// finish() only schedules the close, so the toast call after it still runs.
					AppHomeworkParentActivity.this.finish();
					Toast.makeText(getBaseContext(), "暂无该数据记录", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		manager.loadData(workmessageid);
		
	}
	
	
	
	/**
	 * Adapter over fetched records: each VerifyParentDetail is a group, and its ParentInfo list
	 * supplies that group's rows.
	 */
	class MyExpandAdapter extends BaseExpandableListAdapter {
		private List<VerifyParentDetail> verifyParentDetails;
		private LayoutInflater inflater;

		public MyExpandAdapter(Context context,List<VerifyParentDetail> verifyParentDetails) {
			inflater = LayoutInflater.from(context);
			this.verifyParentDetails=verifyParentDetails;
		}
		@Override
		public Object getChild(int grouPosition, int childPosition) {
			// childPosition indexes into the ParentInfo list of the group at grouPosition.
			return verifyParentDetails.get(grouPosition).getParentInfo().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, so child ids repeat from group to group; the expandable
			// list combines them with the group id.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final ParentInfo parentInfo=(ParentInfo) getChild(groupPosition, childPosition);
			// A fresh row is inflated on each call; convertView is not reused.
			convertView = inflater.inflate(R.layout.app_choose_memember_childitem, null);
			TextView name=(TextView) convertView.findViewById(R.id.name);
			TextView desc=(TextView) convertView.findViewById(R.id.desc);
			DiandiImageView headimg=(DiandiImageView) convertView.findViewById(R.id.headimg);
			CheckBox cb=(CheckBox) convertView.findViewById(R.id.cb);
			// The shared child layout carries a checkbox, which this read-only list hides.
			cb.setVisibility(View.GONE);
			// The head image is loaded by the parent's id through DiandiImageView.
			headimg.displayImage(parentInfo.getParentId());
			
			desc.setVisibility(View.VISIBLE);
			desc.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			String state=parentInfo.getParentState();
			// Comparing against the literal keeps a null state from throwing. "0" gets the
			// gray_deep label and "1" gets the green_d label; any other value leaves desc with its
			// layout text.
			if("0".equals(state)){
				desc.setText("未确认");
				desc.setTextColor(getResources().getColor(R.color.gray_deep));
			}else if("1".equals(state)) {
				desc.setTextColor(getResources().getColor(R.color.green_d));
				desc.setText("已确认");
			}
			name.setText(parentInfo.getParentName());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return verifyParentDetails.get(groupPosition).getParentInfo().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return verifyParentDetails.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return verifyParentDetails.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			VerifyParentDetail bean=(VerifyParentDetail) getGroup(groupPosition);

			convertView = inflater.inflate(R.layout.app_choose_memember_groupitem, null);
			TextView name=(TextView) convertView.findViewById(R.id.groupname);
			TextView num=(TextView) convertView.findViewById(R.id.num);
			ImageView icon=(ImageView) convertView.findViewById(R.id.expand_icon);
			icon.setVisibility(View.VISIBLE);
			CheckBox cb=(CheckBox) convertView.findViewById(R.id.cb);
			cb.setVisibility(View.GONE);
			if(isExpanded){
				icon.setImageResource(R.drawable.expand_down);
			}else {
				icon.setImageResource(R.drawable.expand_right);
			}
			name.setText(bean.getClassName());
			// The header counter comes from getNum, for example "2/3" for a class whose parents
			// have states "1", "0" and "1".
			num.setText(getNum(bean));
			return convertView;
		}
		
		/**
		 * Counts the ParentInfo entries whose state string equals "1" and formats that count over
		 * the list size, so an empty list gives "0/0".
		 */
		private String getNum(VerifyParentDetail bean){
			List<ParentInfo> parentInfos=bean.getParentInfo();
			int verifyNum = 0;
			for(int i=0;i<parentInfos.size();i++){
				String state=parentInfos.get(i).getParentState();
				if("1".equals(state)){
					verifyNum++;
				}
			}
			String num=verifyNum+"/"+parentInfos.size();
			return num;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Adapter over the notice data: each AppNoticeObjectsList is a group, and its getObject() list
	 * supplies that group's rows.
	 */
	class NewExpandAdapter extends BaseExpandableListAdapter {
		private List<AppNoticeObjectsList> appNoticeObjectsLists;
		private LayoutInflater inflater;
		
		public NewExpandAdapter(Context context,List<AppNoticeObjectsList> appNoticeObjectsLists) {
			inflater = LayoutInflater.from(context);
			this.appNoticeObjectsLists=appNoticeObjectsLists;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// childPosition indexes into the getObject() list of the group at groupPosition.
			return appNoticeObjectsLists.get(groupPosition).getObject().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final AppNoticeObjects appNoticeObjects=(AppNoticeObjects) getChild(groupPosition, childPosition);
			// Builds each row from the same child layout as MyExpandAdapter, inflated fresh on
			// every call.
			convertView = inflater.inflate(R.layout.app_choose_memember_childitem, null);
			TextView name=(TextView) convertView.findViewById(R.id.name);
			TextView desc=(TextView) convertView.findViewById(R.id.desc);
			RoundedImageView headimg=(RoundedImageView) convertView.findViewById(R.id.headimg);
			CheckBox cb=(CheckBox) convertView.findViewById(R.id.cb);
			cb.setVisibility(View.GONE);

			// The head image address is built by appending the object's id as a query parameter.
			// ImageLoader loads it into headimg with the options from
			// EyuApplication.defaultOptions().
			ImageLoader.getInstance().displayImage("http://open.eduyun.cn/edu_messenger/usermanage/queryHead?diandino="+appNoticeObjects.getId(), headimg,EyuApplication.defaultOptions());
			
			desc.setVisibility(View.VISIBLE);
			desc.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// The state here is an int: 0 gets the gray_deep label and 1 gets the green_d label.
			// Any other value leaves desc with its layout text.
			int state=appNoticeObjects.getIscomplete();
			if(state==0){
				desc.setText("未确认");
				desc.setTextColor(getResources().getColor(R.color.gray_deep));
			}else if(1==state) {
				desc.setTextColor(getResources().getColor(R.color.green_d));
				desc.setText("已确认");
			}
			name.setText(appNoticeObjects.getName());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return appNoticeObjectsLists.get(groupPosition).getObject().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return appNoticeObjectsLists.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return appNoticeObjectsLists.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			AppNoticeObjectsList appNoticeObjectsList=(AppNoticeObjectsList) getGroup(groupPosition);
			// Inflated fresh on every call, like the rows, with the checkbox hidden and the expand
			// icon shown.
			convertView = inflater.inflate(R.layout.app_choose_memember_groupitem, null);
			TextView name=(TextView) convertView.findViewById(R.id.groupname);
			TextView num=(TextView) convertView.findViewById(R.id.num);
			ImageView icon=(ImageView) convertView.findViewById(R.id.expand_icon);
			icon.setVisibility(View.VISIBLE);
			CheckBox cb=(CheckBox) convertView.findViewById(R.id.cb);
			cb.setVisibility(View.GONE);
			if(isExpanded){
				icon.setImageResource(R.drawable.expand_down);
			}else {
				icon.setImageResource(R.drawable.expand_right);
			}
			// The group title comes from getClassname() on the group's AppNoticeObjectsList.
			name.setText(appNoticeObjectsList.getClassname());
			// The group counter counts this group's children whose state is 1 against the
			// group's child count.
			int confirmNum=0;
			// The count comes from getChildrenCount, so the counter and the number of rows always
			// agree.
			int count=getChildrenCount(groupPosition);
			for(int i=0;i<count;i++){
				if(((AppNoticeObjects) getChild(groupPosition, i)).getIscomplete()==1){
					confirmNum++;
				}
			}
			// For example, children with iscomplete values 1, 0, 1 and 0 give "2/4".
			num.setText(confirmNum + "/" + count);
			return convertView;
		}
		
		private String getNum(VerifyParentDetail bean){
			List<ParentInfo> parentInfos=bean.getParentInfo();
			int verifyNum = 0;
			for(int i=0;i<parentInfos.size();i++){
				String state=parentInfos.get(i).getParentState();
				if("1".equals(state)){
					verifyNum++;
				}
			}
			String num=verifyNum+"/"+parentInfos.size();
			return num;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
}
