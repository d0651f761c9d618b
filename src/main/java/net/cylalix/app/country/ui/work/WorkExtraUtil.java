/*
 * Static helpers that open the app's image, video and audio screens through explicit Intents, plus
 * a file-size formatter. Each open method puts its data under fixed extra keys that the receiving
 * activity must read under the same names, such as "WorkImagePackage", "imagePackage" and "index",
 * "videoUrlList" and "filePath". The in-app video methods first call NetWorkUtil.networkType. On
 * -1 they show the network_offline toast and start nothing. The list variants also stop on 0 and
 * show a Cancel/OK dialog, starting the player only from the OK click. Every method calls
 * context.startActivity without FLAG_ACTIVITY_NEW_TASK, so a non-Activity Context would need that
 * flag.
 */
package net.cylalix.app.country.ui.work;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ImagePackage;
import net.cylalix.app.country.entity.WorkImagePackage;
import net.cylalix.app.country.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.country.utils.NetWorkUtil;

public class WorkExtraUtil {
    
    /**
     * The package travels as one extra under "WorkImagePackage", the same key
     * WorkImageCommentActivity reads with getSerializableExtra, so it must survive Intent
     * serialization.
     */
    public static void openWorkPic(Context context, WorkImagePackage<?> workImagePackage) {
    	Intent intent = new Intent(context, WorkImageActivity.class);
        intent.putExtra("WorkImagePackage", workImagePackage);
        context.startActivity(intent);
    }
    
    public static void openPic(Context context, ImagePackage imagePackage, int index) {
        Intent intent = new Intent(context, SlidePreviewImageActivity.class);
        intent.putExtra("imagePackage", imagePackage);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }
    
    /**
     * Same as the three-argument openPic, but it also passes an "action" string for the preview
     * screen; a null action is still put as an extra.
     */
    public static void openPic(Context context, ImagePackage imagePackage, int index, String action) {
        Intent intent = new Intent(context, SlidePreviewImageActivity.class);
        intent.putExtra("imagePackage", imagePackage);
        intent.putExtra("index", index);
        intent.putExtra("action", action);
        context.startActivity(intent);
    }
    
