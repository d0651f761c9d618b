/*
 * A vertical letter strip for a contact list. setData takes each section header position, keeps it
 * together with that header contact's letter, and onDraw splits the view height evenly among the
 * letters. Touching or dragging maps the finger's y to a letter and scrolls the list to that
 * section's header, and the touched letter is drawn highlighted until the finger lifts.
 */
package net.cylalix.app.country.widget.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.db.Contact;

/**
 * 通讯录右侧的字母索引条：竖排列出各分组的首字母，手指按到某个字母，列表就跳到该分组。
 */
public class IndexBarView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<String> mLetters = new ArrayList<String>();
	/**
	 * Kept in step with mLetters: mPositions.get(i) is the list-item index of letter i's header.
	 */
	private final List<Integer> mPositions = new ArrayList<Integer>();
	private ListView mListView;
	private int mSelected = -1;

	public IndexBarView(Context context) {
		this(context, null);
	}

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * listItems 是列表的全部行（分组标题行也在内），sectionPos 是各分组标题行的位置；
	 * 每个分组的字母取其标题行联系人的首字母。
	 */
	public void setData(PinnedSectionListView listView, List<Contact> listItems, List<Integer> sectionPos) {
		mListView = listView;
		mLetters.clear();
		mPositions.clear();
		if (listItems != null && sectionPos != null) {
			for (Integer pos : sectionPos) {
				// Positions outside listItems are dropped from both lists, so they stay the same
				// length.
				if (pos >= 0 && pos < listItems.size()) {
					String zimu = listItems.get(pos).getZimu();
					mLetters.add(zimu == null ? "#" : zimu);
					mPositions.add(pos);
				}
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mLetters.isEmpty()) {
			return;
		}
		float itemHeight = (float) getHeight() / mLetters.size();
		// Moves the baseline so each letter is centered vertically in its slot.
		float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = 0; i < mLetters.size(); i++) {
			mPaint.setColor(i == mSelected ? 0xff45c018 : 0xff666666);
			canvas.drawText(mLetters.get(i), getWidth() / 2f, itemHeight * i + itemHeight / 2 + textOffset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLetters.isEmpty() || mListView == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// E.g. 26 letters on a 520 px bar: y = 130 gives 130 / 520 * 26 = 6.5, so index 6; a y
			// outside the bar is clamped to the first or last letter.
			int index = (int) (event.getY() / getHeight() * mLetters.size());
			index = Math.max(0, Math.min(mLetters.size() - 1, index));
			// The list jumps only when the finger enters a different letter.
			if (index != mSelected) {
				mSelected = index;
				// Header views come before the adapter's rows, so their count is added to the item
				// position.
				mListView.setSelection(mPositions.get(index) + mListView.getHeaderViewsCount());
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSelected = -1;
			invalidate();
			return true;
		}
		return false;
	}
}
