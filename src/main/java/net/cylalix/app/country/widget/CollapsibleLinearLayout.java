/*
 * Shows rows added through addContentLayout in an inner vertical layout, with a toggle text below.
 * refreshLayout is the single place that applies the collapse state, so callers add rows and then
 * call it. Each click flips the state, reapplies it and then tells the listener.
 * removeAllContentLayout resets to collapsed without redrawing, leaving that to the next
 * refreshLayout.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开/收起的竖排行列表：行数超过 showMaxLineCount 时只显示前 defaultLineCount 行，
 * 下面出现“展开”文字；展开后显示全部行，下面变成“收起”。
 * 每行里 id 为 visibleLineId 的分隔线只在不是最后一个可见行时显示。
 */
public class CollapsibleLinearLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Holds only the rows; the toggle is a sibling below it, so row indices in refreshLayout never
	 * count the toggle.
	 */
	private final LinearLayout mContentLayout;
	private final TextView mToggleTv;
	private int mDefaultLineCount = 2;
	private int mShowMaxLineCount = 2;
	private CharSequence mShrinkupText = "收起";
	private CharSequence mSpreadText = "展开";
	private int mSpreadColor = 0xff81be6b;
	/**
	 * NO_ID turns off the per-row divider handling.
	 */
	private int mVisibleLineId = View.NO_ID;
	private boolean mSpread;
	private OnCollapsibleListener mListener;

	public interface OnCollapsibleListener {
		void onSpreadChanged();

		void onShrinkupChaged();
	}

	public CollapsibleLinearLayout(Context context) {
		this(context, null);
	}

	public CollapsibleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(VERTICAL);
		addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mToggleTv = new TextView(context);
		mToggleTv.setGravity(Gravity.CENTER);
		mToggleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		mToggleTv.setPadding(0, pad, 0, pad);
		mToggleTv.setVisibility(GONE);
		mToggleTv.setOnClickListener(this);
		addView(mToggleTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Takes effect at the next refreshLayout, as do the other plain setters here.
	 */
	public void setDefaultLineCount(int count) {
		mDefaultLineCount = count;
	}

	public void setShowMaxLineCount(int count) {
		mShowMaxLineCount = count;
	}

	public void setShrinkupText(CharSequence text) {
		mShrinkupText = text;
	}

	public void setSpreadText(CharSequence text) {
		mSpreadText = text;
	}

	/**
	 * Applied at once, and again on every refreshLayout.
	 */
	public void setSpreadColor(int color) {
		mSpreadColor = color;
		mToggleTv.setTextColor(color);
	}

	public void setVisibleLineId(int id) {
		mVisibleLineId = id;
	}

	public void setOnCollapsibleListener(OnCollapsibleListener listener) {
		mListener = listener;
	}

	public void addContentLayout(View view) {
		mContentLayout.addView(view);
	}

	public void removeAllContentLayout() {
		mContentLayout.removeAllViews();
		mSpread = false;
	}

	/** 行加完后调用：按当前展开状态决定显示哪些行和切换文字。 */
	public void refreshLayout() {
		int count = mContentLayout.getChildCount();
		boolean collapsible = count > mShowMaxLineCount;
		// Example: 5 rows, showMax 2 and default 2. Collapsed gives 2 visible rows; spread gives
		// 5; with only 2 rows nothing is collapsible and all show. Math.min keeps the count within
		// the rows present when default exceeds it.
		int visibleCount = (!collapsible || mSpread) ? count : Math.min(mDefaultLineCount, count);
		for (int i = 0; i < count; i++) {
			View child = mContentLayout.getChildAt(i);
			child.setVisibility(i < visibleCount ? VISIBLE : GONE);
			View line = mVisibleLineId == View.NO_ID ? null : child.findViewById(mVisibleLineId);
			if (line != null) {
				// The divider shows on every visible row except the last: with 2 visible rows, row
				// 0 keeps its divider, while row 1 and all hidden rows lose theirs.
				line.setVisibility(i < visibleCount - 1 ? VISIBLE : GONE);
			}
		}
		mToggleTv.setVisibility(collapsible ? VISIBLE : GONE);
		mToggleTv.setText(mSpread ? mShrinkupText : mSpreadText);
		mToggleTv.setTextColor(mSpreadColor);
	}

	@Override
	public void onClick(View v) {
		// State is flipped and applied before the listener runs, so the listener sees the new
		// layout.
		mSpread = !mSpread;
		refreshLayout();
		if (mListener != null) {
			if (mSpread) {
				mListener.onSpreadChanged();
			} else {
				mListener.onShrinkupChaged();
			}
		}
	}
}
