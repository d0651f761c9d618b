/*
 * Puts ArchivesAutoListView inside PullToRefreshBase. createRefreshableView builds the list, the
 * refresh header is added as a list header, and a pull can start only when the list is at its top.
 * The empty view and item clicks are forwarded to the inner list.
 */
package net.cylalix.app.country.ui.archives.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;

/**
 * 可下拉刷新、滑到底加载更多的列表（内容是 ArchivesAutoListView）。
 * 刷新头是列表的第 0 行，所以数据行的 position 从 1 开始。
 */
public class ArchivesPullToRefreshAutoLoadListView extends PullToRefreshBase<ArchivesAutoListView> {

	public ArchivesPullToRefreshAutoLoadListView(Context context) {
		super(context);
	}

	public ArchivesPullToRefreshAutoLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ArchivesAutoListView createRefreshableView(Context context) {
		ArchivesAutoListView listView = new ArchivesAutoListView(context);
		// A fixed framework id, so the inner list can be found as android.R.id.list.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean addHeaderToRefreshableView(ArchivesAutoListView refreshableView, View header) {
		// Added as non-selectable, so taps on the header are not delivered as item clicks.
		refreshableView.addHeaderView(header, null, false);
		return true;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isListViewAtTop(getRefreshableView());
	}

	/** 列表没有数据时显示 emptyView（列表本身隐藏）。 */
	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
