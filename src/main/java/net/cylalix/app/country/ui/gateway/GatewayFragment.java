/*
 * Shows the home portal page in a pull-to-refresh WebView and routes tapped links either to native
 * screens or to CrossWalkActivity. initParams builds the start URL from the cached JyUser and the
 * stored session id, then loads it. Pulling down fetches a fresh session through getUserSession
 * and reloads. Other links first go through verifySession, which checks the stored session or
 * requests a new one; getTicket or startH5Page then adds a credential to the URL before opening
 * it. The session id is kept in EyuPreference under "usessionid" so later requests reuse it.
 */
package net.cylalix.app.country.ui.gateway;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dtr.zbar.scan.CaptureActivity;
import com.google.gson.Gson;
import com.whty.app.educloud.EduCloudActivity;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.ui.app.AppClassCreateActivity;
import net.cylalix.app.country.ui.app.AppClassListActivity;
import net.cylalix.app.country.ui.app.NoticeResultActivity;
import net.cylalix.app.country.ui.archives.ArchivesActivity;
import net.cylalix.app.country.ui.settings.SettingPreviewH5Activity;
import net.cylalix.app.country.ui.work.WorkTeacherHomeActivity;
import net.cylalix.app.country.utils.EduTools;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.NetWorkUtil;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.country.widget.pulltorefresh.PullToRefreshWebView;

import org.json.JSONObject;

public class GatewayFragment extends Fragment {
	/**
	 * Holds the single instance that newInstance hands out; because it is static, it lives beyond
	 * any one view hierarchy.
	 */
	private static GatewayFragment fragment;
	private LinearLayout mNoNetLayout;
	private PullToRefreshWebView mScrollView;
	private JyUser mJyUser;
	private WebView webview;
	private String params = "";
	private String mUsessionid;
	private String organame;
	/**
	 * URL of the home page; shouldOverrideUrlLoading lets the WebView load a link equal to it
	 * instead of redirecting it.
	 */
	private String mFirstLoadUrl = "";
	private LinearLayout mWebLayout;
	/**
	 * Set from the most recently tapped link and read later, after asynchronous requests finish,
	 * to tell CrossWalkActivity whether to show its title.
	 */
	private boolean isShowTitle = true;
	public static final int PERMISSION_REQUESTCODE_CAMERA_SAN = 100;

	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static GatewayFragment newInstance() {
		if (null == fragment) {
			fragment = new GatewayFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gateway_fragment, null);
		// The user must be read before initUI, because initUI ends with initParams, which loads
		// nothing while mJyUser is null.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initUI(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration makes onEventMainThread receive posted Bundles; it is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy so the WebView is torn down empty.
		webview.removeAllViews();
		webview.destroy();
		EventBus.getDefault().unregister(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initUI(View view) {
		mNoNetLayout = (LinearLayout) view.findViewById(R.id.no_net_layout);
		mNoNetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code treats -1 as no connection, so tapping the offline layout retries the
				// load only when a network is present.
				if (-1 != NetWorkUtil.networkType(getActivity())) {
					initParams();
				}
			}
		});

