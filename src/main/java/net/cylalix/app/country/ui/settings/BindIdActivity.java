/*
 * Lets the user bind an 18-character ID card number to the cached account. onCreate reads the
 * JyUser stored under "eyu.user" before initView wires the save, clear and back buttons. Save
 * checks the entry locally, hides the keyboard and calls bindIdCard, which posts the number with
 * the session and stored credentials. On a zero result the cached user gets the number and the
 * flow moves on to BindedIdActivity. A text watcher shows the clear button only while the field
 * holds text.
 */
package net.cylalix.app.country.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.utils.ToastUtil;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONObject;

public class BindIdActivity extends SwipeBackActivity implements View.OnClickListener{
    EditText et_id;
    ImageButton clearBtn;
    /**
     * Loaded once in onCreate and read by bindIdCard for the session id and login platform code; a
     * successful bind writes a freshly read copy rather than this one.
     */
    private JyUser jyUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_id);
        jyUser=(JyUser)(EyuApplication.I.readObject("eyu.user"));
        initView();
    }

    private void initView() {
        et_id = (EditText) findViewById(R.id.et_id);
        clearBtn = (ImageButton) findViewById(R.id.clear);
        findViewById(R.id.save).setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        et_id.addTextChangedListener(textChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.save:
            final String cert=et_id.getText().toString();
            // Checks run in order: empty, then length, then CertNoUtil.vId, and the first failure
            // shows its toast and returns before any request. For example, a 17-character entry
            // fails the length check and never reaches vId.
            if(TextUtils.isEmpty(cert)){
                Toast.makeText(getBaseContext(), R.string.settings_cert_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if(cert.length()!=18){
                Toast.makeText(getBaseContext(), R.string.settings_cert_validate, Toast.LENGTH_SHORT).show();
                return;
            }
            if(!CertNoUtil.vId(cert)){
                Toast.makeText(getBaseContext(), R.string.settings_cert_validate, Toast.LENGTH_SHORT).show();
                return;
            }
            
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(et_id.getWindowToken(), 0);
            bindIdCard(cert);
            break;
        case R.id.clear:
            et_id.setText("");
            break;
        default:
            break;
        }
    }

    /**
     * Builds the form with bindtype "2", the entered number, the account and password from
     * EyuPreference, and the user's session id and platform code, then starts the JSON load.
     * OnStart shows the dialog, and both OnError and OnEnd dismiss it.
     */
    private void bindIdCard(final String cert) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("usessionid", jyUser.getUsessionid());
        mapParams.put("bindtype", "2");
        mapParams.put("idcard", cert);
        mapParams.put("username", EyuPreference.I().getAccount());
        mapParams.put("password", EyuPreference.I().getPwd());
        mapParams.put("loginPlatformCode", jyUser.getLoginPlatformCode());
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String responeObj) {
                dismissdialog();
                ToastUtil.showToast(BindIdActivity.this, responeObj);
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                try {
                    Log.d("bindIdCard OnEnd:"+result);
                    JSONObject jObject = new JSONObject(result);
                    // A "result" of 0 means success, and any other value shows the server's "desc"
                    // text. A missing field or unparsable body lands in the catch and shows a
                    // failure toast instead.
                    if(jObject.getInt("result")==0){
                        // Re-reads the cached user, sets the ID number and saves it back under the
                        // same key so later screens reading "eyu.user" see it.
                        JyUser jyUser=(JyUser)(EyuApplication.I.readObject("eyu.user"));
                        jyUser.setIdcardno(cert);
                        EyuApplication.I.saveObject(jyUser, "eyu.user");
                        
                        // BindedIdActivity receives the number as the "cert" extra, and this
                        // screen finishes so back does not return to the form.
                        Intent intent = new Intent(BindIdActivity.this,BindedIdActivity.class);
                        intent.putExtra("cert", cert);
                        startActivity(intent);
                        finish();
                        ToastUtil.showToast(BindIdActivity.this, "绑定成功");
                    }else{
                        ToastUtil.showToast(BindIdActivity.this, jObject.getString("desc"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(BindIdActivity.this, "绑定失败");
                }
                
            }
        });
        manager.startJsonLoad("http://open.platform.example/edu_messenger/account/idcardBind", mapParams );
        
    }
    
    /**
     * Only onTextChanged acts: the clear button is hidden when the field is empty and shown
     * otherwise, so clearing with it also hides it again.
     */
    private TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if(TextUtils.isEmpty(s)){
                clearBtn.setVisibility(View.GONE);
            }else{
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
    
}
