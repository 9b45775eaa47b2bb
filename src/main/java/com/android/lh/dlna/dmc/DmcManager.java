/*
 * Drives DLNA playback on a remote renderer through the DLNACastManager singleton. It can run a
 * local MediaServer whose base URL is put in front of cast paths, registers action and
 * subscription listeners before each cast, and forwards play, pause, stop, seek, mute and volume
 * commands. While a cast is active, a handler on the main thread polls the device's transport
 * state and position and reports changes to the PositionTransport set by setPositionStateCallback.
 * Listener results start and stop that polling, and setSeekTo pauses it until the seek succeeds.
 * startMediaServer must run before a path is cast with the base URL.
 */
package com.android.lh.dlna.dmc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.lh.dlna.dmc.control.ICastInterface;
import com.android.lh.dlna.dms.MediaServer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.meta.Device;

public class DmcManager implements IDisplayDevice {
    /**
     * Single shared instance, created on first use by getInstance; the Context of the first caller
     * is the one it keeps.
     */
    public static DmcManager mDmcManager;
    public MediaServer mMediaServer;
    public Context context;
    /**
     * Receives state, duration and position updates; while it is null, each poll returns without
     * sending requests.
     */
    public PositionTransport mPositionTransport;
    public String TAG = DmcManager.class.getName();
    /**
     * Each polled duration is compared with this value, and duration and position are forwarded
     * only when they differ.
     */
    public String mTrackDuration = "00:00:00";
    public String relTime = "";
    /**
     * Last transport state seen by polling, such as STOPPED or PLAYING; empty before the first
     * reply and after each single-argument screenDevice call.
     */
    public String mState = "";
    public final String HEADER_SMB = "smb";
    public final String STATE_STOPPED = "STOPPED";

    public final Runnable mPositionRunnable = () -> {
        // A poll is skipped while no device is selected or no callback is set.
        if (DLNACastManager.getInstance().getDevice() == null || mPositionTransport == null)
            return;

        DLNACastManager.getInstance().getTransportInfo(DLNACastManager.getInstance().getDevice(), (transportInfo, upnpResponse) -> {
            if (transportInfo == null || transportInfo.getCurrentTransportState() == null) {
                return;
            }
            String currentTransportState = transportInfo.getCurrentTransportState().getValue();
            // Only changes are reported, so a run of PLAYING replies triggers onTransportState
            // once.
            if (!mState.equals(currentTransportState)) {
                mState = currentTransportState;
                mPositionTransport.onTransportState(currentTransportState);
            }
        });

        DLNACastManager.getInstance().getPositionInfo(DLNACastManager.getInstance().getDevice(), (positionInfo, upnpResponse) -> {
            if (positionInfo == null) {
                return;
            }
            try {
                Log.d(TAG, "position : " + positionInfo.getRelTime() + " duration :" + positionInfo.getTrackDuration() + " state : " + mState + " AbsTime:" + positionInfo.getAbsTime());

                // For example, a reported duration of 00:05:00 differs from 00:00:00, so both the
                // duration and the current relative time go to the callback.
                if (!mTrackDuration.equals(positionInfo.getTrackDuration())) {
                    mPositionTransport.onTrackDuration(positionInfo.getTrackDuration());
                    mPositionTransport.onPositionTime(positionInfo.getRelTime());
                }
            } catch (Exception e) {
                // Errors from the reply or the callback are logged and swallowed inside this reply
                // handler.
                Log.e(TAG, "PositionInfo error  : " + e.getMessage());
            }

        });


    };


    /**
     * Once started, runs mPositionRunnable on the main thread every 850 ms.
     */
    public final CircleMessageHandler mPositionMsgHandler = new CircleMessageHandler(850, mPositionRunnable);


    public static DmcManager getInstance(Context context) {

        // Double-checked locking, so only the first call pays for synchronization and creates the
        // instance.
        if (mDmcManager == null) {
            synchronized (DmcManager.class) {
                if (mDmcManager == null) {
                    mDmcManager = new DmcManager(context);
                }
            }
        }
        return mDmcManager;
    }

    public DmcManager(Context context) {
        this.context = context;
    }


    @Override
    public void setCastDevice(Device<?, ?, ?> device) {

    }

    //视频操作

    /**
     * 暂停
     */
    public void pause() {
        DLNACastManager.getInstance().pause();
    }

