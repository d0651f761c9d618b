/*
 * Plays the video of the ResourceEntity passed as the "res" extra, streamed from
 * HttpActions.DOWNADDRESS followed by the resource id. Playback starts as soon as onCreate builds
 * the view. onDestroy stops it, and the left title button just finishes the activity.
 */
package net.cylalix.app.country.ui.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ResourceEntity;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.HttpActions;

/** 播放同步课堂的视频资源 */
public class EduPlayer extends BaseActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_edu_player);
        ResourceEntity res = (ResourceEntity) getIntent().getSerializableExtra("res");
        ((TextView) findViewById(R.id.title)).setText(res.getResourceName());
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView = (VideoView) findViewById(R.id.video_view);
        // The MediaController attaches to the VideoView and supplies play, pause and seek
        // controls. Without it, the user would have no way to pause or seek.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(HttpActions.DOWNADDRESS + res.getId()));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases playback before the activity is torn down, so the stream does not
        // keep running after the screen closes.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
