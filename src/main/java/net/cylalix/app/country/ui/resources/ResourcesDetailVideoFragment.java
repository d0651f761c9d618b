/*
 * Plays a video resource in a JCVideoPlayer, preferring a copy already downloaded to local storage
 * over the remote downloadUrl. The ResourcesBean travels through the arguments bundle from
 * newInstance to onCreate. onActivityCreated configures the player once the view exists. Taps on
 * the video are forwarded to the hosting ResourcesDetailDefaultActivity, and the player's
 * resources are released on pause and when the view is destroyed.
 */
package net.cylalix.app.country.ui.resources;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.resources.bean.ResourcesBean;
import net.cylalix.app.country.widget.videoplayer.JCVideoPlayer;

public class ResourcesDetailVideoFragment extends Fragment {

    private BaseActivity mActivity;

    JCVideoPlayer mJCVideoPlayer;

    ResourcesBean resourceInfo;

    public static ResourcesDetailVideoFragment newInstance(ResourcesBean resourceInfo) {
        ResourcesDetailVideoFragment fragment = new ResourcesDetailVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("resourceInfo", resourceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resourceInfo = (ResourcesBean) getArguments().getSerializable("resourceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resources_detail_video_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (BaseActivity) getActivity();

        mJCVideoPlayer = (JCVideoPlayer) getView().findViewById(R.id.videoplayer);
        // Putting the literal first makes a null fileExt compare as false instead of throwing; any
        // case of "avi", such as "AVI", matches.
        if ("avi".equalsIgnoreCase(resourceInfo.fileExt)) {
            mJCVideoPlayer.setAviTrue();
        }
        // When the file at the download path exists, it is played locally; otherwise the player is
        // given the remote downloadUrl.
        File file = new File(resourceInfo.getDownLoadFilePath());
        if (file.exists()) {
            mJCVideoPlayer.setUp(resourceInfo.getDownLoadFilePath()
                    , "", resourceInfo.getTitleString(), false, null);
        } else {
            mJCVideoPlayer.setUp(resourceInfo.downloadUrl
                    , "", resourceInfo.getTitleString(), false, null);
        }

        // A tap on the video only reaches onAttacher when the host is a
        // ResourcesDetailDefaultActivity.
        mJCVideoPlayer.setOnVideoViewClickListiner(new JCVideoPlayer.OnVideoViewClickListiner() {
            @Override
            public void onVideoViewClick() {
                if (mActivity instanceof ResourcesDetailDefaultActivity) {
                    ((ResourcesDetailDefaultActivity) mActivity).onAttacher();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // releaseAllVideos is static, so pausing this fragment releases every JCVideoPlayer, not
        // only this one.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check guards against a view that never finished onActivityCreated. Nulling the
        // field afterwards keeps the fragment from holding the destroyed player.
        if (mJCVideoPlayer != null) {
            mJCVideoPlayer.releaseVideoPlayerSurfaceHolder();
            mJCVideoPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
