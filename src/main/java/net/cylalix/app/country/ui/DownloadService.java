/*
 * Downloads an APK described by an AppInfo extra through the system DownloadManager and opens the
 * package installer when the file is ready. onStartCommand maps the download URL to a local target
 * path. Depending on whether that file exists and what DownloadManager reports for it, the service
 * then waits, installs at once, or deletes the file and enqueues the download again. The receiver
 * registered in onCreate and removed in onDestroy matches completion broadcasts against the stored
 * downloadId and installs, after which installAPK stops the service. downloadId and target are
 * shared by these paths and are overwritten by each new start request.
 */
package net.cylalix.app.country.ui;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;

import net.cylalix.app.country.entity.AppInfo;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.utils.LocalFileControl;

public class DownloadService extends Service {
    /**
     * Stays -1 until a download is enqueued. The receiver uses -2 as the default for a missing
     * extra, so a broadcast without an id never matches this field.
     */
    private long downloadId = -1;
    private String target = "";
    private BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2);
                if(downloadId == id) {
                    // If the file is absent, nothing is installed and the service keeps running.
                    if (new File(target).exists()) {
                        installAPK();
                    }
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            AppInfo info = (AppInfo) intent.getSerializableExtra(AppInfo.class.getSimpleName());
            if (info != null) {
                String downurl = info.getDownUrl();
                // The file name is the URL's last segment, including its leading slash, appended
                // to LocalFileControl's file path. Example: a URL ending in "files/app.apk" gives
                // getFilePath() + "/app.apk".
                target = LocalFileControl.getInstance(this).getFilePath() + downurl.substring(downurl.lastIndexOf("/"));
                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // An existing file may be partial or complete, so DownloadManager's status for it
                // decides what happens: running shows only a toast, successful installs now, and
                // anything else deletes the file and downloads it again.
                if (new File(target).exists()){
                    if(isDownloading()){
                        Log.d("DownloadService", "Download is running");
                        Toast.makeText(this, "正在下载过程中，请稍后！", Toast.LENGTH_SHORT).show();
                        return super.onStartCommand(intent, flags, startId);
                    }else{
                        if(isDownloadSuccuss()){
                            installAPK();
                            return super.onStartCommand(intent, flags, startId);
                        }else{
                            new File(target).delete();
                            startDownload(info, downloadManager);
                        }
                    }
                }else {
                    startDownload(info, downloadManager);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void startDownload(AppInfo info, DownloadManager downloadManager){
        // The destination is the same target path checked in onStartCommand, so the later status
        // queries can match it by COLUMN_LOCAL_FILENAME.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.getDownUrl()));
        request.setDestinationUri(Uri.fromFile(new File(target)));
        downloadId = downloadManager.enqueue(request);
    }

    private void installAPK(){
        Intent it = new Intent(Intent.ACTION_VIEW);
        // Builds a raw file URI from target with the APK MIME type. FLAG_ACTIVITY_NEW_TASK is set
        // because the activity is started from a service context.
        it.setDataAndType(Uri.parse("file://" + target),"application/vnd.android.package-archive");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
        stopSelf();
    }


    /**
     * Scans every running download and returns true if any one's local filename equals target. The
     * cursor is closed after the scan.
     */
    private boolean isDownloading(){
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);

        Cursor cursor = downloadManager.query(query);
        boolean idDownloading = false;
        if (cursor != null){
            int titleColumn = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            while (cursor.moveToNext()) {
                String title = cursor.getString(titleColumn);
                if (target.equals(title)) {
                    idDownloading = true;
                }
            }
            cursor.close();
        }
        return idDownloading;
    }

    /**
     * Runs the same scan as isDownloading but over successful downloads. A completed entry for
     * target therefore counts as done even if this service instance did not enqueue it.
     */
    private boolean isDownloadSuccuss(){
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

        Cursor cursor = downloadManager.query(query);
        boolean idDownloading = false;
        if (cursor != null){
            int titleColumn = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            while (cursor.moveToNext()) {
                String title = cursor.getString(titleColumn);
                if (target.equals(title)) {
                    idDownloading = true;
                }
            }
            cursor.close();
        }
        return idDownloading;
    }



}
