/*
 * Feeds a pinned-section contact list held as one flat list, where positions named in
 * mListSectionPos are letter title rows and all others are contact rows. Title rows are disabled,
 * use their own layout and stay pinned while scrolling. Contact rows show a name, an optional post
 * and a head image. A dial button is added when the adapter was built with showDial and the
 * contact has a number. Separate view types ensure a recycled holder always matches its row kind.
 */
package net.cylalix.app.country.ui.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

/**
 * 按字母分段的联系人列表（教师、家长）。mListSectionPos 中的位置是分段标题行，其余是联系人行；
 * showDial 为 true 时联系人行显示拨号按钮。
 */
public class PinnedHeaderAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

	private Context mContext;
	private List<Contact> mListItems;
	private List<Integer> mListSectionPos;
	/**
	 * Fixed at construction and applied to every contact row.
	 */
	private boolean showDial;
	private LayoutInflater mLayoutInflater;

	public PinnedHeaderAdapter(Context context, List<Contact> listItems,
			List<Integer> listSectionPos, boolean showDial) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		this.showDial = showDial;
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
		// Title rows are disabled so tapping them does nothing.
		return !mListSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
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
		final Contact item = mListItems.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == TYPE_SECTION) {
				convertView = mLayoutInflater.inflate(R.layout.contact_section_item, null);
				holder.section = (TextView) convertView.findViewById(R.id.section);
			} else {
				convertView = mLayoutInflater.inflate(R.layout.contact_row_item, null);
				holder.headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
				holder.state = (ImageView) convertView.findViewById(R.id.stateIV);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.dialNum = (ImageButton) convertView.findViewById(R.id.dialNum);
				holder.postName = (TextView) convertView.findViewById(R.id.postName);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder.section != null) {
			// The title text is the record's letter. An empty letter or the catch-all "#" falls
			// back to the record's name, so a title record with letter "#" shows its name instead.
			String sectionName = item.getZimu();
			if (TextUtils.isEmpty(sectionName) || sectionName.equals("#")) {
				sectionName = item.getName();
			}
			holder.section.setText(sectionName);
			return convertView;
		}

		holder.name.setText(item.getName());
		// The status icon is always hidden in this list.
		holder.state.setVisibility(View.GONE);
		String postName = item.getPostName();
		// The post is hidden when empty so a recycled row drops the previous contact's post.
		if (TextUtils.isEmpty(postName)) {
			holder.postName.setVisibility(View.GONE);
		} else {
			holder.postName.setVisibility(View.VISIBLE);
			holder.postName.setText(postName);
		}
		String personId = item.getPersonId();
		ImageLoader.getInstance().displayImage(
				TextUtils.isEmpty(personId) ? null
						: "http://api.messenger.example/edu_messenger/usermanage/queryHead?diandino="
								+ personId, holder.headimg, ChatPinnedAdapter.displayOptions());

		final String mobnum = item.getMobnum();
		// The listener is replaced on every bind, so the button always dials this row's number
		// rather than the number of the contact the recycled row first showed.
		if (showDial && !TextUtils.isEmpty(mobnum)) {
			holder.dialNum.setVisibility(View.VISIBLE);
			holder.dialNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobnum));
					// NEW_TASK lets the dial intent start from mContext, which is only typed as a
					// Context and may not be an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
		} else {
			// Hidden when dialing is off or the number is empty. The old listener stays attached,
			// but a GONE button cannot be tapped.
			holder.dialNum.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return TYPE_SECTION == viewType;
	}

	static class ViewHolder {
		TextView section;
		RoundedImageView headimg;
		ImageView state;
		TextView name;
		ImageButton dialNum;
		TextView postName;
	}
}
