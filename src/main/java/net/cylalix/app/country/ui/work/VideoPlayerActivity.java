/*
 * Plays the first URL from the "videoUrlList" extra in a JCVideoPlayer and starts it automatically
 * by clicking its start button. It finishes when the list or its first URL is empty. The player's
 * back listener finishes the activity, onStop releases all videos, and onDestroy releases the
 * surface holder.
 */
package net.cylalix.app.country.ui.work;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.widget.videoplayer.JCVideoPlayer;
import net.cylalix.app.country.widget.videoplayer.JCVideoPlayerOnBackListener;

public class VideoPlayerActivity extends Activity {
	JCVideoPlayer mJCVideoPlayer;
	String mtitle;
	List<String> uriList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer_activity);
		initUI();
	}

	private void initUI() {
		uriList = getIntent()
				.getStringArrayListExtra("videoUrlList");
		mtitle = getIntent().getStringExtra("title");
		mJCVideoPlayer = (JCVideoPlayer) findViewById(R.id.videoplayer);
		if (uriList != null && !uriList.isEmpty() && !TextUtils.isEmpty(uriList.get(0))) {
			mJCVideoPlayer.setUp(uriList.get(0), "", mtitle, true, null);
			mJCVideoPlayer.setUrl(uriList.get(0));
			// If the player reports state -1 after setup, state 4 is set before the simulated
			// start click.
			if (mJCVideoPlayer.getCURRENT_STATE() == -1) {
				mJCVideoPlayer
						.setCURRENT_STATE(4);
			}
			mJCVideoPlayer.ivStart.performClick();// 自动播放
		} else {
			finish();
		}

		mJCVideoPlayer.setOnBackListener(new JCVideoPlayerOnBackListener() {

			@Override
			public void onBack() {
				finish();
			}
		});
	}

	@Override
	protected void onStop() {
		//自定义生命周期管理，以对应业务。
		JCVideoPlayer.releaseAllVideos();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		//退出时释放VideoPlayer holder
		if (mJCVideoPlayer != null) {
			mJCVideoPlayer.releaseVideoPlayerSurfaceHolder();
		}
		super.onDestroy();
	}

}
