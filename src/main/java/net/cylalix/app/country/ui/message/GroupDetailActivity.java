/*
 * Shows one group's profile from intent extras and local data, then routes to members, files or
 * the group chat. The member count is read on the main thread from the contact table, and the
 * avatar is requested by chat id through ImageLoader with the class list adapter's display
 * options. Every destination receives chatId.
 */
package net.cylalix.app.country.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ContactDao;
import net.cylalix.app.country.ui.contact.CountryContactsUtil;
import net.cylalix.app.country.ui.contact.adapter.CountryClassExpandListAdapter;
import net.cylalix.app.country.ui.work.WorkUtil;
import net.cylalix.app.country.widget.RoundedImageView;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/**
 * 群组资料（由通讯录群组页打开）：群名、创建时间、人数，可进入群聊、群成员、群文件。
 * extras：chatId、chatName、createTime（long）。
 */
public class GroupDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	private String chatId;
	private String chatName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_activity);
		chatId = getIntent().getStringExtra("chatId");
		chatName = getIntent().getStringExtra("chatName");
		// createTime defaults to 0, and any value not above 0 leaves the date line blank.
		long createTime = getIntent().getLongExtra("createTime", 0L);

		((TextView) findViewById(R.id.title)).setText("群组资料");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		((TextView) findViewById(R.id.group_name)).setText(chatName);
		((TextView) findViewById(R.id.group_create_time)).setText(createTime > 0
				? "创建于 " + WorkUtil.formatDate(createTime, WorkUtil.format3) : "");
		// 通讯录拉取群组时把群成员存入联系人表，Account 为群 id
		long count = EyuApplication.I.getDaoSession().getContactDao().queryBuilder()
				.where(ContactDao.Properties.Account.eq(chatId),
						ContactDao.Properties.Type.eq(CountryContactsUtil.CONTACTS_GROUP))
				.count();
		((TextView) findViewById(R.id.group_member_count)).setText(count + "人");
		// The avatar address is the head query endpoint with chatId appended, so each group's
		// picture is fetched by its own id.
		ImageLoader.getInstance().displayImage(
				"http://open.platform.example/edu_messenger/usermanage/queryHead?diandino=" + chatId,
				(RoundedImageView) findViewById(R.id.group_photo),
				CountryClassExpandListAdapter.displayOptions());

		findViewById(R.id.group_members).setOnClickListener(this);
		findViewById(R.id.group_files).setOnClickListener(this);
		findViewById(R.id.group_chat).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftBtn) {
			finish();
		} else if (id == R.id.group_members) {
			// The member list gets only chatId here, unlike ChatActivity, which also passes
			// createName and stored members.
			Intent intent = new Intent(this, GroupMemberActivity.class);
			intent.putExtra("chatId", chatId);
			startActivity(intent);
		} else if (id == R.id.group_files) {
			Intent intent = new Intent(this, GroupFileActivity.class);
			intent.putExtra("chatId", chatId);
			startActivity(intent);
		} else if (id == R.id.group_chat) {
			// No isOpen extra is sent, so ChatActivity reads it from the local group row and
			// treats the group as open when no row is found; isGroup 1 makes it a group
			// conversation.
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chatId", chatId);
			intent.putExtra("chatName", chatName);
			intent.putExtra("chatUserType", "");
			intent.putExtra("isGroup", 1);
			startActivity(intent);
		}
	}
}
