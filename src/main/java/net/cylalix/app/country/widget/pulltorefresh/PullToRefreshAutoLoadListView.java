package net.cylalix.app.country.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.cylalix.app.country.widget.AutoLoadListView;

/**
 * 可下拉刷新、滑到底自动加载下一页的列表。刷新头是列表的第 0 行，所以数据行的 position 从 1 开始。
 */
public class PullToRefreshAutoLoadListView extends PullToRefreshBase<AutoLoadListView> {

	public PullToRefreshAutoLoadListView(Context context) {
		super(context);
	}

	public PullToRefreshAutoLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected AutoLoadListView createRefreshableView(Context context) {
		AutoLoadListView listView = new AutoLoadListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean addHeaderToRefreshableView(AutoLoadListView refreshableView, View header) {
		refreshableView.addHeaderView(header, null, false);
		return true;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isListViewAtTop(getRefreshableView());
	}
}
