/*
 * First step of identity verification. It collects a Chinese name, an 18-character ID number, a
 * user type picked from a bottom action-sheet dialog, and a school. It validates them and then
 * starts VerifyPhoneActivity for a result. The dialog's type buttons share this activity's onClick
 * with the form, and each one stores its code in userType. When the phone step returns RESULT_OK,
 * this activity also finishes with RESULT_OK, passing success up to whoever launched it.
 */
package net.cylalix.app.country.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.country.R;
import net.cylalix.app.country.utils.StringUtil;

public class VerifyRealNameActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_name, et_id_card, et_user_school;
	private TextView tv_user_type;
	private Dialog expandDialog;
	/**
	 * Code sent as the tv_user_type extra. The value 5 matches the 其他 button and is used until a
	 * type is chosen.
	 */
	private int userType = 5;
	/**
	 * Request code that onActivityResult matches to recognise the phone step's result.
	 */
	private static final int ACTIVITYRESULT_REALNAME = 112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_real_name);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.btn_verify_next).setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_id_card = (EditText) findViewById(R.id.et_id_card);
		et_user_school = (EditText) findViewById(R.id.et_user_school);
		tv_user_type = (TextView) findViewById(R.id.tv_user_type);
		tv_user_type.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.tv_user_type:
			showExpandDialog();
			break;
		case R.id.btn_verify_next: {
			// Validation stops at the first failing field, in the order name, ID, type label,
			// school. The name must be 2 to 10 characters and pass StringUtil.isAllChinese.
			String result = et_name.getText().toString().trim();
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
			} else if (result.length() < 2 || result.length() > 10
					|| !StringUtil.isAllChinese(result)) {
				Toast.makeText(this, "请输入2~10位中文姓名", Toast.LENGTH_SHORT)
						.show();
			} else if (!is18ByteIdCard(et_id_card.getText().toString().trim())) {
				Toast.makeText(this, "请输入正确输入身份证号码", Toast.LENGTH_LONG)
						.show();
			} else if (TextUtils.isEmpty(tv_user_type.getText().toString()
					.trim())) {
				Toast.makeText(this, "请选择用户类型", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(et_user_school.getText().toString()
					.trim())) {
				Toast.makeText(this, "请输入学校", Toast.LENGTH_LONG).show();
			} else {
				// Every field passed on is trimmed, and the ID has already passed is18ByteIdCard.
				Intent intent = new Intent(this, VerifyPhoneActivity.class);
				intent.putExtra("et_name", et_name.getText().toString().trim());
				intent.putExtra("et_id_card", et_id_card.getText().toString()
						.trim());
				intent.putExtra("tv_user_type", userType);
				intent.putExtra("et_user_school", et_user_school.getText()
						.toString().trim());
				startActivityForResult(intent, ACTIVITYRESULT_REALNAME);
			}

		}
			break;
		// The type buttons exist only in the dialog, so these cases run only after
		// showExpandDialog has created expandDialog.
		case R.id.btn_type0:
			setUserType(0, "教师");
			break;
		case R.id.btn_type1:
			setUserType(1, "学生");
			break;
		case R.id.btn_type2:
			setUserType(2, "家长");
			break;
		case R.id.btn_type3:
			setUserType(3, "学校工作人员");
			break;
		case R.id.btn_type4:
			setUserType(4, "机构工作人员");
			break;
		case R.id.btn_type5:
			setUserType(5, "其他");
			break;
		}
	}

	/**
	 * 验证18位身份证号码是否合法
	 */
	public static boolean is18ByteIdCard(String IDStr) {
		// The pattern requires 6 digits, a year starting 19 or 20 plus 2 digits, month 01-12, day
		// 01-31, 3 digits, and a final digit, X or x. With the length fixed at 18, that final
		// character is always present. For example, 123456200112311234 passes, while
		// 123456180012311234 fails on the 18 century.
		if (IDStr.length() != 18) {
			return false;
		}
		String regex = "^(\\d{6})(19|20)(\\d{2})(1[0-2]|0[1-9])"
				+ "(0[1-9]|[1-2][0-9]|3[0-1])(\\d{3})(\\d|X|x)?$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(IDStr);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}

	private void setUserType(int code, String result) {
		userType = code;
		tv_user_type.setText(result);
		// Closing the sheet here means each pick both updates the label and returns the user to
		// the form.
		expandDialog.dismiss();
	}

	private void showExpandDialog() {
		expandDialog = new Dialog(this, R.style.ActionSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.choose_usertype_expand_dialog, null);
		// The oversized minimum width stretches the sheet across the whole window.
		layout.setMinimumWidth(10000);
		layout.findViewById(R.id.btn_type0).setOnClickListener(this);
		layout.findViewById(R.id.btn_type1).setOnClickListener(this);
		layout.findViewById(R.id.btn_type2).setOnClickListener(this);
		layout.findViewById(R.id.btn_type3).setOnClickListener(this);
		layout.findViewById(R.id.btn_type4).setOnClickListener(this);
		layout.findViewById(R.id.btn_type5).setOnClickListener(this);
		Window window = expandDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = -1000;
		// Bottom gravity anchors the sheet to the bottom of the screen. Touching outside it
		// cancels the sheet without changing userType.
		wl.gravity = Gravity.BOTTOM;
		expandDialog.onWindowAttributesChanged(wl);
		expandDialog.setCanceledOnTouchOutside(true);
		expandDialog.setContentView(layout);
		expandDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ACTIVITYRESULT_REALNAME == requestCode) {
			// Only success is forwarded. A cancelled phone step leaves this form open for edits.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
