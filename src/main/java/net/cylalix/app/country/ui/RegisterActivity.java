/*
 * Collects identity, phone, SMS code, account and password on one screen. The code button checks
 * the phone, asks the server for an SMS code, and then locks itself for a 90-second countdown. The
 * next button validates every field in order and posts a RegisterBean. A successful reply sends
 * the account and password to LoginActivity and closes this screen. Both network calls report
 * through OnWebLoadListener callbacks that open and close the loading dialog.
 */
package net.cylalix.app.country.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.PhoneActCode;
import net.cylalix.app.country.entity.RegisterBean;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.QueryPhoneActCodeManager;
import net.cylalix.app.country.manager.RegisterManager;
import net.cylalix.app.country.ui.register.RegisterTypeActivity;
import net.cylalix.app.country.utils.StringFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号快速注册（基础教育）：选择身份，验证手机号，设置账号和密码，注册成功后回到登录页自动登录
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This terms page opens in VerifyRealNameContractActivity and is passed as the "url" extra.
     */
    private static final String TERMS_URL = "http://terms.example/touch/service/Service_terms.html";

    private RadioGroup rgUserType;
    private EditText etPhone, etCode, etName, etPwd;
    private CheckBox cbContract;
    private Button btnCode;
    /**
     * Set only when a code request succeeds; onDestroy cancels it so ticks stop touching the
     * button after the screen is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_view);
        rgUserType = (RadioGroup) findViewById(R.id.rg_usertype);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.securityCode);
        etName = (EditText) findViewById(R.id.et_name);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        cbContract = (CheckBox) findViewById(R.id.verify_contract_accept);
        btnCode = (Button) findViewById(R.id.codeBtn);
        ((TextView) findViewById(R.id.title)).setText("手机号注册");
        findViewById(R.id.leftBtn).setOnClickListener(this);
        findViewById(R.id.tv_read_contract).setOnClickListener(this);
        findViewById(R.id.nextBtn).setOnClickListener(this);
        btnCode.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.tv_read_contract:
            Intent intent = new Intent(this, VerifyRealNameContractActivity.class);
            intent.putExtra("url", TERMS_URL);
            startActivity(intent);
            break;
        case R.id.codeBtn:
            String phone = etPhone.getText().toString().trim();
            // The phone is checked locally first, so no request is made for an invalid number.
            if (!StringFunction.isPhoneValid(phone)) {
                Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            } else {
                getCode(phone);
            }
            break;
        case R.id.nextBtn:
            register();
            break;
        }
    }

    /**
     * Maps the checked radio button to the server's usertype code: parent gives "2", student gives
     * "0", and any other button, or none checked, gives "1".
     */
    private String userType() {
        int checked = rgUserType.getCheckedRadioButtonId();
        if (checked == R.id.rb_parent) {
            return "2";
        } else if (checked == R.id.rb_student) {
            return "0";
        }
        return "1";
    }

    private void register() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String account = etName.getText().toString().trim();
        // Only the password is left untrimmed, so leading or trailing spaces count toward its 6 to
        // 20 characters.
        String pwd = etPwd.getText().toString();
        // Checks run in this order and only the first failure is shown; a request is sent only
        // when phone, code, account, password length and the terms box all pass.
        if (!StringFunction.isPhoneValid(phone)) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (!StringFunction.isAccountValid(account)) {
            Toast.makeText(this, "请输入正确的账号格式(长度6-20位，字母、数字、下划线)", Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            Toast.makeText(this, "请输入6-20位字符,可使用字母、数字或符号的组合", Toast.LENGTH_SHORT).show();
        } else if (!cbContract.isChecked()) {
            Toast.makeText(this, "您未同意服务协议, 请选择", Toast.LENGTH_SHORT).show();
        } else {
            final RegisterBean bean = new RegisterBean();
            // Registration from this screen is always base education.
            bean.setEdu_type(RegisterTypeActivity.BASE_EDU);
            bean.setUsertype(userType());
            bean.setMobile(phone);
            bean.setValidnum(code);
            bean.setAccount(account);
            bean.setPassword(pwd);
            RegisterManager manager = new RegisterManager();
            // The listener is set before register(bean) so the start and end callbacks are in
            // place; the bean is final because OnEnd reads its account and password.
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {
                    showDialog("正在注册");
                }

                @Override
                public void OnError(String error) {
                    dismissdialog();
                    Toast.makeText(RegisterActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnEnd(String result) {
                    dismissdialog();
                    // An empty reply, a reply that is not JSON, and a result other than "000000"
                    // all end in a failure toast; only "000000" counts as success.
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        if ("000000".equals(json.optString("result"))) {
                            Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                            // CLEAR_TOP with SINGLE_TOP returns to an existing LoginActivity in
                            // the task, closing the screens above it, and delivers this intent
                            // with the account and password extras to that instance instead of
                            // creating a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("account", bean.getAccount());
                            intent.putExtra("password", bean.getPassword());
                            startActivity(intent);
                            finish();
                        } else {
                            // The server's desc is shown when it is present, otherwise a generic
                            // failure text.
                            String desc = json.optString("desc");
                            Toast.makeText(RegisterActivity.this, TextUtils.isEmpty(desc) ? "注册失败" : desc,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            manager.register(bean);
        }
    }

    /**
     * Requests an SMS code for the phone; on a "000000" result it starts the resend countdown,
     * otherwise it shows the failure string or the server's description.
     */
    private void getCode(String phone) {
        QueryPhoneActCodeManager manager = new QueryPhoneActCodeManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PhoneActCode>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                Toast.makeText(getBaseContext(), R.string.setting_get_phone_code_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(PhoneActCode result) {
                dismissdialog();
                // A null parsed result is treated like a network error.
                if (result == null) {
                    Toast.makeText(getBaseContext(), R.string.setting_get_phone_code_fail, Toast.LENGTH_SHORT).show();
                } else if ("000000".equals(result.getResult())) {
                    btnCode.setEnabled(false);
                    // With 90000 ms and 1000 ms ticks, the label counts down whole seconds from
                    // about 90. The button stays disabled until onFinish re-enables it with the
                    // retry text, which also keeps a second request from starting mid-countdown.
                    countDownTimer = new CountDownTimer(90000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCode.setText((millisUntilFinished / 1000) + "秒再获取");
                        }

                        @Override
                        public void onFinish() {
                            btnCode.setEnabled(true);
                            btnCode.setText("重新获取");
                        }
                    }.start();
                } else {
                    Toast.makeText(getBaseContext(), result.getResultDesc(), Toast.LENGTH_LONG).show();
                }
            }
        });
        manager.getPhoneActCode(phone);
    }
}
