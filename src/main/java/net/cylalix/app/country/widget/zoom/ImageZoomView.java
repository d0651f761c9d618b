/*
 * Redraws the bitmap whenever the observed ImageZoomState changes. onDraw turns zoom and pan into
 * a source rectangle of bitmap pixels, clips it to the bitmap, and shrinks the destination by the
 * same amount, letting drawBitmap scale one into the other. setImageZoomState moves the observer
 * registration from the old state to the new one, so only the current state triggers redraws.
 */
package net.cylalix.app.country.widget.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * 按 ImageZoomState 显示一张位图：1 倍时整张图居中放下，放大后只画以 pan 点为中心的一块。
 */
public class ImageZoomView extends View implements Observer {

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	private Bitmap mBitmap;
	private ImageZoomState mState;

	public ImageZoomView(Context context) {
		super(context);
	}

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setImageZoomState(ImageZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		if (mState != null) {
			mState.addObserver(this);
		}
		invalidate();
	}

	/** 图片宽高比与控件宽高比之比，>1 表示图片相对更宽。 */
	float getAspectQuotient() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return 1f;
		}
		// Example: a 2000×500 bitmap in a 1000×500 view gives 4 / 2 = 2.
		return ((float) mBitmap.getWidth() / mBitmap.getHeight()) / ((float) getWidth() / getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float aspect = getAspectQuotient();
		int viewW = getWidth();
		int viewH = getHeight();
		int bmW = mBitmap.getWidth();
		int bmH = mBitmap.getHeight();
		float panX = mState.getmPanX();
		float panY = mState.getmPanY();
		// These are screen pixels per bitmap pixel on each axis. For that example at zoom 1 and
		// pan 0.5: zoomX = 1 × 1000 / 2000 = 0.5, and zoomY = 0.5 × 500 / 500 = 0.5.
		float zoomX = mState.getZoomX(aspect) * viewW / bmW;
		float zoomY = mState.getZoomY(aspect) * viewH / bmH;

		// The source rect is one view's worth of bitmap centred on the pan point. In the example
		// that gives left 0, right 2000, top 250 − 500 = −250, and bottom 750.
		mRectSrc.left = (int) (panX * bmW - viewW / (zoomX * 2));
		mRectSrc.top = (int) (panY * bmH - viewH / (zoomY * 2));
		mRectSrc.right = (int) (mRectSrc.left + viewW / zoomX);
		mRectSrc.bottom = (int) (mRectSrc.top + viewH / zoomY);
		mRectDst.set(0, 0, viewW, viewH);

		// 超出图片的部分不画，目标区域同比例收缩
		if (mRectSrc.left < 0) {
			mRectDst.left += -mRectSrc.left * zoomX;
			mRectSrc.left = 0;
		}
		if (mRectSrc.right > bmW) {
			mRectDst.right -= (mRectSrc.right - bmW) * zoomX;
			mRectSrc.right = bmW;
		}
		if (mRectSrc.top < 0) {
			mRectDst.top += -mRectSrc.top * zoomY;
			mRectSrc.top = 0;
		}
		if (mRectSrc.bottom > bmH) {
			mRectDst.bottom -= (mRectSrc.bottom - bmH) * zoomY;
			mRectSrc.bottom = bmH;
		}
		canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any notification from the observed state triggers a redraw.
		invalidate();
	}
}
