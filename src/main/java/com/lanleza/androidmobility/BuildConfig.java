package com.lanleza.androidmobility;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lanleza.iqdriverMobility";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 245;
  public static final String VERSION_NAME = "2.45";
  public static final String BaseAPIURL = "";
  public static final String DefaultServerPrefix = "";
  public static final String MQTTServerURL = "";
  public static final Integer STAGING_LEVEL = Integer.valueOf(2);
  public static final String webServerURL = "";
  public static final Integer TransitBuild = Integer.valueOf(0);
}
