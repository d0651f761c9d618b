/*
 * Shows the resources of one knowledge point in two tabs, backed by FragmentFXT and FragmentWKT
 * stacked in the same container. onCreate adds both fragments with the plan and position as
 * arguments and hides the second. The first onStart shows the remembered tab and triggers its
 * load. Tab clicks then swap visibility and load the newly shown fragment. showWkt records the
 * visible tab and survives recreation through onSaveInstanceState.
 */
package net.cylalix.app.country.ui.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.TeachPlan;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/** 一个知识点的资源：教学平台与微课两页，切到哪页才加载哪页 */
public class TeachPlanKnowActivity extends SwipeBackActivity implements View.OnClickListener {
    private FragmentFXT fragmentFXT;
    private FragmentWKT fragmentWKT;
    private TextView tabFxt, tabWkt;
    private boolean showWkt = false;
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_teach_plan_know);
        TeachPlan teachPlan = (TeachPlan) getIntent().getSerializableExtra("teachPlan");
        // position indexes getAppKnowledges() and defaults to 0 when the extra is missing.
        int position = getIntent().getIntExtra("position", 0);

        ((TextView) findViewById(R.id.title)).setText(teachPlan.getAppKnowledges().get(position).getKnowledgePointName());
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        tabFxt = (TextView) findViewById(R.id.tab_fxt);
        tabWkt = (TextView) findViewById(R.id.tab_wkt);
        tabFxt.setOnClickListener(this);
        tabWkt.setOnClickListener(this);

        Bundle args = new Bundle();
        args.putSerializable("teachPlan", teachPlan);
        args.putInt("position", position);
        // After recreation the fragment manager has already restored both fragments, so they are
        // looked up by tag rather than added again. Adding them twice would stack duplicates in
        // the container.
        if (savedInstanceState != null) {
            fragmentFXT = (FragmentFXT) getSupportFragmentManager().findFragmentByTag("fxt");
            fragmentWKT = (FragmentWKT) getSupportFragmentManager().findFragmentByTag("wkt");
            showWkt = savedInstanceState.getBoolean("showWkt", false);
        }
        // New fragments are created when either lookup fails, which includes every first launch.
        if (fragmentFXT == null || fragmentWKT == null) {
            fragmentFXT = FragmentFXT.newInstance();
            fragmentFXT.setArguments(args);
            fragmentWKT = FragmentWKT.newInstance();
            // Each fragment gets its own copy of the arguments, so one changing its Bundle does
            // not affect the other.
            fragmentWKT.setArguments(new Bundle(args));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragmentFXT, "fxt")
                    .add(R.id.container, fragmentWKT, "wkt").hide(fragmentWKT).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showWkt", showWkt);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 两个页面的 onActivityCreated 此时已执行，可以加载
        if (!started) {
            started = true;
            showTab(showWkt);
        }
    }

    /**
     * Stores the choice, marks the matching tab selected and commits the hide and show before
     * calling the visible fragment's load method. Only the page being shown is loaded.
     */
    private void showTab(boolean wkt) {
        showWkt = wkt;
        tabFxt.setSelected(!wkt);
        tabWkt.setSelected(wkt);
        if (wkt) {
            getSupportFragmentManager().beginTransaction().hide(fragmentFXT).show(fragmentWKT).commit();
            fragmentWKT.loadWkt();
        } else {
            getSupportFragmentManager().beginTransaction().hide(fragmentWKT).show(fragmentFXT).commit();
            fragmentFXT.loadFxt();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.tab_fxt:
            // Tapping the tab that is already shown does nothing, so the page is not reloaded.
            if (showWkt) {
                showTab(false);
            }
            break;
        case R.id.tab_wkt:
            if (!showWkt) {
                showTab(true);
            }
            break;
        }
    }
}
