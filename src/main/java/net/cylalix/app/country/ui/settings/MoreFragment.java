/*
 * Shows the "more" tab: a title, five entry rows and a left button that opens MeActivity.
 * newInstance hands out one shared instance. onCreateView inflates the layout only once and keeps
 * it in mParent, detaching it from any earlier parent before returning it, so the same view tree
 * can be shown again. onActivityCreated binds the views through initUI. onDetach clears the shared
 * instance, so the next newInstance builds a new fragment.
 */
package net.cylalix.app.country.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.country.R;

public class MoreFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = MoreFragment.class.getSimpleName();
	
	/**
	 * Shared instance returned by newInstance and cleared in onDetach.
	 */
	private static MoreFragment moreFragment;
	/**
	 * Root view kept across onCreateView calls, so views and listeners bound on one display
	 * survive the next.
	 */
	private View mParent;
	private TextView title;
	private ImageButton leftBtn;
	private TextView classNotify, homeworkNotify, scoreNotify, syncRes, teacherExtra;
	
	private Activity mActivity;
	
	
	/**
	 * This returns one shared instance held in a static field until it detaches from its activity.
	 */
	public static MoreFragment newInstance() {
		if (moreFragment == null) {
			moreFragment = new MoreFragment();
		}
		return moreFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation happens only on the first call; later calls return the same tree.
		if (mParent == null) {
			mParent = inflater.inflate(R.layout.more_view, null);
			
		}  
		// A view can have only one parent. Returning the tree while it is still attached to an old
		// container would make the framework's addView throw IllegalStateException.
		ViewGroup parent = (ViewGroup) mParent.getParent();    
	    if (parent != null) {     
        	parent.removeView(mParent);     
    	}    
    
	    return mParent;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Comparing by identity keeps an older instance that detaches late from clearing a newer
		// shared instance.
		if (moreFragment == this) {
			moreFragment = null;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the tree that onCreateView returned, so this assignment keeps mParent
		// pointing at the displayed root.
		mParent = getView();
		mActivity = getActivity();
		initUI();
	}
	
	private void initUI(){
		title = (TextView) mParent.findViewById(R.id.title);
		title.setText(R.string.home_tab_more);
		classNotify = (TextView) mParent.findViewById(R.id.classNotify);
		homeworkNotify = (TextView) mParent.findViewById(R.id.homeworkNotify);
		scoreNotify = (TextView) mParent.findViewById(R.id.scoreNotify);
		syncRes = (TextView) mParent.findViewById(R.id.syncRes);
		teacherExtra = (TextView) mParent.findViewById(R.id.teacherExtra);
		
		classNotify.setOnClickListener(this);
		homeworkNotify.setOnClickListener(this);
		scoreNotify.setOnClickListener(this);
		syncRes.setOnClickListener(this);
		teacherExtra.setOnClickListener(this);
		
		leftBtn = (ImageButton) mParent.findViewById(R.id.leftBtn);
		// The left button gets the "me" icon and becomes the entry point to MeActivity, not a back
		// button.
		leftBtn.setImageResource(R.drawable.more_me);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		Intent intent = null;
		switch (v.getId()) {
		// This is the only case that builds an intent before starting an activity.
		case R.id.leftBtn:
			intent = new Intent(mActivity, MeActivity.class);
			startActivity(intent);
			break;

		case R.id.classNotify:
			
			startActivity(intent);
			break;
		case R.id.homeworkNotify:
			startActivity(intent);
			break;
		case R.id.scoreNotify:
			startActivity(intent);
			break;
		case R.id.syncRes:
			startActivity(intent);
			break;
		case R.id.teacherExtra:
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
