/*
 * Serves bridge calls from a script side for play history, local media lookups, bookmarks, a
 * background-play switch and control of running players. Most handlers take a context, a parameter
 * map and a callback, and answer through the callback. History lives in the store held by dykv:
 * VIDEO_PATH_LIST keeps the ordered paths as a JSON array, and each path is also a key whose value
 * is that video's info as JSON, so addHistory, removeHistory and clearHistory write both kinds of
 * entry. Player-wide state goes to an IPlayerProvider fetched from the router, while per-surface
 * control goes to players looked up by textureId. Metadata reads and the audio scan run on a work
 * manager, so their callbacks arrive from that worker.
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import cn.obmetix.stellarplayer.wrap.EvlaRexWrap;
import cn.obmetix.stellarplayer.wrap.StellarPlayerManager;
import cn.dalroro.module.player.api.IPlayerProvider;
import cn.dalroro.module.player.bean.MediaModel;
import cn.dalroro.university.lib.launch.LaunchEventModel;
import cn.dalroro.university.lib.launch.LaunchStoreOwner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalroro.sdk.bridge.utils.MapUtils;
import com.dalroro.tribe.alert.CommonAlertDialog;
import com.evmeto.bridge.DYBridgeCallback;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.workmanager.DYWorkManager;
import com.evmeto.lib.utils.workmanager.NamedRunnable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Player {

    /**
     * Checked at the top of every method through PatchProxy.proxy. When the result reports
     * isSupport, the method returns at once and skips its own body; getVideoPathList returns the
     * proxied result instead.
     */
    public static PatchRedirect patch$Redirect;

    /**
     * Name of the store instance that holds history; dykv below is opened with it, and
     * clearHistory clears that instance.
     */
    public static String KEY_PLAYER_HISTORY = "player_history";
    /**
     * Key whose value is the ordered history paths as a JSON string array. In the code here, every
     * other key written to this store is a video path.
     */
    public static String VIDEO_PATH_LIST = "videoPathList";
    /**
     * Shared static handle used by all history methods, so they read and write the same list and
     * info entries.
     */
    public static DYKV dykv = DYKV.getInstance(KEY_PLAYER_HISTORY);

    /**
     * 播放历史记录-添加
     *
     * @param param    {videoPath:string,videoInfo:object,index:number}
     * @param callback
     */
    public static void addHistory(final Context context, final Map param, final DYBridgeCallback callback) {
        // Moves or inserts a path in the history list and stores its info. The list is read,
        // edited in memory and written back, so two calls running at once could each write their
        // own copy.
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 741, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String videoPath = MapUtils.getString("videoPath", param);
        Map videoInfo = (Map) param.get("videoInfo");
        // A missing index means 0, so the path goes to the front. A present value must be an
        // Integer for the cast.
        int pos = param.get("index") == null ? 0 : (int) param.get("index");
        List<String> list = getVideoPathList();
        // Taking out an existing copy first keeps each path in the list once; re-adding a path
        // just moves it to pos.
        if (list.contains(videoPath)) {
            list.remove(videoPath);
        }
        // Caps the list at 300 by dropping the last path before inserting. Example: with 300
        // paths, index 299 is removed, the new path is added, and the size stays 300.
        if (list.size() >= 300) {
            list.remove(list.size() - 1);
        }
        // pos must lie between 0 and the current size, or List.add throws before anything is
        // saved.
        list.add(pos, videoPath);
        // The info is saved under the path itself, so a later add of the same path overwrites it.
        dykv.putString(videoPath, JSON.toJSONString(videoInfo));
        dykv.putString(VIDEO_PATH_LIST, JSON.toJSONString(list));
        callback.onResult(null);
    }

    /**
     * 播放历史记录-清空
     */
    public static void clearHistory(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 744, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Clears every key in the history store, which covers both the path list and all per-path
        // info entries.
        dykv.clear();
        callback.onResult(null);
    }

    /**
     * 播放历史记录-列表中删除数据
     *
     * @param param {videoPaths:Array<string>}
     */
    public static void removeHistory(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 743, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Each element is turned into a string with String.valueOf, so non-string entries are
        // matched by their text form.
        JSONArray array = (JSONArray) param.get("videoPaths");
        List<String> list = getVideoPathList();
        for (Object o : array) {
            String r = String.valueOf(o);
            // Removes the path from the list and deletes its info key. Paths that are not present
            // are skipped quietly, since List.remove(Object) just returns false.
            list.remove(r);
            dykv.remove(r);
        }
        // The edited list is written back once, after all removals.
        dykv.putString(VIDEO_PATH_LIST, JSON.toJSONString(list));
        callback.onResult(null);
    }

    /**
     * 播放历史记录-查询单条
     */
    public static void queryHistory(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 742, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Answers only for paths still in the list; otherwise the callback gets null. A hit is
        // returned as {video: info}.
        String videoPath = MapUtils.getString("videoPath", param);
        List<String> list = getVideoPathList();
        if (list.contains(videoPath)) {
            String jsonString = dykv.getString(videoPath);
            Map map = JSON.parseObject(jsonString);
            JSONObject json = new JSONObject();
            json.put("video", map);
            callback.onResult(json);
        } else {
            callback.onResult(null);
        }

    }

    public static List<String> getVideoPathList() {
        // Backs every history handler: it reads the saved JSON array fresh on each call rather
        // than caching it.
        PatchProxyResult res = PatchProxy.proxy(new Object[0], null, patch$Redirect, true, 746, new Class[0], List.class);
        if (res.isSupport) {
            return (List<String>) res.result;
        }
        String local = dykv.getString(VIDEO_PATH_LIST);
        List<String> list = JSON.parseArray(local, String.class);
        // When parsing yields null, for example because nothing has been saved yet, a new empty
        // list is returned so callers can add to it.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 播放历史记录-列表查询
     *
     * @param param {offset:string,limit:string}
     */
    public static void getHistoryList(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 745, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Both offset and limit arrive as strings and are parsed into numbers; a negative offset
        // is raised to 0 below.
        int offset = DYNumberUtils.parseInt(MapUtils.getString("offset", param));
        String limit = MapUtils.getString("limit", param);
        List<String> list = getVideoPathList();
        int start = offset;
        if (start < 0) {
            start = 0;
        }
        // end is start plus limit, clamped to the list size. Example: offset 10, limit 20 and 25
        // paths give start 10 and end 25, so 15 entries are returned. A limit of 0 or less makes
        // end no larger than start, and nothing is added.
        int end = start + DYNumberUtils.parseInt(limit);
        if (end > list.size()) {
            end = list.size();
        }
        List<JSONObject> result = new ArrayList<>();
        // Guards the case where offset points past the end; the reply is then {videos: []}.
        if (start < list.size()) {
            for (int i = start; i < end; i++) {
                String videoPath = list.get(i);
                String videoJsonString = dykv.getString(videoPath);
                // Each entry is that path's stored info, parsed back from JSON.
                result.add(JSON.parseObject(videoJsonString));
            }
        }
        JSONObject json = new JSONObject();
        json.put("videos", result);
        callback.onResult(json);
    }

    /**
     * 设置当前播放的媒体信息
     *
     * @param param {videoInfo:object}
     */
    public static void setCurrentMediaInfo(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 749, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Converts the untyped map into a MediaModel by writing it to JSON and parsing it back.
        MediaModel mediaModel = JSON.parseObject(JSON.toJSONString((Map) param.get("videoInfo")), MediaModel.class);

        // If no provider is registered, the info is dropped. This handler never calls the
        // callback.
        IPlayerProvider provider = (IPlayerProvider) DYRouter.getInstance().navigation(IPlayerProvider.class);
        if (provider != null) {
            provider.setCurrentMediaInfo(mediaModel);
        }
    }

    /**
     * 设置播放列表的媒体信息
     *
     * @param param {videoInfoList:Array<object>}
     */
    public static void setMediaInfoList(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 750, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        JSONArray list = (JSONArray) param.get("videoInfoList");
        List<MediaModel> videoList = new ArrayList<>();
        // A missing or empty videoInfoList sends an empty list to the provider, which replaces
        // whatever it held.
        if (list != null && !list.isEmpty()) {
            for (Object value : list) {
                MediaModel fm = JSON.parseObject(JSON.toJSONString(value), MediaModel.class);
                videoList.add(fm);
            }
        }
        IPlayerProvider provider = (IPlayerProvider) DYRouter.getInstance().navigation(IPlayerProvider.class);
        if (provider != null) {
            provider.setMediaInfoList(videoList);
        }
    }

    /**
     * Hands a base64 cover to the provider for that path. Called by getVideoInfo after a frame is
     * extracted.
     */
    public static void saveCover(String videoPath, String cover) {
        if (PatchProxy.proxy(new Object[]{videoPath, cover}, null, patch$Redirect, true, 748, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        IPlayerProvider provider = (IPlayerProvider) DYRouter.getInstance().navigation(IPlayerProvider.class);
        if (provider != null) {
            provider.addMediaCover(videoPath, cover);
        }
    }

    /**
     * Reads a file's duration and, when no cover is supplied, makes one from a frame. The work
     * runs on the work manager, so the callback fires later from that thread.
     */
    public static void getVideoInfo(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 747, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        final String videoPath = MapUtils.getString("path", param);
        final String cover = MapUtils.getString("cover", param);
        DYWorkManager.getInstance(context).submit(new NamedRunnable("getVideoInfo") {
            public static PatchRedirect patch$Redirect;

            @Override
            public void execute() {
                if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 764, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                JSONObject json = new JSONObject();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    // The duration is a millisecond count as a string and is passed through
                    // unchanged.
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    json.put("duration", time);

                    // A frame is extracted only when the caller sent no cover. If a cover was
                    // given, the reply holds the duration alone.
                    if (TextUtils.isEmpty(cover)) {
                        // 时长为毫秒，取时长十分之一处的帧，单位微秒
                        long n = Long.parseLong(time) * 1000 / 10;
                        // getFrameAtTime takes microseconds. Example: a 60000 ms file gives 60000
                        // * 1000 / 10 = 6000000 µs, which is the frame at 6 seconds.
                        Bitmap bitmap = retriever.getFrameAtTime(n);
                        if (bitmap != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The frame is written as JPEG at quality 60. NO_WRAP keeps the base64
                            // text on one line with no newlines.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                            String resultCover = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                            json.put("cover", resultCover);
                            baos.flush();
                            baos.close();
                            bitmap.recycle();
                            // The new cover is also pushed to the provider, so it can be reused
                            // for this path.
                            saveCover(videoPath, resultCover);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as an unreadable file or a duration that is not a number,
                    // is only logged. The reply then holds whatever fields were set before the
                    // failure.
                    e.printStackTrace();
                } finally {
                    try {
                        // The retriever is released in all cases, including failure.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The callback runs exactly once, after release, even when json is empty.
                callback.onResult(json);
            }

        });
    }

    /**
     * 查询本地视频数据
     *
     * @param param    {type:number,where:string,whereArgs:Array<string>,sort:string}
     * @param callback 回调 {videos:Array}
     */
    public static void getData(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 739, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // type must be an Integer. where, whereArgs and sort are optional and stay null when
        // absent.
        Integer type = (Integer) param.get("type");
        String where = null;
        String[] whereArgs = null;
        String sort = null;
        if (param.get("where") != null) {
            where = (String) param.get("where");
        }
        if (param.get("whereArgs") != null) {
            JSONArray s = ((JSONArray) param.get("whereArgs"));
            // Turns the JSON array into a String[] of selection arguments.
            whereArgs = s.toArray(new String[s.size()]);
        }
        if (param.get("sort") != null) {
            sort = (String) param.get("sort");
        }
        // VideoDataSource reports back through the listener once init() has started it, and the
        // rows are returned as {videos: list}.
        new VideoDataSource(context, new VideoDataSource.OnVideosLoadedListener() {
            public static PatchRedirect patch$Redirect;

            @Override
            public void onVideosLoaded(List<Map<String, Object>> list) {
                if (PatchProxy.proxy(new Object[]{list}, this, patch$Redirect, false, 785, new Class[]{List.class}, Void.TYPE).isSupport) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("videos", list);
                callback.onResult(json);
            }
        }, type, where, whereArgs, sort).init();
    }

    /**
     * 查询音频文件的专辑、名称和歌手
     *
     * @param param    {url:string} 音频文件路径
     * @param callback 回调 {album:string,name:string,artist:string}，未找到时为空
     */
    public static void getMusicDetail(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 758, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        final String url = (String) param.get("url");
        DYWorkManager.getInstance(context).submit(new NamedRunnable("getMusicDetail") {
            public static PatchRedirect patch$Redirect;

            @Override
            public void execute() {
                if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 782, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                // DATA holds the file path that is compared with url. The other three columns are
                // what gets returned.
                String select[] = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA};
                Cursor cursor = null;
                boolean needCallBack = true;
                try {
                    // Queries every external audio row with no selection, then finds the match in
                    // Java by exact path equality.
                    cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, select, null, null, null);
                    // 从第一行开始遍历
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        String pathName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        // Only an exact path match counts. On a hit, the album, name and artist
                        // are returned and needCallBack is cleared.
                        if (url.equals(pathName)) {
                            JSONObject json = new JSONObject();
                            json.put("album", album);
                            json.put("name", displayName);
                            json.put("artist", artist);
                            callback.onResult(json);
                            needCallBack = false;
                        }
                    }
                } catch (Exception e) {
                    // 查询失败按未找到处理
                } finally {
                    // The cursor is closed whether or not the query succeeded.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Sends null when no row matched or the query threw before a match, so the
                    // caller always gets an answer.
                    if (needCallBack) {
                        callback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * 获取播放列表
     *
     * @param callback 回调 {list:Array}, or null when no player provider is found
     */
    public static void getPlayList(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 751, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Returns the provider's play list converted to JSON under "list", or null when no
        // provider is registered.
        IPlayerProvider provider = (IPlayerProvider) DYRouter.getInstance().navigation(IPlayerProvider.class);
        if (provider != null) {
            List<MediaModel> list = provider.getPlayList();
            JSONObject json = new JSONObject();
            json.put("list", JSON.toJSON(list));
            callback.onResult(json);
        } else {
            callback.onResult(null);
        }
    }

    /**
     * 显示书签弹窗
     *
     * @param param    {path:string,time:number,editSource:string}
     * @param callback 回调 空
     */
    public static void showBookmarkDialog(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 753, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String path = (String) param.get("path");
        // time must be an Integer. It is widened to long for the provider.
        int time = (int) param.get("time");
        String editSource = (String) param.get("editSource");
        IPlayerProvider provider = (IPlayerProvider) DYRouter.getInstance().navigation(IPlayerProvider.class);
        if (provider != null) {
            // The callback is held until the dialog's click listener fires, so the caller hears
            // back only after the user acts.
            provider.showBookmarkDialog(context, path, (long) time, editSource, new View.OnClickListener() {
                public static PatchRedirect patch$Redirect;

                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, patch$Redirect, false, 768, new Class[]{View.class}, Void.TYPE).isSupport) {
                        return;
                    }
                    callback.onResult(null);
                }
            });
        } else {
            // With no provider, the dialog cannot be shown, and the callback is answered straight
            // away.
            callback.onResult(null);
        }
    }

    /**
     * 删除书签
     *
     * @param param    {path:string,source:string}
     * @param callback 回调 空
     */
    public static void deleteBookmark(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 754, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String path = (String) param.get("path");
        String source = (String) param.get("source");
        // Bookmarks use a separate store. Its keys are file paths, and each value is a set of JSON
        // strings, one per bookmark.
        DYKV dykv = DYKV.getInstance("video_bookmark");
        Set<String> it = dykv.getStringSet(path);
        // Removes the entry that equals source exactly and writes the set back. A path with no set
        // is left alone.
        if (it != null) {
            it.remove(source);
            dykv.putStringSet(path, it);
        }
        callback.onResult(null);
    }

    /**
     * 获取后台播放开关
     *
     * @param param    空
     * @param callback 回调 {result:boolean}
     */
    public static void getBackPlayEnable(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 756, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // Reads the switch from the default store instance, shared with updateBackPlayEnable; it
        // is false until first set.
        boolean result = DYKV.getInstance().getBoolean("backPlay", false);
        JSONObject json = new JSONObject();
        json.put("result", result);
        callback.onResult(json);
    }

    /**
     * 更新后台播放开关
     *
     * @param param    {enable:boolean}
     * @param callback 回调 空
     */
    public static void updateBackPlayEnable(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 755, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        // enable must be a Boolean, since casting a missing value to boolean would throw.
        boolean result = (boolean) param.get("enable");
        DYKV.getInstance().putBoolean("backPlay", result);
        callback.onResult(null);
    }

    /**
     * 获取书签列表
     *
     * @param param    空
     * @param callback 回调 {list:Array<{path:string,items:Array}>}
     */
    public static void getBookmarkList(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 752, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        DYKV dykv = DYKV.getInstance("video_bookmark");
        // Each key is a file path. Its set of JSON strings becomes an items array of parsed
        // objects.
        String[] paths = dykv.allKeys();
        JSONObject json = new JSONObject();
        JSONArray result = new JSONArray();
        if (paths != null) {
            for (String path : paths) {
                JSONObject obj = new JSONObject();
                obj.put("path", path);
                Set<String> it = dykv.getStringSet(path);
                JSONArray items = new JSONArray();
                for (String s : it) {
                    items.add(JSON.parseObject(s));
                }
                obj.put("items", items);
                // Paths whose set is empty are left out of the reply.
                if (!items.isEmpty()) result.add(obj);
            }
        }
        json.put("list", result);
        callback.onResult(json);
    }

    /**
     * 控制播放器
     *
     * @param param    {action:String,path:string,textureId:string}
     * @param callback 回调
     */
    public static void operationPlayer(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 760, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String textureId = (String) param.get("textureId");
        String op = (String) param.get("action");
        // Looks up the player bound to textureId. If none exists, every action is skipped, but the
        // callback still gets null.
        EvlaRexWrap wrap = StellarPlayerManager.INSTANCE.getPlayer(textureId);
        if (wrap != null) {
            // "pause" and "start" both call pausePlay, with true to pause and false to resume.
            // "play" loads the given path, and unknown actions do nothing.
            if ("pause".equals(op)) {
                wrap.pausePlay(true);
            } else if ("start".equals(op)) {
                wrap.pausePlay(false);
            } else if ("stop".equals(op)) {
                wrap.stop();
            } else if ("destroy".equals(op)) {
                wrap.dispose();
            } else if ("play".equals(op)) {
                String path = (String) param.get("path");
                wrap.play(path, null, null);
            }
        }
        callback.onResult(null);
    }

    /**
     * 获取播放进度
     *
     * @param param    {textureId:string}
     * @param callback 回调 {url:string,position:long,duration:long}
     */
    public static void getCurrentPosition(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 759, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String textureId = (String) param.get("textureId");
        EvlaRexWrap wrap = StellarPlayerManager.INSTANCE.getPlayer(textureId);
        // These defaults ("" and two zeros) are returned when no player is bound to textureId.
        String url = "";
        long position = 0;
        long duration = 0;
        if (wrap != null) {
            position = wrap.getPosition();
            url = wrap.getMediaPath();
            duration = wrap.getVideoTimeLength();
        }
        JSONObject json = new JSONObject();
        json.put("position", position);
        json.put("duration", duration);
        json.put("url", url);
        callback.onResult(json);
    }

    /**
     * 获取播放器状态
     *
     * @param param    {textureId:string}
     * @param callback 回调 {state:int}
     */
    public static void getPlayerState(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 761, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        String textureId = (String) param.get("textureId");
        EvlaRexWrap wrap = StellarPlayerManager.INSTANCE.getPlayer(textureId);
        // -1 marks that no player exists for textureId. Any other value is the player's own state
        // code.
        int state = -1;
        if (wrap != null) {
            state = wrap.getPlayState();
        }
        JSONObject json = new JSONObject();
        json.put("state", state);
        callback.onResult(json);
    }

    /**
     * 显示或隐藏底部 TabBar
     *
     * @param param    {show:boolean}
     * @param callback 回调
     */
    public static void showOrHideTabBar(final Context context, final Map param, final DYBridgeCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, param, callback}, null, patch$Redirect, true, 757, new Class[]{Context.class, Map.class, DYBridgeCallback.class}, Void.TYPE).isSupport) {
            return;
        }
        boolean show = (boolean) param.get("show");
        // Posts the flag to a view model shared through LaunchStoreOwner. postValue delivers it on
        // the main thread, so this can run from any thread.
        LaunchEventModel model = new ViewModelProvider(LaunchStoreOwner.INSTANCE).get(LaunchEventModel.class);
        model.getTabBarVisible().postValue(show);
    }

    /**
     * 弹窗引导用户授予悬浮窗权限
     */
    public static void showPermissionDialog(final Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, patch$Redirect, true, 740, new Class[]{Context.class}, Void.TYPE).isSupport) {
            return;
        }
        // The dialog has only a positive path. negativeEvent is empty, so dismissing it does
        // nothing.
        CommonAlertDialog dialog = new CommonAlertDialog(context);
        dialog.setMessage("恒星播放器需要您授权此权限，才能在其他应用程序之上的弹出窗口显示视频");
        dialog.setPositiveText("授权");
        dialog.setEventCallBack(new CommonAlertDialog.EventCallBack() {
            public static PatchRedirect patch$Redirect;

            @Override
            public void positiveEvent() {
                if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 763, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // Opens the overlay-permission settings page for this app's own package.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }

            @Override
            public void negativeEvent() {
            }
        });

        dialog.show();
    }
}
