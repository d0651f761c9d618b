/*
 * A full-screen image pager. readUrls collects URL strings from the intent, localOrHttp normalises
 * each one into an ArchivesPraiseItem, and the items feed an ImagePraiseAdapter inside a
 * ViewPager. The title reads "current/total"; it is set once for the starting page and then
 * updated on every page change. Subclasses override readUrls to change which images appear.
 */
package net.cylalix.app.country.ui.archives;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.db.ArchivesShow;
import net.cylalix.app.country.entity.ArchivesPraiseItem;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.archives.adapter.ImagePraiseAdapter;

/**
 * 大图浏览。图片来自 "imgurls"（网址列表），或来自 ArchivesShow 的 picUrl（网址的 JSON 数组），
 * 从 "index" 那张开始。
 */
public class ArchivesImagePraiseActivity extends BaseActivity {
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_image_praise);
        title = (TextView) findViewById(R.id.title);
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Declared final so the page listener can read its size.
        final List<ArchivesPraiseItem> items = new ArrayList<ArchivesPraiseItem>();
        for (String url : readUrls()) {
            ArchivesPraiseItem item = new ArchivesPraiseItem();
            item.setPicUrl(localOrHttp(url));
            items.add(item);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImagePraiseAdapter(this, items, false));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                title.setText((position + 1) + "/" + items.size());
            }
        });
        // The start index is clamped to the last image: "index" 7 with 3 images gives 2, and an
        // empty list gives 0.
        int index = Math.min(getIntent().getIntExtra("index", 0), Math.max(items.size() - 1, 0));
        viewPager.setCurrentItem(index);
        // The starting page's title is set directly. An empty list leaves the title blank instead
        // of showing "1/0".
        title.setText(items.isEmpty() ? "" : (index + 1) + "/" + items.size());
    }

    protected List<String> readUrls() {
        // "imgurls" wins when present; only when it is absent is the ArchivesShow, stored under
        // its simple class name, parsed.
        List<String> urls = getIntent().getStringArrayListExtra("imgurls");
        if (urls == null) {
            urls = picUrls((ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName()));
        }
        return urls;
    }

    /** 秀的图片：picUrl 是网址的 JSON 数组 */
    static List<String> picUrls(ArchivesShow show) {
        List<String> urls = null;
        // A picUrl that does not start with "[" gives no images, e.g. one plain URL string shows
        // nothing.
        if (show != null && !TextUtils.isEmpty(show.getPicUrl()) && show.getPicUrl().startsWith("[")) {
            urls = new Gson().fromJson(show.getPicUrl(), new TypeToken<List<String>>() {
            }.getType());
        }
        // Never returns null, so callers can iterate the result directly.
        return urls == null ? new ArrayList<String>() : urls;
    }

    /** 本地图片去掉 "file://" 前缀和聊天图片的 ",宽,高" 后缀，只留文件路径 */
    private static String localOrHttp(String url) {
        // Anything starting with "http", https included, is passed through unchanged.
        if (url.startsWith("http")) {
            return url;
        }
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        return path.replaceAll(",\\d+,\\d+$", "");
    }
}
