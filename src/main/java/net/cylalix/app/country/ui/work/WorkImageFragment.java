package net.cylalix.app.country.ui.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cylalix.app.country.R;

/**
 * One page of WorkImageActivity: an answer picture at a url, zoomable, shown as SlidePreviewImageFragment
 * shows its pictures; a tap on the picture hides or shows the activity's bars.
 */
public class WorkImageFragment extends SlidePreviewImageFragment {

	public static WorkImageFragment newInstance(String imageUrl) {
		WorkImageFragment fragment = new WorkImageFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((WorkImageActivity) getActivity()).toggleBar();
			}
		});
		return view;
	}
}
