/*
 * The constructor builds a hidden footer and registers the view as its own scroll listener. The
 * public setOnScrollListener only stores the caller's listener, which onScroll then forwards to,
 * so paging and caller callbacks both run. mLoading and mLastLoadTotal gate the trigger in
 * onScroll. A DataSetObserver on the current adapter resets mLastLoadTotal whenever the data
 * changes.
 */
package net.cylalix.app.country.ui.archives.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 滑到底加载更多的列表：最后一行露出、还有下一页（适配器是 ArchivesAutoLoadAdapter 时看它的
 * hasMoreData）且不在加载中时，底部显示“正在加载...”并回调 OnLoadMoreListener；
 * 调用方取完这一页后调 hideLoadingView()；列表数据变了（notifyDataSetChanged）之后才会再次触发。
 */
public class ArchivesAutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		/** count 为适配器里已有的条数。 */
		void onLoadMore(int count);
	}

	public interface OnScrollPostionListener {
		void onScroolPost(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/**
	 * The wrapper always stays in the list, and only this inner content is shown or hidden, so the
	 * footer row collapses when it is idle.
	 */
	private final View mFooterContent;
	/**
	 * True from the trigger until hideLoadingView, which blocks repeated onLoadMore calls.
	 */
	private boolean mLoading;
	private OnLoadMoreListener mOnLoadMoreListener;
	private OnScrollPostionListener mOnScrollPostionListener;
	private OnScrollListener mUserScrollListener;
	/** 上次触发加载时的总行数；数据没变就不再触发，免得每次重新布局都去加载 */
	private int mLastLoadTotal = -1;
	/**
	 * Kept so the observer can be removed from the old adapter when a new one is set.
	 */
	private ListAdapter mObservedAdapter;
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mLastLoadTotal = -1;
		}

		@Override
		public void onInvalidated() {
			mLastLoadTotal = -1;
		}
	};

	public ArchivesAutoListView(Context context) {
		this(context, null);
	}

	public ArchivesAutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		footer.setPadding(pad, pad, pad, pad);
		footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setPadding(pad, 0, 0, 0);
		footer.addView(text);
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterContent = footer;
		mFooterContent.setVisibility(GONE);
		// Not selectable, so tapping the footer does not reach item-click listeners.
		addFooterView(wrapper, null, false);
		// super is called because the override below would only store the listener.
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void setOnScrollPostion(OnScrollPostionListener listener) {
		mOnScrollPostionListener = listener;
	}

	/** 这一页加载完（或没有更多）时调用：收起底部的加载提示。 */
	public void hideLoadingView() {
		// Only mLoading is reset here. If a load adds no rows, the unchanged total still blocks
		// another trigger until the data changes.
		mLoading = false;
		mFooterContent.setVisibility(GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mObservedAdapter != null) {
			mObservedAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mObservedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts with no remembered trigger.
		mLastLoadTotal = -1;
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mUserScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mUserScrollListener != null) {
			mUserScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mUserScrollListener != null) {
			mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (mOnScrollPostionListener != null) {
			mOnScrollPostionListener.onScroolPost(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		ListAdapter adapter = getAdapter();
		// With a footer always added, getAdapter returns the header/footer wrapper, so it is
		// unwrapped to read the data count and hasMoreData.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// An empty adapter never triggers, so page 1 has to be loaded by the caller.
		if (adapter == null || mOnLoadMoreListener == null || mLoading || adapter.getCount() == 0) {
			return;
		}
		boolean hasMore = !(adapter instanceof ArchivesAutoLoadAdapter) || ((ArchivesAutoLoadAdapter<?>) adapter).hasMoreData();
		// totalItemCount includes headers and the footer. With 20 rows plus the footer it is 21;
		// the trigger fires once first+visible reaches 21, and not again at 21 until the data
		// changes or rows are added.
		if (hasMore && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != mLastLoadTotal) {
			mLoading = true;
			mLastLoadTotal = totalItemCount;
			mFooterContent.setVisibility(VISIBLE);
			// The count passed is the number of data rows, not totalItemCount.
			mOnLoadMoreListener.onLoadMore(adapter.getCount());
		}
	}
}
