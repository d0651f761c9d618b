/*
 * Sets a new password for a phone number and then logs in with it. The phone, actCode and
 * platformCode arrive as Intent extras and are kept across recreation through the saved-instance
 * bundle. Next validates the two entries and modifyPwd posts the reset; only a "000000" reply
 * leads to login. login posts the credentials, stores the returned account data and the resolved
 * user type in EyuPreference, records the account in history and opens MainActivity.
 */
package net.cylalix.app.country.ui.reset;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AccountHistory;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.MainActivity;
import net.cylalix.app.country.ui.UserType;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView title, tip;
	private ImageButton leftBtn;
	private Button nextBtn;
	private TextView phoneNum;
	private EditText password1, password2;
	/**
	 * Read from the Intent in initUI and reused as the username, reset code and platform code in
	 * both requests.
	 */
	private String phone, actCode,platformCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd_view);
		initUI();
	}
	
	private void initUI(){
		phone = getIntent().getStringExtra("phone");
		actCode = getIntent().getStringExtra("actCode");
		platformCode = getIntent().getStringExtra("platformCode");
		
		title = (TextView) findViewById(R.id.title);
		title.setText("设置密码");
		
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		
		tip = (TextView) findViewById(R.id.tip);
		SpannableString spanString = new SpannableString("设置密码后，你可以用手机号+密码登录，请牢记");
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.green));
		// Colours the characters at indexes 10 through 15 green (the end index 16 is exclusive), a
		// six-character range of the tip text.
		spanString.setSpan(span, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tip.setText(spanString);
		
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		// The phone is shown in grouped form, but the requests send the raw phone value.
		phoneNum.setText(formatNum(phone));
		
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving these lets onRestoreInstanceState, which runs after onCreate, put the values back
		// when the activity is recreated.
		outState.putString("phone", phone);
		outState.putString("actCode", actCode);
		outState.putString("platformCode", platformCode);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		phone = savedInstanceState.getString("phone");
		actCode = savedInstanceState.getString("actCode");
		platformCode = savedInstanceState.getString("platformCode");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Expects an 11-character number: "13812345678" becomes "+86  138 1234 5678", with two spaces
	 * after the prefix. A null or empty phone gives an empty string. A non-empty value shorter
	 * than 11 characters makes substring throw StringIndexOutOfBoundsException.
	 */
	private String formatNum(String phone){
		String result = "";
		if(!TextUtils.isEmpty(phone))
			result = "+86  " + phone.substring(0, 3)+ " " 
						+ phone.substring(3, 7) + " " + phone.substring(7, 11);
		return result;
	}
	
	//修改密码
	private void modifyPwd(){
		// Sends the new password from the first field; onClick has already checked that it matches
		// the second.
		AjaxParams params = new AjaxParams();
		params.put("username", phone);
		params.put("newpassword", password1.getText().toString());
		params.put("actCode",actCode);
		params.put("platformCode",platformCode);
		FinalHttp fh = new FinalHttp();
		fh.post("http://open.platform.example/edu_messenger/UserData/resetPassWord", params,new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				showDialog();
			}
			
			@Override
			public void onSuccess(String t) {
				Log.d(t);
				dismissdialog();
				// An empty reply only dismisses the dialog.
				if(!TextUtils.isEmpty(t)){
					try {
						JSONObject jo = new JSONObject(t);
						if(jo != null){
							String res = jo.optString("result");
							// Any result other than "000000" shows the server's desc, or a generic
							// failure text when desc is empty.
							if(!TextUtils.isEmpty(res) && res.equals("000000"))
								login();
							else{
								String des = jo.optString("desc");
								Toast.makeText(PasswordResetActivity.this, TextUtils.isEmpty(des)?"修改密码失败":des, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PasswordResetActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(PasswordResetActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void login(){
		AjaxParams params = new AjaxParams();
		params.put("studentCanLogin", "true");
		params.put("username", phone);
		params.put("password", password1.getText().toString());
		params.put("platformCode",platformCode);
		FinalHttp fh = new FinalHttp();
		// Sets a 30000 ms timeout for the login call; modifyPwd leaves FinalHttp's default in
		// place.
		fh.configTimeout(30000);
		fh.post("http://open.platform.example/edu_messenger/dataService/mockLogin",params,new AjaxCallBack<String>() {
			
			@Override
			public void onStart() {
				showDialog();
				// Runs before the request goes out, so the cached "eyu.organize" entry is deleted
				// and proCheckTime reset to 0 even if the login then fails.
				EyuApplication.I.delCache("eyu.organize");
				EyuPreference.I().putLong("proCheckTime", 0L);
			}
			
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onSuccess(String t) {
				dismissdialog();
				android.util.Log.e("dev","t = " + t);
				if(!TextUtils.isEmpty(t)){
					try {
						JyUser user = JyUser.parseJSON(t);
						if(user != null && user.getResult().equals("000000")){
							// The account, person id, password and both platform codes are stored
							// before the user type is resolved. The platform codes are keyed by
							// account name, as in "<account>_platformCode".
							EyuPreference.I().setAccount(user.getAccount());								
							EyuPreference.I().setPersonId(user.getPersonid());
							EyuPreference.I().putString(user.getAccount(), user.getPersonid());
							EyuPreference.I().setPwd(password1.getText().toString());
							EyuPreference.I().putString(user.getAccount() + "_platformCode", user.getPlatformCode());
							EyuPreference.I().putString(user.getAccount() + "_loginPlatformCode", user.getLoginPlatformCode());
							//保存usertype
							String usertype = user.getUsertype();
							String classid = user.getClassid();
							String orgid = user.getOrgid();
							// Resolves the stored type: empty becomes VISITOR, and PARENT or
							// STUDENT without a class id becomes PVISITOR. Any other value is
							// first set to TEACHER, then becomes VISITOR when there is no org id,
							// or EDUCATOR when there is an org id but no class id. For example, an
							// unrecognised type with orgid set and classid empty ends as EDUCATOR.
							if(TextUtils.isEmpty(usertype))usertype = UserType.VISITOR.toString();
							else if(usertype.equals(UserType.PARENT.toString())){
								if(TextUtils.isEmpty(classid)){
									usertype = UserType.PVISITOR.toString();
								}
							}
							else if(usertype.equals(UserType.STUDENT.toString())){
								if(TextUtils.isEmpty(classid)){
									usertype = UserType.PVISITOR.toString();
								}
							}
							else{
								usertype = UserType.TEACHER.toString();
								if(TextUtils.isEmpty(orgid)){
									usertype = UserType.VISITOR.toString();
								}
								else if(TextUtils.isEmpty(classid)){
									usertype = UserType.EDUCATOR.toString();
								}
							}
							EyuPreference.I().setUserType(usertype);
							// 保存历史账号
							AccountHistory history = (AccountHistory) EyuApplication.I.readObject("acc.history");
							if (history == null) {
								history = new AccountHistory();
							}
							history.save(user.getAccount(),password1.getText().toString(), user);
							toMain();
						}else if(user != null && user.getResult().equals("000011")){
							// A "000011" result gets its own message instead of the generic
							// credential error.
							Toast.makeText(PasswordResetActivity.this, "暂不提供学生账号登录", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(PasswordResetActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
						Toast.makeText(PasswordResetActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}else{
					// Reached only for an empty reply; the dismissdialog call at the top of
					// onSuccess has already run.
					dismissdialog();
					Toast.makeText(PasswordResetActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(PasswordResetActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void toMain(){
		// Sets the login flag before opening MainActivity. This activity is not finished, so it
		// stays in the back stack.
		EyuPreference.I().setIfHasLogin(true);
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
			
		// Checks run in order and stop at the first failure: empty first password, its length
		// (6-20 inclusive), empty confirmation, then a mismatch. modifyPwd is called only when all
		// of them pass.
		case R.id.nextBtn:
			String pwd1 = password1.getText().toString();
			String pwd2 = password2.getText().toString();
			if(TextUtils.isEmpty(pwd1)){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(pwd1.length() < 6 || pwd1.length() > 20){
				Toast.makeText(this, "密码长度为6-20位", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(pwd2)){
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(!pwd1.equals(pwd2)){
				Toast.makeText(this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
			}else
				modifyPwd();
			break;

		default:
			break;
		}
	}
}
