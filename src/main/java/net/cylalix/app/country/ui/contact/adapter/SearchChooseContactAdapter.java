/*
 * Feeds a pinned-section ListView with search results for picking contacts, mixing String section
 * markers with Contact, Group and MessageHistoryItem rows. Contact rows also show a checkbox whose
 * drawable reflects two selection flags on the Contact. Only the caller's section-position list
 * decides view type and clickability, so it must match the marker rows in the item list. getView
 * inflates a layout per type, caches its views in a SearchHolder, then binds by the runtime class
 * of the row object. Avatars come from fields on the row itself, a local file or a remote head
 * query, loaded through ImageLoader with displayOptions and with no database lookup.
 */
package net.cylalix.app.country.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.entity.MessageHistoryItem;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

public class SearchChooseContactAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * Rows in display order, kept by reference from the caller.
	 */
	private List<Object> adapterList;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private LayoutInflater mLayoutInflater;
	private List<Integer> mListSectionPos;
	private Context mContext;
	/**
	 * Search term written into the detail line of group rows.
	 */
	private String keyWord;
	/**
	 * Two view types, 0 and 1, so ListView recycles section and item views separately.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

	public SearchChooseContactAdapter(Context context, List<Object> list,
			List<Integer> listSectionPos, String key) {
		mContext = context;
		adapterList = list;
		keyWord = key;
		this.mListSectionPos = listSectionPos;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return adapterList.size();
	}

	/**
	 * False makes ListView consult isEnabled per row, so section rows cannot be clicked.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int i) {
		// Clickable unless the position is listed as a section; contains is a linear scan.
		return !mListSectionPos.contains(Integer.valueOf(i));
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	public int getItemViewType(int position) {
		// Example: with section positions [0, 5], position 5 is TYPE_SECTION and position 2 is
		// TYPE_ITEM.
		return mListSectionPos.contains(Integer.valueOf(position)) ? TYPE_SECTION
				: TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are hash codes of the row objects, so equal objects share an id.
		return adapterList.get(position).hashCode();
	}

	/**
	 * Serves both layouts; fields belonging to the other layout stay null, and getView branches on
	 * that null.
	 */
	public static class SearchHolder {
		public RoundedImageView headimg;
		public CheckBox cb;
		public TextView search_name;
		public TextView textItem, search_detailName;
		public RelativeLayout search_linear;

	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// No type is pinned, so headers scroll with the list.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		SearchHolder mHolder = null;
		Object mObject = adapterList.get(position);
		// A recycled view always comes from the same view type's pool, so its holder matches this
		// row's layout.
		if (convertView == null) {
			mHolder = new SearchHolder();
			switch (getItemViewType(position)) {
			case TYPE_ITEM:
				convertView = mLayoutInflater.inflate(R.layout.search_item,
						null);
				mHolder.search_linear = (RelativeLayout) convertView
						.findViewById(R.id.search_linear);
				mHolder.headimg = (RoundedImageView) convertView
						.findViewById(R.id.search_headimg);
				mHolder.search_name = (TextView) convertView
						.findViewById(R.id.search_name);
				mHolder.search_detailName = (TextView) convertView
						.findViewById(R.id.search_detailName);
				mHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				break;
			case TYPE_SECTION:
				convertView = mLayoutInflater
						.inflate(R.layout.header_item, null);
				mHolder.textItem = (TextView) convertView
						.findViewById(R.id.textItem);
				break;
			default:
				break;
			}
			convertView.setTag(mHolder);
		} else {
			mHolder = (SearchHolder) convertView.getTag();
		}

		if (mHolder.textItem != null) {
			// Markers 1, 2 and 3 map to three fixed header labels; any other string sets no text.
			if (mObject instanceof String) {
				String section = (String) mObject;
				if (section.equals("1")) {
					mHolder.textItem.setText("联系人");
				} else if (section.equals("2")) {
					mHolder.textItem.setText("群组");
				} else if (section.equals("3")) {
					mHolder.textItem.setText("聊天记录");
				}
			}
		}

		if (mHolder.search_linear != null) {
			// Hidden first because a recycled row may have shown a group or message detail line.
			mHolder.search_detailName.setVisibility(View.GONE);
			if (mObject instanceof Contact) {
				Contact mc = (Contact) adapterList.get(position);
				if (mHolder.headimg != null
						&& !TextUtils.isEmpty(mc.getPersonId())) {
					ImageLoader
							.getInstance()
							.displayImage(
									"http://messenger.example/edu_messenger/usermanage/queryHead?diandino="
											+ mc.getPersonId(),
									mHolder.headimg, displayOptions());
				} else if (mHolder.headimg != null) {
					// A null URI falls to the options' empty-URI image, so a recycled view returns
					// to the default icon.
					ImageLoader.getInstance().displayImage(null,
							mHolder.headimg, displayOptions());
				}
				mHolder.search_detailName.setVisibility(View.GONE);
				mHolder.search_name.setText(mc.getName());

				if (mHolder.cb != null) {
					mHolder.cb.setVisibility(View.VISIBLE);
					// Three states, first match wins: isSelected gives one checked drawable,
					// otherwise getSelectedOther gives the other checked one, otherwise the
					// unchecked drawable.
					if (mc.getIsSelected()) {
						mHolder.cb.setButtonDrawable(R.drawable.icon_cbox_def_true);
					} else if (mc.getSelectedOther()) {
						mHolder.cb.setButtonDrawable(R.drawable.icon_cbox_true);
					} else {
						mHolder.cb.setButtonDrawable(R.drawable.icon_cbox_false);
					}
				}

			} else if (mObject instanceof Group) {
				Group mg = (Group) adapterList.get(position);
				mHolder.search_name.setText(mg.getGroupName());
				// Hidden because this view may have been recycled from a contact row that showed
				// it.
				if (mHolder.cb != null) {
					mHolder.cb.setVisibility(View.GONE);
				}

				mHolder.search_detailName.setVisibility(View.VISIBLE);
				mHolder.search_detailName.setText(Html
						.fromHtml("包含:<font color=\"#59d29d\">" + keyWord
								+ "</font>"));

				// 群头像展示
				boolean isOpen = mg.getIsOpen();
				String groupPhoto = mg.getPhoto();
				if (!TextUtils.isEmpty(groupPhoto)
						&& new File(groupPhoto).exists()) {
					groupPhoto = "file://" + groupPhoto;
				} else if (isOpen) {
					groupPhoto = "drawable://contanct_group"; // 群组公开头像
				} else {
					groupPhoto = "drawable://" + R.drawable.ico_group; // 群组默认头像
				}

				ImageLoader.getInstance().displayImage(
						groupPhoto, mHolder.headimg, displayOptions());
				
			} else if (mObject instanceof MessageHistoryItem) {
				MessageHistoryItem item = (MessageHistoryItem) mObject;
				mHolder.search_name.setText(item.name);
				mHolder.search_detailName.setVisibility(View.VISIBLE);
				// Detail line starts with the count of matching messages, e.g. 3 followed by the
				// fixed suffix.
				mHolder.search_detailName.setText(item.list.size() + "条相关记录");

				// The first message decides the avatar, so item.list must hold at least one
				// message or get(0) throws.
				Message msg = item.list.get(0);
				// The first message's open flag chooses the group-style avatar, and the photo path
				// is read from the Message itself.
				if (msg.getIsOpen()) {
					String groupPhoto = null;
					boolean gisOpen = msg.getIsOpen();
					groupPhoto = msg.getPhoto();
					if (!TextUtils.isEmpty(groupPhoto)
							&& new File(groupPhoto).exists()) {
						groupPhoto = "file://" + groupPhoto;
					} else if (gisOpen) {
						groupPhoto = "drawable://contanct_group";
					} else {
						groupPhoto = "drawable://" + R.drawable.ico_group;
					}
					ImageLoader.getInstance().displayImage(
							groupPhoto, mHolder.headimg, displayOptions());
				} else {
					// The request is made only when the message has a non-empty target id.
					if (mHolder.headimg != null
							&& !TextUtils.isEmpty(msg.getToId())) {
						ImageLoader
								.getInstance()
								.displayImage(
										"http://messenger.example/edu_messenger/usermanage/queryHead?diandino="
												+ msg.getToId(),
										mHolder.headimg, displayOptions());
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Builds new options on each call: memory and disk caching, EXIF rotation applied, and the
	 * view cleared before loading so recycled rows drop their old bitmap. The same default icon
	 * covers loading, empty URI and failure; RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	public static DisplayImageOptions displayOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(true);
		builder.showImageOnLoading(R.drawable.ico_user_default_small); // 下载时用的图片
		builder.showImageForEmptyUri(R.drawable.ico_user_default_small); // 下载路径为空时显示的图片
		builder.showImageOnFail(R.drawable.ico_user_default_small); // 下载失败时显示的图片
		builder.bitmapConfig(Bitmap.Config.RGB_565);

		DisplayImageOptions options = builder.build();
		return options;
	}
}
