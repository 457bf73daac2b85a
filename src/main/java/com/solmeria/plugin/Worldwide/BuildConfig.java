package com.solmeria.plugin.Worldwide;

// Generated automatically. Do not modify this file.
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solmeria.plugin.Worldwide";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final int VERSION_CODE = 312;
  public static final String VERSION_NAME = "3.12";
}
