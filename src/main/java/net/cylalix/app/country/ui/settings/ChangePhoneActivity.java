/*
 * Checks that the user knows the full phone number bound to the account before moving on to a
 * security code step. The number from the "phone" extra is shown masked. onClick validates the
 * format of the typed number and, if it matches the bound one exactly, opens SecurityCodeActivity
 * with codeType 1 and that number, then closes this screen.
 */
package net.cylalix.app.country.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.reset.SecurityCodeActivity;
import net.cylalix.app.country.utils.StringFunction;
import net.cylalix.app.country.utils.ToastUtil;

public class ChangePhoneActivity extends BaseActivity implements
		OnClickListener {

	private Button leftBtn;
	private EditText et_phone;
	private TextView tv_phone;
	private String orgPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		orgPhone = getIntent().getStringExtra("phone");
		// Hides the four characters at indexes 3 to 6, so 13812345678 shows as 138****5678; the
		// extra must be present and at least 7 characters long.
		String t_phone = orgPhone.substring(0, 3) + "****"
				+ orgPhone.substring(7, orgPhone.length());
		 et_phone = (EditText) findViewById(R.id.et_phone);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(t_phone);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.requestFocus();
		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.btn_verification).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_verification:
			String phone = et_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(getBaseContext(), R.string.setting_phone_empty,
						Toast.LENGTH_SHORT).show();
			} else if (!StringFunction.isPhoneValid(phone)) {
				Toast.makeText(getBaseContext(), R.string.setting_phone_validate,
						Toast.LENGTH_SHORT).show();
			} else if (orgPhone.equals(phone)) {
				ToastUtil.showToast(this, "验证成功");
				Intent intent = new Intent(this,SecurityCodeActivity.class);
				intent.putExtra("codeType", 1);
				intent.putExtra("phone", orgPhone);
				startActivity(intent);
				finish();
			}else {
				ToastUtil.showToast(this, "验证失败");
			}
			break;
		default:
			break;
		}
	}
}
