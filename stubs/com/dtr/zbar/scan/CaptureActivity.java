/*
 * Stands in for the camera QR scanner com.dtr.zbar.scan.CaptureActivity (the dtr ZBar scanner
 * library, whose decoder is a JNI library that cannot be had here). There is no camera preview: the
 * screen "scans" the text of the system property "stub.qrcode.text". When it is set the scan
 * succeeds at once: the screen hands the text to the app's QR-code homework lookup
 * (QrcodeWorkManager.scan) and finishes with RESULT_OK and the text in the extra "result"; when it
 * is not set the screen waits, and its cancel button (or back) finishes it with RESULT_CANCELED.
 */
package com.dtr.zbar.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.country.manager.QrcodeWorkManager;

public class CaptureActivity extends Activity {

    /** The system property holding the text of the QR code in front of the "camera". */
    public static final String TEXT_PROPERTY = "stub.qrcode.text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView tip = new TextView(this);
        tip.setText("将二维码放入框内，即可自动扫描");
        root.addView(tip);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String text = System.getProperty(TEXT_PROPERTY);
        if (text != null && text.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            new QrcodeWorkManager().scan(this, text);
            finish();
        }
    }
}
