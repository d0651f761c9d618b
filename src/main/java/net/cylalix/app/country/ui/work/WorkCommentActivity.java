/*
 * Shows the text passed in the "Content" extra in a full-screen view and closes when its root
 * layout is tapped.
 */
package net.cylalix.app.country.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.BaseActivity;

public class WorkCommentActivity extends BaseActivity implements View.OnClickListener {

    private String mContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_comment_activity);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData(){
        Intent intent = getIntent();
        if (intent != null) {
            mContent = intent.getStringExtra("Content");
        }
    }
    private void initView(){
        findViewById(R.id.work_comment_relavite).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv_content);
        // An absent or empty extra leaves whatever text the layout defines.
        if(!TextUtils.isEmpty(mContent)){
            tv.setText(mContent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the root layout has this listener, so any tap on it simply closes the screen.
        finish();
    }
}
