/*
 * Loads the AudioPlayer and MediaDecoder native libraries. It then makes sure an hls folder exists
 * in the app's files directory and passes that folder's path to native code.
 */
package com.evlarex.videolib;

import android.content.Context;

import java.io.File;

public class Sdk {
    public static void init(Context context) {
        // The libraries must load before setHlsCachePath, because that native method binds to a
        // loaded library.
        System.loadLibrary("AudioPlayer");
        System.loadLibrary("MediaDecoder");

        String cachePath = context.getFilesDir().getPath() + "/hls";
        File cacheDir = new File(cachePath);
        if(!cacheDir.exists()){
            cacheDir.mkdir();
        }
        setHlsCachePath(cachePath);
    }

    public static native void setHlsCachePath(String path);
}
