/*
 * Feeds an expandable list of class groups: mClassGroupList holds one Group per header, and
 * mClassItemList holds, at the same index, that group's child class entries. A group header shows
 * a divider with the creator name only when the name differs from the previous group's, so a
 * creator name appears once only if the groups sharing it are next to each other. Two fixed
 * creator names switch the header to a plain name-and-count form with no expand indicator. Child
 * rows load a class avatar from a remote endpoint keyed by the entry's group id. setData replaces
 * both lists together and refreshes the view.
 */
package net.cylalix.app.country.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.entity.CountryHistoryClassBean;
import net.cylalix.app.country.widget.RoundedImageView;

public class CountryClassExpandListAdapter extends BaseExpandableListAdapter {
    private Context mContext;

    private List<Group> mClassGroupList = new ArrayList<Group>();
    /**
     * The outer index matches the group position in mClassGroupList. getChildrenCount and getChild
     * index it directly, so both lists need the same length.
     */
    private ArrayList<ArrayList<CountryHistoryClassBean>> mClassItemList = new ArrayList<ArrayList<CountryHistoryClassBean>>();
    

    public CountryClassExpandListAdapter(Context context,List<Group> classGroupList,ArrayList<ArrayList<CountryHistoryClassBean>> classItemList){
    	mContext = context;
    	mClassGroupList = classGroupList;
    	mClassItemList = classItemList;
    }
    @Override
    public int getGroupCount() {
        return mClassGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mClassItemList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mClassGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	return mClassItemList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids equal positions, so ids depend on position alone.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.country_contacts_expendlist_group, null);
            groupHolder = new GroupHolder();
            groupHolder.txt = (TextView) convertView.findViewById(R.id.txt);
            groupHolder.count_txt = (TextView)convertView.findViewById(R.id.txt2);
            groupHolder.img = (ImageView) convertView.findViewById(R.id.img);
            groupHolder.packetName = (TextView) convertView.findViewById(R.id.fenzu);
            groupHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.fenzu_layout);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (CountryClassExpandListAdapter.GroupHolder) convertView.getTag();
        }
        
        Group bean = mClassGroupList.get(groupPosition);
        // Decides whether the creator divider shows. An empty name hides it, the first group
        // always shows it, and later groups show it only when their name differs from the previous
        // group's. For example, creator names A, A, B give dividers at positions 0 and 2 only.
        if(TextUtils.isEmpty(bean.getCreaterName())){
    		groupHolder.linearLayout.setVisibility(View.GONE);
    		groupHolder.packetName.setVisibility(View.GONE);
        }else if(groupPosition == 0){
        	groupHolder.linearLayout.setVisibility(View.VISIBLE);
        	groupHolder.packetName.setVisibility(View.VISIBLE);
    		groupHolder.packetName.setText(mClassGroupList.get(0).getCreaterName());
    	}else{
    		Group beforeBean = mClassGroupList.get(groupPosition - 1);
    		Group currentBean = mClassGroupList.get(groupPosition);
    		// The empty case was handled above, so this name is not empty here.
    		if(currentBean.getCreaterName().equals(beforeBean.getCreaterName())){
        		groupHolder.linearLayout.setVisibility(View.GONE);
        		groupHolder.packetName.setVisibility(View.GONE);
        	}else{
        		groupHolder.linearLayout.setVisibility(View.VISIBLE);
        		groupHolder.packetName.setVisibility(View.VISIBLE);
        		groupHolder.packetName.setText(currentBean.getCreaterName());
        	}
    	}
        // Under the two fixed creator names the row shows the group name and getOften with no
        // indicator. Every other group shows its members text, its child count and an indicator
        // that follows the expanded state.
        if("我的班级".equals(bean.getCreaterName()) || "孩子的班级".equals(bean.getCreaterName())){
        	groupHolder.img.setVisibility(View.GONE);
        	groupHolder.txt.setText(bean.getGroupName());
        	groupHolder.count_txt.setText(bean.getOften()+"");
        }else{
        	groupHolder.img.setVisibility(View.VISIBLE);
        	// Appending "" makes the count a String, so setText takes it as text rather than as a
        	// resource id.
        	groupHolder.count_txt.setText(mClassItemList.get(groupPosition).size()+"");
        	groupHolder.txt.setText(bean.getMembers());
            // The indicator background is set on every bind, so a recycled header never keeps the
            // previous group's state.
            if (isExpanded) {
                groupHolder.img.setBackgroundResource(R.drawable.country_indicato_click);
            } else {
                groupHolder.img.setBackgroundResource(R.drawable.country_indicator_normal);
            }
        }
        
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.country_contacts_expendlist_item, null);
            holder = new ItemHolder();
            holder.txt = (TextView) convertView.findViewById(R.id.txt);
            holder.count_txt = (TextView) convertView.findViewById(R.id.txt2);
            holder.img = (RoundedImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // The name comes from the child entry's own getGroupnames list at index childPosition, so
        // that list needs at least childPosition + 1 items.
        String classname = (String) mClassItemList.get(groupPosition).get(childPosition).getGroupnames().get(childPosition);
        holder.txt.setText(classname);
        holder.count_txt.setVisibility(View.VISIBLE);
        // Appending " " turns the int count into text for the same reason as the group count.
        holder.count_txt.setText(mClassItemList.get(groupPosition).get(childPosition).getClassMemberCount()+" ");
        // The avatar is requested from a fixed remote endpoint, with the entry's group id as the
        // query value.
        String url = "http://open.platform.example/edu_messenger/usermanage/queryHead?diandino="+mClassItemList.get(groupPosition).get(childPosition).getGroupid();
        ImageLoader.getInstance().displayImage(url, holder.img, displayOptions());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }

    /**
     * packetName and linearLayout together form the creator divider above a group header.
     */
    class GroupHolder {
        public ImageView img;
        public TextView txt,count_txt,packetName;
        public LinearLayout linearLayout;
    }

    class ItemHolder {
        public RoundedImageView img;
        public TextView txt,count_txt;
    }
    
    /**
     * Both lists are swapped before the refresh so they stay aligned by index.
     */
    public void setData(List<Group> groupList,ArrayList<ArrayList<CountryHistoryClassBean>> itemList){
    	mClassGroupList = groupList;
    	mClassItemList = itemList;
    	notifyDataSetChanged();
    }
    
    /**
     * Same options as the contact adapters: the default user icon for the loading, empty and
     * failed states, and RGB_565 to halve bitmap memory.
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
