/*
 * Base for QQ SDK UI callbacks: subclasses supply only doComplete, which onComplete calls after
 * filtering the response, while onError and onCancel just log and go no further.
 */
package net.cylalix.app.country.ui.login;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 接口回调的基类：成功时把返回的 JSON 交给 doComplete，空返回、出错和取消只记日志
 */
public abstract class QQBaseUIListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        // A JSONObject with no keys, or a response of any other type, counts as empty; e.g. {} is
        // logged and doComplete is not called.
        if (response instanceof JSONObject && ((JSONObject) response).length() > 0) {
            doComplete((JSONObject) response);
        } else {
            Log.w("QQBaseUIListener", "empty response");
        }
    }

    protected abstract void doComplete(JSONObject response);

    @Override
    public void onError(UiError e) {
        Log.w("QQBaseUIListener", "onError: " + e);
    }

    @Override
    public void onCancel() {
        Log.i("QQBaseUIListener", "onCancel");
    }
}
