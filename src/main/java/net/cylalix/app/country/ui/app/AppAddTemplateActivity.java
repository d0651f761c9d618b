/*
 * Screen for creating a new template or editing an existing one, in two wordings picked by the
 * "type" extra. An AppTemplate extra switches it into edit mode, which pre-fills the fields and
 * sends changes through the modify manager instead of the add manager. Both save paths reject
 * empty fields, start a web request, and react through an OnWebLoadListener: OnStart shows a
 * dialog and OnEnd dismisses it and reads the reply. Any successful reply sets isAdd, which
 * finishAll turns into RESULT_OK for the caller.
 */
package net.cylalix.app.country.ui.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppTemplate;
import net.cylalix.app.country.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.country.manager.AppAddTemplateManager;
import net.cylalix.app.country.manager.AppModifyTemplateManager;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.CustomLengthFilter;
import net.cylalix.app.country.utils.ToastUtil;

public class AppAddTemplateActivity extends BaseActivity implements
		OnClickListener {
	private TextView title;
	private ImageButton leftBtn;
	private EditText et_title, et_content;
	private Button btn_save;
	/**
	 * Template passed in under the key of its class's simple name; non-null means edit mode, and
	 * its id is sent with the changes.
	 */
	private AppTemplate appTemplate;
	/**
	 * "0" and "1" pick the title and hint wording; any other value leaves the texts from the
	 * layout.
	 */
	private String type;
	/**
	 * Set after a successful add or modify, and read only by finishAll.
	 */
	private boolean isAdd=false;//标识是否成功添加了一个模板
	private boolean isModify=false;//是否为修改
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_add_template);
		type = getIntent().getStringExtra("type");
		appTemplate=(AppTemplate) getIntent().getSerializableExtra(AppTemplate.class.getSimpleName());
		// Edit mode must be known before initTitle and initView run, since both branch on
		// isModify.
		if(appTemplate!=null){
			isModify=true;
		}
		initTitle();
		initView();
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		if(isModify){
			if("0".equals(type)){
				title.setText("修改作业模版");
			} else if("1".equals(type)){
				title.setText("修改通知模版");
			}
		}else{
			if ("0".equals(type)) {
				title.setText("新建作业模版");
			} else if ("1".equals(type)) {
				title.setText("新建通知模版");
			}
		}

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		// Goes through finishAll rather than finish so that a save made earlier is still reported
		// to the caller.
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishAll();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}

	private void initView() {
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		//限制输入长度
		CustomLengthFilter theme_filter=new CustomLengthFilter(20);
		et_title.setFilters(new InputFilter[]{theme_filter});
		// The keep callback does nothing; only the isFull callback reacts, with a toast.
		theme_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {
			
			@Override
			public void keep(int available) {
				
				
			}
			
			@Override
			public void isFull() {
				ToastUtil.showToast(getBaseContext(), "长度超过10个字");
				
			}
		});
		CustomLengthFilter content_filter=new CustomLengthFilter(600);
		et_content.setFilters(new InputFilter[]{content_filter});
		content_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {
			
			@Override
			public void keep(int available) {
				
				
			}
			
			@Override
			public void isFull() {
				ToastUtil.showToast(getBaseContext(), "长度超过300个字");
				
			}
		});
		
		// Safe to dereference here because isModify is only true when the extra was non-null.
		if (isModify) {
			et_title.setText(appTemplate.getTitle());
			et_content.setText(appTemplate.getContent());
		}

		if ("0".equals(type)) {
			et_title.setHint("标签（仅限10字）");
			et_content.setHint("内容（仅限300字）");
		} else if ("1".equals(type)) {
			et_title.setHint("标题（仅限10字）");
			et_content.setHint("内容（仅限300字）");
		}
	}

	@Override
	public void onBackPressed() {
		finishAll();
	}
	/**
	 * RESULT_OK is set only when isAdd is true; otherwise no result is set, so the caller gets
	 * Android's default RESULT_CANCELED.
	 */
	private void finishAll(){
		if (isAdd) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_save:
			// The same save button either updates the passed-in template or creates a new one.
			if(isModify){
				modifyTemplate();
			}else{
				saveTemplate();
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * 修改模版
	 */
	private void modifyTemplate(){
		String title = et_title.getText().toString();
		String content = et_content.getText().toString();
		// Title is checked first, so a form with both fields empty shows only the title message.
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(getBaseContext(), "标题不能为空!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(content)) {
			Toast.makeText(getBaseContext(), "内容不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			AppModifyTemplateManager manager = new AppModifyTemplateManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String error) {
					if (!TextUtils.isEmpty(error)) {
						dismissdialog();
						Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void OnEnd(String data) {
					dismissdialog();
					// The reply string "1" counts as success; any other reply, including null,
					// shows a failure toast and leaves the screen open for another try.
					if (!TextUtils.isEmpty(data) && "1".equals(data)) {
						isAdd = true;
						Toast.makeText(getBaseContext(), "修改模版成功！", Toast.LENGTH_SHORT).show();
						// In edit mode a success closes the screen right away, with RESULT_OK
						// because isAdd was just set.
						finishAll();
					} else {
						Toast.makeText(getBaseContext(), "修改模版失败！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The template's id, the new title and content, and the type go to the modify manager.
			manager.modifyTemplate(appTemplate.getId(), title, content, type);
		}
	}
	/**
	 * 保存模版
	 */
	private void saveTemplate() {
		String title = et_title.getText().toString();
		String content = et_content.getText().toString();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(getBaseContext(), "标题不能为空!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(content)) {
			Toast.makeText(getBaseContext(), "内容不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			AppAddTemplateManager manager = new AppAddTemplateManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String error) {
					if (!TextUtils.isEmpty(error)) {
						dismissdialog();
						Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void OnEnd(String data) {
					dismissdialog();
					if (!TextUtils.isEmpty(data) && "1".equals(data)) {
						isAdd = true;
						// In add mode the screen stays open and the fields are cleared for the
						// next template; isAdd stays true, so leaving later still returns
						// RESULT_OK.
						et_title.setText("");
						et_content.setText("");
						Toast.makeText(getBaseContext(), "新增模版成功！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getBaseContext(), "新增模版失败！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// No id is sent here, unlike the modify call.
			manager.addTemplate(title, content, type);
		}
	}
}
