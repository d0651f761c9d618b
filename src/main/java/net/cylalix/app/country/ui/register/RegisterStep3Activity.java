/*
 * Final registration screen. It takes a RegisterBean passed in the Intent under "bean", collects a
 * username and a password entered twice, and checks them locally before any network call. Once
 * every check passes, the account and password are written into that same bean. The bean is then
 * sent through a RegisterManager, which makes either the general or the vocational registration
 * call depending on the bean's edu type. A success reply hands the new credentials to
 * LoginActivity and closes this screen, while other replies only show a toast.
 */
package net.cylalix.app.country.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.ui.BaseActivity;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.RegisterBean;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.RegisterManager;
import net.cylalix.app.country.ui.LoginActivity;
import net.cylalix.app.country.ui.VerifyRealNameContractActivity;
import net.cylalix.app.country.utils.JSONUtils;
import net.cylalix.app.country.utils.StringFunction;
import net.cylalix.app.country.utils.ToastUtil;

import org.json.JSONObject;

public class RegisterStep3Activity extends BaseActivity implements View.OnClickListener{

	
	/**
	 * Terms page address, passed as the "url" extra to VerifyRealNameContractActivity by both
	 * contract links.
	 */
	private final static String URL = "http://terms.example/touch/service/Service_terms.html";

    
	private ImageButton mLeftbtn;
	private ImageButton mNameClear,mPwdClear,mPwdAgainClear;
	private EditText mNameEdit,mPwdEdit,mPwdAgaindit;
	private TextView mRead_contract;
	private TextView mRead_contract2;
	private Button mNextBtn;
	private CheckBox mVerify_contract_accept;
	
