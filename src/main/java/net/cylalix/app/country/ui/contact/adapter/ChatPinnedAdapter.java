/*
 * Feeds a pinned-section contact list in which each position is either a section header or a
 * contact row, depending on whether that position is in the section-position list given to the
 * constructor. getItemViewType chooses the layout that getView inflates, and isItemViewTypePinned
 * makes header rows stick at the top while scrolling. Header and contact rows share one ViewHolder
 * class, and getView fills only the fields that the inflated layout set. setList swaps the
 * contacts but keeps the old section positions, so the two lists must stay aligned by index.
 */
package net.cylalix.app.country.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

public class ChatPinnedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Contact> mListItems;
    /**
     * Indexes into mListItems that are header rows; each header is itself a Contact entry.
     * isEnabled and getItemViewType both look positions up with contains, which scans this list on
     * every call.
     */
    private List<Integer> mListSectionPos;

    /**
     * ListView recycles views per type index and expects values from 0 to getViewTypeCount() - 1,
     * so both types must stay below TYPE_MAX_COUNT.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SECTION = 1;
    private final static int TYPE_MAX_COUNT = 2;

    public ChatPinnedAdapter(Context context, List<Contact> listItems, List<Integer> listSectionPos) {
        mContext = context;
        mListItems = listItems;
        mListSectionPos = listSectionPos;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, which lets header rows be
        // unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A section is not enabled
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
        // The id is the Contact's hashCode, so two contacts with equal hash codes share an id.
        return mListItems.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        
        Contact item = (Contact) getItem(position);
        String mPersonId = item.getPersonId();
        ViewHolder holder;
        // ListView hands back only views of the same view type, so a recycled view's holder
        // already matches this row's layout.
        if (convertView == null) {
            
            holder = new ViewHolder();
            int rowType = getItemViewType(position);

                switch (rowType) {

                    case TYPE_ITEM:
                        convertView = mLayoutInflater.inflate(R.layout.contact_child_item, null);
                        holder.headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
                        holder.name = (TextView) convertView.findViewById(R.id.name);
                        break;

                    case TYPE_SECTION:
                        convertView = mLayoutInflater.inflate(R.layout.contact_section_item, null);
                        holder.section = (TextView) convertView.findViewById(R.id.section);
                        break;
                }
                convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the section layout sets holder.section, so a non-null field marks a header row. For
        // example, if position 0 is in mListSectionPos, section is set and name and headimg stay
        // null.
        if (holder.section != null) 
        {
        	// The header shows the index letter, falling back to the entry's name when the letter
        	// is empty or "#". For example, letter "#" with name "Others" shows "Others".
        	String sectionName = item.getZimu();
        	if(TextUtils.isEmpty(sectionName) || sectionName.equals("#"))
        	{
        		sectionName = item.getName();
        	}
            holder.section.setText(sectionName);
        }

        if (holder.headimg != null) 
        {
            String groupPhoto = item.getPhoto();
            // Java string concatenation turns a null photo into the text "null" after the prefix;
            // a load failure then shows the displayOptions fallback icon.
            ImageLoader.getInstance().displayImage(HttpActions.CONTACTS_PHOTO_PREFIX + groupPhoto, holder.headimg, displayOptions());
        }
        String name = item.getName();
        String userType = item.getUserType();
        if (holder.name != null) {
            holder.name.setText(name);
            // Clearing the drawables first is needed because a recycled row can still carry the
            // previous contact's icon.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Only user types "0", "1" and "2" set a trailing icon. Any other value leaves the
            // name with no icon.
            if(!TextUtils.isEmpty(userType)){
	            if ("0".equals(userType)) {
	            	holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ico_student, 0);
	            } else if ("1".equals(userType)){
	            	holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ico_teacher, 0);
	            } else if ("2".equals(userType)) {
	            	holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ico_parent, 0);
	            }
            }
        }

        return convertView;
    }
    
    /**
     * Builds a new options object on every call. All three placeholders use the small default user
     * icon, and RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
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

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Tells PinnedSectionListView which view type to keep pinned at the top.
        return TYPE_SECTION == viewType;
    }

    /**
     * Fields that the inflated layout doesn't provide stay null, and getView checks them for null
     * before use.
     */
    public static class ViewHolder {
        public TextView section;
        public RoundedImageView headimg;
        public TextView name;
    }
    
    public void setList(List<Contact> mListItems)
    {
        this.mListItems = mListItems;
        // Triggers a redraw; mListSectionPos is not replaced here.
        notifyDataSetChanged();
    }

}
