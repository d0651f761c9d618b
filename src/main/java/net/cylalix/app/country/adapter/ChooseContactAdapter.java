/*
 * Binds a contact list that mixes letter section headers with member rows, for a pinned-section
 * list view. Header entries of type SECTION show only their letter. Member rows show a name, a
 * role icon, an avatar and a check box that mirrors the member's chosen flag. getItemViewType and
 * isItemViewTypePinned tell the list which rows stay pinned, and getCheckCount totals the chosen
 * members.
 */
package net.cylalix.app.country.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

// 通讯录页面
public class ChooseContactAdapter extends ArrayAdapter<ContactItem> implements
		PinnedSectionListView.PinnedSectionListAdapter {

	public ChooseContactAdapter(Context context, List<ContactItem> ObjList) {
		super(context, 0, ObjList);
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ContactItem contactItem = getItem(position);
		// The tag records whom a row was built for: "#" for an entry without a member, otherwise
		// the member's person id.
		String tag = "";
		if (contactItem.organize == null) {
			tag = "#";
		} else {
			tag = contactItem.organize.getPersonid();
		}
		// A recycled view is reused only when its tag equals this row's person id. Rows tagged "#"
		// always inflate a fresh layout. Views inflated here are tagged just below, so a view
		// recycled from this adapter carries a tag to compare.
		if (view == null || tag.equals("#") || !view.getTag().toString().equals(tag)) {
			view = View.inflate(getContext(), R.layout.contact_choose_item,
					null);
			view.setTag(tag);
		}

		TextView zimu = (TextView) view.findViewById(R.id.zimu);
		LinearLayout infoll = (LinearLayout) view.findViewById(R.id.info_ll);
		TextView name = (TextView) view.findViewById(R.id.name);
		RoundedImageView headimg = (RoundedImageView) view
				.findViewById(R.id.headimg);
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
		// Type 1 is ContactItem.SECTION, so header rows show only the upper-cased letter and hide
		// the member info.
		if (contactItem.type == 1) {
			zimu.setVisibility(View.VISIBLE);
			infoll.setVisibility(View.GONE);
			zimu.setText(String.valueOf(contactItem.zimu).toUpperCase());// 首字母大写
		} else {
			zimu.setVisibility(View.GONE);
			infoll.setVisibility(View.VISIBLE);

			// User types "0" and "1" both get the teacher icon and "2" gets the parent icon. Any
			// other value leaves the name's drawable unchanged.
			String type = contactItem.organize.getUsertype();
			if (!TextUtils.isEmpty(type)) {
				if ("0".equals(type)) {
					name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ico_teacher, 0);
				} else if ("1".equals(type)) {
					name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ico_teacher, 0);
				} else if ("2".equals(type)) {
					name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ico_parent, 0);
				}
			}
			name.setText(contactItem.organize.getName());

			List<String> headList = contactItem.organize.getHeadimglist();
			// With no head image list, the avatar is fetched from the server by person id. If the
			// person id is empty, nothing is loaded.
			if (headList == null || headList.size() == 0) {
				String personid = contactItem.organize.getPersonid();
				if (!TextUtils.isEmpty(personid)) {
					String url = "http://open.edu-portal.example/edu_messenger/usermanage/queryHead?diandino="
							+ personid;
					ImageLoader.getInstance().displayImage(url, headimg,
							EyuApplication.defaultOptions());
				}
			} else {
				String image = headList.get(0);
				// The first entry is treated as a local file path. If it is empty or missing on
				// disk, the group drawable is shown instead.
				if (!TextUtils.isEmpty(image) && new File(image).exists()) {
					image = "file://" + image;
					ImageLoader.getInstance().displayImage(image, headimg,
							EyuApplication.displayOptions(true, false));
				} else {
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.ico_group, headimg,
							EyuApplication.displayOptions(false, false));
				}
			}

			cb.setChecked(contactItem.organize.isChoose());
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		// The two view types match ContactItem.ITEM (0) and SECTION (1), which getItemViewType
		// returns directly from each item's type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return this.getItem(position).type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == ContactItem.SECTION;
	}

	// 获取选择的人数
	public int getCheckCount() {
		int count = 0;
		for (int i = 0; i < getCount(); i++) {
			ContactItem contactItem = getItem(i);
			// Section entries have no member and are never counted.
			if (contactItem.organize == null) {
				continue;
			}
			if (contactItem.organize.isChoose()) {
				count++;
			}
		}
		return count;
	}
}
