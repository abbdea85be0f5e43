package com.minelor.brutalage_test;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.minelor.brutalage_test";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "taptap";
  public static final int VERSION_CODE = 15101;
  public static final String VERSION_NAME = "1.5.10";
}
