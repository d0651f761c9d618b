/*
 * Opens a screen with JavaScript disabled that shows the guidance HTML passed in as HtmlContent.
 */
package net.cylalix.app.country.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.BaseActivity;

/**
 * Shows the whole HTML content of a guidance ("详情" of WorkGuidanceDetailActivity).
 */
public class WorkGuidanceWebActivity extends BaseActivity {

	public static void launch(Context context, String htmlContent) {
		Intent intent = new Intent(context, WorkGuidanceWebActivity.class);
		intent.putExtra("HtmlContent", htmlContent);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_guidance_web_activity);
		((TextView) findViewById(R.id.title)).setText("导学详情");
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(false);
		String content = getIntent().getStringExtra("HtmlContent");
		// The fragment is wrapped in a page whose viewport is the device width, so text fits the
		// screen. A null extra gives an empty body. The base URL is null, so relative links have
		// nothing to resolve against.
		webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body>"
				+ (content == null ? "" : content) + "</body></html>", "text/html", "utf-8", null);
	}
}
