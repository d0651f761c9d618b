/*
 * Pages through a list of praise images in a ViewPager, giving each page a zoomable image view
 * that is filled asynchronously through the shared ImageLoader while a progress bar shows.
 * instantiateItem builds and attaches each page and returns its root view as the page key, which
 * isViewFromObject compares by identity and destroyItem removes. One ImageZoomState and one
 * SimpleImageZoomListener, wired together in the constructor, are shared by every page.
 * showSaveDialog asks for confirmation and then calls savePicture, which reloads the image and
 * inserts it into the device media store.
 */
package net.cylalix.app.country.ui.archives.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ArchivesPraiseItem;
import net.cylalix.app.country.ui.archives.views.ArchivesUtil;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.utils.UIHelper;
import net.cylalix.app.country.widget.zoom.ImageZoomState;
import net.cylalix.app.country.widget.zoom.ImageZoomView;
import net.cylalix.app.country.widget.zoom.SimpleImageZoomListener;

public class ImagePraiseAdapter extends PagerAdapter {

	/**
	 * Backing list read directly by getCount and instantiateItem, so it must not be null and each
	 * page position indexes into it.
	 */
	private List<ArchivesPraiseItem> mImages;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * A single zoom state shared by all pages; the listener below is bound to it in the
	 * constructor, so zoom gestures on any page act on this same state.
	 */
	private ImageZoomState zoomState;
	private SimpleImageZoomListener zoomListener;
	/**
	 * Passed to ArchivesUtil.defaultOptions only for remote URLs; local files load with false
	 * regardless of this flag.
	 */
	private boolean mIsWebp;

	public ImagePraiseAdapter(Context context, List<ArchivesPraiseItem> imgs,
			boolean isWebp) {
		this.mContext = context;
		this.mImages = imgs;
		this.mIsWebp=isWebp;
		mInflater = LayoutInflater.from(context);
		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their root view, which is the object instantiateItem returns.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ArchivesPraiseItem archivesPraiseItem = mImages.get(position);
		// Inflated without a parent; container.addView at the end of this method attaches it.
		View convertView = mInflater
				.inflate(R.layout.item_archives_image, null);

		final ImageZoomView zoomView = new ImageZoomView(mContext);
		FrameLayout mFrameLayout = (FrameLayout) convertView
				.findViewById(R.id.item_layout);
		// Index 0 puts the zoom view first in the frame, so later children such as the progress
		// bar draw on top of it.
		mFrameLayout.addView(zoomView, 0);

		final ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.progressBar1);

		String url = archivesPraiseItem.getPicUrl();
		if (!url.startsWith("http")) {
			url = "file://" + url;

			ImageLoader.getInstance().loadImage(url,
					ArchivesUtil.defaultOptions(false),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							// The zoom state and touch listener are attached only once a bitmap
							// exists, so touches before loading finishes are not routed to the
							// shared zoom listener.
							zoomView.setImageZoomState(zoomState);
							zoomView.setOnTouchListener(zoomListener);
							zoomView.setImage(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							progressBar.setVisibility(View.GONE);
						}
					});
		} else {
			ImageLoader.getInstance().loadImage(url,
					ArchivesUtil.defaultOptions(mIsWebp),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							zoomView.setImageZoomState(zoomState);
							zoomView.setOnTouchListener(zoomListener);
							zoomView.setImage(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							progressBar.setVisibility(View.GONE);
						}
					});
		}

		// The pager expects instantiateItem to add the page to the container itself before
		// returning its key.
		container.addView(convertView);
		return convertView;
	}

	/**
	 * Shows a cancel/confirm dialog; only the right button goes on to savePicture, and it
	 * dismisses the dialog first.
	 */
	private void showSaveDialog(final ArchivesPraiseItem archivesPraiseItem) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext);
		dialogBuilder.withTitle("提示").withMessage("是否保存该图片？")
				.withDividerColor(null).withButtonLeftText("取消")
				.withButtonRightText("确定")
				.setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButtonRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						savePicture(archivesPraiseItem);
					}
				}).show();
	}

	private void savePicture(final ArchivesPraiseItem archivesPraiseItem) {
		// Shows a progress dialog while the picture loads with the application default options;
		// each of the listener's finishing callbacks dismisses it.
		ImageLoader.getInstance().loadImage(archivesPraiseItem.getPicUrl(),
				EyuApplication.defaultOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						UIHelper.showDialog(mContext, "正在保存...");
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						UIHelper.dismissdialog();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						UIHelper.dismissdialog();
						try {
							// The current time, formatted with this pattern, becomes the title of
							// the media store entry, which gets an empty description.
							String smallnewname = "yyyy-MM-dd kk.mm.ss";
							String newname = android.text.format.DateFormat
									.format(smallnewname,
											System.currentTimeMillis())
									.toString();
							MediaStore.Images.Media.insertImage(
									mContext.getContentResolver(), loadedImage,
									newname, "");
							Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mContext, "保存失败!", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						UIHelper.dismissdialog();
					}
				});
	}
}
