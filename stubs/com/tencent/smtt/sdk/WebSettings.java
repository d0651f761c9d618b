/*
 * Stands in for the Tencent X5 browser SDK (com.tencent.smtt.sdk, tbs_sdk; no served version has
 * the API the app calls). Backed by android.webkit.WebView: the X5 core is never loaded.
 */
package com.tencent.smtt.sdk;

/** X5 cache modes; the same values as android.webkit.WebSettings (WebView.getSettings() returns the system settings). */
public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;
    public static final int LOAD_CACHE_ONLY = android.webkit.WebSettings.LOAD_CACHE_ONLY;
}
