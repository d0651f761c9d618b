/*
 * Previews the ResourceEntity passed as "res" in one of two ways, and hides whichever view is not
 * used. When the resource has a non-empty image list, each URL is wrapped in an ArchivesPraiseItem
 * and paged through a ViewPager with ImagePraiseAdapter. Otherwise a WebView with JavaScript
 * enabled loads HttpActions.RESOURCES_PREVIEW_HTML5 followed by the resource id.
 */
package net.cylalix.app.country.ui.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ArchivesPraiseItem;
import net.cylalix.app.country.entity.ResourceEntity;
import net.cylalix.app.country.ui.archives.adapter.ImagePraiseAdapter;
import net.cylalix.app.country.utils.HttpActions;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/** 资源在线预览：有图片列表时翻看图片，否则打开资源的 HTML5 预览页 */
public class OnlinePreViewActivity extends SwipeBackActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_online_preview);
        ResourceEntity res = (ResourceEntity) getIntent().getSerializableExtra("res");
        ((TextView) findViewById(R.id.title)).setText(res.getResourceName());
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        WebView webView = (WebView) findViewById(R.id.webview);
        List<String> images = res.getImageList();
        // A null image list and an empty one both take the web preview branch.
        if (images != null && !images.isEmpty()) {
            webView.setVisibility(View.GONE);
            List<ArchivesPraiseItem> items = new ArrayList<ArchivesPraiseItem>();
            for (String url : images) {
                // ImagePraiseAdapter works on ArchivesPraiseItem objects, so each bare URL is
                // wrapped with only picUrl set.
                ArchivesPraiseItem item = new ArchivesPraiseItem();
                item.setPicUrl(url);
                items.add(item);
            }
            viewPager.setAdapter(new ImagePraiseAdapter(this, items, false));
        } else {
            viewPager.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient makes links inside the preview load in this WebView rather
            // than being handed to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(HttpActions.RESOURCES_PREVIEW_HTML5 + res.getId());
        }
    }
}
