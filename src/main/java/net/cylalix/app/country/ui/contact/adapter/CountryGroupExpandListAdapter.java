/*
 * Feeds an expandable list in which both group rows and child rows are Group records. Top-level
 * groups show a member count, and some of them have sub-groups underneath, each shown with a name
 * and a head image fetched by group id. Children come from a parallel list matched by index, and a
 * group past the end of that list has no children. setData swaps both lists and redraws. A
 * category header appears only where the category name changes from the previous group, so groups
 * of one category must be adjacent.
 */
package net.cylalix.app.country.ui.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.widget.RoundedImageView;

/**
 * 通讯录“群组”页：学校群组与个人群组。mItemList 按位置对应 mGroupList；没有对应子列表的组没有子项。
 */
public class CountryGroupExpandListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<Group> mGroupList = new ArrayList<Group>();
	private ArrayList<ArrayList<Group>> mItemList = new ArrayList<ArrayList<Group>>();

	public CountryGroupExpandListAdapter(Context context, ArrayList<Group> groupList,
			ArrayList<ArrayList<Group>> itemList) {
		mContext = context;
		mGroupList = groupList;
		mItemList = itemList;
	}

	public void setData(List<Group> groupList, ArrayList<ArrayList<Group>> itemList) {
		mGroupList = groupList;
		mItemList = itemList;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mGroupList == null ? 0 : mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: three groups with only two child lists give group 2 zero children. In
		// getGroupView that same group then shows no indicator.
		if (mItemList == null || groupPosition >= mItemList.size()) {
			return 0;
		}
		return mItemList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mItemList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.country_contacts_expendlist_group, null);
			groupHolder = new GroupHolder();
			groupHolder.txt = (TextView) convertView.findViewById(R.id.txt);
			groupHolder.count_txt = (TextView) convertView.findViewById(R.id.txt2);
			groupHolder.img = (ImageView) convertView.findViewById(R.id.img);
			groupHolder.packetName = (TextView) convertView.findViewById(R.id.fenzu);
			groupHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.fenzu_layout);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		Group bean = mGroupList.get(groupPosition);
		// 分类名（学校群组 / 个人群组）只在同类的第一组上显示
		String createrName = bean.getCreaterName();
		// A header appears on the first group of each run of equal category names and never for an
		// empty name.
		boolean showHeader = !TextUtils.isEmpty(createrName)
				&& (groupPosition == 0 || !createrName.equals(mGroupList.get(groupPosition - 1)
						.getCreaterName()));
		groupHolder.linearLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);
		groupHolder.packetName.setVisibility(showHeader ? View.VISIBLE : View.GONE);
		groupHolder.packetName.setText(createrName);

		groupHolder.txt.setText(bean.getGroupName());
		// 群人数
		groupHolder.count_txt.setText(bean.getOften() + "");
		// Only groups with children get an indicator. Others hide it with GONE so the row does not
		// look expandable.
		if (getChildrenCount(groupPosition) > 0) {
			groupHolder.img.setVisibility(View.VISIBLE);
			groupHolder.img.setBackgroundResource(isExpanded ? R.drawable.country_indicato_click
					: R.drawable.country_indicator_normal);
		} else {
			groupHolder.img.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.country_contacts_expendlist_item, null);
			holder = new ItemHolder();
			holder.txt = (TextView) convertView.findViewById(R.id.txt);
			holder.count_txt = (TextView) convertView.findViewById(R.id.txt2);
			holder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		Group group = mItemList.get(groupPosition).get(childPosition);
		holder.txt.setText(group.getGroupName());
		// Sub-group rows have no subtitle, so it is always hidden.
		holder.count_txt.setVisibility(View.GONE);
		// The head image address is the fixed query endpoint with the group id appended as the
		// query value.
		String url = "http://open.platform.example/edu_messenger/usermanage/queryHead?diandino="
				+ group.getGroupId();
		ImageLoader.getInstance().displayImage(url, holder.img,
				CountryClassExpandListAdapter.displayOptions());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		public ImageView img;
		public TextView txt, count_txt, packetName;
		public LinearLayout linearLayout;
	}

	class ItemHolder {
		public RoundedImageView img;
		public TextView txt, count_txt;
	}
}
