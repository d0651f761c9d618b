/*
 * Hands the image address to the shared ImageLoader instance with no extra display options, so
 * loading and decoding follow the loader's configured defaults, while zoom and drag come from
 * PhotoView.
 */
package net.cylalix.app.country.widget.subscaleview;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.country.widget.photoview.PhotoView;

/**
 * 大图查看：按 ImageSource 的地址用 ImageLoader 载入（网络或本地文件，解码时按控件大小缩样），
 * 之后可缩放、拖动，缩放手势同 PhotoView。
 */
public class SubsamplingScaleImageView extends PhotoView {

	public SubsamplingScaleImageView(Context context) {
		super(context);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(ImageSource source) {
		// source must be non-null; a null address inside it is passed on as is.
		ImageLoader.getInstance().displayImage(source.getUri(), this);
	}
}
