/*
 * Shows the ID card number bound to the account in masked form and lets the user remove that
 * binding. onCreate reads the number from the "cert" extra and closes at once when it is absent;
 * otherwise it wires the back and unbind buttons to onClick. Pressing unbind posts the session,
 * the stored account name and password, and the full number to a remote endpoint. On a zero result
 * the cached user's ID card field is cleared and saved back under "eyu.user" before the screen
 * closes; otherwise the server's desc text is shown.
 */
package net.cylalix.app.country.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONObject;

public class BindedIdActivity extends SwipeBackActivity implements OnClickListener{

	private TextView tv_cert;
	String certId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binded_id);
		
		certId = getIntent().getStringExtra("cert");
		if (certId == null) {
			finish();
		} else {
			// Keeps the first three characters and everything from index 15 on, so the number
			// needs at least 15 characters; an 18-character ID shows 3 characters, 12 asterisks
			// and the last 3.
			String t_certId=certId.substring(0,3)+"************"+certId.substring(15,certId.length());
			tv_cert = (TextView) findViewById(R.id.tv_cert);
			tv_cert.setText(t_certId);
			findViewById(R.id.unbind).setOnClickListener(this);
			findViewById(R.id.leftBtn).setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.unbind:
			unBindIdCard();
			break;
		default:
			break;
		}
	}

	private void unBindIdCard(){
		// Assumes a cached user exists under "eyu.user", since its session id and platform code go
		// straight into the request.
		JyUser jyUser=  (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String,String> mapParams = new HashMap<String,String>();
		
		mapParams.put("usessionid", jyUser.getUsessionid());
		mapParams.put("bindtype", "2");
		mapParams.put("idcard", certId);
		mapParams.put("username", EyuPreference.I().getAccount());
		mapParams.put("password", EyuPreference.I().getPwd());
		mapParams.put("loginPlatformCode", jyUser.getLoginPlatformCode());
		
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				ToastUtil.showToast(BindedIdActivity.this, error);
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				try {
					Log.d("bindIdCard OnEnd:"+result);
					JSONObject jObject = new JSONObject(result);
					// Only result 0 counts as success; a body that is not JSON, or one missing the
					// result or desc key, falls into the catch and shows a generic failure toast.
					if (jObject.getInt("result") == 0) {
						// Clears the ID card on a fresh read of the cached user and writes it
						// back, so later reads of "eyu.user" see no ID card.
						JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
						jyUser.setIdcardno(null);
						EyuApplication.I.saveObject(jyUser, "eyu.user");
						finish();
					}else {
						ToastUtil.showToast(BindedIdActivity.this, jObject.getString("desc"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(BindedIdActivity.this, "解绑失败");
				}
			}
		});
		manager.startJsonLoad("http://open.eduyun.cn/edu_messenger/account/cancleidcardBind" , mapParams);
	}
}
