package net.cylalix.app.country;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.cylalix.app.country";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rline";
  public static final int VERSION_CODE = 300;
  public static final String VERSION_NAME = "3.0";
  public static final String GETUI_PUSH_APPID = "YOUR_GETUI_APP_ID";
  public static final int ENVIRONMENT = 1;
  public static final boolean ISTEST = false;
}
