/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.galvitro.thetalibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galvitro.thetalibrary";
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: cn
  public static final String BUILD_TAG = "cn";
}
