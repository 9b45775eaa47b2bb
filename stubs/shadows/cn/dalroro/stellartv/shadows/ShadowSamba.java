/*
 * Stand-in, under Robolectric, for the native SMB client of libevlarex behind
 * com.dalroro.playenginesdk.Samba (its native* methods). It does real SMB work through jcifs-ng
 * and reports as the native library does, through Samba's own callbacks: onConnectResult and
 * onEnumShareResult with the share names, and a listing as onBeginListDirResult, batches of
 * onListDirResult, then onEndListDirResult. Connecting, share enumeration and listing run on one
 * worker thread per Samba, in call order; opening, reading and closing a file answer at once.
 * Registered in src/test/resources/robolectric.properties (shadows=).
 */
package cn.dalroro.stellartv.shadows;

import com.dalroro.playenginesdk.Samba;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import jcifs.CIFSContext;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

@Implements(Samba.class)
public class ShadowSamba {

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    /** Entries per onListDirResult call. */
    private static final int LIST_BATCH = 64;
    private static final String TYPE_DIRECTORY = "DIRECTORY";
    private static final String TYPE_FILE = "FILE";

    @RealObject
    private Samba realSamba;

    private ExecutorService worker;
    private volatile CIFSContext context;
    /** smb://host/ of the last connect. */
    private volatile String serverUrl;
    private final Map<String, SmbRandomAccessFile> openFiles = new ConcurrentHashMap<>();