    /**
     * 开始（播放）
     */
    public void play() {
        DLNACastManager.getInstance().play();
    }

    /**
     * 发送投屏地址 (直接播放)
     *
     * @param videoPth    投屏地址
     * @param needBaseUrl 是否在地址前加上媒体服务的地址
     */
    public void screenDevice(String videoPth, boolean needBaseUrl) {
        // Registers this cast's listeners; the cast, stop and seek results decide when polling
        // runs.
        DLNACastManager.getInstance().registerActionCallbacks(new ICastInterface.CastEventListener() {
            @Override
            public void onSuccess(String message) {
                // When the cast succeeds, polling starts at once and play is sent.
                mPositionMsgHandler.start(0);
                play();
            }

            @Override
            public void onFailed(String message) {
                Log.i(TAG, "Cast onFailed: " + message);
            }
        }, new ICastInterface.StopEventListener() {
            @Override
            public void onSuccess(Void result) {
                if (mPositionMsgHandler != null) {
                    mPositionMsgHandler.stop();
                }
            }

            @Override
            public void onFailed(String message) {
                Log.d(TAG, "Stop onFailed: " + message);
            }
        }, new ICastInterface.SeekToEventListener() {
            @Override
            public void onSuccess(Long percentage) {
                if (mPositionMsgHandler != null) {
                    // After a successful seek, the first poll waits 850 ms.
                    mPositionMsgHandler.start(850);
                }
            }

            @Override
            public void onFailed(String message) {
            }
        }, new ICastInterface.PauseEventListener() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailed(String message) {
            }
        }, new ICastInterface.PlayEventListener() {
            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onFailed(String message) {

            }
        });

        /*
         * 注册播放状态订阅监听事件，即当前设备的播放状态
         */
        DLNACastManager.getInstance().registerSubscriptionListener(subscriptionState -> {
            String stateVal = subscriptionState.getValue();
            //播放状态值   STOPPED  PLAYING等

            Log.d(TAG, "" + stateVal);

        });


        // A true needBaseUrl requires startMediaServer to have run, because mMediaServer is used
        // here without a null check; the path is appended unencoded, so base URL plus /video.mp4.
        if (needBaseUrl)
            videoPth = mMediaServer.getBaseUrl() + videoPth;

        Log.d(TAG, "screenDevice mCastPathUrl:" + videoPth);
        CastObject object = CastObject.newInstance(videoPth);

