/*
 * Callback for a long press on an InteractiveClass item, passing its view, bounds, position and a
 * popup-close listener.
 */
package net.cylalix.app.country.ui.message;

import android.graphics.Rect;
import android.view.View;

import net.cylalix.app.country.entity.InteractiveClass;

public interface OnItemLongClickPopListener {
	void onItemLongClickPopListener(InteractiveClass interactiveClass,View view, Rect rect,
			int position ,OnClickPopStatusListener onClickPopStatusListener);
}
