/*
 * Shows the service agreement page in a Tencent smtt WebView with JavaScript enabled and the page
 * fitted to the screen width. The address comes from the Intent's url extra, replacing the
 * built-in default.
 */
package net.cylalix.app.country.ui;

import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import net.cylalix.app.country.R;

public class VerifyRealNameContractActivity extends BaseActivity {
	private WebView mWebView;
	private String mContractUrl = "http://pages.contract.example/nation_statics_dev/touch/service/Service_protocol.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_real_name_contract);

		if (getIntent() != null) {
			mContractUrl = getIntent().getStringExtra("url");
		}

		findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		// 设置网页支持javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// Uses a cached copy whenever one exists, even a stale one, and goes to the network only
		// otherwise.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.loadUrl(mContractUrl);
	}
}
