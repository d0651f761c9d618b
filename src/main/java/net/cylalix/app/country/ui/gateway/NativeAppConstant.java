/*
 * Fixed appid values that MicroAppAdapter compares with MicroappsBean.getAppid() to pick the
 * native screen a tapped cell opens; each constant carries its screen's label.
 */
package net.cylalix.app.country.ui.gateway;

/**
 * Matching is exact String equality, so differences in case or spacing do not match.
 */
public class NativeAppConstant {

    /**
     * 电子档案
     */
    public static final String APP_ARCHIVES = "native_820";

    /**
     * 教育云
     */
    public static final String APP_EDUCLOUND = "native_821";

    /**
     * 成绩查询
     */
    public static final String APP_SCORES = "native_822";

    /**
     * 我的班级
     */
    public static final String APP_CLASSES = "native_823";
    /**
     * 二维码
     */
    public static final String APP_QRCODE = "native_824";
    /**
     * 电子作业
     */
    public static final String APP_HOMEWORK = "native_825";

    /**
     * 通知公告
     */
    public static final String APP_ANNOUNCEMENT = "native_826";
}
