/*
 * Holds the zoom factor and pan centre shared by a view and its touch listener. Setters clamp
 * their input and flag a change only when a value really moves, and observers hear of it only once
 * notifyObservers() is called.
 */
package net.cylalix.app.country.widget.zoom;

import java.util.Observable;

/**
 * 图片的缩放状态：缩放倍数和可视区中心点（按图片宽高的比例，0.5 为正中）。
 * 改了之后调 notifyObservers()，观察它的 ImageZoomView 就会重画。
 */
public class ImageZoomState extends Observable {

	private static final float MIN_ZOOM = 0.25f;

	private float mZoom = 1f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	public float getmZoom() {
		return mZoom;
	}

	public void setmZoom(float zoom) {
		// Zoom has a floor of 0.25 and no ceiling.
		zoom = Math.max(MIN_ZOOM, zoom);
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	public float getmPanX() {
		return mPanX;
	}

	public float getmPanY() {
		return mPanY;
	}

	public void setmPan(float panX, float panY) {
		// Pan is kept within 0 to 1, so the centre never leaves the image.
		panX = Math.max(0f, Math.min(1f, panX));
		panY = Math.max(0f, Math.min(1f, panY));
		if (panX != mPanX || panY != mPanY) {
			mPanX = panX;
			mPanY = panY;
			setChanged();
		}
	}

	/** 横向缩放倍数：图片比控件“更宽”时，1 倍就是按宽度铺满。 */
	public float getZoomX(float aspectQuotient) {
		// Example: aspectQuotient 2 at zoom 1 gives zoomX 1 and zoomY 0.5; at zoom 2 they become 2
		// and 1.
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}
}
