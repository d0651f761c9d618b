/*
 * Shows the teacher-side detail of a result, using two serialized items passed in the launching
 * intent. onCreate logs an analytics event, builds the title bar, configures the WebView and then
 * asks AppResultTDetailManager for the detail by the AppResultItem id. A reply with code "000000"
 * fills the subject, class and time fields and loads the returned URL into the WebView. The
 * publish button sends the ResultItem through PublishScoreManager and, on success, hands the
 * updated item back to the caller. A JavaScript bridge named "score" lets the page read the raw
 * result string kept in data.
 */
package net.cylalix.app.country.ui.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppResultItem;
import net.cylalix.app.country.entity.AppResultTDetail;
import net.cylalix.app.country.entity.ResultItem;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.AppResultTDetailManager;
import net.cylalix.app.country.manager.PublishScoreManager;
import net.cylalix.app.country.manager.ResultStringManager;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultTeachDetailActivity extends SwipeBackActivity {
    /**
     * Created along with the activity on the main thread, so runnables posted here touch the
     * WebView on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private ImageButton leftBtn;
    private TextView title;
    private Button rightBtn2;
    private TextView subject,sendName,sendTime;
    
    private ResultItem resultItem;
    private AppResultItem appResultItem;

    private WebView webView;
    WebViewClientBase webViewClient = new WebViewClientBase();
    /**
     * Raw JSON text from ResultStringManager, returned to the page by getBody(); it stays null
     * until that loader finishes.
     */
    private String data;
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.app_result_teach_detail);
	
	// loadNewResultDetail dereferences appResultItem and publishResult dereferences resultItem, so
	// the caller must supply the extra each path needs.
	resultItem = (ResultItem) getIntent().getSerializableExtra("resultItem");
    appResultItem = (AppResultItem) getIntent().getSerializableExtra("appResultItem");
    
    // The analytics event is tagged with the current user type so views can be counted per role.
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("usertype", EyuPreference.I().getUserType());
    MobclickAgent.onEvent(this, "action_result", map);

	initTitle();

	subject = (TextView) findViewById(R.id.subject);
	sendName = (TextView) findViewById(R.id.sendName);
    sendTime = (TextView) findViewById(R.id.sendTime);

	// The WebView is configured before the load starts, so the listener can load the URL into a
	// ready view.
	webView = (WebView) findViewById(R.id.webview);
    setupWebView();
    loadNewResultDetail();
	
    }
    
    private void initTitle(){
        leftBtn = (ImageButton)findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE); 
        title = (TextView)findViewById(R.id.title);
        title.setText(R.string.app_result_detail); 
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn2 = (Button)findViewById(R.id.rightBtn2); 
        rightBtn2.setText("发布");
        // The label is set even though the button starts hidden.
        rightBtn2.setVisibility(View.GONE);
        rightBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishResult();
            }
        });
    }
    
    private void publishResult(){
        PublishScoreManager psm = new PublishScoreManager();
        psm.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog();
            }
            
            @Override
            public void OnError(String error) {
                if(!TextUtils.isEmpty(error)){
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                    dismissdialog();
                }
            }
            
            @Override
            public void OnEnd(String msg) {
                dismissdialog();
                // Only the reply "1" counts as published; null, empty or any other reply shows the
                // failure toast and keeps the screen open.
                if(!TextUtils.isEmpty(msg) && "1".equals(msg)){
                    Toast.makeText(getBaseContext(), R.string.app_publish_success, Toast.LENGTH_SHORT).show();
                    // The flag is set locally so the item returned in the result extra already
                    // reads as published.
                    resultItem.setIspublish("1");
                    //把已发布的成绩返回给调用方
                    Intent result = new Intent();
                    result.putExtra("resultItem", resultItem);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }else{
                    Toast.makeText(getBaseContext(), R.string.app_publish_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        psm.publish(resultItem.getScoreId(), resultItem.getScoreName());
    }

    /**
     * JavaScript is enabled for the page scripts and the bridge. Network images are blocked until
     * onPageFinished clears the flag, so text lays out first. Wide viewport plus overview mode fit
     * the page to the screen width, with pinch zoom allowed.
     */
    private void setupWebView() {
	WebSettings webSettings = webView.getSettings();
	webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
	webView.setFocusable(false);
	webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	webView.getSettings().setBlockNetworkImage(true);
	webView.getSettings().setUseWideViewPort(true);
	webView.getSettings().setLoadWithOverviewMode(true);
	webView.getSettings().setBuiltInZoomControls(true);
	// 设置可以支持缩放
	webView.getSettings().setSupportZoom(true);
	webView.setWebChromeClient(new WebChromeClient());
	webView.setWebViewClient(webViewClient);

	// Exposes the bridge to page scripts as the global object score, so the page can call
	// score.getBody().
	webView.addJavascriptInterface(new JavaScriptInterface(), "score");
    }
    
    /**
     * 调用页面中的JavaScript方法initialize()
     */
    public void initialize(){
        // The javascript: URL runs the page's own initialize() function; it is posted because the
        // WebView must be driven from the UI thread.
        mHandler.post(new Runnable() {
            public void run() {
                webView.loadUrl("javascript:initialize()");
            }
        });
    }

    private void loadNewResultDetail(){
        AppResultTDetailManager rDetailManager = new AppResultTDetailManager();
        rDetailManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResultTDetail>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT)
                            .show();
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(AppResultTDetail result) {
                dismissdialog();
                if (result != null
                        && "000000".equals(result.getCode())) {
                   setupNew(result);
                }
            }
        });
        rDetailManager.loadDetail(appResultItem.getId());
    }
    
    
    private void setupNew(AppResultTDetail appResultDetail){
        // The publish time is in seconds and DateUtil expects milliseconds; the 1000L factor makes
        // the product a long, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms without int
        // overflow.
        sendTime.setText(DateUtil.getDateStr(ResultTeachDetailActivity.this, appResultDetail.getPublishtime()*1000L));
        subject.setText(appResultDetail.getTitle());
        sendName.setText(appResultDetail.getClassname());
        webView.loadUrl(appResultDetail.getUrl());
        
    }

    /**
     * Fetches the result as raw JSON by score id, shows its reciveclass value in the sender field
     * and stores the full text for the JavaScript bridge.
     */
    private void loadResultDetail() {
	ResultStringManager rManager = new ResultStringManager();
	rManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

	    @Override
	    public void OnStart() {
		showDialog();
	    }

	    @Override
	    public void OnError(String error) {
		if (!TextUtils.isEmpty(error)) {
		    dismissdialog();
		}
	    }

	    @Override
	    public void OnEnd(String result) {
		dismissdialog();
		if (!TextUtils.isEmpty(result)) {

		    try {
			JSONObject obj = new JSONObject(result);
			if (obj != null) {
			    String name = obj.optString("teacherName");
			    String rece = obj.optString("reciveclass");
			    sendName.setText(rece);
			}
		    } catch (JSONException e) {
			e.printStackTrace();
		    }
		    // The text is kept even when parsing fails, so getBody() still returns whatever the
		    // server sent.
		    data = result;
		    buildResult();
		}
	    }
	});
	rManager.loadDetail(resultItem.getScoreId());
    }

    private void buildResult() {
	// Posted so the WebView is touched on the UI thread whatever thread delivers the callback.
	mHandler.post(new Runnable() {
	    public void run() {
		setupWebView();
	    }
	});
    }

    class JavaScriptInterface {
	/**
	 * Without this annotation, the method is not visible to page scripts on API 17 and later; it
	 * is called on a WebView background thread, not the UI thread.
	 */
	@JavascriptInterface
	public String getBody() {
	    return data;
	}
    }

    public class WebViewClientBase extends WebViewClient {
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	    super.onPageFinished(view, url);
	    // Lifts the image block set in setupWebView once the page text has loaded.
	    webView.getSettings().setBlockNetworkImage(false);
	}
    }

}
