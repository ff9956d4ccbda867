package com.dalvonix.guangliyongjing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dalvonix.guangliyongjing";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1010800;
  public static final String VERSION_NAME = "1.1.8";
  public static final boolean LOG_DEBUG = false;
}
