/*
 * Shows knowledge points for lesson preparation. Each row gets the point's name, a grade-volume
 * and chapter path, and its subject. TeachPlanAdapter builds one of these adapters for each plan's
 * knowledge list.
 */
package net.cylalix.app.country.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppKnowledges;

/**
 * 
 * app备课知识点
 *
 */
public class TeachKnowAdapter extends ArrayAdapter<AppKnowledges> {

	// 布局加载器
	private LayoutInflater mInflater;

	public TeachKnowAdapter(Context context, List<AppKnowledges> knows) {
		super(context, 0, knows);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 拿到AppKnowledges知识点对象
		final AppKnowledges appKnowledges = getItem(position);
		// 若为空
		if (null == convertView) {
			// 初始化一个布局
			convertView = mInflater.inflate(R.layout.app_teach_know_item, null);
		}

		// 初始化控件
		ImageView view = (ImageView) convertView.findViewById(R.id.iv_syn);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
		TextView tv_subject = (TextView) convertView
				.findViewById(R.id.tv_subject);

		// 为控件赋值
		tv_name.setText(appKnowledges.getKnowledgePointName());
		// Joins grade volume and chapter with ">". For example, a volume "Grade 3" and a chapter
		// "Unit 2" give "Grade 3>Unit 2".
		tv_count.setText(appKnowledges.getGradevolumnName() + ">"
				+ appKnowledges.getChapterName());
		tv_subject.setText(appKnowledges.getSubjectName());

		return convertView;
	}

}
