/*
 * A single static check that accepts an 18-character ID only if the format, region prefix, birth
 * date and check character all pass. It returns false on the first failure.
 */
package net.cylalix.app.country.ui.settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位身份证号校验：地区码、出生日期和末位校验码
 */
public class CertNoUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean vId(String certNo) {
        // Fails on null, on a wrong length, or on any non-digit in the first 17 places; only the
        // last place may be X or x.
        if (certNo == null || !certNo.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int province = Integer.parseInt(certNo.substring(0, 2));
        if (province < 11 || province > 91) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates, such as a 13th month or February 30,
        // instead of rolling them over.
        format.setLenient(false);
        try {
            Date birthday = format.parse(certNo.substring(6, 14));
            // Birth dates in the future or before the year 1900 fail.
            if (birthday.after(new Date()) || Integer.parseInt(certNo.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight, and the sum mod 11 indexes
        // CHECK_CODES. For example, a remainder of 2 requires X, compared without regard to case.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (certNo.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(certNo.charAt(17)) == CHECK_CODES[sum % 11];
    }
}
