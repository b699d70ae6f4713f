package com.soldanex.orders;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soldanex.orders";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vendasExternas";
  public static final int VERSION_CODE = 674;
  public static final String VERSION_NAME = "1.89.1";
  public static final String localhost = "";
  public static final Integer versaoBanco = Integer.valueOf(100);
}
