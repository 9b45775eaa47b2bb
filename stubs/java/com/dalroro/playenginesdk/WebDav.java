/*
 * Smallest form of com.dalroro.playenginesdk.WebDav, which belongs to the browser/NAS developer:
 * its own file (src/main/java/com/dalroro/playenginesdk/WebDav.java) needs the sardine-android
 * stand-in and stays in build-excludes.txt on this branch. Only the members EvlaRex calls to look
 * for subtitles beside a webdav:// video. It finds none: no listing is made and
 * onFindWebDavSubtitles is never called. Delete this file when WebDav.java joins the build.
 */
package com.dalroro.playenginesdk;

import java.util.ArrayList;

public class WebDav {
    public WebDevCallback mCallback;
    public ArrayList<String> mSubtitleName = new ArrayList<>();

    public interface WebDevCallback {
        void onFindWebDavSubtitles(String uri, ArrayList<String> subtitleName);

        void onListDirResult(String uri, WebDavDir[] dirList);

        void onError(String uri, String msg);
    }

    public void setOnResultListener(WebDevCallback pCallback) {
        mCallback = pCallback;
    }

    public void connect(String pUserName, String pUserPassword, String alist) {
    }

    public void findWebDavSubtitles(String uri, String pUserName, String pUserPassword) {
    }

    public void getWebDavSubtitleList(String uri) {
    }

    public ArrayList<String> getListName() {
        return mSubtitleName;
    }

    public void destroy() {
        mCallback = null;
    }

    public static class WebDavDir {
        public String name;
        public String type;
    }
}
