package com.sysarel.zhongtian;

public final class BuildConfig {
  public static final boolean DEVELOPER_MODE = true;
  /** Back-end address; set -Dzt.server=... to point elsewhere. */
  public static final String SERVER_URL = System.getProperty("zt.server", "http://127.0.0.1:8868/");
}
