/*
 * Turns touch events into changes on the ImageZoomState it was given, then notifies the state's
 * observers after every move so the view redraws. A pinch uses the ratio of finger distances
 * between moves. A drag converts finger movement into a fraction of the view, divided by zoom. A
 * tap is recognised by comparing the up point to the down point against the touch slop.
 */
package net.cylalix.app.country.widget.zoom;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * ImageZoomView 的触摸处理：单指拖动平移，两指张合缩放；手指几乎没动就抬起算一次点击。
 */
public class SimpleImageZoomListener implements View.OnTouchListener {

	private ImageZoomState mState;
	private float mX;
	private float mY;
	private float mDownX;
	private float mDownY;
	private float mPinchDistance;

	public void setZoomState(ImageZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no state set, events go unhandled.
		if (mState == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = mDownX = event.getX();
			mY = mDownY = event.getY();
			// Resetting to 0 makes any move before a second finger lands count as a drag.
			mPinchDistance = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mPinchDistance = distance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 && mPinchDistance > 0) {
				float d = distance(event);
				// Example: fingers moving from 100 px apart to 150 px multiply zoom by 1.5; the
				// new distance then becomes the base for the next move.
				mState.setmZoom(mState.getmZoom() * d / mPinchDistance);
				mPinchDistance = d;
			} else if (v.getWidth() > 0 && v.getHeight() > 0) {
				// Example: a 100 px drag on a 1000 px wide view at zoom 2 moves panX by 0.05,
				// opposite to the finger, so the image follows it.
				float dx = (event.getX() - mX) / v.getWidth();
				float dy = (event.getY() - mY) / v.getHeight();
				float zoom = mState.getmZoom();
				mState.setmPan(mState.getmPanX() - dx / zoom, mState.getmPanY() - dy / zoom);
			}
			mX = event.getX();
			mY = event.getY();
			mState.notifyObservers();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) < slop && Math.abs(event.getY() - mDownY) < slop) {
				v.performClick();
			}
			break;
		}
		// Returns true for every event so the view keeps receiving the whole gesture.
		return true;
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
