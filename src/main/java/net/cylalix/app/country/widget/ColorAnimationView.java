/*
 * Registers itself on the pager in setmViewPager, recolors on each scroll and selection, and
 * passes every event on to the optional listener. setmViewPager has to be called before paging,
 * since it stores the page count that caps the blend target.
 */
package net.cylalix.app.country.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页背后的渐变底色：跟着 ViewPager 的滑动在各页颜色之间渐变，
 * 同时把 ViewPager 的翻页事件转给 setOnPageChangeListener 设置的监听。
 */
public class ColorAnimationView extends View implements ViewPager.OnPageChangeListener {

	/**
	 * Page colors; pages beyond four reuse them in order.
	 */
	private static final int[] COLORS = { 0xff4cb147, 0xff3a8fe0, 0xfff39c12, 0xffe74c3c };

	private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
	private ViewPager.OnPageChangeListener mListener;
	private int mCount;

	public ColorAnimationView(Context context) {
		super(context);
	}

	public ColorAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmViewPager(ViewPager viewPager, int count) {
		mCount = count;
		viewPager.addOnPageChangeListener(this);
		// Sets the starting color at once, so no scroll is needed to show it.
		setBackgroundColor(colorOf(viewPager.getCurrentItem()));
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int colorOf(int page) {
		// Wraps around: page 5 maps to index 1.
		return COLORS[page % COLORS.length];
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// next is clamped to the last page. With 3 pages, position 1 at offset 0.5 blends colors 1
		// and 2 halfway; on the last page the color stays put. With a count of 0, next becomes 0.
		int next = Math.min(position + 1, Math.max(mCount - 1, 0));
		setBackgroundColor((Integer) mEvaluator.evaluate(positionOffset, colorOf(position), colorOf(next)));
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setBackgroundColor(colorOf(position));
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
