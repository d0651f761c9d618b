/*
 * Second registration step: verifies a phone number by SMS code and forwards the RegisterBean to
 * RegisterStep3Activity. Tapping the code button checks the number and asks
 * QueryPhoneActCodeManager for a code; a "000000" result starts a 90-second MyCountDownTimer that
 * keeps the button disabled and relabels it each second, and an error cancels the timer and
 * re-enables the button. The next button posts phone and code through FinalHttp to a check
 * endpoint, and only a "000000" reply stores both on the bean and moves on. Two text watchers
 * toggle the clear button with the phone field and the next button with the code field.
 */
package net.cylalix.app.country.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.PhoneActCode;
import net.cylalix.app.country.entity.RegisterBean;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.QueryPhoneActCodeManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.StringFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep2Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Null when no countdown is running; cancelCountDownTimer resets it, so onDestroy and OnError
     * can call it without checking state first.
     */
    MyCountDownTimer countDownTimer;
    private EditText etPhone, etCode;
    private Button btnNext, btnCode;
    private ImageButton btnClear,mLeftbtn;
    private RegisterBean mRegisterBean;
    private JyUser mJyUser;
    private String userType="1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_view_two);
        if(getIntent()!=null)
        {
        	mRegisterBean = (RegisterBean)getIntent().getSerializableExtra("bean");
        }
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        initUI();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops the countdown so its ticks no longer update btnCode once the activity is
    	// destroyed.
    	cancelCountDownTimer();
    }

    private void initUI() {
        btnNext = (Button) findViewById(R.id.nextBtn);
        btnCode = (Button) findViewById(R.id.codeBtn);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.securityCode);
        btnClear = (ImageButton) findViewById(R.id.clear);   
        mLeftbtn = (ImageButton)findViewById(R.id.leftBtn);
        mLeftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterStep2Activity.this.finish();
			}
		});
        btnNext.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        etPhone.addTextChangedListener(textChangeListener);
        etCode.addTextChangedListener(codeChangeListener);
    }

    private TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("--code--beforeTextChanged:" + s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("--code--onTextChanged:" + s);
            // The clear button is visible only while the phone field holds text.
            if (TextUtils.isEmpty(s)) {
                btnClear.setVisibility(View.GONE);
            } else {
                btnClear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("--code--afterTextChanged:" + s);
        }
    };
    private TextWatcher codeChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The next button is disabled and given a plain background color while the code field
            // is empty, and re-enabled with the login_btn drawable as soon as any character is
            // entered.
            if (TextUtils.isEmpty(s)) {
                btnNext.setBackgroundColor(0xff9ae580);
                btnNext.setEnabled(false);
            } else {
                btnNext.setBackgroundResource(R.drawable.login_btn);
                btnNext.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * true restores the retry label "重新获取" and re-enables the phone field and clear button; false
     * only disables and grays the button, leaving its label to the timer ticks.
     */
    private void setCodeBtnEnabled(boolean enabled) {
        if (enabled) {
            btnCode.setText("重新获取");
            btnCode.setEnabled(true);
            btnCode.setBackgroundResource(R.drawable.login_btn);
            etPhone.setEnabled(true);
            etPhone.setTextColor(0xff212121);
            btnClear.setVisibility(View.VISIBLE);
        } else {
            btnCode.setEnabled(false);
            btnCode.setBackgroundResource(R.drawable.gray_corner_btn);

        }
    }

    private void startCountDownTimer(long timer) {
        // Ticks every 1000 ms; timer is the total length in milliseconds, 90000 when called from
        // getCode.
        countDownTimer = new MyCountDownTimer(timer, 1000);
        countDownTimer.start();
        // The button stays disabled for the whole countdown and is re-enabled by onFinish.
        setCodeBtnEnabled(false);
    }

    private void cancelCountDownTimer() {
        // The null check lets this run when no timer was ever started, for example from onDestroy
        // before any code request.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void getCode(String phoneNum) {
        QueryPhoneActCodeManager codeManager = new QueryPhoneActCodeManager();
        codeManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PhoneActCode>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String msg) {
                dismissdialog();
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                }
                // Resets the button whether or not a countdown was running.
                cancelCountDownTimer();
                setCodeBtnEnabled(true);
            }

            @Override
            public void OnEnd(PhoneActCode result) {
                dismissdialog();
                if (result != null) {
                    // Only "000000" counts as sent; any other result shows its resultDesc and
                    // leaves the button enabled without a countdown.
                    if (result.getResult().equals("000000")) {
                    	startCountDownTimer(90000);
                    }
                    else
                    {
                    	Toast.makeText(getBaseContext(), result.getResultDesc(), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                	// A null result shows the failure string resource instead of a server message.
                	Toast.makeText(getBaseContext(),R.string.setting_get_phone_code_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        codeManager.getPhoneActCode(phoneNum);
    }

    private void securityValidate(final String phone, final String actCode) {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("phone", phone);
        params.put("actCode", actCode);
        params.put("platformCode","");
        http.post("https://messenger.service.example/edu_messenger/UserData/checkPhoneActCode", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                showDialog();
            }
            @Override
            public void onSuccess(String t) {
                dismissdialog();
                Log.d("--code--"+t);
                try {
                    JSONObject object = new JSONObject(t);
                    String result = object.optString("result");
                    String desc = object.optString("desc");
                    // Success needs a non-empty result equal to "000000"; only then are phone and
                    // code saved to the bean and RegisterStep3Activity started with it.
                    if (!TextUtils.isEmpty(result) && result.equals("000000")) {
                        Toast.makeText(RegisterStep2Activity.this, desc, Toast.LENGTH_SHORT).show();
                        
                        mRegisterBean.setMobile(phone);
                        mRegisterBean.setValidnum(actCode);
                        Intent mIntent = new Intent(RegisterStep2Activity.this,RegisterStep3Activity.class);
                        mIntent.putExtra("bean", mRegisterBean);
                        startActivity(mIntent);
                    } else {
                        // Falls back to a fixed wrong-code message when the server sends no desc.
                        if (TextUtils.isEmpty(desc)) {
                            Toast.makeText(RegisterStep2Activity.this, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegisterStep2Activity.this, desc, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is treated like a wrong code.
                    Toast.makeText(RegisterStep2Activity.this, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On a request failure only the dialog is dismissed and a toast shown; both fields
                // keep their text for another try.
                dismissdialog();
                Toast.makeText(RegisterStep2Activity.this, "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    protected class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 45300 ms remaining shows "45秒再获取".
            btnCode.setText((millisUntilFinished / 1000) + "秒再获取");
            // Disabled again on every tick so the button stays off for the whole countdown.
            btnCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // When time runs out the button becomes the retry button and the phone field is
            // editable again.
            setCodeBtnEnabled(true);
        }
    }
    
    /**
     * Splits the number 3-4-4 after a "+86" prefix, so 13812345678 becomes "+86  138 1234 5678";
     * non-empty input needs at least 11 characters for the substring calls.
     */
    private String formatNum(String phoneNum)
    {
    	String result = "";
    	// Null or empty input returns "".
    	if(!TextUtils.isEmpty(phoneNum))
    	{
    		String sub1 = phoneNum.substring(0,3);
    		String sub2 = phoneNum.substring(3,7);
    		String sub3 = phoneNum.substring(7,11);
    		
    		result = "+86  "+sub1+" "+sub2+" "+sub3;
    	}
    	return result;
    }

    public static PhoneActCode lastPhoneActCode;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.clear:
                etPhone.setText("");
                break;
            // An empty phone or one rejected by StringFunction.isPhoneValid gets a toast; only a
            // valid number reaches getCode.
            case R.id.codeBtn: {
                String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (!StringFunction.isPhoneValid(phone)) {
                    Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else {
                	 getCode(phone);
                }
            }
            break;
            case R.id.nextBtn:
                // Both values are trimmed before the empty checks, so input of only spaces counts
                // as empty.
                String code = etCode.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请先输入手机号，获取验证码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    securityValidate(phone, code);
                }
                break;
            default:
                break;
        }
    }
}
