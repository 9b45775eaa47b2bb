/*
 * Lists directories and finds subtitle files on a WebDAV server through one shared instance, and
 * falls back to the alist JSON endpoints when WebDAV listing fails. A connect overload sets up the
 * Sardine client, credentials and a background HandlerThread. listdir, getWebDavSubtitleList and
 * findWebDavSubtitles then post their network work onto that thread's Handler, and results and
 * errors are posted back to the main looper and delivered through the registered WebDevCallback.
 * Each directory listing rewrites the shared mSubtitleName list with the .srt, .ass, .ssa and .vtt
 * names it saw, and getWebDavSubtitleList and getListName later read that list. A connect call
 * must come first, because the list methods use mHandlerThread and mHandler without null checks.
 */
package com.dalroro.playenginesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDav {

    /**
     * Relative endpoint paths; alistdir and login append them to a base made of only the scheme
     * and authority of the listed URI.
     */
    public final String API_ALIST = "/api/fs/list";
    public final String API_LOGIN = "/api/auth/login";
    public static PatchRedirect patch$Redirect;

    /**
     * Lazily created by getInstance and shared by every caller, so listeners, credentials and the
     * worker thread are global to the process.
     */
    public static WebDav mWebDav;
    public Sardine mSardine;
    public HandlerThread mHandlerThread;
    public Handler mHandler;
    public String TAG = WebDav.class.getName();
    /**
     * listdir and findWebDavSubtitles check this before building results, and onSubtitleFounded
     * and onErrorMsg check it before posting, so with no listener those paths deliver nothing.
     */
    public WebDevCallback mCallback;
    /**
     * Only the three-argument connect sets mUserName and mPassword; login reads both, and alistdir
     * also sends mPassword as a query parameter.
     */
    public String mUserName = "";
    public String mPassword = "";
    /**
     * Token returned by login and sent as the Authorization header; the three-argument connect
     * clears it so the next alist request logs in again.
     */
    public String mAuthorization = "";
    /**
     * Created on first use by alistdir or login and then reused for every later alist request.
     */
    public OkHttpClient mOkHttpClient;
    /**
     * Shared between the worker thread, which clears and refills it, and callers of getListName,
     * which receive this same list object.
     */
    public ArrayList<String> mSubtitleName = new ArrayList<>();

    /**
     * Bound to the main looper, so every WebDevCallback method runs on the UI thread no matter
     * which thread found the result.
     */
    public Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * uri is the listed directory or video URI as passed in, except that findWebDavSubtitles
     * reports the parent directory instead.
     */
    public interface WebDevCallback {
        void onFindWebDavSubtitles(String uri, ArrayList<String> subtitleName);
        void onListDirResult(String uri, WebDavDir[] dirList);
        void onError(String uri, String msg);
    }

    /**
     * 单例模式
     */
    public static WebDav getInstance() {
        // When the patch proxy reports isSupport, its result is returned in place of the body;
        // most methods and posted runnables here begin with the same check.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patch$Redirect, true, 7874, new Class[0], WebDav.class);
        if (result.isSupport) {
            return (WebDav) result.result;
        }

        // The second null test inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (mWebDav == null) {
            synchronized (WebDav.class) {
                if (mWebDav == null) {
                    mWebDav = new WebDav();
                }
            }
        }
        return mWebDav;
    }


    /**
     * Replaces any earlier listener; results already posted to the main thread use whichever
     * listener is set when they run.
     */
    public void setOnResultListener(WebDevCallback pCallback) {
        mCallback = pCallback;
    }

    /**
     * Builds the OkHttpClient used by the alist requests and by the Sardine client of the
     * three-argument connect, with a 6-second connect timeout; any failure while setting up the
     * SSL context is rethrown unchecked as a RuntimeException.
     */
    private OkHttpClient SSLOkHttpClient() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7887, new Class[0], OkHttpClient.class);
        if (result.isSupport) {
            return (OkHttpClient) result.result;
        }

        try {

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                public static PatchRedirect patch$Redirect;

                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return true;
                }
            };

            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        public static PatchRedirect patch$Redirect;

                        @Override
                        public void checkClientTrusted(X509Certificate[] chain,
                                                       String authType) {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain,
                                                       String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };


            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustAllCerts[0]);
            builder.hostnameVerifier(hostnameVerifier);

            return builder.connectTimeout(6, TimeUnit.SECONDS).build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Always replaces the Sardine client with a default OkHttpSardine and starts a fresh worker
     * thread; unlike the three-argument form it leaves mUserName, mPassword and mAuthorization as
     * they were, so an alist fallback still uses the values stored earlier.
     */
    public void connect(String pUserName, String pUserPassword) {
        if (PatchProxy.proxy(new Object[]{pUserName, pUserPassword}, this, patch$Redirect, false, 7875, new Class[]{String.class, String.class}, void.class).isSupport) {
            return;
        }

        Log.d(TAG, "connect : userName" + pUserName);

        mSardine = new OkHttpSardine();
        if (mHandlerThread != null) {
            // quit() discards messages still queued on the old looper, so requests posted before
            // reconnecting may never run or report.
            mHandlerThread.quit();
        }
        mHandlerThread = new HandlerThread("WebDav");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mSardine.setCredentials(pUserName, pUserPassword, true);
    }

    /**
     * Stores the credentials for alist login and clears the cached token, but reuses the existing
     * worker thread and Sardine client while the thread is alive; the alist argument is only
     * logged.
     */
    public void connect(String pUserName, String pUserPassword, String alist) {
        if (PatchProxy.proxy(new Object[]{pUserName, pUserPassword, alist}, this, patch$Redirect, false, 7876, new Class[]{String.class, String.class, String.class}, void.class).isSupport) {
            return;
        }

        mAuthorization = "";
        mPassword = pUserPassword;
        mUserName = pUserName;

        // A new Sardine client on SSLOkHttpClient is built only when something is missing or the
        // thread has died, for example after destroy; a client left by the two-argument connect is
        // otherwise kept.
        if (mHandler == null || mHandlerThread == null || mSardine == null || !mHandlerThread.isAlive()) {
            mSardine = new OkHttpSardine(SSLOkHttpClient());
            mHandlerThread = new HandlerThread("WebDav");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        Log.d(TAG, "connect : userName: " + pUserName + " uri: "+alist);
        mSardine.setCredentials(pUserName, pUserPassword, true);


    }

    /**
     * Stops the worker thread but keeps all references; afterwards listdir and
     * getWebDavSubtitleList return early, and the three-argument connect sees a dead thread and
     * rebuilds.
     */
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7888, new Class[0], void.class).isSupport) {
            return;
        }

        Log.d(TAG, "destroy");
        if (mHandlerThread !=null&&mHandlerThread.isAlive()) {
            mHandlerThread.quit();
        }
    }

    /**
     * Lists uri on the worker thread in up to three tries: a normal Sardine list; on IOException a
     * depth-1 list whose entry types come from trailing slashes; and if that also fails, the alist
     * API through alistdir. Entries go to onListDirResult on the main thread and failures go to
     * onError.
     */
    public void listdir(String uri) {
        if (PatchProxy.proxy(new Object[]{uri}, this, patch$Redirect, false, 7877, new Class[]{String.class}, void.class).isSupport) {
            return;
        }

        Log.d(TAG, "listdir : uri: " + uri);
        // After destroy the thread is dead, so the request is dropped with no callback at all.
        if (!mHandlerThread.isAlive()) return;
        mHandler.post(new Runnable() {
            public static PatchRedirect patch$Redirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7868, new Class[0], void.class).isSupport) {
                    return;
                }

                try {
                    // When exists reports false, nothing is delivered, neither a result nor an
                    // error.
                    if (mSardine.exists(uri)) {
                        List<DavResource> results = null;
                        boolean isAlist = false;
                        try {
                            results = mSardine.list(uri);
                        } catch (IOException e) {
                            Log.d(TAG, "listdir:" + e.getMessage());
                            try {
                                // Marks the listing as alist-style, which later makes entry types
                                // come from the href path and leaves times and size at zero.
                                results = mSardine.list(uri, 1, false);
                                isAlist = true;
                            } catch (Exception e2) {
                                // Runs synchronously on this worker thread, and alistdir does all
                                // its own callback and error reporting.
                                alistdir(uri);
                                return;
                            }
                        } catch (Exception e) {
                            onErrorMsg(uri, e.getMessage());
                            return;
                        }

                        try {
                            if (mCallback != null && results != null && results.size() > 0) {
                                // Index 0 of the listing is taken to be the listed directory
                                // itself, so it is skipped; for example 4 resources give a 3-entry
                                // array, with resource re stored at re - 1, and a single resource
                                // gives an empty array.
                                WebDavDir[] webDavDirList = new WebDavDir[results.size() - 1];
                                // A new formatter for each run, because SimpleDateFormat keeps
                                // mutable state and must not be shared across threads.
                                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                mSubtitleName.clear();

                                for (int re = 1; re < results.size(); re++) {
                                    WebDavDir webDavDir = new WebDavDir();
                                    webDavDir.name = results.get(re).getName();

                                    if (isAlist) {
                                        String t = results.get(re).getHref().getPath();
                                        // A path ending in / is a directory, so /movies/ gives
                                        // DIRECTORY and /movies/a.mkv gives FILE; an empty path
                                        // makes substring throw, which the catch below reports as
                                        // an error.
                                        webDavDir.type = t.substring(t.length() - 1, t.length()).equals("/") ? "DIRECTORY" : "FILE";
                                        webDavDir.createTime = 0;
                                        webDavDir.modifyTime = 0;
                                        webDavDir.fileSize = 0;
                                    } else {
                                        // Matching ignores case, so a content type such as
                                        // httpd/unix-directory counts as a directory and anything
                                        // else as a file.
                                        webDavDir.type = results.get(re).getContentType().toUpperCase().contains("DIRECTORY") ? "DIRECTORY" : "FILE";
                                        // The format-then-parse round trip keeps whole seconds
                                        // only, so 1700000000750 ms becomes 1700000000000; a
                                        // missing date is formatted from 0 and so yields the
                                        // epoch.
                                        webDavDir.createTime = formatDate.parse(formatDate.format(results.get(re).getCreation() == null ? 0 : results.get(re).getCreation())).getTime();
                                        webDavDir.modifyTime = formatDate.parse(formatDate.format(results.get(re).getModified() == null ? 0 : results.get(re).getModified())).getTime();
                                        webDavDir.fileSize = results.get(re).getContentLength();
                                    }
                                    String webDavName = webDavDir.name.toLowerCase();

                                    // Subtitle extensions are tested on the lower-cased name, but
                                    // the name is stored in its original case; directories are
                                    // never added.
                                    if (webDavDir.type.equals("FILE") && (webDavName.endsWith(".srt") || webDavName.endsWith(".ass") || webDavName.endsWith(".ssa") || webDavName.endsWith(".vtt"))) {
                                        Log.d(TAG, " listdir  subtitle: " + webDavDir.name);
                                        mSubtitleName.add(webDavDir.name);
                                    }

                                    webDavDirList[re - 1] = webDavDir;
                                }

                                Log.d(TAG, "listdir : file length: " + webDavDirList.length);
                                // Delivery is handed to the main thread; the array is complete
                                // before posting and is not touched again here.
                                mUiHandler.post(new Runnable() {
                                    public static PatchRedirect patch$Redirect;

                                    @Override
                                    public void run() {
                                        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7867, new Class[0], void.class).isSupport) {
                                            return;
                                        }
                                        mCallback.onListDirResult(uri, webDavDirList);
                                    }
                                });
                            } else {
                                // An empty listing or a missing listener is reported as this error
                                // rather than as an empty result.
                                onErrorMsg(uri, "listdir not File");
                            }

                        } catch (Exception e) {
                            onErrorMsg(uri, e.getMessage());
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    onErrorMsg(uri, e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Matches the video at uri against names saved by the last listing, without any network call.
     * For example, for a video URI ending in /show/ep1.mkv the base name is ep1, so a saved
     * ep1.en.srt is reported as the directory part plus /ep1.en.srt. The contains test here is
     * case-sensitive.
     */
    public void getWebDavSubtitleList(String uri) {
        if (PatchProxy.proxy(new Object[]{uri}, this, patch$Redirect, false, 7880, new Class[]{String.class}, void.class).isSupport) {
            return;
        }

        if(!mHandlerThread.isAlive()) return;
        Log.d(TAG, "onSubtitleFounded : uri: " + uri);
        mHandler.post(new Runnable() {
            public static PatchRedirect patch$Redirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7871, new Class[0], void.class).isSupport) {
                    return;
                }

                ArrayList<String> list = new ArrayList<>();
                // With no saved names the request ends silently, with no callback.
                if (mSubtitleName.size() == 0) return;
                String filePath = uri.substring(0, uri.lastIndexOf("/"));
                // A dot counts as the extension start only if it lies after the last slash, so for
                // /dir.v2/movie the whole base name movie is kept.
                int nameEnd = uri.lastIndexOf(".") > uri.lastIndexOf("/") ? uri.lastIndexOf(".") : uri.length();
                String fileName = uri.substring(uri.lastIndexOf("/") + 1, nameEnd);

                for (int i = 0; i < mSubtitleName.size(); i++) {
                    if (mSubtitleName.get(i).contains(fileName)) {
                        list.add(filePath + "/" + mSubtitleName.get(i));
                    }
                }

                onSubtitleFounded(uri, list);
            }
        });
    }

    /**
     * Looks up subtitles for the video at uri by listing its parent directory again, after
     * switching the Sardine credentials to the given ones. Matching ignores case, and there is no
     * alist fallback, so a failed second listing goes to onError. The matches are reported with
     * the directory as uri, even when the list is empty.
     */
    public void findWebDavSubtitles(String uri, String pUserName, String pUserPassword) {
        if (PatchProxy.proxy(new Object[]{uri, pUserName, pUserPassword}, this, patch$Redirect, false, 7882, new Class[]{String.class, String.class, String.class}, void.class).isSupport) {
            return;
        }

        Log.d(TAG, "findWebDavSubtitles : userName: " + pUserName);

        mHandler.post(new Runnable() {
            public static PatchRedirect patch$Redirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7872, new Class[0], void.class).isSupport) {
                    return;
                }
                try {
                    mSardine.setCredentials(pUserName, pUserPassword, true);
                    Log.d("", "" + uri);
                    String subtitleDir = uri.substring(0, uri.lastIndexOf("/"));
                    int nameEnd = uri.lastIndexOf(".") > uri.lastIndexOf("/") ? uri.lastIndexOf(".") : uri.length();
                    // Lower-cased base name without extension, which is compared with lower-cased
                    // entry names below.
                    String webDavName = uri.substring(uri.lastIndexOf("/") + 1, nameEnd).toLowerCase();

                    if (mSardine.exists(subtitleDir)) {

                        List<DavResource> results = null;
                        try {
                            results = mSardine.list(subtitleDir);
                        } catch (IOException e) {
                            try {
                                results = mSardine.list(subtitleDir, 1, false);
                            } catch (Exception e2) {
                                onErrorMsg(uri, e2.getMessage());
                                return;
                            }
                        } catch (Exception e) {
                            onErrorMsg(uri, e.getMessage());
                            return;
                        }

                        try {
                            if (mCallback != null && results != null && results.size() > 0) {
                                // Clears the shared names without refilling them, so getListName
                                // and getWebDavSubtitleList find nothing until the next listing.
                                mSubtitleName.clear();
                                ArrayList<String> subtitleResult = new ArrayList<>();

                                // Starts at 0, unlike listdir, so the directory entry itself is
                                // also tested; it matches only if its own name ends with a
                                // subtitle extension.
                                for (int re = 0; re < results.size(); re++) {
                                    String webSubtitleName = results.get(re).getName().toLowerCase();
                                    if (webSubtitleName.contains(webDavName) && (webSubtitleName.endsWith(".srt") || webSubtitleName.endsWith(".ass") || webSubtitleName.endsWith(".ssa") || webSubtitleName.endsWith(".vtt"))) {
                                        subtitleResult.add(subtitleDir + "/" + results.get(re).getName());
                                    }
                                }
                                onSubtitleFounded(subtitleDir, subtitleResult);
                            }

                        } catch (Exception e) {
                            onErrorMsg(uri, e.getMessage());
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    onErrorMsg(uri, e.getMessage());
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns the shared list itself when it is non-empty, so the caller sees later changes from
     * the worker thread; otherwise it returns a fresh empty list.
     */
    public ArrayList<String> getListName() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7881, new Class[0], ArrayList.class);
        if (result.isSupport) {
            return (ArrayList) result.result;
        }

        Log.d(TAG, "getListName : subtitleName: " + mSubtitleName.size());
        return mSubtitleName != null && mSubtitleName.size() > 0 ? mSubtitleName : new ArrayList<String>();
    }


    /**
     * Hands the subtitle list to the main thread; without a listener the result is only logged and
     * then dropped.
     */
    private void onSubtitleFounded(final String uri, final ArrayList<String> subtitles) {
        if (PatchProxy.proxy(new Object[]{uri, subtitles}, this, patch$Redirect, false, 7879, new Class[]{String.class, ArrayList.class}, void.class).isSupport) {
            return;
        }

        Log.d(TAG, "onSubtitleFounded : subtitles size: " + subtitles.size());
        if (mCallback != null) {
            mUiHandler.post(new Runnable() {
                public static PatchRedirect patch$Redirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7870, new Class[0], void.class).isSupport) {
                        return;
                    }
                    mCallback.onFindWebDavSubtitles(uri, subtitles);
                }
            });

        }
    }

    /**
     * msg may be null, because several callers pass Exception.getMessage(); without a listener the
     * error is only logged.
     */
    private void onErrorMsg(final String uri, final String msg) {
        if (PatchProxy.proxy(new Object[]{uri, msg}, this, patch$Redirect, false, 7878, new Class[]{String.class, String.class}, void.class).isSupport) {
            return;
        }

        Log.d(TAG, "onErrorMsg : msg: " + msg);
        if (mCallback != null) {
            mUiHandler.post(new Runnable() {
                public static PatchRedirect patch$Redirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7869, new Class[0], void.class).isSupport) {
                        return;
                    }
                    mCallback.onError(uri, msg);
                }
            });

        }
    }

    /**
     * Lists finalAlistUri through the alist HTTP API on the calling thread, which is the worker
     * thread when listdir falls back to it. It builds a base from the scheme and authority, logs
     * in when needed, sends a GET with the token as the Authorization header, and turns the JSON
     * content array into WebDavDir entries. Any exception becomes a single onError call.
     */
    private void alistdir(final String finalAlistUri) {
        if (PatchProxy.proxy(new Object[]{finalAlistUri}, this, patch$Redirect, false, 7886, new Class[]{String.class}, void.class).isSupport) {
            return;
        }

        Log.d(TAG, "alist init");
        String host, url, path;
        try {
            URL alistUri = new URL(finalAlistUri);
            String protocol = alistUri.getProtocol();
            host = alistUri.getAuthority();
            path = alistUri.getPath();
            // url keeps only the scheme and authority, meaning host plus any port, and drops the
            // path and query of the listed URI.
            url = protocol + "://" + host;

            // With no path, a fresh login is always done and the list endpoint is called with no
            // parameters.
            if (TextUtils.isEmpty(path)) {
                mAuthorization = login(url);
                url = url + API_ALIST;
            } else {
                // With a path, the cached token is reused, and login runs only when none is held
                // yet.
                if (TextUtils.isEmpty(mAuthorization)) {
                    mAuthorization = login(url);
                }
                Map params = new HashMap<String, String>();
                // URLEncoder form-encodes the value, so / becomes %2F and a space becomes +.
                params.put("path", URLEncoder.encode(path));

                if (!TextUtils.isEmpty(mPassword)) {
                    params.put("password", URLEncoder.encode(mPassword));
                }
                // getBodyParams returns a query starting with ?&, and HashMap gives the parameters
                // no fixed order.
                url = url + API_ALIST + getBodyParams(params);
                Log.d(TAG, "alist password set: " + !TextUtils.isEmpty(mPassword));

            }
            if (mOkHttpClient == null) {
                mOkHttpClient = SSLOkHttpClient();
            }

            // If login failed or no credentials were set, the token is empty and the header is
            // sent with an empty value.
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", mAuthorization)
                    .build();

            // Blocking call; the response is released only through its body, which the
            // try-with-resources below closes.
            Response response = mOkHttpClient.newCall(request).execute();
            Log.d(TAG, "alist response ");

            try (ResponseBody responseBody = response.body();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody.byteStream(), "UTF-8"))) {
                StringBuilder responseBuilder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }

                JSONObject alistObj = new JSONObject(responseBuilder.toString());

                // The pattern reads only the leading year-month-day of the modified value, so
                // modifyTime is midnight of that day in the device time zone and the time of day
                // is lost.
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                int code = alistObj.getInt("code");

                // This is the code field of the JSON body, not the HTTP status; any other value is
                // reported with the server's message.
                if (code == 200) {
                    JSONArray alistArr = alistObj.getJSONObject("data").getJSONArray("content");
                    WebDavDir[] dirNameList = new WebDavDir[alistArr.length()];
                    mSubtitleName.clear();

                    for (int re = 0; re < alistArr.length(); re++) {
                        WebDavDir webDavDir = new WebDavDir();
                        // Each array element is turned back into text and parsed again as an
                        // object.
                        JSONObject webDavInfo = new JSONObject(alistArr.get(re).toString());
                        String filename = webDavInfo.getString("name");
                        boolean isDir = webDavInfo.getBoolean("is_dir");
                        Long fileSize = webDavInfo.getLong("size");
                        String modifyTime = webDavInfo.getString("modified");
                        // name, is_dir, size, modified and sign are all required; if any is
                        // missing, the whole listing fails into the catch below.
                        String sign = webDavInfo.getString("sign");
                        // reqType 1 marks entries that came from the alist API; entries from
                        // WebDAV keep the default 0 and have no sign.
                        webDavDir.reqType = 1;
                        webDavDir.sign = sign;
                        webDavDir.name = filename;
                        webDavDir.type = isDir ? "DIRECTORY" : "FILE";
                        webDavDir.fileSize = fileSize;
                        webDavDir.modifyTime = formatDate.parse(modifyTime).getTime();
                        dirNameList[re] = webDavDir;
                        if (!isDir) {
                            String webDavName = webDavDir.name.toLowerCase();
                            if (webDavName.endsWith(".srt") || webDavName.endsWith(".ass") || webDavName.endsWith(".ssa") || webDavName.endsWith(".vtt")) {
                                Log.d(TAG, " alist subtitle: " + webDavDir.name);
                                mSubtitleName.add(webDavDir.name);
                            }
                        }
                    }
                    mUiHandler.post(new Runnable() {
                        public static PatchRedirect patch$Redirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7873, new Class[0], void.class).isSupport) {
                                return;
                            }

                            Log.d(TAG, "alist finalUri : " + finalAlistUri + " size: " + dirNameList.length);
                            mCallback.onListDirResult(finalAlistUri, dirNameList);
                        }
                    });
                } else {
                    // The error text has the form code:N msg: M, for example code:401 followed by
                    // the server's message.
                    onErrorMsg(finalAlistUri, ("code:" + code + " msg: " + alistObj.getString("message")));
                }

            }

        } catch (Exception e) {
            onErrorMsg(finalAlistUri, e.getMessage());
            Log.d(TAG, "alist error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty token when either stored credential is empty or when anything fails, since
     * every exception is swallowed. Otherwise it posts the form fields Username and Password to
     * the login endpoint and, when the body's code is 200, returns data.token.
     */
    private String login(String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, this, patch$Redirect, false, 7885, new Class[]{String.class}, String.class);
        if (result.isSupport) {
            return (String) result.result;
        }

        String token = "";
        if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPassword)) {
            return token;
        }
        String responseToken = "";
        Log.d(TAG, "alist login");
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("Username", mUserName);
        builder.add("Password", mPassword);

        Request request = new Request.Builder()
                .url(url + API_LOGIN)
                .post(builder.build())
                .build();

        if (mOkHttpClient == null) {
            mOkHttpClient = SSLOkHttpClient();
        }

        try (Response response = mOkHttpClient.newCall(request).execute();
             ResponseBody responseBody = response.body();
             BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody.byteStream(), "UTF-8"))) {
            StringBuilder responseBuilder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }

            JSONObject responseObj = new JSONObject(responseBuilder.toString());
            int code = responseObj.getInt("code");
            // A non-200 code leaves responseToken empty, and the caller then sends an empty
            // Authorization header.
            if (code == 200) {
                responseToken = responseObj.getJSONObject("data").getString("token");
                Log.d(TAG, "alist token received");
            }


        } catch (Exception localException) {
        }

        return responseToken;
    }

    /**
     * Copies each entry whose key and value are both non-empty into OkHttp Headers; a null or
     * empty map gives empty Headers.
     */
    private Headers setHeaderParams(Map<String, String> paramsMap) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{paramsMap}, this, patch$Redirect, false, 7884, new Class[]{Map.class}, Headers.class);
        if (result.isSupport) {
            return (Headers) result.result;
        }

        Headers.Builder builder = new Headers.Builder();
        if ((paramsMap != null) && (paramsMap.size() > 0)) {
            Iterator iterator = paramsMap.keySet().iterator();
            while (iterator.hasNext()) {
                String strKey = (String) iterator.next();
                if (!TextUtils.isEmpty(strKey) && !TextUtils.isEmpty((String) paramsMap.get(strKey)))
                    builder.add(strKey, (String) paramsMap
                            .get(strKey));
            }
        }
        return builder.build();
    }

    /**
     * Builds a query string from the map and skips entries with an empty key or value; values are
     * appended as given, so callers must encode them first. For example, a map holding
     * path=%2Fmovies gives ?&path=%2Fmovies; a null or empty map gives "", and a map whose entries
     * are all skipped gives ?.
     */
    private String getBodyParams(Map<String, String> paramsMap) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{paramsMap}, this, patch$Redirect, false, 7883, new Class[]{Map.class}, String.class);
        if (result.isSupport) {
            return (String) result.result;
        }
        if ((paramsMap != null) && (paramsMap.size() > 0)) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("?");
            for (Iterator iterator = paramsMap.keySet().iterator(); iterator.hasNext(); ) {
                String strKey = (String) iterator.next();
                if (!TextUtils.isEmpty(strKey) && !TextUtils.isEmpty((String) paramsMap.get(strKey))) {
                    stringBuffer.append("&").append(strKey).append("=").append((String) paramsMap
                            .get(strKey));
                }

            }
            Log.d(TAG, "alist bodyParams keys: " + paramsMap.keySet());
            return stringBuffer.toString();
        }
        return "";
    }

    /**
     * One listing entry passed to onListDirResult: type is DIRECTORY or FILE, sizes are in bytes,
     * times are epoch milliseconds with 0 for unknown, and sign is set only for alist entries.
     */
    public static class WebDavDir {
        public int reqType;
        public String sign;
        public String name;
        public String type;
        public long fileSize;
        public long createTime;
        public long modifyTime;
        public static PatchRedirect patch$Redirect;
    }
}
