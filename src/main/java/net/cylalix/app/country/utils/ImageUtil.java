package net.cylalix.app.country.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.ByteArrayOutputStream;

/** Image sizes for chat bubbles, and bitmap helpers. */
public class ImageUtil {
    /** Longest side of a chat picture, in pixels (large: full view). */
    private static final int MAX_SIDE = 360;
    private static final int MAX_SIDE_LARGE = 720;
    /** Shortest side a chat picture keeps, in pixels. */
    private static final int MIN_SIDE = 120;
    /** WeChat takes thumbnails up to 32 KB. */
    private static final int WX_THUMB_BYTES = 32 * 1024;

    /** The pixel size of a local picture, or null when it cannot be read as one. */
    public static ImageSize getLocalImgSize(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new ImageSize(options.outWidth, options.outHeight);
    }

    /**
     * The size to show a w x h picture at: scaled (keeping its shape) so the longest side is at
     * most 360 px (720 px when large) and the shortest at least 120 px where the shape allows;
     * null for an unknown size.
     */
    public static ImageSize getRealScaleSize(int w, int h, boolean large) {
        if (w <= 0 || h <= 0) {
            return null;
        }
        int max = large ? MAX_SIDE_LARGE : MAX_SIDE;
        float scale = 1f;
        if (Math.max(w, h) > max) {
            scale = (float) max / Math.max(w, h);
        } else if (Math.min(w, h) < MIN_SIDE) {
            scale = Math.min((float) MIN_SIDE / Math.min(w, h), (float) max / Math.max(w, h));
        }
        return new ImageSize(Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A copy small enough (halved as often as needed) to be a WeChat share thumbnail. */
    public static Bitmap imageZoomForWX(Bitmap bitmap) {
        Bitmap result = bitmap;
        while (jpegSize(result) > WX_THUMB_BYTES && result.getWidth() > 1 && result.getHeight() > 1) {
            result = Bitmap.createScaledBitmap(result, result.getWidth() / 2, result.getHeight() / 2, true);
        }
        return result;
    }

    private static int jpegSize(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.size();
    }
}
