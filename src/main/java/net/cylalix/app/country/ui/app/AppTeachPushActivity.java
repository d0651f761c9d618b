/*
 * Hosts a FragmentTeachDaliy under a title. Before that, it works out from the intent extras which
 * subscription and message type to show, and stores them in public fields. Explicit "subType" and
 * "subTypeName" extras take priority; an "articleType" extra fills only whichever of them is
 * empty. "type" defaults to TYPE_TEACH_PUSH, so it is 11 when no "type" extra is given.
 */
package net.cylalix.app.country.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ArticleType;
import net.cylalix.app.country.widget.swipeback.SwipeBackActivity;

/**
 * 公众号推送的文章（FragmentTeachDaliy 读本地消息显示）。公众号由 "subType"/"subTypeName" 指定，
 * 或由 "articleType" 给出；都没有时按消息类型 "type" 列出。
 */
public class AppTeachPushActivity extends SwipeBackActivity {
    /** 公众号推送消息的类型 */
    private static final int TYPE_TEACH_PUSH = 11;

    /**
     * All four fields are set in onCreate before the fragment is added.
     */
    public ArticleType mArticleType;
    public String subType;
    public String subTypeName;
    public int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_teach_push);
        mArticleType = (ArticleType) getIntent().getSerializableExtra("articleType");
        subType = getIntent().getStringExtra("subType");
        subTypeName = getIntent().getStringExtra("subTypeName");
        type = getIntent().getIntExtra("type", TYPE_TEACH_PUSH);
        if (mArticleType != null) {
            // Falls back to the article type only when no explicit value was passed. An empty
            // string also counts as missing.
            if (TextUtils.isEmpty(subType)) {
                subType = mArticleType.getArticleTypeId();
            }
            if (TextUtils.isEmpty(subTypeName)) {
                subTypeName = mArticleType.getArticleTypeName();
            }
        }
        ((TextView) findViewById(R.id.title)).setText(subTypeName);
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new FragmentTeachDaliy()).commit();
        }
    }
}
