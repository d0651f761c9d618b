/*
 * Records a video clip with the camera and microphone, then passes the file to an upload screen
 * chosen by the intent action. The static launch helpers set that action and the user extras,
 * which initData reads back in onCreate before initUI registers the activity as the preview
 * surface's callback. When the surface exists, a permission check runs; on success the camera is
 * opened, previewed, unlocked and handed to a prepared MediaRecorder that writes a timestamped
 * MP4. The record button toggles start and stop, and a stop leads to an empty-file check, a media
 * scan and the upload launch. Surface destruction and onDestroy release the recorder first, then
 * the camera.
 */
package net.cylalix.app.country.ui.work;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.pick.VideoUtils;
import net.cylalix.app.country.ui.BaseActivity;
import net.cylalix.app.country.ui.resources.ResourcesVideoChooseActivity;
import net.cylalix.app.country.utils.DateUtil;
import net.cylalix.app.country.utils.LocalFileControl;

public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback{

    /**
     * Request code passed to checkPermissions from surfaceCreated and matched in both permission
     * callbacks to choose camera setup or the failure toast.
     */
    public static final int PERMISSION_REQUESTCODE_CAMERA_VIDEO = 101;
    private MediaRecorder recorder;
    private SurfaceView surfaceview;
    private Chronometer chronometer;
    private TextView btnCancel;
    private ImageView btnRecord;
    private Camera camera;
    /**
     * Set to true only after recorder.start succeeds; releaseMediaRecorder reads it to decide
     * whether stop must be called before release.
     */
    private boolean isRecording = false;
    /**
     * Stays empty until camera setup builds the path, so the cancel and launch paths treat an
     * empty value as "no file".
     */
    private String outputFilePath = "";
    /**
     * Decides which upload screen launchVideoUploadActivity opens and whether onActivityResult
     * returns the path to the caller.
     */
    private String mAction;
    private String mUserId;
    /**
     * Filled only by launchToCommit; every other launch leaves it null.
     */
    private String mHwId;

    /**
     * Uses available() on a fresh stream as an emptiness test: zero bytes means nothing was
     * written, so the user is warned and the screen closes. If opening the file throws, the result
     * stays true, and the existence checks in onClick and launchVideoUploadActivity decide
     * instead.
     */
    private boolean checkMp4Workable() {
        boolean flag = true;
        File file = new File(outputFilePath);
        try {
            FileInputStream fis = new FileInputStream(file);
            int size = fis.available();
            if(size==0) {
                flag = false;
                Toast.makeText(this, "录像失败,请检查是否打开录音权限", Toast.LENGTH_SHORT).show();
                fis.close();
                finish();
            }else{
                flag=true;
                fis.close();
            }
        } catch (IOException e) {
        }
        return flag;
    }

    public static void launchToPublish(Context context,String UserId) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.setAction("PUBLISH_HOMEWORK");
        intent.putExtra("UserId", UserId);
        context.startActivity(intent);
    }

    /**
     * Started for a result, unlike the other helpers, so onActivityResult can send the recorded
     * path back to the calling activity.
     */
    public static void launchToResources(Activity context,String UserId) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.setAction("UPLOAD_RESOURCES");
        intent.putExtra("UserId", UserId);
        context.startActivityForResult(intent,ResourcesVideoChooseActivity.RESULT_VIDEO_RECORD);
    }

    public static void launchToPublishGuidance(Context context,String UserId) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.setAction("PUBLISH_GUIDANCE");
        intent.putExtra("UserId", UserId);
        context.startActivity(intent);
    }

    /**
     * The only helper that adds HwId, which the COMMIT_HOMEWORK branch of
     * launchVideoUploadActivity forwards.
     */
    public static void launchToCommit(Context context,String UserId, String hwId) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.setAction("COMMIT_HOMEWORK");
        intent.putExtra("UserId", UserId);
        intent.putExtra("HwId", hwId);
        context.startActivity(intent);
    }

    /**
     * Ignores requestCode: any RESULT_OK from the upload screen closes this one, and only the
     * UPLOAD_RESOURCES flow also passes outputFilePath back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if("UPLOAD_RESOURCES".equals(mAction)){
                Intent intent = new Intent();
                intent.putExtra("outputFilePath",outputFilePath);
                setResult(RESULT_OK,intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_video_record);
        initData();
        initUI();
    }

    private void initData() {
        Intent intent = getIntent();
        if(intent!=null){
            mAction = intent.getAction();
            mUserId = intent.getStringExtra("UserId");
            mHwId = intent.getStringExtra("HwId");
        }
    }

    private void initUI() {
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnRecord = (ImageView) findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(this);
        surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        // Camera setup waits for surfaceCreated, because the preview and the recorder both need
        // this holder's surface.
        surfaceview.getHolder().addCallback(this);
        surfaceview.getHolder().setKeepScreenOn(true);
        chronometer=(Chronometer) findViewById(R.id.chronometer) ;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                // The path is assigned when the recorder is prepared, so cancelling deletes the
                // prepared or recorded file even if recording never started.
                if(!TextUtils.isEmpty(outputFilePath)){
                    File outFile = new File(outputFilePath);
                    if(outFile.exists()){
                        outFile.delete();
                    }
                }
                finish();
                break;
            case R.id.btn_record:
                // recorder stays null until permission success has built it, so taps before then
                // are ignored.
                if (recorder != null) {
                    if (isRecording) {
                        // Taps under 1.5 s after start are ignored. For example, with a base of
                        // 10000 ms and a current time of 11200 ms the gap is 1200, so recording
                        // continues.
                        if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 1500) {
                            try
							{
                                // stop throws when too little was captured. The clip is then
                                // discarded and the screen closes.
                                recorder.stop();
                            } catch (Exception e)
							{
                                new File(outputFilePath).delete();
                                Toast.makeText(this, "录像失败,请检查是否打开录音权限", Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }

                            chronometer.stop();
                            chronometer.setVisibility(View.GONE);

                            // checkMp4Workable may already have called finish when the file is
                            // empty; the upload launch is then skipped.
                            boolean isSave = checkMp4Workable();
                            if (isSave) {
                                if(!TextUtils.isEmpty(outputFilePath) && new File(outputFilePath).exists()){
                                    // Scanning makes the new clip visible to the device media
                                    // library.
                                    VideoUtils.scanFileAsync(this,outputFilePath);
                                }
                                launchVideoUploadActivity();
                            }
                            btnRecord.setBackgroundResource(R.drawable.icon_video_record_1);
                        }
                    } else {
                        try
						{
                            // A start failure, for example when another app holds the camera or
                            // microphone, closes the screen instead of leaving a dead record
                            // button.
                            recorder.start();
                        } catch (Exception e)
						{
                            Toast.makeText(this, "开启录像失败\n请检查是否打开相关权限", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        chronometer.setVisibility(View.VISIBLE);
                        // Resetting the base to now makes elapsed time count from this start,
                        // which is the value the 1500 ms check measures.
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        chronometer.start();
                        isRecording = true;
                        btnRecord.setBackgroundResource(R.drawable.icon_video_record_2);
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Releases the holder's surface directly; onDestroy calls this before releasing the recorder
     * and camera.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void releaseSurfaceView()
    {
    	surfaceview.getHolder().getSurface().release();
    }
    /**
     * Each step has its own try so that one failure does not skip the rest. stop runs only when
     * isRecording is true. Once release succeeds the field is null, so a second call, from
     * surfaceDestroyed and then onDestroy, does nothing.
     */
    private void releaseMediaRecorder(){
        Log.d("releaseMediaRecorder");
        
        if (recorder != null) {
            try {
                recorder.setPreviewDisplay(null);
            } catch (Exception e) {
                Log.e("recorder.setPreviewDisplay:", e);
                e.printStackTrace();
            }
            try {
                if(isRecording){
                    recorder.stop();
                }
            } catch (Exception e) {
                Log.e("recorder.stop:", e);
                e.printStackTrace();
            }
            try {
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                Log.e("recorder.release():", e);
                e.printStackTrace();
            }

            // Re-locks the camera that was unlocked for the recorder, so the process owns it again
            // before releaseCamera releases it.
            if (camera != null){
                camera.lock();
            }
        }
    }

    /**
     * Clears the callback, stops the preview and releases the camera, each step guarded
     * separately. Nulling the field makes repeated calls harmless.
     */
    private void releaseCamera(){
        Log.d("releaseCamera:");
        if (camera != null){
            try {
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                Log.e("camera.setPreviewCallback:",e);
                e.printStackTrace();
            }
            try {
                camera.stopPreview();
            } catch (Exception e) {
                Log.e("camera.stopPreview:",e);
                e.printStackTrace();
            }
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                Log.e("onRequestPermissionsResult camera.release:",e);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chronometer.setVisibility(View.GONE);
        releaseSurfaceView();
    	// The recorder is released before the camera because the recorder still uses the unlocked
    	// camera.
    	releaseMediaRecorder();
        releaseCamera();
        if (isRecording) {
            chronometer.stop();
            isRecording = false;
        }
    }

    /**
     * Routes by action to the matching upload launch; an unknown or null action, or a missing
     * file, opens nothing.
     */
    private void launchVideoUploadActivity() {
        if(!TextUtils.isEmpty(outputFilePath) && new File(outputFilePath).exists() && mAction != null) {
            if(mAction.equals("PUBLISH_HOMEWORK")) {
                VideoUploadActivity.launchToPublish(this, outputFilePath, mUserId);
            } else if(mAction.equals("PUBLISH_GUIDANCE")) {
                VideoUploadActivity.launchToPublishGuidance(this, outputFilePath, mUserId);
            } else if(mAction.equals("COMMIT_HOMEWORK")) {
                VideoUploadActivity.launchToCommit(this,outputFilePath, mUserId, mHwId);
            } else if(mAction.equals("GUIDANCE_COMMIT_HOMEWORK")) {
                // For this action, UserName and Pid are copied from this activity's own intent.
                // The request code 101 result comes back to onActivityResult, which closes the
                // screen on RESULT_OK.
                Intent intent = new Intent(this, VideoUploadActivity.class);
                intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
                intent.putExtra("OutputFilePath", outputFilePath);
                intent.putExtra("UserId", mUserId);
                intent.putExtra("UserName",getIntent().getStringExtra("UserName"));
                intent.putExtra("Pid",getIntent().getStringExtra("Pid"));
                startActivityForResult(intent,101);
            } else if("UPLOAD_RESOURCES".equals(mAction)){
                VideoUploadActivity.launchToResources(this, outputFilePath, mUserId,false);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera and recorder setup is deferred until permissions are granted, which ends in
        // onRequestPermissionsSuccess.
        checkPermissions(PERMISSION_REQUESTCODE_CAMERA_VIDEO, permissions_camera);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	releaseMediaRecorder();
        releaseCamera();
        isRecording = false;
    }

    @Override
    protected void onRequestPermissionsSuccess(boolean request, int requestCode) {
        Log.d("onRequestPermissionsResult request:" + request);
        try {
            switch (requestCode) {
                case PERMISSION_REQUESTCODE_CAMERA_VIDEO:
                    recorder=new MediaRecorder();
                    recorder.reset(); 
                    camera = Camera.open();
                    if(camera!=null && recorder!=null){
                        camera.setDisplayOrientation(90);
                        //设置摄像参数
                        android.hardware.Camera.Parameters p = camera.getParameters();
                        List<String> focusModes = p.getSupportedFocusModes();
                        // Continuous video focus is preferred, auto focus is the fallback, and
                        // otherwise the camera default is left unchanged.
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                        p.setPreviewSize(640,480);
                        camera.setParameters(p);

                        //设置预览画面
                        try {
                            camera.setPreviewDisplay(surfaceview.getHolder());
                        } catch (IOException e) {
                            Log.e("camera.setPreviewDisplay:", e);
                            e.printStackTrace();
                        }
                        camera.startPreview();//启动相机预览
                        // The camera must be unlocked before recorder.setCamera can take it over;
                        // releaseMediaRecorder locks it again.
                        camera.unlock();

                        //MediaRecorder设置参数
                        recorder.setCamera(camera);
                        recorder.setPreviewDisplay(surfaceview.getHolder().getSurface());
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//声音采集来源
                        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);//图像采集来源
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//视频输出格式
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//声音编码格式
                        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);//图像编码格式
                        recorder.setVideoSize(640,480);//设置视频尺寸
                        // 524288 bits per second is 512 kbit/s.
                        recorder.setVideoEncodingBitRate(524288);//设置视频录制的码率
                        // Matches the 90-degree display orientation so that playback shows the
                        // clip the way the preview looked.
                        recorder.setOrientationHint(90);

                        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                            @Override
                            public void onError(MediaRecorder mr, int what, int extra) {
                            }
                        });
                        
                        //设置输出文件
                        outputFilePath = LocalFileControl.getInstance(this).getVideoPath() + "/" + DateUtil.getCurDateString2() + ".mp4";
                        // The path combines the app's video directory with a date string and .mp4;
                        // it must be set before prepare.
                        recorder.setOutputFile(outputFilePath);
                        recorder.prepare();//准备录制
                    }
                    break;
            }
        }catch(Exception e) {
            Toast.makeText(this, "开启摄像头失败,请检查是否打开相关权限", Toast.LENGTH_SHORT).show();
            Log.d("camera:", e);
            finish();
        }
    }

    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUESTCODE_CAMERA_VIDEO:
                Toast.makeText(this, "开启摄像头失败,请检查是否打开相关权限", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
    /**
     * Requested together in surfaceCreated: the microphone and camera for capture, and storage
     * write access for the output file.
     */
    final String[] permissions_camera = new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA,
    Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
