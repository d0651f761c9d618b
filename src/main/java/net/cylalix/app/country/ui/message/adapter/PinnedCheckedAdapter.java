/*
 * Lists contacts for selection in a PinnedSectionListView: positions listed in mListSectionPos are
 * header rows, and every other position is a contact row with an avatar, a name with a user-type
 * icon and a check box. getItemViewType decides which layout getView inflates and, through
 * isItemViewTypePinned, which rows stay pinned; header rows are also disabled for clicks. The
 * check state is read from the shared ids list on every bind, so changes to that list appear when
 * rows are next bound.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

public class PinnedCheckedAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {
	
	/**
	 * Header rows fill only section, while contact rows fill headimg, name and cb and leave
	 * section null; getView's null checks rely on this split.
	 */
	public static class ViewHolder {
		public RoundedImageView headimg;
		public CheckBox cb;
		public TextView name;
		public TextView section;
	}
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;
    /**
     * Two view types; ListView recycles a view only into a row of the same type, so a holder never
     * changes kind.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
    
    /**
     * Person ids currently checked, shared with the caller rather than copied.
     */
    List<String> ids;
    List<Contact> mListItems;
    List<Integer> mListSectionPos;
    Context mContext;
    int mCurrentSectionPosition = 0;
    int mNextSectionPostion = 0;
    LayoutInflater mLayoutInflater;

    public PinnedCheckedAdapter(Context context, List<Contact> listItems,
            List<Integer> listSectionPos,List<String> ids) {
        mContext = context;
        mListItems = listItems;
        mListSectionPos = listSectionPos;
        this.ids = ids;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Header positions cannot be clicked; contains scans the list on every call.
        return !mListSectionPos.contains(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return (mListSectionPos.contains(position)) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the Contact's hashCode, not from its position.
        return mListItems.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	// Headers are Contact entries in mListItems too, and they supply the header text.
    	Contact item = (Contact) getItem(position);
    	String personid = item.getPersonId();
    	if(convertView == null){
    		holder = new ViewHolder();
    		int type = getItemViewType(position);
    		switch (type) {
    		case TYPE_ITEM:
    	    	convertView = mLayoutInflater.inflate(R.layout.choose_row_item ,null);
    	    	holder.headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
    	    	holder.name = (TextView) convertView.findViewById(R.id.name);
    	    	holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
    	    	break;
    	    case TYPE_SECTION:
    	    	convertView=mLayoutInflater.inflate(R.layout.contact_section_item, null);
    	    	holder.section = (TextView) convertView.findViewById(R.id.section);
    	    	break;
    		}
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
		if(holder.section != null){
			String zimu = item.getZimu();
			// Header text is the contact's zimu, or its name when zimu is empty or "#".
			if (TextUtils.isEmpty(zimu) || zimu.equals("#")) {
				zimu = item.getName();
			}
			holder.section.setText(zimu);
		}
		if(holder.name != null){
			holder.name.setText(item.getName());
			if (item.getUserType().equals(UserType.PARENT.toString())) {
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ico_parent, 0);
			} else if (item.getUserType().equals(UserType.TEACHER.toString())) {
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ico_teacher, 0);
			} else {
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
		// The avatar address is built from the person id. Without an id, any pending load on this
		// recycled view is cancelled first, so a late image cannot replace the default.
		if (holder.headimg != null && !TextUtils.isEmpty(personid)) {
			ImageLoader.getInstance().displayImage(
					"http://open.eduyun.cn/edu_messenger/usermanage/queryHead?diandino=" + personid,
					holder.headimg,
					displayOptions());
		} else if (holder.headimg != null) {
			ImageLoader.getInstance().cancelDisplayTask(holder.headimg);
			holder.headimg.setImageResource(R.drawable.ico_user_default);
		}
		// A contact without a person id is always shown unchecked.
		if(holder.cb != null && !TextUtils.isEmpty(item.getPersonId())){
			holder.cb.setChecked(ids.contains(item.getPersonId()));
		} else if (holder.cb != null) {
			holder.cb.setChecked(false);
		}
		
    	return convertView;
    	
    }
    
    /**
     * Loading, empty addresses and failures all show the default user icon, and
     * resetViewBeforeLoading clears a recycled view's old picture before the load starts.
     */
    public static DisplayImageOptions displayOptions() {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(true);
		builder.showImageOnLoading(R.drawable.ico_user_default);
		builder.showImageForEmptyUri(R.drawable.ico_user_default);
		builder.showImageOnFail(R.drawable.ico_user_default);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned while scrolling.
        return TYPE_SECTION == viewType;
    }

}
