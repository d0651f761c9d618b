/*
 * Shows one school notice passed in the intent as a serialized message. The message content holds
 * JSON whose title, content and senderName keys fill the title, sender and read-only detail views.
 * Without a message the views stay as laid out.
 */
package net.cylalix.app.country.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNofityActivity extends BaseActivity{

	private TextView title;
	private ImageButton leftBtn;
	private TextView msgTitle, msgSender;
	private EditText detail;
	private Message message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_notify_view);
		// This is null when the intent carries no message extra; initUI checks for that before
		// filling the views.
		message = (Message) getIntent().getSerializableExtra("message");
		initUI();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("学校通知");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		msgTitle = (TextView) findViewById(R.id.msgTitle);
		msgSender = (TextView) findViewById(R.id.msgSender);
		detail = (EditText) findViewById(R.id.detail);
		// Turning off clickable and focusable lets the EditText show text without taking input
		// focus or opening a keyboard.
		detail.setClickable(false);
		detail.setFocusable(false);
		if (message != null) {
			String content  = message.getContent();
			String msgT  = getKeyValue(content, "title");
			String msgC  = getKeyValue(content, "content");
			String msgN  = getKeyValue(content, "senderName");
			msgTitle.setText(msgT);
			msgSender.setText(msgN);
			detail.setText(msgC);
			detail.setClickable(false);
			detail.setFocusable(false);
		}
	}

	/**
	 * Returns the string at key, or an empty string when the key is missing or empty. If params is
	 * empty or not valid JSON, params itself is returned, so for content "hello" the title, sender
	 * and detail all show "hello".
	 */
	private String getKeyValue(String params, String key) {
		if(!TextUtils.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				if (jsonObject != null) {
					String json = jsonObject.optString(key);
					if (TextUtils.isEmpty(json)) 
						return "";
					return json;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params;
	}
}
