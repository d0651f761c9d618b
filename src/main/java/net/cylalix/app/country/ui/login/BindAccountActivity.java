/*
 * Links a third-party login identity to an existing account. The user types an account and
 * password, which are checked for emptiness and then sent with the login type and third-party id
 * in a bind request. The request reports through a listener in start, error or end order, showing
 * and dismissing a progress dialog around it. On success the screen returns to the login screen
 * with the account and password as extras and closes itself. Otherwise it shows the server's
 * message or a generic failure toast.
 */
package net.cylalix.app.country.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.R;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.LoginThirdBindManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ/微信登录时该第三方账号还没有绑定：输入已有账号和密码完成绑定，然后用该账号登录。
 * extras: LoginType（"3" QQ，"4" 微信）、ThirdUid、WXToken
 */
public class BindAccountActivity extends BaseActivity implements View.OnClickListener {

    private EditText mAccount, mPassword;
    /**
     * Both values are read once from the launching intent and sent unchanged with the bind
     * request.
     */
    private String mLoginType, mThirdUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_account_view);
        mLoginType = getIntent().getStringExtra("LoginType");
        mThirdUid = getIntent().getStringExtra("ThirdUid");
        // Only the code "3" gets the first label; any other value, including a missing extra, gets
        // the second.
        String name = "3".equals(mLoginType) ? "QQ" : "微信";
        ((TextView) findViewById(R.id.tip)).setText("该" + name + "号还没有绑定账号，请输入已有账号和密码进行绑定，绑定后可以直接用" + name + "登录");
        mAccount = (EditText) findViewById(R.id.account);
        mPassword = (EditText) findViewById(R.id.password);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        findViewById(R.id.bindBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.bindBtn:
            String acc = mAccount.getText().toString().trim();
            // Only the account is trimmed; the password keeps any spaces exactly as typed.
            String pwd = mPassword.getText().toString();
            // The account is checked first, so when both fields are empty only the account toast
            // appears.
            if (TextUtils.isEmpty(acc)) {
                Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                bind(acc, pwd);
            }
            break;
        }
    }

    private void bind(final String acc, final String pwd) {
        LoginThirdBindManager manager = new LoginThirdBindManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                // The progress dialog shown here is dismissed first thing in both the error and
                // the end callbacks.
                showDialog("正在绑定");
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                Toast.makeText(BindAccountActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                // An empty reply counts as failure.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(BindAccountActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // Only the exact result code compared here counts as success. Any other value,
                    // or a missing field, goes to the message branch.
                    if ("000000".equals(json.optString("result"))) {
                        Toast.makeText(BindAccountActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                        // 回到登录页，由它用该账号登录
                        Intent intent = new Intent(BindAccountActivity.this, LoginActivity.class);
                        // CLEAR_TOP with SINGLE_TOP brings back an existing login screen and
                        // closes the screens above it. If that instance is reused rather than
                        // recreated, the extras reach it through onNewIntent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("account", acc);
                        intent.putExtra("password", pwd);
                        startActivity(intent);
                        finish();
                    } else {
                        // The message falls back from desc to resultMsg, then to the generic
                        // failure text when both are empty.
                        String desc = json.optString("desc", json.optString("resultMsg"));
                        Toast.makeText(BindAccountActivity.this, TextUtils.isEmpty(desc) ? "绑定失败" : desc,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON also counts as failure.
                    Toast.makeText(BindAccountActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Three arguments are passed as null because this screen has no values for them. The
        // listener must be set before this call so that the start callback is caught.
        manager.sendBind(mLoginType, mThirdUid, null, acc, pwd, null, null);
    }
}
