/*
 * Inflates loading_dialog and keeps its loading_message TextView for setMessage; the caller
 * chooses the theme.
 */
package net.cylalix.app.country.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.cylalix.app.country.R;

/**
 * 转圈的加载框，下面一行提示文字；返回键可取消。
 */
public class LoadingDialog extends Dialog {

	private final TextView mMessage;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading_dialog);
		mMessage = (TextView) findViewById(R.id.loading_message);
		// Touches outside do not dismiss the dialog; cancelling is left to the back key.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
		// A null or empty message hides the text line rather than leaving a blank gap.
		mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}
}
