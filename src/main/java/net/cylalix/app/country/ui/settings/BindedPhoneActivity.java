/*
 * Shows the phone number bound to the account in masked form and offers to unbind it through a
 * bottom action sheet. onCreate reads the number from the "phone" extra and sets up the title bar.
 * There, the right button opens the sheet, and the left button, like the back key, also finishes
 * every activity held in EduTools.unBindActivitys. Confirming in the sheet starts UnBindManager;
 * when the response carries result "000000", the cached user's mobile number is blanked and saved,
 * and the flow moves on to BindPhoneActivity. The sheet is built once, kept in unBindDialog and
 * shown again on later taps.
 */
package net.cylalix.app.country.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.BaseResponse;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.UnBindManager;
import net.cylalix.app.country.utils.EduTools;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

public class BindedPhoneActivity extends SwipeBackActivity implements
		OnClickListener {

	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private TextView title;
	private TextView tv_phone;
	private String phone;
	private Dialog unBindDialog;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.settings_binded_phone);
		phone = getIntent().getStringExtra("phone");
		initTitle();
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// Keeps the first three digits and everything from index 8 on, hiding five in between;
		// 13812345678 becomes 138*****678. The extra must be present and at least 8 characters
		// long.
		String t_phone=phone.substring(0, 3)+"*****"+phone.substring(8, phone.length());
		tv_phone.setText(getString(R.string.setting_bind_phone, t_phone));
	}

	private void initTitle() {
		TextView textView2 = (TextView) findViewById(R.id.textView2);
		// The tip text depends on the HttpActions.IS_DIANDI flag.
		if(HttpActions.IS_DIANDI){
			textView2.setText(getString(R.string.settings_bind_tips_diandi100));
		}else{
			textView2.setText(getString(R.string.settings_bind_tips_jiaxiaobang));
		}
		title = (TextView) findViewById(R.id.title);
		title.setText("绑定手机号");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the other screens collected in this shared list, skipping null entries,
				// before closing this one.
				if (EduTools.unBindActivitys != null) {
					for (int i = 0; i < EduTools.unBindActivitys.size(); i++) {
						Activity a = EduTools.unBindActivitys.get(i);
						if (a != null)
							a.finish();
					}
				}
				finish();
			}
		});

		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.btn_more_selector);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap builds the dialog, and startUnbindDialog already shows it; later
				// taps reuse the stored instance.
				if (unBindDialog == null) {
					unBindDialog = startUnbindDialog();
				} else {
					unBindDialog.show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same path as the left button and consumes the event; other keys keep
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (EduTools.unBindActivitys != null) {
				for (int i = 0; i < EduTools.unBindActivitys.size(); i++) {
					Activity a = EduTools.unBindActivitys.get(i);
					if (a != null)
						a.finish();
				}
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 弹出对话框
	 */
	private Dialog startUnbindDialog() {
		// Inflates the sheet layout into a dialog pinned to the bottom of the screen at full
		// width, shows it, and routes both of its buttons to mUnbindClickListener.
		View view = getLayoutInflater().inflate(R.layout.unbind_popup_window,
				null);
		Dialog dialog = new Dialog(this, R.style.ActionSheet);
		Window w = dialog.getWindow();
		w.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		w.setAttributes(lp);
		dialog.show();
		Button camera_btn = (Button) view.findViewById(R.id.unbind_btn);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		camera_btn.setOnClickListener(mUnbindClickListener);
		cancel.setOnClickListener(mUnbindClickListener);
		return dialog;
	}

	private View.OnClickListener mUnbindClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				if (unBindDialog != null && unBindDialog.isShowing())
					unBindDialog.dismiss();
				break;
			case R.id.unbind_btn:
				// Dismisses the sheet first, then starts the request, whose OnStart brings up the
				// progress dialog.
				if (unBindDialog != null && unBindDialog.isShowing())
					unBindDialog.dismiss();
				unBind();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 解除绑定
	 */
	private void unBind() {
		UnBindManager unbindManager = new UnBindManager();
		unbindManager.setOnWebLoadListener(new OnWebLoadListener<BaseResponse>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				// Empty error text leaves the progress dialog up and shows no message.
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void OnEnd(BaseResponse result) {
				dismissdialog();
				if (result != null) {
					// Success is the string "000000"; any other code shows the server's desc, and
					// a null response shows the generic unbind failure text.
					if (result.getResult().equals("000000")) {
						JyUser jyUser = (JyUser) EyuApplication.I
								.readObject("eyu.user");
						// Blanks the number with an empty string rather than null before saving
						// the user back.
						jyUser.setMobnum("");
						EyuApplication.I.saveObject(jyUser, "eyu.user");

						// Moves on to the bind screen and finishes this one, so back does not
						// return to the old number.
						Intent intent = new Intent(BindedPhoneActivity.this,
								BindPhoneActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(getBaseContext(), result.getDesc(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), R.string.setting_unbind_phone_fail, Toast .LENGTH_SHORT).show();
				}
			}

		});
		unbindManager.unBind();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_phone:
			Intent intent = new Intent(this,ChangePhoneActivity.class);
			intent.putExtra("phone", phone);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
