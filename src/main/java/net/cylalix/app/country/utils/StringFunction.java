package net.cylalix.app.country.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Id lists joined by commas, and account/phone checks. */
public class StringFunction {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** 6 to 20 letters, digits or underscores. */
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_]{6,20}$");

    /** "a,b,c" from the list; "" for none. */
    public static String arrayToString(List<String> list) {
        if (list == null) {
            return "";
        }
        return TextUtils.join(",", list);
    }

    /** The items of "a,b,c" (blanks skipped). */
    public static List<String> stringToArray(String text) {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(text)) {
            for (String item : text.split(",")) {
                if (item.trim().length() > 0) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /** An 11-digit mainland mobile number starting with 1. */
    public static boolean isPhoneValid(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isAccountValid(String account) {
        return account != null && ACCOUNT.matcher(account).matches();
    }
}