		mScrollView = (PullToRefreshWebView) view
				.findViewById(R.id.ptrwebView);
		ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
		mILoadingLayout.setPullLabel("滑动加载更多");
		mILoadingLayout.setRefreshingLabel("正在载入...");
		mILoadingLayout.setReleaseLabel("放开刷新...");
		mScrollView.onRefreshComplete();
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				if (NetWorkUtil.networkType(getActivity()) == -1) {
					ToastUtil.showLongToast(getActivity(),
							R.string.network_offline);
					mScrollView.onRefreshComplete();
				} else {
					// An empty URL with isRefreshOly true tells getUserSession to renew the
					// session and reload the home page instead of opening a link.
					getUserSession("", false, true);
				}
			}
		});

		webview = mScrollView.getRefreshableView();
		webview.setHorizontalScrollBarEnabled(false);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		// The app version is appended to the stock user agent so pages can identify the app build.
		String oldUserAgentStr = webview.getSettings().getUserAgentString();
		String newUserAgentStr = oldUserAgentStr + " tianyujxb/"
				+ EduTools.getVersionName(getActivity());
		webview.getSettings().setUserAgentString(newUserAgentStr);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		// 将图片调整到适合webview的大小
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setDomStorageEnabled(true);
		// 排版自适应
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// With LOAD_NO_CACHE, every load, including a pull refresh, fetches from the network.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = true;
				String str = url.substring(url.lastIndexOf("/") + 1);
				Log.d("T9","shouldOverrideUrlLoading, url = " + url + ", appName = " + str);
				if (str.equals("native_820")) {
					Intent intent = new Intent(getActivity(),
							ArchivesActivity.class);
					startActivity(intent);
				} else if (str.equals("native_821") && mJyUser != null) {
					Intent intent = new Intent(getActivity(), EduCloudActivity.class);
					intent.putExtra("userId", mJyUser.getPersonid());
					intent.putExtra("userName", mJyUser.getName());
					intent.putExtra("userType", mJyUser.getUsertype());
					intent.putExtra("classId", mJyUser.getClassid());
					intent.putExtra("className", mJyUser.getClassname());
					startActivity(intent);
				} else if (str.equals("native_822")) {
					Intent intent = new Intent(getActivity(),
							NoticeResultActivity.class);
					startActivity(intent);
				} else if (str.equals("native_825")) {
					if (mJyUser.getUsertype().equals(UserType.TEACHER.toString())) {
						Intent intent = new Intent(getActivity(),
								WorkTeacherHomeActivity.class);
						startActivity(intent);
					} else if (mJyUser.getUsertype().equals(
							UserType.PARENT.toString())) {
					} else if (mJyUser.getUsertype().equals(
							UserType.STUDENT.toString())) {
					}
				} else if (str.equals("native_826")) {
					Intent intent = new Intent(getActivity(),
							SettingPreviewH5Activity.class);
					intent.putExtra("h5_url", HttpActions.NOTIFY_MSG);
					startActivity(intent);
				} else if (str.equals("native_823") && mJyUser != null) {
					// Teachers get the create screen and parents get the list; for any other user
					// type the link is consumed with no screen opened.
					if (mJyUser.getUsertype()
							.equals(UserType.TEACHER.toString())) {
						Intent intent = new Intent(getActivity(),
								AppClassCreateActivity.class);
						startActivity(intent);
					} else if (mJyUser.getUsertype().equals(
							UserType.PARENT.toString())) {
						Intent intent = new Intent(getActivity(),
								AppClassListActivity.class);
						startActivity(intent);
					}
				} else if (str.equals("native_824")) {
					// The camera scanner opens only after the permission flow reports success.
					checkPermissions(PERMISSION_REQUESTCODE_CAMERA_SAN,
							permissions_camera);
				} else {
				    // This flag is stored before either kind of launch below and is reused by the
				    // asynchronous paths that open the page later.
				    if (url.contains("showTitle=false")) {
						isShowTitle = false;
					} else {
						isShowTitle = true;
					}
					// Links carrying edite_nat=1 open directly, with no session or ticket added.
					if (url.contains("edite_nat=1")) {
						Intent intent = new Intent(getActivity(),
								CrossWalkActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("url", url);
						intent.putExtra("showTitle", isShowTitle);
						startActivity(intent);
					} else if (url.contains("orgaid")
							|| url.equals(mFirstLoadUrl)) {
						// Only home or organisation links reach the default client, whose false
						// result lets this WebView load them in place.
						handled = super.shouldOverrideUrlLoading(view, url);
					} else {
						// Every other link is opened elsewhere, with a ticket added after the
						// session is checked.
						verifySession(url, true);
					}
				}
				// Returning true stops the WebView from loading the URL itself.
				return handled;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				int progressInPercent = progress;
				Log.d("T9"," progressInPercent = " + progressInPercent);
				// A complete load ends any pull refresh and hides the offline layout, including
				// after a retry from that layout.
				if (progressInPercent == 100) {
					mScrollView.onRefreshComplete();
					mNoNetLayout.setVisibility(View.GONE);
				}
			}
		});
		initParams();
	}

	private void initParams() {
		// Offline shows the retry layout and loads nothing; the layout's click handler calls back
		// here.
		if (NetWorkUtil.networkType(getActivity()) == -1) {
			mNoNetLayout.setVisibility(View.VISIBLE);
		} else {
			mNoNetLayout.setVisibility(View.GONE);
			if (null != mJyUser) {
				mUsessionid = EyuPreference.I().getString(
						"usessionid", "");
				try {
					// A null organisation name becomes an empty string. The encoded value is kept
					// in organame so getUserSession can rebuild the same URL on refresh.
					organame = URLEncoder.encode(mJyUser.getOrganame() == null ? "" : mJyUser.getOrganame(), "utf-8");
					mFirstLoadUrl = HttpActions.APP_FIRST_URL + "usessionid="
							+ mUsessionid + "&orgaid=" + mJyUser.getOrgid()
							+ "&usertype=" + mJyUser.getUsertype()
							+ "&organame=" + organame + "&personId="
							+ mJyUser.getPersonid()
							+ "&platformCode=000000&phoneCode=jxb";
					Log.i("T9", "initParams mFirstLoadUrl: " + mFirstLoadUrl);
					webview.loadUrl(mFirstLoadUrl);
				} catch (Exception e) {

				}

			}
		}
	}

	protected void checkPermissions(int requestCode,
			@NonNull String[] permissions) {
		// Runtime permission checks apply only on Android M and later; older versions go straight
		// to success.
		if (shouldCheckPermission()) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(getActivity(),
						permission) != PackageManager.PERMISSION_GRANTED) {
					// The whole array is requested as soon as any one permission is missing; the
					// outcome arrives in onRequestPermissionsResult.
					requestPermissions(permissions, requestCode);
					return;
				}
			}
			onRequestPermissionsSuccess(false, requestCode);
		} else {
			onRequestPermissionsSuccess(false, requestCode);
		}
	}

	private boolean shouldCheckPermission() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	final String[] permissions_camera = { Manifest.permission.CAMERA };

	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the camera request code is handled; results for any other code are ignored.
		switch (permsRequestCode) {
		case PERMISSION_REQUESTCODE_CAMERA_SAN: {
			// An empty result array, which Android returns when the request is interrupted, counts
			// as a refusal.
			if (grantResults.length == 0) {
				onRequestPermissionsFailed(permsRequestCode, grantResults);
				return;
			}
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					onRequestPermissionsFailed(permsRequestCode, grantResults);
					return;
				}
			}
			// Success is reported only when every requested permission was granted.
			onRequestPermissionsSuccess(true, permsRequestCode);
		}
			break;
		}
	}

	protected void onRequestPermissionsSuccess(boolean isShowAlert,
			int requestCode) {
		// Both the immediate path and the post-grant path end here and open the scanner.
		if (requestCode == PERMISSION_REQUESTCODE_CAMERA_SAN) {
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			startActivity(intent);
			
		}
	}

	protected void onRequestPermissionsFailed(int requestCode,
			int[] grantResults) {
		if (requestCode == PERMISSION_REQUESTCODE_CAMERA_SAN) {
			ToastUtil.showLongToast(getActivity(), R.string.camera_no_permission);
		}
	}

	private void getUserSession(final String openUrl, final boolean isGetTicket, final boolean isRefreshOly) {
		// The user is read again from storage instead of from mJyUser, and nothing is requested if
		// none is saved.
		JyUser mUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (mUser != null) {
			FinalHttp http = new FinalHttp();
			String loginPlatformCode = mUser.getLoginPlatformCode();
			String account = mUser.getAccount();
			// The account and the stored password are URI-encoded so that reserved characters
			// cannot break the query string.
			String url = "https://open.eduyun.cn/edu_messenger/dataService/verifyUser?loginPlatformCode=" + loginPlatformCode + "&account=" + Uri.encode(account);
			Log.d("T9"," usessionid url = " + url);
			url = url + "&password=" + Uri.encode(EyuPreference.I().getPwd());
			http.get(url,new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);

					if (!TextUtils.isEmpty(s)) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							// getString throws when a key is missing, so a reply without both
							// usessionid and token falls into the catch block and changes nothing.
							String usesessionid = jsonObject.getString("usessionid");
							String token = jsonObject.getString("token");
							Log.d("T9"," usessionid = " + usesessionid);
							mUsessionid = usesessionid;
							EyuPreference.I().putString("usessionid", usesessionid);
							EyuPreference.I().putString("token", token);
							// A refresh takes priority over the other two modes: it rebuilds the
							// home URL with the new session and reloads, and onProgressChanged
							// later ends the refresh.
							if (isRefreshOly) {
								mFirstLoadUrl = HttpActions.APP_FIRST_URL + "usessionid="
										+ mUsessionid + "&orgaid=" + mJyUser.getOrgid()
										+ "&usertype=" + mJyUser.getUsertype()
										+ "&organame=" + organame + "&personId="
										+ mJyUser.getPersonid()
										+ "&platformCode=000000&phoneCode=jxb";
								webview.loadUrl(mFirstLoadUrl);
							} else if (isGetTicket){
								getTicket(usesessionid, openUrl);
							} else {
								startH5Page(usesessionid, openUrl);
							}
						} catch (Exception e) {
							// Only refresh mode has a spinner to stop; when opening a link, a
							// parse failure does nothing visible.
							if (isRefreshOly) {
								mScrollView.onRefreshComplete();
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (isRefreshOly) {
						mScrollView.onRefreshComplete();
					}
				}
			});
		}
	}

	public void verifySession (final String url, final boolean isGetTicket) {
		// With no stored session the heartbeat is skipped and a new session is fetched, which then
		// goes on to the same ticket or page step.
		final String usesessionid = EyuPreference.I().getString("usessionid", "");
		if (TextUtils.isEmpty(usesessionid)) {
			getUserSession(url, isGetTicket, false);
		} else {
			FinalHttp http = new FinalHttp();
			String verifyUrl = "https://open.eduyun.cn/baseInfo/rest/account/heartbeat/openRest/" + usesessionid;
			http.get(verifyUrl,new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String s) {	
					super.onSuccess(s);

					if (!TextUtils.isEmpty(s)) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							String result = jsonObject.getString("result");
							// The page is opened with the stored session only when result equals
							// this code; any other value, or a parse error, gets a new session and
							// retries once through getUserSession.
							if (!TextUtils.isEmpty(result) && result.equals("000000")){
								if (isGetTicket) {
									getTicket(usesessionid, url);
								} else {
									startH5Page(usesessionid, url);
								}
							} else {
								getUserSession(url, isGetTicket, false);
							}
						} catch (Exception e) {
							getUserSession(url, isGetTicket, false);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
	}
	
	private void getTicket(final String usersession, final String pageUrl) {
		FinalHttp http = new FinalHttp();
		// The ticket is fetched for the session id that was just verified or renewed.
		String verifyUrl = "http://open.eduyun.cn/edu_messenger/ndrpss/getticket?usessionid=" + usersession;
		http.get(verifyUrl,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {	
				super.onSuccess(s);
				Log.d("T9"," ticket s = " + s);
				if (!TextUtils.isEmpty(s)) {
					try {
						JSONObject jsonObject = new JSONObject(s);
						String result = jsonObject.getString("result");
						if ("000000".equals(result)) {
							String dataStr = jsonObject.getString("data");
							if (!TextUtils.isEmpty(dataStr)) {
								// The ticket sits in a nested JSON string under data, so it is
								// parsed a second time.
								String ticket = new JSONObject(dataStr).getString("ticket");
								String url = pageUrl;
								// The ticket is added as an extra parameter or as the first one:
								// "p?id=5" becomes "p?id=5&ticket=T", while "p" becomes
								// "p?ticket=T".
								if (url.contains("?")) {
									url += "&ticket=" + ticket;
								} else {
									url += "?ticket=" + ticket;
								}
								Intent intent = new Intent(getActivity(), CrossWalkActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("url", url);
								intent.putExtra("showTitle", isShowTitle);
								startActivity(intent);
							}
						} else {
							// A non-matching result shows the server's desc text; a missing desc
							// throws and shows the generic failure toast instead.
							String desc = jsonObject.getString("desc");
							ToastUtil.showLongToast(getContext(), desc);
						}
					} catch (Exception e) {
						ToastUtil.showLongToast(getContext(), "页面打开失败");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void startH5Page(String usesessionid, String openUrl) {
		// An empty URL opens nothing, as in refresh mode, which passes "".
		if (!TextUtils.isEmpty(openUrl)) {
			// Falls back to the stored session when the caller passes an empty one.
			if (TextUtils.isEmpty(usesessionid)) {
				usesessionid  = EyuPreference.I().getString("usessionid", "");
			}
			String url = openUrl;
			// The same joining rule as for tickets applies: "p?x=1" becomes "p?x=1&u=S".
			if (url.contains("?")) {
				url += "&u=" + usesessionid;
			} else {
				url += "?u=" + usesessionid;
			}
			Log.d("T9"," open url = " + url);
			Intent intent = new Intent(getActivity(), CrossWalkActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", url);
			intent.putExtra("showTitle", isShowTitle);
			startActivity(intent);
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted Bundle while the fragment is
	 * registered.
	 */
	public void onEventMainThread(Bundle bundle) {
		// recbroadcast
		if (null == bundle)
			return;
		String broadCast = bundle.getString("broadcast");
		if (TextUtils.isEmpty(broadCast))
			return;
		// This broadcast reloads the home page with the user already held and the currently stored
		// session id.
		if (broadCast.equals("reflash_first_page")) {
			initParams();
		}
	}

	private class JInterface {
		@JavascriptInterface
		public void returnapp() {
			GatewayFragment.this.getActivity().finish();
		}

		@JavascriptInterface
		public String getUserInfo() {
			if (mJyUser == null) {
				mJyUser = (JyUser) EyuApplication.I
						.readObject("eyu.user");
			}
			Gson gson = new Gson();
			String ret = gson.toJson(mJyUser, JyUser.class);
			return ret;
		}
	}
}
