/*
 * Shows a static screen with a description line, a QR code image and a title bar. The
 * `HttpActions.IS_DIANDI` flag chooses which text and image are used, and also whether the group
 * line is shown. The back button closes the screen, and the `QrTest` view opens the scanner
 * `CaptureActivity`.
 */
package net.cylalix.app.country.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dtr.zbar.scan.CaptureActivity;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.HttpActions;

public class QRCodeActivity extends BaseActivity{
	private ImageButton leftBtn;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_view);
		
		initUI();
		
	}
	private void initUI(){
		TextView tv_desc = (TextView)findViewById(R.id.tv_desc);
		ImageView iv_qrcode = (ImageView)findViewById(R.id.iv_qrcode);
		TextView tv_qq_group = (TextView)findViewById(R.id.tv_qq_group);
		
		// The flag picks one of two text and image pairs; the group line is visible only in the
		// first branch and removed from layout in the other.
		if(HttpActions.IS_DIANDI){
			tv_desc.setText("点滴100：家校共协同，孩子优成长");
			iv_qrcode.setImageResource(R.drawable.app_qrcode_diandi);
			tv_qq_group.setVisibility(View.VISIBLE);
		}else{
			tv_desc.setText("家校帮：家校共协同，孩子优成长");
			iv_qrcode.setImageResource(R.drawable.app_qrcode_jiaxiaobang);
			tv_qq_group.setVisibility(View.GONE);
		}
		
		title = (TextView) findViewById(R.id.title);
		title.setText("二维码");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens the scanner with plain `startActivity`, so this screen never receives or reads a
		// scan result.
		findViewById(R.id.QrTest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QRCodeActivity.this,CaptureActivity.class);
				startActivity(intent);
			}
		});
	}

}
