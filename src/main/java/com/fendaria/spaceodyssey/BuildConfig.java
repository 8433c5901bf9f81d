package com.fendaria.spaceodyssey;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fendaria.spaceodyssey";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlemax";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.1.6";
  public static final String APP_SCREEN_ORIENTATION = "portrait";
  public static final Long BUILD_TIME = 1756194292236L;
}
