package de.talvorio.kaiser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.talvorio.kaiser";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.761";
  public static final int VERSION_CODE = 112;
}
