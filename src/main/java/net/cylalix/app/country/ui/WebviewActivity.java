/*
 * Shows the service protocol page in an in-app WebView under a title bar whose left button closes
 * the screen.
 */
package net.cylalix.app.country.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.cylalix.app.country.R;

/**
 * 关于页面打开的服务协议
 */
public class WebviewActivity extends BaseActivity {

    private static final String PROTOCOL_URL = "http://pages.contract.example/nation_statics_dev/touch/service/Service_protocol.html";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.title)).setText("服务协议");
        findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.webview);
        // JavaScript is enabled for the page, and a plain WebViewClient keeps link clicks loading
        // inside this WebView rather than handing them to another app.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(PROTOCOL_URL);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and closes the screen only once no history is
        // left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
