package com.dalroro.playenginesdk;

import android.os.Handler;
import android.os.Looper;

import com.evlarex.videolib.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The torrent downloading engine.
 */

public class BTBusiness {
    public static String TAG = "BTBusiness";

    /**
     * A classification helper for bt alert types.
     */
    public static class BTAlertTypes {
        public static final int BT_ALERT_PieceRead              = 5;
        public static final int BT_ALERT_PieceFinished          = 27;
        public static final int BT_ALERT_MetadataReceived       = 45;
        public static final int BT_ALERT_MetadataFailed         = 44;
        public static final int BT_ALERT_TorrentChecked         = 41;
        public static final int BT_ALERT_TorrentSaved           = 1002;
        public static final int BT_ALERT_AlertsDropped          = 95;
        public static final int BT_ALERT_TorrentState           = 1001;
        public static final int BT_ALERT_Custom                 = 1000;
    }

    /**
     * A classification helper for bt handle states
     */
    public static class BTHandleState {
        public static final int BT_STATE_NONE                 = -1;
        public static final int BT_STATE_QUEUE_CHECKING       = 0;
        public static final int BT_STATE_CHECKING_FILES       = 1;
        public static final int BT_STATE_DOWNLOADING_METADATA = 2;
        public static final int BT_STATE_DOWNLOADING          = 3;
        public static final int BT_STATE_FINISHED             = 4;
        public static final int BT_STATE_SEEDING              = 5;
        public static final int BT_STATE_ALLOCATING           = 6;
        public static final int BT_STATE_CHECKING_RESUME_DATA = 7;
    }

    /**
     * The base class for all the bt alerts
     */
    public static class BTBaseAlert {
        public String message;
        public String strJson;

        @Override
        public String toString() {
            // This is null until onTorrentAlert fills strJson, so an alert built elsewhere prints
            // as null.
            return strJson;
        }
    }

    /**
     * The base class for all the bt torrent alerts
     */
    public static class BTTorrentAlert extends BTBaseAlert {
        public String btHash;
    }

    /**
     * BT_ALERT_TorrentState
     */
    public static class BTTorrentStateAlert extends BTTorrentAlert{
        public long accDownloadSpeed;
        public long accPayloadDown;
        public int downloadSpeed;
        public boolean paused;
        public long payloadDown;
        public int state;
        public long totalUploadSize;
        public long totalWantedDown;
        public long totalWantedSize;
        public int uploadSpeed;
        public long[] eachFileDownloaded;
    }

    /**
     * BT_ALERT_TorrentSaved
     */
    public static class BTSaveTorrentToFileAlert extends BTTorrentAlert{
        public String filePath;
        public boolean success;
    }

    /**
     * The listener for bt alerts
     */
    public interface BTAlertListener {
        void onAlert(int type, BTBaseAlert alert);
    }

    /**
     * The listener for bt alerts
     */
    public BTAlertListener mListener;

    /**
     * The main thread handler used to deliver alerts
     */
    public Handler mHandler;

    /**
     * The native bt running instance pointer
     */
    public long mNativeBTBusiness = 0L;

