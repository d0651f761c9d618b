/*
 * Loads avatar and weibo images into ImageViews and caches them in three weak-keyed maps. Head
 * photos are keyed by username, chat photos and weibo images by file path. A head photo is read
 * from the local user photo directory as username plus ".jpg", rounded with roundCorners and
 * stored with a flag that marks a placeholder, so later calls check the disk again and a file that
 * appears later replaces it. Each setter shows a cached hit directly; on a miss it decodes, shows
 * and caches the image. clearPhotoCache recycles every cached bitmap and empties all three maps.
 */
package net.cylalix.app.country.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.cylalix.app.country.R;

/**
 * Description：   获取用户头像缓存     <br>
 *
 */
public class UserPhotoCacheManager {

    private Context context;

    /**
     * Keys are held weakly, so an entry can disappear once no other strong reference to its String
     * key remains. Every lookup therefore handles a miss by decoding again.
     */
    private Map<String, PhotoCache> headPhotoMap = new WeakHashMap<String, PhotoCache>(); //用于缓存用户头像
    private Map<String, Bitmap> msgPhotoMap = new WeakHashMap<String, Bitmap>(); //用于缓存聊天用户头像
    private Map<String, Bitmap> weiboPhotoMap = new WeakHashMap<String, Bitmap>(); //用于缓存微博晒图

    public UserPhotoCacheManager(Context context) {
        this.context = context;
    }

    public void setUserMsgPhoto(ImageView img, String path) {
        // Treats null, the empty string and the literal text "null" alike as having no photo.
        if (path == null || path.equals("") || path.equals("null")) {
            img.setImageResource(R.drawable.login_user_default);
            return;
        }
        Bitmap photo = msgPhotoMap.get(path);
        if (photo != null) {
            img.setImageBitmap(photo);
        } else {
            Bitmap decoded = BitmapFactory.decodeFile(path);
            // An undecodable file shows the default image and is not cached, so the next call
            // tries the file again.
            if (decoded == null) {
                img.setImageResource(R.drawable.login_user_default);
                return;
            }
            Bitmap rphoto = roundCorners(decoded);
            img.setImageBitmap(rphoto);
            //用于缓存聊天用户头像
            msgPhotoMap.put(path, rphoto);
        }
    }

    //为了加载微博
    public void setWeiboPhoto(ImageView img, String path) {
        if (path == null || path.equals("") || path.equals("null")) {
            img.setImageResource(R.drawable.login_user_default);
            return;
        }
        Bitmap photo = weiboPhotoMap.get(path);
        if (photo != null) {
            img.setImageBitmap(photo);
        } else {
            // Scales the image down through ImageFile instead of decoding it at full size.
            photo = new ImageFile(path).getBitmapSample(-1, 240 * 240);
            img.setImageBitmap(photo);
            weiboPhotoMap.put(path, photo);
        }
    }

    public void setPersonHeadPhoto(ImageView img, String username) {
        // For example, username "u1" resolves to the photo directory followed by "u1.jpg".
        String path = LocalFileControl.getInstance(context).getUserPhotoPath() + username + ".jpg";
        File personHeadFile = new File(path);
        PhotoCache photoCache = headPhotoMap.get(username);
        if (photoCache != null) {
            // A cached placeholder is not final: the disk is checked again, and a downloaded file
            // replaces it. Non-default entries are served without touching the disk.
            if (photoCache.isDefault()) {
                if (!personHeadFile.exists()) {
                    img.setImageBitmap(photoCache.getBmp());
                } else {
                    Bitmap photo = BitmapFactory.decodeFile(path);
                    // If decoding fails, the default image is rounded and stored as non-default,
                    // so later calls serve it without reading the file again.
                    if (photo == null) photo = getDefaultFriendHeadPhoto();
                    Bitmap rphoto = roundCorners(photo);
                    headPhotoMap.put(username, new PhotoCache(rphoto, false));
                    img.setImageBitmap(rphoto);
                }
            } else {
                img.setImageBitmap(photoCache.getBmp());
            }
        } else {
            // The unrounded default bitmap is cached with isDefault true, marking it for a later
            // disk check.
            if (!personHeadFile.exists()) {
                Bitmap photo = getDefaultFriendHeadPhoto();
                headPhotoMap.put(username, new PhotoCache(photo, true));
                img.setImageBitmap(photo);
            } else {
                Bitmap photo = BitmapFactory.decodeFile(path);
                if (photo == null) photo = getDefaultFriendHeadPhoto();
                Bitmap rphoto = roundCorners(photo);
                headPhotoMap.put(username, new PhotoCache(rphoto, false));
                img.setImageBitmap(rphoto);
            }
        }
    }

