/*
 * Shows a bind-phone intro page whose tip text depends on HttpActions.IS_DIANDI, with a back
 * button that finishes the page. A click on btn_send opens SecurityCodeActivity with codeType 1
 * and closes this page. The activity adds itself to EduTools.unBindActivitys when created.
 */
package net.cylalix.app.country.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.reset.SecurityCodeActivity;
import net.cylalix.app.country.utils.EduTools;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

public class BindPhoneActivity extends SwipeBackActivity implements View.OnClickListener{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered in the shared unBindActivitys list before the layout is set; nothing in this
        // class removes it.
        EduTools.unBindActivitys.add(this);	
		setContentView(R.layout.settings_bind_phone);
		initTitle();
	}

    private ImageButton leftBtn;
    private TextView title;
	
	private void initTitle(){
		TextView textView2 =  (TextView) findViewById(R.id.textView2);
		if(HttpActions.IS_DIANDI){
			textView2.setText(getString(R.string.settings_bind_tips_diandi100));
		}else{
			textView2.setText(getString(R.string.settings_bind_tips_jiaxiaobang));
		}
    	title= (TextView) findViewById(R.id.title);
    	title.setText("绑定手机号");
    	leftBtn = (ImageButton) findViewById(R.id.leftBtn);
    	leftBtn.setVisibility(View.VISIBLE);
    	leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// btn_send is the only handled id: the next screen gets codeType 1 as an int extra, and
		// finish drops this page from the back stack.
		case R.id.btn_send:
			//跳转页面
			Intent intent = new Intent(this,SecurityCodeActivity.class);
			intent.putExtra("codeType", 1);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

}
