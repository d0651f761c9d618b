/*
 * A ViewPager that, on the first or last page, turns a drag past the edge into a shift of the
 * whole pager by a third of the finger's travel, and animates back to zero on release. The caller
 * keeps mCurrentIndex and mPagerCount current; with a count of zero the effect is off.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页再往右拉、末页再往左拉时整页跟着手指移动一小段（三分之一的距离），松手后弹回原位。
 * 调用方用 setCurrentIndex / setPagerCount 告诉它当前是第几页、共几页。
 */
public class SpringBackViewPager extends ViewPager {

	private int mCurrentIndex;
	private int mPagerCount;
	private float mLastX = -1;
	private float mOffset;

	public SpringBackViewPager(Context context) {
		super(context);
	}

	public SpringBackViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
	}

	public void setPagerCount(int count) {
		mPagerCount = count;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastX is -1 when no down was seen since the last up or cancel, so the first move
			// seeds it.
			if (mLastX < 0) {
				mLastX = ev.getX();
			}
			float dx = ev.getX() - mLastX;
			mLastX = ev.getX();
			// A move counts as overscroll if it pulls past the edge or the pager is already
			// shifted, so dragging back toward the page keeps being handled here.
			boolean atFirst = mCurrentIndex == 0 && (dx > 0 || mOffset > 0);
			boolean atLast = mCurrentIndex == mPagerCount - 1 && (dx < 0 || mOffset < 0);
			if (mPagerCount > 0 && (atFirst || atLast)) {
				// E.g. a 30 px move right on the first page adds 10 px of shift.
				mOffset += dx / 3;
				// Clamping stops a drag back from carrying the shift past zero onto the other
				// side.
				if ((atFirst && mOffset < 0) || (atLast && mOffset > 0)) {
					mOffset = 0;
				}
				setTranslationX(mOffset);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastX = -1;
			if (mOffset != 0) {
				mOffset = 0;
				animate().translationX(0).setDuration(200).start();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
