package com.syvivel.masterofformat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syvivel.masterofformat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app_64";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.5.9";
}