        /**
         * 直接播放
         */
        DLNACastManager.getInstance().cast(null, object);
    }

    public void screenDevice(String videoPth) {


        // Clearing the state lets the new cast's first transport state reach onTransportState even
        // when it matches the previous cast's last state.
        mState = "";

        DLNACastManager.getInstance().registerActionCallbacks(new ICastInterface.CastEventListener() {
            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onFailed(String message) {
                Log.i(TAG, "Cast onFailed: " + message);
            }
        }, new ICastInterface.StopEventListener() {
            @Override
            public void onSuccess(Void result) {
                Log.d(TAG, "StopEventListener: " + result);

                if (mPositionMsgHandler != null) {
                    mPositionMsgHandler.stop();
                }
            }

            @Override
            public void onFailed(String message) {
                Log.d(TAG, "Stop onFailed: " + message);
            }
        }, new ICastInterface.SeekToEventListener() {
            /**
             * seekTo 成功后重新开始轮询播放进度
             */
            @Override
            public void onSuccess(Long result) {
                Log.d(TAG, "SeekToEventListener: " + result);
                if (mPositionMsgHandler != null) {
                    mPositionMsgHandler.start(850);
                }
            }

            @Override
            public void onFailed(String message) {
            }
        }, new ICastInterface.PauseEventListener() {

            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailed(String message) {
            }
        }, new ICastInterface.PlayEventListener() {
            @Override
            public void onSuccess(Void result) {
                Log.d(TAG, "PlayEventListener");
                if (mPositionMsgHandler != null) {
                    // Unlike the two-argument overload, polling starts when play succeeds rather
                    // than when the cast succeeds, and play is not sent automatically.
                    mPositionMsgHandler.start(0);
                }
            }

            @Override
            public void onFailed(String message) {
            }
        });

        /*
         * 注册播放状态订阅监听事件，即当前设备的播放状态
         */
        DLNACastManager.getInstance().registerSubscriptionListener(subscriptionState -> {
            String stateVal = subscriptionState.getValue();
            //播放状态值   STOPPED  PLAYING等

            Log.d(TAG, "" + stateVal);

        });

        // Without a media server the path is cast exactly as given.
        if (mMediaServer != null) {
            try {
                Log.d(TAG, "mCastPathUrl:" + videoPth);
                // Drops the first character and URL-encodes the rest: /My Video.mp4 becomes
                // My+Video.mp4, and any further slash becomes %2F, before the base URL is put in
                // front.
                videoPth = videoPth.substring(1, videoPth.length());
                videoPth = URLEncoder.encode(videoPth, "utf-8");
                videoPth = mMediaServer.getBaseUrl() + videoPth;
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure the path as processed so far is still cast.
                Log.d(TAG, "mCastPathUrl error :" + videoPth);
                e.printStackTrace();
            }
        }
        CastObject object = CastObject.newInstance(videoPth);

        /**
         * 直接播放
         */
        DLNACastManager.getInstance().cast(null, object);
    }


    /**
     * 静音
     */
    public void setMute() {
        DLNACastManager.getInstance().setMute(true);
    }


    public void setPositionStateCallback(PositionTransport positionTransport) {
        this.mPositionTransport = positionTransport;
    }


    /**
     * seekto is in milliseconds; for example, 90500 is logged as "00:01:30". Seeking is ignored
     * while STOPPED. Polling is paused so old positions are not reported mid-seek; the seek
     * listener of either screenDevice restarts it.
     */
    public void setSeekTo(long seekto) {
        if (STATE_STOPPED.equals(mState)) {
            return;
        }
        if (mPositionMsgHandler != null) {
            mPositionMsgHandler.stop();
        }
        DLNACastManager.getInstance().seekTo(seekto);
        Log.d(TAG, "setSeekTo : duration :" + ModelUtil.toTimeString(seekto / 1000) + " seekto:" + seekto);

    }

    /**
     * 设置声音
     */
    public void setVolume(int volume) {

        DLNACastManager.getInstance().setVolume(volume);
    }


    /**
     * 开始播放
     */
    public void start() {
        DLNACastManager.getInstance().play();
    }


    /**
     * 开启服务和添加设备
     */
    public void startMediaServer() {
        // The server is created and started only once; later calls reuse it but add its device
        // again.
        if (mMediaServer == null) {
            mMediaServer = new MediaServer(context);
            mMediaServer.start();
        }
        DLNACastManager.getInstance().addMediaServer(mMediaServer.getDevice());
    }


    /**
     * 停止
     */
    public void stop() {

        DLNACastManager.getInstance().stop();
    }


    public void stopMediaServer() {
        if (mMediaServer != null) {
            DLNACastManager.getInstance().removeMediaServer(mMediaServer.getDevice());
            mMediaServer.stop();
            // Clearing the field makes the next startMediaServer build and start a new server.
            mMediaServer = null;
        }
    }

    public void unRegisterActionCallbacks() {
        Log.d(TAG, "unRegisterActionCallbacks : " + mPositionMsgHandler);

        // Polling stops before the callbacks are removed, so no further polls are scheduled.
        if (mPositionMsgHandler != null) {
            mPositionMsgHandler.stop();
        }

        DLNACastManager.getInstance().unregisterActionCallbacks();
    }

    /**
     * Receives polled values as the strings the device reports.
     */
    public interface PositionTransport {
        void onTrackDuration(String trackDuration);

        void onPositionTime(String positionTime);

        void onTransportState(String state);
    }

    /**
     * Repeating timer on the main looper: each message runs the runnable and schedules the next
     * one duration ms later.
     */
    public static class CircleMessageHandler extends Handler {
        public static final int MSG = 101;
        public final long duration;
        @NonNull
        public final Runnable runnable;


        public CircleMessageHandler(long duration, @NonNull Runnable runnable) {
            super(Looper.getMainLooper());
            this.duration = duration;
            this.runnable = runnable;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            runnable.run();
            // The next message is scheduled after the run returns; stop removes the pending
            // message, which ends the cycle.
            sendEmptyMessageDelayed(MSG, duration);
        }

        public void start(long firstTime) {
            // Pending messages are removed first, so repeated start calls keep a single loop.
            stop();
            sendEmptyMessageDelayed(MSG, firstTime);
        }

        public void stop() {
            removeMessages(MSG);
        }
    }
}
