/*
 * Edits the display name of the cached user. onCreate reads the user stored under "eyu.user" and
 * fills the field with the current name, cursor at the end, while a text watcher shows the clear
 * button only when the field holds text. Saving a non-empty name hides the keyboard and posts the
 * person id and the new name. A zero result writes the name into the cached user and closes the
 * screen; any other result shows the server's desc.
 */
package net.cylalix.app.country.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONObject;

public class ChangeUserNameActivity extends SwipeBackActivity implements OnClickListener{

	private ImageButton clearBtn;
	private EditText et_name;
	private JyUser jyUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_name);
		
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initView();
	}
	
	private void initView(){
		et_name = (EditText) findViewById(R.id.et_name);
		clearBtn = (ImageButton) findViewById(R.id.clear);
		findViewById(R.id.save).setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		// The watcher is added before setText, so the clear button's visibility is also set for
		// the initial name.
		et_name.addTextChangedListener(textChangeListener);
		et_name.setText(jyUser.getName());
		// Assumes the cached user and its name are non-null.
		et_name.setSelection(jyUser.getName().length());
	}

	private TextWatcher textChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Hides the button with GONE for an empty field, so it takes no space in the layout.
			if (TextUtils.isEmpty(s)) {
				clearBtn.setVisibility(View.GONE);
			} else {
				clearBtn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.save:
			String newname = et_name.getText().toString();
			if(TextUtils.isEmpty(newname)){
				Toast.makeText(getBaseContext(), R.string.setting_change_name_empty,
						Toast.LENGTH_SHORT).show();
			}else{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
				changeName(newname);
			}
			break;
		case R.id.clear:
			// Emptying the field also hides the clear button through the text watcher.
			et_name.setText("");
			break;
		default:
			break;
		}
	}
	
	/**
	 * name is final so the callback can write the exact submitted value into the cache.
	 */
	private void changeName(final String name){
		Map<String,String> mapParams = new HashMap<String,String>();
		// The person id comes from the user read in onCreate, so that read must have succeeded.
		mapParams.put("personId", jyUser.getPersonid());
		mapParams.put("userName", name);
		
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				ToastUtil.showToast(ChangeUserNameActivity.this, error);
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				try {
					Log.d("changeName OnEnd:"+result);
					JSONObject jObject = new JSONObject(result);
					// Only result 0 is success; a body that is not JSON, or one missing the result
					// or desc key, falls into the catch and shows a generic failure toast.
					if (jObject.getInt("result") == 0) {
						// Updates a fresh read of the cached user rather than the field set in
						// onCreate, then saves it back under the same key.
						JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
						jyUser.setName(name);
						EyuApplication.I.saveObject(jyUser, "eyu.user");
						finish();
						ToastUtil.showToast(ChangeUserNameActivity.this, "修改成功");
					}else{
						ToastUtil.showToast(ChangeUserNameActivity.this, jObject.getString("desc"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(ChangeUserNameActivity.this, "修改失败");
				}
				
			}
		});
		manager.startJsonLoad("http://open.eduyun.cn/edu_messenger/account/updateUserInfo" , mapParams);
	}
}
