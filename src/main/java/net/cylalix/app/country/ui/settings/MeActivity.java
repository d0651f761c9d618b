/*
 * Hosts MeFragment from the me_view layout and, on every start, asks it to show its back control,
 * skipping the call when the fragment is not found.
 */
package net.cylalix.app.country.ui.settings;

import android.os.Bundle;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.BaseActivity;

public class MeActivity extends BaseActivity{
	
	
	private MeFragment mefragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_view);
		mefragment = (MeFragment)getSupportFragmentManager().findFragmentById(R.id.mefragment);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(mefragment!=null){
			mefragment.showBack();
		}
	}

}
