/*
 * Two string checks: one for text made only of characters in the basic CJK range, and one for null
 * or blank text.
 */
package net.cylalix.app.country.utils;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

    /** Non-empty and only Chinese characters. */
    public static boolean isAllChinese(String text) {
        return text != null && CHINESE.matcher(text).matches();
    }

    public static boolean isNullOrWhitespaces(String text) {
        // trim() removes only characters up to U+0020, so other Unicode spaces count as content.
        return text == null || text.trim().length() == 0;
    }
}
