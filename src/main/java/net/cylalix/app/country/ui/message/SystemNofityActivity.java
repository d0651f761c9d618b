/*
 * Shows one notification passed in through the launching Intent. It reads a Message extra named
 * "message", sets up the header title and back button, and fills the body with the "content" field
 * parsed from the message's JSON content.
 */
package net.cylalix.app.country.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemNofityActivity extends BaseActivity {
	private ImageButton leftBtn;
	private TextView title;
	
	private TextView content_itv;
	private Message message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_nofity_view);
		// This can be null if the extra is absent, and initUI then leaves the body text unset.
		message = (Message) getIntent().getSerializableExtra("message");
		initUI();
	}
	private void initUI() {
		title = (TextView) this.findViewById(R.id.title);
		title.setText("通知详情");
		
		leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing returns to whatever screen opened this one.
				SystemNofityActivity.this.finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		
		content_itv = (TextView) this.findViewById(R.id.content_itv);
		if (message != null) {
			content_itv.setText(getKeyValue(message.getContent(),"content"));
		}
	}
	/**
	 * Falls back to the raw content when it is empty or is not valid JSON, while a valid object
	 * without the key yields "".
	 */
	private String getKeyValue(String content,String key) {
		String result = content;
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject object = new JSONObject(content);
				if(object != null)  {
					result = object.optString(key);
					result = TextUtils.isEmpty(result) ? "" : result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
