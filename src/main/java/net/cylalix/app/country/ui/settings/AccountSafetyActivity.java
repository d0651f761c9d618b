/*
 * Shows the signed-in user's account security settings: the masked phone and ID numbers from the
 * cached user object, the QQ and WeChat binding status fetched from the server, and entry points
 * to change the password or bind and unbind each item. Taps on the phone and ID rows open other
 * screens. Taps on QQ and WeChat either start a third-party login that ends in bindThirdAcc or,
 * when already bound, unbind through unBindThirdAcc. Password checks compare against the stored
 * password when one exists and otherwise go through verifyPasswordFromNet, which stores the
 * password on success. The fetched binding bean is the shared state: bind and unbind results edit
 * it, and refreshThirdBindUI then redraws the rows and posts the status on EventBus.
 */
package net.cylalix.app.country.ui.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.LoginThirdAccBindBean;
import net.cylalix.app.country.http.AjaxCallBack;
import net.cylalix.app.country.http.FinalHttp;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.LoginThirdBindManager;
import net.cylalix.app.country.manager.LoginThirdQueryManager;
import net.cylalix.app.country.manager.LogoManager;
import net.cylalix.app.country.manager.UpLoadManager;
import net.cylalix.app.country.manager.VerifyPasswordManager;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.login.QQBaseUIListener;
import net.cylalix.app.country.utils.InputMethodUtil;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSafetyActivity extends SwipeBackActivity implements OnClickListener{
    /**
     * Account, platform code and person id are reloaded from EyuPreference on every onResume and
     * are sent with the verify, bind, unbind, logo and upload requests below.
     */
    private String mAccount;
    private String mLoginPlatformCode;
    /**
     * Null until getThirdBindInfo's OnEnd sets it, and the QQ and WeChat rows ignore taps while it
     * is null. Bind and unbind success handlers change its qq and wechat fields in place.
     */
    private LoginThirdAccBindBean mLoginThirdAccBindBean;
    private String mPersonId;
    
    private TextView tv_phone, tv_qq, tv_wx, tv_sfz;
    /**
     * Raw phone and ID numbers from the cached user. An empty or null value means not bound, and
     * this decides which screen a tap on the row opens.
     */
    private String mobnum;
    private String certId;
    
    /**
     * Tells the success branch of verifyPasswordFromNet whether to open the change-password screen
     * or to continue with an unbind.
     */
    private static int TYPE_VERIFY_CHANGE_PWD = 1;
    private static int TYPE_VERIFY_UNBIND = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safety);
        initView();
        // The binding query runs only here, not in onResume, so after this the QQ and WeChat rows
        // change only through bind and unbind results.
        getThirdBindInfo();
        EyuApplication.I.initWXApi();
        // Registration lets onEventMainThread receive posted Bundles, and onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        tv_phone = (TextView) findViewById(R.id.phone);
        tv_qq = (TextView) findViewById(R.id.qq);
        tv_wx = (TextView) findViewById(R.id.wx);
        tv_sfz = (TextView) findViewById(R.id.sfz);
        
        
        findViewById(R.id.settings_password).setOnClickListener(this);
        findViewById(R.id.settings_phone).setOnClickListener(this);
        findViewById(R.id.settings_wx).setOnClickListener(this);
        findViewById(R.id.settings_qq).setOnClickListener(this);
        findViewById(R.id.settings_sfz).setOnClickListener(this);
        findViewById(R.id.leftBtn).setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the phone and ID rows are re-read from the cached user each
        // time the screen returns from the bind screens it starts.
        initData();
    }
    
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        mAccount = EyuPreference.I().getAccount();
        mPersonId = EyuPreference.I().getPersonId();
        // The platform code is stored per account under the key "<account>_loginPlatformCode",
        // with an empty string when it is missing.
        mLoginPlatformCode = EyuPreference.I().getString(EyuPreference
                .I().getAccount()+"_loginPlatformCode", "");
        
        // Phone and ID come from the user object cached under "eyu.user", not from a network call.
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        
        mobnum = jyUser.getMobnum();
        if(TextUtils.isEmpty(mobnum)) {
            tv_phone.setText(R.string.settings_not_bind_str);
        } else {
            // Masks the middle of the number by keeping the first three characters and everything
            // from index 8 onward. For example, 12345678901 becomes 123*****901.
            tv_phone.setText(mobnum.substring(0, 3) + "*****" + mobnum.substring(8, mobnum.length()));
        }
        
        certId = jyUser.getIdcardno();
        if (TextUtils.isEmpty(certId)) {
            tv_sfz.setText(R.string.settings_not_bind_str);
            
        } else {
            // Keeps the first three characters and everything from index 15 onward, so an
            // 18-character number shows 3 visible characters, then 12 stars, then 3 visible
            // characters.
            tv_sfz.setText(certId.substring(0, 3) + "************" + certId.substring(15, certId.length()));
        }
        
    }
    
    /**
     * Sets each row to bound or not bound, and hasThirdBind becomes true when either id is
     * non-empty. With a null bean the rows keep their old text and false is posted.
     */
    private void refreshThirdBindUI() {
        boolean hasThirdBind = false;
        if (mLoginThirdAccBindBean != null) {
            String qq = mLoginThirdAccBindBean.getQq();
            String wx = mLoginThirdAccBindBean.getWechat();
            if (!TextUtils.isEmpty(qq)) {
                tv_qq.setText(R.string.settings_binded_str);
                hasThirdBind = true;
            } else {
                tv_qq.setText(R.string.settings_not_bind_str);
            }
            if (!TextUtils.isEmpty(wx)) {
                tv_wx.setText(R.string.settings_binded_str);
                hasThirdBind = true;
            } else {
                tv_wx.setText(R.string.settings_not_bind_str);
            }
        }
        
        Bundle bundle = new Bundle();
        bundle.putString("FromActivity", "AccountSafetyActivity");
        bundle.putBoolean("AccountSafetyHasThirdBind", hasThirdBind);
        // Posted to every EventBus subscriber, including this activity's onEventMainThread. That
        // handler ignores this Bundle because it has no isWXAuth key.
        EventBus.getDefault().post(bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.settings_password:
            changePassword();
            break;
        case R.id.settings_phone:
            // An empty phone opens the bind screen. Otherwise the bound-phone screen receives the
            // raw number as "phone".
            Intent intent = null;
            if (TextUtils.isEmpty(mobnum)) {
                intent = new Intent(AccountSafetyActivity.this,
                        BindPhoneActivity.class);
            } else {
                intent = new Intent(AccountSafetyActivity.this,
                        BindedPhoneActivity.class);
                intent.putExtra("phone", mobnum);
            }
            startActivity(intent);
            break;
        case R.id.settings_wx:
            // Nothing happens while the bean is null, for example before the query returns. If
            // WeChat is not bound, the tap starts WeChat auth; if it is bound, the tap leads to an
            // unbind.
            if (mLoginThirdAccBindBean != null) {
                final String wx = mLoginThirdAccBindBean.getWechat();
                if (TextUtils.isEmpty(wx)) {
                    loginWX();    
                } else {
                    final String password = EyuPreference.I().getPwd();
                    // Without a stored password the user types one, and verifyPasswordFromNet
                    // checks it before unbinding. With a stored password, a confirm dialog unbinds
                    // using that password directly.
                    if (TextUtils.isEmpty(password)) {
                        inputPasswordDialog("4", wx);
                    } else {
                        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                                .getInstance(AccountSafetyActivity.this);
                        dialogBuilder    
                        .withTitle("您确定要解除微信账号的绑定吗？")
                        .withMessage(null)                     
                                                                                                 
                        .withDividerColor(null)                                                        
                        .withButtonLeftText("取消")
                        .withButtonRightText("确定")
                        .setButtonLeftClick(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View arg0) {
                                dialogBuilder.dismiss();
                            }
                        })
                        .setButtonRightClick(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View arg0) {
                                dialogBuilder.dismiss();
                                // "4" is the WeChat login type understood by both unBindThirdAcc
                                // and bindThirdAcc.
                                unBindThirdAcc(password, "4", wx);                                
                            }
                        })  
                        .show();
                    }
                }
            }
            break;
        case R.id.settings_qq:
            
            if (mLoginThirdAccBindBean != null) {
                final String qq = mLoginThirdAccBindBean.getQq();
                if (TextUtils.isEmpty(qq)) {
                    loginQQ();
                } else {                    
                    final String password = EyuPreference.I().getPwd();
                    if (TextUtils.isEmpty(password)) {
                        // "3" marks QQ, mirroring the WeChat branch above.
                        inputPasswordDialog("3", qq);
                    } else {
                        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                                .getInstance(AccountSafetyActivity.this);
                        dialogBuilder    
                        .withTitle("您确定要解除QQ账号的绑定吗？")
                        .withMessage(null)                     
                                                                                                 
                        .withDividerColor(null)                                                        
                        .withButtonLeftText("取消")
                        .withButtonRightText("确定")
                        .setButtonLeftClick(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View arg0) {
                                dialogBuilder.dismiss();
                            }
                        })
                        .setButtonRightClick(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View arg0) {
                                dialogBuilder.dismiss();
                                unBindThirdAcc(password, "3", qq);
                            }
                        })  
                        .show();
                    }
                }
            }
            
            break;
        case R.id.settings_sfz:
            Intent intent1 = null;
            // Same pattern as the phone row: bind screen when empty, otherwise the bound-ID screen
            // with the raw number as "cert".
            if (TextUtils.isEmpty(certId)) {
                intent1 = new Intent(AccountSafetyActivity.this, BindIdActivity.class);
            } else {
                intent1 = new Intent(AccountSafetyActivity.this, BindedIdActivity.class);
                intent1.putExtra("cert", certId);
            }
            startActivity(intent1);
            break;

        default:
            break;
        }
    }
    
    /**
     * Opens a password dialog whose OK button stays disabled until text is entered. OK passes the
     * text to verifyPassword, which decides whether ChangePasswordActivity opens.
     */
    private void changePassword() {
        final AlertDialog changePwdDialog = new AlertDialog.Builder(this).create();
        // 显示对话框
        changePwdDialog.show();
        // The dialog is shown first, and only then is its window content replaced with the custom
        // layout, so every view is looked up from the window afterward.
        Window window = changePwdDialog.getWindow();
        // AlertDialog windows carry FLAG_ALT_FOCUSABLE_IM by default, which keeps the soft
        // keyboard from appearing for an EditText; clearing it lets the password field take typed
        // input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.dialog_change_pwd);
        final EditText editText = (EditText) window.findViewById(R.id.et_pwd);
        window.findViewById(R.id.btn_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        changePwdDialog.dismiss();
                    }
                });
        
        final Button okBtn = (Button)window.findViewById(R.id.btn_ok);
        // Sets the starting state by the same rule the watcher applies later, so the button state
        // matches whatever text the layout starts with.
        if(editText.getText().toString().isEmpty()) {
            okBtn.setEnabled(false);
        } else {
            okBtn.setEnabled(true);
        }
        editText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so clearing the field disables OK again.
                if(s != null && s.length() > 0) {
                    okBtn.setEnabled(true);
                } else {
                    okBtn.setEnabled(false);
                }
            }
        });
        
        
        okBtn.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        verifyPassword(changePwdDialog, editText.getText().toString());
                    }
                });
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        LayoutParams layoutParams = changePwdDialog.getWindow().getAttributes();
        // Dialog width is 90% of the display width, truncated to an int. For example, a 1080 px
        // display gives 972 px.
        layoutParams.width = (int) (d.getWidth()*0.9);
        changePwdDialog.getWindow().setAttributes(layoutParams);
        InputMethodUtil.showInputMethod(AccountSafetyActivity.this, editText, 200);
    }
    
    /**
     * Empty input only shows a toast and leaves the dialog open. Without a stored password the
     * check goes to the server. Otherwise it is a plain string compare: a match closes the dialog
     * and opens the change screen, and a mismatch only shows a toast.
     */
    private void verifyPassword(AlertDialog dialog, String pwd) {
        
        if(TextUtils.isEmpty(pwd)) {
            Toast.makeText(getBaseContext(),R.string.settings_pwd_not_empty,Toast.LENGTH_SHORT).show();    
            return;
        }
        
        String oldPwd = EyuPreference.I().getPwd();
        if(TextUtils.isEmpty(oldPwd)) {
            verifyPasswordFromNet(TYPE_VERIFY_CHANGE_PWD, pwd, null, null, dialog);
        } else {
            if(oldPwd.equals(pwd)) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                toChangePwdActivity(pwd);
            } else {
                Toast.makeText(getBaseContext(),R.string.settings_old_pwd_not_validate,Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private void toChangePwdActivity(String pwd) {
        Intent intent1 = new Intent(AccountSafetyActivity.this,
                ChangePasswordActivity.class);
        intent1.putExtra("pwd", pwd);
        startActivity(intent1);
    }
    
    /**
     * Reuses the change-password layout for the unbind case, with the title hidden and the
     * description replaced. OK sends the text straight to the server check with
     * TYPE_VERIFY_UNBIND, and loginType and thirdUid are carried through to unBindThirdAcc.
     */
    private void inputPasswordDialog(final String loginType, final String thirdUid) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // 显示对话框
        dialog.show();
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.dialog_change_pwd);
        window.findViewById(R.id.tv_title).setVisibility(View.GONE);
        TextView desc = (TextView) window.findViewById(R.id.tv_desc);
        desc.setText("为保障您的账号安全，解绑前需验证密码，请输入您的密码完成解绑");
        final EditText editText = (EditText) window.findViewById(R.id.et_pwd);
        window.findViewById(R.id.btn_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
        
        final Button okBtn = (Button)window.findViewById(R.id.btn_ok);
        if(editText.getText().toString().isEmpty()) {
            okBtn.setEnabled(false);
        } else {
            okBtn.setEnabled(true);
        }
        
        editText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if(s != null && s.length() > 0) {
                    okBtn.setEnabled(true);
                } else {
                    okBtn.setEnabled(false);
                }
            }
        });
        okBtn.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String password = editText.getText().toString();
                        verifyPasswordFromNet(TYPE_VERIFY_UNBIND, password, loginType, thirdUid, dialog);
                    }
                });
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (d.getWidth()*0.9);
        dialog.getWindow().setAttributes(layoutParams);
        InputMethodUtil.showInputMethod(AccountSafetyActivity.this, editText, 200);
    }
    
    /**
     * Checks the password with the server for the current account and platform code. On success it
     * closes the caller's dialog and saves the password, so later checks take the local path. It
     * then either opens the change screen or unbinds, depending on type. A wrong password shows a
     * toast and leaves the dialog open for another try.
     */
    private void verifyPasswordFromNet(final int type, final String password,
            final String loginType, final String thirdUid, 
            final AlertDialog dialog) {
        VerifyPasswordManager manager = new VerifyPasswordManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
            
            @Override
            public void OnStart() {
                showDialog("请稍候");
            }
            
            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    dismissdialog();
                    Toast.makeText(AccountSafetyActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();    
                }
            }
            
            @Override
            public void OnEnd(String result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                // A null result only dismisses the progress dialog, and the password dialog stays
                // open.
                if(result != null) {
            		try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A result field of "000000" is treated as success. Any other value counts
                        // as a wrong password, including a missing field, for which optString
                        // gives an empty string.
                        if(jsonObject.optString("result").equals("000000")) {
                            if(dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Saving here means the next unbind or password change uses the local
                            // comparison instead of another request.
                            EyuPreference.I().setPwd(password);
                            if (type == TYPE_VERIFY_CHANGE_PWD) {
                                toChangePwdActivity(password);    
                            } else if (type == TYPE_VERIFY_UNBIND) {
                                unBindThirdAcc(password, loginType, thirdUid);
                            }
                            
                        } else if (!isFinishing()) {
                            Toast.makeText(AccountSafetyActivity.this, R.string.settings_old_pwd_not_validate, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // An unparsable reply is shown as the network-busy message, not as a wrong
                        // password.
                        e.printStackTrace();
                        if (!isFinishing()) {
                            Toast.makeText(AccountSafetyActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
            	}
            }
        });
        
        manager.send(mAccount, password, mLoginPlatformCode);
    }
    
    /**
     * Reads account and platform code straight from EyuPreference because onCreate calls this
     * before onResume has run initData, so the fields are still unset.
     */
    private void getThirdBindInfo() {
        
        LoginThirdQueryManager manager = new LoginThirdQueryManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<LoginThirdAccBindBean>() {
            
            @Override
            public void OnStart() {
                showDialog("请稍候");
            }
            
            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    dismissdialog();
                    Toast.makeText(AccountSafetyActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();    
                }
            }
            
            @Override
            public void OnEnd(LoginThirdAccBindBean result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                // The result is stored even if it is null, and the UI is refreshed either way.
                // OnError leaves the bean untouched.
                mLoginThirdAccBindBean = result;
                refreshThirdBindUI();
            }
        });
        String account = EyuPreference.I().getAccount();
        String loginPlatformCode = EyuPreference.I().getString(account+"_loginPlatformCode", "");
        manager.sendQuery(account, loginPlatformCode);
    }
    
    /**
     * On success this clears the matching id in the bean, also logs the Tencent session out for
     * QQ, and refreshes the rows. Non-success results and JSON errors show no message.
     */
    private void unBindThirdAcc(String password, final String loginType, final String thirdUid) {
        LoginThirdBindManager manager = new LoginThirdBindManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
            
            @Override
            public void OnStart() {
                showDialog("请稍候");
            }
            
            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    dismissdialog();
                    Toast.makeText(AccountSafetyActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();    
                }
            }
            
            @Override
            public void OnEnd(String result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                try {
                    if(result != null) {
                    	JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.optString("result").equals("000000")) {
                        	if (!isFinishing()) {
                        		Toast.makeText(AccountSafetyActivity.this, "已取消绑定", Toast.LENGTH_SHORT).show();
                        	}
                            // loginType decides which field is cleared, and any other value only
                            // refreshes the UI.
                            if (loginType.equals("3")) {//解绑QQ
                                if (mLoginThirdAccBindBean != null) {
                                    mLoginThirdAccBindBean.setQq("");
                                }
                                EyuApplication.I.getTencent().logout(getApplicationContext());
                            } else if (loginType.equals("4")) {//解绑微信
                                if(mLoginThirdAccBindBean != null) {
                                    mLoginThirdAccBindBean.setWechat("");
                                }
                            }
                            refreshThirdBindUI();
                        } 
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        manager.sendUnBind(mLoginPlatformCode, mAccount, password, mPersonId, loginType, thirdUid);
    }
    
    /**
     * curLoginType and curLoginThirdUid are non-null only on the no-password path, where they
     * carry the third-party login stored in preferences. wxToken is set only for WeChat and is
     * passed on for the avatar fetch.
     */
    private void bindThirdAcc(String password, final String loginType, final String thirdUid,
            final String curLoginType, final String curLoginThirdUid, final String wxToken) {
        LoginThirdBindManager manager = new LoginThirdBindManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    dismissdialog();
                    Toast.makeText(AccountSafetyActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();    
                }
            }

            @Override
            public void OnEnd(String result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                
                try {
                    if(result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.optString("result").equals("000000")) {
                            // All success handling, including the local bean update and the avatar
                            // check, is skipped once the activity is finishing.
                            if (!isFinishing()) {
                                if (loginType.equals("3")) {//绑定QQ
                                    if (mLoginThirdAccBindBean != null) {
                                        mLoginThirdAccBindBean.setQq(thirdUid);
                                    }
                                    Toast.makeText(AccountSafetyActivity.this, "已成功绑定QQ号，以后可以直接用QQ号登陆哦", Toast.LENGTH_SHORT).show();
                                } else if (loginType.equals("4")) {//绑定微信
                                    if(mLoginThirdAccBindBean != null) {
                                        mLoginThirdAccBindBean.setWechat(thirdUid);
                                    }
                                    Toast.makeText(AccountSafetyActivity.this, "已成功绑定微信号，以后可以直接用微信号登陆哦", Toast.LENGTH_SHORT).show();
                                }
                                refreshThirdBindUI();
                                // 绑定成功后上传微信、QQ头像
                                checkLogoExist(loginType, thirdUid, wxToken);
                            }
                        } 
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        manager.sendBind(loginType, thirdUid, mLoginPlatformCode, mAccount, password, curLoginType, curLoginThirdUid);
    }
    
    /**
     * Asks the server about this person's avatar, and only the result "0" leads to fetching one
     * from QQ or WeChat. The start and error callbacks are empty, so failures are silent.
     */
    private void checkLogoExist(final String loginType, final String thirdUid, final String wxToken) {
        LogoManager manager = new LogoManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {

            }

            @Override
            public void OnEnd(String result) {
                if(result != null) {
                    if(result.equals("0")) {//没有头像
                        if (loginType.equals("3")) {//绑定QQ
                            updateQQInfo();
                        } else if (loginType.equals("4")) {//绑定微信
                            updateWXInfo(thirdUid, wxToken);
                        }
                    }
                }
            }
            
        });
        manager.send(mPersonId);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  
        // Forwards every activity result to the Tencent SDK, which routes the QQ login started in
        // loginQQ back to mQQLoginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener); 
    }
    
    /**
     * On QQ login success the token is stored in the shared Tencent instance first, so that
     * updateQQInfo can later use the session. With no saved password, binding proceeds only when
     * third_login_flag is set, and the stored third-party type and uid are sent as the current
     * login. Otherwise the saved password is sent.
     */
    IUiListener mQQLoginListener = new QQBaseUIListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
            if(values != null) {
                String uid = values.optString("openid");
                String password = EyuPreference.I().getPwd();
                if(TextUtils.isEmpty(password)) {
                    boolean flag = EyuPreference.I().getBoolean("third_login_flag", false);
                    String type =  EyuPreference.I().getString("third_login_type", "");
                    String thirdUid =  EyuPreference.I().getString("third_login_uid", "");
                    if (flag) {//绑定QQ
                        bindThirdAcc(password, "3", uid, type, thirdUid, null);
                    }
                } else {
                    bindThirdAcc(password, "3", uid, null, null, null);
                }
            }
        }
    };
    
    /**
     * Logs out any still-valid session before starting a new login with scope "all". The result
     * returns through onActivityResult.
     */
    private void loginQQ() {
        
        if (EyuApplication.I.getTencent().isSessionValid()) {
            EyuApplication.I.getTencent().logout(getApplicationContext());
        }
        EyuApplication.I.getTencent().login(this,"all", mQQLoginListener); 
    }
    
    /**
     * Sets token and openid only when all three fields are present and non-empty. getString throws
     * for a missing key and every exception is swallowed, so in that case the session is left as
     * it was.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                EyuApplication.I.getTencent().setAccessToken(token, expires);
                EyuApplication.I.getTencent().setOpenId(openId);
            }
        } catch(Exception e) {
        } 
    }
    
    /**
     * Uploads only if the larger QQ image url is present. figureurl_qq_1 is sent as the small logo
     * and becomes an empty string if it is absent.
     */
    IUiListener mQQUserInfoListener = new QQBaseUIListener() {
        @Override
        protected void doComplete(JSONObject values) {
            if (values.has("figureurl_qq_2")) {
                String smallLogoUrl = values.optString("figureurl_qq_1");
                String largeLogoUrl = values.optString("figureurl_qq_2");
                upLoadHead(largeLogoUrl, smallLogoUrl);
            }
        }
    };

    /**
     * Fetches the QQ profile only when the session is valid, which relies on initOpenidAndToken
     * having set the token. Otherwise nothing happens.
     */
    private void updateQQInfo() {
        if (EyuApplication.I.getTencent() != null && EyuApplication.I.getTencent().isSessionValid())
        {
           UserInfo mInfo = new UserInfo(this, EyuApplication.I.getTencent().getQQToken());
           mInfo.getUserInfo(mQQUserInfoListener);
        }
    }
    
    /**
     * Without WeChat installed, only a toast is shown. Otherwise an auth request for user info is
     * sent, and binding continues when a Bundle with isWXAuth reaches onEventMainThread.
     */
    private void loginWX() {
        if (!EyuApplication.I.getWXApi().isWXAppInstalled()) {
            Toast.makeText(this, "没有安装微信", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "jiaxiaobang_login";
            EyuApplication.I.getWXApi().sendReq(req);
        }
    }
    
    /**
     * Calls the WeChat userinfo API with the token and openid from the auth result, using a 30000
     * ms timeout. headimgurl is uploaded as the large logo with no small logo. A missing field or
     * a failed request ends with nothing uploaded.
     */
    private void updateWXInfo(String openid, String wxToken) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+wxToken+"&openid="+openid;
        Log.i("peng", "---------> getUserMsg");
        FinalHttp http = new FinalHttp();
        http.configTimeout(30000);
        http.get(url, new AjaxCallBack<String>(){

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(String t) {
                Log.i("peng", "getUserMsg----> t = " + t);
                if(t != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        String headLogoUrl = jsonObject.getString("headimgurl");
                        upLoadHead(headLogoUrl, null);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }
    
    /**
     * Sends the avatar urls to the server for this person. The result is only logged, and errors
     * are ignored.
     */
    private void upLoadHead(String largeLogoUrl, String smallLogoUrl) {
        UpLoadManager manager = new UpLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
            }

            @Override
            public void OnEnd(String result) {
                if (result != null) {
                    Log.i("peng", "upLoadHead---> result = " + result);
                }
            }
        });
        manager.saveHeadLogo(mPersonId, mLoginPlatformCode,
                 largeLogoUrl, smallLogoUrl);
    }
    
    /**
     * Runs on the main thread for every Bundle posted on EventBus, and only bundles with isWXAuth
     * set to true go further. The password and flag rules match the QQ listener, and the WeChat
     * access token is passed on for the avatar fetch.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            boolean isWXAuth = bundle.getBoolean("isWXAuth", false);
            if (isWXAuth) {
                //调绑定接口
                String wxOpenId = bundle.getString("OpenId");
                String accessToken = bundle.getString("AccessToken");
                String password = EyuPreference.I().getPwd();
                if (TextUtils.isEmpty(password)) {
                    boolean flag = EyuPreference.I().getBoolean("third_login_flag", false);
                    String type =  EyuPreference.I().getString("third_login_type", "");
                    String thirdUid =  EyuPreference.I().getString("third_login_uid", "");
                    if (flag) {//绑定微信
                        bindThirdAcc(password, "4", wxOpenId, type, thirdUid, accessToken);
                    }
                } else {
                    bindThirdAcc(password, "4", wxOpenId, null, null, accessToken);
                }
            }
        }
    }
}
