/*
 * Lists the articles of one category, identified by the "kindId" extra and titled by "title_name",
 * and opens the article detail screen when one is tapped. The list is fetched once in onCreate,
 * for page 1 only, using the page size from AbstractAutoLoadAdapter. Each reply that looks like a
 * JSON array installs a new adapter. The "分类" button shows or hides a container holding a
 * FragmentTeachKind, which is created the first time the container is shown and kept after that.
 */
package net.cylalix.app.country.ui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.EyuPreference;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppTeachCollection;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.BaseWebLoadManager;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/**
 * 一个分类（"kindId"，标题 "title_name"）下的文章，点开看详情；"分类" 按钮切换到全部分类。
 */
public class AppTeachListActivity extends SwipeBackActivity {
    private ListView listView;
    private View kindContainer;
    /**
     * Stays null until the container is first shown. It is then kept, so later toggles reuse this
     * fragment instead of adding a second one.
     */
    private FragmentTeachKind kindFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_teach_list);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title_name"));
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button rightBtn2 = (Button) findViewById(R.id.rightBtn2);
        rightBtn2.setText("分类");
        rightBtn2.setVisibility(View.VISIBLE);
        rightBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKinds();
            }
        });
        kindContainer = findViewById(R.id.kind_container);
        listView = (ListView) findViewById(R.id.listView1);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppTeachCollection article = (AppTeachCollection) parent.getAdapter().getItem(position);
                Intent intent = new Intent(AppTeachListActivity.this, AppTeachDetailActivity.class);
                // Passes "id" and "img", the two extras the detail screen reads.
                intent.putExtra("id", article.getArticleId());
                intent.putExtra("img", article.getTitleImage());
                startActivity(intent);
            }
        });
        loadArticles(getIntent().getStringExtra("kindId"));
    }

    private void toggleKinds() {
        // A visible container is hidden. Any other state, GONE or INVISIBLE, is turned into
        // visible.
        boolean show = kindContainer.getVisibility() != View.VISIBLE;
        // The fragment is added only on the first show. Later toggles change only the container's
        // visibility, so the fragment keeps its state while hidden.
        if (show && kindFragment == null) {
            kindFragment = new FragmentTeachKind();
            getSupportFragmentManager().beginTransaction().add(R.id.kind_container, kindFragment).commit();
        }
        kindContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** 文章列表：[{articleId,titleImage,title,content,typeName,createTime}...] */
    private void loadArticles(String kindId) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                // Only a body that starts with "[" after trimming is parsed. Anything else is
                // ignored without a toast, and the list stays as it was.
                if (!TextUtils.isEmpty(result) && result.trim().startsWith("[")) {
                    List<AppTeachCollection> articles = new Gson().fromJson(result,
                            new TypeToken<List<AppTeachCollection>>() {
                            }.getType());
                    // Installs a new adapter for each reply, replacing any earlier one rather than
                    // appending to it.
                    listView.setAdapter(new ArticleAdapter(AppTeachListActivity.this, articles));
                }
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // The kind id comes straight from the "kindId" extra and is null if that extra is missing.
        params.put("typeId", kindId);
        params.put("personId", EyuPreference.I().getPersonId());
        // Only the first page is requested; its size is APP_COUNT_PER_PAGE.
        params.put("page", "1");
        params.put("rows", String.valueOf(AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE));
        manager.startLoadGet(HttpActions.TEACH_LIST, params);
    }

    /**
     * Row adapter over the parsed articles. The layout resource passed to the superclass is 0
     * because getView inflates its own rows.
     */
    private static class ArticleAdapter extends ArrayAdapter<AppTeachCollection> {

        ArticleAdapter(Context context, List<AppTeachCollection> articles) {
            super(context, 0, articles);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Every view below is set on each call, so a reused row
            // never keeps another article's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_collection_item, parent, false);
            }
            AppTeachCollection article = getItem(position);
            ImageLoader.getInstance().displayImage(article.getTitleImage(),
                    (ImageView) convertView.findViewById(R.id.iv_image), EyuApplication.displayOptions(true, true));
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(article.getTitle());
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            // The summary is rendered as HTML. Null or empty content becomes an empty string.
            tvContent.setText(TextUtils.isEmpty(article.getContent()) ? "" : Html.fromHtml(article.getContent()));
            ((TextView) convertView.findViewById(R.id.tv_type)).setText(article.getTypeName());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(article.getCreateTime());
            return convertView;
        }
    }
}
