/*
 * Caps an input at max units, counting every char above 0x7F as 2. The platform calls filter on
 * each edit, and listeners are told only when an edit has to be cut.
 */
package net.cylalix.app.country.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 按长度单位限制输入：汉字等非 ASCII 字符算 2，其它算 1。超出时只保留放得下的部分，
 * 并通知监听者（keep 给出还能放下的单位数，isFull 表示已满）。
 */
public class CustomLengthFilter implements InputFilter {

    public interface onFullListener {
        void keep(int available);

        void isFull();
    }

    private final int max;
    private onFullListener listener;

    public CustomLengthFilter(int max) {
        this.max = max;
    }

    public void setOnFullListener(onFullListener listener) {
        this.listener = listener;
    }

    private static int units(CharSequence s, int start, int end) {
        int n = 0;
        for (int i = start; i < end; i++) {
            n += s.charAt(i) > 0x7f ? 2 : 1;
        }
        return n;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The room left is max minus what dest keeps outside the range being replaced. For
        // example, max 10 with dest "ab中" (4 units) and nothing replaced leaves 6.
        int available = max - (units(dest, 0, dest.length()) - units(dest, dstart, dend));
        if (units(source, start, end) <= available) {
            // Returning null lets the platform accept the source unchanged.
            return null;
        }
        int keepEnd = start;
        int used = 0;
        // Keeps the longest prefix that fits. With 3 units free, "中文a" keeps only "中", because
        // adding "文" would make 4.
        while (keepEnd < end) {
            int u = source.charAt(keepEnd) > 0x7f ? 2 : 1;
            if (used + u > available) {
                break;
            }
            used += u;
            keepEnd++;
        }
        if (listener != null) {
            // available is negative when dest already exceeds max, so it is clamped to 0 before
            // being reported.
            listener.keep(Math.max(available, 0));
            listener.isFull();
        }
        return source.subSequence(start, keepEnd);
    }
}
