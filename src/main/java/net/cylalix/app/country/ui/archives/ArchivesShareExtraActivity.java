/*
 * Shares one attachment, the GuidanceExtraBean taken from the intent, to the signed-in user's
 * class. onCreate shows the attachment name and a text box, and the send button calls share. share
 * builds the request from the stored user object, the bean and the typed text, then posts it
 * through ArchivesPublishLinkManager. The send button stays disabled while the request runs and is
 * re-enabled when it ends either way. Only a result code of "000000" closes the screen.
 */
package net.cylalix.app.country.ui.archives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ArchivesResponse;
import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ArchivesPublishLinkManager;
import net.cylalix.app.country.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares an attachment (extra GuidanceExtraBean) to the class circle with a few words.
 */
public class ArchivesShareExtraActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null when no bean was passed; share then returns without sending.
	 */
	private GuidanceExtraBean mExtraBean;
	private EditText mContentEdit;
	private Button mSendBtn;

	public static void launch(Context context, GuidanceExtraBean bean) {
		Intent intent = new Intent(context, ArchivesShareExtraActivity.class);
		intent.putExtra("GuidanceExtraBean", bean);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_share_extra_activity);
		// This key must match the one used in launch.
		mExtraBean = (GuidanceExtraBean) getIntent().getSerializableExtra("GuidanceExtraBean");
		((TextView) findViewById(R.id.title)).setText("分享到班级圈");
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(this);
		mContentEdit = (EditText) findViewById(R.id.et_content);
		((TextView) findViewById(R.id.tv_file_name)).setText(mExtraBean == null ? "" : mExtraBean.getResourceName());
		mSendBtn = (Button) findViewById(R.id.btn_send);
		mSendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_send:
			share();
			break;
		default:
			break;
		}
	}

	private void share() {
		if (mExtraBean == null) {
			return;
		}
		// The user's organisation, class and identity fields are all read from this object stored
		// under "eyu.user".
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String content = mContentEdit.getText().toString().trim();
		// classVo becomes a one-element array, [{"classId":…,"className":…}], and is sent as a
		// string. If a put fails, the array stays empty and sending still goes ahead.
		JSONArray classVo = new JSONArray();
		try {
			JSONObject clazz = new JSONObject();
			clazz.put("classId", user.getClassid());
			clazz.put("className", user.getClassname());
			classVo.put(clazz);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The button is disabled before the request starts, so repeated taps cannot send the share
		// twice.
		mSendBtn.setEnabled(false);
		ArchivesPublishLinkManager manager = new ArchivesPublishLinkManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {
			@Override
			public void OnStart() {
				showDialog("正在分享...");
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				mSendBtn.setEnabled(true);
				Toast.makeText(ArchivesShareExtraActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnEnd(ArchivesResponse result) {
				dismissdialog();
				mSendBtn.setEnabled(true);
				// "000000" counts as success. A null result or any other code shows a failure
				// toast and keeps the screen open for another try.
				if (result != null && "000000".equals(result.getResult())) {
					Toast.makeText(ArchivesShareExtraActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ArchivesShareExtraActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Blank text falls back to the resource name, e.g. an empty box with "Plan.pdf" posts
		// "Plan.pdf" as the content. The size is sent as a string.
		manager.sendArchivesShareExtra(user.getOrgid(), user.getOrganame(), user.getGrade(), "",
				user.getName(), user.getPersonid(), user.getUsertype(), "", "", user.getAreaCode(),
				mExtraBean.getFileUrl(), mExtraBean.getResourceName(), classVo.toString(),
				TextUtils.isEmpty(content) ? mExtraBean.getResourceName() : content, mExtraBean.getDownloadUrl(),
				String.valueOf(mExtraBean.getResourceSize()), mExtraBean.getResourceName(), mExtraBean.getResourceExt(),
				mExtraBean.getResourceId());
	}
}
