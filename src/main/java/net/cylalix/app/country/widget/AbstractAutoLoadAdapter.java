/*
 * An ArrayAdapter that fetches its own next page. loadNextPage builds POST parameters from getMap
 * with the current count, posts them to computeUrl, parses the reply with loadMoreItem and appends
 * the items. A short page records the count at which data ran out, and mLoading blocks overlapping
 * requests.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;
import java.util.Map;

import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;

/**
 * 能自己加载下一页的列表适配器（配合 AutoLoadListView）：列表滑到底时，用 getMap(已有条数)
 * 的参数向 computeUrl() 发 POST，回来的正文交给 loadMoreItem 解析，解析出的条目接到列表后面。
 * 某一页不足 APP_COUNT_PER_PAGE 条即认为没有下一页，直到列表条数变了（如下拉刷新后）。
 */
public abstract class AbstractAutoLoadAdapter<T> extends ArrayAdapter<T> {

	public static final int APP_COUNT_PER_PAGE = 20;

	private boolean mLoading;
	/**
	 * The count at which the last short page ended. -1 never matches a real count, so more data is
	 * assumed at first.
	 */
	private int mNoMoreAtCount = -1;

	public interface OnPageLoadedListener {
		void onPageLoaded();
	}

	public AbstractAutoLoadAdapter(Context context, List<T> objects) {
		super(context, 0, objects);
	}

	/** 请求下一页的参数；totalCount 为已有条数。 */
	protected abstract Map<String, String> getMap(int totalCount);

	public abstract String computeUrl();

	/** 把一页的返回正文解析成条目。 */
	public abstract List<T> loadMoreItem(String string);

	public boolean isLoading() {
		return mLoading;
	}

	public boolean hasMoreData() {
		// Example: a reply of 12 items after 20 leaves 32 items, and this stays false until a
		// refresh or add changes the count away from 32.
		return mNoMoreAtCount != getCount();
	}

	/** 调用方自己加载的第一页不足一页时调用：不再自动加载下一页，直到条数变了。 */
	public void setNoMoreData() {
		mNoMoreAtCount = getCount();
	}

	/** 加载下一页，完成（成功或失败）后回调 listener。正在加载时不重复请求。 */
	public void loadNextPage(final OnPageLoadedListener listener) {
		if (mLoading) {
			return;
		}
		mLoading = true;
		AjaxParams params = new AjaxParams();
		Map<String, String> map = getMap(getCount());
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
		new FinalHttp().post(computeUrl(), params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				mLoading = false;
				List<T> items = loadMoreItem(t);
				int size = items == null ? 0 : items.size();
				if (size > 0) {
					addAll(items);
				}
				// An empty reply or one that fails to parse also counts as a short page.
				if (size < APP_COUNT_PER_PAGE) {
					mNoMoreAtCount = getCount();
				}
				listener.onPageLoaded();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failure does not mark the end, so a later scroll retries the same page.
				mLoading = false;
				listener.onPageLoaded();
			}
		});
	}
}
