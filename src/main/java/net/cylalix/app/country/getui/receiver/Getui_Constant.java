/*
 * Shared string constants: the Getui receiver action prefix, plus an app id, app key and app
 * secret for an official setup and a second set for a test setup.
 */
package net.cylalix.app.country.getui.receiver;

public class Getui_Constant {

    // 个推推送服务正式ID/key等
    public static final String GETUI_PUSH_RECEIVER_ACTION = "com.igexin.sdk.action.";
    public static final String GETUI_PUSH_APPID_OFFICIAL = "YOUR_GETUI_APPID_OFFICIAL";
    public static final String GETUI_PUSH_APPKEY_OFFICIAL = "YOUR_GETUI_APPKEY_OFFICIAL";
    public static final String GETUI_PUSH_APPSECRET_OFFICIAL = "YOUR_GETUI_APPSECRET_OFFICIAL";
    public static final String GETUI_PUSH_APPID_TEST = "YOUR_GETUI_APPID_TEST";
    public static final String GETUI_PUSH_APPKEY_TEST = "YOUR_GETUI_APPKEY_TEST";
    public static final String GETUI_PUSH_APPSECRET_TEST = "YOUR_GETUI_APPSECRET_TEST";

}
