/*
 * Fills a list or grid with one centred, white-text cell per question, numbered from 1. The cell's
 * background shows whether that question's result has status 1. Views are recycled, so each call
 * to getView only resets the text and the colour.
 */
package net.cylalix.app.country.ui.work.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.cylalix.app.country.entity.ExamQuestionBean;

import java.util.List;

/**
 * The question numbers of an analysed paper, green when the student answered right and red when
 * wrong.
 */
public class ExamAnalyzeDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<ExamQuestionBean> mQuestionList;

	public ExamAnalyzeDetailAdapter(Context context, List<ExamQuestionBean> questionList) {
		mContext = context;
		mQuestionList = questionList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position.
		return mQuestionList == null ? 0 : mQuestionList.size();
	}

	@Override
	public ExamQuestionBean getItem(int position) {
		return mQuestionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on this adapter creating only TextViews. A new one, with a fixed
		// 120-pixel height, is built only when no view is passed in for reuse.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
			tv.setTextColor(Color.WHITE);
		}
		tv.setText(String.valueOf(position + 1));
		ExamQuestionBean bean = mQuestionList.get(position);
		// A missing result counts as wrong. Only status 1 gives green, and any other status, such
		// as 0 or 2, gives red.
		boolean right = bean.getResult() != null && bean.getResult().getStatus() == 1;
		tv.setBackgroundColor(right ? 0xFF4CC36C : 0xFFF26B5B);
		return tv;
	}
}
