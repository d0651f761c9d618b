/*
 * Builds a class notice for a teacher. onCreate turns the logged-in user's teaching-subject list
 * into one class per entry, shows a ticked checkbox for each, and starts loading notice templates.
 * Choosing a template copies its title and content into the editors, and adding one opens
 * AppAddTemplateActivity and reloads the list when it returns OK. Sending joins the ticked class
 * ids and posts them with the title and content, finishing on a "000000" code.
 */
package net.cylalix.app.country.ui.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppTemplate;
import net.cylalix.app.country.entity.ClassVo;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.entity.TeacheSubject;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.manager.TeacheSubjectlistManager;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.utils.JSONUtils;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

import org.json.JSONObject;

/**
 * 老师发班级通知：选班级，写标题和内容（可套用通知模版，或新建模版），发送。
 */
public class AppClassCreateActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Request code for AppAddTemplateActivity; only its OK result triggers a reload.
     */
    private static final int REQUEST_ADD_TEMPLATE = 1;
    /** 模版类型：通知 */
    private static final String TEMPLATE_TYPE = "1";

    private EditText etTitle, etContent;
    /**
     * classes and classBoxes are filled together in onCreate in the same order, and publish pairs
     * them by index, so they must stay the same length.
     */
    private final List<ClassVo> classes = new ArrayList<ClassVo>();
    private final List<CheckBox> classBoxes = new ArrayList<CheckBox>();
    /**
     * Replaced wholesale by each load that returns a JSON array, and kept as it was when a load
     * fails or returns something else.
     */
    private List<AppTemplate> templates = new ArrayList<AppTemplate>();
    /**
     * Set by a failed load and cleared by any completed one, so chooseTemplate can tell a failed
     * load from an empty list.
     */
    private boolean templatesLoadFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_class_create);
        ((TextView) findViewById(R.id.title)).setText(R.string.app_class_notify);
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        Button rightBtn2 = (Button) findViewById(R.id.rightBtn2);
        rightBtn2.setText("发送");
        rightBtn2.setVisibility(View.VISIBLE);
        rightBtn2.setOnClickListener(this);
        findViewById(R.id.btn_template).setOnClickListener(this);
        findViewById(R.id.btn_add_template).setOnClickListener(this);
        etTitle = (EditText) findViewById(R.id.et_title);
        etContent = (EditText) findViewById(R.id.et_content);

        // The user record stored under "eyu.user" supplies the teaching-subject string that lists
        // the teacher's classes.
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        String teachesubjectlist = jyUser.getTeachesubjectlist();
        if (!TextUtils.isEmpty(teachesubjectlist)) {
            List<TeacheSubject> subjects = TeacheSubjectlistManager.paserTeachesubjects(teachesubjectlist);
            for (int i = 0; subjects != null && i < subjects.size(); i++) {
                ClassVo classVo = new ClassVo();
                classVo.setClassId(subjects.get(i).getClassid());
                classVo.setClassName(subjects.get(i).getClassname());
                // A class that appears in several subjects is listed once, as far as
                // ClassVo.equals judges two entries the same.
                if (!classes.contains(classVo)) {
                    classes.add(classVo);
                }
            }
        }
        LinearLayout layoutClasses = (LinearLayout) findViewById(R.id.layout_classes);
        for (ClassVo classVo : classes) {
            CheckBox box = new CheckBox(this);
            box.setText(classVo.getClassName());
            // Every class starts ticked, so by default the notice goes to all of them.
            box.setChecked(true);
            layoutClasses.addView(box);
            classBoxes.add(box);
        }
        loadTemplates();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.rightBtn2:
            publish();
            break;
        case R.id.btn_template:
            chooseTemplate();
            break;
        case R.id.btn_add_template:
            Intent intent = new Intent(this, AppAddTemplateActivity.class);
            intent.putExtra("type", TEMPLATE_TYPE);
            startActivityForResult(intent, REQUEST_ADD_TEMPLATE);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from a newly created template reloads the list so the new one can be picked.
        if (requestCode == REQUEST_ADD_TEMPLATE && resultCode == Activity.RESULT_OK) {
            loadTemplates();
        }
    }

    /** 通知模版：[AppTemplate...] */
    private void loadTemplates() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                templatesLoadFailed = true;
            }

            @Override
            public void OnEnd(String result) {
                templatesLoadFailed = false;
                // Only a body starting with "[" is parsed; an object or empty reply leaves the
                // previous templates in place while the failure flag is still cleared.
                if (!TextUtils.isEmpty(result) && result.trim().startsWith("[")) {
                    templates = new Gson().fromJson(result, new TypeToken<List<AppTemplate>>() {
                    }.getType());
                }
            }
        });
        // Asks for this person's templates of the notice type.
        Map<String, String> params = new HashMap<String, String>();
        params.put("personId", EyuPreference.I().getPersonId());
        params.put("type", TEMPLATE_TYPE);
        manager.startLoadGet(HttpActions.FIND_TEMPLATE, params);
    }

    private void chooseTemplate() {
        // An empty list after a failed load triggers another load and a retry prompt. An empty
        // list otherwise, including while the first load is still running, asks the user to create
        // a template.
        if (templates.isEmpty() && templatesLoadFailed) {
            Toast.makeText(getBaseContext(), "模版加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            loadTemplates();
            return;
        }
        if (templates.isEmpty()) {
            Toast.makeText(getBaseContext(), "暂无模版，请先新建", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] titles = new String[templates.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = templates.get(i).getTitle();
        }
        // The dialog lists titles in list order, so which indexes straight into templates; picking
        // one overwrites both editors.
        new AlertDialog.Builder(this).setTitle("选择模版").setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etTitle.setText(templates.get(which).getTitle());
                etContent.setText(templates.get(which).getContent());
            }
        }).show();
    }

    private void publish() {
        StringBuilder classIds = new StringBuilder();
        // Example: classes with ids 11, 12 and 13 where only 12 is unticked join to "11,13"; the
        // separator is added only once something is already written.
        for (int i = 0; i < classes.size(); i++) {
            if (classBoxes.get(i).isChecked()) {
                classIds.append(classIds.length() == 0 ? "" : ",").append(classes.get(i).getClassId());
            }
        }
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        // Class choice is checked before title and content, and only the first missing item is
        // reported.
        if (classIds.length() == 0) {
            Toast.makeText(getBaseContext(), "请选择班级", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(title)) {
            Toast.makeText(getBaseContext(), "标题不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(content)) {
            Toast.makeText(getBaseContext(), "内容不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            BaseWebLoadManager manager = new BaseWebLoadManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {
                    showDialog();
                }

                @Override
                public void OnError(String error) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(), R.string.app_publish_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnEnd(String result) {
                    dismissdialog();
                    JSONObject object = JSONUtils.stringToJsonObject(result);
                    // Success here is read from the "code" field, unlike the registration reply's
                    // "result"; a reply that is not JSON gives a null object and the failure
                    // toast.
                    if (object != null && "000000".equals(object.optString("code"))) {
                        Toast.makeText(getBaseContext(), R.string.app_publish_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getBaseContext(), R.string.app_publish_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // These parameters use lowercase personid and classids, while the template query uses
            // personId.
            Map<String, String> params = new HashMap<String, String>();
            params.put("personid", EyuPreference.I().getPersonId());
            params.put("classids", classIds.toString());
            params.put("title", title);
            params.put("content", content);
            manager.startJsonLoad(HttpActions.NOTICE_PUBLISH, params);
        }
    }
}
