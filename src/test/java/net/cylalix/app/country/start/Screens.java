package net.cylalix.app.country.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.TestServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Small helpers of the start-area tests (JSON request bodies, popup windows, started screens) and the gallery. */
public final class Screens {

    static final String USER = "{\"result\":\"000000\",\"userinfo\":{\"personid\":\"p9\",\"account\":\"t9\","
            + "\"name\":\"李老师\",\"usertype\":\"1\",\"orgaid\":\"o1\",\"classid\":\"c1\",\"gender\":\"1\","
            + "\"platformCode\":\"100001\",\"loginPlatformCode\":\"100001\",\"isCertValid\":1}}";

    private Screens() {
    }

    /** A field of a request sent with a JSON body, or else a form or query parameter. */
    static String json(TestServer.Request request, String name) throws Exception {
        if (request.body.trim().startsWith("{")) {
            return new JSONObject(request.body).optString(name, null);
        }
        return request.param(name);
    }

    /** The class name of the next started activity (from any context), or null. */
    static String next() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types text into the EditText of that id. */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view under root that shows this text. */
    static void clickText(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no view shows " + text);
        }
        found.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The newest window root (a shown popup or dialog) that holds a view with this id. */
    @SuppressWarnings("unchecked")
    static View window(int id) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(instance);
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).findViewById(id) != null) {
                return roots.get(i);
            }
        }
        return null;
    }

    /**
     * With two JPEGs saved on the device through the media store, opens the screen a caller's gallery
     * intent resolves to, ticks the first {@code count} images and taps 完成.
     */
    public static Activity pick(Intent fromCaller, int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentResolver media = app.getContentResolver();
        try (Cursor saved = media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            for (int i = saved.getCount(); i < 2; i++) {
                ContentValues row = new ContentValues();
                row.put(MediaStore.Images.Media.DISPLAY_NAME, i == 0 ? "a.jpg" : "b.jpg");
                Uri image = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
                try (Cursor file = media.query(image, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                    file.moveToFirst();
                    new File(file.getString(0)).getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file.getString(0))) {
                        Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                }
            }
        }
        String name = app.getPackageManager().resolveActivity(fromCaller, 0).activityInfo.name;
        Activity picker = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(fromCaller))
                .setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        for (int i = 0; i < count; i++) {
            grid.performItemClick(null, i, i);
        }
        picker.findViewById(R.id.btnGalleryOk).performClick();
        return picker;
    }
}
