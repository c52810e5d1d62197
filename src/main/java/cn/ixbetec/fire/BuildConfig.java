package cn.ixbetec.fire;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "cn.ixbetec.fire";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20180129;
  public static final String VERSION_NAME = "1.0.0";
  public static final String API_URL = "http://auth.appvendor.example/fire/";
}
