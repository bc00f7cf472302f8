package com.zalrobex.sdk.core;

/**
 * Build values of the SDK's core module. The flavor is the one the SDK's modules were built in
 * (see com.zalrobex.sdk.init.BuildConfig).
 */
public final class BuildConfig {
  public static final String FLAVOR = "weplanCorePro";
}
