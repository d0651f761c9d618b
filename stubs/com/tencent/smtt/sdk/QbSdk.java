/*
 * Stands in for the Tencent X5 browser SDK (com.tencent.smtt.sdk, tbs_sdk; no served version has
 * the API the app calls). Backed by android.webkit.WebView: the X5 core is never loaded.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/** X5 set-up: there is no X5 core here, so initialisation reports at once that the system WebView is used. */
public class QbSdk {

    public enum WebviewInitType {
        FIRSTUSE_AND_PRELOAD, FIRSTUSE_ONLY, PRELOAD_ONLY
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** @param isX5Core false: the pages are shown by the system WebView */
        void onViewInitFinished(boolean isX5Core);
    }

    static TbsListener tbsListener;
    static boolean thirdPartyAppDownload;

    public static void initX5Environment(Context context, WebviewInitType type, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    /** Kept for download/install reports; no X5 core is ever downloaded, so it is never called. */
    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }

    public static void allowThirdPartyAppDownload(boolean allow) {
        thirdPartyAppDownload = allow;
    }
}
