/*
 * Lets the user tick images from the device's media store and routes them by the intent action.
 * The action suffix after a fixed prefix sets both the tick limit and where the picks go. The grid
 * fills only after storage read permission is granted, and a tick past the limit is refused with a
 * toast. The OK button sets a result, opens the resource-type screen, or starts one preview screen
 * per image, and then finishes.
 */
package net.cylalix.app.country.pick;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.resources.ChooseContentTypeActivity;
import net.cylalix.app.country.ui.work.ImagePreviewActivity;
import net.cylalix.app.country.widget.SimpleViewHolder;

/**
 * 自定义相册：列出设备上的图片，最多勾选 limit 张（ACTION_PICK 一张）。完成时 ACTION_PICK 和
 * ACTION_MULTIPLE_PICK 把路径作为结果返回（single_path / all_path），各个 _TO_ 的 action 把每张图
 * 交给调用方等着的上传界面。
 */
public class CustomGalleryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Prefix cut off the intent action in onCreate. Every launching action must start with it, or
	 * substring leaves the wrong suffix.
	 */
	private static final String ACTION = "net.cylalix.app.eyu.ACTION_";
	private String mAction;
	private int limit;
	/**
	 * One entry per image, newest first. The tick flag lives on the entry, so it survives cell
	 * recycling.
	 */
	private List<CustomGallery> data = new ArrayList<CustomGallery>();
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public CustomGallery getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleViewHolder holder = SimpleViewHolder.get(CustomGalleryActivity.this, convertView, parent, R.layout.gallery_item);
			ImageView imgQueue = holder.getView(R.id.imgQueue);
			// The tick overlay follows the item's own flag, so a recycled cell never shows the
			// previous image's state.
			holder.getView(R.id.imgQueueMultiSelected).setSelected(data.get(position).isSeleted);
			ImageLoader.getInstance().displayImage("file://" + data.get(position).sdcardPath,
					new GalleryImageViewAware(imgQueue), VideoUtils.displayOptions());
			return holder.getConvertView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		// For example, the action net.cylalix.app.eyu.ACTION_MULTIPLE_PICK leaves mAction as
		// MULTIPLE_PICK.
		mAction = getIntent().getAction().substring(ACTION.length());
		// PICK ignores the limit extra; other actions default to 1 when the extra is missing.
		limit = "PICK".equals(mAction) ? 1 : getIntent().getIntExtra("limit", 1);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.btnGalleryOk).setOnClickListener(this);
		GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
		gridGallery.setAdapter(adapter);
		gridGallery.setOnItemClickListener(this);
		// Images are queried only in onRequestPermissionsSuccess, so the grid stays empty until
		// that callback runs.
		checkPermissions(1, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
	}

	/** 读出设备上的图片，新的在前。 */
	@Override
	protected void onRequestPermissionsSuccess(boolean isRequest, int requestCode) {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// Column 0 is the DATA path, the only column requested.
		while (cursor != null && cursor.moveToNext()) {
			CustomGallery item = new CustomGallery();
			item.sdcardPath = cursor.getString(0);
			data.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CustomGallery item = data.get(position);
		// Unticking is always allowed; a new tick is refused once the ticked count reaches limit.
		// For example, with limit 3 and three images ticked, a fourth tap only shows the toast.
		if (!item.isSeleted && getSelected().size() >= limit) {
			Toast.makeText(this, "最多只能选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		item.isSeleted = !item.isSeleted;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Recomputed from data on each call, so the order follows the grid, newest first, not the
	 * order of tapping.
	 */
	private ArrayList<String> getSelected() {
		ArrayList<String> paths = new ArrayList<String>();
		for (CustomGallery item : data) {
			if (item.isSeleted) {
				paths.add(item.sdcardPath);
			}
		}
		return paths;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
			return;
		}
		ArrayList<String> paths = getSelected();
		// OK with nothing ticked does nothing and keeps the screen open.
		if (paths.isEmpty()) {
			return;
		}
		Intent intent = getIntent();
		String userId = intent.getStringExtra("UserId");
		if ("PICK".equals(mAction)) {
			setResult(RESULT_OK, new Intent().putExtra("single_path", paths.get(0)));
		} else if ("MULTIPLE_PICK".equals(mAction)) {
			setResult(RESULT_OK, new Intent().putExtra("all_path", paths.toArray(new String[paths.size()])));
		} else if ("MULTIPLE_PICK_TO_RESOURCES".equals(mAction)) {
			startActivity(new Intent(this, ChooseContentTypeActivity.class).putExtra("resType", 1)
					.putStringArrayListExtra("fileList", paths).putExtra("textbook", intent.getStringExtra("textbook"))
					.putExtra("chapter", intent.getStringExtra("chapter")));
		} else {
			// 每张图一个上传界面，上传后它们发出调用方等着的事件
			for (String path : paths) {
				// An action that matches none of these branches opens nothing, but the screen
				// still finishes.
				if ("MULTIPLE_PICK_TO_TEACHER_UPLOAD".equals(mAction)) {
					ImagePreviewActivity.launchToPublish(this, path, userId);
				} else if ("MULTIPLE_PICK_TO_TEACHER_GUIDANCE_UPLOAD".equals(mAction)) {
					ImagePreviewActivity.launchToPublishGuidance(this, path, userId);
				} else if ("MULTIPLE_PICK_TO_STUDENT_UPLOAD".equals(mAction)) {
					ImagePreviewActivity.launchToCommit(this, path, userId, intent.getStringExtra("HwId"));
				} else if ("MULTIPLE_PICK_TO_GUIDANCE_STUDENT_UPLOAD".equals(mAction)) {
					ImagePreviewActivity.launchToGuidanceCommit(this, path, userId, intent.getStringExtra("UserName"),
							intent.getStringExtra("Pid"));
				} else if ("MULTIPLE_PICK_TO_FEEDBACK_UPLOAD".equals(mAction)) {
					startActivity(new Intent(this, ImagePreviewActivity.class).setAction("FEEDBACK_PIC")
							.putExtra("ImgPath", path));
				}
			}
		}
		finish();
	}
}
