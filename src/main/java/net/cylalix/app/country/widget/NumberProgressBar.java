/*
 * Draws the standard horizontal bar through super, then paints the integer percentage over it.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条，进度条上方右侧写出当前百分比（下载新版本时用）。
 */
public class NumberProgressBar extends ProgressBar {

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		// Passing the platform horizontal style as defStyleAttr gives the bar shape without layout
		// XML.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mTextPaint.setColor(0xff4cb147);
		mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division floors: progress 37 of max 80 gives 46. A max of 0 shows 0.
		int percent = getMax() > 0 ? getProgress() * 100 / getMax() : 0;
		// y = -ascent puts the top of the text at the view's top edge, right-aligned to the
		// padding.
		canvas.drawText(percent + "%", getWidth() - getPaddingRight(), -mTextPaint.ascent(), mTextPaint);
	}
}
