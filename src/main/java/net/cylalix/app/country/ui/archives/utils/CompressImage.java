/*
 * Shrinks images before upload. newImagesPath first reads only the image bounds, picks a
 * power-of-two sample size, decodes at that size and writes a JPEG next to the source.
 * compressedImagesPaths maps a list through it, keeping the input order.
 */
package net.cylalix.app.country.ui.archives.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 上传前压缩图片：长边不超过 1280，JPEG 质量 80，写在原图旁边的 compress_ 文件里 */
public class CompressImage {
    private static final int MAX_SIDE = 1280;

    public static ArrayList<String> compressedImagesPaths(List<String> paths) {
        ArrayList<String> result = new ArrayList<String>();
        for (String path : paths) {
            String newPath = newImagesPath(path);
            if (newPath != null) {
                result.add(newPath);
            }
        }
        return result;
    }

    /** 返回压缩后的文件路径；图片读不出时返回原路径 */
    public static String newImagesPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reading bounds only fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For a 4000×3000 image the checks are 4000, then 2000, then 1000 ≤ 1280, so sample is 4.
        // An unreadable file reports -1 sizes, so sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options, so the second decode reads real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File src = new File(path);
        // The output is the same file name with a "compress_" prefix, always JPEG whatever the
        // source format, and any earlier file of that name is replaced.
        File out = new File(src.getParentFile(), "compress_" + src.getName());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            // Runs on both the success and failure paths, after the return value has been chosen.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
