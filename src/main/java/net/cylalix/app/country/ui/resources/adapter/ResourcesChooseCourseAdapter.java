/*
 * Renders a chapter tree as list rows and remembers one selected chapter. Each node's object is
 * cast to ResourcesChapterBean for its name and id, and the row whose chapterId equals the
 * selected node's is drawn in green. The icon, the node's depth and whether the row closes a group
 * decide which of three connector lines show. setSelectedNode changes the selection and redraws
 * only when the chapter id differs.
 */
package net.cylalix.app.country.ui.resources.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.resources.bean.ResourcesChapterBean;
import net.cylalix.app.country.widget.tree.Node;
import net.cylalix.app.country.widget.tree.TreeListViewAdapter;

public class ResourcesChooseCourseAdapter<T> extends TreeListViewAdapter<T> {
	
	public ResourcesChooseCourseAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	/**
	 * Null until setSelectedNode is called; while it is null, getSelectedChapterId yields an empty
	 * string instead of throwing.
	 */
	private Node selectedNode=null;
	
	@Override
	public View getConvertView(List<Node> lists, Node node, int position,
			View convertView, ViewGroup parent) {
		// Row views are recycled: a new one is inflated and its children cached in a ViewHolder
		// tag, and later calls reuse that tag.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.resources_choose_course_list_item, null);
			viewHolder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
			viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			viewHolder.line_bottom = convertView.findViewById(R.id.line_bottom);
			viewHolder.line_left_top = convertView.findViewById(R.id.line_left_top);
			viewHolder.line_left_bottom = convertView.findViewById(R.id.line_left_bottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		int level = node.getLevel();
		boolean expand = node.isExpand();
		
		// isEnd marks a row that closes its group: the last row when it is a leaf, or any row
		// followed by a top-level row. With rows A (level 0), A1 (level 1) and B (level 0), A1 is
		// an end because B follows it.
		boolean isEnd=false;
		int size = lists.size();
		
		if((position+1)==size){//放在最后
			if(node.isLeaf()){
				isEnd=true;
			}
		}else if((position+1)<size){
			Node nextNode = lists.get(position+1);
			if(nextNode.getLevel()==0){
				isEnd=true;
			}
		}
		if(getSelectedChapterId().equals(getNodeChapterId(node))){
			viewHolder.tv_group_name.setTextColor(0xFF45C018);
		}else{
			viewHolder.tv_group_name.setTextColor(0xFF212211);
		}
		
		// An icon of -1 hides the icon and both vertical connectors, leaving only the bottom
		// divider.
		if(node.getIcon()==-1){
			viewHolder.iv_left.setVisibility(View.INVISIBLE);
			viewHolder.line_bottom.setVisibility(View.VISIBLE);
			viewHolder.line_left_top.setVisibility(View.INVISIBLE);
			viewHolder.line_left_bottom.setVisibility(View.INVISIBLE);

		}else{
			viewHolder.iv_left.setImageResource(node.getIcon());
			viewHolder.iv_left.setVisibility(View.VISIBLE);
			
			if(level==0){//首层
				// An expanded top-level row drops its divider and draws a line down toward its
				// children; a collapsed one shows only the divider.
				if(expand){
					viewHolder.line_left_top.setVisibility(View.INVISIBLE);
					viewHolder.line_left_bottom.setVisibility(View.VISIBLE);
					viewHolder.line_bottom.setVisibility(View.GONE);
				}else{
					viewHolder.line_left_top.setVisibility(View.INVISIBLE);
					viewHolder.line_left_bottom.setVisibility(View.INVISIBLE);
					viewHolder.line_bottom.setVisibility(View.VISIBLE);
				}
				
			}else{//非首层
				// A deeper row always joins the line from above; it continues downward with no
				// divider unless it closes the group, where the line stops and the divider
				// returns.
				if(isEnd){
					viewHolder.line_left_top.setVisibility(View.VISIBLE);
					viewHolder.line_left_bottom.setVisibility(View.INVISIBLE);
					viewHolder.line_bottom.setVisibility(View.VISIBLE);
				}else{
					viewHolder.line_left_top.setVisibility(View.VISIBLE);
					viewHolder.line_left_bottom.setVisibility(View.VISIBLE);
					viewHolder.line_bottom.setVisibility(View.GONE);
				}
				
			}
		}

		ResourcesChapterBean chapter = (ResourcesChapterBean) node.getObject();
		viewHolder.tv_group_name.setText(chapter.chapterName);
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_left;
		public TextView tv_group_name;
		public View line_bottom;
		public View line_left_top;
		public View line_left_bottom;
	}
	
	public Node getSelectedNode() {
		return selectedNode;
	}

	/**
	 * A null node gives an empty string, but a null bean field passes through here, and the public
	 * getters then replace it with an empty string.
	 */
	private String getNodeChapterId(Node node) {
		String temp = "";
		if(node!=null){
			ResourcesChapterBean chapter = (ResourcesChapterBean) node.getObject();
			temp = chapter.chapterId;
		}
		return temp;
	}
	
	private String getNodeChapterName(Node node) {
		String temp = "";
		if(node!=null){
			ResourcesChapterBean chapter = (ResourcesChapterBean) node.getObject();
			temp = chapter.chapterName;
		}
		return temp;
	}
	private String getNodeChapterPathText(Node node) {
		String temp = "";
		if(node!=null){
			ResourcesChapterBean chapter = (ResourcesChapterBean) node.getObject();
			temp = chapter.getChapterPathText();
		}
		return temp;
	}

	public String getSelectedChapterId(){
		String temp = getNodeChapterId(selectedNode);
		if(temp==null){
			temp="";
		}
		return temp;
	}
	public String getSelectedChapterName(){
		String temp = getNodeChapterName(selectedNode);
		if(temp==null){
			temp="";
		}
		return temp;
	}
	public String getSelectedChapterPathText(){
		String temp = getNodeChapterPathText(selectedNode);
		if(temp==null){
			temp="";
		}
		return temp;
	}
	
	
	
	/**
	 * Because ids are compared, picking the current node again or another node with the same
	 * chapter id leaves both the field and the list unchanged; passing null still clears an
	 * existing selection, since its empty id differs.
	 */
	public void setSelectedNode(Node selectedNode) {
		String temp1 = getSelectedChapterId();
		String temp2 = getNodeChapterId(selectedNode);
		if(!temp1.equals(temp2)){
			this.selectedNode =  selectedNode;
			notifyDataSetChanged();
		}
	}

	

}
