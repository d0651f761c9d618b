/*
 * A dialog whose layout is inflated once in the constructor, then configured through chainable
 * with/set calls that each return the same instance. Title, message and custom panel are shown or
 * hidden according to what the caller passes, and each button appears only once it is given text.
 * Button clicks run only the caller's listeners and the dialog never dismisses itself, so a
 * listener must call dismiss() when done.
 */
package net.cylalix.app.country.ui.dialog.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.cylalix.app.country.R;

/**
 * 确认对话框：标题、内容（或自定义视图）、左右两个按钮。传 null 的标题/内容不显示，
 * 没设文字的按钮不显示；按钮点击只调调用方的监听，关闭由调用方 dismiss()。
 */
public class NiftyDialogBuilder extends Dialog {

	private final TextView mTitle;
	private final View mDivider;
	private final TextView mMessage;
	private final FrameLayout mCustomView;
	private final Button mButtonLeft;
	private final Button mButtonRight;

	public NiftyDialogBuilder(Context context) {
		super(context, R.style.NiftyDialog);
		setContentView(R.layout.dialog_nifty_layout);
		mTitle = (TextView) findViewById(R.id.nifty_title);
		mDivider = findViewById(R.id.nifty_divider);
		mMessage = (TextView) findViewById(R.id.nifty_message);
		mCustomView = (FrameLayout) findViewById(R.id.nifty_custom_panel);
		mButtonLeft = (Button) findViewById(R.id.nifty_button_left);
		mButtonRight = (Button) findViewById(R.id.nifty_button_right);
	}

	/** 每次得到一个新的对话框，前一次的自定义视图和监听不会带过来。 */
	public static NiftyDialogBuilder getInstance(Context context) {
		return new NiftyDialogBuilder(context);
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		// A null title hides both the title and its divider; an empty string still shows them.
		mTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
		mDivider.setVisibility(title == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		mMessage.setText(msg);
		// Only null hides the message; an empty string leaves the message area visible.
		mMessage.setVisibility(msg == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withDividerColor(String colorString) {
		// A null color keeps the divider's default. Any other string goes to parseColor, which
		// throws IllegalArgumentException for an unknown color.
		if (colorString != null) {
			mDivider.setBackgroundColor(Color.parseColor(colorString));
		}
		return this;
	}

	public NiftyDialogBuilder withButtonLeftText(CharSequence text) {
		mButtonLeft.setText(text);
		// Setting text is what reveals the button, and no call here hides it again.
		mButtonLeft.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withButtonRightText(CharSequence text) {
		mButtonRight.setText(text);
		mButtonRight.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withButtonRightTextColor(String colorString) {
		// The string goes straight to parseColor, so it must be a valid color such as "#2e8ae6".
		mButtonRight.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder setButtonLeftClick(View.OnClickListener click) {
		mButtonLeft.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButtonRightClick(View.OnClickListener click) {
		mButtonRight.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setCustomView(View view, Context context) {
		// A view can have only one parent, so it is first detached from any previous parent. The
		// panel is then cleared so only one custom view is ever shown.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mCustomView.removeAllViews();
		mCustomView.addView(view);
		mCustomView.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		// Touching outside the dialog cancels it only if this is enabled.
		setCanceledOnTouchOutside(cancelable);
		return this;
	}
}
