package com.pribevel.wechatrestore.ui;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.pdehua.recov";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pdh_vivo";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "16";
}
