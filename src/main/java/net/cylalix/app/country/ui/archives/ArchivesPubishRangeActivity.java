/*
 * Lets the user choose who a publication is visible to (everyone, only themselves, or chosen
 * classes) and hands that choice back to the calling screen as an activity result. onCreate reads
 * the stored user and builds a list of candidate classes, either the distinct classes a teacher
 * teaches or the user's own class. It seeds the selection from the incoming intent, or else from
 * every candidate. The three row clicks change the current type and show or hide the class list.
 * The adapter's checkboxes add and remove entries in the shared selection, which the confirm
 * button returns only for the class type.
 */
package net.cylalix.app.country.ui.archives;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ClassVo;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.TeacheSubject;
import net.cylalix.app.country.manager.TeacheSubjectlistManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.utils.ToastUtil;

public class ArchivesPubishRangeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Keys used both for reading the incoming intent and for the result intent, so the caller
	 * reads back the same keys it sent.
	 */
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_PUBLISHCLASS = "publishClass";
	public static final int REQUEST_CODE = 54321;

	/** 全部 */
	public static final int TYPE_ALL = 0;
	/** 仅自己 */
	public static final int TYPE_SELF = 1;
	/** 指定班级 */
	public static final int TYPE_CLASS = 2;

	/**
	 * -1 matches no type, so the first setTypeSelected call always updates the icons, even for
	 * TYPE_ALL.
	 */
	private int curType = -1;
	private ImageView ivAll;
	private ImageView ivSelf;
	private ImageView ivClass;
	private JyUser jyUser;
	private ListView classListView;
	private TextView tvClassTitle;

	/**
	 * Current class selection, changed by the adapter's checkbox listeners and returned only when
	 * the type is TYPE_CLASS.
	 */
	private ArrayList<ClassVo> publishClass = new ArrayList<ClassVo>();
	/**
	 * Stays true unless a teacher has two or more distinct classes; while true,
	 * setClassListVisibility does nothing, so the list is never shown.
	 */
	private boolean oneClass = true;
	/**
	 * Remembers whether the list is expanded, so tapping the class row can toggle it.
	 */
	private boolean listVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archives_publish_range);
		// initView reads the user type and classes from this object, so it must be loaded before
		// initView runs.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

		initView();
		// The default result is cancelled, so leaving by back or leftBtn3 returns RESULT_CANCELED;
		// only the confirm button replaces it.
		setResult(RESULT_CANCELED);
	}

	private void initView() {
		ivAll = (ImageView) findViewById(R.id.iv_all);
		ivSelf = (ImageView) findViewById(R.id.iv_myself);
		ivClass = (ImageView) findViewById(R.id.iv_class);
		tvClassTitle = (TextView) findViewById(R.id.tv_class_title);
		classListView = (ListView) findViewById(R.id.listView);

		findViewById(R.id.lay_all).setOnClickListener(this);
		findViewById(R.id.lay_myself).setOnClickListener(this);
		findViewById(R.id.lay_class).setOnClickListener(this);
		findViewById(R.id.leftBtn3).setOnClickListener(this);
		findViewById(R.id.rightBtn2).setOnClickListener(this);

		ArrayList<ClassVo> intentClassList = (ArrayList<ClassVo>) getIntent()
				.getSerializableExtra(EXTRA_PUBLISHCLASS);
		List<ClassVo> tempTeacheSubjects = new ArrayList<ClassVo>();
		if (UserType.TEACHER.toString().equals(jyUser.getUsertype())) {
			String teachesubjectlist = jyUser.getTeachesubjectlist();
			if (!TextUtils.isEmpty(teachesubjectlist)) {
				List<TeacheSubject> teacheSubjects = TeacheSubjectlistManager
						.paserTeachesubjects(teachesubjectlist);
				for (int i = 0; i < teacheSubjects.size(); i++) {
					TeacheSubject teacheSubject = teacheSubjects.get(i);
					ClassVo classVo = new ClassVo();
					classVo.setClassId(teacheSubject.getClassid());
					classVo.setClassName(teacheSubject.getClassname());
					// Several subjects can share one class, so entries equal under ClassVo's
					// equals are skipped before the classes are counted.
					if (!tempTeacheSubjects.contains(classVo)) {
						tempTeacheSubjects.add(classVo);
					}
				}
			}
			// Two or more classes make the list selectable. Exactly one class puts its name in the
			// title and removes the arrow, since there is nothing to expand. With none, the title
			// stays as laid out.
			if (tempTeacheSubjects.size() > 1) {
				oneClass = false;
				classListView.setAdapter(new ClassAdapter(tempTeacheSubjects));
			} else if (tempTeacheSubjects.size() == 1) {
				tvClassTitle.setText(tempTeacheSubjects.get(0).getClassName());
				tvClassTitle.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
			}
		} else {
			// Non-teachers get their own class as the only candidate.
			ClassVo classVo = new ClassVo();
			classVo.setClassId(jyUser.getClassid());
			classVo.setClassName(jyUser.getClassname());
			tempTeacheSubjects.add(classVo);

			tvClassTitle.setText(jyUser.getClassname());
			tvClassTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		}

		// An earlier selection wins; otherwise every candidate starts checked. For example, a
		// teacher with classes A and B who confirms TYPE_CLASS without touching the list returns
		// both.
		if (intentClassList != null && intentClassList.size() > 0) {
			publishClass.addAll(intentClassList);
		} else {
			publishClass.addAll(tempTeacheSubjects);
		}
		// If the type extra is missing, TYPE_ALL is used.
		setTypeSelected(getIntent().getIntExtra(EXTRA_TYPE, TYPE_ALL));
	}

	private void setTypeSelected(int selectedType) {
		// A value outside the three types still updates curType but leaves all icons unchanged.
		if (curType != selectedType) {
			curType = selectedType;
			if (selectedType == TYPE_ALL) {
				ivAll.setVisibility(View.VISIBLE);
				ivSelf.setVisibility(View.INVISIBLE);
				ivClass.setVisibility(View.INVISIBLE);
			} else if (selectedType == TYPE_SELF) {
				ivAll.setVisibility(View.INVISIBLE);
				ivSelf.setVisibility(View.VISIBLE);
				ivClass.setVisibility(View.INVISIBLE);
			} else if (selectedType == TYPE_CLASS) {
				ivAll.setVisibility(View.INVISIBLE);
				ivSelf.setVisibility(View.INVISIBLE);
				ivClass.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setClassListVisibility(boolean visible) {
		// Returns early when the state is unchanged, so repeated hide calls don't reload the arrow
		// drawable.
		if (oneClass == false && listVisible != visible) {
			listVisible = visible;
			if (visible) {
				classListView.setVisibility(View.VISIBLE);
				tvClassTitle.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.archives_range_arrow_up), null);
			} else {
				classListView.setVisibility(View.GONE);
				tvClassTitle.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.archives_range_arrow_down), null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn3:
			finish();
			break;
		case R.id.rightBtn2:
			// Confirming the class type with nothing checked shows a toast and keeps the screen
			// open.
			if (curType == TYPE_CLASS && publishClass.size() == 0) {
				ToastUtil.showToast(this, "请至少选择一个班级");
				break;
			}
			Intent intent = new Intent();
			intent.putExtra(EXTRA_TYPE, curType);
			// For the other types, the caller receives only the type and no class list.
			if (curType == TYPE_CLASS && publishClass.size() > 0) {
				intent.putExtra(EXTRA_PUBLISHCLASS, publishClass);
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.lay_all:
			setTypeSelected(TYPE_ALL);
			setClassListVisibility(false);
			break;
		case R.id.lay_myself:
			setTypeSelected(TYPE_SELF);
			setClassListVisibility(false);
			break;
		case R.id.lay_class:
			setTypeSelected(TYPE_CLASS);
			// Repeated taps on the class row expand and collapse the list.
			setClassListVisibility(!listVisible);
			break;
		}
	}

	public class ClassAdapter extends BaseAdapter {
		private List<ClassVo> classList;
		private LayoutInflater mInflater;

		public ClassAdapter(List<ClassVo> classList) {
			this.classList = classList;
			mInflater = LayoutInflater.from(ArchivesPubishRangeActivity.this);
		}

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The final local is captured by the listeners below, so each listener adds or removes
			// the item bound at this position.
			final ClassVo clazz = classList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_archives_range_class, null);
			}

			final CheckBox cb = (CheckBox) convertView
					.findViewById(R.id.cb_class);
			// a recycled view still carries the listener of its previous item
			cb.setOnCheckedChangeListener(null);
			// The checked state is rebuilt from publishClass on every bind, because a recycled row
			// may still show another item's state.
			if (publishClass.contains(clazz)) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}

			cb.setText(clazz.getClassName());
			// Tapping anywhere on the row toggles the checkbox, which fires the listener below, so
			// a row tap and a direct checkbox tap update the selection the same way.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cb.setChecked(!cb.isChecked());
				}
			});
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// The contains guard keeps duplicate entries out of the selection if the
						// listener fires for an item that is already selected.
						if (!publishClass.contains(clazz)) {
							publishClass.add(clazz);
						}
					} else {
						publishClass.remove(clazz);
					}
				}
			});
			return convertView;
		}
	}

}
