package com.realsil.sdk.dfu.support;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.realsil.sdk.dfu.support";
  public static final String BUILD_TYPE = "release";
  public static final String GROUP_ID = "com.realsil.sdk";
  public static final String ARTIFACT_ID = "rtk-dfu-support";
  public static final int VERSION_CODE = 87;
  public static final String VERSION_NAME = "1.1.11";
}
