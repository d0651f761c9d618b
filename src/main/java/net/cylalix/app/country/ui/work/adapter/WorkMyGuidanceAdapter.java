/*
 * Feeds a list of guidance entries into an auto-loading list, inflating one row per entry and
 * filling its title, a resource-count line and a formatted update date. Rows are recycled through
 * a ViewHolder kept in the view's tag. Each row's push button hands its entry to the
 * OnBtnClickedListener given at construction, if one was given.
 */
package net.cylalix.app.country.ui.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.WorkMyGuidanceBean;
import net.cylalix.app.country.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.country.utils.DateUtil;

public class WorkMyGuidanceAdapter extends ArchivesAutoLoadAdapter<WorkMyGuidanceBean> {
	
	private Context mContext;
	private String mUserType;
	private String mUserId;
	private LayoutInflater mLayoutInflater;
	private List<WorkMyGuidanceBean> mList;
	private OnBtnClickedListener mOnBtnClickedListener;
	
	public WorkMyGuidanceAdapter(Context mContext, List<WorkMyGuidanceBean> list, OnBtnClickedListener mOnBtnClickedListener) {
		super(mContext, list);
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.mList = list;
		this.mOnBtnClickedListener = mOnBtnClickedListener;
	}
	
	/**
	 * Receives the entry bound to the row whose push button was tapped.
	 */
	public interface OnBtnClickedListener {
		void onPushBtnClicked(WorkMyGuidanceBean myGuidanceBean);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list shows nothing instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public WorkMyGuidanceBean getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getSwipeLayoutResourceId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a new row is inflated; a recycled row reuses the
		// holder stored in its tag, so findViewById runs once per row view.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.work_my_guidance_list_item, null);
			holder = new ViewHolder();
			holder.btn_push = (TextView) convertView.findViewById(R.id.btn_push);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_resource_num = (TextView) convertView.findViewById(R.id.tv_resource_num);
			holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		WorkMyGuidanceBean bean = mList.get(position);
		setView(holder, bean);
		return convertView;
	}
	
	private void setView(ViewHolder holder, final WorkMyGuidanceBean bean){
		holder.tv_title.setText(bean.getTitle());
		// The count is put in place of %s, so a count of 3 gives 含(3)条资源.
		String resourceStr = "含(%s)条资源";
		holder.tv_resource_num.setText(String.format(resourceStr, bean.getResourceCount()));
		holder.tv_create_time.setText(DateUtil.parserWorkDate(bean.getUpdateDate()));
		// A new listener is set on every bind, so a recycled button reports the entry now at its
		// position, not the entry it was first bound to.
		holder.btn_push.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnBtnClickedListener != null){
					mOnBtnClickedListener.onPushBtnClicked(bean);
				}
			}
		});
	}
	
	class ViewHolder {
		TextView tv_title;
		TextView tv_resource_num;
		TextView tv_create_time;
		TextView btn_push;
	}

}
