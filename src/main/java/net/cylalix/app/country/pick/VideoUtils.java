package net.cylalix.app.country.pick;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.cylalix.app.country.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's videos for the video pickers, the video extensions the app plays, and the shared
 * list of picked videos.
 */
public class VideoUtils {

	/** The videos picked in the current picker screen. */
	public static List<ImageItem> sImageItems = new ArrayList<ImageItem>();

	private static final List<String> VIDEO_EXTS = Arrays.asList("mp4", "3gp", "avi", "rmvb", "rm", "flv",
			"mkv", "wmv", "mpg", "mpeg", "mov", "m4v");

	/** True for an extension (with or without the dot, any case) of a video the app plays. */
	public static boolean isSupportVideo(String ext) {
		if (TextUtils.isEmpty(ext)) {
			return false;
		}
		ext = ext.trim().toLowerCase();
		if (ext.startsWith(".")) {
			ext = ext.substring(1);
		}
		return VIDEO_EXTS.contains(ext);
	}

	/** The videos of the media store that still exist, newest first. */
	public static List<ImageItem> getImageItems(Context context) {
		List<ImageItem> items = new ArrayList<ImageItem>();
		String[] columns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DURATION };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, MediaStore.Video.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(1);
				if (TextUtils.isEmpty(path) || !new File(path).exists()) {
					continue;
				}
				ImageItem item = new ImageItem();
				item.setId(cursor.getLong(0));
				item.setPath(path);
				item.setTitle(cursor.getString(2));
				item.setDuration(cursor.getLong(3));
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	/** The stored thumbnail of the video with this media id, or null. */
	public static String getThumbPath(Context context, long videoId) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Thumbnails.DATA }, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
					new String[] { String.valueOf(videoId) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** Image options of the video cells. */
	public static DisplayImageOptions displayOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_media)
				.showImageOnFail(R.drawable.no_media).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** Tells the media store about a new file, so the pickers list it. */
	public static void scanFileAsync(Context context, String filePath) {
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(filePath)));
		context.sendBroadcast(scanIntent);
	}
}
