/*
 * Static helpers: a Bundle carrying the refresh message for the home page, and image-loading
 * options for archive pictures.
 */
package net.cylalix.app.country.ui.archives.views;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 班级秀（成长档案）共用的小工具。
 */
public class ArchivesUtil {

	/** 通知首页刷新档案动态的 EventBus 消息。 */
	public static Bundle getRefreshMainBundle() {
		Bundle bundle = new Bundle();
		// The message is identified by the value under the "broadcast" key.
		bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Archive");
		return bundle;
	}

	/** 档案图片的显示选项：内存和磁盘都缓存；webp 图可能带透明通道，按 ARGB_8888 解码，其余按 RGB_565。 */
	public static DisplayImageOptions defaultOptions(boolean webp) {
		// Images are scaled down by powers of two and rotated according to their EXIF data.
		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(webp ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565)
				.build();
	}
}
