/*
 * Makes an icon blink by cycling its image alpha through three levels every 300 ms with a runnable
 * that reposts itself. mRunning gates each frame, and stopAnim or detaching from the window
 * removes pending frames.
 */
package net.cylalix.app.country.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 语音播放时闪动的图标：startAnim() 后图标按三档透明度循环变化，stopAnim() 停下并恢复原样。
 */
public class AnimImageView extends ImageView {

	private static final int[] ALPHAS = { 80, 160, 255 };
	private static final long FRAME_TIME = 300;

	private boolean mRunning;
	/**
	 * Grows without bound and is taken modulo the table size; frame 4, for example, gives alpha
	 * 160.
	 */
	private int mFrame;

	private final Runnable mFrameRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			setImageAlpha(ALPHAS[mFrame % ALPHAS.length]);
			mFrame++;
			postDelayed(this, FRAME_TIME);
		}
	};

	public AnimImageView(Context context) {
		super(context);
	}

	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAnim() {
		// Removing pending frames first keeps a restart from running two frame chains at once.
		removeCallbacks(mFrameRunnable);
		mRunning = true;
		mFrame = 0;
		post(mFrameRunnable);
	}

	public void stopAnim() {
		mRunning = false;
		removeCallbacks(mFrameRunnable);
		setImageAlpha(255);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending frames are removed so that no callback outlives the window.
		removeCallbacks(mFrameRunnable);
		super.onDetachedFromWindow();
	}
}
