/*
 * Reuses the contact chooser in state 2 and replaces only the confirm button. Each chosen contact
 * or group gets one outgoing message built from the same JSON content. Each message is stored
 * locally, sent over IM and announced on EventBus, after which the screen finishes with RESULT_OK.
 */
package net.cylalix.app.country.ui.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.entity.GuidanceExtraBean;
import net.cylalix.app.country.im.IMConnectorManager;
import net.cylalix.app.country.im.MessageIdHelper;
import net.cylalix.app.country.im.common.Constant;
import net.cylalix.app.country.im.task.UserMsgTask;
import net.cylalix.app.country.ui.contact.ChooseContactActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Forwards an attachment (extra "extraBean", a GuidanceExtraBean) to the contacts or groups chosen
 * here (at most 3): each gets a file message (type 82) over IM, kept in the local message table.
 */
public class AppChooseContactActivity extends ChooseContactActivity {

	/** Chat message type of a forwarded file. */
	private static final int TYPE_FORWARD_FILE = 82;

	private GuidanceExtraBean mExtraBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The state extra is written into the intent before super.onCreate runs, so the parent's
		// setup already sees state 2.
		getIntent().putExtra("state", 2);
		super.onCreate(savedInstanceState);
		mExtraBean = (GuidanceExtraBean) getIntent().getSerializableExtra("extraBean");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.rightBtn) {
			super.onClick(v);
			return;
		}
		List<Contact> chosen = getSetList();
		if (chosen.isEmpty()) {
			Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
			return;
		}
		// Without an attachment bean nothing is sent and no toast shows, yet the screen still
		// returns RESULT_OK.
		if (mExtraBean != null) {
			String content = fileContent(mExtraBean);
			for (Contact contact : chosen) {
				send(contact, content);
			}
			Toast.makeText(this, "已转发", Toast.LENGTH_SHORT).show();
		}
		setResult(RESULT_OK);
		finish();
	}

	/** The message content the chat list reads back for a forwarded file. */
	private static String fileContent(GuidanceExtraBean bean) {
		// A JSONException is only printed, and the JSON built up to that point is still returned.
		JSONObject json = new JSONObject();
		try {
			json.put("fileName", bean.getResourceName());
			json.put("fileSize", bean.getResourceSize());
			json.put("fileViewUrl", bean.getFileUrl());
			json.put("fileDownUrl", bean.getDownloadUrl());
			json.put("fileType", bean.getResourceExt());
			json.put("reSourceId", bean.getResourceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private void send(Contact contact, String content) {
		// The same id serves as the stored message id and is also handed to UserMsgTask, so the
		// stored row and the task are given the same number.
		long cmsgId = MessageIdHelper.getMe().getLongId();
		// Times are shifted by the stored "Relative_time" offset, which is 0 when absent; with an
		// offset of 2000, a message sent at device time 1,000,000 ms is stamped 998,000.
		long relativeTime = EyuPreference.I().getLong("Relative_time", 0L);
		Message message = new Message();
		message.setMsgId(String.valueOf(cmsgId));
		message.setType(TYPE_FORWARD_FILE);
		message.setToId(contact.getPersonId());
		message.setToName(contact.getName());
		message.setFromId(EyuPreference.I().getPersonId());
		message.setFromName(EyuPreference.I().getRealName());
		message.setUserType(EyuPreference.I().getUserType());
		message.setIsGroup(contact.getIsGroup());
		message.setIsOpen(contact.getIsOpen());
		message.setContent(content);
		message.setFromOrTo(Constant.MsgWay.SEND);
		message.setCreateTime(System.currentTimeMillis() - relativeTime);
		message.setReadTime(System.currentTimeMillis() - relativeTime);
		message.setState(0);
		// The row is inserted before the IM send, and afterwards the Bundle posted on EventBus
		// names the message table and an insertOrReplace operation.
		EyuApplication.I.getDaoSession().getMessageDao().insertInTx(message);
		IMConnectorManager.getInstance().send(new UserMsgTask(this, message, cmsgId).packageMsg());
		Bundle bundle = new Bundle();
		bundle.putString("operate", "insertOrReplace");
		bundle.putString("table", "message");
		EventBus.getDefault().post(bundle);
	}
}
