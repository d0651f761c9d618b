package net.cylalix.app.country.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A picture file: read down-sampled, or a bitmap written compressed to a size limit. */
public class ImageFile {
    private String path;

    public ImageFile() {
    }

    public ImageFile(String path) {
        this.path = path;
    }

    /**
     * The picture, sampled down by a power of two so its shorter side stays at least
     * minSideLength (-1: no limit) and its pixel count at most maxNumOfPixels (-1: no limit);
     * null when it cannot be read.
     */
    public Bitmap getBitmapSample(int minSideLength, int maxNumOfPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, minSideLength, maxNumOfPixels);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int computeSampleSize(int w, int h, int minSideLength, int maxNumOfPixels) {
        int sample = 1;
        while (true) {
            int next = sample * 2;
            boolean pixelsOk = maxNumOfPixels == -1 || (long) (w / sample) * (h / sample) <= maxNumOfPixels;
            boolean sideOk = minSideLength == -1 || Math.min(w / next, h / next) >= minSideLength;
            if (pixelsOk || !sideOk || w / next == 0 || h / next == 0) {
                return sample;
            }
            sample = next;
        }
    }

    /**
     * Writes the bitmap to the file in that format, lowering the quality (from 90, by 10) until
     * it takes at most maxBytes or the quality reaches 10. False when it cannot be written.
     */
    public boolean writeBitmapToFile(Bitmap bitmap, String filePath, Bitmap.CompressFormat format, int maxBytes) {
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(format, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(format, quality, out);
        }
        File file = new File(filePath);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            out.writeTo(fos);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
