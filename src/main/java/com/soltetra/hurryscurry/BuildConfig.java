package com.soltetra.hurryscurry;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soltetra.hurryscurry";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodBuildBoth";
  public static final int VERSION_CODE = 118;
  public static final String VERSION_NAME = "1.0.2";
  public static final String FLAVOR_app = "prod";
  public static final String FLAVOR_abi = "both";
  public static final String FLAVOR_buildtype = "build";
}
