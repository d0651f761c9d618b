/*
 * Caches the child views of a list row in a SparseArray stored as the row's tag, so a recycled row
 * calls findViewById only once for each id.
 */
package net.cylalix.app.country.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行内控件缓存：控件按 id 存在行视图的 tag 里，复用的行不再 findViewById。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The row's tag is reserved for this cache; a tag of any other type makes this cast fail.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
