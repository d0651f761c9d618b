package net.cylalix.app.country.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the app's drawables by name, e.g. the emoji images "emoji_N" that chat text refers to
 * as "[emoji_N]". init() must run first (EyuApplication does it).
 */
public class ThemeManager {
    private static ThemeManager instance;
    private final Context context;

    private ThemeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new ThemeManager(context);
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    /** The drawable of that resource name, or null when the app has none. */
    public Drawable getDrawable(String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
