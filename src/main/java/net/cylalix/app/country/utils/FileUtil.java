package net.cylalix.app.country.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** The app's folders on external storage, and small file helpers. */
public class FileUtil {

    /** The app's root folder on external storage. */
    public static final String BASEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "eyu";

    /** Downloaded resources; created when missing. */
    public static String getResourcesFilePath() {
        return dir(BASEPATH + File.separator + "resources");
    }

    /** Downloaded guidance attachments; the settings screen clears this folder as the cache. */
    public static String getWorkGuidanceFilePath() {
        return dir(BASEPATH + File.separator + "workGuidance");
    }

    /** Recorded audio (mp3) files. */
    public static String getAudioFilePath() {
        return dir(BASEPATH + File.separator + "audio");
    }

    /** Downloaded audio (mp3) files. */
    public static String getAudioCacheFilePath() {
        return dir(BASEPATH + File.separator + "audioCache");
    }

    private static String dir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static boolean checkFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes the folder with everything in it; true when it is gone afterwards. */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        delete(dir);
        return !dir.exists();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Opens the file in an app that views its type (by extension). */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** The file's MD5 as 32 lower-case hex digits, or null when it cannot be read. */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