    @Implementation
    protected long nativeCreateSamba() {
        worker = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "samba-standin");
            thread.setDaemon(true);
            return thread;
        });
        return NEXT_HANDLE.getAndIncrement();
    }

    /**
     * Starts connecting and returns true; onConnectResult tells the outcome with the server's
     * share names (administrative shares ending in '$' left out). host is an address or name,
     * optionally with ":port" or an smb:// prefix. An empty user connects as guest; a user written
     * DOMAIN\\name carries its domain.
     */
    @Implementation
    protected boolean nativeConnect(long nativePtr, String host, String user, String passwd) {
        return submit(() -> {
            String[] shares = null;
            try {
                context = newContext(user, passwd);
                serverUrl = "smb://" + trimHost(host) + "/";
                shares = listShares();
            } catch (Exception e) {
                log("connect " + host + " failed: " + e);
            }
            realSamba.onConnectResult(shares != null, shares != null ? shares : new String[0]);
        });
    }

    @Implementation
    protected void nativeEnumShares(long nativePtr) {
        submit(() -> {
            String[] shares = null;
            try {
                shares = listShares();
            } catch (Exception e) {
                log("enumShares failed: " + e);
            }
            realSamba.onEnumShareResult(shares != null, shares != null ? shares : new String[0]);
        });
    }

    /**
     * Lists directory path (relative, "" for the share's root) of share. Each entry carries its
     * name, type DIRECTORY or FILE, size in bytes (0 for a directory), and creation and
     * modification times in seconds.
     */
    @Implementation
    protected void nativeListdir(long nativePtr, String share, String path) {
        submit(() -> {
            ArrayList<Samba.SambaDir> list = ReflectionHelpers.callInstanceMethod(realSamba, "onBeginListDirResult");
            boolean success = false;
            try {
                SmbFile[] files = new SmbFile(url(share, path, true), context).listFiles();
                List<Samba.SambaDir> batch = new ArrayList<>();
                for (SmbFile file : files) {
                    batch.add(toSambaDir(file));
                    if (batch.size() == LIST_BATCH) {
                        realSamba.onListDirResult(batch.toArray(new Samba.SambaDir[0]), list);
                        batch.clear();
                    }
                }
                if (!batch.isEmpty()) {
                    realSamba.onListDirResult(batch.toArray(new Samba.SambaDir[0]), list);
                }
                success = true;
            } catch (Exception e) {
                log("listdir " + share + "/" + path + " failed: " + e);
            }
            ReflectionHelpers.callInstanceMethod(realSamba, "onEndListDirResult",
                    ClassParameter.from(boolean.class, success),
                    ClassParameter.from(String.class, share),
                    ClassParameter.from(String.class, path),
                    ClassParameter.from(ArrayList.class, list));
        });
    }

    /** Opens the file for reading; returns its length in bytes, or -1 when it can't be opened. */
    @Implementation
    protected long nativeOpenfile(long nativePtr, String share, String path) {
        try {
            SmbRandomAccessFile file = openFiles.get(key(share, path));
            if (file == null) {
                file = new SmbRandomAccessFile(new SmbFile(url(share, path, false), context), "r");
                openFiles.put(key(share, path), file);
            }
            return file.length();
        } catch (Exception e) {
            log("openFile " + share + "/" + path + " failed: " + e);
            return -1;
        }
    }

    /**
     * Reads up to outBuffer.length bytes at offset (opening the file if needed): the number read,
     * 0 at the end of the file, -1 on an error.
     */
    @Implementation
    protected int nativeReadFile(long nativePtr, String share, String path, byte[] outBuffer, long offset) {
        if (nativeOpenfile(nativePtr, share, path) < 0) {
            return -1;
        }
        SmbRandomAccessFile file = openFiles.get(key(share, path));
        try {
            synchronized (file) {
                file.seek(offset);
                int read = file.read(outBuffer, 0, outBuffer.length);
                return Math.max(read, 0);
            }
        } catch (Exception e) {
            log("readFile " + share + "/" + path + " failed: " + e);
            return -1;
        }
    }

    @Implementation
    protected int nativeCloseFile(long nativePtr, String share, String path) {
        SmbRandomAccessFile file = openFiles.remove(key(share, path));
        if (file != null) {
            try {
                file.close();
            } catch (Exception e) {
                log("closeFile failed: " + e);
            }
        }
        return 0;
    }

    @Implementation
    protected void nativeDispose(long nativePtr) {
        for (String key : new ArrayList<>(openFiles.keySet())) {
            try {
                openFiles.remove(key).close();
            } catch (Exception ignored) {
                // closing anyway
            }
        }
        if (worker != null) {
            worker.shutdown();
        }
        CIFSContext current = context;
        if (current != null) {
            try {
                current.close();
            } catch (Exception ignored) {
                // closing anyway
            }
        }
    }

    /** Always idle here: disposes and returns 0. */
    @Implementation
    protected int nativeDisposeOnIdle(long nativePtr) {
        nativeDispose(nativePtr);
        return 0;
    }

    private boolean submit(Runnable task) {
        try {
            worker.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    private String[] listShares() throws Exception {
        List<String> shares = new ArrayList<>();
        for (String name : new SmbFile(serverUrl, context).list()) {
            name = stripSlash(name);
            if (!name.isEmpty() && !name.endsWith("$")) {
                shares.add(name);
            }
        }
        return shares.toArray(new String[0]);
    }

    private static Samba.SambaDir toSambaDir(SmbFile file) throws Exception {
        Samba.SambaDir dir = new Samba.SambaDir();
        dir.name = stripSlash(file.getName());
        boolean directory = file.isDirectory();
        dir.type = directory ? TYPE_DIRECTORY : TYPE_FILE;
        dir.fileSize = directory ? 0 : file.length();
        dir.createTime = file.createTime() / 1000;
        dir.modifyTime = file.lastModified() / 1000;
        return dir;
    }

    static CIFSContext newContext(String user, String passwd) throws Exception {
        Properties properties = new Properties();
        // Fail within seconds when nothing answers, as a TV user waits on the result.
        properties.setProperty("jcifs.smb.client.connTimeout", "5000");
        properties.setProperty("jcifs.smb.client.responseTimeout", "10000");
        properties.setProperty("jcifs.smb.client.soTimeout", "15000");
        properties.setProperty("jcifs.resolveOrder", "DNS,BCAST");
        if (user == null || user.isEmpty()) {
            // A guest session has no key to sign with, so IPC signing can't be required.
            properties.setProperty("jcifs.smb.client.ipcSigningEnforced", "false");
            return new BaseContext(new PropertyConfiguration(properties)).withGuestCrendentials();
        }
        BaseContext base = new BaseContext(new PropertyConfiguration(properties));
        String domain = null;
        String name = user;
        int slash = user.indexOf('\\');
        if (slash > 0) {
            domain = user.substring(0, slash);
            name = user.substring(slash + 1);
        }
        return base.withCredentials(new NtlmPasswordAuthenticator(domain, name, passwd == null ? "" : passwd));
    }

    private String url(String share, String path, boolean directory) {
        StringBuilder url = new StringBuilder(serverUrl).append(trimSlashes(share)).append('/');
        String relative = trimSlashes(path);
        if (!relative.isEmpty()) {
            url.append(relative);
            if (directory) {
                url.append('/');
            }
        }
        return url.toString();
    }

    private static String trimHost(String host) {
        String trimmed = host.trim();
        if (trimmed.regionMatches(true, 0, "smb://", 0, 6)) {
            trimmed = trimmed.substring(6);
        }
        return trimSlashes(trimmed);
    }

    private static String trimSlashes(String text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        while (start < end && text.charAt(start) == '/') {
            start++;
        }
        while (end > start && text.charAt(end - 1) == '/') {
            end--;
        }
        return text.substring(start, end);
    }

    private static String stripSlash(String name) {
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    private static String key(String share, String path) {
        return trimSlashes(share) + "/" + trimSlashes(path);
    }

    private static void log(String message) {
        System.out.println("ShadowSamba: " + message);
    }
}
