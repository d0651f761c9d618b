/*
 * Runs the login screen: password login against a remote service, QQ and WeChat sign-in, a
 * drop-down of previously used accounts, and a picker for accounts that belong to several
 * platforms. onCreate loads the saved user and the account history before it builds the views, so
 * the fields and drop-down open prefilled. Typing an account loads its stored password and shows
 * the platform link when a multi-platform reply was saved for it. A successful password login
 * saves the user through saveUserInfo, starts the push SDK, requests a session token and rebuilds
 * the friend, class and group contact caches, while toMain opens either real-name verification or
 * the main screen. Third-party logins go through loginThird, whose reply either logs in, opens
 * account binding or shows the server message. State is shared through EyuPreference, the
 * EyuApplication object cache and the AccountHistory in hisAccount.
 */
package net.cylalix.app.country.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.ContactDao;
import net.cylalix.app.country.db.DaoSession;
import net.cylalix.app.country.db.Group;
import net.cylalix.app.country.entity.AccountHistory;
import net.cylalix.app.country.entity.BaseResponse;
import net.cylalix.app.country.entity.ContactAll;
import net.cylalix.app.country.entity.ContactClass;
import net.cylalix.app.country.entity.ContactEducator;
import net.cylalix.app.country.entity.CountryHistoryClassBean;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.getui.receiver.GetuiIntentService;
import net.cylalix.app.country.getui.receiver.GetuiPushService;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ChangePwdManager;
import net.cylalix.app.country.manager.CountryContactManager;
import net.cylalix.app.country.manager.LoginThirdManager;
import net.cylalix.app.country.speech.ToneManager;
import net.cylalix.app.country.ui.contact.CountryContactsUtil;
import net.cylalix.app.country.ui.login.BindAccountActivity;
import net.cylalix.app.country.ui.login.QQBaseUIListener;
import net.cylalix.app.country.ui.register.RegisterTypeActivity;
import net.cylalix.app.country.ui.reset.SecurityCodeActivity;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Account history read from the "acc.history" object. It is null until a first login, when
	 * saveUserInfo creates it. It supplies the stored password per account and the drop-down
	 * entries.
	 */
	private AccountHistory hisAccount;
	private ImageButton clear;
	private EditText account;
	private EditText password;
	private Button loginBtn;
	private Button registerBtn;
	private ImageButton spinner;
	private TextView smslogin;
	private Animation spinner_up;
	private Animation spinner_down;
	private PopupWindow spinner_pop;
	private ListView poplist;
	private ScrollView mRootScrollView;
	private ListAdapter popAdapter;
	/**
	 * Push service class handed to PushManager.initialize after a successful password login.
	 */
	private Class userPushService = GetuiPushService.class;
	private JyUser mJyUser;

	/**
	 * Account names shown in the drop-down. The same list instance backs popAdapter, so edits here
	 * appear after notifyDataSetChanged.
	 */
	private List<String> popdata = new ArrayList<String>();
	private TextView mRegister;
	private TextView mChangePlatformTv;
	/**
	 * Platform code picked before login, keyed by the account text. The loginBtn branch prefers it
	 * over the code stored in preferences.
	 */
	private HashMap<String, String> mAccPlatformCodeMap = new HashMap<String, String>();
	private HashMap<String, String> mAccPlatformNameMap = new HashMap<String, String>();
	private String mRegisterName;
	private String mRegisterPassword;
	/**
	 * Request code that ties the verification screen started in toMain to the first branch of
	 * onActivityResult.
	 */
	private final static int ACTIVITYRESULT_VERIFYPHONE = 111;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from verification marks the user logged in and opens the main screen;
		// cancelling leaves this screen up.
		if (ACTIVITYRESULT_VERIFYPHONE == requestCode) {
			if (resultCode == RESULT_OK) {
				EyuPreference.I().setIfHasLogin(true);
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.putExtra("needLogin", false);
				startActivity(intent);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			// Every other request code is forwarded to the Tencent SDK, so a QQ login result
			// reaches mQQLoginListener.
			Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.login_view);
		// initParams must run before initUI, because initUI prefills the fields from hisAccount
		// and initSpinnerPop binds popdata. Registering with EventBus lets onEventMainThread
		// receive the WeChat auth Bundle; onDestroy undoes it.
		initParams();
		initThirdLoginApi();
		initUI();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initParams() {
		// The saved user is kept for login's mobile-number rule. popdata is refilled from the
		// history so the drop-down lists those accounts.
		mJyUser = (JyUser) (EyuApplication.I.readObject("eyu.user"));
		hisAccount = (AccountHistory) EyuApplication.I.readObject("acc.history");
		if (hisAccount != null) {
			popdata.clear();
			popdata.addAll(hisAccount.getAccount());
		}
	}

	private void initUI() {
		mRootScrollView = (ScrollView) findViewById(R.id.scrollview);
		mChangePlatformTv = (TextView) findViewById(R.id.tv_change_platform);
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
		clear = (ImageButton) findViewById(R.id.clear);
		spinner = (ImageButton) findViewById(R.id.spinner);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		smslogin = (TextView) findViewById(R.id.smslogin);
		mRegister = (TextView) findViewById(R.id.register);
		// Tag 0 means the drop-down is closed; the spinner branch of onClick flips it to 1 when it
		// opens the popup.
		spinner.setTag(0);
		spinner_up = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate_up);
		spinner_down = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate_down);

		account.addTextChangedListener(watcher);
		// The clear button shows only while the account field has focus and text; the TextWatcher
		// also toggles it as the text changes.
		account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && account.getText().length() > 0) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.GONE);
				}
			}
		});

		if (hisAccount != null) {
			// 取得最后一次使用的账号信息并显示。
			String hisAcc = hisAccount.read();
			// Setting the text fires the TextWatcher, which already loads the stored password; the
			// next lines also place the cursor at the end.
			account.setText(hisAcc);
			account.setSelection(account.getText().length());
			password.setText(hisAccount.getPassword(hisAcc));
		}
		mChangePlatformTv.setOnClickListener(this);
		account.setOnClickListener(this);
		password.setOnClickListener(this);
		clear.setOnClickListener(this);
		spinner.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		smslogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		// A touch on the scroll view hides the keyboard, and a touch on either field queues the
		// delayed scroll-and-focus message in handler.
		mRootScrollView.setOnTouchListener(this);
		account.setOnTouchListener(this);
		password.setOnTouchListener(this);
		initSpinnerPop();
	}

	private void initSpinnerPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.account_pop, null);
		spinner_pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		spinner_pop.setAnimationStyle(R.style.popwindow_anim_style);
		spinner_pop.setFocusable(true);
		spinner_pop.setOutsideTouchable(false);
		spinner_pop.setBackgroundDrawable(new BitmapDrawable());
		spinner_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// On every dismissal the arrow visibility is rechecked. performClick then
				// re-enters the spinner branch of onClick, which with tag 1 plays the down
				// animation and resets the tag to 0.
				spinnerShow();
				spinner.performClick();
			}
		});

		poplist = (ListView) view.findViewById(R.id.poplist);
		popAdapter = new ListAdapter(this, popdata);
		poplist.setAdapter(popAdapter);
		spinnerShow();

		poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking an entry fills the account, which fires the TextWatcher. It moves focus
				// there, loads the stored password, passes the chosen position to the history,
				// then closes the popup.
				account.setText(popdata.get(position));
				account.setSelection(account.getText().length());
				account.setFocusable(true);
				account.setFocusableInTouchMode(true);
				account.requestFocus();
				if (hisAccount != null) {
					password.setText(hisAccount.getPassword(popdata.get(position)));
					hisAccount.update(position);
				}
				spinner_pop.dismiss();
			}
		});
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips when there is no input method service, no active input or no focused view, because
		// the window token comes from the focused view.
		if (imm != null && imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initThirdLoginApi() {
		EyuApplication.I.initQQApi();
		EyuApplication.I.initWXApi();
	}

	private void clickLoginByThird(String loginType) {
		// "3" starts QQ and "4" starts WeChat. The same strings go to the server from loginThird
		// and are stored as third_login_type; any other value does nothing.
		if (loginType.equals("3")) {
			loginQQ();
		} else if (loginType.equals("4")) {
			loginWX();
		}
	}

	private void loginQQ() {
		// A still-valid session is logged out first, so the login always runs a fresh
		// authorization and delivers a new openid.
		if (EyuApplication.I.getTencent().isSessionValid()) {
			EyuApplication.I.getTencent().logout(getApplicationContext());
		}
		EyuApplication.I.getTencent().login(this, "all", mQQLoginListener);
	}

	IUiListener mQQLoginListener = new QQBaseUIListener() {
		@Override
		protected void doComplete(JSONObject response) {
			// Token and openid are stored on the shared Tencent instance first; the openid then
			// becomes the third-party uid for the server login.
			initOpenidAndToken(response);
			if (response != null) {
				String uid = response.optString("openid");
				loginThird("3", uid, null, null, null);
			}
		}
	};

	// QQ
	private void initOpenidAndToken(JSONObject jsonObject) {
		// getString throws when a key is missing, and a null response also throws here; both are
		// swallowed and nothing is stored. The token is set only when all three values are
		// non-empty.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				EyuApplication.I.getTencent().setAccessToken(token, expires);
				EyuApplication.I.getTencent().setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	IUiListener mQQUserInfoListener = new QQBaseUIListener() {
		@Override
		protected void doComplete(JSONObject response) {
		}
	};

	private void updateUserInfo() {
		// The QQ profile is requested only while a session is valid; the reply goes to
		// mQQUserInfoListener.
		if (EyuApplication.I.getTencent() != null
				&& EyuApplication.I.getTencent().isSessionValid()) {
			UserInfo mInfo = new UserInfo(this, EyuApplication.I.getTencent().getQQToken());
			mInfo.getUserInfo(mQQUserInfoListener);
		}
	}

	private void loginWX() {
		// Without the WeChat app a toast is shown and nothing is sent. Otherwise the auth request
		// goes out, and its outcome arrives as a Bundle in onEventMainThread.
		if (!EyuApplication.I.getWXApi().isWXAppInstalled()) {
			Toast.makeText(this, "没有安装微信", Toast.LENGTH_SHORT).show();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "jiaxiaobang_login";
			EyuApplication.I.getWXApi().sendReq(req);
		}
	}

	private void spinnerShow() {
		// The arrow shows only while at least one saved account exists. With none it hides and
		// closes an open drop-down, as happens after the last entry is removed.
		if (popdata.size() > 0) {
			spinner.setVisibility(View.VISIBLE);
		} else {
			spinner.setVisibility(View.GONE);
			if (spinner_pop != null && spinner_pop.isShowing()) {
				spinner_pop.dismiss();
			}
		}
	}

	/**
	 * Drop-down rows with an avatar, the account name and a remove button. Resource id 0 goes to
	 * the superclass because getView inflates its own row layout.
	 */
	private class ListAdapter extends ArrayAdapter<String> {

		public ListAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String acc = getItem(position);
			ViewHolder holder;
			// Rows are recycled. A view is inflated only when convertView is null, and the holder
			// kept in its tag saves the repeated lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(LoginActivity.this).inflate(
						R.layout.acc_history_item, null);
				holder = new ViewHolder();
				holder.photo = (RoundedImageView) convertView.findViewById(R.id.user_photo);
				holder.tv = (TextView) convertView.findViewById(R.id.text);
				holder.move = (ImageButton) convertView.findViewById(R.id.move);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			setPhoto(acc, holder.photo);
			holder.tv.setText(getItem(position));
			// The listener is rebound on every getView because a recycled row may now show another
			// account; acc is captured per call.
			holder.move.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 移除一个历史账号
					if (hisAccount != null) {
						hisAccount.remove(acc);
					}
					// Removing from popdata also changes the adapter's data, since both share the
					// list. spinnerShow then hides the arrow if this was the last entry.
					popdata.remove(acc);
					notifyDataSetChanged();
					spinnerShow();
				}
			});

			return convertView;
		}

		class ViewHolder {
			public RoundedImageView photo;
			public TextView tv;
			public ImageButton move;
		}

	}

	private void setPhoto(String name, RoundedImageView imageview) {
		// The account name keys the person id written by saveUserInfo. With an id the avatar is
		// fetched by that id; otherwise the bundled default drawable is loaded through the image
		// loader's drawable scheme.
		String personid = EyuPreference.I().getString(name, "");
		if (!TextUtils.isEmpty(personid)) {
			ImageLoader.getInstance().displayImage(
					"http://open.server.example/edu_messenger/usermanage/queryHead?diandino=" + personid,
					imageview, defaultOptions());
		} else {// 没有personid时显示默认头像
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.login_user_default, imageview,
					defaultOptions());
		}
	}

	/**
	 * Avatars are cached in memory and on disk and rotated per EXIF. They fall back to the default
	 * drawable when the URI is empty or loading fails, and a new options object is built on each
	 * call.
	 */
	public static DisplayImageOptions defaultOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(false);
		builder.showImageForEmptyUri(R.drawable.login_user_default);
		builder.showImageOnFail(R.drawable.login_user_default);
		return builder.build();
	}

	/**
	 * Sends the third-party uid through LoginThirdManager. The reply's result field decides the
	 * path: "000000" saves the user and leaves the screen, "301001" opens binding, and anything
	 * else shows resultMsg. Both current callers pass null for the two platform codes.
	 */
	private void loginThird(final String loginType, final String thirdUid,
			final String platformCode, String loginPlatformCode, final String wxToken) {

		LoginThirdManager manager = new LoginThirdManager();

		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("正在登录");
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					Toast.makeText(LoginActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				// The dialog is closed only while the activity is alive, but the result is handled
				// either way. A null result ends with nothing shown.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);

						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("000000")) {
							JyUser user = JyUser.parseJSON(result);
							String acc = user.getAccount();
							// A third-party login carries no password, so the one stored in
							// history for that account is reused, or an empty string when there is
							// no history.
							String pwd = "";
							if (hisAccount != null) {
								pwd = hisAccount.getPassword(acc);
							}

							// Caches are cleared before saving; the notification settings reset
							// only when this account differs from the current one.
							delAccCache(acc);
							// The third-party flag, type and uid are stored before the user is
							// saved. The password login path resets this flag to false.
							EyuPreference.I().putBoolean("third_login_flag", true);
							EyuPreference.I().putString("third_login_type", loginType);
							EyuPreference.I().putString("third_login_uid", thirdUid);
							saveUserInfo(user, acc, pwd, false);
							toMain();
						} else if (resultCode.equals("301001")) {
							// The type, the uid and the WeChat token are passed to the bind
							// screen; the token is null on the QQ path.
							Intent i = new Intent(LoginActivity.this,
									BindAccountActivity.class);
							i.putExtra("LoginType", loginType);
							i.putExtra("ThirdUid", thirdUid);
							i.putExtra("WXToken", wxToken);
							LoginActivity.this.startActivity(i);
						} else {
							String resultMsg = jsonObject.optString("resultMsg");
							if (!isFinishing()) {
								Toast.makeText(LoginActivity.this, resultMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});

		manager.sendLogin(loginType, thirdUid, platformCode, loginPlatformCode);

	}

	private void login(final String acc, final String pwd, String platformCode,
			final boolean isModifyPsw) {
		// An empty account or password stops with a toast before any request is made.
		if (TextUtils.isEmpty(acc)) {
			Toast.makeText(LoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			AjaxParams params = new AjaxParams();
			params.put("studentCanLogin", "true");
			params.put("username", acc);
			params.put("password", pwd);
			// A given platformCode is sent as is. Otherwise, when the saved user's mobile number
			// equals the typed account, "000000" is sent as both platformCode and
			// loginPlatformCode; with no match neither is sent.
			if (!TextUtils.isEmpty(platformCode)) {
				params.put("platformCode", platformCode);
			} else if (mJyUser != null) {
				String phoneNum = mJyUser.getMobnum();
				if (!TextUtils.isEmpty(phoneNum) && phoneNum.equals(acc)) {
					params.put("platformCode", "000000");
					params.put("loginPlatformCode", "000000");
				}
			}
			FinalHttp http = new FinalHttp();
			// 30000 ms gives a 30 second timeout.
			http.configTimeout(30000);// 设置网络请求过期时间
			http.post("http://open.server.example/edu_messenger/dataService/mockLogin", params,
					new AjaxCallBack<String>() {

						@Override
						public void onStart() {
							showDialog("正在登录");
							// Caches are cleared in onStart, before any reply, so this happens
							// even when the login later fails.
							delAccCache(acc);
						}

						@Override
						public void onLoading(long count, long current) {
						}

						@Override
						public void onSuccess(String t) {
							ToneManager.getInstance(LoginActivity.this).cacelAllNotify();
							Log.i("LoginActivity", "login---> " + t);
							dismissdialog();
							if (!TextUtils.isEmpty(t)) {
								try {
									JyUser user = JyUser.parseJSON(t);
									// Results are checked in order. A null user falls through the
									// three code checks to the silent return; any other result
									// shows the reply's desc.
									if (user != null
											&& user.getResult().equals("000000")) {
										EyuPreference.I()
												.putBoolean("third_login_flag", false);
										saveUserInfo(user, acc, pwd, false);
										/*
										 * 初始化推送sdk
										 */
										PushManager.getInstance().initialize(
												getApplicationContext(), userPushService);
										PushManager.getInstance().registerPushIntentService(
												getApplicationContext(),
												GetuiIntentService.class);

										// initGatewayData calls toMain, which may finish this
										// activity. getUserSession and getContactData are still
										// called right after and run their requests
										// asynchronously.
										initGatewayData();
										getUserSession();
										getContactData();
										return;
									}
									if (user != null && user.getResult().equals("000011")) {
										Toast.makeText(LoginActivity.this, "暂不提供学生账号登录",
												Toast.LENGTH_SHORT).show();
										return;
									}
									// The raw reply is saved under "muti_platform_" plus the
									// account, which later makes the platform link visible for it.
									// The picker is opened with beforeLogin false, so confirming
									// logs in again with the chosen code.
									if (user != null && user.getResult().equals("301000")) {
										saveMutiPlatformData(acc, t);
										showPlatformPopup(acc, t, false);
										return;
									}
									if (user == null) {
										return;
									}
									JSONObject json = new JSONObject(t);
									String desc = json.optString("desc");
									Toast.makeText(LoginActivity.this, desc,
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// An empty body counts as wrong credentials.
								Toast.makeText(LoginActivity.this, "账号或密码错误",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							// A network failure closes the dialog and shows a busy message.
							// Nothing changes beyond what onStart cleared.
							dismissdialog();
							Toast.makeText(LoginActivity.this, "网络繁忙，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent with "account" and "password" extras fills both fields and logs in at once
		// with no platform code. Missing extras leave the fields null, and the empty check then
		// skips the auto-login.
		if (intent != null) {
			mRegisterName = intent.getStringExtra("account");
			mRegisterPassword = intent.getStringExtra("password");
		}
		if (!TextUtils.isEmpty(mRegisterName) && !TextUtils.isEmpty(mRegisterPassword)) {
			account.setText(mRegisterName);
			password.setText(mRegisterPassword);
			login(mRegisterName, mRegisterPassword, "", false);
		}
	}

	private void getUserSession() {
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		// The request uses the stored user's login platform code and account and the password
		// saved by setPwd, so it only makes sense after saveUserInfo. On a "000000" result the
		// usessionid and token are saved; a parse error or missing key is swallowed and earlier
		// values stay.
		if (jyUser != null) {
			FinalHttp http = new FinalHttp();
			String url = "http://open.server.example/edu_messenger/dataService/verifyUser?loginPlatformCode="
					+ jyUser.getLoginPlatformCode() + "&account=" + encodeParam(jyUser.getAccount())
					+ "&password=" + encodeParam(EyuPreference.I().getPwd());
			http.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					Log.d("T11", " login getUserSession response received");
					if (!TextUtils.isEmpty(s)) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							String result = jsonObject.getString("result");
							if (!TextUtils.isEmpty(result) && result.equals("000000")) {
								String usessionid = jsonObject.getString("usessionid");
								String token = jsonObject.getString("token");
								EyuPreference.I().putString("usessionid", usessionid);
								EyuPreference.I().putString("token", token);
							}
						} catch (Exception e) {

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

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns null into the text "null", which is then encoded. Java
			// guarantees UTF-8, so returning the raw text in the catch is only a fallback.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/*
	 * 通讯录获取数据
	 */
	private void getContactData() {

		JyUser user = (JyUser) (EyuApplication.I.readObject("eyu.user"));
		// For each contact type the per-person cache keys are removed and that type's rows are
		// deleted in one transaction before its fetch starts. The three fetches then run in
		// parallel, each writing its own keys. Example: personid "42" clears
		// "42contactGroupNameList" and "42contactList" before the friend request.
		if (user != null) {

			/**
			 * ----------------------------朋友----------------------------
			 */
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			ContactDao contactDao = daoSession.getContactDao();

			EyuApplication.I
					.delCache(user.getPersonid() + "contactGroupNameList");
			EyuApplication.I.delCache(user.getPersonid() + "contactList");
			QueryBuilder<Contact> queryBuilder = contactDao.queryBuilder();
			queryBuilder.where(ContactDao.Properties.Type.eq(CountryContactsUtil.CONTACTS_FRIEND));
			contactDao.deleteInTx(queryBuilder.list());
			getFriendData(user);

			/*
			 * -----------------------------班级------------------------------
			 */

			EyuApplication.I.delCache(user.getPersonid()
					+ "historyClassGroupList");
			EyuApplication.I.delCache(user.getPersonid()
					+ "historyClassList");
			QueryBuilder<Contact> cqueryBuilder = contactDao.queryBuilder();
			cqueryBuilder.where(ContactDao.Properties.Type.eq(CountryContactsUtil.CONTACTS_CLASS));
			contactDao.deleteInTx(cqueryBuilder.list());
			getClassData(user);

			/*
			 * -------------------------------群组-----------------------------
			 */
			EyuApplication.I.delCache(user.getPersonid() + "groupList");
			QueryBuilder<Contact> hqueryBuilder = contactDao.queryBuilder();
			hqueryBuilder.where(ContactDao.Properties.Type
					.eq(CountryContactsUtil.CONTACTS_GROUP));
			contactDao.deleteInTx(hqueryBuilder.list());

			getGroupData(user);
		}

	}

	// ----------------------------朋友----------------------------
	private void getFriendData(final JyUser user) {
		CountryContactManager countryContactManager = new CountryContactManager();
		countryContactManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {

			}

			@Override
			public void OnEnd(String result) {
				// Each fetch's OnEnd closes the dialog. Lists are saved only when the parsed group
				// list is non-empty, so an empty reply or an error leaves the cleared cache empty.
				// The time stamp is written only on save.
				dismissdialog();
				if (!TextUtils.isEmpty(result)) {
					ArrayList<Group> mFriendGroupNameList = CountryContactManager
							.getContactGroupNameList(result);
					if (mFriendGroupNameList != null && mFriendGroupNameList.size() > 0) {
						ArrayList<ArrayList<Contact>> mItemList = CountryContactManager
								.getFriendList(result);
						EyuApplication.I.saveObject(mFriendGroupNameList, user.getPersonid()
								+ "contactGroupNameList");
						EyuApplication.I.saveObject(mItemList,
								user.getPersonid() + "contactList");
						EyuPreference.I().putLong(user.getPersonid() + "get_contact_time",
								System.currentTimeMillis());
					}
				}
			}
		});

		countryContactManager.getFriend(user.getPersonid(), user.getOrgid(),
				user.getUsertype());
	}

	// ----------------------------班级----------------------------
	private void getClassData(final JyUser user) {
		CountryContactManager countryContactManager = new CountryContactManager();
		countryContactManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {

			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if (!TextUtils.isEmpty(result)) {
					ArrayList<Group> mClassGroupList = CountryContactManager
							.getClassNameList(result, user.getUsertype());
					if (mClassGroupList != null && mClassGroupList.size() > 0) {
						ArrayList<ArrayList<CountryHistoryClassBean>> mClassItemList = CountryContactManager
								.getClassItemList(result);
						EyuApplication.I.saveObject(mClassGroupList, user.getPersonid()
								+ "historyClassGroupList");
						EyuApplication.I.saveObject(mClassItemList, user.getPersonid()
								+ "historyClassList");
						EyuPreference.I().putLong(user.getPersonid() + "get_class_time",
								System.currentTimeMillis());
					}
				}

			}
		});

		countryContactManager.getClass(user.getPersonid());
	}

	// ----------------------------群组----------------------------
	private void getGroupData(final JyUser user) {
		CountryContactManager countryContactManager = new CountryContactManager();
		countryContactManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {

			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if (!TextUtils.isEmpty(result)) {
					ArrayList<Group> mGroupList = CountryContactManager
							.getGroupNameList(result);
					if (mGroupList != null && mGroupList.size() > 0) {
						EyuApplication.I.saveObject(mGroupList, user.getPersonid()
								+ "groupList");
						EyuPreference.I().putLong(user.getPersonid() + "get_group_time",
								System.currentTimeMillis());
						CountryContactManager.getGroupItemList(result);
					}
				}
			}
		});

		countryContactManager.getGroup(user.getPersonid());
	}

	private void delAccCache(String acc) {
		// Switching to a different account resets the push and notification preferences. The
		// organisation and contact caches are cleared and proCheckTime is zeroed on every call,
		// even for the same account.
		if (!EyuPreference.I().getAccount().equals(acc)) { // 切换账号时清空一堆数据
			EyuPreference.I().putBoolean("PushSetUp", true);

			EyuPreference.I().putBoolean("isReceiveGroupMsgALlow", true);
			EyuPreference.I().putBoolean("isNotifySoundAllow", false);
			EyuPreference.I().putBoolean("isNotifyShakeAllow", false);
		}
		EyuApplication.I.delCache("eyu.organize");
		EyuApplication.I.delCache(ContactClass.key());
		EyuApplication.I.delCache(ContactEducator.key());
		EyuApplication.I.delCache(ContactAll.key());

		EyuPreference.I().putLong("proCheckTime", 0L);
	}

	/**
	 * 登录成功后，保存一些必要的数据及变量。
	 */
	private void saveUserInfo(JyUser user, String acc, String pwd, boolean multiplePlatform) {
		// Per-account keys are prefixed with the account: platform code, login platform code and
		// space URL. With multiplePlatform true the picked platform code is also stored as the
		// login platform code; otherwise the server's loginPlatformCode is kept.
		EyuPreference.I().setAccount(user.getAccount());
		EyuPreference.I().putString(user.getAccount() + "_platformCode",
				user.getPlatformCode());
		if (multiplePlatform) {
			EyuPreference.I().putString(user.getAccount() + "_loginPlatformCode",
					user.getPlatformCode());
		} else {
			EyuPreference.I().putString(user.getAccount() + "_loginPlatformCode",
					user.getLoginPlatformCode());
		}
		EyuPreference.I().putString(user.getAccount() + "_spaceUrl", user.getSpaceUrl());
		HttpActions.resetPortalUrl();
		// This account-to-person-id entry is what setPhoto reads to load the avatar.
		EyuPreference.I().putString(acc, user.getPersonid());
		EyuPreference.I().setPersonId(user.getPersonid());
		EyuPreference.I().setPwd(pwd);
		String userType = user.getUsertype();
		String classid = user.getClassid();
		String orgid = user.getOrgid();
		// User type normalisation. An empty type becomes VISITOR, and PARENT or STUDENT without a
		// class id become PVISITOR. Any other type becomes TEACHER, then VISITOR without an org
		// id, or EDUCATOR with an org id but no class id. Example: type "x", orgid "7", classid ""
		// gives EDUCATOR.
		if (TextUtils.isEmpty(userType)) {
			userType = UserType.VISITOR.toString();
		} else if (userType.equals(UserType.PARENT.toString())) {
			if (TextUtils.isEmpty(classid)) {
				userType = UserType.PVISITOR.toString();
			}
		} else if (userType.equals(UserType.STUDENT.toString())) {
			if (TextUtils.isEmpty(classid)) {
				userType = UserType.PVISITOR.toString();
			}
		} else {
			userType = UserType.TEACHER.toString();
			if (TextUtils.isEmpty(orgid)) {
				userType = UserType.VISITOR.toString();
			} else if (TextUtils.isEmpty(classid)) {
				userType = UserType.EDUCATOR.toString();
			}
		}
		net.cylalix.app.country.log.Log.d("userType:::::::" + userType);
		EyuPreference.I().setUserType(userType);

		// The history is created on first login, then the account, password and user are saved
		// into it.
		if (hisAccount == null) {
			hisAccount = new AccountHistory();
		}
		Log.i("LoginActivity", "hisAccount = " + hisAccount);
		Log.i("LoginActivity", "user = " + user);
		hisAccount.save(acc, pwd, user);
		// The analytics event carries the normalised user type read back from preferences, plus
		// the area and organisation fields.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("usertype", EyuPreference.I().getUserType());
		map.put("areaCode", user.getAreaCode());
		map.put("areaName", user.getAreaName());
		map.put("orgaName", user.getOrganame());
		MobclickAgent.onEvent(LoginActivity.this, "action_ range", map);
	}

	private void sendModifyPwd(final String personId, final String oldPwd,
			final String newPwd, final JyUser user, final String acc) {
		// On "000000" the change shows success, saves the user with the new password and
		// multiplePlatform true, then passes through initGatewayData to toMain. Any other result
		// or a null response shows failure. OnError closes the dialog and shows a toast only when
		// the error text is non-empty.
		ChangePwdManager manager = new ChangePwdManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseResponse>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void OnEnd(BaseResponse result) {
				dismissdialog();
				if (result != null) {
					if (result.getResult().equals("000000")) {
						Toast.makeText(getBaseContext(), R.string.setting_pwd_succeed,
								Toast.LENGTH_SHORT).show();
						saveUserInfo(user, acc, newPwd, true);
						initGatewayData();
					} else {
						Toast.makeText(getBaseContext(), R.string.setting_pwd_fail,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), R.string.setting_pwd_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		manager.changePwdWithPlatformCode(personId, oldPwd, newPwd,
				user.getPlatformCode(), user.getLoginPlatformCode());

	}

	/**
	 * 登录成功后，转到主界面；未通过实名认证时先转到实名验证界面。
	 */
	private void toMain() {

		// With no stored user, control goes straight to main. A user whose cert flag isn't 1 is
		// marked not logged in and sent to verification for a result. This activity stays open so
		// onActivityResult can finish it on RESULT_OK.
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (jyUser != null && jyUser.getIsCertValid() != 1) {
			EyuPreference.I().setIfHasLogin(false);
			Intent intent = new Intent(LoginActivity.this, VerifyRealNameActivity.class);
			startActivityForResult(intent, ACTIVITYRESULT_VERIFYPHONE);
		} else {
			EyuPreference.I().setIfHasLogin(true);
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.putExtra("needLogin", false);
			startActivity(intent);
			finish();
		}
	}

	private void initGatewayData() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		toMain();
	}

	/**
	 * Delayed focus messages land here. The scroll view jumps to its bottom, then what 0
	 * (HANDLER_FOCUS_ACCOUNT) focuses the account field and 1 the password. Nothing happens before
	 * initUI has set mRootScrollView.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mRootScrollView != null) {
				mRootScrollView.fullScroll(View.FOCUS_DOWN);
				if (msg.what == 0) {
					account.requestFocus();
				} else if (msg.what == 1) {
					password.requestFocus();
				}
			}
		}
	};

	private final static int HANDLER_FOCUS_ACCOUNT = 0;
	private final static int HANDLER_FOCUS_PASSWORD = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			account.setText("");
			break;
		case R.id.account:
			// Both onClick and onTouch queue this message, so one tap can queue it twice; each run
			// repeats the same scroll and focus.
			handler.sendEmptyMessageDelayed(HANDLER_FOCUS_ACCOUNT, 400);
			break;
		case R.id.spinner:
			// Tag 0 opens: arrow up, tag 1, keyboard hidden, popup shown under the spinner. When
			// SDK_INT is exactly 24 the popup is placed 200 ms later with showAtLocation at the
			// spinner's bottom screen edge, instead of showAsDropDown. Tag 1 closes the popup and
			// resets the tag.
			if (((Integer) spinner.getTag()) == 0) {
				spinner.startAnimation(spinner_up);
				spinner.setTag(1);
				if (spinner_pop != null && !spinner_pop.isShowing()) {
					hideSoftInput();
					if (Build.VERSION.SDK_INT == 24) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Rect viewRect = new Rect();
								v.getGlobalVisibleRect(viewRect);
								spinner_pop.showAtLocation(v, Gravity.NO_GRAVITY, 0,
										viewRect.bottom);
							}
						}, 200);
					} else {
						spinner_pop.showAsDropDown(v, 0, 0);
					}

				}
			} else {
				spinner.startAnimation(spinner_down);
				spinner.setTag(0);
				if (spinner_pop != null && spinner_pop.isShowing()) {
					spinner_pop.dismiss();
				}
			}
			break;
		case R.id.password:
			handler.sendEmptyMessageDelayed(HANDLER_FOCUS_PASSWORD, 400);
			break;
		case R.id.layout_login_qq:
			clickLoginByThird("3");
			break;
		case R.id.layout_login_wx:
			clickLoginByThird("4");
			break;

		case R.id.loginBtn:
			String acc = account.getText().toString();
			String pwd = password.getText().toString();
			// The picker's choice for this exact account text wins. Next comes the code saved on
			// the last successful login, else empty, which lets login apply its mobile-number
			// rule.
			String platformCode = mAccPlatformCodeMap.get(acc);
			if (TextUtils.isEmpty(platformCode)) {
				platformCode = EyuPreference.I().getString(acc + "_platformCode", "");
			}
			login(acc, pwd, platformCode, false);
			break;
		case R.id.tv_change_platform:
			String accountStr = account.getText().toString();
			// With nothing stored the text is empty, so showPlatformPopup's JSON parse fails and
			// the picker opens with no entries; confirm then only closes it.
			String t = readMutiPlatformData(accountStr);
			showPlatformPopup(accountStr, t, true);
			break;
		case R.id.register:
			Intent register = new Intent(LoginActivity.this, RegisterTypeActivity.class);
			startActivity(register);
			break;
		case R.id.smslogin:
			Intent intent = new Intent(LoginActivity.this, SecurityCodeActivity.class);
			intent.putExtra("codeType", 0);
			startActivity(intent);
			break;
		case R.id.registerBtn:
			Intent intent2 = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent2);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.account) {
			handler.sendEmptyMessageDelayed(HANDLER_FOCUS_ACCOUNT, 400);
		} else if (v.getId() == R.id.password) {
			handler.sendEmptyMessageDelayed(HANDLER_FOCUS_PASSWORD, 400);
		} else if (v.getId() == R.id.scrollview) {
			hideSoftInput();
		}
		// Returning false lets the touch continue to normal handling, so the fields still get
		// cursor placement and click events.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back finishes every activity through the application, not just this one.
		EyuApplication.I.finishAllActivity();
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				clear.setVisibility(View.VISIBLE);
			} else {
				clear.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit of the account loads that account's stored password and rechecks the
			// platform link. An empty field, or no history, clears the password.
			if (s.length() > 0 && hisAccount != null) {
				password.setText(hisAccount.getPassword(s.toString()));
				checkMutiPlatform(s.toString());
			} else {
				password.setText("");
			}
		}
	};

	private void checkMutiPlatform(String acc) {
		String readMutiPlatformData = readMutiPlatformData(acc);
		// The link is visible only when login saved a multi-platform reply for this account.
		if (TextUtils.isEmpty(readMutiPlatformData)) {
			mChangePlatformTv.setVisibility(View.GONE);
		} else {
			mChangePlatformTv.setVisibility(View.VISIBLE);
		}
		String s = mAccPlatformNameMap.get(acc);
	}

	private void saveMutiPlatformData(String acc, String info) {
		EyuPreference.I().putString("muti_platform_" + acc, info);
	}

	/**
	 * Returns "" when nothing was saved for the account.
	 */
	private String readMutiPlatformData(String acc) {
		return EyuPreference.I().getString("muti_platform_" + acc, "");
	}

	private void showPlatformPopup(final String accountStr, String t,
			final boolean beforeLogin) {
		final List<String> pList = new ArrayList<String>();
		final List<String> pCodeList = new ArrayList<String>();
		try {
			// The reply's data array yields parallel name and code lists, where index i in one
			// matches index i in the other. A parse failure keeps whatever entries were read
			// before it, possibly none.
			JSONArray ja = new JSONObject(t).getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				pList.add(jo.optString("platformName"));
				pCodeList.add(jo.optString("platformCode"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.popup_platform, null);
		final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
		final PopupWindow platformPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		platformPopup.setFocusable(true);

		TextView btnCancel = (TextView) view.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				platformPopup.dismiss();
			}
		});
		TextView btnConfirm = (TextView) view.findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no entries, confirm only closes. Otherwise the wheel index picks the code
				// and name, and the account is re-read from the field.
				if (pCodeList.isEmpty()) {
					platformPopup.dismiss();
					return;
				}
				String platformCode = pCodeList.get(wheelview.getSeletedIndex());
				String platformName = pList.get(wheelview.getSeletedIndex());
				String acc = account.getText().toString();
				// beforeLogin true remembers the choice for the next loginBtn press; false closes
				// the picker and logs in at once with the chosen code.
				if (beforeLogin) {
					mAccPlatformCodeMap.put(acc, platformCode);
					mAccPlatformNameMap.put(acc, platformName);
					platformPopup.dismiss();
				} else {
					String pwd = password.getText().toString();
					platformPopup.dismiss();
					login(acc, pwd, platformCode, true);
				}
			}
		});
		wheelview.setItems(pList);
		platformPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Popup for a new password. Both fields are required, both must pass checkPassword, they must
	 * match and must differ from oldPwd before sendModifyPwd runs; each failure shows its own
	 * toast.
	 */
	private void modifyPassword(final JyUser user, final String acc, final String oldPwd) {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_modify_password, null);
		final PopupWindow passwordPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		passwordPopup.setFocusable(true);
		final EditText newPassword = (EditText) view.findViewById(R.id.new_password);
		final EditText aginPassword = (EditText) view.findViewById(R.id.agin_password);
		TextView btnCancel = (TextView) view.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				passwordPopup.dismiss();
			}
		});
		TextView btnConfirm = (TextView) view.findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String firstPwd = newPassword.getText().toString();
				String secondPwd = aginPassword.getText().toString();
				if (TextUtils.isEmpty(firstPwd) || TextUtils.isEmpty(secondPwd)) {
					Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (checkPassword(firstPwd) && checkPassword(secondPwd)) {
						if (!firstPwd.equals(secondPwd)) {
							Toast.makeText(LoginActivity.this, "两次输入的密码不一致",
									Toast.LENGTH_SHORT).show();
						} else {
							if (firstPwd.equals(oldPwd)) {
								Toast.makeText(LoginActivity.this, "新旧密码不能相同",
										Toast.LENGTH_SHORT).show();
							} else { // 都不为空并且两次输入相同，符合所有条件
								sendModifyPwd(user.getPersonid(), oldPwd, firstPwd, user, acc);
							}
						}
					} else {
						Toast.makeText(LoginActivity.this, "请输入6-20位字符",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		passwordPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 检测字符串是否符合密码要求
	 * 
	 * @param psw 待检测的密码
	 * @return 是否为6-20位字母或数字
	 */
	private boolean checkPassword(String psw) {
		// matches needs the whole string to fit, so this means 6 to 20 ASCII letters or digits.
		// "abc123" passes; "abc12" (five characters) and "abc_123" (underscore) fail.
		String regEx = "^[a-zA-Z0-9]{6,20}";
		return psw.matches(regEx);
	}

	/**
	 * EventBus delivers posted Bundles here on the main thread. Only a Bundle with isWXAuth true
	 * starts loginThird as type "4" with its OpenId and AccessToken; other Bundles are ignored.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			boolean isWXAuth = bundle.getBoolean("isWXAuth", false);
			if (isWXAuth) {
				String wxOpenId = bundle.getString("OpenId");
				String accessToken = bundle.getString("AccessToken");
				loginThird("4", wxOpenId, null, null, accessToken);
			}
		}
	}
}