    /**
     * The constructor
     */
    public BTBusiness() {
        // Every native call in this class passes this value. The handler is bound to the main
        // looper whichever thread constructs the object.
        mNativeBTBusiness = nativeCreateBTBusiness();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Set the listener
     *
     * @param listener the target listener.
     */
    public void setListener(BTAlertListener listener) {
        mListener = listener;
        // A null listener is accepted. Alerts that arrive while it is null are logged as "null
        // listener" and discarded.
        if (listener != null) {
            Log.i(TAG, "setListener:" + listener.toString());
        }else {

            Log.e(TAG, "set null listener");
        }
    }

    /**
     * Start the engine
     */
    public void start() {
        nativeStartBTBusiness(mNativeBTBusiness);
    }

    /**
     * Stop the engine
     */
    public void stop() {
        nativeStopBTBusiness(mNativeBTBusiness);
    }

    /**
     * Add a bt magnet uri
     *
     * @param magnetUri the target magnet uri
     * @param saveDir the save path for the magnet
     */
    public String addMagnetUri(String magnetUri, String saveDir) {
        return nativeAddMagnetUri(mNativeBTBusiness, magnetUri, saveDir);
    }

    /**
     * Add a bt torrent file
     *
     * @param torrentPath the target torrent file
     * @param saveDir the save path for the torrent
     */
    public String addTorrent(String torrentPath, String saveDir) {
        return nativeAddTorrent(mNativeBTBusiness, torrentPath, saveDir);
    }

    /**
     * Delete the torrent.
     *
     * @param hash the target torrent hash.
     */
    public void delTorrent(String hash, boolean removeAll) {
        nativeDelTorrent(mNativeBTBusiness, hash, removeAll);
    }

    /**
     * The torrent file information
     */
    public static class BTTorrentFileInfo {

        /**
         * The index for this file in the torrent.
         */
        public int fileIndex;

        /**
         * The file name.
         */
        public String fileName;

        /**
         * The file path.
         */
        public String filePath;

        /**
         * The offset in torrent data.
         */
        public long fileOffset;

        /**
         * The file size.
         */
        public long fileSize;

        /**
         * Is a padding file
         */
        public boolean isPaddingFile;
    }

    /**
     * The torrent information structure.
     */
    public static class BTTorrentInfo {
        /**
         * The torrent hash.
         */
        public String btHash;

        /**
         * The torrent name.
         */
        public String name;

        /**
         * The torrent data size.
         */
        public long size;

        /**
         * The file information list.
         */
        public BTTorrentFileInfo[] files;
    }

    /**
     * Get the bt torrent information.
     *
     * @param hash The target torrent hash.
     * @return an info structure with detailed information, or null if it could not be parsed.
     */
    public BTTorrentInfo getTorrentInfo(String hash) {
        String torrentInfo = nativeGetTorrentInfo(mNativeBTBusiness, hash);
        BTTorrentInfo info = null;
        // A null from the native call also yields null, the same as a parse failure.
        if (null != torrentInfo) {
            try {
                JSONObject jsonObject = new JSONObject(torrentInfo);
                BTTorrentInfo parsedInfo = new BTTorrentInfo();
                parsedInfo.btHash = jsonObject.getString("btHash");
                parsedInfo.name = jsonObject.getString("name");
                parsedInfo.size = jsonObject.getLong("size");
                JSONArray array = jsonObject.getJSONArray("files");
                // The array is sized from the JSON. For example, "files":[] gives a zero-length
                // array, not null.
                parsedInfo.files = new BTTorrentFileInfo[array.length()];
                for (int ix = 0; ix < array.length(); ++ix) {
                    JSONObject infoObject = array.getJSONObject(ix);
                    parsedInfo.files[ix] = new BTTorrentFileInfo();
                    parsedInfo.files[ix].fileIndex = infoObject.getInt("fileIndex");
                    parsedInfo.files[ix].fileName = infoObject.getString("fileName");
                    parsedInfo.files[ix].fileOffset = infoObject.getLong("fileOffset");
                    parsedInfo.files[ix].fileSize = infoObject.getLong("fileSize");
                    parsedInfo.files[ix].isPaddingFile = infoObject.getBoolean("isPaddingFile");
                    parsedInfo.files[ix].filePath = infoObject.getString("filePath");
                }
                // info is assigned only after every field and file has parsed, so callers get
                // either a complete structure or null, never a partly filled one.
                info = parsedInfo;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Pause the torrent
     *
     * @param btHash The target bt hash.
     */
    public void pause(String btHash) {
        nativePause(mNativeBTBusiness, btHash);
    }

    /**
     * Resume the torrent
     *
     * @param btHash The target bt hash.
     */
    public void resume(String btHash) {
        nativeResume(mNativeBTBusiness, btHash);
    }

    /**
     * Query torrent state, the bt state will be returned through the listener.
     *
     * @param btHash the target bt hash.
     */
    public void queryTorrentState(String btHash) {
        nativeQueryTorrentState(mNativeBTBusiness, btHash);
    }

    /**
     * The bt per file download type
     */
    public static class BTFileDownloadType {
        public int fileindex;
        public int downloadtype;
    }

    /**
     * Set the torrent file download type.
     *
     * @param hash the target bt hash.
     * @param downloadType the target types(Per file)
     */
    public void setFiledownloadType(String hash, BTFileDownloadType[] downloadType) {
        try{
            // A null array or a null element throws inside this try. The exception is only
            // printed, and the native call below is then skipped, so the engine keeps its previous
            // per-file types.
            JSONArray jsonArray = new JSONArray();
            for (int ix = 0; ix < downloadType.length; ++ix) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fileindex", downloadType[ix].fileindex);
                jsonObject.put("downloadtype", downloadType[ix].downloadtype);
                // Indexes are filled in order from 0, so this builds the same array as an append
                // would.
                jsonArray.put(ix, jsonObject);
            }
            nativeSetFiledownloadType(mNativeBTBusiness, hash, jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the bt engine did.
     *
     * @param key The key passed to the engine
     * @param did Device id
     */
    public void setDid(String key, int did) {
        nativeSetDid(mNativeBTBusiness, key, did);
    }

    /**
     * Get the bt native instance pointer
     *
     * @return the pointer
     */
    public long getNativeBT() {
        return mNativeBTBusiness;
    }

    /**
     * The bt alert callback from jni
     *
     * @param type the alert type
     * @param jsonStr the alert detailed json string.
     */
    private void onTorrentAlert(final int type, String jsonStr) {
        // This is private and never called from Java; the native side reaches it by name and
        // signature, so renaming it or changing its parameters breaks alert delivery.
        Log.i(TAG, "bt alert:" + type + " json:" + jsonStr);
        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            final BTTorrentAlert alertObject;
            if (type == BTAlertTypes.BT_ALERT_MetadataReceived) {
                final BTTorrentAlert alert = new BTTorrentAlert();
                // The key names differ by type: the metadata and saved alerts carry "hash", while
                // the state alert carries "btHash". Keep each branch matched to what the engine
                // sends.
                alert.btHash = jsonObject.getString("hash");
                alertObject = alert;
            }else if (type == BTAlertTypes.BT_ALERT_MetadataFailed) {
                final BTTorrentAlert alert = new BTTorrentAlert();
                alert.btHash = jsonObject.getString("hash");
                alertObject = alert;
            }else if (type == BTAlertTypes.BT_ALERT_TorrentState) {
                final BTTorrentStateAlert alert = new BTTorrentStateAlert();
                alert.btHash = jsonObject.getString("btHash");
                alert.accDownloadSpeed = jsonObject.getLong("accDownloadSpeed");
                alert.accPayloadDown = jsonObject.getLong("accPayloadDown");
                alert.downloadSpeed = jsonObject.getInt("downloadSpeed");
                alert.paused = jsonObject.getBoolean("paused");
                alert.payloadDown = jsonObject.getLong("payloadDown");
                alert.state = jsonObject.getInt("state");
                alert.totalUploadSize = jsonObject.getLong("totalUploadSize");
                alert.totalWantedDown = jsonObject.getLong("totalWantedDown");
                alert.totalWantedSize = jsonObject.getLong("totalWantedSize");
                alert.uploadSpeed = jsonObject.getInt("uploadSpeed");
                // The array length comes from the JSON as sent. A missing array fails the whole
                // alert, and an empty one gives a zero-length array.
                JSONArray jsonArray = jsonObject.getJSONArray("eachFileDownloaded");
                alert.eachFileDownloaded = new long[jsonArray.length()];
                for (int ix = 0; ix < jsonArray.length(); ++ix) {
                    alert.eachFileDownloaded[ix] = jsonArray.getLong(ix);
                }
                alertObject = alert;
            }else if (type == BTAlertTypes.BT_ALERT_TorrentSaved) {
                final BTSaveTorrentToFileAlert alert = new BTSaveTorrentToFileAlert();
                alert.btHash = jsonObject.getString("hash");
                alert.filePath = jsonObject.getString("path");
                alert.success = jsonObject.getBoolean("success");
                alertObject = alert;
            }else {
                // Only metadata received, metadata failed, torrent state and torrent saved alerts
                // reach the listener. Every other type, including the other BTAlertTypes
                // constants, is logged above and then dropped without posting.
                alertObject = null;
            }
            if(null != alertObject) {
                final BTBaseAlert finalAlert = alertObject;
                // The raw JSON is attached so toString() returns it. The message field is never
                // filled here and stays null.
                finalAlert.strJson = jsonStr;
                // Alerts are parsed on the thread the native code calls in on, but the listener
                // only ever runs on the main looper. mListener is read when the posted task runs,
                // not when it is posted, so a listener set or cleared in between decides whether
                // this alert is delivered.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onAlert(type, finalAlert);
                        }else {
                            Log.e(TAG, "null listener");
                        }
                    }
                });
            }
        }catch (Exception e) {
            // A malformed string or any missing key drops the whole alert. Nothing is posted for
            // it, so the listener never learns that the alert arrived.
            e.printStackTrace();
            Log.e(TAG, "onTorrentAlert alert:" + type + " exception");
        }


    }

    /**
     * These are bound to native code by name and signature, so any change must be matched on the
     * native side.
     */
    private native long nativeCreateBTBusiness();
    private native void nativeStartBTBusiness(long nativeBTBusiness);
    private native void nativeStopBTBusiness(long nativeBTBusiness);
    private native String nativeAddMagnetUri(long nativeBTBusiness, String strMagnetUri, String strSaveDir);
    private native String nativeAddTorrent(long nativeBTBusiness, String strTorrentPath, String strSaveDir);
    private native void nativeDelTorrent(long nativeBTBusiness, String strHash, boolean removeAll);
    private native String nativeGetTorrentInfo(long nativeBTBusiness, String strHash);
    private native void nativePause(long nativeBTBusiness, String strHash);
    private native void nativeResume(long nativeBTBusiness, String strHash);
    private native void nativeQueryTorrentState(long nativeBTBusiness, String strHash);
    private native void nativeSetFiledownloadType(long nativeBTBusiness, String strHash, String strDownloadType);
    private native void nativeSetDid(long nativeBTBusiness, String id, int did);
}
