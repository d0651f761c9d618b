/*
 * Feeds a pinned-section list of chat groups. Positions in mListSectionPos are header rows and all
 * other positions are group rows, and both are drawn from one Contact list. Header rows show the
 * entry's name and stay pinned at the top; group rows show a name, an avatar and a state icon. The
 * avatar comes from a local file when the stored path exists, and otherwise from a built-in
 * drawable chosen by whether the group is open. getView fills only the holder fields that the
 * inflated layout provided.
 */
package net.cylalix.app.country.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.pinnedlistview.PinnedSectionListView;

public class GroupHeaderAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
    int mCurrentSectionPosition = 0;
    int mNextSectionPostion = 0;
    Context mContext;
    List<Contact> mListItems;
    /**
     * Indexes of header rows in mListItems, looked up with contains by isEnabled and
     * getItemViewType.
     */
    List<Integer> mListSectionPos;
    LayoutInflater mLayoutInflater;
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SECTION = 1;
    private final static int TYPE_MAX_COUNT = 2;

    public GroupHeaderAdapter(Context context, List<Contact> listItems, List<Integer> listSectionPos) {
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
        // Returning false makes ListView ask isEnabled for each row, so header rows are not
        // clickable.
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
        // The id is the Contact's hashCode, so equal hash codes give equal ids.
        return mListItems.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
    	Contact item = (Contact) getItem(position);
        ViewHolder holder;
        // A recycled view always has the same view type, so its holder matches the layout this row
        // needs.
        if (convertView == null) {
            
            holder = new ViewHolder();
            int rowType = getItemViewType(position);

                switch (rowType) {

                    case TYPE_ITEM:
                        convertView = mLayoutInflater.inflate(R.layout.contact_row_item, null);
                        holder.headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
                        holder.state = (ImageView) convertView.findViewById(R.id.stateIV);
                        holder.name = (TextView) convertView.findViewById(R.id.name);
                        holder.dialNum = (ImageButton) convertView.findViewById(R.id.dialNum);
                        holder.postName = (TextView) convertView.findViewById(R.id.postName);
                        break;

                    case TYPE_SECTION:
                        convertView = mLayoutInflater.inflate(R.layout.contact_section_item, null);
                        holder.section = (TextView) convertView.findViewById(R.id.section);
                        break;
                }
                convertView.setTag(holder);
        } 
        else 
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Only header rows have section set; a header shows the entry's full name, not an index
        // letter.
        if (holder.section != null) 
        {
        	String sectionName = item.getName();
            holder.section.setText(sectionName);
        }
        
        // Only group rows have name set, so headers skip this step.
        if (holder.name != null) 
        {
            holder.name.setText(item.getName());
        }
        
      //头像
        String groupPhoto = item.getPhoto();
        String state = item.getState();
        
        if (holder.headimg != null) 
        {
        	boolean isOpen = item.getIsOpen();
            // 头像
            //false 非公开群组
            if (!TextUtils.isEmpty(groupPhoto)&&(new File(groupPhoto).exists())) {
                groupPhoto = "file://" + groupPhoto;
            } else {
            	if(isOpen)
            	{
            		groupPhoto = "drawable://contanct_group";
                } else {
                    groupPhoto = "drawable://" + R.drawable.ico_group;
                }
            }
    		
            // The options use ico_group as the placeholder, so the group icon shows while loading
            // and on failure.
            ImageLoader.getInstance().displayImage(groupPhoto, holder.headimg, displayOptions());
            
        }

        //群组状态：为空或0时隐藏，1、2时显示对应图标
        if (holder.state != null) 
        {
            if (!TextUtils.isEmpty(state) && !"0".equals(state)) {
            	if("1".equals(state)){
					// Visibility is set in each branch because a recycled row can still hold the
					// previous group's icon.
					holder.state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_silence));
					holder.state.setVisibility(View.VISIBLE);
				}else if("2".equals(state)){
					holder.state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_forbid));
					holder.state.setVisibility(View.VISIBLE);
				}
			}else{
				holder.state.setVisibility(View.GONE);
			}
        }

        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Header rows are the only pinned view type.
        return TYPE_SECTION == viewType;
    }

    /**
     * Unlike the static builders in the contact adapters, this is an instance method, and it uses
     * the group icon for the loading, empty and failed states.
     */
    public DisplayImageOptions displayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);
        builder.showImageOnLoading(R.drawable.ico_group);
        builder.showImageForEmptyUri(R.drawable.ico_group);
        builder.showImageOnFail(R.drawable.ico_group);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }
    
    /**
     * Section rows leave every field but section null, and group rows leave section null; getView
     * checks each field before use.
     */
    public static class ViewHolder 
    {
        public TextView section;
        public ImageButton dialNum;
        public RoundedImageView headimg;
        public TextView name;
        public ImageView state;
        public TextView postName;
    }
}