	/**
	 * Carries the data gathered before this screen. nextPage writes the account and password into
	 * it and login reads them back, so it must be set before the Next button is used.
	 */
	private RegisterBean mRegisterBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_view_three);
		if(getIntent() != null){
			// getSerializableExtra gives null when the caller put no "bean" extra.
			mRegisterBean = (RegisterBean) getIntent().getSerializableExtra("bean");
		}
		initUI();
	}
	
	private void initUI(){
		mNameEdit = (EditText) findViewById(R.id.et_name);
		mNameEdit.requestFocus();
		mPwdEdit = (EditText) findViewById(R.id.et_pwd);
		mPwdAgaindit = (EditText) findViewById(R.id.ed_pwd_again);
		mNameClear = (ImageButton) findViewById(R.id.clear);
		mPwdClear = (ImageButton) findViewById(R.id.pwd_clear);
		mPwdAgainClear = (ImageButton) findViewById(R.id.pwd_again_clear);
		mNextBtn = (Button) findViewById(R.id.nextBtn);
		mRead_contract = (TextView) findViewById(R.id.tv_read_contract);
		mRead_contract2 = (TextView) findViewById(R.id.tv_read_contract2);
		mVerify_contract_accept = (CheckBox) findViewById(R.id.verify_contract_accept);
		
		// These views all go to this activity's onClick, which branches on the view id. The back
		// button gets its own listener below.
		mRead_contract.setOnClickListener(this);
		mRead_contract2.setOnClickListener(this);
		mNameClear.setOnClickListener(this);
		mPwdClear.setOnClickListener(this);
		mPwdAgainClear.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		
		mLeftbtn = (ImageButton) findViewById(R.id.leftBtn);
		mLeftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RegisterStep3Activity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each clear button empties only its own field.
		if(v.getId() == R.id.clear){
			mNameEdit.getText().clear();
		}else if(v.getId() == R.id.pwd_clear){
			mPwdEdit.getText().clear();
		}else if(v.getId() == R.id.pwd_again_clear){
			mPwdAgaindit.getText().clear();
		}else if(v.getId() == R.id.nextBtn){
			nextPage();
		}else if(v.getId() == R.id.tv_read_contract || v.getId() == R.id.tv_read_contract2){
			// Both contract labels open the same terms page.
			Intent mIntent = new Intent(this, VerifyRealNameContractActivity.class);
			mIntent.putExtra("url", URL);
			startActivity(mIntent);
		}
	}
	
	/**
	 * Validation is a single if-else chain, so only the first failing check shows a message and
	 * later checks are not run. For example, an empty account reports only that, even when both
	 * password fields are also empty. Registration starts only from the final else.
	 */
	private void nextPage(){
		
		String account = mNameEdit.getText().toString();
		String pwd = mPwdEdit.getText().toString();
		String pwdAgain = mPwdAgaindit.getText().toString();
		
		if(TextUtils.isEmpty(account) ){
			Toast.makeText(this, "请设置您的用户名", Toast.LENGTH_SHORT).show();
		}else if(!StringFunction.isAccountValid(account)){
			Toast.makeText(this, "请输入正确的账号格式(长度6-20位，字母、数字、下划线)", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(pwd)){
			Toast.makeText(this, R.string.setting_pwd_empty, Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(pwdAgain)){
			Toast.makeText(this, R.string.setting_pwd1_empty,Toast.LENGTH_SHORT).show();
		}else if(!TextUtils.equals(pwd, pwdAgain)){
			Toast.makeText(this, R.string.setting_pwd_not_equal, Toast.LENGTH_SHORT).show();
		}else if(pwd.length() < 6 || pwd.length() > 20){
			// Runs only after the two entries are known to match, so checking pwd alone covers
			// both. The range is inclusive: lengths 6 and 20 pass, while 5 and 21 fail.
			ToastUtil.showToast(this, "请输入6-20位字符,可使用字母、数字或符号的组合");
		}else if(!mVerify_contract_accept.isChecked()){
			// The terms checkbox has no listener; its state is read only here, at submit time.
			ToastUtil.showToast(this, "您未同意服务协议, 请选择");
		}else{
			mRegisterBean.setAccount(account);
			mRegisterBean.setPassword(pwd);
			// BASE_EDU (0) from RegisterTypeActivity selects register. Any other edu type,
			// including CAREET_EDU (1), goes to careetRegister.
			if(mRegisterBean.getEdu_type() == RegisterTypeActivity.BASE_EDU){
				registerNewUser(mRegisterBean.getMobile(),mRegisterBean.getEmail());
			}else{
				registerCareetUser(mRegisterBean.getMobile(), mRegisterBean.getEmail());
			}
		}
	}

	
	/**
	 * 用来处理职教的注册
	 * @param phone
	 * @param email
	 */
	private void registerCareetUser(String phone,String email){
		RegisterManager mRegisterManager = new RegisterManager();
		// The listener is attached before careetRegister is called, so the reply callbacks are in
		// place when the request starts.
		mRegisterManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>(){
			@Override
			public void OnStart() {
			}
			
			@Override
			public void OnError(String error) {
				// A transport error is only logged; the user sees no message and can press Next
				// again.
				Log.d("T9", " error = "+error);
			}
			
			@Override
			public void OnEnd(String result) {
				Log.d("T9", " result = "+result);
				try {
					// An empty reply is ignored without any feedback.
					if(!TextUtils.isEmpty(result)){
						JSONObject mJsonObj = JSONUtils.stringToJsonObject(result);
						// "000000" in the result field is treated as success. getString throws if
						// result or desc is missing, which lands in the catch and shows the
						// generic failure toast.
						if(mJsonObj.getString("result").equals("000000")){
							Toast.makeText(RegisterStep3Activity.this, "注册成功", Toast.LENGTH_SHORT).show();
							login();
						}else{
							Toast.makeText(RegisterStep3Activity.this, mJsonObj.getString("desc"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Log.e("T9", " parse error", e);
					Toast.makeText(RegisterStep3Activity.this, "注册失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mRegisterManager.careetRegister(mRegisterBean);
	}
	
	/**
	 * 普教注册
	 * @param phone
	 * @param email
	 */
	private void registerNewUser(String phone,String email){
		RegisterManager mRegisterManager = new RegisterManager();
		// Same reply handling as registerCareetUser; only the final manager call differs.
		mRegisterManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>(){
			@Override
			public void OnStart() {
			}
			
			@Override
			public void OnError(String error) {
				Log.d("T9", " error = "+error);
			}
			
			@Override
			public void OnEnd(String result) {
				Log.d("T9", " result = "+result);
				try {
					if(!TextUtils.isEmpty(result)){
						JSONObject mJsonObj = JSONUtils.stringToJsonObject(result);
						if(mJsonObj.getString("result").equals("000000")){
							Toast.makeText(RegisterStep3Activity.this, "注册成功", Toast.LENGTH_SHORT).show();
							login();
						}else{
							Toast.makeText(RegisterStep3Activity.this, mJsonObj.getString("desc"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Log.e("T9", " parse error", e);
					Toast.makeText(RegisterStep3Activity.this, "注册失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The whole bean is sent, so the account, password and fields from earlier screens all
		// come from it.
		mRegisterManager.register(mRegisterBean);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Passes the account and password that were just registered as extras to LoginActivity, then
	 * finishes so that Back from the login screen does not return to this form.
	 */
	private void login(){
		Intent mIntent = new Intent(this, LoginActivity.class);
		mIntent.putExtra("account", mRegisterBean.getAccount());
		mIntent.putExtra("password", mRegisterBean.getPassword());
		startActivity(mIntent);
		finish();
	}
}
