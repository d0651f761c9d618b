/*
 * Collects a phone number, checks it on the device, then posts it to a remote account-validation
 * service before opening SecurityCodeActivity. The back button closes the screen, and the next
 * button runs the checks in onClick, calling accValidate only when they pass. accValidate shows a
 * progress dialog while the request is pending. On a matching result code it calls nextPage with
 * the platform code the server returned. A saved JyUser, read once in initUI, adds its own
 * platform codes to the request only when its mobile number equals the entered phone.
 */
package net.cylalix.app.country.ui.reset;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.AjaxParams;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.StringFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null when nothing is stored under the eyu.user key, so accValidate checks for null
     * before reading it.
     */
    private JyUser mJyUser;
    private Button nextBtn;
    private ImageButton leftBtn;
    private EditText phoneNum;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_input_view);
        initUI();
    }

    private void initUI(){
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        title = (TextView)findViewById(R.id.title);
        title.setText("短信验证码登录");
        leftBtn  = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        phoneNum = (EditText)findViewById(R.id.phoneNum);
        nextBtn = (Button)findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
    }

    private void accValidate(final String phone) {
        AjaxParams params = new AjaxParams();
        params.put("username", phone);
        params.put("accountType", "1");
        if (mJyUser != null){
            String phoneNum = mJyUser.getMobnum();
            // Platform codes are sent only for the same number the stored user holds, so a
            // different phone entered here is validated without them.
            if (!TextUtils.isEmpty(phoneNum) && phoneNum.equals(phone)){
                params.put("platformCode",mJyUser.getPlatformCode());
                params.put("loginPlatformCode",mJyUser.getLoginPlatformCode());
            }
            Log.d("T9"," miss login  platformCode = " + mJyUser.getPlatformCode() + " loginPlatformCode = " + mJyUser.getLoginPlatformCode());
        }
        // The request runs asynchronously; onStart, onSuccess and onFailure below drive the dialog
        // and the outcome.
        FinalHttp h = new FinalHttp();
        h.post("https://open.eduyun.cn/edu_messenger/UserData/accValidate", params,
                new AjaxCallBack<String>() {

                    @Override
                    public void onStart() {
                        showDialog();
                    }

                    @Override
                    public void onSuccess(String t) {
                        // Dismissing first closes the dialog on every success path, including an
                        // empty body, which shows no message at all.
                        dismissdialog();
                        net.cylalix.app.country.log.Log.d(t);
                        // result "301002" means the phone account exists
                        if (!TextUtils.isEmpty(t)) {
                            try {
                                JSONObject obj = new JSONObject(t);
                                if (obj != null) {
                                    // optString yields an empty string when the key is absent, so
                                    // a missing result falls through to the not-found toast
                                    // instead of throwing.
                                    String result = obj.optString("result");
                                    if (!TextUtils.isEmpty(result) && result
                                            .equals("301002"))
                                        nextPage(phone,obj.optString("platformCode"));
                                    else
                                        Toast.makeText(PhoneInputActivity.this, "手机账号不存在",
                                                Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON produces the same retry message as a network
                                // failure.
                                e.printStackTrace();
                                Toast.makeText(PhoneInputActivity.this, "验证手机号失败，请稍后再试", Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        // The dialog must be closed here too, or it would stay up after a failed
                        // request.
                        dismissdialog();
                        Toast.makeText(PhoneInputActivity.this, "验证手机号失败，请稍后再试", Toast.LENGTH_SHORT)
                                .show();
                    }

                });

    }


    /**
     * Hands the server's platformCode, not the stored user's, to the next screen, and leaves this
     * activity on the back stack, so returning from the code screen lands here again.
     */
    private void nextPage(String photo,String platformCode){
        Intent intent = new Intent(this,SecurityCodeActivity.class);
        intent.putExtra("phone",phoneNum.getText().toString());
        intent.putExtra("platformCode",platformCode);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftBtn:
                finish();
                break;
            case R.id.nextBtn:
                String phone = phoneNum.getText().toString();
                // Empty input is rejected before the format check so each case gets its own toast,
                // and neither path reaches the network.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!StringFunction.isPhoneValid(phone)) {
                    Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                accValidate(phone);
                break;
        }
    }
}
