/*
 * Hosts ChooseGroupFragment for picking contacts. The selection lives in this activity's lists and
 * state, which it exposes through public getters. Confirming returns a copy of setList, and an
 * empty selection is refused.
 */
package net.cylalix.app.country.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.Contact;
import net.cylalix.app.country.ui.BaseActivity;

/**
 * 选择联系人（群组页为 ChooseGroupFragment）。extras：state（2 为转发，至多选 3 个），
 * defaultList（预先选中且不能取消的 ArrayList&lt;Contact&gt;）。确定后以 RESULT_OK 返回 "data"：
 * 选中的 ArrayList&lt;Contact&gt;。
 */
public class ChooseContactActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The current selection, seeded with the defaults. The getter returns this live list, so
	 * changes made through it are what confirm returns.
	 */
	private List<Contact> setList = new ArrayList<Contact>();
	/**
	 * A separate copy of the defaults, kept apart from the editable selection.
	 */
	private List<Contact> defaultList = new ArrayList<Contact>();
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_contact_activity);
		state = getIntent().getIntExtra("state", 0);
		// An unchecked cast; the extra must be a serializable list of Contact.
		List<Contact> defaults = (List<Contact>) getIntent().getSerializableExtra("defaultList");
		if (defaults != null) {
			defaultList.addAll(defaults);
			setList.addAll(defaults);
		}

		((TextView) findViewById(R.id.title)).setText(state == 2 ? "转发至" : "选择联系人");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.app_ok);
		rightBtn.setOnClickListener(this);

		// Added only on first creation; after recreation the fragment manager restores the
		// existing fragment, so a second copy is not stacked on top.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, ChooseGroupFragment.newInstance()).commit();
		}
	}

	public List<Contact> getSetList() {
		return setList;
	}

	public List<Contact> getDefaultList() {
		return defaultList;
	}

	public int getState() {
		return state;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.rightBtn) {
			// Defaults count as selected, so with any defaults present this toast never shows.
			if (setList.isEmpty()) {
				Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			// Copied into a new ArrayList, so the result is serializable and unaffected by later
			// edits to setList.
			data.putExtra("data", new ArrayList<Contact>(setList));
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
