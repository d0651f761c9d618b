package net.cylalix.app.country.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, from the visible part of the activity's window.
 */
public class KeyboardHelper {

	public interface IKeyBoardVisibleListener {
		void onSoftKeyBoardVisible(boolean visible, int windowBottom, int screenHeight);
	}

	private View mDecorView;
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

	public void addOnSoftKeyBoardVisibleListener(Activity activity, final IKeyBoardVisibleListener listener) {
		mDecorView = activity.getWindow().getDecorView();
		mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean lastVisible;

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				mDecorView.getWindowVisibleDisplayFrame(rect);
				int screenHeight = mDecorView.getHeight();
				// the keyboard covers more than a quarter of the screen when it is up
				boolean visible = screenHeight - rect.bottom > screenHeight / 4;
				if (visible != lastVisible) {
					lastVisible = visible;
					listener.onSoftKeyBoardVisible(visible, rect.bottom, screenHeight);
				}
			}
		};
		mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	public void removeOnSoftKeyBoardVisibleListener() {
		if (mDecorView != null) {
			mDecorView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
			mDecorView = null;
		}
	}
}
