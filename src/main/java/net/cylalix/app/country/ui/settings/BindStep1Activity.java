/*
 * First step of binding a phone: the typed number is checked locally and against the already bound
 * number from the "phone" extra, then sent to CheckPhoneActCodeManager. Unless that returns
 * 301002, getCode asks QueryPhoneActCodeManager for a code and passes the returned PhoneActCode to
 * BindStep2Activity. The static phoneActHistoryMap, shared with step two, keeps each number's last
 * response with a validity time, so a recent request is reused instead of sending another. Both
 * steps join EduTools.bindActivitys so the back or cancel button can finish the whole flow at
 * once.
 */
package net.cylalix.app.country.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.PhoneActCode;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.CheckPhoneActCodeManager;
import net.cylalix.app.country.manager.QueryPhoneActCodeManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.EduTools;
import net.cylalix.app.country.utils.StringFunction;

public class BindStep1Activity extends BaseActivity implements
        View.OnClickListener {

    private EditText et_phone;

    /**
     * Keyed by phone number, and each entry's getUserPhoneInfo().getValid() holds the epoch time
     * in milliseconds until which the code is reused. It is static, so it outlives this activity
     * and is read and written by BindStep2Activity too.
     */
    public static HashMap<String, PhoneActCode> phoneActHistoryMap = new HashMap<String, PhoneActCode>();

    /**
     * Number already bound, taken from the "phone" extra; when it is null or empty the same-number
     * check is skipped.
     */
    private String orgPhone = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EduTools.bindActivitys.add(this);
        orgPhone = getIntent().getStringExtra("phone");
        setContentView(R.layout.settings_bind_phone_step1);
        initTitle();
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.requestFocus();
    }

    private TextView title;
    private Button leftBtn;
    private void initTitle(){
        title= (TextView) findViewById(R.id.title);
        title.setText("绑定手机号");
        leftBtn = (Button) findViewById(R.id.leftBtn2);
        leftBtn.setText("返回");
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Finishes every registered step activity, this one included; entries are not
                // removed from the list here.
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
    
    @Override
    public void onClick(View v) {
        // Runs for any view routed to this listener without checking its id. Checks go empty, then
        // format, then same-as-original, and any failure shows a toast and returns before a
        // request.
        final String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getBaseContext(), R.string.setting_phone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringFunction.isPhoneValid(phone)) {
            Toast.makeText(getBaseContext(), R.string.setting_phone_validate, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(orgPhone) && orgPhone.equals(phone)) {
            Toast.makeText(getBaseContext(), "你输入的号码已经绑定了，无需重新绑定，请输入你要绑定的新号码！", Toast.LENGTH_SHORT).show();
            return;
        }

        CheckPhoneActCodeManager checkPhoneActCodeManager = new CheckPhoneActCodeManager();
        checkPhoneActCodeManager
                .setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PhoneActCode>() {

                    @Override
                    public void OnStart() {
                        showDialog();
                    }

                    @Override
                    public void OnError(String responeObj) {
                        dismissdialog();
                        Toast.makeText(getBaseContext(), responeObj, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void OnEnd(PhoneActCode result) {
                        dismissdialog();
                        if (result != null
                                && !TextUtils.isEmpty(result.getResult())) {
                            // Result 301002 shows the server's description and stops, while any
                            // other non-empty result goes on to request a code. A null response or
                            // empty result shows the generic failure toast.
                            if ("301002".equals(result.getResult())) {
                                Toast.makeText(getBaseContext(), result.getDesc(), Toast.LENGTH_SHORT).show();
                            } else {
                                getCode(phone);
                            }
                        } else {
                            Toast.makeText(getBaseContext(), R.string.setting_get_phone_code_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        checkPhoneActCodeManager.getPhoneActCode(phone);
    }


    /**
     * Reuses a cached response while it is still valid, otherwise drops the entry and requests a
     * new code. For example, a code fetched at time T is valid until T+90000 ms, so a second tap
     * 30 s later shows the too-often toast and opens step two with the cached code.
     */
    void getCode(final String phone) {
        PhoneActCode lastPhoneCpde = ((PhoneActCode) phoneActHistoryMap
                .get(phone));
        if (lastPhoneCpde != null) {
            if (System.currentTimeMillis() < lastPhoneCpde
                    .getUserPhoneInfo().getValid()) {
                Toast.makeText(getBaseContext(), R.string.setting_bind_phone_too_often, Toast.LENGTH_SHORT)
                        .show();
                Intent intent = new Intent(this,BindStep2Activity.class);
                intent.putExtra(PhoneActCode.class.getSimpleName(), lastPhoneCpde);
                startActivity(intent);
                finish();
                return;
            }
        }

        // Removes an expired entry so a failed request leaves no old code cached for this number.
        phoneActHistoryMap.remove(phone);
        QueryPhoneActCodeManager manager = new QueryPhoneActCodeManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PhoneActCode>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String responeObj) {
                dismissdialog();
                if (!TextUtils.isEmpty(responeObj)) {
                    Toast.makeText(getBaseContext(), responeObj, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void OnEnd(PhoneActCode result) {
                dismissdialog();
                if (result != null) {
                    // The validity is set here to 90 seconds from now rather than taken from the
                    // response, and the response is cached before moving on. Step two counts down
                    // from this same value.
                    if (result.getResult().equals("000000")) {
                        result.getUserPhoneInfo().setValid(
                              System.currentTimeMillis() + 90000L);
                        phoneActHistoryMap.put(phone, result);
                        Intent intent = new Intent(BindStep1Activity.this,BindStep2Activity.class);
                        intent.putExtra(PhoneActCode.class.getSimpleName(), result);
                        startActivity(intent);
                        finish();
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
        manager.getPhoneActCode(phone);
    }

}
