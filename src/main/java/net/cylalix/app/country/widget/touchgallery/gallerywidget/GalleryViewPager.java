/*
 * Adds no behavior of its own: both constructors pass straight to HackyViewPager, so paging and
 * touch handling are whatever that class provides.
 */
package net.cylalix.app.country.widget.touchgallery.gallerywidget;

import android.content.Context;
import android.util.AttributeSet;

import net.cylalix.app.country.widget.photoview.HackyViewPager;

/**
 * 看大图用的 ViewPager：每页是可缩放的图片（见 UrlPagerAdapter），
 * 放大的图片拖动时不翻页，缩放手势的拦截异常也不会让它崩溃。
 */
public class GalleryViewPager extends HackyViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
