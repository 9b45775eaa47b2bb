/*
 * Queries the device media store for video, audio or general files and turns each row into a
 * string-keyed map for a listener. init() must be called first: it registers this object with the
 * activity's LoaderManager, and the loader then calls onCreateLoader to build a CursorLoader for
 * the chosen type. When the cursor arrives in onLoadFinished, the rows are parsed in a runnable
 * submitted to DYWorkManager. One of getVideo, getAudio or getFiles walks the rows, skips entries
 * whose file is missing or unusable, and collects the rest into one list passed to onVideosLoaded.
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.utils.workmanager.DYWorkManager;
import com.evmeto.lib.utils.workmanager.NamedRunnable;
import com.evmeto.ybimagepicker.image_picker.module.ImageDataSource;
import com.orhanobut.logger.MasterLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据加载
 *
 * 注意：使用前手动调用init()
 */
public class VideoDataSource implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "VideoDataSource";

    /**
     * common column projection
     */

    public final String[] VIDEO_PROJECTION = new String[]{
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
    };

    /**
     * getAudio reads columns by position in this array (0 name, 1 path, 2 size, 3 mime type, 4
     * added, 5 modified), so reordering entries changes which value lands in which map key.
     */
    public final String[] AUDIO_PROJECTION = new String[]{
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED
    };

    /**
     * getFiles reads these four columns by index 0 to 3. There is no size column, so getFiles
     * takes the size from File.length() instead.
     */
    public final String[] FILES_PROJECTION = new String[]{
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED
    };

    public final Context context;
    public final OnVideosLoadedListener listener;
    /**
     * Also used as the loader id, so each type gets its own loader within one activity.
     * onCreateLoader sends 2 to audio, 3 to files and every other value to the video table.
     */
    public final int type;//1 video 2 audio  3other file

    /**
     * sql - where
     */
    public final String where;

    /**
     * 携带的外部参数
     */
    public final String[] whereArgs;

    /**
     * 加载顺序
     */
    public final String sort;

    /**
     * 该类用于回调本地视频数据
     */
    public interface OnVideosLoadedListener {
        /**
         * Receives every surviving row for one load. It is not called when the cursor is null or
         * parsing throws, and it is called from inside the DYWorkManager runnable.
         */
        void onVideosLoaded(List<Map<String, Object>> videos);
    }

    /**
     * Null where, whereArgs and sort make the loader return all rows of the table in the
     * provider's default order.
     */
    public VideoDataSource(Context context, OnVideosLoadedListener listener, int type) {
        this(context, listener, type, null, null, null);
    }

    public VideoDataSource(Context context, OnVideosLoadedListener listener, int type, String where, String[] whereArgs, String sort) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.where = where;
        this.whereArgs = whereArgs;
        this.sort = sort;
    }

    /**
     * Without this call nothing is queried and the listener never fires.
     */
    public void init() {
        // A context that is not a FragmentActivity, such as an application context, silently skips
        // loading.
        if (context instanceof FragmentActivity) {
            // initLoader reuses an existing loader with the same id, so a second init() for the
            // same type does not start a new query.
            LoaderManager.getInstance((FragmentActivity) context).initLoader(this.type, null, this);
        }
    }

    /**
     * The where, whereArgs and sort fields are passed unchanged to every branch, so a selection
     * written for one table must name columns valid for that table.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        if (type == 2) {
            return new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION, where, whereArgs, sort);
        } else if (type == 3) {
            // This queries the shared external files table, which holds rows of every media kind.
            // getFiles later keeps only rows whose mime type starts with "video".
            return new CursorLoader(context, MediaStore.Files.getContentUri("external"), FILES_PROJECTION, where, whereArgs, sort);
        } else {
            return new CursorLoader(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, where, whereArgs, sort);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, final Cursor data) {
        // Row parsing and File.exists() checks run inside this runnable rather than directly in
        // the loader callback.
        DYWorkManager.getInstance(context).submit(new NamedRunnable("video") {
            @Override
            public void execute() {
                try {
                    if (data != null) {
                        String[] projection;
                        // This mapping must agree with onCreateLoader. Type 1 reads the video
                        // columns and type 2 the audio columns that were queried.
                        if (type == 1) {
                            projection = VIDEO_PROJECTION;
                        } else if (type == 2) {
                            projection = AUDIO_PROJECTION;
                        } else {
                            projection = FILES_PROJECTION;
                        }

                        List<Map<String, Object>> videos = new ArrayList<>();
                        // The loader may deliver the same cursor again, for example after it was
                        // already read. Resetting to before the first row lets the moveToNext
                        // loops start from the beginning.
                        data.moveToPosition(-1);

                        if (type == 3) {
                            getFiles(data, projection, videos);
                        } else if (type == 2) {
                            getAudio(data, projection, videos);
                        } else {
                            getVideo(data, projection, videos);
                        }

                        if (listener != null) {
                            listener.onVideosLoaded(videos);
                        }
                    }
                } catch (Exception e) {
                    // getColumnIndexOrThrow throws when a projected column is missing from the
                    // cursor. That ends the whole load here, and any rows parsed so far are
                    // dropped.
                    StepLog.logMessage(TAG, "加载异常=" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The cursor is owned and closed by the loader, so nothing is released here.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        MasterLog.d(TAG, "onLoaderReset: ");
    }

    /**
     * The name column is read but unused, because the map takes its name from the path via
     * File.getName().
     */
    private void getFiles(Cursor data, String[] projection, List<Map<String, Object>> videos) {
        while (data.moveToNext()) {
            String name = data.getString(data.getColumnIndexOrThrow(projection[0]));
            String path = data.getString(data.getColumnIndexOrThrow(projection[1]));
            String mimeType = data.getString(data.getColumnIndexOrThrow(projection[2]));
            long updateTime = data.getLong(data.getColumnIndexOrThrow(projection[3]));

            //判断路径
            if (TextUtils.isEmpty(path) || path.contains("umeng_cache")) {
                StepLog.logMessage(TAG, "空路径or友盟路径=" + path);
                continue;
            }

            //判断文件
            File file = new File(path);
            // The media store can keep rows for deleted files, so each path is checked on disk
            // before it is kept.
            if (!file.exists()) {
                StepLog.logMessage(TAG, "图片不存在=" + path);
                continue;
            }
            if (file.getParentFile() == null) {
                StepLog.logMessage(TAG, "视频父路径不存在=" + path);
                continue;
            }

            Map<String, Object> video = new HashMap<>();
            video.put("name", file.getName());
            video.put("path", path);
            video.put("mimeType", mimeType);
            video.put("parent", file.getParent());
            video.put("updateTime", updateTime);
            // The size comes from the file itself, so a file the system cannot read reports 0.
            // getAudio and getVideo drop that case, but this method keeps it.
            video.put("size", file.length());

            // A null mime type is dropped too. For example, "video/mp4" is kept, while
            // "audio/mpeg" or "image/jpeg" rows from the files table are discarded after the
            // checks above.
            if (mimeType != null && mimeType.startsWith("video")) {
                videos.add(video);
            }
        }
    }

    private void getAudio(Cursor data, String[] projection, List<Map<String, Object>> videos) {
        while (data.moveToNext()) {
            String name = data.getString(data.getColumnIndexOrThrow(projection[0]));
            String path = data.getString(data.getColumnIndexOrThrow(projection[1]));
            long size = data.getLong(data.getColumnIndexOrThrow(projection[2]));
            String mimeType = data.getString(data.getColumnIndexOrThrow(projection[3]));
            // DATE_ADDED and DATE_MODIFIED hold seconds since the epoch and are stored in the map
            // unchanged.
            long createTime = data.getLong(data.getColumnIndexOrThrow(projection[4]));
            long updateTime = data.getLong(data.getColumnIndexOrThrow(projection[5]));

            //判断路径
            if (TextUtils.isEmpty(path) || path.contains("umeng_cache")) {
                StepLog.logMessage(TAG, "空路径or友盟路径=" + path);
                continue;
            }

            //判断文件
            File file = new File(path);
            if (!file.exists()) {
                StepLog.logMessage(TAG, "图片不存在=" + path);
                continue;
            }
            // A size of 0 in the media store is retried by reading the file. For example, a row
            // with SIZE 0 for a 2048-byte file ends up with size 2048.
            if (size == 0) {
                size = ImageDataSource.getFileSize(file);
            }
            // An entry that still reports 0 bytes after the fallback is treated as empty and
            // skipped.
            if (size == 0) {
                StepLog.logMessage(TAG, "图片大小为0=" + path);
                continue;
            }
            if (file.getParentFile() == null) {
                StepLog.logMessage(TAG, "视频父路径不存在=" + path);
                continue;
            }

            // Audio maps carry name, path, size, mimeType, createTime, parent and updateTime.
            Map<String, Object> video = new HashMap<>();
            video.put("name", file.getName());
            video.put("path", path);
            video.put("size", size);
            video.put("mimeType", mimeType);
            video.put("createTime", createTime);
            video.put("parent", file.getParent());
            video.put("updateTime", updateTime);

            videos.add(video);
        }
    }

    private void getVideo(Cursor data, String[] projection, List<Map<String, Object>> videos) {
        while (data.moveToNext()) {
            String name = data.getString(data.getColumnIndexOrThrow(projection[0]));
            String path = data.getString(data.getColumnIndexOrThrow(projection[1]));
            long size = data.getLong(data.getColumnIndexOrThrow(projection[2]));
            // Width and height come straight from the media store. A null column reads as 0
            // through getInt and is kept as is.
            int width = data.getInt(data.getColumnIndexOrThrow(projection[3]));
            int height = data.getInt(data.getColumnIndexOrThrow(projection[4]));
            String mimeType = data.getString(data.getColumnIndexOrThrow(projection[5]));
            long createTime = data.getLong(data.getColumnIndexOrThrow(projection[6]));
            long updateTime = data.getLong(data.getColumnIndexOrThrow(projection[7]));

            //判断路径
            if (TextUtils.isEmpty(path) || path.contains("umeng_cache")) {
                StepLog.logMessage(TAG, "空路径or友盟路径=" + path);
                continue;
            }

            //判断文件
            File file = new File(path);
            if (!file.exists()) {
                StepLog.logMessage(TAG, "图片不存在=" + path);
                continue;
            }
            // This uses the same zero-size fallback and skip rule as getAudio.
            if (size == 0) {
                size = ImageDataSource.getFileSize(file);
            }
            if (size == 0) {
                StepLog.logMessage(TAG, "图片大小为0=" + path);
                continue;
            }
            if (file.getParentFile() == null) {
                StepLog.logMessage(TAG, "视频父路径不存在=" + path);
                continue;
            }

            // Video maps hold the audio keys plus width and height, which consumers can use to
            // tell the two kinds apart.
            Map<String, Object> video = new HashMap<>();
            video.put("name", file.getName());
            video.put("path", path);
            video.put("size", size);
            video.put("width", width);
            video.put("height", height);
            video.put("mimeType", mimeType);
            video.put("createTime", createTime);
            video.put("parent", file.getParent());
            video.put("updateTime", updateTime);

            videos.add(video);
        }
    }
}
