/*
 * Middle screen of registration. It receives the RegisterBean built so far, shows the chosen
 * education type and identity, and takes an optional email. It then forwards the same bean to the
 * phone-verification step. The back button only finishes this screen.
 */
package net.cylalix.app.country.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.RegisterBean;
import net.cylalix.app.country.ui.BaseActivity;

/**
 * 注册第一步：确认所选的教育类型和身份，可填写邮箱（选填），然后验证手机号（RegisterStep2Activity）
 */
public class RegisterStep1Activity extends BaseActivity implements View.OnClickListener {

    private RegisterBean mRegisterBean;
    private EditText mEmailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_step_one);
        // The bean must arrive under the bean extra; everything below reads it.
        mRegisterBean = (RegisterBean) getIntent().getSerializableExtra("bean");
        ((TextView) findViewById(R.id.title)).setText("注册");
        // Any edu type other than BASE_EDU is labeled 职业教育.
        String edu = mRegisterBean.getEdu_type() == RegisterTypeActivity.BASE_EDU ? "基础教育" : "职业教育";
        ((TextView) findViewById(R.id.tv_register_type)).setText("注册类型：" + edu + "  身份：" + identName(mRegisterBean.getUsertype()));
        mEmailEdit = (EditText) findViewById(R.id.et_email);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        findViewById(R.id.nextBtn).setOnClickListener(this);
    }

    /**
     * Maps the known usertype codes to display names. An unknown or null code gives "", which
     * leaves the text after 身份： blank.
     */
    private String identName(String usertype) {
        if ("1".equals(usertype)) return "老师";
        if ("0".equals(usertype)) return "学生";
        if ("2".equals(usertype)) return "家长";
        if ("8".equals(usertype)) return "专家";
        if ("7".equals(usertype)) return "社会人士";
        if ("6".equals(usertype)) return "机构人员";
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.nextBtn:
            String email = mEmailEdit.getText().toString().trim();
            // An empty email is allowed. A non-empty one must match Patterns.EMAIL_ADDRESS; for
            // example, "a@b" fails, so the user stays on this screen and sees a toast.
            if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                return;
            }
            // The trimmed value is stored even when empty, so coming back and clearing the field
            // replaces an earlier email with "".
            mRegisterBean.setEmail(email);
            Intent intent = new Intent(this, RegisterStep2Activity.class);
            intent.putExtra("bean", mRegisterBean);
            // This screen is not finished, so pressing back in step 2 returns here with the bean
            // still held.
            startActivity(intent);
            break;
        }
    }
}
