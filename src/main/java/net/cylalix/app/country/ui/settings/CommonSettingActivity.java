/*
 * Lets the user switch four notification preferences stored through EyuPreference: push on or off,
 * group messages, sound and vibration. initUI reads each stored flag into its check box, shows or
 * hides the sound and vibration options from the push flag, and only then attaches the listeners.
 * onCheckedChanged writes each change back under the same key and repeats the visibility rule when
 * push is toggled.
 */
package net.cylalix.app.country.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

public class CommonSettingActivity extends SwipeBackActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageButton leftBtn;
	private CheckBox receive_agree;
	private CheckBox receive_group_agree;
	private CheckBox voice_tip_agree;
	private CheckBox shake_tip_agree;
	private TextView remindTip;
	private TextView title;
	private TextView newNoticeTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_setting_view);
		initUI();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("通用设置");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);

		remindTip = (TextView) findViewById(R.id.text_remind_tip);
		newNoticeTip = (TextView) findViewById(R.id.text_new_notice_tip);

		// The stored user decides the tip text: students get a wording about homework
		// notifications, other user types keep the layout's text.
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (jyUser.getUsertype().equals(UserType.STUDENT.toString())) {
			newNoticeTip.setText("关闭后，作业通知等新消息等将不会通知你");
		}

		receive_agree = (CheckBox) findViewById(R.id.receive_agree);
		receive_group_agree= (CheckBox) findViewById(R.id.receive_group_agree);
		voice_tip_agree = (CheckBox) findViewById(R.id.voice_tip_agree);
		shake_tip_agree = (CheckBox) findViewById(R.id.shake_tip_agree);

		// Defaults apply when a key was never written: push and group messages start on, sound and
		// vibration start off.
		receive_agree.setChecked(EyuPreference.I().getBoolean(
				"PushSetUp", true));
		receive_group_agree.setChecked(EyuPreference.I().getBoolean(
				"isReceiveGroupMsgALlow", true));
		voice_tip_agree.setChecked(EyuPreference.I().getBoolean(
				"isNotifySoundAllow", false));
		shake_tip_agree.setChecked(EyuPreference.I().getBoolean(
				"isNotifyShakeAllow", false));

		// Sound, vibration, their tip and the divider line are shown only while push is on;
		// onCheckedChanged repeats the same rule.
		if (EyuPreference.I().getBoolean("PushSetUp", true)) {
			voice_tip_agree.setVisibility(View.VISIBLE);
			shake_tip_agree.setVisibility(View.VISIBLE);
			remindTip.setVisibility(View.VISIBLE);
			findViewById(R.id.common_line).setVisibility(View.VISIBLE);
		} else {
			voice_tip_agree.setVisibility(View.GONE);
			shake_tip_agree.setVisibility(View.GONE);
			remindTip.setVisibility(View.GONE);
			findViewById(R.id.common_line).setVisibility(View.GONE);
		}

		// Listeners are attached after the boxes are set from preferences, so loading the stored
		// values does not trigger writes back.
		receive_agree.setOnCheckedChangeListener(this);
		receive_group_agree.setOnCheckedChangeListener(this);
		voice_tip_agree.setOnCheckedChangeListener(this);
		shake_tip_agree.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == receive_agree) {
			EyuPreference.I().putBoolean("PushSetUp", isChecked);
			if (isChecked) {
				voice_tip_agree.setVisibility(View.VISIBLE);
				shake_tip_agree.setVisibility(View.VISIBLE);
				remindTip.setVisibility(View.VISIBLE);
				findViewById(R.id.common_line).setVisibility(View.VISIBLE);
			} else {
				voice_tip_agree.setVisibility(View.GONE);
				shake_tip_agree.setVisibility(View.GONE);
				remindTip.setVisibility(View.GONE);
				findViewById(R.id.common_line).setVisibility(View.GONE);
			}
		}
		// Each box is matched by identity and saved to its own key; only the push box also changes
		// visibility.
		if (buttonView == receive_group_agree) {
			EyuPreference.I().putBoolean("isReceiveGroupMsgALlow",
					isChecked);
		}
		if (buttonView == voice_tip_agree) {
			EyuPreference.I().putBoolean("isNotifySoundAllow",
					isChecked);
		}
		if (buttonView == shake_tip_agree) {
			EyuPreference.I().putBoolean("isNotifyShakeAllow",
					isChecked);
		}
	}
}
