/*
 * Lists weekly lesson plans. Each row shows a week label, the plan's begin and end strings, and a
 * nested list of its knowledge points. Tapping a point opens TeachPlanKnowActivity with the whole
 * plan and the tapped index.
 */
package net.cylalix.app.country.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.TeachPlan;
import net.cylalix.app.country.ui.app.TeachPlanKnowActivity;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.widget.LinearListView;

/**
 * 备课计划
 *
 */
public class TeachPlanAdapter extends ArrayAdapter<TeachPlan> {

	// 布局加载器
	private LayoutInflater mInflater;

	public TeachPlanAdapter(Context context, List<TeachPlan> plans) {
		super(context, 0, plans);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 拿到teachPlan对象
		final TeachPlan teachPlan = getItem(position);

		// 若为空
		if (null == convertView) {
			// 初始化布局
			convertView = mInflater.inflate(R.layout.app_teach_plan_item, null);
		}

		// 初始化控件
		TextView tv_week = (TextView) convertView.findViewById(R.id.tv_week);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		LinearListView l = (LinearListView) convertView
				.findViewById(R.id.kn_list);

		// 设置控件文本
		String beginStr = teachPlan.getBeginDate();
		// The begin date is parsed only to decide whether the plan falls in the current week.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		boolean isSameWeekWithToday = false;
		try {
			isSameWeekWithToday = DateUtil.isSameWeekWithToday(simpleDateFormat
					.parse(beginStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// For period week 5 this gives "第5周", which is replaced by "本周" when the begin date is in
		// the current week.
		String text = "第" + teachPlan.getPeriodWeek() + "周";
		if (isSameWeekWithToday) {
			// 若为本周则显示本周
			text = "本周";
		}
		tv_week.setText(text);
		tv_time.setText(teachPlan.getBeginStr() + "/" + teachPlan.getEndStr());
		// A new adapter is built on every bind, so a recycled row always shows this plan's
		// knowledge points.
		TeachKnowAdapter teachKnowAdapter = new TeachKnowAdapter(
				getContext(), teachPlan.getAppKnowledges());
		l.setAdapter(teachKnowAdapter);
		l.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(LinearListView parent, View view,
					int position, long id) {
				// Here position is the index within the nested knowledge list, not the plan's row,
				// because it shadows the outer parameter.
				Intent intent = new Intent(getContext(),
						TeachPlanKnowActivity.class);
				intent.putExtra("teachPlan", teachPlan);
				intent.putExtra("position", position);
				getContext().startActivity(intent);
			}
		});

		return convertView;

	}
}
