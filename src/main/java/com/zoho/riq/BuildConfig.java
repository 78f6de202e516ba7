package com.zoho.riq;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zoho.riq";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "riq";
  public static final int VERSION_CODE = 158;
  public static final String VERSION_NAME = "1.7.0";
  public static final String RIQ_DOMAIN = "https://routes.example/";
}
