/*
 * Shows one local image in a zoomable view with on-screen zoom buttons. newInstance stores the
 * path in the arguments, and onViewCreated builds one ImageZoomState shared by the touch listener
 * and the zoom buttons. onActivityCreated then loads the bitmap asynchronously through the shared
 * ImageLoader. Only when loading completes are the bitmap, the zoom state and touch handling
 * attached to the view, and a tap on the image then toggles the zoom buttons.
 */
package net.cylalix.app.country.ui.message;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.widget.zoom.ImageZoomState;
import net.cylalix.app.country.widget.zoom.ImageZoomView;
import net.cylalix.app.country.widget.zoom.SimpleImageZoomListener;

public class PhotoFragment extends Fragment {
	private ImageZoomView zoomView;
	private SimpleImageZoomListener zoomListener;
	private ImageZoomState zoomState;
	private ZoomControls zoomCtrl;
	private String filePath;

	/**
	 * The argument is a file path without a scheme; onActivityCreated adds the file prefix before
	 * loading.
	 */
	public static Fragment newInstance(String url) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The fragment lifecycle runs onViewCreated before onActivityCreated, so zoomView,
        // zoomState and zoomListener already exist when the load callback fires.
        filePath = getArguments().getString("url");
        filePath = "file://"+filePath;
		ImageLoader.getInstance().loadImage(filePath, EyuApplication.displayOptions(true, true), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				zoomView.setImage(loadedImage);
				// The view and zoomListener use the same zoomState, so touch gestures and button
				// presses change one shared zoom value.
				zoomView.setImageZoomState(zoomState);
				zoomView.setOnTouchListener(zoomListener);
				zoomView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setFullScreen();
					}
				});
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}

	private void setImageController() {
		this.zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press changes the zoom by a fixed 0.25, e.g. 1.0 becomes 1.25, then tells
				// observers of zoomState so the view can redraw; no bound is applied here.
				float f = zoomState.getmZoom() + 0.25F;
				zoomState.setmZoom(f);
				zoomState.notifyObservers();
			}

		});
		this.zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				float f = zoomState.getmZoom() - 0.25F;
				zoomState.setmZoom(f);
				zoomState.notifyObservers();
			}

		});
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.zoom_photo_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);
		zoomCtrl = (ZoomControls) view.findViewById(R.id.zoomCtrl);
		setImageController();
		this.zoomView = (ImageZoomView) view.findViewById(R.id.zoomView);
	}
	
	private void setFullScreen() {
        if (zoomCtrl != null) {
            // A control that is INVISIBLE matches neither branch and keeps its state.
            if (zoomCtrl.getVisibility() == View.VISIBLE) {
                zoomCtrl.hide();
            } else if (zoomCtrl.getVisibility() == View.GONE) {
                zoomCtrl.show();
            }
        }
	}

}
