/*
 * A vertical picker showing three 40dp rows, with the middle one as the selection. setItems puts a
 * blank row before and after the items, so item i sits in the middle when the scroll offset is i
 * row heights. Every scroll change updates the selected index and row colors; after a finger
 * lifts, a delayed snap scrolls to the nearest whole row, and tapping an item row snaps straight
 * to it.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：一次显示三行，中间一行是选中项。滑动停下后对齐到最近的一行；点某一行也会选中它。
 */
public class WheelView extends ScrollView {

	private static final int VISIBLE_ROWS = 3;
	private static final int COLOR_SELECTED = 0xff45c018;
	private static final int COLOR_NORMAL = 0xff999999;

	private final LinearLayout mContainer;
	private final int mItemHeight;
	private final List<String> mItems = new ArrayList<String>();
	private int mSelectedIndex;

	private final Runnable mSnapRunnable = new Runnable() {
		@Override
		public void run() {
			// Rounding picks the nearest row: a 50 px offset with 40 px rows gives 1.25, so index
			// 1.
			snapTo(Math.round(getScrollY() / (float) mItemHeight));
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mContainer);
	}

	public void setItems(List<String> items) {
		mItems.clear();
		if (items != null) {
			mItems.addAll(items);
		}
		mContainer.removeAllViews();
		// Blank padding rows get index -1, so they have no click listener and never count as
		// items.
		mContainer.addView(createRow("", -1));
		for (int i = 0; i < mItems.size(); i++) {
			mContainer.addView(createRow(mItems.get(i), i));
		}
		mContainer.addView(createRow("", -1));
		mSelectedIndex = 0;
		scrollTo(0, 0);
		refreshColors();
	}

	public int getSeletedIndex() {
		return mSelectedIndex;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to exactly three rows whatever the layout asks; the width spec
		// passes through.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(mItemHeight * VISIBLE_ROWS, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(mSnapRunnable);
			// The 200 ms wait gives a fling time to move before snapping; a pending snap is
			// removed first so only the latest one runs.
			postDelayed(mSnapRunnable, 200);
		}
		return handled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mItemHeight > 0 && !mItems.isEmpty()) {
			// The offset maps to the item in the middle row, clamped so an overscroll at either
			// end still selects the first or last item.
			mSelectedIndex = Math.max(0, Math.min(mItems.size() - 1, Math.round(t / (float) mItemHeight)));
			refreshColors();
		}
	}

	private void snapTo(int index) {
		if (mItems.isEmpty()) {
			return;
		}
		mSelectedIndex = Math.max(0, Math.min(mItems.size() - 1, index));
		// While the smooth scroll runs, onScrollChanged keeps recomputing the index and lands on
		// this same one.
		smoothScrollTo(0, mSelectedIndex * mItemHeight);
		refreshColors();
	}

	private TextView createRow(String text, final int index) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setText(text);
		if (index >= 0) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					snapTo(index);
				}
			});
		}
		return tv;
	}

	private void refreshColors() {
		for (int i = 0; i < mItems.size(); i++) {
			// Child 0 is the top blank row, so item i is child i + 1.
			TextView tv = (TextView) mContainer.getChildAt(i + 1);
			tv.setTextColor(i == mSelectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}
}
