/*
 * Records video from the camera and microphone into a timestamped MP4 and passes it to an upload
 * screen. surfaceCreated sets up and prepares the recorder and camera once the preview surface
 * exists. releseRecorce tears them down on cancel, on surface loss or on destroy. The record
 * button starts the prepared recorder, and a second press stops it if at least 1.5 seconds have
 * passed. It then releases both devices and launches QrcodeVideoUploadActivity with the action
 * given by the static launchers.
 */
package com.zbar.lib.work;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.country.R;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.LocalFileControl;

public class QrcodeVideoRecordActivity extends BaseActivity implements
		View.OnClickListener, SurfaceHolder.Callback {
	private TextView btnCancel;
	private ImageView btnRecord;
	private SurfaceView surfaceview;
	private Chronometer chronometer;
	private Camera camera;
	private MediaRecorder recorder;
	
	private String mAction;
	private String mUserId;
	private String mHwId;
	
	/**
	 * True from recorder.start onward; releseRecorce calls stop only while it is set.
	 */
	private boolean isRecording = false;
	/**
	 * Empty until surfaceCreated builds the path; cancel and launchVideoUploadActivity both check
	 * for that.
	 */
	private String outputFilePath = "";

	/**
	 * 	准备上传作业 摄像
	 */
	public static void launchToPublish(Context context, String userId) {
		Intent intent = new Intent(context, QrcodeVideoRecordActivity.class);
		intent.setAction("PUBLISH_HOMEWORK");
		intent.putExtra("UserId", userId);
		context.startActivity(intent);
	}

	/**完成作业 摄像**/
	public static void launchToCommit(Context context, String userId, String hwId) {
		Intent intent = new Intent(context, QrcodeVideoRecordActivity.class);
		intent.setAction("COMMIT_HOMEWORK");
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		context.startActivity(intent);
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK reply closes this screen; the request code is not checked.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_video_record);
		initData();
		initUI();
	}
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getAction();
			mUserId = intent.getStringExtra("UserId");
			mHwId = intent.getStringExtra("HwId");
		}
	}
	private void initUI(){
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnRecord = (ImageView) findViewById(R.id.btn_record);
		btnRecord.setOnClickListener(this);
		surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceview.getHolder().addCallback(this); // 为SurfaceView的句柄添加一个回调函数
		surfaceview.getHolder().setKeepScreenOn(true);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Cancel deletes any file the recorder may have written, then releases the devices and
			// closes.
			if (!TextUtils.isEmpty(outputFilePath)) {
				File outFile = new File(outputFilePath);
				if (outFile.exists())
					outFile.delete();
			}
			releseRecorce();
			finish();
			break;
		case R.id.btn_record:
			// recorder is null before the surface exists, after a finished take or after a failed
			// prepare, and then the press does nothing.
			if (recorder != null) {
				if (!isRecording) {
					recorder.start();
					chronometer.setVisibility(View.VISIBLE);
					chronometer.setBase(SystemClock.elapsedRealtime());
					chronometer.start();
					isRecording = true;
					btnRecord.setBackgroundResource(R.drawable.icon_video_record_2);
				} else {
					// 判断录制视频时间,不少于1.5秒才停止，否则不做任何操作
					if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 1500L) {
						// For example, a press at 1200 ms is ignored and recording goes on, while
						// at 1500 ms or later the take ends.
						recorder.stop();
						recorder.release();
						recorder = null;
						chronometer.stop();
						chronometer.setVisibility(View.GONE);
						// The recorder and camera are both released here, so a later releseRecorce has nothing left to do.
						if (camera != null) {
							camera.release();
							camera = null;
						}
						launchVideoUploadActivity();
						btnRecord.setBackgroundResource(R.drawable.icon_video_record_1);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releseRecorce();
	}
	
	/**
	 * Does nothing unless both recorder and camera are held; it stops the recorder only if it is
	 * running, then releases the recorder and the camera.
	 */
	void releseRecorce(){
		chronometer.setVisibility(View.GONE);
		if (recorder != null && camera != null) {
			if (isRecording) {
				recorder.stop();
				chronometer.stop();
				isRecording = false;
			}
			recorder.release();
			recorder = null;
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	private void launchVideoUploadActivity(){
		// Opens the upload screen only when the output file exists and an action was given;
		// actions other than the two launcher actions open nothing.
		if(!TextUtils.isEmpty(outputFilePath) && new File(outputFilePath).exists() && mAction != null){
			if(mAction.equals("PUBLISH_HOMEWORK")){
				// 准备上传作业
				QrcodeVideoUploadActivity.launchToPublish(this, outputFilePath,mUserId);
			} else if (mAction.equals("COMMIT_HOMEWORK")) {
				// 提交作业
				QrcodeVideoUploadActivity.launchToCommit(this, outputFilePath,mUserId, mHwId);
			}
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Runs once the preview surface is ready, which is why the camera and recorder are set up here
	 * rather than in onCreate.
	 */
	@SuppressLint("InlinedApi") @Override
	public void surfaceCreated(SurfaceHolder holder) {
		recorder = new MediaRecorder();// 创建mediarecorder对象
		recorder.reset();
		// Camera.open takes the first back-facing camera, and a rotation of 90 shows the preview
		// upright in portrait.
		camera = Camera.open();
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
        // Prefers continuous video focus, then auto focus, and otherwise keeps the camera's
        // default mode.
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }else if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        parameters.setPreviewSize(640, 480);
		camera.setParameters(parameters);
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		// unlock must come before setCamera so that MediaRecorder can take over the camera that
		// shows the preview.
		camera.unlock();
		recorder.setCamera(camera);
		recorder.setPreviewDisplay(holder.getSurface());// 设置显示的预览界面
		// MediaRecorder needs this order: sources, then output format, then encoders and size,
		// then output file, then prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置录音源为麦克风
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置录制视频源为Camera(相机)
		 recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); //设置录制完成后视频的封装格式MPEG_4为mp4
		 recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); //设置录制的音频编码AAC
		 recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); //设置录制的视频编码h264
		 recorder.setVideoSize(640, 480);//设置视频录制的分辨率，
		 // 0x80000 is 524,288 bits per second.
		 recorder.setVideoEncodingBitRate(0x80000); //设置录制的视频编码比特率
         recorder.setOrientationHint(90); // 视频direction
		// 设置视频文件输出的路径
		outputFilePath = LocalFileControl.getInstance(this).getVideoPath() + "/" + DateUtil.getCurDateString2() + ".mp4";
		recorder.setOutputFile(outputFilePath);
		try {
			// 准备
			recorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// A failed prepare releases the camera and recorder, so later record presses do
			// nothing.
			releseRecorce();
		} catch (IOException e) {
			e.printStackTrace();
			releseRecorce();
		} 
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears the flag first, so releseRecorce will release without calling stop.
		isRecording = false;
		releseRecorce();
	}

}
