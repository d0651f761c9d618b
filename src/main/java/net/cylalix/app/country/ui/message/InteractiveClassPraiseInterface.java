/*
 * Callback that receives the list position of a tapped praise entry.
 */
package net.cylalix.app.country.ui.message;

/**
 * 互动课堂点赞信息的点击回调。
 */
public interface InteractiveClassPraiseInterface {
	void onPraiseInfoClick(int position);
}
