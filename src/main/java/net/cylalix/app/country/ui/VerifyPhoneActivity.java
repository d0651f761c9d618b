/*
 * Second step of identity verification. It takes the name, ID number and user type from the
 * launching Intent, lets the user request an SMS code for a phone number, then submits the phone,
 * the code and those identity fields to a validation endpoint. A 90-second CountDownTimer locks
 * the code button between requests. The activity reports RESULT_CANCELED until validation returns
 * result 000000, then sets RESULT_OK and finishes. When the static lastPhoneActCode is set, it
 * adds a client-side expiry check before submission.
 */
package net.cylalix.app.country.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.PhoneActCode;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.utils.StringFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText etPhone, etCode;
	private Button btnNext;
	private TextView tv_Contract;// 网络协议
	private CheckBox mVerify_contract_accept;// 网络协议后面酌选框
	private Button btnCode;
	private String et_name;
	private String et_id_card;
	private String et_user_school;
	private int tv_user_type;
	private String platformCode;
	private JyUser mJyUser;
	private String userType = "1";
	/**
	 * Static, so every instance of this screen shares it. When it is non-null, saveYXJUser checks
	 * its expiry, and a successful validation clears it.
	 */
	public static PhoneActCode lastPhoneActCode;// 上一次获取到的短信

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone);
		et_name = this.getIntent().getStringExtra("et_name");
		et_id_card = this.getIntent().getStringExtra("et_id_card");
		et_user_school = this.getIntent().getStringExtra("et_user_school");
		// Falls back to 5 when the extra is missing, the same default user type the real-name
		// screen starts with.
		tv_user_type = this.getIntent().getIntExtra("tv_user_type", 5);
		// The stored user supplies the session id and login account that saveYXJUser sends, so
		// submission needs a user saved under eyu.user.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initUI();
	}

	private void initUI() {
		btnNext = (Button) findViewById(R.id.nextBtn);
		btnCode = (Button) findViewById(R.id.codeBtn);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.securityCode);
		tv_Contract = (TextView) findViewById(R.id.tv_read_contract);
		mVerify_contract_accept = (CheckBox) findViewById(R.id.verify_contract_accept);
		btnNext.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		tv_Contract.setOnClickListener(this);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		etPhone.addTextChangedListener(textChangeListener);
		etCode.addTextChangedListener(codeChangeListener);
		btnCode.setText("获取验证码");
		// Default result, so leaving by back or by the left button reports cancellation. Only a
		// successful validation overwrites it with RESULT_OK.
		setResult(RESULT_CANCELED);
	}

	/**
	 * Drives the code button's countdown label and hands control back to setCodeBtnEnabled(true)
	 * when time runs out.
	 */
	protected class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division of the remaining milliseconds, so 45500 ms left shows 45秒再获取.
			// Disabling on every tick keeps the button locked for the whole period.
			btnCode.setText(millisUntilFinished / 1000 + "秒再获取");
			btnCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			setCodeBtnEnabled(true);
		}

	}

	MyCountDownTimer countDownTimer;

	/**
	 * Enabling also restores the phone field and its text colour. Disabling only greys the button
	 * and leaves the label to the timer's ticks.
	 */
	private void setCodeBtnEnabled(boolean enabled) {
		if (enabled) {
			btnCode.setText("重新获取");
			btnCode.setEnabled(true);
			btnCode.setBackgroundResource(R.drawable.login_btn);
			etPhone.setEnabled(true);
			etPhone.setTextColor(0xFF212121);
		} else {
			btnCode.setEnabled(false);
			btnCode.setBackgroundResource(R.drawable.gray_corner_btn);
		}
	}

	/**
	 * Ticks once a second for timer milliseconds and greys the code button until onFinish enables
	 * it again.
	 */
	private void startCountDownTimer(long timer) {
		countDownTimer = new MyCountDownTimer(timer, 1000);
		countDownTimer.start();
		setCodeBtnEnabled(false);
	}

	/**
	 * Null-checked so that both onDestroy and a failed request can call it. Clearing the reference
	 * lets a later start create a fresh timer.
	 */
	private void cancelCountDownTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling first stops onTick from touching views after the activity is gone.
		cancelCountDownTimer();
		super.onDestroy();
	}

	/**
	 * Posts the phone number to the SMS-code endpoint. The callback shows and hides the progress
	 * dialog and, on success, starts the 90-second lock.
	 */
	private void getSecurityCode(String phone) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		http.post("http://api.verify.example/edu_messenger/cert/sendPhoneVerifyCode", params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						showDialog();

					}

					@Override
					public void onSuccess(String t) {
						dismissdialog();
						Log.d("phoneActCode:" + t);

						try {
							JSONObject jsonObject = new JSONObject(t);
							String result = jsonObject.optString("result");
							// Only result 000000 starts the 90000 ms countdown and moves focus to
							// the code field. Any other value leaves the button usable.
							if (!TextUtils.isEmpty(result)
									&& result.equals("000000")) {
								startCountDownTimer(90000);
								etCode.requestFocus();
							}
							String resultCode = jsonObject
									.optString("resultCode");
							String resultDesc = jsonObject
									.optString("resultDesc");
							// Checked independently of result, so a resultCode of 400 shows the
							// server's resultDesc as a toast.
							if (!TextUtils.isEmpty(resultCode)
									&& resultCode.equals("400")) {
								toast(resultDesc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast("获取验证码失败，请重新获取");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On a transport failure, hides the dialog, drops any running timer and
						// enables the button again so the user can retry at once.
						toast("获取验证码失败，请重新获取");
						dismissdialog();
						cancelCountDownTimer();
						setCodeBtnEnabled(true);
					}
				});
	}

	/**
	 * Formats an 11-digit mobile number as +86 followed by 3-4-4 groups, so 13812345678 becomes
	 * "+86  138 1234 5678". Empty input gives "", and input shorter than 11 characters makes
	 * substring throw.
	 */
	private String formatNum(String mobile) {
		String s = "";
		if (!TextUtils.isEmpty(mobile)) {
			s = "+86  " + mobile.substring(0, 3) + " " + mobile.substring(3, 7)
					+ " " + mobile.substring(7, 11);
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.clear:
			etPhone.setText("");
			break;
		// Empty and malformed numbers are stopped here with a toast before any request is sent.
		case R.id.codeBtn:
			String phone = etPhone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				toast("手机号不能为空");
				return;
			}
			if (!StringFunction.isPhoneValid(phone)) {
				toast("请输入正确手机号");
				return;
			}
			getSecurityCode(phone);
			break;
		case R.id.nextBtn:
			// Checks run in the order phone, code, agreement checkbox. The first one that fails
			// shows its toast and leaves the switch via break.
			String secCode = etCode.getText().toString().trim();
			String secPhone = etPhone.getText().toString().trim();
			if (TextUtils.isEmpty(secPhone)) {
				toast("请先输入手机号，获取验证码");
				break;
			}
			if (TextUtils.isEmpty(secCode)) {
				toast("验证码不能为空");
				break;
			}
			
			if (!mVerify_contract_accept.isChecked()) {				
				toast("您未同意服务协议, 请选择");
				break;
			}
			
			saveYXJUser(secPhone, secCode.trim());

			break;
		case R.id.tv_read_contract:
			Intent intent = new Intent(this, VerifyRealNameContractActivity.class);
			// Passes the agreement page address to the contract screen through the url extra.
			intent.putExtra("url", "http://pages.contract.example/nation_statics_dev/touch/service/Service_protocol.html");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Only logs each edit to the phone field and changes no state.
	 */
	private TextWatcher textChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("--code--onTextChanged:" + s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("--code--beforeTextChanged:" + s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("--code--afterTextChanged:" + s);
		}

	};

	private TextWatcher codeChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the next button disabled with a flat colour while the code field is empty, and
			// restores the normal drawable once any character is typed.
			if (TextUtils.isEmpty(s)) {
				btnNext.setBackgroundColor(0xFF9AE580);
				btnNext.setEnabled(false);
			} else {
				btnNext.setBackgroundResource(R.drawable.login_btn);
				btnNext.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	// 吐司
	protected void toast(String message) {
		// Inflates the toast_yunxiaojia layout on every call and shows it in a Toast without
		// setting a duration.
		View v = LayoutInflater.from(this).inflate(R.layout.toast_yunxiaojia,
				null);
		Toast toast = new Toast(this);
		toast.setView(v);
		TextView tv = (TextView) v.findViewById(R.id.toast_text);
		tv.setText(message);
		toast.show();
	}

	private void saveYXJUser(String phone, String code) {
		// Rejects submission once the current time passes the stored code's getValid() value plus
		// 210000 ms (210 s). With no stored code the check is skipped.
		if (lastPhoneActCode != null) {
			// 上次获取的验证码已超时
			if (System.currentTimeMillis() > (lastPhoneActCode
					.getUserPhoneInfo().getValid() + 210000)) {
				Toast.makeText(getBaseContext(), "验证码已过期",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// The request body combines the typed phone and code with the identity fields from the
		// Intent and the stored user's session id and account. A JSONException here is only
		// printed, so the request still goes out with whatever fields were added.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("usessionid", mJyUser.getUsessionid());
			jsonObject.put("verifyCode", code);
			jsonObject.put("phone", phone);
			jsonObject.put("name", et_name);
			jsonObject.put("idCardNo", et_id_card);
			jsonObject.put("userIdentity", tv_user_type);
			jsonObject.put("orgCode", "1142005562");
			jsonObject.put("loginAccount", mJyUser.getAccount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				// A null response, an unparseable response and any result other than 000000 all
				// end in a toast. Only 000000 reports RESULT_OK, finishes and clears
				// lastPhoneActCode.
				if (result != null) {
					JSONObject jsonResult = null;
					try {
						jsonResult = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonResult != null) {
						String codeResult = jsonResult.optString("result");
						if ("000000".equals(codeResult)) {
							setResult(RESULT_OK);
							finish();
							lastPhoneActCode = null;
						}else {
							toast(jsonResult.optString("desc"));
						}
					} else {
						toast("验证失败");
					}
				} else {
					toast("验证失败");
				}
			}
		});
		manager.startJsonLoad("http://api.verify.example/edu_messenger/cert/validateUser", jsonObject);
	}

}