    //优先从缓存中读取头像，如果缓存中没有，则去sd卡下读取，如果sd卡下没有，则读取默认头像
    public void setUserHeadPhoto(ImageView img, String username) {
        PhotoCache photoCache = headPhotoMap.get(username);
        // Same result as setPersonHeadPhoto, but the file path is built only when the disk has to
        // be consulted.
        if (photoCache == null || photoCache.isDefault()) {
            String path = LocalFileControl.getInstance(context).getUserPhotoPath() + username + ".jpg";
            File personHeadFile = new File(path);
            if (personHeadFile.exists()) {
                Bitmap photo = BitmapFactory.decodeFile(path);
                if (photo == null) photo = getDefaultFriendHeadPhoto();
                Bitmap rphoto = roundCorners(photo);
                img.setImageBitmap(rphoto);
                headPhotoMap.put(username, new PhotoCache(rphoto, false));
            } else {
                Bitmap photo = getDefaultFriendHeadPhoto();
                img.setImageBitmap(photo);
                headPhotoMap.put(username, new PhotoCache(photo, true));
            }
        } else {
            img.setImageBitmap(photoCache.getBmp());
        }
    }

    public void reloadUserCachePhoto(String key) {
        reloadUserHeadPhoto(key);
    }

    /**
     * Refreshes the cache entry without touching any view; the entry is always replaced. Callers
     * use it after a photo file changes, and the next setter call shows the new bitmap.
     */
    public void reloadUserHeadPhoto(String username) {
        String path = LocalFileControl.getInstance(context).getUserPhotoPath() + username + ".jpg";
        File personHeadFile = new File(path);
        PhotoCache cache = headPhotoMap.get(username);
        PhotoCache pcc;
        if (personHeadFile.exists()) {
            Bitmap photo = BitmapFactory.decodeFile(path);
            if (photo == null) photo = getDefaultFriendHeadPhoto();
            Bitmap rphoto = roundCorners(photo);
            pcc = new PhotoCache(rphoto, false);
        } else {
            Bitmap photo = getDefaultFriendHeadPhoto();
            Bitmap rphoto = roundCorners(photo);
            pcc = new PhotoCache(rphoto, true);
        }
        // Overwrites any existing entry, so the old bitmap is dropped but not recycled here.
        headPhotoMap.put(username, pcc);
    }

    private Bitmap getDefaultFriendHeadPhoto() {
        return ImageUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.ico_user_default));
    }

    public void clearPhotoCache() {
        // Bitmaps are recycled before the maps are cleared, because clearing only drops references
        // and leaves the native pixel memory to the garbage collector.
        Iterator<Map.Entry<String, PhotoCache>> headIter = headPhotoMap.entrySet().iterator();
        while (headIter.hasNext()) {
            Map.Entry<String, PhotoCache> entry = headIter.next();
            PhotoCache photoCache = entry.getValue();
            if (photoCache != null) {
                photoCache.clearPhotoCache();
            }
        }
        headPhotoMap.clear();

        Iterator<Map.Entry<String, Bitmap>> photoIter = msgPhotoMap.entrySet().iterator();
        while (photoIter.hasNext()) {
            Map.Entry<String, Bitmap> entry = photoIter.next();
            Bitmap bmp = entry.getValue();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        msgPhotoMap.clear();

        // 清除微博图
        Iterator<Map.Entry<String, Bitmap>> weiboPhotoIter = weiboPhotoMap.entrySet().iterator();
        while (weiboPhotoIter.hasNext()) {
            Map.Entry<String, Bitmap> entry = weiboPhotoIter.next();
            Bitmap bmp = entry.getValue();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        weiboPhotoMap.clear();
    }

    /**
     * Pairs a head-photo bitmap with a flag telling whether it is the placeholder. The setters
     * read this flag to decide whether to look for the real file again.
     */
    private class PhotoCache {
        private Bitmap bmp;
        private boolean isDefault;

        public PhotoCache() {
        }

        public PhotoCache(Bitmap bmp, boolean isDefault) {
            this.bmp = bmp;
            this.isDefault = isDefault;
        }

        public Bitmap getBmp() {
            return bmp;
        }

        public void setBmp(Bitmap bmp) {
            this.bmp = bmp;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public void setDefault(boolean isDefault) {
            this.isDefault = isDefault;
        }

        public void clearPhotoCache() {
            // The isRecycled check prevents recycling twice. Nulling the field stops a later
            // getBmp from handing out a recycled bitmap.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
    }

    /**
     * Returns a new ARGB_8888 copy of the bitmap with corners rounded to a 20 px radius; the input
     * is left unchanged. For a 100x100 input, each corner outside a 20 px arc becomes transparent.
     */
    public static Bitmap roundCorners(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 20;
        paint.setAntiAlias(true);
        // Starts from fully transparent pixels, so areas outside the mask stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the opaque alpha of this color matters: the rounded rectangle serves as the mask.
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the mask already has alpha, cutting the bitmap to
        // the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
