/*
 * First registration screen. Tapping one of the two rows starts RegisterBindIdentActivity with a
 * fresh RegisterBean whose only set field is the edu type. That bean travels in the "bean" extra,
 * the same key RegisterStep3Activity reads when choosing which registration call to make.
 */
package net.cylalix.app.country.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import net.cylalix.app.country.ui.BaseActivity;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.RegisterBean;

public class RegisterTypeActivity extends BaseActivity {
	
	/**
	 * Edu type values stored in RegisterBean. RegisterStep3Activity compares only against
	 * BASE_EDU, so any value other than 0 takes the vocational path.
	 */
	public static final int BASE_EDU = 0;
	public static final int CAREET_EDU = 1;

	private ImageButton mLeftbtn;
	private RelativeLayout mBaseLayout;
	private RelativeLayout mCareerLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_type_view);
		initUI();
	}
	
	private void initUI(){
		mBaseLayout = (RelativeLayout) findViewById(R.id.base_layout);
		mCareerLayout = (RelativeLayout) findViewById(R.id.career_layout);
		mLeftbtn = (ImageButton) findViewById(R.id.leftBtn);
		mLeftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RegisterTypeActivity.this.finish();
			}
		});
		mBaseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startIdentPage(BASE_EDU);
			}
		});
		
		mCareerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startIdentPage(CAREET_EDU);
			}
		});
	}
	
	/**
	 * A new bean is built on every tap, so tapping again starts with no data from an earlier
	 * attempt. This screen is not finished here and stays in the back stack.
	 */
	public void startIdentPage(int type){
		RegisterBean mBean = new RegisterBean();
		mBean.setEdu_type(type);
		Intent mInent = new Intent(this, RegisterBindIdentActivity.class);
		mInent.putExtra("bean", mBean);
		startActivity(mInent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
