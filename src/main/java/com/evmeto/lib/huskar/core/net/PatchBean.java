/*
 * Holds the fields fastjson fills from the server's data object. The Flutter fields sit here
 * directly, while the Android part arrives as a raw JSON string in androidPatch.
 */
package com.evmeto.lib.huskar.core.net;

import com.evmeto.lib.huskar.base.PatchRedirect;

/**
 * Function: 补丁Bean类
 */
public class PatchBean {

    public static PatchRedirect patch$Redirect;
    public static final int STATUS_PUBLISH = 0;     //发布补丁
    public static final int STATUS_NOT_CONFIG = 1;  //撤回补丁

    public String androidPatch;


    //flutter 补丁包信息
    public String flutterUrl;
    public String flutterVersion;
    public String flutterMd5;

    public String flutterGrayscale;

    public static class AndroidPatchBean {

        public static PatchRedirect patch$Redirect;
        public int status;   //0:正常 1:撤回补丁
        /**
         * An integer, turned into both the patch's name and its version string.
         */
        public int patchVersion;
        public String fileUrl;
        public String md5;
        public int type;
    }
}
