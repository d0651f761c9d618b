/*
 * Feeds a pinned-section list that mixes section title rows and selectable group rows in one flat
 * list of Contact records. Positions listed in mListSectionPos are titles: they use their own
 * layout, cannot be tapped and stay pinned while scrolling. Every other position is a group row
 * with a head image and a check box. Each box mirrors the host screen's current selection, which
 * is read from the host activity on every bind, so refreshing the list is enough to update the
 * boxes.
 */
package net.cylalix.app.country.ui.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.ui.contact.ChooseContactActivity;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

/**
 * 选择联系人页中的群组列表：“我的群”“讨论组”两段，每行带勾选框。勾选状态取自宿主
 * ChooseContactActivity 的已选列表（按 personId，即群 id）。
 */
public class GroupChooseAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

	private Context mContext;
	private List<Contact> mListItems;
	/**
	 * Positions in mListItems that are section titles. The contains() lookups scan this list, so
	 * each type check is linear in the number of sections.
	 */
	private List<Integer> mListSectionPos;
	private LayoutInflater mLayoutInflater;

	public GroupChooseAdapter(Context context, List<Contact> listItems,
			List<Integer> listSectionPos) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Title rows are disabled so taps on them are ignored. Because areAllItemsEnabled returns
		// false, the list asks this for each position.
		return !mListSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types let the list recycle title rows and group rows separately, and getView
		// relies on that when it reuses a holder.
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact item = mListItems.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == TYPE_SECTION) {
				convertView = mLayoutInflater.inflate(R.layout.contact_section_item, null);
				holder.section = (TextView) convertView.findViewById(R.id.section);
			} else {
				convertView = mLayoutInflater.inflate(R.layout.choose_row_item, null);
				holder.headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A holder from a title row has only its section view set, so a non-null section marks a
		// title row, whose text is the record's name.
		if (holder.section != null) {
			holder.section.setText(item.getName());
			return convertView;
		}
		holder.name.setText(item.getName());
		// For group rows the person id field holds the group id. It feeds both the head image and
		// the selection check.
		String groupId = item.getPersonId();
		ImageLoader.getInstance().displayImage(
				TextUtils.isEmpty(groupId) ? null
						: "http://open.platform.example/edu_messenger/usermanage/queryHead?diandino="
								+ groupId, holder.headimg, CountryClassExpandListAdapter.displayOptions());
		// The box is set on every bind because rows are recycled; without this a reused row would
		// keep the previous group's checked state.
		holder.cb.setChecked(isChosen(groupId));
		return convertView;
	}

	private boolean isChosen(String groupId) {
		// Outside the host choose screen, or when the id is empty, nothing counts as chosen.
		if (!(mContext instanceof ChooseContactActivity) || TextUtils.isEmpty(groupId)) {
			return false;
		}
		List<Contact> setList = ((ChooseContactActivity) mContext).getSetList();
		// This is a linear scan by id. Example: with selected ids g1 and g2, a row for g2 is
		// checked and a row for g3 is not.
		for (Contact c : setList) {
			if (groupId.equals(c.getPersonId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return TYPE_SECTION == viewType;
	}

	public static class ViewHolder {
		public TextView section;
		public RoundedImageView headimg;
		public TextView name;
		public CheckBox cb;
	}
}
