/*
 * A SpringBackViewPager for zoomable images whose intercept check turns an
 * IllegalArgumentException from the base class into "do not intercept", so a multi-touch event
 * that trips it goes to the child instead of crashing.
 */
package net.cylalix.app.country.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.cylalix.app.country.widget.SpringBackViewPager;

/**
 * 放可缩放图片的 ViewPager：两指缩放时 ViewPager 的拦截偶尔抛 IllegalArgumentException
 * （pointerIndex out of range），这里吞掉不拦截；首末页的回弹同 SpringBackViewPager。
 */
public class HackyViewPager extends SpringBackViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
