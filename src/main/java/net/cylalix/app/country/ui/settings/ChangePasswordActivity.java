/*
 * Lets the user set a new password, typed twice, and submit it. onCreate opens the keyboard on the
 * first field after 200 ms. onClick checks that both fields are filled and equal, that the
 * password differs from the "pwd" extra, and that it is 6 to 20 characters long. It then hands the
 * person id, the stored password and the new password to ChangePwdManager. On a "000000" response,
 * the account history entry is rewritten with the new password, the stored preference password is
 * updated and the screen closes.
 */
package net.cylalix.app.country.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AccountHistory;
import net.cylalix.app.country.entity.BaseResponse;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.service.IMPushService;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.ChangePwdManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.LoginActivity;
import net.cylalix.app.country.utils.InputMethodUtil;
import net.cylalix.app.country.utils.ToastUtil;

public class ChangePasswordActivity extends BaseActivity implements
		OnClickListener {

	private TextView title;
	private ImageButton leftBtn;
	private EditText pwdEt;
	private EditText pwd1Et;
	private String pwd;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.setting_change_pwd);
		initTitle();

		pwdEt = (EditText) findViewById(R.id.et_pwd);
		pwd1Et = (EditText) findViewById(R.id.et_pwd1);
		InputMethodUtil.showInputMethod(this, pwdEt, 200L);
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.label_settings_change_pwd);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// pwd is a field because the response callback and changePwdSuc read it after this method
		// returns.
		pwd = pwdEt.getText().toString();
		String pwd1 = pwd1Et.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(getBaseContext(), R.string.setting_pwd_empty,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd1)) {
			Toast.makeText(getBaseContext(), R.string.setting_pwd1_empty,
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(pwd, pwd1)) {
			Toast.makeText(getBaseContext(), R.string.setting_pwd_not_equal,
					Toast.LENGTH_SHORT).show();
		} else {
			// The old password for this comparison comes from the launching intent, not from the
			// preferences used in the request below.
			String oldPwd = getIntent().getStringExtra("pwd");

			if (pwd.equals(oldPwd)) {
				Toast.makeText(getBaseContext(), "新旧密码不能相同",
						Toast.LENGTH_SHORT).show();
			} else {
				// Length is checked only on the first field, which by now equals the second; 5 or
				// 21 characters are rejected, while 6 and 20 pass.
				if(pwd.length()<6||pwd.length()>20){
				    ToastUtil.showToast(this, "请输入6-20位字符,可使用字母、数字或符号的组合");
				}else{
				    ChangePwdManager changePwdMgr = new ChangePwdManager();
                    changePwdMgr.setOnWebLoadListener(new OnWebLoadListener<BaseResponse>() {
                        @Override
                        public void OnStart() {
                            showDialog();
                        }

                        @Override
                        public void OnError(String error) {
                            // Empty error text keeps the progress dialog up with no message.
                            if (!TextUtils.isEmpty(error)) {
                                dismissdialog();
                                Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void OnEnd(BaseResponse result) {
                            dismissdialog();
                            if (result != null) {
                                // Any code other than "000000", or a null response, shows the same
                                // generic failure text.
                                if (result.getResult().equals("000000")) {
                                    Toast.makeText(getBaseContext(), R.string.setting_pwd_succeed, Toast.LENGTH_SHORT).show();
                                    // changePwdSuc runs before setPwd, so the preference still
                                    // holds the old password at that point; the method itself uses
                                    // only the pwd field and the account name.
                                    changePwdSuc();
                                    EyuPreference.I().setPwd(pwd);
                                    finish();
                                } else {
                                    Toast.makeText(getBaseContext(), R.string.setting_pwd_fail, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getBaseContext(), R.string.setting_pwd_fail, Toast.LENGTH_SHORT).show();
                            }

                        }

                    });
                    // The current password sent is the one stored in preferences.
                    changePwdMgr.changePwd(EyuPreference.I().getPersonId(), EyuPreference.I().getPwd(), pwd);
				}

			}
		}
	}

	/**
	 * Replaces the history entry for the current account by removing it and saving it again with
	 * the new password and the cached user; both the user and the history object must already be
	 * in the cache.
	 */
	void changePwdSuc() {
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		AccountHistory mAccountHistory = (AccountHistory) EyuApplication.I
				.readObject("acc.history");
		mAccountHistory.remove(EyuPreference.I().getAccount());
		mAccountHistory.save(EyuPreference.I().getAccount(), pwd, jyUser);
	}

	private void logOut() {
		// 中止IM进程所有操作
		IMConnectorManager.getInstance().quit();
		// 关闭IM后台推送服务
		stopService(new Intent(this, IMPushService.class));

		EyuPreference.I().setIfHasLogin(false);
		EyuPreference.I().putLong("proCheckTime", 0L);

		EyuApplication.I.delCache("eyu.organize");
		EyuApplication.I.finishAllActivity();
		Intent intent = new Intent(ChangePasswordActivity.this,
				LoginActivity.class);
		startActivity(intent);
	}
}
