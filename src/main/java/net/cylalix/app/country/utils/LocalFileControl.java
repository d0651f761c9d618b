package net.cylalix.app.country.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The app's local folders (each created when asked for) and one open file to write or read in
 * parts: startControl opens it, append/read work on it, closeControl closes it. Each getInstance
 * call gives its own control, so writers on different threads never share a file.
 */
public class LocalFileControl {
    private RandomAccessFile file;

    private LocalFileControl(Context context) {
    }

    public static LocalFileControl getInstance(Context context) {
        return new LocalFileControl(context);
    }

    private static String dir(String name) {
        File dir = new File(FileUtil.BASEPATH, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Downloads such as the update APK. */
    public String getFilePath() {
        return dir("file");
    }

    public String getExceptionPath() {
        return dir("exception");
    }

    public String getUserPhotoPath() {
        return dir("photo");
    }

    public String getIMGPath() {
        return dir("image");
    }

    public String getAudioPath() {
        return dir("audio");
    }

    public String getVideoPath() {
        return dir("video");
    }

    /** Group photos; ends with a separator so a file name can follow directly. */
    public String getGroupPhotoPath() {
        return dir("group") + File.separator;
    }

    /** Opens (and creates when missing) the file for the calls that follow. */
    public void startControl(String fileName) {
        closeControl();
        try {
            File f = new File(fileName);
            if (f.getParentFile() != null && !f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            file = new RandomAccessFile(f, "rw");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the bytes at the end of the open file. */
    public void append(byte[] data, int offset, int length) {
        if (file == null) {
            return;
        }
        try {
            file.seek(file.length());
            file.write(data, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads up to length bytes from position pos into buffer; the count read, or -1 at the end. */
    public int read(long pos, byte[] buffer, int length) {
        if (file == null) {
            return -1;
        }
        try {
            file.seek(pos);
            return file.read(buffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public long getFileSize() {
        try {
            return file == null ? 0 : file.length();
        } catch (IOException e) {
            return 0;
        }
    }

    public void closeControl() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file = null;
        }
    }
}
