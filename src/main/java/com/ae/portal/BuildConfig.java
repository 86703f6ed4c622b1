package com.ae.portal;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String FLAVOR_app = "rc0prod";
  public static final String FLAVOR_environment = "prod";
  public static final String APPLICATION_ID = "com.rc0prod.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rc0prodProd";
  public static final int VERSION_CODE = 3810;
  public static final String VERSION_NAME = "1.0.78";
  public static final String agentid = "";
  public static final String agentChannelName = "";
  public static final String wlCode = "rc0";
  public static final Boolean localStaticResource = Boolean.parseBoolean("true");
  public static final Boolean shouldInterceptRequest = Boolean.parseBoolean("false");
  public static final String WRAP_URL = "";
  public static final String analyticsAppkey = "";
  public static final boolean isLight = false;
  public static final boolean useSLEDomain = false;
}
