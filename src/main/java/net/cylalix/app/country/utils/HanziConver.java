package net.cylalix.app.country.utils;

import android.content.Context;
import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Turns Chinese names into pinyin for sorting and index letters, from the Han-to-Latin
 * transliteration data of the platform's ICU.
 */
public class HanziConver {
    private static HanziConver inst;
    private final Transliterator transliterator;

    private HanziConver() {
        transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");
    }

    public static synchronized HanziConver getInst(Context context) {
        if (inst == null) {
            inst = new HanziConver();
        }
        return inst;
    }

    /**
     * Element 0 is the whole pinyin without tones or spaces, e.g. "zhangsan" for 张三; other
     * characters pass through unchanged ("" for "").
     */
    public synchronized String[] getPinYinFromFile(String text) {
        String latin = transliterator.transliterate(text == null ? "" : text);
        return new String[]{latin.replace(" ", "").toLowerCase(Locale.US)};
    }
}
