package com.dalroro.sdk.bridge;

import com.evmeto.lib.huskar.base.PatchRedirect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static PatchRedirect patchRedirect;
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalroro.sdk.bridge";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  public static final String UNIVERSITY_URL = "https://m-university.dev.example";
  public static final String UNIVERSITY_BACKUP_URL = "https://m-university.dev.example";
  public static final String BILLBOARD_URL = "https://billboard-m.example";
}
