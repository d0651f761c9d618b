/*
 * Builds object names in the storage bucket from a file name and the current time.
 */
package net.cylalix.app.country.baidu.cloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 百度云存储的路径
 */
public class BosUtils {

    /**
     * 文件在存储桶中的对象名：android/<上传日期>/<毫秒时间>_<文件名>，
     * 同名文件多次上传也不会互相覆盖
     */
    public static String getCloudDirPath(String fileName) {
        // A single Date feeds both the day folder and the millisecond prefix, so both come from
        // the same instant. Locale.US keeps the date digits ASCII on any device locale.
        Date now = new Date();
        return "android/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + "/" + now.getTime() + "_"
                + fileName;
    }
}
