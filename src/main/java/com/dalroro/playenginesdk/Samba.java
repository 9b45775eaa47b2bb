/*
 * Wraps one native SMB-style client object, addressed by the handle in mNativeSamba, and turns its
 * asynchronous results into SambaCallback calls on the main thread. Callers create the object,
 * call connect, and can then enumerate shares, list directories and open, read and close files by
 * share and path. The native side reports back through the public on*Result methods, which update
 * mConnected and post to mHandler. Most methods first offer the call to PatchProxy with their own
 * numeric id; when the result reports isSupport they return at once, with the proxied result if
 * they return a value.
 */
package com.dalroro.playenginesdk;

import android.os.Handler;
import android.os.Looper;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evlarex.videolib.Log;

import java.util.ArrayList;

public class Samba {
    public static PatchRedirect patch$Redirect;
    /**
     * Handle returned by nativeCreateSamba; 0 means no native object or one already disposed.
     * Every wrapper below checks it before touching native code and returns false, 0 or nothing
     * instead.
     */
    public long mNativeSamba = 0l;
    /**
     * Written only by onConnectResult. listdir refuses to run until a successful connect result
     * has arrived, while enumShares and the file calls do not consult it.
     */
    public boolean mConnected = false;
    public Handler mHandler;
    public SambaCallback mCallback;

    public Samba(SambaCallback callback) {
        mNativeSamba = nativeCreateSamba();
        mCallback = callback;
        // Bound to the main looper, so every SambaCallback method runs on the UI thread regardless
        // of which thread delivered the native result.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public native void nativeDispose(long nativePtr);

    public native int nativeDisposeOnIdle(long nativePtr);

    public native long nativeCreateSamba();

    public native boolean nativeConnect(long nativePtr, String host, String user, String passwd);

    public native void nativeEnumShares(long nativePtr);

    public native void nativeListdir(long nativePtr, String share, String path);

    public native long nativeOpenfile(long nativePtr, String share, String path);

    public native int nativeReadFile(long nativePtr, String share, String path, byte[] outBuffer, long offset);

    public native int nativeCloseFile(long nativePtr, String share, String path);

    public long nativePtr() {
        return mNativeSamba;
    }

    public void dispose() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7836, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Zeroing the handle after disposal makes a second dispose, or any later wrapper call, a
        // no-op instead of passing a freed handle to native code.
        if (mNativeSamba != 0) {
            nativeDispose(mNativeSamba);
            mNativeSamba = 0l;
        }
    }

