/*
 * Verifies a phone number by SMS code. onCreate reads codeType, phone and platformCode from the
 * intent, and redirects at once when no phone is given. The code button asks
 * QueryPhoneActCodeManager to send a code; on success the button locks itself for a 90-second
 * countdown. The next button posts the typed code to the check endpoint, and when the code is
 * accepted, nextPage opens the screen that matches codeType and closes this one. The timer is the
 * only state kept across calls, and onDestroy cancels it.
 */
package net.cylalix.app.country.ui.reset;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.PhoneActCode;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.QueryPhoneActCodeManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.settings.BindStep1Activity;
import net.cylalix.app.country.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码验证。
 * codeType 0：短信验证码登录，验证通过后设置密码并登录（PasswordResetActivity），没有手机号时先输入手机号（PhoneInputActivity）；
 * codeType 1：绑定或更换手机号，有原手机号时先验证原手机号，然后输入新手机号（BindStep1Activity）。
 * extras: codeType、phone、platformCode
 */
public class SecurityCodeActivity extends BaseActivity implements View.OnClickListener {

    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_BIND_PHONE = 1;

    private int codeType;
    private String phone, platformCode;
    private EditText etCode;
    private Button btnCode;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing codeType counts as login.
        codeType = getIntent().getIntExtra("codeType", TYPE_LOGIN);
        phone = getIntent().getStringExtra("phone");
        platformCode = getIntent().getStringExtra("platformCode");
        // Without a phone there is nothing to verify, so the user is sent to enter one. Returning
        // before setContentView leaves the views unset, and the activity finishes right away.
        if (TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(this, codeType == TYPE_BIND_PHONE ? BindStep1Activity.class : PhoneInputActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.security_code_view);
        ((TextView) findViewById(R.id.title)).setText(codeType == TYPE_BIND_PHONE ? "验证原手机号" : "短信验证码登录");
        ((TextView) findViewById(R.id.tip)).setText("验证码将发送到以下手机号");
        ((TextView) findViewById(R.id.phoneNum)).setText(formatNum(phone));
        etCode = (EditText) findViewById(R.id.securityCode);
        btnCode = (Button) findViewById(R.id.codeBtn);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        btnCode.setOnClickListener(this);
        findViewById(R.id.nextBtn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The timer is null when no code was requested or the activity redirected. Cancelling it
        // stops ticks from touching the button after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * A number shorter than 11 characters is shown as given. Otherwise the first 11 characters are
     * grouped 3-4-4 after a +86 prefix; for example, 12345678901 becomes "+86  123 4567 8901".
     */
    private String formatNum(String phone) {
        if (phone.length() < 11) {
            return phone;
        }
        return "+86  " + phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, 11);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.codeBtn:
            getCode();
            break;
        case R.id.nextBtn:
            String code = etCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                checkCode(code);
            }
            break;
        }
    }

    /**
     * The progress dialog opens in OnStart and closes in both OnError and OnEnd. Only a result
     * code of 000000 starts the countdown. A null result gets the generic failure toast, and any
     * other code shows the server's description.
     */
    private void getCode() {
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
                if (result == null) {
                    Toast.makeText(getBaseContext(), R.string.setting_get_phone_code_fail, Toast.LENGTH_SHORT).show();
                } else if ("000000".equals(result.getResult())) {
                    startCountDown();
                } else {
                    Toast.makeText(getBaseContext(), result.getResultDesc(), Toast.LENGTH_LONG).show();
                }
            }
        });
        manager.getPhoneActCode(phone);
    }

    private void startCountDown() {
        btnCode.setEnabled(false);
        // The button stays disabled for 90 seconds with 1-second ticks. Integer division shows
        // whole seconds, so 45,300 ms left reads 45秒再获取. onFinish re-enables the button with the
        // text 重新获取.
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
    }

    /**
     * platformCode is sent as "" when absent, so the parameter is always present. A 000000 result
     * moves on; any other result shows its desc, or the default wrong-code text when desc is
     * empty. An unparsable body also gets that default, and a transport failure gets a separate
     * try-later message.
     */
    private void checkCode(final String actCode) {
        AjaxParams params = new AjaxParams();
        params.put("phone", phone);
        params.put("actCode", actCode);
        params.put("platformCode", platformCode == null ? "" : platformCode);
        new FinalHttp().post(HttpActions.CHECKPHONEACTCODE, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onSuccess(String t) {
                dismissdialog();
                try {
                    JSONObject object = new JSONObject(t);
                    if ("000000".equals(object.optString("result"))) {
                        nextPage(actCode);
                    } else {
                        String desc = object.optString("desc");
                        Toast.makeText(SecurityCodeActivity.this, TextUtils.isEmpty(desc) ? "验证码错误，请重新输入" : desc,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(SecurityCodeActivity.this, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dismissdialog();
                Toast.makeText(SecurityCodeActivity.this, "验证失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * For binding, only the verified phone goes to BindStep1Activity. For login, the phone, the
     * accepted code and platformCode go to PasswordResetActivity. Finishing here means back does
     * not return to a code screen that has already been used.
     */
    private void nextPage(String actCode) {
        Intent intent;
        if (codeType == TYPE_BIND_PHONE) {
            intent = new Intent(this, BindStep1Activity.class);
            intent.putExtra("phone", phone);
        } else {
            intent = new Intent(this, PasswordResetActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("actCode", actCode);
            intent.putExtra("platformCode", platformCode);
        }
        startActivity(intent);
        finish();
    }
}
