/*
 * Shows a web page named by Intent extras inside a WebView, with a back button that steps through
 * page history before closing the screen. When the Intent marks the page as an exciting activity,
 * it also shows a bottom sheet for sharing that activity to QQ, Qzone, Sina Weibo or WeChat.
 * onCreate reads the extras and, in the exciting case, builds an AppTeachDetail from the
 * ExcitingActivity and registers the WeChat API. It then runs initTitle, initView and setupWebView
 * in that order, because setupWebView uses the WebView that initView finds. Share results from the
 * SDK callbacks become Messages for mMsgHandler, which closes the loading dialog and shows the
 * result as a toast, and page script can close the screen or open an image viewer through the
 * object registered as jslistener.
 */
package net.cylalix.app.country.ui.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.adapter.ContactItem;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.HistoryDao;
import net.cylalix.app.country.db.MessageDao;
import net.cylalix.app.country.entity.AppTeachBlog;
import net.cylalix.app.country.entity.AppTeachDetail;
import net.cylalix.app.country.entity.ExcitingActivity;
import net.cylalix.app.country.im.MessageIdHelper;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.task.UserMsgTask;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.AppTeachAddColManager;
import net.cylalix.app.country.ui.app.share.ShareThirdPartWeiboActivity;
import net.cylalix.app.country.ui.archives.ArchivesImagePraiseActivity;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.ImageUtil;
import net.cylalix.app.country.widget.LoadingDialog;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/**
 * Acts as its own DownloadListener, so any download the page starts is handed to an external app
 * that can view that URL.
 */
public class AppWebViewActivity extends SwipeBackActivity implements DownloadListener{
	private LoadingDialog dialogload;
	private ProgressBar progressBar;
	private TextView title;
	private String url;
	private String mTitle;
	private WebView mWebView;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	/**
	 * Set from the isExciting extra; when true, onCreate fills excitingActivity, mAppTeachDetail
	 * and api, and initTitle shows the share button, and every share method reads these fields.
	 */
	private boolean mIsExciting = false;
    ExcitingActivity excitingActivity;
	AppTeachDetail mAppTeachDetail;
    /**
     * When true, showMoreDialog offers only the first two share targets instead of all three.
     */
    boolean isFromCollect = false;
    
