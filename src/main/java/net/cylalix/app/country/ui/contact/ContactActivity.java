/*
 * Hub screen for contacts: a search box plus rows that each open a separate contact screen, all
 * handled by one click listener. onCreate points every clickable view at this activity and hides
 * the parent row unless the stored user type is the teacher type. onClick then dispatches on the
 * view id to one of three actions: finish, launch the search result screen with the trimmed query,
 * or start the matching list screen.
 */
package net.cylalix.app.country.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/**
 * 联系人入口：搜索联系人、群组和聊天记录，进入通讯录、教师、家长（仅教师可见）、群组、公众号。
 */
public class ContactActivity extends SwipeBackActivity implements View.OnClickListener {

	private EditText mSearchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);
		((TextView) findViewById(R.id.title)).setText("联系人");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.contact_address).setOnClickListener(this);
		findViewById(R.id.contact_teacher).setOnClickListener(this);
		findViewById(R.id.contact_group).setOnClickListener(this);
		findViewById(R.id.contact_public).setOnClickListener(this);
		View parent = findViewById(R.id.contact_parent);
		parent.setOnClickListener(this);
		// The parent row is shown only when the stored user type string equals UserType.TEACHER's
		// toString(). Any other value, including null, hides it with GONE, so the row takes no
		// space.
		parent.setVisibility(UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())
				? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftBtn) {
			finish();
		} else if (id == R.id.search_btn) {
			// Leading and trailing whitespace is trimmed, so a query of only spaces counts as
			// empty and stops here with a toast instead of opening the result screen.
			String key = mSearchEdit.getText().toString().trim();
			if (TextUtils.isEmpty(key)) {
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, RecognitionResultActivity.class);
			// The query travels under the extra name "key", and the result screen has to read that
			// same name.
			intent.putExtra("key", key);
			startActivity(intent);
		} else if (id == R.id.contact_address) {
			startActivity(new Intent(this, CountryContactActivity.class));
		} else if (id == R.id.contact_teacher) {
			startActivity(new Intent(this, TeacherActivity.class));
		} else if (id == R.id.contact_parent) {
			startActivity(new Intent(this, ParentActivity.class));
		} else if (id == R.id.contact_group) {
			startActivity(new Intent(this, GroupActivity.class));
		} else if (id == R.id.contact_public) {
			startActivity(new Intent(this, PublicSubscribedActivity.class));
		}
	}
}
