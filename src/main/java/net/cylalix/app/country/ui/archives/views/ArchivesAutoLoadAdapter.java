/*
 * A base adapter holding the rows and the more-data flag that ArchivesAutoListView checks before
 * asking for the next page; subclasses supply the row views.
 */
package net.cylalix.app.country.ui.archives.views;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 配合 ArchivesAutoListView 分页的适配器：hasMoreData 为 true（默认）时，列表滑到底会请求下一页；
 * 调用方在最后一页回来后 setHasMoreData(false)。
 */
public abstract class ArchivesAutoLoadAdapter<T> extends BaseAdapter {

	/**
	 * The caller's list is stored as passed, so rows the caller adds appear after
	 * notifyDataSetChanged.
	 */
	private final List<T> mItems;
	private boolean mHasMoreData = true;

	public ArchivesAutoLoadAdapter(Context context, List<T> items) {
		mItems = items;
	}

	/** 每行的滑动布局 id（由各子类给出）。 */
	public abstract int getSwipeLayoutResourceId(int position);

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}
}
