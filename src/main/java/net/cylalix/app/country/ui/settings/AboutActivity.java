/*
 * Shows the About screen: initUI titles the page and makes the back button visible so tapping it
 * closes the screen. It also opens WebviewActivity when the tv1 view is tapped.
 */
package net.cylalix.app.country.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.WebviewActivity;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

public class AboutActivity extends SwipeBackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		initUI();
	}

	private ImageButton leftBtn;
	private TextView appGuide;
	private TextView title;
	private void initUI(){
		TextView tv_top = (TextView) findViewById(R.id.tv_top);
		TextView tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		TextView tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		// Tapping tv1 starts WebviewActivity with no extras, so what that screen loads is decided
		// there.
		findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this,WebviewActivity.class);
                startActivity(intent);
			}
		});
		title= (TextView) findViewById(R.id.title);
		title.setText(R.string.label_about);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		// The back button is made visible before its listener is set, and tapping it only finishes
		// this activity, returning to the previous screen.
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
