/*
 * Shows a web page whose address arrives in the `h5_url` extra, but only after making sure a
 * server session id is usable. `verifySession` checks the network, then either tests the stored id
 * with a heartbeat request or falls back to `getUserSession`, which logs in with the stored
 * account and password and saves a new id and token. Both paths end in `startH5Page`, which
 * appends the session id and user id to the address. Failures show the no-network layout, and
 * tapping it runs `verifySession` again. Page script can call back through the `jslistener`
 * object, and file inputs are served by a system picker whose result comes back in
 * `onActivityResult`.
 */
package net.cylalix.app.country.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.NetWorkUtil;

import org.json.JSONObject;

public class SettingPreviewH5Activity extends BaseActivity {
     private WebView webview;
     private ImageView mLeftBtn;
     private ImageView mGoBackImg;
     private boolean isShowTitleBar;
     private LinearLayout mNoDateLayout;
     private RelativeLayout mTitleBar;
     private JyUser mJyUser;
    private ProgressBar mOpenLoadingBar;
     String mLoadUrl;
     private String mFirstLoadUrl = "";
     /**
      * `onShowFileChooser` passes the literal 2, which equals this code, so `onActivityResult`
      * handles results from both chooser callbacks.
      */
     private final static int FILECHOOSER_RESULTCODE = 2;

