package com.evmeto.lib.base;

import com.evmeto.lib.huskar.base.PatchRedirect;

public final class BuildConfig {
  public static PatchRedirect patchRedirect;

  public static final boolean isDebug = false;

  public static final String libraryPackageName = "com.evmeto.lib.base";

  public static final String buildType = "release";


  public static final int versionCode = 1;

  public static final String versionName = "1.0";
}
