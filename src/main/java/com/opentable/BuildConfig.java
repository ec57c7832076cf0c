package com.opentable;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.opentable";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2116022;
  public static final String VERSION_NAME = "14.7.0.3602";
  public static final String[] ACCEPTED_LANGUAGES_ARRAY = {"en-US","es-ES","ja","en-CA","fr-CA","es-MX","it-IT","en-GB","en-AU","nl","de","es-US","fr-FR"};
  public static final boolean IS_SCREENSHOT_BUILD = Boolean.parseBoolean("false");
}
