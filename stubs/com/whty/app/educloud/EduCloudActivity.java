/*
 * Stands in for com.whty.app.educloud.EduCloudActivity (the entry screen of an education-cloud
 * SDK, not served by any registry). It shows who entered it, from the extras userId, userName,
 * userType, classId and className, and a back button.
 */
package com.whty.app.educloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EduCloudActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("教育云");
        root.addView(title);
        TextView user = new TextView(this);
        user.setText(intent.getStringExtra("userName") + "（" + intent.getStringExtra("userId") + "）");
        root.addView(user);
        TextView clazz = new TextView(this);
        clazz.setText(intent.getStringExtra("className") == null ? "" : intent.getStringExtra("className"));
        root.addView(clazz);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(back);
        setContentView(root);
    }
}
