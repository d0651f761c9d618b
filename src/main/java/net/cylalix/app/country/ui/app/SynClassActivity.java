/*
 * Lists the teaching plans of the current person. onCreate sets up the list and its empty view,
 * then loadTeachPlan sends personId from EyuPreference to TeachPlanManager.teachPlan. The listener
 * shows and hides a progress dialog, toasts non-empty errors and hands a non-null plan list to
 * TeachPlanAdapter. This class sets no item click listener on the list.
 */
package net.cylalix.app.country.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.adapter.TeachPlanAdapter;
import net.cylalix.app.country.entity.TeachPlan;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.TeachPlanManager;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/** 同步课堂：按周列出教学计划，点知识点进入它的资源 */
public class SynClassActivity extends SwipeBackActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_syn_class);
        ((TextView) findViewById(R.id.title)).setText("同步课堂");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView1);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        loadTeachPlan();
    }

    private void loadTeachPlan() {
        TeachPlanManager manager = new TeachPlanManager();
        // The listener is set before teachPlan is called, so OnStart, OnError and OnEnd of this
        // request all reach it.
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<TeachPlan>>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                // The dialog is closed first on every error. Only a non-empty message produces a
                // toast.
                dismissdialog();
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(List<TeachPlan> result) {
                dismissdialog();
                // A null list leaves the list without an adapter, so tv_empty stays visible.
                if (result != null) {
                    listView.setAdapter(new TeachPlanAdapter(SynClassActivity.this, result));
                }
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        // The request carries a single personId entry and no paging values.
        map.put("personId", EyuPreference.I().getPersonId());
        manager.teachPlan(map);
    }
}
