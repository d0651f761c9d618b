/*
 * Shows contact search results as a flat list, with an avatar and a name on each row. getView
 * reuses a Holder stored in the row's tag, loads the photo through ImageLoader with the
 * default-user placeholders from displayOptions, and hides the detail text on every bind. The list
 * given to the constructor is the one displayed; the class has no method to replace it.
 */
package net.cylalix.app.country.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.RoundedImageView;

public class CountrySearchAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<Contact> adapterList;
	private Context mContext;
	
	

	public CountrySearchAdapter(Context context,  List<Contact> list)
	{
		this.mContext=context;
		this.adapterList = list;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return adapterList.size();
	}

	public Object getItem(int position) {
		return adapterList.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder mHolder;
		// Views are inflated only when none is recycled; later binds read the Holder from the tag.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = mLayoutInflater.inflate(R.layout.search_item, null);
			mHolder.search_linear = (RelativeLayout) convertView.findViewById(R.id.search_linear);
			mHolder.headimg = (RoundedImageView) convertView.findViewById(R.id.search_headimg);
			mHolder.search_name = (TextView) convertView.findViewById(R.id.search_name);
			mHolder.search_detailName = (TextView) convertView.findViewById(R.id.search_detailName);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		Contact friendMembers = adapterList.get(position);
		// The URL is CONTACTS_PHOTO_PREFIX plus the photo field. resetViewBeforeLoading clears a
		// recycled row's old image before the new one arrives.
		ImageLoader.getInstance().displayImage(HttpActions.CONTACTS_PHOTO_PREFIX + friendMembers.getPhoto(), mHolder.headimg, displayOptions());			
		// Hidden on every bind, so each row shows only the avatar and the name.
		mHolder.search_detailName.setVisibility(View.GONE);
		mHolder.search_name.setText(friendMembers.getName());
		return convertView;
	}
	
	public static class Holder{
		public RoundedImageView headimg;
		public TextView search_name;
		public TextView search_detailName;
		public TextView textItem;
		public RelativeLayout search_linear;
	}
	
	/**
	 * Builds fresh options per call: the small default user icon for the loading, empty and failed
	 * states, and RGB_565 at 2 bytes per pixel.
	 */
	static public DisplayImageOptions displayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);
        builder.showImageOnLoading(R.drawable.ico_user_default_small);
        builder.showImageForEmptyUri(R.drawable.ico_user_default_small);
        builder.showImageOnFail(R.drawable.ico_user_default_small);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }
}
