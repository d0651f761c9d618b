/*
 * Backs the video grid: position 0 is a camera cell and every later position is a video tile with
 * a thumbnail, file size, duration and a select toggle. addAll replaces the contents and puts an
 * empty placeholder item first, so indexes line up with the camera cell. A tap on a tile's select
 * area first reports to the listener, which updates the shared VideoUtils.sImageItems, and then
 * may flip the item's own selected flag, which getView and getSelected read.
 */
package net.cylalix.app.country.ui.resources.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import net.cylalix.app.country.R;
import net.cylalix.app.country.pick.GalleryImageViewAware;
import net.cylalix.app.country.pick.ImageItem;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.resources.ChooseContentTypeActivity;
import net.cylalix.app.country.ui.work.VideoChooseActivity;
import net.cylalix.app.country.widget.SimpleViewHolder;

public class ResourcesVideoGalleryAdapter extends BaseAdapter {

	private static final int TYPE_CAMERA = 0;
	private static final int TYPE_VIDEO = 1;
	private Context mContext;
	private LayoutInflater infalter;
	/**
	 * After addAll, index 0 holds the camera placeholder and real videos start at index 1.
	 */
	private ArrayList<ImageItem> data = new ArrayList<ImageItem>();
	private ImageLoader mImageLoader;

	public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
		mOnItemCheckListener = onItemCheckListener;
	}

	private OnItemCheckListener mOnItemCheckListener;

	public ResourcesVideoGalleryAdapter(Context context, ImageLoader imageLoader) {
		infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mImageLoader = imageLoader;
		// Empties the image loader's memory cache, which addAll does again before each refill.
		clearCache();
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

	/**
	 * Returns a new list of the items whose own selected flag is set, in grid order.
	 */
	public ArrayList<ImageItem> getSelected() {
		ArrayList<ImageItem> dataT = new ArrayList<ImageItem>();

		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isSelected()) {
				dataT.add(data.get(i));
			}
		}

		return dataT;
	}

	/**
	 * Any exception while refilling is printed and swallowed; the grid is still notified and shows
	 * whatever data now holds.
	 */
	public void addAll(ArrayList<ImageItem> files) {
		try {
			clearCache();
			data.clear();
			data.add(new ImageItem());
			data.addAll(files);
		} catch (Exception e) {
			e.printStackTrace();
		}

		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled camera and video cells apart, so a convertView is only
		// reused for the same kind of cell.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (position == 0) ? TYPE_CAMERA : TYPE_VIDEO;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		SimpleViewHolder viewHolder;
		if (getItemViewType(position) == TYPE_CAMERA) {
			viewHolder = SimpleViewHolder.get(mContext, convertView, parent, R.layout.gallery_item_camera);
			ImageView icon = viewHolder.getView(R.id.icon);
			TextView text = viewHolder.getView(R.id.text);
			icon.setImageResource(R.drawable.ico_gallery_video);
			text.setText("点击录像");
		} else {

			viewHolder = SimpleViewHolder.get(mContext, convertView, parent, R.layout.resources_video_gallery_item);

			final ImageView imgQueue = viewHolder.getView(R.id.imgQueue);
			final LinearLayout selectLL = viewHolder.getView(R.id.select_ll);
			final ImageView imgQueueMultiSelected = viewHolder.getView(R.id.imgQueueMultiSelected);
			TextView tvFilesize = viewHolder.getView(R.id.tv_filesize);
			TextView tvDuration = viewHolder.getView(R.id.tv_duration);
			FrameLayout layoutBottom = viewHolder.getView(R.id.layout_bottom);

			ImageItem videoItem = getItem(position);
			File file = new File(videoItem.getPath());

			// The size and duration bar shows only when the file exists and the duration is
			// positive; otherwise it is hidden, which also resets a recycled tile.
			if (file.exists() && videoItem.getDuration() > 0) {
				layoutBottom.setVisibility(View.VISIBLE);
				tvFilesize.setText(ChooseContentTypeActivity.getDataSize(file.length()));
				tvDuration.setText(ChooseContentTypeActivity.getDataTime(videoItem.getDuration()));
			} else {
				layoutBottom.setVisibility(View.GONE);
			}

			selectLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemCheckListener != null) {
						mOnItemCheckListener.onCheck(position, data.get(position));
						// This test runs after onCheck has already changed the shared list, so an
						// item just added passes the contains check. An item just removed, or an
						// add that was refused, flips only while the list size is below
						// VideoChooseActivity.limit.
						if (VideoUtils.sImageItems.contains(data.get(position)) || VideoUtils.sImageItems.size() < VideoChooseActivity.limit) {
							data.get(position).setSelected(!data.get(position).isSelected());
							imgQueueMultiSelected.setSelected(data.get(position).isSelected());
							if (data.get(position).isSelected()) {
								imgQueue.setColorFilter(Color.parseColor("#77000000"));
							} else {
								imgQueue.setColorFilter(null);
							}
						}

					}
				}
			});

			// Reapplies the semi-transparent black tint and the check state from the item on every
			// bind, since a recycled view may still show another item's state.
			if (data.get(position).isSelected()) {
				imgQueue.setColorFilter(Color.parseColor("#77000000"));
			} else {
				imgQueue.setColorFilter(null);
			}
			try {
				imgQueueMultiSelected.setSelected(data.get(position).isSelected());
				imgQueue.setTag(position);

				// 设置默认背景
				imgQueue.setImageResource(R.drawable.no_media);

				// A placeholder image is set first; a stored thumbnail found by the item's id is
				// then loaded directly, and otherwise the video path itself is loaded through
				// GalleryImageViewAware with VideoUtils.displayOptions.
				GalleryImageViewAware aware = new GalleryImageViewAware(imgQueue);
				String imgPath = VideoUtils.getThumbPath(mContext, data.get(position).getId());
				if (!TextUtils.isEmpty(imgPath)) {
					ImageLoader.getInstance().displayImage("file:///" + imgPath, imgQueue);
				} else {
					// No thumbnail: load the video file itself
					ImageLoader.getInstance().displayImage("file:///" + data.get(position).getPath(), aware, VideoUtils.displayOptions());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return viewHolder.getConvertView();
	}

	public void clearCache() {
		mImageLoader.clearMemoryCache();
	}

	/**
	 * Also removes the camera placeholder, so the count stays zero until addAll runs again.
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Implemented by the activity to enforce the selection limit; the adapter calls it before
	 * deciding whether to flip the item's flag.
	 */
	public interface OnItemCheckListener {
		void onCheck(int position, ImageItem imageItem);
	}
}
