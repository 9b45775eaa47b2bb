/*
 * Sends tagged info and error messages to native logging functions, which work only once their
 * library is loaded.
 */
package com.evlarex.videolib;

public class Log {
    public static void i(String tag,String msg){
        LogInfo(tag,msg);
    }
    public static void e(String tag,String msg){
        LogError(tag,msg);
    }
    public static native void LogInfo(String tag,String msg);
    public static native void LogError(String tag,String msg);
}
