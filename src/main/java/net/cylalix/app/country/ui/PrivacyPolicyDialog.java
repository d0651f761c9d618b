/*
 * Shows the privacy notice in a dialog that back presses and outside touches cannot close, so the
 * only ways out are the two buttons, each of which closes the dialog and then reports the choice
 * to the Listener.
 */
package net.cylalix.app.country.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.cylalix.app.country.R;

/**
 * 首次启动时的用户协议与隐私政策弹框：同意后继续，不同意则退出
 */
public class PrivacyPolicyDialog extends Dialog {

    public interface Listener {
        void confirm();

        void cancel();
    }

    private final Listener mListener;

    public PrivacyPolicyDialog(Context context, Listener listener) {
        super(context, R.style.Loading);
        mListener = listener;
        // Both cancel flags are off so neither button can be bypassed, and a Listener callback
        // fires only from a button press.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_policy);
        TextView content = (TextView) findViewById(R.id.tv_content);
        content.setText("欢迎使用" + getContext().getString(R.string.app_name) + "！\n\n"
                + "我们非常重视你的个人信息保护。为向你提供消息、作业、资源等服务，"
                + "我们会在你同意后收集和使用必要的信息：账号与身份信息用于登录和认证，"
                + "设备信息用于消息推送和安全保障，位置与存储权限用于发送图片和文件。\n\n"
                + "未经你的同意，我们不会向第三方提供你的个人信息。"
                + "请你仔细阅读并点击“同意”开始使用我们的服务。");
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so a listener that finishes the
                // activity or opens another screen does not leave this dialog on top.
                dismiss();
                mListener.confirm();
            }
        });
        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.cancel();
            }
        });
    }
}