    /*
	 * 当前页面的webiewclient
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE); //加载完网页进度条消失
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The inline page says, in Chinese, that the page could not be found, and it is loaded
			// into the same WebView in place of the failed content.
			String errorHtml="<html><body><h2>找不到网页</h2></body></html>";
			view.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF-8", null);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_web);

		url = getIntent().getStringExtra("url");
		mTitle = getIntent().getStringExtra("title");
		// A missing isExciting extra defaults to false, which leaves the share button hidden and
		// skips the SDK setup below.
		mIsExciting = getIntent().getBooleanExtra("isExciting", false);
		if (mIsExciting) {
			// Whenever isExciting is true the caller must also pass an excitingActivity extra; its
			// title, content and URL are copied into mAppTeachDetail, which is later handed to the
			// Weibo share screen.
			excitingActivity = (ExcitingActivity)getIntent().getSerializableExtra("excitingActivity");
			mAppTeachDetail = new AppTeachDetail();
			mAppTeachDetail.setTitle(excitingActivity.getTitle());
			mAppTeachDetail.setContent(excitingActivity.getContent());
			mAppTeachDetail.setNewsUrl(excitingActivity.getUrl());
			
			// ShareSDK and the WeChat API are set up only on this path, and the share methods that
			// use api are reached only through the button that initTitle shows when mIsExciting is
			// true.
			ShareSDK.initSDK(this);
			api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
			api.registerApp("YOUR_WEIXIN_APP_ID");
		}

		initTitle();
		// initView must come before setupWebView, which dereferences mWebView straight away.
		initView();
		setupWebView();
	}

	/**
	 * 初始化title
	 */
	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		// With no title extra the header falls back to a fixed Chinese label meaning view message
		// history.
		if(TextUtils.isEmpty(mTitle)){
			title.setText("查看历史消息");
		}else{
			title.setText(mTitle);
		}
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as onBackPressed: go back in the page history first, and close the
				// screen only when there is no history left.
				if(mWebView!=null&&mWebView.canGoBack()){
					mWebView.goBack();
				}
				else{
					finish();
					return;
				}
				
			}
		});
		if (mIsExciting) {
			
			// The more button is looked up only in exciting mode, so rightBtn stays null
			// otherwise.
			rightBtn = (ImageButton) findViewById(R.id.rightBtn);
			rightBtn.setImageResource(R.drawable.ico_more);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is kept in a field so that gridItemClickListener can dismiss it
					// after a choice.
					dialog = showMoreDialog();
				}
			});
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// The system back key first navigates back inside the WebView; the activity closes only
		// when the WebView has no history.
		if(mWebView!=null&&mWebView.canGoBack()){
			mWebView.goBack();
		}
		else{
			super.onBackPressed();
			return;
		}
	}

	/**
	 * 
	 * 初始化webview
	 *
	 */
	private void initView() {
		progressBar =(ProgressBar) findViewById(R.id.progressBar1);
		mWebView = (WebView) findViewById(R.id.webView1);
	}
	
	private void setupWebView() {
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript must be on for the jslistener bridge and for page alerts, which the chrome
		// client below handles.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);//设置可以使用 localStorage
		webSettings.setGeolocationEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);
		webSettings.setSupportZoom(true);
		// A wide viewport combined with overview mode zooms the page out so its full width fits
		// the screen on first load.
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(webViewClient);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setDownloadListener(this);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// Page alerts appear as a native dialog that cannot be cancelled, and the JsResult is
		// confirmed only from its OK button; returning true tells the WebView that the alert is
		// handled here.
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder b2 = new AlertDialog.Builder(AppWebViewActivity.this).setTitle(R.string.app_name)
						.setMessage(message)
						.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						});
				b2.setCancelable(false);
				b2.create();
				b2.show();
				return true;
			}
		});
		// Registered before loadUrl, so page script can call window.jslistener from the first page
		// onward.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "jslistener");
		mWebView.loadUrl(url);
	}
	
	
	/**
	 * Methods called from page script run on a WebView background thread, not on the UI thread.
	 */
	private class JavaScriptInterface {
	 	@JavascriptInterface
	    public void returnapp() {
	        // Lets the page close the screen directly, without stepping back through WebView
	        // history.
	        finish();
	    }
	 	
	 	@JavascriptInterface
		public void openImage(final String imgList) {
	 		if(!TextUtils.isEmpty(imgList)){
	 			// Expects a comma-separated list of image URLs; for example "a.jpg,b.jpg" becomes
	 			// a two-entry list that is sent to ArchivesImagePraiseActivity under imgurls. Null
	 			// or empty input opens nothing.
	 			String[] strList = imgList.split(",");
	 			ArrayList<String> images = new ArrayList<String>();
	 			for(String image:strList){
	 				images.add(image);
	 			}
	 			
	 			AppTeachDetail mAppTeachDetail = new AppTeachDetail();
	 			mAppTeachDetail.setImgList(images);
	 			Intent intent = new Intent(AppWebViewActivity.this,
	 					ArchivesImagePraiseActivity.class);
	 			intent.putStringArrayListExtra("imgurls", images);
	 			startActivity(intent);
	 		}
	 		
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		// Hands the download URL to any app that handles ACTION_VIEW; if no such app exists, the
		// exception is printed and nothing else happens.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private Dialog showMoreDialog() {
		//创建Dialog布局实例
		View dialogView = getLayoutInflater().inflate(R.layout.app_teach_detail_pop, null);
		// The ActionSheet style, bottom gravity and full width together pin the dialog to the
		// bottom edge of the screen across its whole width.
		final Dialog dialog = new Dialog(this, R.style.ActionSheet);
		Window window = dialog.getWindow();
		window.setContentView(dialogView);
		//设置Dialog从窗体底部弹出
		android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity= Gravity.BOTTOM;
		params.width= ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		dialog.show();
		GridView gridView = (GridView) dialogView.findViewById(R.id.gridView1);
		AppTeachGridAdapter adapter ;
		// subInteger(arr, 0, length - 1) copies every element except the last, so of the three
		// entries only WeChat chat and WeChat Moments remain and QQ is dropped.
		if(isFromCollect){
			adapter = new AppTeachGridAdapter(getBaseContext(), subInteger(more_icons, 0, more_icons.length - 1),subInteger(more_names, 0, more_names.length - 1));
		}else{
			adapter = new AppTeachGridAdapter(getBaseContext(), more_icons, more_names);
		}
		gridView.setAdapter(adapter);
		
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Clicks look up position in the full more_icons array; this still matches the shortened
		// lists because subInteger keeps the leading entries in their original order.
		gridView.setOnItemClickListener(gridItemClickListener);
		return dialog;
	}
	
	/**
	 * Copies objects[s] through objects[e-1] into a new array of length e - s; for example s=0 and
	 * e=2 on a three-element array return the first two elements. Requires 0 <= s <= e <=
	 * objects.length.
	 */
	private Integer[] subInteger(Integer[] objects, int s ,int e){
		Integer[] temps = new Integer[e - s];
		int i = s;
		int j = 0 ;
		while (i < e) {
			temps[j] = objects[i];
			i++;
			j++;
		}
		return  temps;
	}

	/**
	 * The two arrays are parallel: index i pairs an icon with its label, and in
	 * gridItemClickListener the icon id also chooses the share action.
	 */
	private Integer[] more_icons = {R.drawable.btn_share_wx_selector, R.drawable.btn_share_wx_m_selector ,R.drawable.btn_share_qq_selector};
	private Integer[] more_names = {R.string.app_teach_wx, R.string.app_teach_wx_moment, R.string.app_teach_qq};
	
	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The icon resource id doubles as the action key, so reordering more_icons changes
			// which entry triggers which share.
			int integer =  more_icons[position];
			switch (integer) {
			case R.drawable.btn_share_qq_selector:
				share(TYPE_QQ);
				break;
			case R.drawable.btn_share_qq_zone_selector:
				share(TYPE_QQ_ZONE);
				break;
			case R.drawable.btn_share_wx_selector:
				// Both WeChat entries first check that the WeChat client is installed, and show a
				// toast instead of sharing when it is not.
				if (!api.isWXAppInstalled()) {
					Toast.makeText(getBaseContext(), "您没有安装微信客户端!",
							Toast.LENGTH_LONG).show();
				} else {
							share(TYPE_WX);
				}
				break;
			case R.drawable.btn_share_wx_m_selector:
				if (!api.isWXAppInstalled()) {
					Toast.makeText(getBaseContext(), "您没有安装微信客户端!",
							Toast.LENGTH_LONG).show();
				}else{
					// 判断当前版本是否支持朋友圈API
					int wxSdkVersion = api.getWXAppSupportAPI();
					 // Moments sharing needs a WeChat client whose getWXAppSupportAPI value is at
					 // least TIMELINE_SUPPORTED_VERSION.
					 if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
						 Toast.makeText(getBaseContext(), "您的微信版本不支持朋友圈!",
									Toast.LENGTH_LONG).show();
					 }else {
						 share(TYPE_WX_MOMENT);
					 }
				}
				break;
			case R.drawable.icon_grid_tt:
				share(TYPE_TT);
				break;
			}
		}
	};
	
	private static final int THUMB_SIZE = 150;
	/**
	 * Share type codes for share and toShare; toShare acts only on SINA, WX_MOMENT, QQ, WX and
	 * QQ_ZONE, and any other code does nothing.
	 */
	static final int TYPE_ZONE = 1;
	static final int TYPE_SINA = 2;
	static final int TYPE_TT = 3;
	static final int TYPE_WX = 4;
	static final int TYPE_WX_MOMENT = 5;
	static final int TYPE_QQ = 6;
	static final int TYPE_QQ_ZONE = 7;
	private IWXAPI api;
	//微信朋友圈
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private Dialog dialog;
	
	private void share(int type) {
		toShare(type);
	}
	
	private void toShare(int type) {
		switch (type) {
		case TYPE_SINA:
			sendSina(null);
			break;
		case TYPE_WX_MOMENT:
			sendWxMoment();
			break;
		case TYPE_QQ:
			sendQQ();
			break;
		case TYPE_WX:
			sendWx();
			break;
		case TYPE_QQ_ZONE:
			sendQQZone(null);
			break;
		}
	}
	
	/**
	 * Shows the loading dialog when the request starts and maps the server's reply to a toast: "1"
	 * success, "0" failure, "2" already collected. Any other reply only closes the dialog.
	 */
	private void addCollection(){
		AppTeachAddColManager manager = new AppTeachAddColManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialogload();
			}

			@Override
			public void OnError(String error) {
				if(!TextUtils.isEmpty(error)){
					dismissdialogload();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialogload();
				if("1".equals(result)){
					Toast.makeText(getBaseContext(),R.string.setting_col_succeed, Toast.LENGTH_SHORT).show();
				} else if ("0".equals(result)) {
					Toast.makeText(getBaseContext(),R.string.setting_col_fail, Toast.LENGTH_SHORT).show();
				} else if ("2".equals(result)) {
					Toast.makeText(getBaseContext(),R.string.setting_col_repeat, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		// Without an id there is nothing to collect, so a failure toast is shown locally and no
		// request is made.
		if(mAppTeachDetail != null&&!TextUtils.isEmpty(mAppTeachDetail.getId())){
			manager.addCollection(mAppTeachDetail.getId(), EyuPreference.I().getPersonId());
		}else{
			Toast.makeText(getBaseContext(),R.string.setting_col_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void sendQQ() {
		// Shares the activity's title, content, URL and image to QQ; success or failure is passed
		// to mMsgHandler, and a cancel shows nothing.
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(excitingActivity.getTitle());
        String content = excitingActivity.getContent();
        sp.setTitleUrl(excitingActivity.getUrl());
        sp.setText(content);
        sp.setImageUrl(excitingActivity.getActivityImgUrl());
        qq.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				// Routed through mMsgHandler, whose handleMessage runs on the thread that created
				// the activity, so the toast and the dialog dismissal happen there.
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享失败！";
				mMsgHandler.sendMessage(message);
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享成功！";
				mMsgHandler.sendMessage(message);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
        qq.share(sp);
	}

	private void sendQQZone(final AppTeachBlog result) {
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        // Builds the same content as sendQQ for Qzone, except that the title link comes from
        // result and the site name depends on HttpActions.IS_DIANDI.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(excitingActivity.getTitle());
        sp.setTitleUrl(result.getUrl()); // 标题的超链接
        String content = excitingActivity.getContent();
        sp.setText(content);
        sp.setImageUrl(excitingActivity.getActivityImgUrl());
        if(HttpActions.IS_DIANDI){
        	sp.setSite("点滴100");
        }else{
        	sp.setSite("家校帮");
        }
        sp.setSiteUrl("http://www.school-app.example/");
        qzone.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享失败！";
				mMsgHandler.sendMessage(message);
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享成功！";
				mMsgHandler.sendMessage(message);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});
        qzone.share(sp);
	}
	
	private void sendSina(final AppTeachBlog result) {
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		// isValid reports an existing Sina Weibo authorization; without one, authorize is called
		// and the share is started from the listener's onComplete instead.
		if(sina.isValid()){
			shareToSina(result);
		}else{
			sina.authorize();
			sina.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					
				}  
				
				@Override
				public void onComplete(Platform arg0, int action, HashMap<String, Object> arg2) {
					// 授权完成后再分享
					if (action == 1) {
						shareToSina(result);
					}
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					
				}
			});
		}
	}
	
	private void shareToSina(AppTeachBlog result){
		// Weibo sharing goes through a separate screen that receives the detail, the blog and the
		// activity image URL.
		ShareThirdPartWeiboActivity.launchFromApp(this, mAppTeachDetail, result, excitingActivity.getActivityImgUrl());
	}

	private void sendWx() {
		sendWeixin(SendMessageToWX.Req.WXSceneSession);
	}
	
	private void sendWeixin(final int wxSession) {
		// Builds a WeChat webpage message from excitingActivity and sends it on a new thread,
		// because loadImageSync blocks while it downloads the thumbnail; wxSession chooses between
		// chat and Moments.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = excitingActivity.getUrl();
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = excitingActivity.getTitle();
		String content = excitingActivity.getContent();
		msg.description = content;
		final String imgUrl = excitingActivity.getActivityImgUrl();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bmp = ImageLoader.getInstance().loadImageSync(
						imgUrl);
				// If the image fails to load, the message is still sent, just without a thumbnail.
				if(bmp !=null){
					
					Bitmap thumbBmp = ImageUtil.imageZoomForWX(bmp);
					msg.setThumbImage(thumbBmp);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Tags the request with the current time in milliseconds as its transaction
				// string.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;

				req.scene = wxSession;
				api.sendReq(req);
			}
		}).start();
	}
	
	private void sendWxMoment() {
		sendWeixin(SendMessageToWX.Req.WXSceneTimeline);
	}

	private void sendToPeople() {
	}
	private void sendPeople(final AppTeachBlog result) {
	}
	
	
  /**
   * Message code for share-result toasts; handleMessage ignores every other code.
   */
  static  int MSG_CODE = 0x110;
  /**
   * Created without a looper argument in a field initializer, so it is bound to the thread that
   * constructs the activity, which is the main thread.
   */
  private Handler mMsgHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(MSG_CODE == msg.what){
			dismissdialogload();
			String message = (String) msg.obj;
			Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
		}
	}
	};

