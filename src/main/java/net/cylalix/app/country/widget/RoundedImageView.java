/*
 * onSizeChanged rebuilds a circular clip path, and draw applies it around the whole drawing pass.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的 ImageView（头像等）：图片和背景都裁成控件内切的圆。
 */
public class RoundedImageView extends ImageView {

	private final Path mClipPath = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClipPath.reset();
		// The circle is inscribed: 120 by 80 gives center (60, 40) and radius 40, and everything
		// outside it is clipped.
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		int save = canvas.save();
		// Before the first size change the path is empty and drawing is unclipped.
		if (!mClipPath.isEmpty()) {
			canvas.clipPath(mClipPath);
		}
		super.draw(canvas);
		// Restoring to the saved count removes the clip, so later drawing on the parent's canvas
		// is unaffected.
		canvas.restoreToCount(save);
	}
}
