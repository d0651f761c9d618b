/*
 * Holds content rows and shows only the first mMinVisibleLineNum of them, plus an expand/collapse
 * toggle. addContentView hides rows beyond that count and shows the toggle once there are more
 * rows than it. Clicks on the toggle switch between setAllVisible and setMinVisible and flip
 * isExpand.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.country.R;

/**
 * 该控件用于放置TextView文字及对应的图片
 */
public class ExpandLinearLayout extends LinearLayout {

	private LinearLayout mContentLayout;// 用于放置textview及对应的图片
	private TextView mExpandTv;// 用于放置展开或收起的文本信息
	/**
	 * Changing it affects only rows added afterwards and the next setMinVisible call.
	 */
	private int mMinVisibleLineNum = 2;
	private boolean isExpand = false;// 用于记录是否展开的状态

	/**
	 * Only the attribute constructor exists, so the view is created from a layout or with an
	 * AttributeSet.
	 */
	public ExpandLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_expand_linear_layout, this, true);

		mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
		mExpandTv = (TextView) findViewById(R.id.tv_expand);

		// 展开和收起的点击事件
		mExpandTv.setOnClickListener(new MyOnClickListener());
		mExpandTv.setVisibility(View.GONE);// 默认为隐藏，后面需要时再调用
	}

	/**
	 * 收起时展开的最小行数
	 */
	public void setMinVisibleLineNum(int num) {
		this.mMinVisibleLineNum = num;
	}

	/**
	 * 获取当前内容行数
	 */
	public int getContentLayoutChildCount() {
		return mContentLayout.getChildCount();
	}

	/**
	 * 设置展开或收起的文本信息(收起或展开)
	 */
	public void setExpandText(String str) {
		mExpandTv.setText(str);
	}

	/**
	 * 添加一项内容
	 */
	public void addContentView(View view) {
		// 先处理view状态,设置隐藏或显示
		if (getContentLayoutChildCount() >= mMinVisibleLineNum) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		mContentLayout.addView(view);

		// With the default of 2, the third row added is hidden because 2 rows were already there,
		// and the toggle appears because the count becomes 3.
		if (getContentLayoutChildCount() > mMinVisibleLineNum) {
			mExpandTv.setVisibility(View.VISIBLE);
		} else {
			mExpandTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除所有内容
	 */
	public void removeAllContentView() {
		// The toggle visibility is not reset here.
		mContentLayout.removeAllViews();
		// The rows are already gone, so setMinVisible only resets the toggle label and arrow to
		// the collapsed state.
		if (isExpand) {
			setMinVisible();
			isExpand = false;
		}
	}

	/**
	 * 设置所有内容可见
	 */
	public void setAllVisible() {
		int count = getContentLayoutChildCount();
		for (int i = 0; i < count; i++) {
			mContentLayout.getChildAt(i).setVisibility(View.VISIBLE);
		}
		mExpandTv.setText("收起");
		mExpandTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.icon_exam_arrow_up), null);
		invalidate();
	}

	/**
	 * 设置已设置的最小可见内容可见，其他内容隐藏
	 */
	public void setMinVisible() {
		int count = getContentLayoutChildCount();
		for (int i = 0; i < count; i++) {
			View view = mContentLayout.getChildAt(i);
			if (i >= mMinVisibleLineNum) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
		mExpandTv.setText("展开");
		mExpandTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.icon_exam_arrow_down), null);
		invalidate();
	}

	/**
	 * Handles only clicks on the toggle, identified by its id.
	 */
	class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_expand:
				if (isExpand) {
					setMinVisible();
				} else {
					setAllVisible();
				}
				// Flipped after the call, so isExpand describes the state just shown.
				isExpand = !isExpand;
				break;

			default:
				break;
			}
		}
	}

}
