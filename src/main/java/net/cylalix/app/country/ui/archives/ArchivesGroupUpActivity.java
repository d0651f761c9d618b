/*
 * Shows one person's word shows. Each launch overload ends in the four-argument one, which puts
 * only the person id and the display name into the intent. onCreate reads them back, sets the
 * title, wires the list and fetches page 1 through ArchivesWordManager. The reply fills an
 * ArchivesWordAdapter, and tapping a row opens ArchivesDetailActivity with that row's
 * ArchivesShow. personId is kept in a field because both the request and the adapter built in the
 * callback need it.
 */
package net.cylalix.app.country.ui.archives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ArchivesShow;
import net.cylalix.app.country.entity.ArchivesShowList;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.ArchivesWordManager;
import net.cylalix.app.country.ui.archives.adapter.ArchivesWordAdapter;
import net.cylalix.app.country.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/**
 * 一个人的成长记录（班级秀里他发的文字秀），第一页在这里加载，后面的页由列表翻到底时加载。
 */
public class ArchivesGroupUpActivity extends SwipeBackActivity {
    /**
     * These keys link launch to onCreate; renaming one side leaves the other reading null.
     */
    private static final String EXTRA_PERSON_ID = "personId";
    private static final String EXTRA_NAME = "name";

    private ListView listView;
    private String personId;

    /** 发这条秀的人的成长记录 */
    public static void launch(Context context, ArchivesShow archivesShow) {
        // Publisher id and name may arrive as JSON arrays, so firstOf reduces each to one value.
        // userType is passed as null, which the four-argument launch never stores anyway.
        launch(context, firstOf(archivesShow.getPublishId()), null, firstOf(archivesShow.getPublisherName()));
    }

    /** 记录只按发布人查询：用户类型和 childId（查看者的孩子）都用不到 */
    public static void launch(Context context, String personId, String userType, String name, String childId) {
        // childId is dropped and userType is ignored further down.
        launch(context, personId, userType, name);
    }

    public static void launch(Context context, String personId, String userType, String name) {
        // userType is not put into the intent, so nothing downstream can read it.
        Intent intent = new Intent(context, ArchivesGroupUpActivity.class);
        intent.putExtra(EXTRA_PERSON_ID, personId);
        intent.putExtra(EXTRA_NAME, name);
        context.startActivity(intent);
    }

    /** 发布人 id 与姓名以 JSON 数组存放（如 publisherName_/publishId_），取第一个；不是数组时原样返回 */
    static String firstOf(String jsonArray) {
        // Null, empty or plain values come back unchanged, e.g. "42" stays "42".
        if (TextUtils.isEmpty(jsonArray) || !jsonArray.startsWith("[")) {
            return jsonArray;
        }
        // For ["A","B"] this parses to a two-element list and "A" is returned.
        List<String> values = new Gson().fromJson(jsonArray, new TypeToken<List<String>>() {
        }.getType());
        // A JSON "[]" yields an empty list, so the result is "" rather than null.
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_group_up);
        personId = getIntent().getStringExtra(EXTRA_PERSON_ID);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        ((TextView) findViewById(R.id.title)).setText((name == null ? "" : name) + "的成长记录");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        // The empty view appears when the adapter has no rows, e.g. when page 1 comes back empty.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are ArchivesShow objects, so the cast holds for every row this
                // adapter supplies.
                ArchivesDetailActivity.launch(ArchivesGroupUpActivity.this,
                        (ArchivesShow) parent.getAdapter().getItem(position));
            }
        });
        // Only page 1 is requested here.
        loadFirstPage();
    }

    private void loadFirstPage() {
        ArchivesWordManager manager = new ArchivesWordManager();
        // OnStart shows the progress dialog, and both OnError and OnEnd dismiss it, so the dialog
        // closes on either outcome.
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesShowList>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                // An empty error string closes the dialog without a toast.
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(ArchivesShowList result) {
                dismissdialog();
                // A fresh list is used so that a null result, show map or data list still produces
                // an empty adapter, which brings up the empty view.
                List<ArchivesShow> list = new ArrayList<ArchivesShow>();
                if (result != null && result.getShowMap() != null && result.getShowMap().getDatas() != null) {
                    list.addAll(result.getShowMap().getDatas());
                }
                // personId is passed on so the adapter can request further pages for the same
                // person.
                ArchivesWordAdapter adapter = new ArchivesWordAdapter(ArchivesGroupUpActivity.this, list, personId);
                // A short first page is the only one; otherwise the list asks for page 1 again and shows it twice.
                if (list.size() < AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE) {
                    adapter.setNoMoreData();
                }
                // The adapter is created only here, and loadFirstPage runs once per onCreate.
                listView.setAdapter(adapter);
            }
        });
        // Pages start at 1. The page size sent here is the same one OnEnd compares against, so the
        // short-page test matches the request.
        manager.findWordShow(personId, 1, AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE);
    }
}
