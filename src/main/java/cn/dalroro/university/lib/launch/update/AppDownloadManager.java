package cn.dalroro.university.lib.launch.update;

import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.sdk.download.DYDownload;
import com.evmeto.sdk.download.DYDownloadTask;
import com.evmeto.sdk.download.listener.SimpleDYDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Background downloads of update packages into the download folder, one per URL, named after the
 * URL's last path segment. A file is there under that name only once its download completed.
 */
public class AppDownloadManager {

    private static final AppDownloadManager instance = new AppDownloadManager();

    private final Map<String, DYDownloadTask> running = new HashMap<>();
    private final Map<String, SimpleDYDownloadListener> listeners = new HashMap<>();
    private final List<String> paused = new ArrayList<>();

    public static AppDownloadManager getInstance() {
        return instance;
    }

    private File fileOf(String url) {
        return new File(DYFileUtils.getDownloadDir(), url.substring(url.lastIndexOf("/") + 1));
    }

    /**
     * Starts downloading url unless it is already downloading; listener may be null.
     */
    public synchronized void download(String url, SimpleDYDownloadListener listener) {
        paused.remove(url);
        if (running.containsKey(url)) {
            return;
        }
        File file = fileOf(url);
        DYDownloadTask task = new DYDownloadTask.Builder(url, file.getParent(), file.getName()).build();
        running.put(url, task);
        listeners.put(url, listener);
        DYDownload.with().enqueue(task, new SimpleDYDownloadListener() {
            @Override
            public void progress(DYDownloadTask t, float progress, long sofarBytes) {
                if (listener != null) {
                    listener.progress(t, progress, sofarBytes);
                }
            }

            @Override
            public void completed(DYDownloadTask t, long averageSpeed) {
                finished(url);
                if (listener != null) {
                    listener.completed(t, averageSpeed);
                }
            }

            @Override
            public void error(DYDownloadTask t, Exception e) {
                finished(url);
                if (listener != null) {
                    listener.error(t, e);
                }
            }
        });
    }

    private synchronized void finished(String url) {
        running.remove(url);
        listeners.remove(url);
    }

    public boolean isDownloaded(String url) {
        return fileOf(url).isFile();
    }

    /**
     * The downloaded file's path, or null while it is not downloaded.
     */
    public String getFilePath(String url) {
        File file = fileOf(url);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /**
     * Stops url's download; deleteFile also deletes what was downloaded, whole or in part.
     */
    public synchronized void remove(String url, boolean deleteFile) {
        paused.remove(url);
        DYDownloadTask task = running.remove(url);
        listeners.remove(url);
        if (task != null) {
            DYDownload.with().cancel(task);
        }
        if (deleteFile) {
            File file = fileOf(url);
            DYFileUtils.deleteFile(file.getAbsolutePath());
            DYFileUtils.deleteFile(file.getAbsolutePath() + ".tmp");
        }
    }

    /**
     * Stops every running download, keeping its partial file for resumeAll.
     */
    public synchronized void pauseAll() {
        for (Map.Entry<String, DYDownloadTask> entry : running.entrySet()) {
            DYDownload.with().cancel(entry.getValue());
            paused.add(entry.getKey());
        }
        running.clear();
    }

    /**
     * Continues every paused download where it stopped.
     */
    public synchronized void resumeAll() {
        for (String url : new ArrayList<>(paused)) {
            download(url, listeners.get(url));
        }
    }
}