     /**
      * `cancelCommand` does nothing, while `completeCommand` registers the script bridge and
      * starts the session check, the same two steps `initUI` performs directly.
      */
     Runnable cancelCommand = new Runnable() {
          public void run() {
          }
     };
     Runnable completeCommand = new Runnable() {
          public void run() {
              onXWalkReady();
          }

          private void onXWalkReady() {
              webview.addJavascriptInterface(new JInterface(), "jslistener");
              verifySession();
          }
     };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_preview);
        mLoadUrl = getIntent().getStringExtra("h5_url");
        // The title bar stays hidden unless the caller passes `true`, because the extra defaults
        // to `false`.
        isShowTitleBar = getIntent().getBooleanExtra("isShowTitleBar", false);
        initUI();
    }

     @Override
     public void onResume() {
          super.onResume();
     }

    private void initUI() {
        // The user read here supplies the `userId` that `startH5Page` appends to the address.
        mJyUser =  (JyUser) EyuApplication.I.readObject("eyu.user");
        webview = (WebView) findViewById(R.id.webview);
        mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
        mLeftBtn = (ImageView) findViewById(R.id.iv_back);
        if (isShowTitleBar) {
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.GONE);
        }
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

         mNoDateLayout = (LinearLayout) findViewById(R.id.no_net_layout);
         mNoDateLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 verifySession();
             }

         });

         mGoBackImg = (ImageView) findViewById(R.id.goBackImg);
         mGoBackImg.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();
             }
         });
         mOpenLoadingBar = (ProgressBar)findViewById(R.id.myProgressBar);
        // Script must be enabled for the `jslistener` bridge to be reachable, and caching is off
        // so each load fetches the page from the server.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new JInterface(), "jslistener");
         webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int progressInPercent) {
                // The bar is shown on every progress update and hidden once progress reaches 100,
                // which also hides the no-network layout.
                mOpenLoadingBar.setVisibility(View.VISIBLE);
                mOpenLoadingBar.setProgress(progressInPercent);
                if(progressInPercent == 100){
                    mOpenLoadingBar.setVisibility(View.GONE);
                    mNoDateLayout.setVisibility(View.GONE);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.i("peng", "openFileChooser----> acceptType = " + acceptType + ", capture = " + capture);
                uploadMessage = uploadMsg;
                Intent i = new Intent("android.intent.action.GET_CONTENT");
                i.addCategory("android.intent.category.OPENABLE");
                String title = "";
                if(!TextUtils.isEmpty(acceptType) && acceptType.contains("image")){
                    i.setType("image/*");
                    title = "选择图片";
                }else{
                    i.setType("*/*");
                    title = "选择文件";
                }
                startActivityForResult(Intent.createChooser(i, title),
                        FILECHOOSER_RESULTCODE);
            }

            // Newer file-input callback: only the first accept type is inspected, and the
            // multi-Uri callback is kept. Returning `true` tells the web view that this activity
            // will deliver the result.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                String acceptType = fileChooserParams.getAcceptTypes()[0];
                uploadMessageAboveL = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                String title = "";
                if(!TextUtils.isEmpty(acceptType) && acceptType.contains("image")){
                    intent.setType("image/*");
                    title = "选择图片";
                }else{
                    intent.setType("*/*");
                    title = "选择文件";
                }
                startActivityForResult(Intent.createChooser(intent, title), 2);
                return true;
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A `networkType` of -1 means no connection: the navigation is blocked and the
                // no-network layout shown; otherwise the default handling applies.
                if (NetWorkUtil.networkType(SettingPreviewH5Activity.this) == -1) {
                    mNoDateLayout.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mOpenLoadingBar.setVisibility(View.GONE);
                mNoDateLayout.setVisibility(View.GONE);
            }

        });
           verifySession();

    }

    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back first steps through the web view's history; only when there is no earlier page
	        // does the default key handling run.
	        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
	        	webview.goBack();  
	            return true;  
	        }
	        return super.onKeyDown(keyCode, event);    
	    }

    private void startH5Page(String usessionid) {
        String url = mLoadUrl;
        if (!TextUtils.isEmpty(url)) {
            if(TextUtils.isEmpty(usessionid)){
                usessionid = EyuPreference.I().getString("usessionid", "");
            }
            if(url.contains("?")) {
                url = url + "&u=" + usessionid + "&userId=" + mJyUser.getPersonid();
            }else {
                url = url + "?u=" + usessionid + "&userId=" + mJyUser.getPersonid();
            }
            Log.d("T9", " open url = " + mLoadUrl);
            webview.setVisibility(View.VISIBLE);
            webview.loadUrl(url, null);
        }

    }


     /**
      * Each picker request sets whichever of these two callbacks its chooser path uses. Each
      * callback is cleared after it receives a value, so a request is answered once.
      */
     private ValueCallback<Uri> uploadMessage;
     private ValueCallback<Uri[]> uploadMessageAboveL;
    // 选择文件
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE ) {
             // With no pending callback there is nobody to answer, so the result is dropped.
             if (null == uploadMessage && null == uploadMessageAboveL) return;
             // On cancel or failure, `null` is delivered so the page's pending file request is
             // closed rather than left waiting.
             if(resultCode != Activity.RESULT_OK){
               if (uploadMessage != null) {
                     uploadMessage.onReceiveValue(null);
                     uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                      uploadMessageAboveL.onReceiveValue(null);
                      uploadMessageAboveL = null;
                 }
             }

            if(resultCode == Activity.RESULT_OK){
               // `data` may be `null`. The newer callback gets the single Uri wrapped in a
               // one-element array, and a `null` result stays `null`.
               Uri result = data == null ? null : data.getData();

                  if (uploadMessage != null) {
                     uploadMessage.onReceiveValue(result);
                     uploadMessage = null;
                    }
    
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
                        uploadMessageAboveL = null;
                    }
            }

         }
    }

     /**
      * With no stored user nothing happens, not even the no-network layout. Otherwise it builds a
      * verify request from the platform code and the URI-encoded account and stored password.
      */
     private void getUserSession() {
         JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
         if(user != null) {
             String sessionUrl = "https://open.eduyun.cn/edu_messenger/dataService/verifyUser?loginPlatformCode=" + user.getLoginPlatformCode()
                     + "&account=" + Uri.encode(user.getAccount()) + "&password=" + Uri.encode(EyuPreference.I().getPwd());
             FinalHttp http = new FinalHttp();
             Log.d("T9", " requesting usessionid");
             http.get(sessionUrl, new AjaxCallBack<String>() {
                 @Override
                 public void onSuccess(String s) {
                     super.onSuccess(s);
                     Log.d("T9", " settings getUserSession response received");
                     if (!TextUtils.isEmpty(s)) {
                         try {
                             JSONObject jsonObject = new JSONObject(s);
                             String result = jsonObject.getString("result");
                             // "000000" marks success: the new id and token are saved before the
                             // page loads. Any other result, an empty body, a missing key
                             // (`getString` throws) or a request failure shows the no-network
                             // layout instead.
                             if (!TextUtils.isEmpty(result) && result.equals("000000")) {
                                 String usessionid = jsonObject.getString("usessionid");
                                 String token = jsonObject.getString("token");
                                 Log.d("T9", " usessionid and token updated");
                                 EyuPreference.I().putString("usessionid", usessionid);
                                 EyuPreference.I().putString("token", token);
                                 startH5Page(usessionid);
                             }else{
                                 mNoDateLayout.setVisibility(View.VISIBLE);
                             }
                         } catch (Exception e) {
                             mNoDateLayout.setVisibility(View.VISIBLE);
                         }
                     }else{
                         mNoDateLayout.setVisibility(View.VISIBLE);
                     }
                 }

                 @Override
                 public void onFailure(Throwable t, int errorNo, String strMsg) {
                     super.onFailure(t, errorNo, strMsg);
                     mNoDateLayout.setVisibility(View.VISIBLE);
                 }
             });
         }
     }

     /**
      * Offline, it hides the loading bar and web view and shows the no-network layout. Online, a
      * stored id is checked first, and without one a fresh login runs straight away.
      */
     public void verifySession() {
         if (NetWorkUtil.networkType(SettingPreviewH5Activity.this) == -1) {
             mOpenLoadingBar.setVisibility(View.GONE);
             webview.setVisibility(View.GONE);
             mNoDateLayout.setVisibility(View.VISIBLE);
         } else {
             mNoDateLayout.setVisibility(View.GONE);
             final String usessionid = EyuPreference.I().getString("usessionid", "");
             if(!TextUtils.isEmpty(usessionid)) {
                 // The stored id goes into the heartbeat path. A "000000" result means it is still
                 // valid and the page loads with it; any other result triggers a fresh login
                 // through `getUserSession`.
                 String url = "https://open.eduyun.cn/baseInfo/rest/account/heartbeat/openRest/" + usessionid;
                 FinalHttp http = new FinalHttp();
                 http.get(url, new AjaxCallBack<String>() {
                     @Override
                     public void onSuccess(String s) {
                         super.onSuccess(s);
                         if(!TextUtils.isEmpty(s)) {
                             try {
                                 JSONObject jsonObject = new JSONObject(s);
                                 String result = jsonObject.getString("result");
                                 if (!TextUtils.isEmpty(result) && result.equals("000000")) {
                                     startH5Page(usessionid);
                                 }else{
                                     getUserSession();
                                 }
                             } catch (Exception e) {
                                 mNoDateLayout.setVisibility(View.VISIBLE);
                             }
                         }else{
                             mNoDateLayout.setVisibility(View.VISIBLE);
                         }
                     }

                     @Override
                     public void onFailure(Throwable t, int errorNo, String strMsg) {
                         super.onFailure(t, errorNo, strMsg);
                         mNoDateLayout.setVisibility(View.VISIBLE);
                     }
                 });
             } else {
                 getUserSession();
             }
         }
     }

     /**
      * Methods exposed to page script under the name `jslistener`: `returnapp` closes this screen,
      * and `getUserInfo` returns the current user as JSON, re-reading the stored user if the field
      * is still `null`.
      */
     private class JInterface {
         @JavascriptInterface
         public void returnapp() {
             finish();
         }

         @JavascriptInterface
         public String getUserInfo(){
             if(mJyUser == null){
                 mJyUser =  (JyUser) EyuApplication.I.readObject("eyu.user");
             }
             Gson gson = new Gson();
             String userinfoJson = gson.toJson(mJyUser, JyUser.class);
             return userinfoJson;
         }

     }
}
