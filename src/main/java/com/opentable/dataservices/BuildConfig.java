package com.opentable.dataservices;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** Whether this build is debuggable. */
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.opentable.dataservices";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "";
  @Deprecated public static final String PACKAGE_NAME = "com.opentable.dataservices";
}
