/*
 * A holder that owns one inflated row and caches the row's child views by id. get() reuses the
 * holder stored in a recycled row's tag when that row came from the same layout id, and otherwise
 * inflates a new row, so one list can mix layouts; getConvertView gives the row to hand back to
 * the list.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的列表行 holder：第一次用时按布局 id 生成行视图，之后从行视图的 tag 取回。
 */
public class SimpleViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final int mLayoutId;

	private SimpleViewHolder(Context context, ViewGroup parent, int layoutId) {
		mLayoutId = layoutId;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get() finds this holder again when the row comes back recycled.
		mConvertView.setTag(this);
	}

	/**
	 * 复用的行若是同一布局生成的就沿用，否则（行为空或布局不同）新建一行。
	 */
	public static SimpleViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView != null && convertView.getTag() instanceof SimpleViewHolder) {
			SimpleViewHolder holder = (SimpleViewHolder) convertView.getTag();
			// A row from another layout is not reused, because its children would not match the
			// ids the caller looks up.
			if (holder.mLayoutId == layoutId) {
				return holder;
			}
		}
		return new SimpleViewHolder(context, parent, layoutId);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