private void showSendBlog(ArrayList<ContactItem> listContact) {

}
/**
 * Builds an outgoing chat message from the signed-in user's preferences and returns it at once. A
 * background thread then stores a clone, updates the chat history row for chatId, posts EventBus
 * bundles that name each changed table, and, if isSend, posts the message through UserMsgTask.
 */
private net.cylalix.app.country.db.Message sendMessage(final String chatId, final String chatName, final String chatUserType,
		final int type, final String content, final int isGroup, final double latitude,
		final double longitude, final long metaData, final boolean isSend) {
	final net.cylalix.app.country.db.Message message = new net.cylalix.app.country.db.Message();
	// The same numeric id is used as msgId and handed to UserMsgTask, which ties the network send
	// to the stored row.
	final long cmsgId = MessageIdHelper.getMe().getLongId();
	message.setMsgId(String.valueOf(cmsgId));
	message.setType(type);
	message.setToId(chatId);
	message.setToName(chatName);
	message.setFromId(EyuPreference.I().getPersonId());
	message.setFromName(EyuPreference.I().getRealName());
	message.setUserType(EyuPreference.I().getUserType());
	message.setIsGroup(isGroup);
	message.setContent(content);
	message.setFromOrTo(Constant.MsgWay.SEND);
	
	// Subtracts Relative_time from the device clock; for example a clock of 10,000 ms and an
	// offset of 400 give 9,600. With no stored value the offset is 0.
	long relative_time = EyuPreference.I().getLong("Relative_time", 0L);
	message.setCreateTime(System.currentTimeMillis() - relative_time);
	message.setState(0);
	message.setReadTime(System.currentTimeMillis() - relative_time);
	message.setLatitude(latitude);
	message.setLongitude(longitude);
	message.setMetaData(metaData);
	new Thread(new Runnable() {

		@Override
		public void run() {
			// Separate clones go to the message table and the history table, so the two inserts do
			// not share one entity object.
			net.cylalix.app.country.db.Message msg = message.clone();
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			messageDao.insertInTx(msg);
			// 发送广播给通知列表更新数据
			Bundle bundle = new Bundle();
			bundle.putString("operate", "insertOrReplace");
			bundle.putString("table", "message");
			EventBus.getDefault().post(bundle);
			// 1发送消息的同时 将更新历史聊天
			HistoryDao historyDao = daoSession.getHistoryDao();
			QueryBuilder<net.cylalix.app.country.db.Message> qb = historyDao.queryBuilder();

			net.cylalix.app.country.db.Message history = message.clone();
			qb.where(HistoryDao.Properties.ToId.eq(chatId));

			List<net.cylalix.app.country.db.Message> hList = qb.list();
			// An existing history row for chatId is overwritten by copying its id onto the new
			// clone; with no row, a new one is inserted.
			if (hList == null || hList.size() == 0) {// 历史聊天表里没有有就新添加记录，有就更新记录
				historyDao.insertInTx(history);
			} else {
				if (hList != null && hList.size() > 0) {
					net.cylalix.app.country.db.Message m = hList.get(0);
					history.setId(m.getId());
					historyDao.insertOrReplaceInTx(history);
				}
			}
			// 发送广播
			Bundle hisBundle = new Bundle();
			hisBundle.putString("operate", "update");
			hisBundle.putString("table", "history");
			EventBus.getDefault().post(hisBundle);
			// 2接下来将消息体发送出去
				if (isSend) {
						UserMsgTask userMsgTask = new UserMsgTask(AppWebViewActivity.this,
								message, cmsgId);
						userMsgTask.postMsg();
					
			}
		}

	}).start();
	return message;

}

