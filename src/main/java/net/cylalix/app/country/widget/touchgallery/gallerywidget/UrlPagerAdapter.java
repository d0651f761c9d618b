/*
 * Creates a fresh PhotoView for each page, adds it to the pager's container and starts the image
 * load into it. The view itself is the page key, so isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package net.cylalix.app.country.widget.touchgallery.gallerywidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.country.ui.archives.views.ArchivesUtil;
import net.cylalix.app.country.widget.photoview.PhotoView;

/**
 * 按图片地址一页一张，图片用 ImageLoader 载入（isWebp 决定解码选项），可缩放。
 */
public class UrlPagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final List<String> mUrls;
	private final boolean mIsWebp;

	public UrlPagerAdapter(Context context, List<String> urls, boolean isWebp) {
		mContext = context;
		mUrls = urls;
		mIsWebp = isWebp;
	}

	@Override
	public int getCount() {
		// A null list shows zero pages instead of failing.
		return mUrls == null ? 0 : mUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(mContext);
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Every page uses the same options, built from the flag given at construction.
		ImageLoader.getInstance().displayImage(mUrls.get(position), photoView, ArchivesUtil.defaultOptions(mIsWebp));
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
