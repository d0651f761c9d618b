package net.cylalix.app.country.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import net.cylalix.app.country.ui.work.MyScrollChangedListener;

/**
 * 可下拉刷新的 ScrollView；内容滚动时通知 setMyScrollChangedListener 设置的监听。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	private MyScrollChangedListener mScrollChangedListener;

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyScrollChangedListener(MyScrollChangedListener listener) {
		mScrollChangedListener = listener;
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				if (mScrollChangedListener != null) {
					mScrollChangedListener.onScrollChanged();
				}
			}
		};
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}
}
