/*
 * The header of a pull-to-refresh list: an arrow icon, a spinner that replaces it while
 * refreshing, and a text line in a 60dp row. The owner drives it through package-private calls:
 * setVisibleHeight as the user drags, onPull to switch between pull and release prompts,
 * refreshing to hold it fully open with the spinner, and reset to collapse it. The ILoadingLayout
 * setters store new texts or icon and change the shown label only when that text belongs to the
 * current state.
 */
package net.cylalix.app.country.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部：一个图标（刷新中换成转圈）和一行提示。露出的高度由 setVisibleHeight 控制，0 即收起。
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final int mContentHeight;
	private CharSequence mPullLabel = "下拉刷新";
	private CharSequence mRefreshingLabel = "正在加载...";
	private CharSequence mReleaseLabel = "松开刷新";
	/**
	 * True between refreshing() and reset(); the label setters use it to decide which text is on
	 * screen.
	 */
	private boolean mRefreshing;
	private int mVisibleHeight;

	LoadingLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mContentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		// Icon and spinner are half the row height, 30dp, and the label is padded left by a
		// quarter of it, 15dp.
		int icon = mContentHeight / 2;
		mImage = new ImageView(context);
		mImage.setImageResource(android.R.drawable.arrow_down_float);
		addView(mImage, new LayoutParams(icon, icon));
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setVisibility(GONE);
		addView(mProgress, new LayoutParams(icon, icon));
		mLabel = new TextView(context);
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mLabel.setTextColor(0xff666666);
		mLabel.setPadding(icon / 2, 0, 0, 0);
		mLabel.setText(mPullLabel);
		addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	int getContentHeight() {
		return mContentHeight;
	}

	int getVisibleHeight() {
		return mVisibleHeight;
	}

	void setVisibleHeight(int height) {
		if (height != mVisibleHeight) {
			mVisibleHeight = height;
			// requestLayout makes the parent measure again, which is what changes the shown
			// height; an unchanged height skips it.
			requestLayout();
		}
	}

	/** 内容按完整高度排，本身只量出露出的高度（列表的 header 高度为 0 时也不会被当成自适应高度）。 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured at the full height first, so they keep their size while the row is
		// only partly shown.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(getMeasuredWidth(), mVisibleHeight);
	}

	/** 拉动中：没拉够显示“下拉”提示，拉够了显示“松开”提示。 */
	void onPull(boolean readyToRelease) {
		mLabel.setText(readyToRelease ? mReleaseLabel : mPullLabel);
		// The arrow turns 180 degrees once the pull is far enough to refresh on release.
		mImage.setRotation(readyToRelease ? 180 : 0);
	}

	void refreshing() {
		mRefreshing = true;
		mLabel.setText(mRefreshingLabel);
		mImage.setVisibility(GONE);
		mProgress.setVisibility(VISIBLE);
		// Refreshing holds the header open at its full content height, whatever height the drag
		// left it at.
		setVisibleHeight(mContentHeight);
	}

	void reset() {
		mRefreshing = false;
		mLabel.setText(mPullLabel);
		mImage.setRotation(0);
		mImage.setVisibility(VISIBLE);
		mProgress.setVisibility(GONE);
		setVisibleHeight(0);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		// While refreshing, the refreshing text is on screen, so only the stored pull text
		// changes.
		if (!mRefreshing) {
			mLabel.setText(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		// Outside refreshing, the stored text waits for the next refreshing() call.
		if (mRefreshing) {
			mLabel.setText(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		// The release text is only stored; it appears on the next onPull(true).
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}
}