    /**
     * Wraps the single URL in a one-element list because the player reads its input as
     * "videoUrlList". Unlike openVideoWithList, this overload starts playback for any networkType
     * other than -1, with no confirmation dialog.
     */
    public static void openVideo(Context context, String url) {
        int netType = NetWorkUtil.networkType(context);
        ArrayList<String> list = new ArrayList<String>();
        list.add(url);
        if (netType == -1) {
            Toast.makeText(context, R.string.network_offline, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putStringArrayListExtra("videoUrlList", list);
            context.startActivity(intent);
        }
    }
    
    /**
     * Same flow as openVideo(Context, String), with an added "title" extra.
     */
    public static void openVideo(Context context, String url, String title) {
        int netType = NetWorkUtil.networkType(context);
        ArrayList<String> list = new ArrayList<String>();
        list.add(url);
        if (netType == -1) {
            Toast.makeText(context, R.string.network_offline, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("title", title);
            intent.putStringArrayListExtra("videoUrlList", list);
            context.startActivity(intent);
        }
    }
    
    public static void openVideoWithList(final Context context, final ArrayList<String> uriList) {
        final int netType = NetWorkUtil.networkType(context);
        if (netType == -1) {
            Toast.makeText(context, R.string.network_offline, Toast.LENGTH_LONG).show();
        } else {
            // With netType 0 the start is deferred to the dialog's right button. The listener
            // captures the list reference, so the player gets the list's contents as they are at
            // click time.
            if (netType == 0) {
                // Both click listeners dismiss the dialog through this captured final reference.
                // The left button only dismisses, so cancelling starts nothing.
                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                        .getInstance(context);
                dialogBuilder.withTitle("当前使用的是手机网络，播放视频将会产生手机流量，是否继续播放？").withMessage(
                        null);
                dialogBuilder.withDividerColor(null)
                        .withButtonLeftText("取消").withButtonRightText("确定")
                        .setButtonLeftClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                            }
                        }).setButtonRightClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                                Intent intent = new Intent(context, VideoPlayerActivity.class);
                                intent.putStringArrayListExtra("videoUrlList", uriList);
                                context.startActivity(intent);
                            }
                        }).show();
            } else {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putStringArrayListExtra("videoUrlList", uriList);
                context.startActivity(intent);
            }
        }
    }
    
    /**
     * Same flow as the two-argument openVideoWithList, with "title" added on both the dialog path
     * and the direct path.
     */
    public static void openVideoWithList(final Context context, final ArrayList<String> uriList, final String title) {
        final int netType = NetWorkUtil.networkType(context);
        if (netType == -1) {
            Toast.makeText(context, R.string.network_offline, Toast.LENGTH_LONG).show();
        } else {
            if (netType == 0) {
                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                        .getInstance(context);
                dialogBuilder.withTitle("当前使用的是手机网络，播放视频将会产生手机流量，是否继续播放？").withMessage(
                        null);
                dialogBuilder.withDividerColor(null)
                        .withButtonLeftText("取消").withButtonRightText("确定")
                        .setButtonLeftClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                            }
                        }).setButtonRightClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                                Intent intent = new Intent(context, VideoPlayerActivity.class);
                                intent.putExtra("title", title);
                                intent.putStringArrayListExtra("videoUrlList", uriList);
                                context.startActivity(intent);
                            }
                        }).show();
            } else {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("title", title);
                intent.putStringArrayListExtra("videoUrlList", uriList);
                context.startActivity(intent);
            }
        }
    }
	
	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for video/mp4, not to the in-app player.
	 * The network is not checked, and startActivity throws ActivityNotFoundException when no app
	 * matches.
	 */
	public static void openNativeVideo(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.parse(url);
		intent.setDataAndType(data, "video/mp4");
		context.startActivity(intent);
	}
	
    /**
     * Preview launch: sets the "action_preview" action, which the local variants leave unset, and
     * passes the URI as "filePath".
     */
    public static void openAudio(Context context, String mp3Uri) {
		Intent intent = new Intent(context, AudioPlayActivity.class);
		intent.setAction("action_preview");
		intent.putExtra("filePath", mp3Uri);
		context.startActivity(intent);
	}
    
    public static void openAudio(Context context, String mp3Uri, String title) {
		Intent intent = new Intent(context, AudioPlayActivity.class);
		intent.setAction("action_preview");
		intent.putExtra("filePath", mp3Uri);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
    
    /**
     * The player receives no action and "fromLocal" set to true, which distinguishes this launch
     * from the preview launches.
     */
    public static void openLocalAudio(Context context, String mp3Uri, String title) {
		Intent intent = new Intent(context, AudioPlayActivity.class);
		intent.putExtra("filePath", mp3Uri);
		intent.putExtra("fromLocal", true);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
    
    public static void openLocalAudio(Context context, String mp3Uri) {
		Intent intent = new Intent(context, AudioPlayActivity.class);
		intent.putExtra("filePath", mp3Uri);
		intent.putExtra("fromLocal", true);
		context.startActivity(intent);
	}
    
    /**
     * 转换文件大小
     */
    public static String formetFileSize(long fileS) {
        // Uses the largest binary unit the size reaches (1024, 1048576 = 1024², 1073741824 =
        // 1024³) and prints two decimals. For example, 1536 gives 1536/1024 = 1.5, shown as
        // "1.50KB"; 500 gives "500.00B"; 3221225472 gives "3.00GB". DecimalFormat uses the default
        // locale, so the decimal separator can be a comma.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero needs its own case. Through the byte branch it would print ".00B", because "#"
        // drops a zero integer digit.
        if (fileS == 0) {
            fileSizeString = "0KB";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}
