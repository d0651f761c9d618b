/*
 * Fetches the score notices through ResultManager, shows them in a list and opens the detail
 * screen for the tapped one. onCreate wires the list, its empty view and the click handler, then
 * starts the request. The listener shows a progress dialog while loading, reports errors as toasts
 * and, on success, binds ResultAdapter over the result rows. openResult chooses the target screen
 * from getUserType() in EyuPreference: teachers go to ResultTeachDetailActivity, everyone else to
 * ResultDetailActivity.
 */
package net.cylalix.app.country.ui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppResultItem;
import net.cylalix.app.country.entity.AppResultScore;
import net.cylalix.app.country.entity.ResultItem;
import net.cylalix.app.country.entity.ResultList;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ResultManager;
import net.cylalix.app.country.ui.UserType;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/** 成绩通知列表：老师打开成绩报告，家长、学生打开成绩详情 */
public class NoticeResultActivity extends SwipeBackActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_notice_result);
        ((TextView) findViewById(R.id.title)).setText("成绩通知");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView1);
        // tv_empty shows whenever the list has no adapter or an empty one. That covers the time
        // before the request returns and a null result.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter itself, so the notice opened is the one bound
                // to the tapped row.
                openResult((ResultItem) parent.getAdapter().getItem(position));
            }
        });
        loadResults();
    }

    /**
     * Builds a minimal entity for the target screen, carrying only what it reads. The teacher path
     * wraps scoreId as the AppResultItem id and also passes the whole ResultItem. The other path
     * copies scoreId and scoreName into an AppResultScore under "appResultScore", the key
     * ResultDetailActivity reads.
     */
    private void openResult(ResultItem item) {
        Intent intent;
        // Calling equals on the constant's string means a null or unrecognised stored user type
        // takes the else branch instead of throwing.
        if (UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())) {
            AppResultItem appResultItem = new AppResultItem();
            appResultItem.setId(item.getScoreId());
            intent = new Intent(this, ResultTeachDetailActivity.class);
            intent.putExtra("appResultItem", appResultItem);
            intent.putExtra("resultItem", item);
        } else {
            AppResultScore score = new AppResultScore();
            score.setScoreviewid(item.getScoreId());
            score.setTitle(item.getScoreName());
            intent = new Intent(this, ResultDetailActivity.class);
            intent.putExtra("appResultScore", score);
        }
        startActivity(intent);
    }

    private void loadResults() {
        ResultManager manager = new ResultManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ResultList>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                // The dialog is dismissed before anything else, so it never stays up on failure. A
                // null or empty error message closes it silently.
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(ResultList result) {
                dismissdialog();
                // A null result leaves the list without an adapter, so the empty view stays
                // visible.
                if (result != null) {
                    listView.setAdapter(new ResultAdapter(NoticeResultActivity.this, result.getRows()));
                }
            }
        });
        manager.result();
    }

    /**
     * The layout id given to the super constructor is 0 because getView inflates app_result_item
     * itself. It does so only when there is no recycled convertView to reuse.
     */
    private static class ResultAdapter extends ArrayAdapter<ResultItem> {

        ResultAdapter(Context context, List<ResultItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_result_item, parent, false);
            }
            ResultItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getScoreName());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                    DateUtil.getDateStr(getContext(), item.getPublishtime() * 1000L));
            return convertView;
        }
    }
}
