/*
 * Stands in for the Tencent X5 browser SDK (com.tencent.smtt.sdk, tbs_sdk; no served version has
 * the API the app calls). Backed by android.webkit.WebView: the X5 core is never loaded.
 */
package com.tencent.smtt.sdk;

/** Page callbacks of the X5 WebView; WebView forwards the system ones here. */
public class WebViewClient {

    /** false: the WebView loads the url itself */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
