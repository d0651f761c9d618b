/*
 * Stands in for the Tencent X5 browser SDK (com.tencent.smtt.sdk, tbs_sdk; no served version has
 * the API the app calls). Backed by android.webkit.WebView: the X5 core is never loaded.
 */
package com.tencent.smtt.sdk;

/** The value callback of X5; the same as the system one. */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
