/*
 * Shows a web page in a swipe-back screen: the URL comes from the WEB_URL intent extra and is
 * loaded into a ProgressWebView, and the title bar shows a fixed string with a back button that
 * finishes the activity.
 */
package net.cylalix.app.country.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.widget.ProgressWebView;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

public class OpenWebUrlActivity extends SwipeBackActivity {
	/**
	 * Intent extra key that callers set to the URL to open; without it, getStringExtra yields null
	 * and that null is passed to loadUrl.
	 */
	public static final String WEB_URL = "web_url";

    private TextView mTitle;
    private ImageButton mLeftBtn;
    private ProgressWebView mProgressWebView;
    private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.open_webview_layout);
		
        mUrl = getIntent().getStringExtra(WEB_URL);
        initView();
    }

	private void initView() {
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(R.string.common_problem);

        mLeftBtn = (ImageButton)findViewById(R.id.leftBtn);
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v){
                OpenWebUrlActivity.this.finish();
            }
        });
        
    	mProgressWebView = (ProgressWebView) findViewById(R.id.loadingWebView);
        mProgressWebView.loadUrl(mUrl);
	}
	
	@Override
	protected void onDestroy() {
	   super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
