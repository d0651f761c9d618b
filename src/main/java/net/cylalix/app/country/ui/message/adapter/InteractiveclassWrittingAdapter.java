/*
 * Shows one row per image URL in an interactive class record, each an image that opens the picture
 * viewer at its own position when tapped. The constructor splits the comma-separated big-image
 * string once, and getCount, getView and the click handler all read that array.
 */
package net.cylalix.app.country.ui.message.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.InteractiveClass;
import net.cylalix.app.country.ui.work.WorkExtraUtil;

public class InteractiveclassWrittingAdapter extends BaseAdapter {
	private Activity context;
	InteractiveClass mInteractiveClass;
	private String[] list;

	public InteractiveclassWrittingAdapter(Activity context,
			InteractiveClass mInteractiveClass) {
		this.context = context;
		this.mInteractiveClass = mInteractiveClass;
		// A string such as "p1.jpg,p2.jpg,p3.jpg" gives three rows, and an empty string gives one
		// row holding an empty URL.
		list = mInteractiveClass.getBigImage().split(",");
	}

	public int getCount() {
		return list == null ? 1 : list.length;
	}

	public Object getItem(int position) {
		// Both branches return the whole class record, so every position yields the same object
		// rather than its URL.
		return list == null ? mInteractiveClass : mInteractiveClass;
	}

	public long getItemId(int position) {
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_interactiveclass_writting, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView
					.findViewById(R.id.img_pic_board);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row's own URL is loaded, and the tap handler set next captures the same index,
		// replacing any listener left from the row's previous position.
		ImageLoader.getInstance().displayImage(list[index], holder.pic,
				displayOptions(true, true));
		holder.pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> images = new ArrayList<String>();
				ImagePackage imagePackage;
				for (String strImage : list) {
					images.add(strImage);
				}
				imagePackage = new ImagePackage();
				imagePackage.setUrls(images);
				imagePackage.setTitle(mInteractiveClass.getTitle());
				// The viewer opens at the tapped row's image. No type key or answer list is
				// passed, unlike the answer adapter.
				WorkExtraUtil.openPic(context, imagePackage, index);
			}
		});
		return convertView;
	}

	/**
	 * Same as displayOptions. It is static, so it is usable without an adapter
	 * instance.
	 */
	public static DisplayImageOptions displayVideoOptions(boolean cacheInemory,
			boolean cacheOnDisc) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(cacheInemory);
		builder.cacheOnDisk(cacheOnDisc);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.resetViewBeforeLoading(true);
		DisplayImageOptions mOptions = builder.build();
		return mOptions;
	}

	/**
	 * Builds the row options: caching follows the two flags, EXIF orientation is applied, RGB_565
	 * uses two bytes per pixel, and resetViewBeforeLoading blanks a recycled ImageView before the
	 * new image arrives.
	 */
	public DisplayImageOptions displayOptions(boolean cacheInemory,
			boolean cacheOnDisc) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(cacheInemory);
		builder.cacheOnDisk(cacheOnDisc);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions mOptions = builder.build();
		return mOptions;
	}

	/**
	 * Caches the image view in the row tag so it is found once per inflated row.
	 */
	static class ViewHolder {
		ImageView pic;
	}
}
