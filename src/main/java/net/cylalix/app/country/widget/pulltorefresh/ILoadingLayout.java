/*
 * Setters for the texts shown while pulling, when ready to release and while refreshing, and for
 * the header icon.
 */
package net.cylalix.app.country.widget.pulltorefresh;

import android.graphics.drawable.Drawable;

/**
 * 下拉刷新头部的文字和图标：下拉中、可松手、刷新中三种提示。
 */
public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setLoadingDrawable(Drawable drawable);
}
