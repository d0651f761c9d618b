/*
 * Hosts a resources fragment declared in the layout, plus an upload button that offers image or
 * video upload from an action-sheet dialog. Upload is refused with a toast until the fragment's
 * book list has entries. Images go to a multi-pick screen reached by an intent action, which
 * carries the user id and the fragment's current textbook and chapter; videos go to
 * ResourcesVideoChooseActivity.
 */
package net.cylalix.app.country.ui.resources;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.ToastUtil;

public class TextbookResourcesActivity extends BaseActivity implements View.OnClickListener {
	private TextView leftBtn;
	private ImageView btn_upload;
	private JyUser mJyUser;
	private MyResourcesFragment myResourcesFragment;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.rc_activity_textbook_resources_new);
		initViews();
	}

	private void initViews() {
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		btn_upload = (ImageView) findViewById(R.id.btn_upload);
		leftBtn.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
		// The fragment comes from the layout, so it exists once setContentView has run; onClick
		// reads its book list and the gallery reads its textbook and chapter.
		myResourcesFragment = (MyResourcesFragment) getSupportFragmentManager()
				.findFragmentById(R.id.edu_fragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftBtn:
				finish();
				break;
			case R.id.btn_upload:
				// A null book list and an empty one both count as no textbook added yet.
				if(myResourcesFragment.mBookList == null || myResourcesFragment.mBookList.size() == 0) {
					ToastUtil.showLongToast(TextbookResourcesActivity.this, "请先添加教材");
				} else {
					showUploadDialog();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void showUploadDialog() {
		final Dialog dialog = new Dialog(this, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_resources_upload_type, null);
		layout.findViewById(R.id.btn_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option starts its screen and then dismisses the sheet; tapping outside the
				// sheet cancels it too.
				openCustomGallery();
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openVideoChooseActivity();
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
		dialog.show();
	}

	private void openCustomGallery() {
		String textbook = myResourcesFragment.getTextbook();
		String chapter = myResourcesFragment.getCurTextChapterList();
		Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES");
		// Allows up to 9 images per pick; the result comes back under request code 1.
		i.putExtra("limit", 9);
		i.putExtra("UserId", mJyUser.getPersonid());
		i.putExtra("textbook", textbook);
		i.putExtra("chapter", chapter);
		startActivityForResult(i, 1);
	}

	private void openVideoChooseActivity() {
		// No limit extra is set, so ResourcesVideoChooseActivity falls back to a limit of one
		// video.
		Intent intent = new Intent(TextbookResourcesActivity.this, ResourcesVideoChooseActivity.class);
		startActivity(intent);
	}
}
