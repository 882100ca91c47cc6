package com.teltalia.whitelabel.api;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.teltalia.whitelabel.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "2.1.1";
  // Fields from build type: release
  public static final boolean DEBUG_MODE = false;
}
