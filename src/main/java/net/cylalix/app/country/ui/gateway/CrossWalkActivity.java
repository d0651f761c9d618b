/*
 * Shows a web page in a com.tencent.smtt WebView, taking its URL, title text and title-bar
 * visibility from the launching Intent. Each page title it receives is stored against its URL, so
 * a later navigation to that URL can show the title at once. Before every load, and before each
 * link navigation, it checks the network. When offline it shows a no-network layout that the user
 * can tap to retry. Page script reaches native code through a "jslistener" object, and file inputs
 * open a system chooser whose result onActivityResult passes back to the pending WebView callback.
 */
package net.cylalix.app.country.ui.gateway;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.utils.NetWorkUtil;

public class CrossWalkActivity extends Activity implements View.OnClickListener {

    private WebView mXWalkView;
    private String mUrl;
    private ImageView mBackButton;
    private JyUser mJyUser;
    private LinearLayout mNoDateLayout;

    private ImageView mGoBackImg;

    private RelativeLayout mTitleBar;
    private TextView mTitleTv;
    private String mTitleName;

    private boolean isShowTitle;

    /**
     * Maps a page URL to the last non-empty title received for it. onReceivedTitle fills it and
     * shouldOverrideUrlLoading reads it. Entries are only ever added, never removed, while the
     * activity lives.
     */
    private HashMap<String, String> mTitleMap = new HashMap<String, String>();

    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request code that onActivityResult matches so it can route a chooser result to the pending
     * upload callback.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    private ProgressBar mOpenLoadingBar;
    /**
     * Pending callback from the single-Uri openFileChooser path. It is cleared once a result or
     * cancel is delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from the onShowFileChooser path, which takes an array of Uris. It is
     * cleared the same way as uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crosswalk);
        // The stored user is read up front so getUserInfo normally already has it. getUserInfo
        // reads it again only if this returned null.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUrl = getIntent().getStringExtra("url");
        mTitleName = getIntent().getStringExtra("title");
        // With no "showTitle" extra the title bar stays visible.
        isShowTitle = getIntent().getBooleanExtra("showTitle",true);
        Log.d("T9"," isShowTitle = "+isShowTitle);
        initUI();
    }

    private void initUI() {
        mBackButton = (ImageView) findViewById(R.id.iv_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mOpenLoadingBar = (ProgressBar) findViewById(R.id.myProgressBar);
        mBackButton.setOnClickListener(this);
        mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
        if (isShowTitle) {
            mTitleBar.setVisibility(View.VISIBLE);
        }else {
            mTitleBar.setVisibility(View.GONE);
        }
        mNoDateLayout = (LinearLayout) findViewById(R.id.no_net_layout);
        mNoDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        mGoBackImg = (ImageView) findViewById(R.id.goBackImg);
        mGoBackImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mXWalkView = (WebView) findViewById(R.id.webview);
        mXWalkView.getSettings().setJavaScriptEnabled(true);
        // no cache
        mXWalkView.getSettings().setCacheMode(2);
        // Page script calls the JInterface methods through the name "jslistener". They only work
        // because JavaScript was enabled just above.
        mXWalkView.addJavascriptInterface(new JInterface(), "jslistener");

        mXWalkView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    mTitleTv.setText(title);
                    if (!TextUtils.isEmpty(title)) {
                        // The title is keyed by view.getUrl(), the URL the WebView reports at the
                        // moment the title arrives.
                        mTitleMap.put(view.getUrl(), title);
                    }
                }else {
                    mTitleTv.setText("");
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progressInPercent) {
                // The bar is made visible on every progress update and hidden again at 100.
                // onPageFinished also hides it, whichever comes first.
                mOpenLoadingBar.setVisibility(View.VISIBLE);
                mOpenLoadingBar.setProgress(progressInPercent);
                if (progressInPercent == 100) {
                    mOpenLoadingBar.setVisibility(View.GONE);
                    mNoDateLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                Log.i("peng", "openFileChooser----> acceptType = " + acceptType + ", capture = " + capture);
                // The callback is kept until onActivityResult answers it.
                uploadMessage = uploadFile;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                String title = "";
                if (!TextUtils.isEmpty(acceptType) && acceptType.contains("image")) {
                    i.setType("image/*");
                    title = "选择图片";
                } else {
                    i.setType("*/*");
                    title = "选择文件";
                }
                startActivityForResult(Intent.createChooser(i, title), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Only the first accepted MIME type decides the chooser filter.
                String acceptType = fileChooserParams.getAcceptTypes()[0];
                uploadMessageAboveL = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                String title = "";
                if (!TextUtils.isEmpty(acceptType) && acceptType.contains("image")) {
                    i.setType("image/*");
                    title = "选择图片";
                } else {
                    i.setType("*/*");
                    title = "选择文件";
                }
                startActivityForResult(Intent.createChooser(i, title), FILECHOOSER_RESULTCODE);
                // Returning true means this code takes charge of calling valueCallback, which
                // onActivityResult does.
                return true;
            }
        });

        mXWalkView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                int netType = NetWorkUtil.networkType(CrossWalkActivity.this);
                // When offline, returning true stops the navigation and shows the no-network
                // layout instead. For example, if page A was titled "Home", a later link back to A
                // sets "Home" before it loads.
                if (netType == -1) {
                    mNoDateLayout.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    if (mTitleMap.containsKey(url)) {
                        String title = mTitleMap.get(url);
                        if (!TextUtils.isEmpty(title)) {
                            mTitleTv.setText(title);
                        }else {
                            mTitleTv.setText("");
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mOpenLoadingBar.setVisibility(View.GONE);
                mNoDateLayout.setVisibility(View.GONE);
            }
        });

        loadPage();
    }

    /**
     * Posts a Bundle whose "broadcast" key is "reflash_first_page" to the default EventBus, for
     * any subscriber to Bundle events.
     */
    private void sendFlashPageMsg() {
        Bundle bundle = new Bundle();
        bundle.putString("broadcast", "reflash_first_page");
        EventBus.getDefault().post(bundle);
    }

    /**
     * Runs at startup and again each time the no-network layout is tapped. It loads mUrl with no
     * extra headers only when a network is available.
     */
    private void loadPage() {
        int netType = NetWorkUtil.networkType(CrossWalkActivity.this);
        if (netType == -1) {
            mNoDateLayout.setVisibility(View.VISIBLE);
        } else {
            mNoDateLayout.setVisibility(View.GONE);
            mXWalkView.loadUrl(mUrl, null);
        }
    }

    /**
     * 截流js访问Native 方法 jslistener 接口名
     */
    private class JInterface {
        @JavascriptInterface
        public void returnapp() {
            finish();
        }

        @JavascriptInterface
        public String getUserInfo() {
            // If the user was absent at onCreate, it is read again here. If it is still null, Gson
            // produces the string "null".
            if (mJyUser == null) {
                mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
            }
            Gson gson = new Gson();
            String json = gson.toJson(mJyUser, JyUser.class);
            return json;
        }

        @JavascriptInterface
        public void reloadapp() {
            // The activity is finished first and the refresh event is posted afterward.
            finish();
            sendFlashPageMsg();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back button is routed here. The retry and go-back views have their
        // own inline listeners.
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Returns early when no upload is pending, for example when both callbacks were
            // already answered.
            if (null == uploadMessage && null == uploadMessageAboveL)
                return;
            // On cancel, null is delivered so the page's pending file request completes and the
            // callback is dropped.
            if (resultCode != RESULT_OK) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
            if (resultCode == RESULT_OK) {
                Uri result = null;
                if (data != null) {
                    result = data.getData();
                }
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    // The single chosen Uri is wrapped in a one-element array. No selection gives
                    // null.
                    uploadMessageAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
                    uploadMessageAboveL = null;
                }
            }
        }
    }

}
