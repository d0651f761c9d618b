/*
 * Watches every touch before the views see it and closes the screen when a gesture starting at the
 * left edge ends far enough to the right; any other gesture is passed on unchanged.
 */
package net.cylalix.app.country.widget.swipeback;

import android.view.MotionEvent;

import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.DisplayUtil;

/**
 * 可以从屏幕左边缘向右滑动关闭的界面：手指从左边缘按下、横向右滑超过屏幕宽度三分之一后抬起即 finish()。
 */
public class SwipeBackActivity extends BaseActivity {

	private float mDownX = -1;
	private float mDownY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down within 20 dp of the left edge records its x; anywhere else stores -1, which
			// the up handler reads as "not a swipe".
			mDownX = ev.getX() <= DisplayUtil.dip2px(this, 20) ? ev.getX() : -1;
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (mDownX >= 0) {
				float dx = ev.getX() - mDownX;
				float dy = Math.abs(ev.getY() - mDownY);
				mDownX = -1;
				// Example: on a 1080 px wide screen dx must exceed 360 and be more than twice dy,
				// so dx 400 with dy 150 closes, but dx 400 with dy 250 does not.
				if (dx > DisplayUtil.getScreenWidth(this) / 3 && dx > dy * 2) {
					finish();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownX = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
