/*
 * A ListView that, after drawing its children, draws one more copy of the current section's header
 * row pinned at its top. The adapter marks header row types through PinnedSectionListAdapter.
 * dispatchDraw walks back from the first visible row to the nearest header, builds and measures
 * that header view when the section changes, and pushes it up as the next header reaches it. The
 * index bar, when set, is shown only while the adapter has rows.
 */
package net.cylalix.app.country.widget.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的列表：适配器（PinnedSectionListAdapter）把某些行类型标为分组标题，
 * 滚动时当前分组的标题固定画在列表顶端，下一个标题上来时把它顶出去。
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		/** 该行类型是否为分组标题。 */
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * A fade from translucent black to transparent, drawn under the pinned header.
	 */
	private final GradientDrawable mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0x40000000, 0x00000000 });
	private final int mShadowHeight;
	private boolean mShadowVisible = true;
	private View mIndexBarView;

	/**
	 * The pinned header view and its list position; setAdapter clears both, and they are rebuilt
	 * whenever the section changes.
	 */
	private View mPinnedView;
	private int mPinnedPosition = -1;

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setShadowVisible(boolean visible) {
		mShadowVisible = visible;
		invalidate();
	}

	/** 与列表配套的字母索引条；列表没有内容时它也隐藏。 */
	public void setIndexbarView(View indexBarView) {
		mIndexBarView = indexBarView;
		updateIndexBar();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A view built by the old adapter must not be handed to the new one as convertView.
		mPinnedView = null;
		mPinnedPosition = -1;
		updateIndexBar();
	}

	private void updateIndexBar() {
		if (mIndexBarView != null) {
			ListAdapter adapter = getAdapter();
			mIndexBarView.setVisibility(adapter != null && adapter.getCount() > 0 ? VISIBLE : GONE);
		}
	}

	private PinnedSectionListAdapter getPinnedAdapter() {
		ListAdapter adapter = getAdapter();
		// 加了表头时 getAdapter 返回的是包着它的 HeaderViewListAdapter
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// An adapter without this interface means nothing is pinned.
		return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
	}

	/** position 是列表中的位置，减去表头数才是适配器中的位置。 */
	private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
		position -= getHeaderViewsCount();
		return position >= 0 && position < adapter.getCount()
				&& adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		PinnedSectionListAdapter adapter = getPinnedAdapter();
		int first = getFirstVisiblePosition();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		int section = first;
		// Walks up from the first visible row to its section's header; header views and rows above
		// the first section fail isPinned, so there may be none.
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		if (section < 0) {
			return;
		}
		// 第一个可见行本身就是分组标题且完整在顶端时不用另画
		if (section == first && getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}
		if (mPinnedView == null || section != mPinnedPosition) {
			// The old pinned view is passed as convertView only once one has been built; the
			// position given is adapter-relative.
			mPinnedView = adapter.getView(section - getHeaderViewsCount(), mPinnedPosition >= 0 ? mPinnedView : null, this);
			mPinnedPosition = section;
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
					MeasureSpec.EXACTLY);
			// Width matches the list's content width and height is left unspecified, so the header
			// takes its natural height; laying it out at 0,0 lets the canvas translation place it.
			mPinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
		}
		int pinnedHeight = mPinnedView.getMeasuredHeight();
		int offset = 0;
		// 下一个分组标题顶上来时，把固定的标题往上推
		for (int i = 1; i < getChildCount(); i++) {
			// Only the first header below the top row can push the pinned one, hence the break.
			if (isPinned(adapter, first + i)) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < pinnedHeight + getPaddingTop()) {
					// The offset is negative: e.g. a 40 px header, no padding, next header top at
					// 25 px gives -15, drawing the pinned header 15 px above the top.
					offset = nextTop - pinnedHeight - getPaddingTop();
				}
				break;
			}
		}
		int save = canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinnedView.draw(canvas);
		if (mShadowVisible) {
			// The shadow sits just below the pinned view in its translated coordinates, so it
			// moves up with it.
			mShadowDrawable.setBounds(0, pinnedHeight, mPinnedView.getWidth(), pinnedHeight + mShadowHeight);
			mShadowDrawable.draw(canvas);
		}
		canvas.restoreToCount(save);
	}
}
