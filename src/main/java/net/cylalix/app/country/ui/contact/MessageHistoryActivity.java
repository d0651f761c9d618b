/*
 * Lists the chat messages that match a search key and opens the matching chat when one is tapped.
 * initData reads the title, the key and the message list from the launching Intent, and initUI
 * must run after it because it uses all three. A header row shows the match count, and each tap
 * passes the message's chat details to ChatActivity.
 */
package net.cylalix.app.country.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Message;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.contact.adapter.MessageHisAdapter;
import net.cylalix.app.country.ui.message.ChatActivity;

public class MessageHistoryActivity extends BaseActivity{


	private ListView mListView;
	private TextView mTextView;
	private ImageButton leftBtn;
	private View headerView;
	private List<Message> mList;
	private String title;
	private String key;
	private TextView message_tv_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_history_activity);
		initData();
		initUI();
	}

	private void initData() {
		title = getIntent().getStringExtra("title");
		key = getIntent().getStringExtra("key");
		// The "list" extra is required: initUI calls size() on it and indexes into it on taps.
		mList = (List<Message>) getIntent().getSerializableExtra("list");
	}

	private void initUI() {
		
		mTextView = (TextView) findViewById(R.id.title);
		mTextView.setText(title);
		
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		
		mListView = (ListView) findViewById(R.id.message_his_listview);
		headerView = LayoutInflater.from(this).inflate(R.layout.message_history_header, null);
		message_tv_count = (TextView) headerView.findViewById(R.id.message_tv_count);
		// The header shows how many messages matched the key, using the size of the passed list.
		message_tv_count.setText("共"+mList.size()+"条与  \""+key+"\" 相关的聊天记录");
		mListView.addHeaderView(headerView);
		mListView.setAdapter(new MessageHisAdapter(this,title,mList,key));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if (position < 1) {
					return;
				}
				// The header added above takes list position 0, so list position p maps to mList
				// index p - 1.
				Message message = mList.get(position-1);
				String personId = message.getToId();
				String realName = message.getToName();
				int isGroup = message.getIsGroup();
				String userType = message.getUserType();
				Intent intent = new Intent(MessageHistoryActivity.this, ChatActivity.class);
				intent.putExtra("chatId", personId);
				intent.putExtra("chatName", realName);
				intent.putExtra("isGroup", isGroup);
				// isOpen is sent only for groups (isGroup 1) and chatUserType only for one-to-one
				// chats (isGroup 0); any other value sends neither.
				if(isGroup == 1){
					boolean isOpen = message.getIsOpen();
					intent.putExtra("isOpen", isOpen);
				}else if(isGroup ==0){
					intent.putExtra("chatUserType", userType);
				}
				// The tapped message itself is also passed to ChatActivity.
				intent.putExtra("message", message);
				
				startActivity(intent);
			}
		});
		
	}
	
	
}
