/*
 * Builds its child views in code and drives one MediaPlayer kept in static fields shared by every
 * instance, so starting playback in one player releases whichever was playing before. A tap on
 * ivStart moves through the state constants: idle or finished states call play(), which prepares
 * asynchronously and starts in the prepared callback, while playing and paused toggle. setState()
 * maps each state to visible views and starts or stops the 500 ms progress loop. Surface callbacks
 * attach or detach the display as the surface comes and goes, so play() may begin before the
 * surface exists.
 */
package net.cylalix.app.country.widget.videoplayer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 视频播放控件（Android MediaPlayer）：画面、封面、中间的播放/暂停键 ivStart、底部进度条，
 * 全屏时左上角有“返回”和标题。地址可以是网络地址或本地文件路径。
 * 同一时间只有一个在播，releaseAllVideos() 停掉并释放正在播的那个。avi 格式交给系统里的播放器。
 */
public class JCVideoPlayer extends FrameLayout implements View.OnClickListener, SurfaceHolder.Callback,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * CURRENT_STATE starts at -1 before setUp(), and onClick treats that value like NORMAL, OVER
	 * and ERROR, by calling play().
	 */
	public static final int CURRENT_STATE_PREPAREING = 0;
	public static final int CURRENT_STATE_PAUSE = 1;
	public static final int CURRENT_STATE_PLAYING = 2;
	public static final int CURRENT_STATE_OVER = 3;
	public static final int CURRENT_STATE_NORMAL = 4;
	public static final int CURRENT_STATE_ERROR = 5;

	/** 正在播放的控件及其 MediaPlayer */
	private static JCVideoPlayer sCurrentPlayer;
	/**
	 * Static, so at most one view and one MediaPlayer are active across the process; callbacks
	 * compare against these fields to skip work for a player that is no longer current.
	 */
	private static MediaPlayer sMediaPlayer;

	public interface OnVideoViewClickListiner {
		void onVideoViewClick();
	}

	public ImageView ivStart;
	private final ImageView mThumb;
	private final SurfaceView mSurfaceView;
	private final ProgressBar mLoading;
	private final SeekBar mSeekBar;
	private final LinearLayout mTopBar;
	private final TextView mTitle;

	private int CURRENT_STATE = -1;
	private String mUrl;
	private boolean mIsAvi;
	/**
	 * True between surfaceCreated and surfaceDestroyed; play() attaches the display only when this
	 * is set, otherwise surfaceCreated does it later.
	 */
	private boolean mSurfaceReady;
	private JCVideoPlayerOnBackListener mOnBackListener;
	private OnVideoViewClickListiner mOnVideoViewClickListiner;

	/**
	 * Reschedules itself every 500 ms while this view is the current player and is playing, and
	 * stops by not reposting once either condition fails.
	 */
	private final Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (sCurrentPlayer == JCVideoPlayer.this && sMediaPlayer != null && CURRENT_STATE == CURRENT_STATE_PLAYING) {
				int duration = sMediaPlayer.getDuration();
				if (duration > 0) {
					// Example: position 30000 ms of 120000 ms gives 3000000 / 120000 = 25. The
					// long product avoids int overflow, and a duration of 0 is skipped.
					mSeekBar.setProgress((int) (sMediaPlayer.getCurrentPosition() * 100L / duration));
				}
				postDelayed(this, 500);
			}
		}
	};

	public JCVideoPlayer(Context context) {
		this(context, null);
	}

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		// 10 dp in pixels; the start button is five times this, 50 dp square.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

		mSurfaceView = new SurfaceView(context);
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.setOnClickListener(this);
		// Children are added bottom to top: video, cover, spinner, start button, top bar, seek
		// bar. The cover therefore hides the surface until setState hides it.
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		mThumb = new ImageView(context);
		mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mThumb.setOnClickListener(this);
		addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mLoading = new ProgressBar(context);
		mLoading.setVisibility(GONE);
		addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		ivStart = new ImageView(context);
		ivStart.setImageResource(android.R.drawable.ic_media_play);
		ivStart.setOnClickListener(this);
		addView(ivStart, new LayoutParams(pad * 5, pad * 5, Gravity.CENTER));

		mTopBar = new LinearLayout(context);
		mTopBar.setGravity(Gravity.CENTER_VERTICAL);
		mTopBar.setPadding(pad, pad, pad, pad);
		TextView back = new TextView(context);
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnBackListener != null) {
					mOnBackListener.onBack();
				}
			}
		});
		mTopBar.addView(back);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setSingleLine();
		mTitle.setPadding(pad, 0, 0, 0);
		mTopBar.addView(mTitle);
		mTopBar.setVisibility(GONE);
		addView(mTopBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

		mSeekBar = new SeekBar(context);
		mSeekBar.setMax(100);
		mSeekBar.setOnSeekBarChangeListener(this);
		addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/**
	 * @param url        视频地址或本地路径
	 * @param thumb      封面图地址，可为空
	 * @param title      标题
	 * @param ifFullScreen 全屏时显示顶部的“返回”和标题
	 * @param urls       同组的全部视频地址（列表里用），可为 null
	 */
	public void setUp(String url, String thumb, String title, boolean ifFullScreen, String[] urls) {
		mUrl = url;
		mTitle.setText(title);
		mTopBar.setVisibility(ifFullScreen ? VISIBLE : GONE);
		if (!TextUtils.isEmpty(thumb)) {
			ImageLoader.getInstance().displayImage(thumb, mThumb);
		}
		// A view rebound while it owns the playing video keeps its state; any other view resets to
		// NORMAL, with the cover shown and progress at 0.
		if (sCurrentPlayer != this) {
			setState(CURRENT_STATE_NORMAL);
		}
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setAviTrue() {
		mIsAvi = true;
	}

	public int getCURRENT_STATE() {
		return CURRENT_STATE;
	}

	public void setCURRENT_STATE(int state) {
		CURRENT_STATE = state;
	}

	public void setOnBackListener(JCVideoPlayerOnBackListener listener) {
		mOnBackListener = listener;
	}

	public void setOnVideoViewClickListiner(OnVideoViewClickListiner listener) {
		mOnVideoViewClickListiner = listener;
	}

	/** 停掉并释放正在播放的视频，播放器回到未播放状态。 */
	public static void releaseAllVideos() {
		// The MediaPlayer is released before the view is reset, and the view is reset through a
		// local copy after the static field is cleared.
		if (sMediaPlayer != null) {
			sMediaPlayer.release();
			sMediaPlayer = null;
		}
		if (sCurrentPlayer != null) {
			JCVideoPlayer player = sCurrentPlayer;
			sCurrentPlayer = null;
			player.setState(CURRENT_STATE_NORMAL);
		}
	}

	/** 界面销毁时调用：不再接收画面的回调；若正由本控件播放则一并释放。 */
	public void releaseVideoPlayerSurfaceHolder() {
		// Stops surface events from reattaching the display; the shared player is released only if
		// this view owns it.
		mSurfaceView.getHolder().removeCallback(this);
		mSurfaceReady = false;
		if (sCurrentPlayer == this) {
			releaseAllVideos();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ivStart) {
			// PLAYING pauses and PAUSE resumes. PREPAREING ignores the tap, so a second prepare
			// cannot start, and every other state starts again from scratch.
			switch (CURRENT_STATE) {
			case CURRENT_STATE_PLAYING:
				sMediaPlayer.pause();
				setState(CURRENT_STATE_PAUSE);
				break;
			case CURRENT_STATE_PAUSE:
				sMediaPlayer.start();
				setState(CURRENT_STATE_PLAYING);
				break;
			case CURRENT_STATE_PREPAREING:
				break;
			default:
				play();
				break;
			}
		} else if (mOnVideoViewClickListiner != null) {
			mOnVideoViewClickListiner.onVideoViewClick();
		}
	}

	private void play() {
		if (TextUtils.isEmpty(mUrl)) {
			return;
		}
		// AVI files never touch the shared MediaPlayer, so a video playing elsewhere keeps
		// playing.
		if (mIsAvi) {
			openWithSystemPlayer();
			return;
		}
		// Stops any other player first, which also resets that view to NORMAL.
		releaseAllVideos();
		sCurrentPlayer = this;
		final MediaPlayer mediaPlayer = new MediaPlayer();
		sMediaPlayer = mediaPlayer;
		setState(CURRENT_STATE_PREPAREING);
		try {
			mediaPlayer.setDataSource(mUrl);
			// If the surface does not exist yet, surfaceCreated attaches it later, since
			// sCurrentPlayer is already this view.
			if (mSurfaceReady) {
				mediaPlayer.setDisplay(mSurfaceView.getHolder());
			}
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Each listener checks that sMediaPlayer is still this instance, so late
					// callbacks from a replaced player do nothing.
					if (sMediaPlayer == mediaPlayer) {
						mp.start();
						setState(CURRENT_STATE_PLAYING);
					}
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (sMediaPlayer == mediaPlayer) {
						mSeekBar.setProgress(100);
						setState(CURRENT_STATE_OVER);
					}
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (sMediaPlayer == mediaPlayer) {
						onPlayError();
					}
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			onPlayError();
		}
	}

	private void onPlayError() {
		setState(CURRENT_STATE_ERROR);
		Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
	}

	private void openWithSystemPlayer() {
		// Addresses with a scheme are parsed as they are; anything else is taken as a file path.
		Uri uri = mUrl.contains("://") ? Uri.parse(mUrl) : Uri.fromFile(new File(mUrl));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		// Required when the context is not an Activity, because starting an activity from such a
		// context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getContext(), "没有可以播放该视频的应用", Toast.LENGTH_SHORT).show();
		}
	}

	private void setState(int state) {
		CURRENT_STATE = state;
		// Example: PREPAREING shows the spinner and hides the button, and PLAYING shows the pause
		// icon. NORMAL and ERROR also show the cover and reset progress to 0, while OVER leaves
		// the bar where completion set it.
		mLoading.setVisibility(state == CURRENT_STATE_PREPAREING ? VISIBLE : GONE);
		ivStart.setVisibility(state == CURRENT_STATE_PREPAREING ? GONE : VISIBLE);
		ivStart.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
		boolean showThumb = state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_ERROR;
		mThumb.setVisibility(showThumb ? VISIBLE : GONE);
		if (showThumb) {
			mSeekBar.setProgress(0);
		}
		// Any pending tick is dropped first, so repeated PLAYING states never run two loops at
		// once.
		removeCallbacks(mProgressRunnable);
		if (state == CURRENT_STATE_PLAYING) {
			post(mProgressRunnable);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		// Reattaches video output to a recreated surface if this view still owns the player.
		if (sCurrentPlayer == this && sMediaPlayer != null) {
			sMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		// Detaches the display from the destroyed surface; the player is not paused here.
		if (sCurrentPlayer == this && sMediaPlayer != null) {
			sMediaPlayer.setDisplay(null);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek, and only while this view's player is playing or paused; progress
		// set by the loop also fires this callback.
		if (fromUser && sCurrentPlayer == this && sMediaPlayer != null
				&& (CURRENT_STATE == CURRENT_STATE_PLAYING || CURRENT_STATE == CURRENT_STATE_PAUSE)) {
			// Example: duration 120000 ms and progress 25 seek to 30000 ms; the long cast keeps
			// the product from overflowing.
			sMediaPlayer.seekTo((int) ((long) sMediaPlayer.getDuration() * progress / 100));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
