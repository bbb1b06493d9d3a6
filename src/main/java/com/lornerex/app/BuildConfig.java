package com.lornerex.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lornerex.app";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "0.6.67-balkanloop";
}
