/*
 * Lets the owner of a player react when its back label is tapped.
 */
package net.cylalix.app.country.widget.videoplayer;

/**
 * 播放器左上角“返回”被点时的回调。
 */
public interface JCVideoPlayerOnBackListener {
	void onBack();
}
