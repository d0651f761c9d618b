package net.cylalix.app.country.pick;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * The ImageView of a gallery tile for ImageLoader. Tiles are recycled while the grid scrolls, so the
 * size is taken from the layout parameters rather than from a measured view.
 */
public class GalleryImageViewAware extends ImageViewAware {

	public GalleryImageViewAware(ImageView imageView) {
		super(imageView, false);
	}
}
