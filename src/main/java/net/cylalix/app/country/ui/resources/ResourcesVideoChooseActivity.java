/*
 * Lets the user pick videos from the device or record a new one, then passes the chosen file paths
 * to ChooseContentTypeActivity. The grid is filled by a background load of
 * VideoUtils.getImageItems, and its first cell starts recording. The selection lives in the static
 * list VideoUtils.sImageItems: onCheck grows or shrinks it up to limit, refreshBtnView reads it to
 * enable the buttons, the adapter also checks it, and onDestroy empties it. Both the upload button
 * and a finished recording open the content-type screen for a result, and an OK result from it
 * closes this activity.
 */
package net.cylalix.app.country.ui.resources;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.JyUser;
import net.cylalix.app.country.http.async.AsyncTask;
import net.cylalix.app.country.pick.ImageItem;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.ui.resources.adapter.ResourcesVideoGalleryAdapter;
import net.cylalix.app.country.ui.work.VideoRecordActivity;
import net.cylalix.app.country.ui.work.VideoUploadActivity;

public class ResourcesVideoChooseActivity extends BaseActivity implements View.OnClickListener,
		ResourcesVideoGalleryAdapter.OnItemCheckListener {
	private ResourcesVideoGalleryAdapter adapter;
	private Button btnUpload, btnPre;
	/**
	 * Request code matched in onActivityResult to read the recorded file's path from the
	 * outputFilePath extra.
	 */
	public static int RESULT_VIDEO_RECORD = 111;
	public static int RESULT_CONTENTTYPE = 112;
	private JyUser jyUser;
	/**
	 * Static, so it is shared across instances; onCreate overwrites it from the limit extra and
	 * falls back to 1 when the extra is absent.
	 */
	public static int limit = 1;
	private GridView gridGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored user supplies the person id that is passed to the recording and preview
		// screens.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		setContentView(R.layout.resources_video_choose_activity);
		Intent intent = getIntent();
		if (intent != null) {
			limit = intent.getIntExtra("limit", 1);
		}
		initUI();
	}

	private void initUI() {
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		btnUpload = (Button) findViewById(R.id.btn_upload);
		btnPre = (Button) findViewById(R.id.btn_pre);
		btnUpload.setOnClickListener(this);
		btnPre.setOnClickListener(this);

		gridGallery = (GridView) findViewById(R.id.gridGallery);
		gridGallery.setEmptyView(findViewById(R.id.tv_empty));
		gridGallery.setFastScrollEnabled(false);
		adapter = new ResourcesVideoGalleryAdapter(getApplicationContext(), ImageLoader.getInstance());
		adapter.setOnItemCheckListener(this);
		// Pauses image loading while the grid scrolls and while it flings, so thumbnails load once
		// it settles.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		gridGallery.setOnScrollListener(listener);
		gridGallery.setAdapter(adapter);
		gridGallery.setOnItemClickListener(mItemMulClickListener);
		// Scans for videos off the main thread and hands the list to initAdapter when done; until
		// then the grid shows its empty view.
		new AsyncTask<Void, Void, List<ImageItem>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<ImageItem> doInBackground(Void... params) {
				return VideoUtils.getImageItems(ResourcesVideoChooseActivity.this);
			}

			@Override
			protected void onPostExecute(List<ImageItem> result) {
				super.onPostExecute(result);
				initAdapter(result);
			}
		}.execute();
		// Runs before the scan finishes, so with nothing selected both buttons start disabled and
		// grey.
		refreshBtnView();
	}

	/**
	 * Position 0 is the camera cell that the adapter inserts ahead of the videos; other positions
	 * are ignored here, because selection arrives through the adapter's onCheck callback.
	 */
	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View v, int position, long id) {
			if (position == 0) {
				VideoRecordActivity.launchToResources(ResourcesVideoChooseActivity.this, jyUser.getPersonid());
			}
		}
	};

	/**
	 * A null or empty result leaves the adapter untouched, so the empty view stays visible;
	 * otherwise the list must really be an ArrayList for the cast to succeed.
	 */
	protected void initAdapter(List<ImageItem> result) {
		if (result != null && result.size() != 0) {
			adapter.addAll((ArrayList<ImageItem>) result);
		}
	}

	@Override
	public void onCheck(int position, ImageItem imageItem) {
		if (VideoUtils.sImageItems.contains(imageItem)) {
			VideoUtils.sImageItems.remove(imageItem);
		} else {
			if (VideoUtils.sImageItems.size() < limit) {
				VideoUtils.sImageItems.add(imageItem);
			} else {
				showMaxUploadDialog(getString(R.string.zone_choose_video_num, limit));
				return;
			}
		}
		refreshBtnView();
	}

	/**
	 * Green upload text and black preview text mark the enabled state; both go grey and disabled
	 * when the selection is empty.
	 */
	private void refreshBtnView() {
		if (VideoUtils.sImageItems.size() > 0) {
			btnUpload.setEnabled(true);
			btnUpload.setTextColor(0xFF45C01A);
			btnPre.setEnabled(true);
			btnPre.setTextColor(Color.BLACK);
		} else {
			btnUpload.setEnabled(false);
			btnUpload.setTextColor(0xFFABABAB);
			btnPre.setEnabled(false);
			btnPre.setTextColor(0xFFABABAB);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftBtn:
				finish();
				break;
			case R.id.btn_upload:
				startResourcesClassficationActivity(VideoUtils.sImageItems);
				break;
			case R.id.btn_pre:
				// Previews only the first selected video; this button is enabled only while the
				// selection is non-empty, so index 0 exists.
				VideoUploadActivity.launchToResources(this, VideoUtils.sImageItems.get(0).getPath(), jyUser.getPersonid(), false);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results act: a recording becomes a one-item list sent on for classification, and
		// an OK from the content-type screen ends this screen as well.
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_VIDEO_RECORD) {
				String outputFilePath = data.getStringExtra("outputFilePath");
				File file = new File(outputFilePath);
				// A returned path whose file does not exist is ignored without any message.
				if (file.exists()) {
					ImageItem img = new ImageItem();
					img.setId(0);
					img.setTitle(file.getName());
					img.setSubtitle("image");
					img.setPath(outputFilePath);
					ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
					imageItems.add(img);
					startResourcesClassficationActivity(imageItems);
				}
			} else if (requestCode == RESULT_CONTENTTYPE) {
				finish();
			}

		}
	}

	/**
	 * Maps the items to their paths and opens ChooseContentTypeActivity with resType 2 and the
	 * paths as fileList, waiting for a result under RESULT_CONTENTTYPE.
	 */
	private void startResourcesClassficationActivity(List<ImageItem> imageItems) {
		ArrayList<String> imagePaths = new ArrayList<String>();
		for (ImageItem item : imageItems) {
			imagePaths.add(item.getPath());
		}
		Intent data = new Intent(this, ChooseContentTypeActivity.class);
		data.putExtra("resType", 2);
		data.putStringArrayListExtra("fileList", imagePaths);
		startActivityForResult(data, RESULT_CONTENTTYPE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The selection is static, so clearing it here stops the next opening of this screen from
		// starting with earlier picks.
		VideoUtils.sImageItems.clear();
	}

	private void showMaxUploadDialog(String title) {
		// A single-button dialog whose one button only dismisses it.
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle(title).withMessage(null).withDividerColor(null)
				.withButtonLeftText("确定").setButtonLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		}).show();
	}
}
