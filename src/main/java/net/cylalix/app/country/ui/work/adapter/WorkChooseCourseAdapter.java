/*
 * Renders one row of a collapsible chapter tree: the chapter title, a left icon and connector
 * lines. The lines shown depend on the node's icon, its level, whether it is expanded and whether
 * it closes its group. Taps on the row's arrow go to an optional OnBtnClickListener with the node
 * and its row position.
 */
package net.cylalix.app.country.ui.work.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.WorkChapterBean;
import net.cylalix.app.country.widget.tree.Node;
import net.cylalix.app.country.widget.tree.TreeListViewAdapter;

public class WorkChooseCourseAdapter<T> extends TreeListViewAdapter<T> {
	private OnBtnClickListener mOnBtnClickListener;
	public WorkChooseCourseAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

	public void setOnBtnClickListener(OnBtnClickListener listener){
		this.mOnBtnClickListener = listener;
	}

    @Override
    public View getConvertView(final List<Node> mNodes, final Node node, final int position, View convertView, ViewGroup parent)
    {   
    	// Row views are inflated once and their children cached in a ViewHolder tag; recycled rows
    	// reuse that holder.
    	ViewHolder holder;
        if (convertView == null)
        {
        	holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.work_choose_course_list_chapter_item, null);
        	holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
        	holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        	holder.line_bottom = (View) convertView.findViewById(R.id.line_bottom);
        	holder.line_left_top = (View) convertView.findViewById(R.id.line_left_top);
        	holder.line_left_bottom = (View) convertView.findViewById(R.id.line_left_bottom);
        	holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
        	convertView.setTag(holder);
        }else {
        	holder = (ViewHolder) convertView.getTag();
        }

        int level = node.getLevel();
        boolean isExpand = node.isExpand();
        // isEnd marks the last visible child of a top-level chapter: it is true when the next row
        // is level 0, or when this is the final row and a leaf. Example: rows Ch1(0), 1.1(1),
        // 1.2(1), Ch2(0) give isEnd true for 1.2 but not for 1.1, which is followed by a level-1
        // row.
        boolean isEnd = false;
        int size = mNodes.size();
        if (position + 1 == size)
        {
        	if(node.isLeaf()){
        		isEnd = true;
        	}
        }else if (position + 1 < size)
        {
        	Node nextNode = mNodes.get(position + 1);
        	if(nextNode.getLevel() == 0)
        		isEnd = true;
        } 
        
        // An icon of -1 hides the icon and both left connector lines, leaving only the bottom
        // separator.
        if(node.getIcon() == -1){
           holder.iv_left.setVisibility(View.INVISIBLE);
           holder.line_bottom.setVisibility(View.VISIBLE);
           holder.line_left_top.setVisibility(View.INVISIBLE);
           holder.line_left_bottom.setVisibility(View.INVISIBLE);
        }else {
        	holder.iv_left.setImageResource(node.getIcon());
        	holder.iv_left.setVisibility(View.VISIBLE);
        	// A top-level row draws a line down into its children when expanded and shows only a
        	// separator when collapsed.
        	if(level == 0){
        		if(isExpand){
        			holder.line_left_top.setVisibility(View.INVISIBLE);
        			holder.line_left_bottom.setVisibility(View.VISIBLE);
        			holder.line_bottom.setVisibility(View.GONE);
        		}else {
        			holder.line_left_top.setVisibility(View.INVISIBLE);
        			holder.line_left_bottom.setVisibility(View.INVISIBLE);
        			holder.line_bottom.setVisibility(View.VISIBLE);
				}
        	}else {
                // A child row always joins the line from above. The last child stops the line
                // below and draws the separator, while other children continue it down to the next
                // sibling.
                if (isEnd) {
                    holder.line_left_top.setVisibility(View.VISIBLE);
                    holder.line_left_bottom.setVisibility(View.INVISIBLE);
                    holder.line_bottom.setVisibility(View.VISIBLE);
                }else {
                    holder.line_left_top.setVisibility(View.VISIBLE);
                    holder.line_left_bottom.setVisibility(View.VISIBLE);
                    holder.line_bottom.setVisibility(View.GONE);
                }
			}
        }
        
        // node.getObject must be a WorkChapterBean whatever T is, or this cast throws
        // ClassCastException.
        WorkChapterBean bean = (WorkChapterBean) node.getObject();
        holder.tv_group_name.setText(bean.getChapterTitle());
        // The listener field is read at click time, so a listener set after binding still receives
        // taps; position is the one passed to this bind.
        holder.iv_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				if(mOnBtnClickListener != null){
					mOnBtnClickListener.onArrowClicked(node, position);
				}
            }
		});
        return convertView;
    }

    public static interface OnBtnClickListener
    {
        void onArrowClicked(Node node, int position);
    }
    
    class ViewHolder{
    	public ImageView iv_arrow;
    	public ImageView iv_left;
    	public TextView tv_group_name;
    	public View line_bottom;
    	public View line_left_top;
    	public View line_left_bottom;
    }
}
