/*
 * setProgress clamps the fraction and invalidates; onDraw reads that one stored fraction to draw
 * both the mask and the label.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在正在上传的图片上的进度层：未完成的部分罩一层半透明黑色，中间写百分比。
 * setProgress 取 0 到 1。
 */
public class FillProgressBar extends View {

	private final Paint mMaskPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mProgress;

	public FillProgressBar(Context context) {
		this(context, null);
	}

	public FillProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskPaint.setColor(0x88000000);
		mTextPaint.setColor(0xffffffff);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(float progress) {
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The mask runs from top to the bottom, so the cleared band grows downward: h 200 at 0.25
		// masks rows 50 to 200.
		float top = h * mProgress;
		canvas.drawRect(0, top, w, h, mMaskPaint);
		// ascent is negative, so subtracting half of descent plus ascent centers the glyphs
		// vertically on h/2.
		float y = h / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		// Truncates: 0.999 shows 99%.
		canvas.drawText((int) (mProgress * 100) + "%", w / 2f, y, mTextPaint);
	}
}
