/*
 * Reads the first item of the primary clip as text, converting items that are not text, such as
 * URIs, through coerceToText.
 */
package net.cylalix.app.country.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelp {

    /** The clipboard's text, or "" when it holds none. */
    public static String paste(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service or an empty clip gives "" rather than null.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
        CharSequence text = item.coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
