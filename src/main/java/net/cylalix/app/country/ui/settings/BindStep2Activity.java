/*
 * Second step of phone binding: it receives the PhoneActCode from BindStep1Activity, shows the
 * phone number, and counts down until a new code may be requested. bindPhone compares the typed
 * code with the one in PhoneActCode and calls BindManager only on a match. On success the cached
 * user gets the new number and the flow moves to BindedPhoneActivity. getCode requests a fresh
 * code, replaces phoneActCode and the shared history entry, and starts a new 90-second countdown;
 * onDestroy cancels the timer.
 */
package net.cylalix.app.country.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.BaseResponse;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.PhoneActCode;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BindManager;
import net.cylalix.app.country.manager.QueryPhoneActCodeManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.EduTools;

public class BindStep2Activity extends BaseActivity implements View.OnClickListener{

	private TextView tv_tips;
	private TextView tv_phone;
	private Button btn_code;
	private EditText et_code;

	/**
	 * Required extra: onCreate reads getUserPhoneInfo() from it at once, and a successful getCode
	 * swaps in the newer response so bindPhone checks against the latest code received.
	 */
	private PhoneActCode phoneActCode;
	/**
	 * Holds whichever timer was started last so onDestroy can cancel it.
	 */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        EduTools.bindActivitys.add(this);
		setContentView(R.layout.settings_bind_phone_step2);
		phoneActCode = (PhoneActCode) getIntent().getSerializableExtra(PhoneActCode.class.getSimpleName());
		initTitle();
		initUI();
		setUI();
		//倒计时
		long time = phoneActCode.getUserPhoneInfo().getValid() - System.currentTimeMillis();
		// Remaining time is the cached valid time minus now. For example, a code fetched 30 s into
		// its 90 s window leaves 60000 ms, and the ticks show whole seconds left after integer
		// division. When the window has passed, no timer runs and the button is enabled at once.
		if(time>0){
			countDownTimer = new CountDownTimer(time, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					btn_code.setText(millisUntilFinished / 1000 + "s再获取");
					// The button is kept unclickable on every tick and is enabled only in
					// onFinish.
					btn_code.setClickable(false);
				}
				@Override
				public void onFinish() {
					btn_code.setClickable(true);
					btn_code.setText("重新获取");
				}
			}.start();
		}else{
			btn_code.setClickable(true);
			btn_code.setText("获取验证码");
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	
    private TextView title;
    private Button leftBtn;
    private void initTitle(){
        title= (TextView) findViewById(R.id.title);
        title.setText("获取验证码");
        leftBtn = (Button) findViewById(R.id.leftBtn2);
        leftBtn.setText("取消");
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // As in step one, finishes every activity in the shared list, this one included.
                if(EduTools.bindActivitys!=null){
                    for(int i=0;i<EduTools.bindActivitys.size();i++){
                        Activity activity = EduTools.bindActivitys.get(i);
                        if(activity!=null){
                            activity.finish();
                        }
                    }
                }
            }
        });
    }
    
	private void initUI(){
		tv_tips = (TextView) findViewById(R.id.tv_code_tips);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_code = (Button) findViewById(R.id.btn_code);
	}
	
	private void setUI(){
		// The tip string receives the code label wrapped in a green font tag, rendered through
		// Html.fromHtml.
		tv_tips.setText(Html.fromHtml(getString(R.string.settings_phone_tips,"<font color='#4cb147'>" + getString(R.string.settings_phone_code) + "</font>")));
		// The +86 prefix is added for display only; the bind request sends the bare number.
		tv_phone.setText("+86"+phoneActCode.getUserPhoneInfo().getPhone());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_validate:
			bindPhone();
			break;
		case R.id.btn_code:
			getCode();
			break;
			default:
				break;
		}
	}
	
	private void bindPhone(){
		final String code = et_code.getText().toString();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(getBaseContext(), R.string.setting_bind_phone_inputcode_please,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The code is checked locally against the one the server returned, so a mismatch never
		// reaches BindManager.
		if (!code.equals(phoneActCode.getUserPhoneInfo().getActCode())) {
			Toast.makeText(getBaseContext(), R.string.setting_bind_phone_code_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		//绑定
		BindManager manager = new BindManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseResponse>() {
			
			@Override
			public void OnStart() {
				showDialog();
			}
			
			@Override
			public void OnError(String responeObj) {
				if(!TextUtils.isEmpty(responeObj)){
					dismissdialog();
					Toast.makeText(getBaseContext(), responeObj, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void OnEnd(BaseResponse result) {
				dismissdialog();
				if(result!=null){
					if (result.getResult().equals("000000")) {
						// On success the cached user gets the bound number and step three receives
						// it as the "phone" extra. The history entry is removed, so a later bind
						// of this number requests a fresh code.
						JyUser jyUser=(JyUser)(EyuApplication.I.readObject("eyu.user"));
						jyUser.setMobnum(phoneActCode.getUserPhoneInfo().getPhone());
						EyuApplication.I.saveObject(jyUser, "eyu.user");
						Intent intent = new Intent(BindStep2Activity.this,BindedPhoneActivity.class);
						intent.putExtra("phone", phoneActCode.getUserPhoneInfo().getPhone());
						startActivity(intent);
						finish();
						BindStep1Activity.phoneActHistoryMap.remove(phoneActCode.getUserPhoneInfo().getPhone());
					} else {
						Toast.makeText(getBaseContext(), result.getDesc(),Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getBaseContext(), R.string.setting_bind_phone_fail,Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		manager.bind(phoneActCode.getUserPhoneInfo().getPhone(), code);
	}

	private void getCode(){
		
       QueryPhoneActCodeManager manager = new QueryPhoneActCodeManager();
       manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PhoneActCode>() {

           @Override
           public void OnStart() {
               showDialog();
           }

           @Override
           public void OnError(String responeObj) {
               if (!TextUtils.isEmpty(responeObj)) {
            	   dismissdialog();
                   Toast.makeText(getBaseContext(), responeObj, Toast.LENGTH_SHORT)
                           .show();
               }
           }

           @Override
           public void OnEnd(PhoneActCode result) {
               dismissdialog();
               if (result != null) {
                   if (result.getResult().equals("000000")) {
                	   // The number is read before phoneActCode is replaced, so the history entry
                	   // stays keyed on the number this screen was opened with.
                	   String phone = phoneActCode.getUserPhoneInfo().getPhone();
                	   phoneActCode = result;
                       result.getUserPhoneInfo().setValid(
                              System.currentTimeMillis() + 90000L);
                       BindStep1Activity.phoneActHistoryMap.put(phone, result);
                       // A fresh 90000 ms timer matches the validity window just set on the
                       // response.
                       countDownTimer = new CountDownTimer(90000, 1000) {
            			@Override
            			public void onTick(long millisUntilFinished) {
            				btn_code.setText(millisUntilFinished / 1000 + "s再获取");
            				btn_code.setClickable(false);
            			}
            			
            			@Override
            			public void onFinish() {
            				btn_code.setClickable(true);
            				btn_code.setText("重新获取");
            			}
            		 }.start();
                   } else {
                       Toast.makeText(getBaseContext(), result.getResultDesc(),
                               Toast.LENGTH_LONG).show();
                   }
               } else {
                   Toast.makeText(getBaseContext(), R.string.setting_get_phone_code_fail,
                           Toast.LENGTH_SHORT).show();
               }
           }
       });
       // The request uses the current number from phoneActCode, so the cache key and the new code
       // stay on one phone.
       manager.getPhoneActCode(phoneActCode.getUserPhoneInfo().getPhone());
		
	}
}
