package net.cylalix.app.country.ui.work;

import android.os.Bundle;

/**
 * One page of WorkImageActivity: an answer picture at a url, zoomable, shown as SlidePreviewImageFragment
 * shows its pictures.
 */
public class WorkImageFragment extends SlidePreviewImageFragment {

	public static WorkImageFragment newInstance(String imageUrl) {
		WorkImageFragment fragment = new WorkImageFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		fragment.setArguments(args);
		return fragment;
	}
}
