/*
 * Probes every address in the local subnet list with a fixed UDP request and reports each host
 * that answers as a DeviceInfo. startScanning posts scanning() to mOwerHandler, and scanning()
 * fans one sendMessage task per address out to a 10-thread pool. Each task checks reachability,
 * sends NBREQ, parses a name out of the reply and calls the ScannerListener. The address at the
 * last list index also signals onUpLoading, as do socket errors. Listener calls therefore come
 * from pool threads, not from the handler's thread.
 */
package com.dalroro.playenginesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalroro.playenginesdk.netbios.Utils;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanDeviceEngine {
    public static PatchRedirect patch$Redirect;
    public static final String TAG = "ScanDeviceEngine";
    public static final int MSG_END = 170;
    /**
     * Sent unchanged to every host. Its length of 50 bytes also fixes where sendMessage starts
     * reading the name in the reply.
     */
    public static final byte[] NBREQ = {(byte) 0x82, 0x28, 0x0, 0x0, // req id
            0x0, 0x1, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, // req count
            0x20, 0x43, 0x4B, 0x41, 0x41, 0x41, 0x41, 0x41,
            0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41,
            0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41,
            0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x0,
            0x0, 0x21, 0x0, 0x1}; // req body
    public static final short NBUDPP = 137;
    public Context mContext;
    /**
     * Created in a field initializer with Handler's no-arg constructor, so it binds to the looper
     * of the thread that constructs the engine. That thread must have a looper.
     */
    public OwerHandler mOwerHandler = new OwerHandler(this);
    public ScannerListener mScannerDevicelistener;
    /**
     * Created lazily by scanning() and released again as soon as all tasks are submitted.
     */
    public ExecutorService mExecutorService;

    public ScanDeviceEngine(Context mContext) {
        this.mContext = mContext;
    }

    private void scanning() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7853, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // If no local address is found the scan ends here and the listener receives no callback at
        // all.
        String[] str = Utils.getlocalIp();
        if (str == null) {
            return;
        }
        final List list = Utils.getLocalAreaIpList(str[0], str[1], false, true);
        if (mExecutorService == null) {
            // At most 10 hosts are probed at once; the remaining tasks wait in the pool's queue.
            mExecutorService = Executors.newFixedThreadPool(10);
        }
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            Runnable runnable = new Runnable() {
                public static PatchRedirect patch$Redirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7850, new Class[0], Void.TYPE).isSupport) {
                        return;
                    }
                    try {

                        // end is true only for the task at the last list index. Any exception
                        // escaping sendMessage is printed here and not reported to the listener.
                        sendMessage((String) list.get(index), (list.size() - 1) == index);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            mExecutorService.execute(runnable);
        }
        // shutdown lets the already queued probes finish but accepts no new tasks. Nulling the
        // field makes the next scan build a fresh pool.
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    } // end scanning!

    public void setScannerListener(ScannerListener listener) {
        this.mScannerDevicelistener = listener;
    }

    public void startScanning() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7852, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Moves the scan onto the handler's looper thread; the network probes themselves run on
        // the pool threads.
        mOwerHandler.post(new Runnable() {
            public static PatchRedirect patch$Redirect;

            public void run() {
                if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7849, new Class[0], Void.TYPE).isSupport) {
                    return;
                }
                scanning();
            }
        });
    }

    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7855, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // Only acts on a pool still referenced. scanning() drops its reference right after
        // submitting, so probes already queued keep running.
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
        if (mOwerHandler != null) {
            // A null token removes every pending post, including a startScanning request that has
            // not yet run.
            mOwerHandler.removeCallbacksAndMessages(null);
        }
    }

    public void sendMessage(String hostAddress, boolean end) {
        if (PatchProxy.proxy(new Object[]{hostAddress, new Byte(end ? (byte) 1 : (byte) 0)}, this, patch$Redirect, false, 7854, new Class[]{String.class, Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        if (hostAddress == null || hostAddress.equals("")) {
            return;
        }
        DatagramSocket ds = null;
        DatagramPacket out;
        try {
            // The final address signals onUpLoading before its probe starts, whether or not that
            // host later answers.
            if (mScannerDevicelistener != null && end) {
                mScannerDevicelistener.onUpLoading();
            }
            // A host that does not respond within 1000 ms is skipped quietly, with no callback.
            if (!InetAddress.getByName(hostAddress).isReachable(1000)) {
                return;
            }
            out = new DatagramPacket(NBREQ, NBREQ.length, InetAddress.getByName(hostAddress), NBUDPP);
            ds = new DatagramSocket();
            // A reply that does not come within 1000 ms raises SocketTimeoutException, an
            // IOException, so it lands in the IOException branch and calls onUpLoading.
            ds.setSoTimeout(1000);
            ds.send(out);
            // A fresh 1024-byte buffer is needed because the packet was built over the static
            // NBREQ array. Receiving into it would overwrite the shared request for every other
            // task.
            out.setData(new byte[1024]);
            ds.receive(out);
            // 成功读取数据
            String str = new String(out.getData(), NBREQ.length + 6 + 1, 15);
            // Cuts at the first space only when it lies beyond index 1. For example, "NAS01"
            // followed by spaces gives "NAS01"; a space at index 0 or 1, or no space at all, keeps
            // all 15 characters.
            str = str.substring(0, str.indexOf(" ") > 1 ? str.indexOf(" ") : str.length());
            // A name that cannot be encoded in GBK is replaced by the host name of the replying
            // address.
            if (!Charset.forName("GBK").newEncoder()
                    .canEncode(str + "")) {
                str = out.getAddress().getHostName();
            }
            DeviceInfo info = new DeviceInfo(str, out.getAddress().getHostName());
            if (mScannerDevicelistener != null) {
                mScannerDevicelistener.onScanFinished(info);
            }
        } catch (SocketException e) {
            if (mScannerDevicelistener != null) {
                mScannerDevicelistener.onUpLoading();
            }
        } catch (UnknownHostException e1) {
            if (mScannerDevicelistener != null) {
                mScannerDevicelistener.onUpLoading();
            }
        } catch (IOException e2) {
            if (mScannerDevicelistener != null) {
                mScannerDevicelistener.onUpLoading();
            }
        } finally {
            // The socket is closed on every path once created. It stays null, and nothing is
            // closed, when the reachability check fails first.
            if (ds != null)
                ds.close();
        }
    }

    /**
     * Both methods are invoked on executor threads, so implementations must hand off to the UI
     * thread themselves.
     */
    public interface ScannerListener {
        PatchRedirect patch$Redirect = null;

        void onScanFinished(DeviceInfo info);

        void onUpLoading();
    }

    public static class OwerHandler extends Handler {
        public static PatchRedirect patch$Redirect;
        /**
         * A weak reference, so pending messages do not keep the engine reachable.
         */
        public WeakReference<ScanDeviceEngine> reference;

        private OwerHandler(ScanDeviceEngine ower) {
            reference = new WeakReference<>(ower);
        }

        @Override
        public void handleMessage(Message msg) {
            if (PatchProxy.proxy(new Object[]{msg}, this, patch$Redirect, false, 7851, new Class[]{Message.class}, Void.TYPE).isSupport) {
                return;
            }
            super.handleMessage(msg);
            // Once the engine has been collected, get() returns null and the message is ignored.
            ScanDeviceEngine owner = reference.get();
            if (owner == null) return;
            int what = msg.what;
        }
    }
}
