/*
 * Shows a read-only list of the classes a message went to, each expandable into its members. The
 * class list arrives as a serialized "organize" extra; if it is absent the screen shows a toast
 * and closes. Otherwise steupList drops members whose usertype is "1" and hands the result to an
 * expandable-list adapter whose groups are classes and whose children are members. Selection
 * checkboxes and member counts from the shared row layouts are hidden, and each member's head
 * image is loaded by person id.
 */
package net.cylalix.app.country.ui.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.Organize;
import net.cylalix.app.country.entity.OrganizeMember;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.widget.RoundedImageView;

public class ShowMemberActivity extends BaseActivity{

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     *  以组列表的方式展示发送对象，一级list为班级(Group)，二级list为成员(Child)
     */
    private ExpandableListView listview;
    /**自定义adapter*/ 
    private OrganizationExpandAdapter adapter;
    /**
     * Holds the Organize objects as received; steupList swaps their member lists for filtered
     * copies in place.
     */
    private List<Organize> mCacheList;
    private ImageButton leftBtn;
    private TextView title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_show_member);
        // The extra must be a serialized list of Organize; any other type fails at this cast.
        mCacheList = (ArrayList<Organize>)getIntent().getSerializableExtra("organize");
        
        if(mCacheList == null){
            Toast.makeText(getBaseContext(), "没有发送班级！", Toast.LENGTH_SHORT).show();
            // The else branch is what stops the rest of the setup from running after finish().
            finish();
        }else{
            // Images are cached in memory and on disk and rotated according to their EXIF
            // orientation.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
            
                    //设置图片缓存在内存
                    .cacheInMemory(true)
                    
                    //设置图片缓存到磁盘
                    .cacheOnDisc(true)
                    
                    .considerExifParams(true);
                options = builder.build();
            
            leftBtn = (ImageButton)findViewById(R.id.leftBtn);
            leftBtn.setVisibility(View.VISIBLE); 
            title = (TextView)findViewById(R.id.title);
            title.setText("发送对象"); 
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            
            listview = (ExpandableListView)findViewById(R.id.expandlist);
            // Removes the default group arrow, since getGroupView draws its own expand icon.
            listview.setGroupIndicator(null);
            steupList(mCacheList);
        }
    }
    
    /** 过滤掉usertype为"1"的成员后显示列表 */
    private void steupList(List<Organize> list){
        List<Organize> tempOrgList = new ArrayList<Organize>();
        List<OrganizeMember> tempOrganizeMembers;
        // For a class with three members where one has usertype "1", the class stays with two
        // members; a member with a null usertype is kept because "1".equals(null) is false.
        for(int i = 0; i < list.size(); i++){
            Organize oz = list.get(i);
            List<OrganizeMember> organizeMembers = oz.getList();
            tempOrganizeMembers = new ArrayList<OrganizeMember>();
            for(int j = 0; j<organizeMembers.size(); j++){
                OrganizeMember organizeMember = organizeMembers.get(j);
                if("1".equals(organizeMember.getUsertype())){
                    continue;
                }else{
                    tempOrganizeMembers.add(organizeMember);
                }
            }
            // Mutates the incoming Organize, so the intent's list and the adapter share the same
            // filtered objects.
            oz.setList(tempOrganizeMembers);
            tempOrgList.add(oz);
        }
        
        adapter = new OrganizationExpandAdapter(ShowMemberActivity.this, tempOrgList);
        listview.setAdapter(adapter);
    }
    
    /**
     * Maps classes to groups and their filtered members to children, reading positions straight
     * from grouplist.
     */
    class OrganizationExpandAdapter extends  BaseExpandableListAdapter {
        
        private List<Organize> grouplist;
        
        /**grouplist 全部分组数据*/
        public OrganizationExpandAdapter(Context ctx, List<Organize> grouplist){
            inflater = LayoutInflater.from(ctx);
            this.grouplist = grouplist;
        }
        
        private LayoutInflater inflater;
        
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // 返回指定组中指定位置的成员
            return grouplist.get(groupPosition).getList().get(childPosition);
        }
        
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within their group.
            return childPosition;
        }

        /**
         * groupPosition 一级组的索引，从零开始
         * childPosition 当前组里面子选项的索引
         * */
        @SuppressLint("InflateParams")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
                ViewGroup parent) {
            
            final OrganizeMember organizeMember = (OrganizeMember) getChild(groupPosition, childPosition);
            // A fresh row is inflated on every call rather than reusing the passed view; the null
            // parent means the root's layout params are not applied.
            view = inflater.inflate(R.layout.app_choose_memember_childitem, null);
            TextView name = (TextView)view.findViewById(R.id.name);
            TextView desc = (TextView)view.findViewById(R.id.desc);
            RoundedImageView headImage = (RoundedImageView)view.findViewById(R.id.headimg);
            CheckBox cb = (CheckBox)view.findViewById(R.id.cb);
            // The row layout comes from the member-picking screen, so its checkbox is hidden here.
            cb.setVisibility(View.GONE); 
            // The head image is requested by the member's person id with the application's shared
            // display options.
            ImageLoader.getInstance().displayImage("http://open.school-portal.example/edu_messenger/usermanage/queryHead?diandino=" + organizeMember.getPersonid(), headImage,EyuApplication.defaultOptions());
            desc.setVisibility(View.VISIBLE);
            desc.setText(organizeMember.getSubjectName()); 
            name.setText(organizeMember.getName());
            return view;	
            
        }
        
        /**每组成员的个数*/
        @Override
        public int getChildrenCount(int groupPosition) {
            // Counts come from the filtered lists, so members with usertype "1" never get a row.
            return grouplist.get(groupPosition).getList().size();
        }
        
        @Override
        public Object getGroup(int groupPosition) {
            return grouplist.get(groupPosition);
        }
        
        /**一级目录的个数*/
        @Override
        public int getGroupCount() {
            return grouplist.size();
        }
        
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        
        /**
         * groupPosition 第几个一级组，从零开始索引的
         * */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            Organize organize = (Organize) getGroup(groupPosition);
            view = inflater.inflate(R.layout.app_choose_memember_groupitem, null);
            TextView groupname = (TextView)view.findViewById(R.id.groupname);
            TextView num = (TextView)view.findViewById(R.id.num);
            ImageView icon = (ImageView)view.findViewById(R.id.expand_icon);
            icon.setVisibility(View.VISIBLE);
            CheckBox groupCb = (CheckBox)view.findViewById(R.id.cb);
            groupCb.setVisibility(View.GONE);
            
            // The icon reflects the current state: pointing down when expanded, right when
            // collapsed.
            if(isExpanded){
                icon.setImageResource(R.drawable.expand_down);
            }else{
                icon.setImageResource(R.drawable.expand_right);
            }
            groupname.setText(organize.getOrganizeName());
            
            // The count would read e.g. "(2)" for two remaining members, but INVISIBLE keeps its
            // space without showing it.
            num.setText("(" + organize.getList().size() + ")");
            num.setVisibility(View.INVISIBLE);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Member rows accept taps, though no child click listener is set here.
            return true;
        }
        
    }
}