    public boolean disposeOnIdle() {
        PatchProxyResult dispatchPause = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7837, new Class[0], Boolean.TYPE);
        if (dispatchPause.isSupport) {
            return ((Boolean) dispatchPause.result).booleanValue();
        }
        if (mNativeSamba == 0) {
            return false;
        }
        // Only a native return of 0 clears the handle. Any other value leaves mNativeSamba intact,
        // so the caller can retry later or fall back to dispose.
        if (nativeDisposeOnIdle(mNativeSamba) == 0) {
            mNativeSamba = 0l;
            return true;
        }
        return false;
    }

    public boolean connect(String host, String user, String passwd) {
        PatchProxyResult dispatchGia = PatchProxy.proxy(new Object[]{host, user, passwd}, this, patch$Redirect, false, 7838, new Class[]{String.class, String.class, String.class}, Boolean.TYPE);
        if (dispatchGia.isSupport) {
            return ((Boolean) dispatchGia.result).booleanValue();
        }
        if (mNativeSamba == 0) {
            return false;
        }
        // The boolean is returned straight from native code. The share list and the value for
        // mConnected arrive separately through onConnectResult.
        return nativeConnect(mNativeSamba, host, user, passwd);
    }

    public void listdir(String share, String path) {
        // Returns silently when no successful connect result has been seen. Entries are not
        // returned here but delivered later through onListDirResult on the callback.
        if (PatchProxy.proxy(new Object[]{share, path}, this, patch$Redirect, false, 7839, new Class[]{String.class, String.class}, Void.TYPE).isSupport || !mConnected) {
            return;
        }
        if (mNativeSamba != 0) {
            nativeListdir(mNativeSamba, share, path);
        }
    }

    public void enumShares() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7840, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        if (mNativeSamba == 0) {
            return;
        }
        nativeEnumShares(mNativeSamba);
    }

    public long openFile(String share, String path) {
        PatchProxyResult dispatchGia = PatchProxy.proxy(new Object[]{share, path}, this, patch$Redirect, false, 7841, new Class[]{String.class, String.class}, Long.TYPE);
        if (dispatchGia.isSupport) {
            return ((Long) dispatchGia.result).longValue();
        }
        if (mNativeSamba == 0) {
            return 0;
        }
        // Gives back whatever long nativeOpenfile produces, or 0 without calling native code when
        // there is no native object.
        return nativeOpenfile(mNativeSamba, share, path);
    }

    public int readFile(String share, String path, byte[] outBuffer, long offset) {
        PatchProxyResult dispatchGia = PatchProxy.proxy(new Object[]{share, path, outBuffer, new Long(offset)}, this, patch$Redirect, false, 7842, new Class[]{String.class, String.class, byte[].class, Long.TYPE}, Integer.TYPE);
        if (dispatchGia.isSupport) {
            return ((Integer) dispatchGia.result).intValue();
        }
        if (mNativeSamba == 0) {
            // Without a native object this returns 0 and leaves outBuffer untouched. Otherwise it
            // passes through nativeReadFile's result for the given offset.
            return 0;
        }
        return nativeReadFile(mNativeSamba, share, path, outBuffer, offset);
    }

    public void closeFile(String share, String path) {
        if (PatchProxy.proxy(new Object[]{share, path}, this, patch$Redirect, false, 7843, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        if (mNativeSamba == 0) {
            return;
        }
        // The int from nativeCloseFile is discarded, so callers cannot see whether the close
        // succeeded.
        nativeCloseFile(mNativeSamba, share, path);
    }

    // from JNI
    public void onConnectResult(boolean success, String[] shares) {
        if (PatchProxy.proxy(new Object[]{new Byte(success ? (byte) 1 : (byte) 0), shares}, this, patch$Redirect, false, 7844, new Class[]{Boolean.TYPE, String[].class}, Void.TYPE).isSupport) {
            return;
        }
        // The flag is set on the reporting thread before the post. This lets a listdir issued
        // right after see the new state before the UI callback has run.
        mConnected = success;
        Log.i("Samba", "onConnectResult:" + success);
        // With no callback installed nothing is posted and the result is dropped, though
        // mConnected has already been updated.
        if (mCallback != null) {
            mHandler.post(new Runnable() {
                public static PatchRedirect patch$Redirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7833, new Class[0], Void.TYPE).isSupport) {
                        return;
                    }
                    mCallback.onConnectResult(success, shares);
                }
            });
        }
    }

    public void onEnumShareResult(boolean success, String[] shares) {
        if (PatchProxy.proxy(new Object[]{new Byte(success ? (byte) 1 : (byte) 0), shares}, this, patch$Redirect, false, 7846, new Class[]{Boolean.TYPE, String[].class}, Void.TYPE).isSupport) {
            return;
        }
        // shares must be non-null here, because its length is read for the log line before
        // anything is posted.
        Log.i("Samba", "onEnumShareResult:" + success + "num shares:" + shares.length);
        if (mCallback != null) {
            mHandler.post(new Runnable() {
                public static PatchRedirect patch$Redirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7834, new Class[0], Void.TYPE).isSupport) {
                        return;
                    }
                    mCallback.onEnumShareResult(success, shares);
                }
            });
        }
    }

    /**
     * Supplies a fresh empty list that onListDirResult can append batches to and
     * onEndListDirResult then hands to the callback.
     */
    private ArrayList<SambaDir> onBeginListDirResult() {
        PatchProxyResult dispatchPause = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7847, new Class[0], ArrayList.class);
        if (dispatchPause.isSupport) {
            return (ArrayList<SambaDir>) dispatchPause.result;
        }
        return new ArrayList<>();
    }

    private void onEndListDirResult(boolean success, String share, String path, ArrayList<SambaDir> list) {
        if (PatchProxy.proxy(new Object[]{new Byte(success ? (byte) 1 : (byte) 0), share, path, list}, this, patch$Redirect, false, 7848, new Class[]{Boolean.TYPE, String.class, String.class, ArrayList.class}, Void.TYPE).isSupport) {
            return;
        }
        // list must be non-null, since its size is logged before posting.
        Log.i("Samba", "onEndListDirResult:" + success + ",share:" + share + ",path:" + path + ",files:" + list.size());
        if (mCallback != null) {
            mHandler.post(new Runnable() {
                public static PatchRedirect patch$Redirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7835, new Class[0], Void.TYPE).isSupport) {
                        return;
                    }
                    // The copy happens only when the runnable runs on the main thread, so the list
                    // must not change after this call. For example, a list of three SambaDir
                    // entries becomes an array of length 3 in the same order.
                    SambaDir[] retList = new SambaDir[list.size()];
                    int idx = 0;
                    for (SambaDir dir : list) {
                        retList[idx++] = dir;
                    }
                    mCallback.onListDirResult(success, share, path, retList);
                }
            });
        }
    }

    /**
     * Appends every element of dirs to ret in order. Two calls with 2 and then 3 entries leave ret
     * holding 5 entries.
     */
    public void onListDirResult(SambaDir[] dirs, ArrayList<SambaDir> ret) {
        if (PatchProxy.proxy(new Object[]{dirs, ret}, this, patch$Redirect, false, 7845, new Class[]{SambaDir[].class, ArrayList.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.i("Samba", "onListDirResult files:" + dirs.length);
        for (int i = 0; i < dirs.length; ++i ) {
            ret.add(dirs[i]);
        }
    }

    /**
     * Plain data holder for one directory entry as it is passed through onListDirResult. It has no
     * behaviour of its own.
     */
    public static class SambaDir {
        public static PatchRedirect patch$Redirect;
        public String name;
        public String type;
        public long fileSize;
        public long createTime;
        public long modifyTime;
    }

    /**
     * Base class with empty bodies, so a subclass overrides only the results it needs. Samba
     * invokes each method from mHandler on the main thread.
     */
    public static class SambaCallback {
        public static PatchRedirect patch$Redirect;

        public void onConnectResult(boolean success, String[] shares) {
        }

        public void onEnumShareResult(boolean success, String[] shares) {
        }

        public void onListDirResult(boolean success, String share, String path, SambaDir[] files) {
        }
    }
}
