/*
 * Shows one score report for a parent or student. onCreate reads the AppResultScore from
 * "appResultScore", shows its title at once, then loadDetail asks AppResultTDetailManager for the
 * detail by scoreviewid. When the reply's code equals "000000", the header is refilled with the
 * server's title, class name and publish time, and the WebView loads the report URL. Any other
 * reply, including null, shows a failure toast and leaves the page empty.
 */
package net.cylalix.app.country.ui.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.AppResultScore;
import net.cylalix.app.country.entity.AppResultTDetail;
import net.cylalix.app.country.manager.AbstractWebLoadManager;
import net.cylalix.app.country.manager.AppResultTDetailManager;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/** 家长、学生看的成绩详情："appResultScore" 的成绩单，报告页在 WebView 里打开 */
public class ResultDetailActivity extends SwipeBackActivity {
    private TextView subject, sendName, sendTime;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the teacher detail layout, so every id looked up below must exist in
        // app_result_teach_detail.
        setContentView(R.layout.app_result_teach_detail);
        AppResultScore score = (AppResultScore) getIntent().getSerializableExtra("appResultScore");
        ((TextView) findViewById(R.id.title)).setText(R.string.app_result_detail);
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        subject = (TextView) findViewById(R.id.subject);
        sendName = (TextView) findViewById(R.id.sendName);
        sendTime = (TextView) findViewById(R.id.sendTime);
        // The title from the intent fills the header while the request runs. OnEnd later
        // overwrites it with the server's title.
        subject.setText(score.getTitle());
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript and the in-view WebViewClient are set before loadDetail starts, so the report
        // URL loaded in OnEnd opens with both in effect.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        loadDetail(score.getScoreviewid());
    }

    private void loadDetail(String scoreId) {
        AppResultTDetailManager manager = new AppResultTDetailManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResultTDetail>() {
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
            public void OnEnd(AppResultTDetail result) {
                dismissdialog();
                // A null reply and any code other than "000000" both fall through to the same
                // failure toast.
                if (result != null && "000000".equals(result.getCode())) {
                    // publishtime is treated as seconds and multiplied by 1000 to give
                    // DateUtil.getDateStr milliseconds.
                    sendTime.setText(DateUtil.getDateStr(ResultDetailActivity.this, result.getPublishtime() * 1000L));
                    subject.setText(result.getTitle());
                    sendName.setText(result.getClassname());
                    webView.loadUrl(result.getUrl());
                } else {
                    Toast.makeText(getBaseContext(), "查询失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        manager.loadDetail(scoreId);
    }
}
