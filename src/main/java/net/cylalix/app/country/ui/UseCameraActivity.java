/*
 * Asks for the camera permission on first creation, then fires the system capture intent with a
 * FileProvider URI for a new file under the image directory, and turns the camera's answer into
 * this screen's result.
 */
package net.cylalix.app.country.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

import net.cylalix.app.country.utils.LocalFileControl;

/**
 * 用系统相机拍一张照片：照片存到图片目录下，拍好后以 RESULT_OK 返回，extra "image_path" 为照片路径；
 * 取消拍照、没有相机权限或没有相机应用时以 RESULT_CANCELED 返回。界面本身不显示内容。
 */
public class UseCameraActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PERMISSION = 201;
	private static final String KEY_PATH = "image_path";

	private String mImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 拍照期间本界面被回收后重建：继续等相机的结果
			mImagePath = savedInstanceState.getString(KEY_PATH);
			return;
		}
		checkPermissions(REQUEST_PERMISSION, new String[] { Manifest.permission.CAMERA });
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The pending path must survive recreation, because onActivityResult checks that file and
		// would otherwise report RESULT_CANCELED even after a successful shot.
		outState.putString(KEY_PATH, mImagePath);
	}

	@Override
	protected void onRequestPermissionsSuccess(boolean isRequest, int requestCode) {
		// The file name is the current time in milliseconds plus .jpg, so each capture gets a
		// fresh file.
		File file = new File(LocalFileControl.getInstance(this).getIMGPath(), System.currentTimeMillis() + ".jpg");
		mImagePath = file.getAbsolutePath();
		// The authority is the package name plus .fileprovider and must match the provider the app
		// declares; the grant flags let the camera app write through this URI.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if (intent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
		Toast.makeText(this, "没有相机权限，无法拍照", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// A photo counts only when the camera answered OK and the file really exists at the saved
		// path.
		if (resultCode == RESULT_OK && mImagePath != null && new File(mImagePath).exists()) {
			Intent result = new Intent();
			result.putExtra(KEY_PATH, mImagePath);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
