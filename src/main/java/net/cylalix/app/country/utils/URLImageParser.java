/*
 * Supplies drawables for img tags when a TextView renders HTML. getDrawable returns an empty
 * placeholder at once and starts an image-loader request. When the bitmap arrives, the placeholder
 * is filled in and the text is set again so the view lays it out anew. Until then the placeholder
 * draws nothing.
 */
package net.cylalix.app.country.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Supplies the pictures of &lt;img&gt; tags in HTML shown by a TextView: each is loaded with the
 * image loader and the text is laid out again when it arrives.
 */
public class URLImageParser implements Html.ImageGetter {

	private final TextView mTextView;

	public URLImageParser(TextView textView) {
		this.mTextView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		// A placeholder with empty bounds is returned synchronously because the HTML parser needs
		// a drawable right away.
		final UrlDrawable urlDrawable = new UrlDrawable();
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A failed or empty load leaves the placeholder blank and zero-sized.
				if (loadedImage == null) {
					return;
				}
				BitmapDrawable drawable = new BitmapDrawable(mTextView.getResources(), loadedImage);
				drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
				urlDrawable.drawable = drawable;
				// The placeholder's own bounds must change as well, since the text layout sizes
				// the image span from them.
				urlDrawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
				// Setting the same text again makes the spans be measured with the new bounds.
				mTextView.setText(mTextView.getText());
			}
		});
		return urlDrawable;
	}

	static class UrlDrawable extends BitmapDrawable {
		Drawable drawable;

		@Override
		public void draw(android.graphics.Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
