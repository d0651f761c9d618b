/*
 * Turns scroll callbacks into page requests. The view listens to its own scrolling and forwards
 * every event to the caller's listener. When the last row is visible, it asks an
 * AbstractAutoLoadAdapter for more and shows a footer spinner. A DataSetObserver registered in
 * setAdapter clears the remembered row total whenever the data changes, which lets the next
 * bottom-reach trigger again.
 */
package net.cylalix.app.country.widget;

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
 * 滑到底自动加载下一页的列表：适配器是 AbstractAutoLoadAdapter 且还有下一页时，
 * 最后一行露出就让适配器去取下一页，取的过程中底部显示“正在加载...”。
 */
public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The inner spinner-and-text row; only this is hidden and shown, while the wrapper around it
	 * stays in the list as the footer.
	 */
	private final View mFooterContent;
	/**
	 * Caller's listener, stored here because the view itself occupies the real scroll-listener
	 * slot.
	 */
	private OnScrollListener mUserScrollListener;
	/** 上次触发加载时的总行数；数据没变就不再触发，免得每次重新布局都去加载 */
	private int mLastLoadTotal = -1;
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

	public AutoLoadListView(Context context) {
		this(context, null);
	}

	public AutoLoadListView(Context context, AttributeSet attrs) {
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
		// Hiding the inner row with GONE lets the otherwise empty wrapper shrink while it stays a
		// registered footer, so the footer never has to be added or removed.
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterContent = footer;
		mFooterContent.setVisibility(GONE);
		// Not selectable. It is added in the constructor, before any adapter, so getAdapter later
		// returns a HeaderViewListAdapter wrapping the caller's adapter.
		addFooterView(wrapper, null, false);
		// The override below only stores the caller's listener, so the view registers itself
		// through super and all scroll events reach this class first.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Move the observer from the old adapter to the new one, so only the current adapter's
		// changes reset the load total.
		if (mObservedAdapter != null) {
			mObservedAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mObservedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataObserver);
		}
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
		ListAdapter adapter = getAdapter();
		// Because a footer exists, ListView wraps the adapter; unwrap it to reach the caller's
		// type.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof AbstractAutoLoadAdapter)) {
			return;
		}
		final AbstractAutoLoadAdapter<?> autoAdapter = (AbstractAutoLoadAdapter<?>) adapter;
		// totalItemCount includes the footer row. With 20 items plus the footer the total is 21,
		// and first 12 plus 9 visible reaches 21, so one page is requested. Later passes with the
		// same total of 21 are skipped until the data changes. An empty adapter never triggers.
		if (autoAdapter.getCount() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& autoAdapter.hasMoreData() && !autoAdapter.isLoading() && totalItemCount != mLastLoadTotal) {
			mLastLoadTotal = totalItemCount;
			mFooterContent.setVisibility(VISIBLE);
			// The footer is hidden only when the adapter calls back onPageLoaded.
			autoAdapter.loadNextPage(new AbstractAutoLoadAdapter.OnPageLoadedListener() {
				@Override
				public void onPageLoaded() {
					mFooterContent.setVisibility(GONE);
				}
			});
		}
	}
}