@Override
public void showDialog(String msg) {
	// Does nothing while the activity is finishing; otherwise it creates the loading dialog on
	// first use, updates its text, and calls show only when the dialog is not already visible.
	if (!this.isFinishing()) {
		if(dialogload==null){
			dialogload=new LoadingDialog(this,R.style.Loading);
		}
		dialogload.setMessage(msg);
		if(!dialogload.isShowing()){
			dialogload.show();
		}
	}
}

public void showDialogload(){
	// The text is Chinese for "loading".
	showDialog("正在加载");
}

public void dismissdialogload(){
	// Safe to call before any dialog exists, and dismissing an already hidden dialog has no
	// effect.
	if(dialogload!=null){
		dialogload.dismiss();
	}
}

/**
 * Items are label string ids and mIcons is the parallel icon array, so mIcons needs at least as
 * many entries as objects.
 */
class AppTeachGridAdapter extends ArrayAdapter<Integer>{
	private Integer[] mIcons;
	private LayoutInflater mLayoutInflater;

	public AppTeachGridAdapter(Context context, Integer[] icons , Integer[] objects) {
		super(context, 0, objects);
		mLayoutInflater = LayoutInflater.from(context);
		mIcons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused, and both of its views are rebound for the new
		// position.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.app_teach_detail_grid_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
		TextView textView = (TextView)convertView.findViewById(R.id.textView1);
		// getItem returns an Integer, which unboxes to the int overload of setText and so is read
		// as a string resource id.
		textView.setText(getItem(position));
		imageView.setImageResource(mIcons[position]);
		return convertView;
	}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Only a successful result with request code 257 is handled: it reads a serialized contact
	// list stored under "list" and passes it to showSendBlog.
	if(resultCode==RESULT_OK){
		switch (requestCode) {
		case 257:
			if(data!=null){
				Serializable serializable = data.getSerializableExtra("list");
				if(serializable!=null){
					ArrayList<ContactItem> contactItems=(ArrayList<ContactItem>) serializable;
					showSendBlog(contactItems);
				}
			}
			break;

		default:
			break;
		}	
	}
}

}
