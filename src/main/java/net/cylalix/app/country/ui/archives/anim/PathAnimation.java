/*
 * Static helpers that animate a fan menu whose items are the children of one ViewGroup, plus a few
 * ready-made view animations. startAnimationsOut slides each child from an offset back to its
 * laid-out place and makes it clickable; startAnimationsIn moves each child to its margin
 * position, then hides it and disables clicks. The offsets used when expanding come from
 * initOffset, which should run first to scale them by screen density. For educator users the last
 * two children are left out of both animations.
 */
package net.cylalix.app.country.ui.archives.anim;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.view.ViewPropertyAnimator;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.ui.UserType;

public class PathAnimation {

	/**
	 * Default pixel offsets, replaced by density-scaled values in initOffset.
	 */
	private static int xOffset = 15;
	private static int yOffset = -13;

	public static void initOffset(final Context context) {
		// At density 2.0 this gives xOffset 20 and yOffset -(int)17.334 = -17.
		xOffset = (int) (10 * context.getResources().getDisplayMetrics().density);
		yOffset = -(int) (8.667 * context.getResources().getDisplayMetrics().density);
	}

	public static Animation getRotateAnimation(float fromDegrees,
			float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		// Overshoot tension 2 makes the rotation pass its target angle and settle back; fill-after
		// keeps the final angle.
		rotate.setInterpolator(new OvershootInterpolator(2F));
		return rotate;
	}

	/**
	 * 收缩扇形菜单动画
	 */
	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		int count = viewgroup.getChildCount();
		String userType = EyuPreference.I().getUserType();
		// Educators skip the last two children, e.g. with 6 children only indices 0 to 3 animate.
		if (userType.equals(UserType.EDUCATOR.toString())) {
			count -= 2;
		}
		for (int i = 0; i < count; i++) {
			final View inoutbutton = viewgroup.getChildAt(i);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) inoutbutton
					.getLayoutParams();
			ViewPropertyAnimator viewPropertyAnimator = ViewPropertyAnimator
					.animate(inoutbutton);
			viewPropertyAnimator.x(mlp.leftMargin).y(mlp.topMargin);
			viewPropertyAnimator.setDuration(durationMillis);
			// The delay counts down by 50 ms per child using the full child count: with 6
			// children, child 0 waits 300 ms and child 5 waits 50 ms, so later children move
			// first.
			viewPropertyAnimator
					.setStartDelay((viewgroup.getChildCount() - i) * 100 / 2);
			viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					inoutbutton.setVisibility(View.GONE);
					inoutbutton.setClickable(false);
					inoutbutton.setFocusable(false);
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});
			viewPropertyAnimator.start();
		}
	}

	/**
	 * 展开扇形菜单的动画
	 */
	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		int count = viewgroup.getChildCount();
		String userType = EyuPreference.I().getUserType();
		if (userType.equals(UserType.EDUCATOR.toString())) {
			count -= 2;
		}
		for (int i = 0; i < count; i++) {
			final View inoutbutton = viewgroup.getChildAt(i);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) inoutbutton
					.getLayoutParams();
			// Each child starts displaced by its margins plus the offset and animates translation
			// to 0; e.g. leftMargin 100 with xOffset 20 starts 120 px to the right.
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
					"translationX", (mlp.leftMargin + xOffset), 0);
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
					"translationY", (-mlp.topMargin + yOffset), 0);
			ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
					inoutbutton, pvhX, pvhY);
			objectAnimator.setDuration(durationMillis);
			objectAnimator.setInterpolator(new OvershootInterpolator(2F));

			// The delay spreads 0 to 100 ms across the children: with 6 children, child i waits
			// i*20 ms, so the first child leaves first.
			objectAnimator.setStartDelay(i * 100/ (viewgroup.getChildCount() - 1));
			objectAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
					// clearAnimation removes any view Animation still attached, such as one held
					// by fill-after, before the item is shown.
					inoutbutton.clearAnimation();
					inoutbutton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					inoutbutton.setVisibility(View.VISIBLE);
					inoutbutton.setClickable(true);
					inoutbutton.setFocusable(true);
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});
			objectAnimator.start();
		}
	}

	/**
	 * 收缩动画
	 */
	public static Animation getMiniAnimation(int durationMillis) {
		// Shrinks from full size to nothing around the center and, with fill-after, stays
		// invisible afterwards.
		Animation miniAnimation = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		miniAnimation.setDuration(durationMillis);
		miniAnimation.setFillAfter(true);
		return miniAnimation;
	}

	/**
	 * 扩大渐隐动画
	 */
	public static Animation getMaxAnimation(int durationMillis) {
		// True shares the set's interpolator with both children, and the set's duration applies to
		// both, so the view doubles in size while fading out.
		AnimationSet animationset = new AnimationSet(true);
		Animation maxAnimation = new ScaleAnimation(1, 2, 1, 2,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		animationset.addAnimation(maxAnimation);
		animationset.addAnimation(alphaAnimation);
		animationset.setDuration(durationMillis);
		animationset.setFillAfter(true);
		return animationset;
	}
}
