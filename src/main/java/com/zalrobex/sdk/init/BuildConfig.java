package com.zalrobex.sdk.init;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zalrobex.sdk.init";
  public static final String FLAVOR = "weplanCorePro";
  public static final String FLAVOR_flavor = "pro";
  public static final String FLAVOR_mode = "core";
  public static final String FLAVOR_project = "weplan";
  public static final int VERSION_CODE = 396;
  public static final String VERSION_NAME = "4.12.8";
  public static final String BUILD_TYPE = "release";
}
