/*
 * Shows the device's videos as a grid and forwards each tap to a listener. Picked state is not
 * stored in the cells: every bind and every tap re-reads membership in VideoUtils.sImageItems. The
 * listener must therefore update that list inside onCheck for the cell to change. A thumbnail from
 * VideoUtils.getThumbPath is used when one exists; otherwise the video file itself goes to
 * ImageLoader.
 */
package net.cylalix.app.country.pick;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.country.R;
import net.cylalix.app.country.widget.SimpleViewHolder;

import java.util.ArrayList;

/**
 * Grid of the device's videos to pick for upload. A tap tells the listener, which keeps the picked
 * ones in VideoUtils.sImageItems; a cell shows as picked while its video is in that list.
 */
public class VideoGalleryAdapter extends BaseAdapter {

	/**
	 * Called on each tap with the row position and its item, before the cell redraws its picked
	 * state.
	 */
	public interface OnItemCheckListener {
		void onCheck(int position, ImageItem data);
	}

	private Context mContext;
	private ImageLoader mImageLoader;
	private ArrayList<ImageItem> data = new ArrayList<ImageItem>();
	/**
	 * When false the tick image is hidden, but taps still reach the listener and the dim filter
	 * still applies.
	 */
	private boolean isMultiplePick;
	private OnItemCheckListener mOnItemCheckListener;

	public VideoGalleryAdapter(Context context, ImageLoader imageLoader) {
		mContext = context;
		mImageLoader = imageLoader;
	}

	public void setOnItemCheckListener(OnItemCheckListener listener) {
		mOnItemCheckListener = listener;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isMultiplePick = isMultiplePick;
	}

	public void addAll(ArrayList<ImageItem> files) {
		// Clears ImageLoader's memory cache before swapping the list, so bitmaps of the old list
		// are dropped from memory.
		mImageLoader.clearMemoryCache();
		data.clear();
		data.addAll(files);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SimpleViewHolder holder = SimpleViewHolder.get(mContext, convertView, parent, R.layout.video_gallery_item);
		final ImageView imgQueue = holder.getView(R.id.imgQueue);
		final ImageView imgSelected = holder.getView(R.id.imgQueueMultiSelected);
		TextView tvTitle = holder.getView(R.id.tv_duration);
		final ImageItem item = data.get(position);
		tvTitle.setText(item.getTitle());
		imgSelected.setVisibility(isMultiplePick ? View.VISIBLE : View.GONE);
		// contains relies on ImageItem equality, and ImageItem has no equals, so the same instance
		// must be in the list.
		showPicked(imgQueue, imgSelected, VideoUtils.sImageItems.contains(item));
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemCheckListener != null) {
					mOnItemCheckListener.onCheck(position, item);
				}
				showPicked(imgQueue, imgSelected, VideoUtils.sImageItems.contains(item));
			}
		});
		// The placeholder is set first, so a recycled cell does not show the previous video's
		// frame while the new one loads.
		imgQueue.setImageResource(R.drawable.no_media);
		String thumb = VideoUtils.getThumbPath(mContext, item.getId());
		if (thumb != null) {
			mImageLoader.displayImage("file:///" + thumb, imgQueue, VideoUtils.displayOptions());
		} else {
			mImageLoader.displayImage("file:///" + item.getPath(), new GalleryImageViewAware(imgQueue),
					VideoUtils.displayOptions());
		}
		return holder.getConvertView();
	}

	private void showPicked(ImageView imgQueue, ImageView imgSelected, boolean picked) {
		imgSelected.setSelected(picked);
		if (picked) {
			// Picked cells get a dark color filter, and unpicked ones have it cleared, which
			// recycled cells need.
			imgQueue.setColorFilter(Color.parseColor("#77000000"));
		} else {
			imgQueue.clearColorFilter();
		}
	}
}
