/*
 * Wraps one native player instance, addressed by the long handle mNativeEvlaRex, and passes
 * playback, subtitle, audio-track, rotation and GIF operations to native methods together with
 * that handle. Events named by a string with a JSON parameter are handled by onEvlaRexEvent. It
 * parses them into VideoHeader and AudioTrack objects and calls the EvlaRexEventListener set
 * through setCallbackListener. play starts a Timer that posts to a main-thread Handler every 10 ms
 * to run nativeTimerRoutine, until stop cancels it. In DRT mode the player holds weak references
 * to a surface and a view, and resizes the view to the video's aspect ratio once the video size is
 * known. Paths with webdav schemes are rewritten to http or https before playing, and a successful
 * open of such a path starts a subtitle search through a WebDav client.
 */
package com.dalroro.playenginesdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evlarex.videolib.Log;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PlayEngine类.包装so库围绕一个播放器
 * <p>
 * 持有对应播放器的绘制surface
 * <p>
 * 封装播放器对应的各项操作
 */

public final class EvlaRex {
    /**
     * Hands bt's native pointer to this player's native instance; bt must not be null, since its
     * pointer is read before the native call.
     */
    public void setBTBusiness(BTBusiness bt) {
        // Every method first asks PatchProxy.proxy, passing a fixed per-method number; when the
        // result reports isSupport, the method returns at once (with the proxy's result if it has
        // one) and the body below is skipped.
        if (PatchProxy.proxy(new Object[]{bt}, this, patch$Redirect, false, 7810, new Class[]{BTBusiness.class}, Void.TYPE).isSupport) {
            return;
        }
        nativeSetBTBusiness(mNativeEvlaRex, bt.getNativeBT());
    }

    /**
     * The native instance is created first because its handle goes to every instance native call.
     * The Handler is bound to the main looper so timer ticks and posted subtitle callbacks run on
     * the UI thread.
     */
    public EvlaRex() {
        mNativeEvlaRex = nativeNewEvlaRex();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 旋转轴类型
     */
    public enum Axis {
        Axis_X(1),
        Axis_Y(2),
        Axis_Z(3);
        public static PatchRedirect patch$Redirect;
        public int vCode;

        Axis(int code) {
            this.vCode = code;
        }

        public int value() {
            return vCode;
        }

    }

    /**
     * 播放器事件交互类，供使用者继承后获取相关的播放器事件，正式使用中需要继承该类
     */
    public static class EvlaRexEventListener {
        public static PatchRedirect patch$Redirect;

        /**
         * 设置交互对象
         *
         * @param pe 播放器类对象
         */
        public final void setEvlaRex(EvlaRex pe) {
            if (PatchProxy.proxy(new Object[]{pe}, this, patch$Redirect, false, 7785, new Class[]{EvlaRex.class}, Void.TYPE).isSupport) {
                return;
            }
            mEvlaRex = new WeakReference<>(pe);
        }

        /**
         * 打开视频文件后的结果信息
         *
         * @param result 结果信息值
         */
        public void onOpenResult(int result) {
        }

        /**
         * 视频播放引擎播放进度信息
         *
         * @param curPts   当前播放时长
         * @param duration 总时长
         */
        public void onPlayingProgress(long curPts, long duration) {
        }

        /**
         * 视频头文件信息，标识后续的视频数据格式
         *
         * @param head 视频头文件数据类
         */
        public void onVideoHeader(VideoHeader head) {
        }

        /**
         * 播放结束回调
         */
        public void onPlayingEnded() {
        }

        /**
         * 播放失败回调
         */
        public void onPlayFailed() {
        }

        /**
         * 回调音频参数信息
         *
         * @param tracks 音频流数据
         * @param cur    当前播放的音频流索引值
         */
        public void onAudioTracks(AudioTrack[] tracks, int cur) {
        }

        /**
         * 回调设置的音频流参数信息
         *
         * @param track 音频流对象
         */
        public void onAudioTrackSelected(AudioTrack track) {
        }

        /**
         * 视频文件仅包含音频数据回调
         */
        public void onOnlyAudioMode() {
        }

        /**
         * HDR支持回调
         */
        public void onHDRSupport() {
        }

        /**
         * 开始请求视频资源缓冲回调
         */
        public void onBuffering() {
        }

        /**
         * 视频资源缓冲结束回调
         */
        public void onBuffered() {
        }

        /**
         * Device支持Dolby Vision回调
         */
        public void onDolbyVisionSupport() {
            if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7784, new Class[0], Void.TYPE).isSupport) {
                return;
            }
            // By default, Dolby Vision support turns DRT mode off with no surface or view.
            // Overriding without calling super keeps DRT mode. mEvlaRex is set by
            // setCallbackListener through setEvlaRex.
            EvlaRex pe = mEvlaRex.get();
            if (pe != null) pe.enableDRTMode(false, null, null);
        }

        /**
         * 视频资源错误回调
         *
         * @param error 错误信息码
         */
        public void onDemuxError(int error) {
        }

        /**
         * 回调下载的字幕文件信息
         *
         * @param mediaFile     播放视频文件
         * @param subtitleFiles 本地存储的下载的字幕文件路径信息
         */
        public void onSubtitleDownloaded(String mediaFile, String[] subtitleFiles) {
        }

        /**
         * 回调加载的字幕内容
         *
         * @param result       是否加载成功
         * @param subtitleFile 字幕文件路径
         * @param title        字幕标题
         */
        public void onSubtitleLoaded(boolean result, String subtitleFile, String title) {
        }

        /**
         * 请求的视频缩略图操作回调信息
         *
         * @param bitmap    缩略图素材
         * @param timestamp 时间戳
         */
        public void didRequestVideoThumbnail(Bitmap bitmap, int timestamp) {
        }

        /**
         * Null until setEvlaRex runs, so the listener has to be registered through
         * setCallbackListener before onDolbyVisionSupport can reach the player.
         */
        public WeakReference<EvlaRex> mEvlaRex;
    }

    /**
     * 播放文件
     *
     * @param path    播放文件路径
     * @param surface 播放渲染对象
     */
    public void play(String path, final Surface surface) {
        if (PatchProxy.proxy(new Object[]{path, surface}, this, patch$Redirect, false, 7789, new Class[]{String.class, Surface.class}, Void.TYPE).isSupport) {
            return;
        }
        // mPath keeps the path exactly as given, webdav scheme included; onEvlaRexEvent reads it
        // after a successful open to start the WebDav subtitle search.
        this.mPath = path;
        final String path2 = isWebDavHeader(path, true);
        Log.i(TAG, "play: " + maskUserInfo(path));
        // The timer is created only once, so repeated play calls reuse the running one.
        setupUITimer();
        Surface drtSurface = null;
        // A DRT surface is passed only when DRT mode is on and enableDRTMode stored one; otherwise
        // null goes with the current mode. The changed flag is always false here.
        if (this.mDrtMode && this.mDrtSurface != null) {
            drtSurface = this.mDrtSurface.get();
        }
        nativeEnableDRTMode(this.mNativeEvlaRex, this.mDrtMode, drtSurface, false);
        final Surface finalSurface = surface;
        nativePlay(this.mNativeEvlaRex, path2, finalSurface);
    }

    /**
     * Video is decoded into the renderer's decode surface through DRT mode, while its subtitle
     * surface is the surface handed to nativePlay. A null renderer is logged and the call ends.
     */
    public void play(String path, final CompositeVideoView renderer) {
        if (PatchProxy.proxy(new Object[]{path, renderer}, this, patch$Redirect, false, 7790, new Class[]{String.class, CompositeVideoView.class}, Void.TYPE).isSupport) {
            return;
        }
        if (renderer == null) {
            Log.e(TAG, "null CompositeVideoView");
            return;
        }
        this.mPath = path;
        final String path2 = isWebDavHeader(path, true);
        // The stored volume resets to 100 but no native volume call is made; a later setVolume or
        // pausePlay(false) applies it.
        this.mAudioVolume = 100;
        // Weak, so the player does not keep the view alive; adaptDRTLayout and enableDRTMode
        // forward the video size and mode to it while it exists.
        this.mCompositeVideoView = new WeakReference<>(renderer);
        setupUITimer();
        // DRT is switched on natively without setting mDrtMode, so view fitting in adaptDRTLayout
        // and resize still depends on enableDRTMode.
        nativeEnableDRTMode(this.mNativeEvlaRex, true, renderer.getVideoDecodeSurface(), false);
        final Surface finalSurface = renderer.getSubtitleSurface();
        nativePlay(this.mNativeEvlaRex, path2, finalSurface);
    }

    /**
     * 重置渲染视图对象
     *
     * @param surface 渲染视图
     */
    public void resetRenderWindow(Surface surface) {
        if (PatchProxy.proxy(new Object[]{surface}, this, patch$Redirect, false, 7811, new Class[]{Surface.class}, Void.TYPE).isSupport) {
            return;
        }
        nativeResetRenderWindow(this.mNativeEvlaRex, surface);
    }

    /**
     * 重置解码视图对象
     *
     * @param surface 解码视图
     */
    public void resetDecodeSurface(Surface surface) {
        if (PatchProxy.proxy(new Object[]{surface}, this, patch$Redirect, false, 7812, new Class[]{Surface.class}, Void.TYPE).isSupport) {
            return;
        }
        nativeResetDecodeSurface(this.mNativeEvlaRex, surface);
    }

    public static void enableHlsCache(boolean enable) {
        // Static, so the proxy is asked with a null instance and the true static flag, and the
        // setting is not tied to any player handle.
        if (!PatchProxy.proxy(new Object[]{new Byte(enable ? (byte) 1 : (byte) 0)}, null, patch$Redirect, true, 7813, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            nativeEnableHlsCache(enable);
        }
    }

    /**
     * Takes effect only together with DRT mode: adaptDRTLayout and resize re-fit the DRT view only
     * when both flags are true.
     */
    public void autoAdaptDrtView(boolean auto) {
        if (PatchProxy.proxy(new Object[]{new Byte(auto ? (byte) 1 : (byte) 0)}, this, patch$Redirect, false, 7814, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        Log.i(TAG, "autoAdaptDrtView:" + auto);
        this.mAutoAdaptView = auto;
    }

    /**
     * 请求当前视频帧缩略图
     *
     * @param timestamp 时间戳
     * @param width     缩略图宽度
     * @param height    缩略图高度
     * @param keypoint  是否为关键帧视图
     */
    public void requestVideoThumbnail(int timestamp, int width, int height, boolean keypoint) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(timestamp), Integer.valueOf(width), Integer.valueOf(height), new Byte(keypoint ? (byte) 1 : (byte) 0)}, this, patch$Redirect, false, 7815, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // Nothing is returned here; onVideoThumbnailData is where thumbnail pixels are turned into
        // a Bitmap for didRequestVideoThumbnail.
        nativeRequestVideoThumbnail(this.mNativeEvlaRex, timestamp, width, height, keypoint);
    }

    /**
     * 设置播放倍速，可实现快进倍速播放和慢速播放
     *
     * @param speed 播放倍速值
     */
    public void setPlaySpeed(float speed) {
        if (PatchProxy.proxy(new Object[]{Float.valueOf(speed)}, this, patch$Redirect, false, 7816, new Class[]{Float.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        Log.i(TAG, "setPlaySpeed:" + speed);
        nativeSetPlaySpeed(this.mNativeEvlaRex, speed);
    }

    public void requireNextVideoFrame() {
        // These frame-step methods run the native call inside the negated check instead of
        // returning early, which has the same effect.
        if (!PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7817, new Class[0], Void.TYPE).isSupport) {
            NativeRequireNextVideoFrame(this.mNativeEvlaRex);
        }
    }

    public void requirePreviousVideoFrame() {
        if (!PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7818, new Class[0], Void.TYPE).isSupport) {
            NativeRequirePreviousVideoFrame(this.mNativeEvlaRex);
        }
    }

    /**
     * 设置播放尺寸显示方式
     *
     * @param keepAspect   是否保持纵横比
     * @param customRation 自定义尺寸规格
     * @param index        自定义尺寸索引
     */
    public void setDisplayAspect(boolean keepAspect, int customRation, int index) {
        if (PatchProxy.proxy(new Object[]{new Byte(keepAspect ? (byte) 1 : (byte) 0), Integer.valueOf(customRation), Integer.valueOf(index)}, this, patch$Redirect, false, 7819, new Class[]{Boolean.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        nativeSetDisplayAspect(this.mNativeEvlaRex, keepAspect, customRation, index);
    }

    /**
     * 设置视频仅为音频播放模式
     *
     * @param enable 是否开启音频模式
     */
    public void enableOnlyAudioMode(boolean enable) {
        if (PatchProxy.proxy(new Object[]{new Byte(enable ? (byte) 1 : (byte) 0)}, this, patch$Redirect, false, 7820, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        nativeEnableOnlyAudioMode(this.mNativeEvlaRex, enable);
    }

    /**
     * 根据编解码Id，获得编解码描述信息
     *
     * @param id 编解码Id
     * @return 获得编解码描述信息
     */
    public static String CodecNameFromId(int id) {
        // Static lookups pass a null instance and the true static flag to the proxy, then fall
        // back to the native lookup.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{Integer.valueOf(id)}, null, patch$Redirect, true, 7821, new Class[]{Integer.TYPE}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        return NativeCodecNameFromId(id);
    }

    /**
     * 根据视频像素Id，获得像素描述信息
     *
     * @param id 像素类型id
     * @return 像素类型描述
     */
    public static String PixelFormatName(int id) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{Integer.valueOf(id)}, null, patch$Redirect, true, 7822, new Class[]{Integer.TYPE}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        return NativePixelFormatName(id);
    }

    /**
     * 根据音频布局Id，获得音频布局描述信息
     *
     * @param id 音频布局Id
     * @return 音频布局描述信息
     */
    public static String ChannelLayoutName(int id) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{Integer.valueOf(id)}, null, patch$Redirect, true, 7823, new Class[]{Integer.TYPE}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        return NativeChannelLayoutName(id);
    }

    /**
     * 获取英文的描述信息
     *
     * @param ansi 字符串Ansi编码
     * @return 返回英文的字符串描述信息
     */
    public static String EnglishFullname(String ansi) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{ansi}, null, patch$Redirect, true, 7824, new Class[]{String.class}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        // A null ansi yields an empty string without reaching native code.
        if (ansi == null) {
            return "";
        }
        return NativeEnglishFullname(ansi);
    }

    /**
     * Dispatches one event by name; nothing happens when no listener is set, and unknown names are
     * ignored. Each JSON parse runs in its own try, so a malformed param or a missing key drops
     * that one callback without any log.
     */
    private void onEvlaRexEvent(String method, String param) {
        if (PatchProxy.proxy(new Object[]{method, param}, this, patch$Redirect, false, 7825, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.i(TAG, "onEvlaRexEvent,method:" + method + ",param:" + param);
        if (this.mEventListener != null) {
            if (method.equals("onOpenResult")) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    int result = jsonObject.getInt("result");
                    this.mEventListener.onOpenResult(result);
                    if (result == 1) {
                        final String path = this.mPath;
                        final String path2 = isWebDavHeader(path, false);
                        findWebDavSubtitles(path, path2);
                    }
                } catch (Exception e) {
                }
            } else if (method.equals("onPlayingProgress")) {
                try {
                    JSONObject jsonObject2 = new JSONObject(param);
                    long curPts = jsonObject2.getLong("curPts");
                    long duration = jsonObject2.getLong("duration");
                    this.mEventListener.onPlayingProgress(curPts, duration);
                } catch (Exception e2) {
                }
            } else if (method.equals("onVideoHeader")) {
                try {
                    JSONObject jsonObject3 = new JSONObject(param);
                    VideoHeader fileHead = new VideoHeader();
                    fileHead.width = jsonObject3.getInt("width");
                    // Width and height are stored so that enableDRTMode and resize can re-fit the
                    // DRT view later; stop resets them to 0.
                    this.mVideoWidth = fileHead.width;
                    fileHead.height = jsonObject3.getInt("height");
                    this.mVideoHeight = fileHead.height;
                    fileHead.fps = (float) jsonObject3.getDouble("fps");
                    fileHead.bpp = jsonObject3.getInt("bpp");
                    // The JSON key is pixFormat while the field is pixelFormat.
                    fileHead.pixelFormat = jsonObject3.getInt("pixFormat");
                    fileHead.codecId = jsonObject3.getInt("codecId");
                    fileHead.rotation = jsonObject3.getInt("rotation");
                    // The view is fitted before the listener hears of the header.
                    adaptDRTLayout(fileHead.width, fileHead.height);
                    this.mEventListener.onVideoHeader(fileHead);
                } catch (Exception e3) {
                }
            } else if (method.equals("onPlayingEnded")) {
                this.mEventListener.onPlayingEnded();
            } else if (method.equals("onPlayingFailed")) {
                this.mEventListener.onPlayFailed();
            } else if (method.equals("onAudioTracks")) {
                try {
                    JSONArray jsonArray = new JSONArray(param);
                    AudioTrack[] audioTracks = new AudioTrack[jsonArray.length()];
                    // cur is overwritten by each element's curTrack, so the last element's value
                    // wins. An empty array gives an empty track list with cur 0, and a missing key
                    // in any element drops the whole callback.
                    int cur = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        audioTracks[i] = new AudioTrack();
                        audioTracks[i].channelLayout = obj.getInt("channelLayout");
                        audioTracks[i].channels = obj.getInt("channels");
                        audioTracks[i].codeRate = obj.getInt("codeRate");
                        audioTracks[i].codecId = obj.getInt("codecId");
                        audioTracks[i].sampleRate = obj.getInt("sampleRate");
                        audioTracks[i].streamIdx = obj.getInt("streamIdx");
                        audioTracks[i].language = obj.getString("language");
                        audioTracks[i].title = obj.getString("title");
                        cur = obj.getInt("curTrack");
                    }
                    this.mEventListener.onAudioTracks(audioTracks, cur);
                } catch (Exception e4) {
                }
            } else if (method.equals("onAudioTrackSelected")) {
                try {
                    JSONObject jsonObject4 = new JSONObject(param);
                    AudioTrack audioTrack = new AudioTrack();
                    audioTrack.channelLayout = jsonObject4.getInt("channelLayout");
                    audioTrack.channels = jsonObject4.getInt("channels");
                    audioTrack.codeRate = jsonObject4.getInt("codeRate");
                    audioTrack.codecId = jsonObject4.getInt("codecId");
                    audioTrack.sampleRate = jsonObject4.getInt("sampleRate");
                    audioTrack.streamIdx = jsonObject4.getInt("streamIdx");
                    audioTrack.language = jsonObject4.getString("language");
                    audioTrack.title = jsonObject4.getString("title");
                    this.mEventListener.onAudioTrackSelected(audioTrack);
                } catch (Exception e5) {
                }
            } else if (method.equals("onOnlyAudioMode")) {
                this.mEventListener.onOnlyAudioMode();
            } else if (method.equals("onHDRSupport")) {
                this.mEventListener.onHDRSupport();
            } else if (method.equals("onBuffering")) {
                this.mEventListener.onBuffering();
            } else if (method.equals("onBuffered")) {
                this.mEventListener.onBuffered();
            } else if (method.equals("onDemuxError")) {
                try {
                    JSONObject jsonObject5 = new JSONObject(param);
                    int error = jsonObject5.getInt("error");
                    this.mEventListener.onDemuxError(error);
                } catch (Exception e6) {
                }
            } else if (method.equals("onDoviHeader")) {
                // The event name onDoviHeader differs from the listener method it reaches.
                this.mEventListener.onDolbyVisionSupport();
            }
        }
    }

    /**
     * Fits the DRT view inside its current size at the video's aspect ratio. Example: a 1920x1080
     * video (ratio 1.777) in a 1080x1920 view gives a parent ratio of 0.5625, so the width stays
     * 1080 and the height becomes (int)(1080/1.777) = 607. In a 2000x1000 view (ratio 2.0) the
     * height stays 1000 and the width becomes 1777.
     */
    private void adaptDRTLayout(int width, int height) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(width), Integer.valueOf(height)}, this, patch$Redirect, false, 7828, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        try {
            // The CompositeVideoView gets the size first, whatever the DRT flags; when none was
            // set or it was collected, the exception is swallowed.
            this.mCompositeVideoView.get().setVideoSize(width, height);
        } catch (Exception e) {
        }
        // Only the DRT view is resized, and only when DRT mode and auto-adapt are both on.
        if (!this.mDrtMode || !this.mAutoAdaptView) {
            return;
        }
        // mDrtMode is true only after enableDRTMode, which also sets mDrtView, so the reference
        // exists here, though its view may have been collected.
        View view = this.mDrtView.get();
        if (view == null) {
            return;
        }
        float viewRatio = (1.0f * ((float) width)) / ((float) height);
        // The view's current size is the box to fit in, which is why resize lays the view out to
        // the new size before calling this.
        int parentWidth = view.getWidth();
        int parentHeight = view.getHeight();
        float parentRatio = (1.0f * ((float) parentWidth)) / ((float) parentHeight);
        int culWidth = parentWidth;
        int culHeight = parentHeight;
        // Equal ratios take this branch, so culWidth = parentHeight * viewRatio comes out at about
        // the parent width.
        if (parentRatio >= viewRatio) {
            culWidth = (int) (((float) parentHeight) * viewRatio);
        } else {
            culHeight = (int) (((float) parentWidth) / viewRatio);
        }
        // The size goes through the layout params, so it applies on the view's next layout pass.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = culWidth;
        params.height = culHeight;
        Log.e(TAG, "window size(" + parentWidth + "," + parentHeight + "),display(" + culWidth + "," + culHeight + ")");
        view.setLayoutParams(params);
    }

    /**
     * Filled by onEvlaRexEvent from the onVideoHeader JSON keys width, height, fps (narrowed from
     * double to float), bpp, pixFormat, codecId and rotation.
     */
    public static class VideoHeader {
        public static PatchRedirect patch$Redirect;
        public int width;
        public int height;
        public float fps;
        public int bpp;
        public int pixelFormat;
        public int rotation;
        public int codecId;

    }

    /**
     * Built by onEvlaRexEvent with the same eight JSON keys for both onAudioTracks and
     * onAudioTrackSelected.
     */
    public static class AudioTrack {
        public static PatchRedirect patch$Redirect;
        public int channelLayout;
        public int channels;
        public int codeRate;
        public int sampleRate;
        public int codecId;
        public int streamIdx;
        public String language;
        public String title;

    }

    /**
     * Returned by nativeGetSubtitleList through getSubtitleList and never built in Java here.
     */
    public static class SubtitleList {
        public static PatchRedirect patch$Redirect;
        public String[] subtitles;
        public int mainIndex;
        public int secondIndex;

    }

    /**
     * 设置PlayEngineEventlistener对象
     *
     * @param l 事件监听对象
     */
    public void setCallbackListener(EvlaRexEventListener l) {
        // Also gives the listener its weak back-reference, so l must not be null. Posted subtitle
        // runnables read mEventListener when they run, so replacing the listener also redirects
        // callbacks that are already queued.
        if (PatchProxy.proxy(new Object[]{l}, this, patch$Redirect, false, 7799, new Class[]{EvlaRexEventListener.class}, Void.TYPE).isSupport) {
            return;
        }
        this.mEventListener = l;
        l.setEvlaRex(this);
    }

    /**
     * 启动UI定时器，每10毫秒在主线程驱动一次native定时例程
     */
    public void setupUITimer() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7788, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        // The null check keeps a single timer; stop clears the field so the next play starts a new
        // one.
        if (this.mTimer == null) {
            this.mTimer = new Timer();
            // Timer runs on its own thread, so each tick only posts to the main-thread Handler,
            // and native timer work runs on the UI thread.
            this.mTimer.schedule(new TimerTask() {
                public static PatchRedirect patch$Redirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7778, new Class[0], Void.TYPE).isSupport) {
                        return;
                    }
                    EvlaRex.this.mHandler.post(new Runnable() {
                        public static PatchRedirect patch$Redirect;

                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7777, new Class[0], Void.TYPE).isSupport) {
                                return;
                            }
                            // After dispose the handle is 0, so a late tick only logs.
                            if (EvlaRex.this.mNativeEvlaRex != 0) {
                                EvlaRex.this.nativeTimerRoutine(EvlaRex.this.mNativeEvlaRex);
                                return;
                            }
                            Log.e(EvlaRex.TAG, "EvlaRex have already disposed " + EvlaRex.this.toString());
                        }
                    });
                }
            }, 0, 10);
        }
    }

    public void downloadSubtitle(String outputPath) {
        if (PatchProxy.proxy(new Object[]{outputPath}, this, patch$Redirect, false, 7800, new Class[]{String.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.i(TAG, "downloadSubtitle,save path:" + outputPath);
        nativeDownloadSubtitle(this.mNativeEvlaRex, outputPath);
    }

    public void enableHardwareDecode(boolean enable) {
        if (!PatchProxy.proxy(new Object[]{new Byte(enable ? (byte) 1 : (byte) 0)}, this, patch$Redirect, false, 7798, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            nativeEnableHardwareDecode(this.mNativeEvlaRex, enable);
        }
    }

    public void loadSubtitleFromFile(String file, boolean useSecond) {
        if (!PatchProxy.proxy(new Object[]{file, new Byte(useSecond ? (byte) 1 : (byte) 0)}, this, patch$Redirect, false, 7801, new Class[]{String.class, Boolean.TYPE}, Void.TYPE).isSupport) {
            Log.i(TAG, "loadSubtitleFromFile:" + file);
            nativeLoadSubtitleFromFile(this.mNativeEvlaRex, file, useSecond);
        }
    }

    public void loadSubtitleFromFiles(String[] files) {
        if (!PatchProxy.proxy(new Object[]{files}, this, patch$Redirect, false, 7802, new Class[]{String[].class}, Void.TYPE).isSupport) {
            Log.i(TAG, "loadSubtitleFromFiles,files:" + files.length);
            nativeLoadSubtitleFromFiles(this.mNativeEvlaRex, files);
        }
    }

    public SubtitleList getSubtitleList() {
        // Returns null when native code has no list; the count is logged only for a non-null list.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7803, new Class[0], SubtitleList.class);
        if (proxy.isSupport) {
            return (SubtitleList) proxy.result;
        }
        SubtitleList list = nativeGetSubtitleList(this.mNativeEvlaRex);
        if (list != null) {
            Log.i(TAG, "getSubtitleList,num:" + list.subtitles.length);
        }
        return list;
    }

    public void switchSubtitleTrack(int index, boolean useSecond) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(index), new Byte(useSecond ? (byte) 1 : (byte) 0)}, this, patch$Redirect, false, 7804, new Class[]{Integer.TYPE, Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        Log.i(TAG, "switchSubtitleTrack,index:" + index + " use second:" + useSecond);
        nativeSwitchSubtitleTrack(this.mNativeEvlaRex, index, useSecond);
    }

    public void switchAudioTrack(int index, String description) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(index), description}, this, patch$Redirect, false, 7805, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.i(TAG, "switchAudioTrack,index:" + index);
        nativeSwitchAudioTrack(this.mNativeEvlaRex, index, description);
    }

    public void startRecordGIF(String file, int maxSeconds, int maxLongEdge) {
        if (PatchProxy.proxy(new Object[]{file, Integer.valueOf(maxSeconds), Integer.valueOf(maxLongEdge)}, this, patch$Redirect, false, 7806, new Class[]{String.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        nativeStartRecordGif(this.mNativeEvlaRex, file, maxSeconds, maxLongEdge);
    }

    public void stopRecordGIF() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7807, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        nativeStopRecordGif(this.mNativeEvlaRex);
    }

    public void rotate(int degree, Axis axis) {
        if (!PatchProxy.proxy(new Object[]{Integer.valueOf(degree), axis}, this, patch$Redirect, false, 7808, new Class[]{Integer.TYPE, Axis.class}, Void.TYPE).isSupport) {
            // axis must not be null, since its code is read before the native call.
            nativeRotate(this.mNativeEvlaRex, degree, axis.value());
        }
    }

    /**
     * The value is always stored, but while paused the native volume stays at the 0 set by
     * pausePlay. Example: pausePlay(true), then setVolume(40), then pausePlay(false) resumes at
     * 40.
     */
    public void setVolume(int volume) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(volume)}, this, patch$Redirect, false, 7809, new Class[]{Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        this.mAudioVolume = volume;
        if (!this.mPaused) {
            nativeSetVolume(this.mNativeEvlaRex, this.mAudioVolume);
        }
    }

    public String isWebDavHeader(String path, boolean encode) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{path, new Byte(encode ? (byte) 1 : (byte) 0)}, this, patch$Redirect, false, 7830, new Class[]{String.class, Boolean.TYPE}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        String newPath = path;
        if (path.startsWith("webdav://")) {
            newPath = "http" + path.substring(path.indexOf(":"));
        } else if (path.startsWith("webdavs://")) {
            newPath = "https" + path.substring(path.indexOf(":"));
        }
        // Encoding applies only to a rewritten path and only when asked: play asks, while the
        // subtitle search after opening does not.
        if (!newPath.equals(path) && encode) {
            String encodePath = Utility.UrlEncodePath(newPath);
            if (!encodePath.equals(newPath)) {
                Log.e(TAG, "path:" + maskUserInfo(newPath) + " url encoded into:" + maskUserInfo(encodePath));
                newPath = encodePath;
            }
        }
        return newPath;
    }

    /**
     * 隐藏URL中的用户名和密码，避免写入日志
     */
    private static String maskUserInfo(String url) {
        if (url == null) {
            return null;
        }
        return url.replaceFirst("//[^/]*@", "//***@");
    }

    public void findWebDavSubtitles(String origPath, String path) {
        if (PatchProxy.proxy(new Object[]{origPath, path}, this, patch$Redirect, false, 7831, new Class[]{String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        // Only the original webdav or webdavs path continues; path is its http or https form used
        // for the connection.
        if (!origPath.startsWith("webdav")) {
            return;
        }
        // A new WebDav client is created on every successful open. The previous one is destroyed
        // before its reference is replaced.
        if (this.mWebdav != null) {
            this.mWebdav.destroy();
        }
        this.mWebdav = new WebDav();
        // Subtitles that are found are URL-encoded one by one and loaded together; onError and
        // onListDirResult do nothing.
        this.mWebdav.setOnResultListener(new WebDav.WebDevCallback() {
            public static PatchRedirect patch$Redirect;

            @Override
            public void onError(String fileName, String time) {
            }

            @Override
            public void onFindWebDavSubtitles(String path, ArrayList<String> subList) {
                String[] subtitleList;
                if (PatchProxy.proxy(new Object[]{path, subList}, this, patch$Redirect, false, 7781, new Class[]{String.class, ArrayList.class}, Void.TYPE).isSupport) {
                    return;
                }
                // Each path is encoded separately and only the changed ones are logged; an empty
                // list still calls loadSubtitleFromFiles with an empty array.
                int num = subList.size();
                subtitleList = new String[num];
                for (int k = 0; k < num; k++) {
                    subtitleList[k] = Utility.UrlEncodePath(subList.get(k));
                    if (!subtitleList[k].equals(subList.get(k))) {
                        Log.e(TAG, maskUserInfo(subList.get(k)) + "->" + maskUserInfo(subtitleList[k]));
                    }
                }
                loadSubtitleFromFiles(subtitleList);
            }

            @Override
            public void onListDirResult(String path, WebDav.WebDavDir[] files) {
            }
        });
        String user = "";
        String password = "";
        try {
            // Credentials come from the URL authority. The last @ (char 64) splits user info from
            // host, and the last colon (char 58) in the user info splits user from password.
            // Example: user:pw@host:8080 gives user "user" and password "pw"; user@host gives user
            // "user" and an empty password; with no @ both stay empty.
            if (this.mWebdav.getListName().size() == 0) {
                String address = path.startsWith("https://") ? path.substring(8, path.length()) : path.substring(7, path.length());
                URL url = new URL(path);
                String author = url.getAuthority();
                int last = author.lastIndexOf(64);
                String sAll = "";
                if (last > 0) {
                    sAll = author.substring(0, last);
                }
                int tmp = sAll.lastIndexOf(58);
                if (tmp > 0) {
                    user = sAll.substring(0, tmp);
                    password = sAll.substring(tmp + 1);
                } else {
                    user = sAll;
                }
                // Connect runs before the search, and both get the same credentials and the
                // http-form path.
                this.mWebdav.connect(user, password, path);
                this.mWebdav.findWebDavSubtitles(path, user, password);
                return;
            }
            // When the client already has list names, the list for path is fetched without
            // connecting again.
            this.mWebdav.getWebDavSubtitleList(path);
        } catch (Exception e) {
            // Any failure, including a malformed URL rejected by new URL, ends in a single log
            // line with the credentials masked.
            Log.e(TAG, "findWebDavSubtitles : " + maskUserInfo(path) + " : " + e.getMessage());
        }
    }

    public void pausePlay(boolean pause) {
        if (PatchProxy.proxy(new Object[]{new Byte(pause ? (byte) 1 : (byte) 0)}, this, patch$Redirect, false, 7796, new Class[]{Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // The volume change comes before the native pause call in both directions, so resuming
        // restores the stored volume first.
        this.mPaused = pause;
        if (pause) {
            nativeSetVolume(this.mNativeEvlaRex, 0);
        } else {
            nativeSetVolume(this.mNativeEvlaRex, this.mAudioVolume);
        }
        nativePausePlay(this.mNativeEvlaRex, pause);
    }

    public void seek(long timestamp, boolean immediate) {
        if (PatchProxy.proxy(new Object[]{Long.valueOf(timestamp), new Byte(immediate ? (byte) 1 : (byte) 0)}, this, patch$Redirect, false, 7794, new Class[]{Long.TYPE, Boolean.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        nativeSeek(this.mNativeEvlaRex, timestamp, immediate);
    }

    public void stop() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7793, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        Log.i(TAG, "stop play begin");
        // The timer stops first, and every pending Runnable on the handler, both queued ticks and
        // subtitle callbacks, is dropped before nativeStop.
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer.purge();
            this.mTimer = null;
        }
        this.mHandler.removeCallbacksAndMessages(null);
        nativeStop(this.mNativeEvlaRex);
        // Clearing the size keeps enableDRTMode and resize from re-fitting the DRT view until the
        // next video header arrives.
        this.mVideoWidth = 0;
        this.mVideoHeight = 0;
        // The stored volume is kept, so pausePlay(false) after the next play applies it again.
        this.mPaused = false;
        Log.i(TAG, "stop play end");
    }

    public long getVideoTimeLength() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7797, new Class[0], Long.TYPE);
        if (proxy.isSupport) {
            return (Long) proxy.result;
        }
        return nativeGetVideoTimeLength(this.mNativeEvlaRex);
    }

    public void setPlayStartTime(long timestamp) {
        if (!PatchProxy.proxy(new Object[]{Long.valueOf(timestamp)}, this, patch$Redirect, false, 7792, new Class[]{Long.TYPE}, Void.TYPE).isSupport) {
            nativeSetPlayStartTime(this.mNativeEvlaRex, timestamp);
        }
    }

    public void bindSamba(Samba samba) {
        if (!PatchProxy.proxy(new Object[]{samba}, this, patch$Redirect, false, 7791, new Class[]{Samba.class}, Void.TYPE).isSupport) {
            // samba must not be null; only its native pointer is handed over.
            nativeBindSamba(this.mNativeEvlaRex, samba.nativePtr());
        }
    }

    /**
     * changed is true when the mode flips, or when the mode stays and the stored surface differs
     * from the new one; with no surface stored yet, an unchanged mode gives false. Example:
     * enableDRTMode(true, s1, v) after enableDRTMode(true, s0, v) passes true.
     */
    public void enableDRTMode(boolean enable, Surface surface, View view) {
        if (PatchProxy.proxy(new Object[]{new Byte(enable ? (byte) 1 : (byte) 0), surface, view}, this, patch$Redirect, false, 7787, new Class[]{Boolean.TYPE, Surface.class, View.class}, Void.TYPE).isSupport) {
            return;
        }
        boolean change = this.mDrtMode != enable;
        if (!change && this.mDrtSurface != null && this.mDrtSurface.get() != surface) {
            change = true;
        }
        this.mDrtMode = enable;
        // Both references are replaced on every call, even with null, and a later play passes
        // whichever surface is stored here when DRT mode is on.
        this.mDrtSurface = new WeakReference<>(surface);
        this.mDrtView = new WeakReference<>(view);
        nativeEnableDRTMode(this.mNativeEvlaRex, enable, surface, change);
        // The view is re-fitted only when a video size from a header is stored.
        if (this.mVideoWidth * this.mVideoHeight > 0) {
            adaptDRTLayout(this.mVideoWidth, this.mVideoHeight);
        }
        try {
            // Forwarded to the CompositeVideoView when one is held; otherwise the exception is
            // swallowed.
            this.mCompositeVideoView.get().enableDrtMode(enable);
        } catch (Exception e) {
        }
    }

    public void resize(int width, int height) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(width), Integer.valueOf(height)}, this, patch$Redirect, false, 7795, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        // Without auto-adapting DRT mode or a known video size, only the native side is resized.
        if (!this.mDrtMode || !this.mAutoAdaptView || this.mDrtView == null || this.mVideoWidth * this.mVideoHeight <= 0) {
            nativeResize(this.mNativeEvlaRex, width, height);
            return;
        }
        View drtView = this.mDrtView.get();
        if (drtView != null) {
            // The view is laid out to the full new size first because adaptDRTLayout reads the
            // view's current width and height as its box.
            drtView.layout(0, 0, width, height);
        }
        adaptDRTLayout(this.mVideoWidth, this.mVideoHeight);
        nativeResize(this.mNativeEvlaRex, width, height);
    }

    public void dispose() {
        if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7786, new Class[0], Void.TYPE).isSupport) {
            return;
        }
        Log.i(TAG, "dispose");
        // stop runs first, so the timer and queued ticks are gone before the native instance is
        // freed. Zeroing the handle afterwards makes any late tick log instead of using it. The
        // WebDav client is destroyed and dropped last.
        stop();
        nativeDestroyEvlaRex(this.mNativeEvlaRex);
        this.mNativeEvlaRex = 0;
        if (this.mWebdav != null) {
            this.mWebdav.destroy();
            this.mWebdav = null;
        }
    }

    /**
     * Each instance native method takes the handle from nativeNewEvlaRex as its first argument;
     * the long returned here is not used by dispose.
     */
    private native long nativeDestroyEvlaRex(long handle);

    private native void nativeBindSamba(long handle, long sambaPtr);

    private native void nativeDownloadSubtitle(long handle, String savePath);

    private native void nativeEnableDRTMode(long handle, boolean enable, Surface surface, boolean changed);

    private native void nativeEnableHardwareDecode(long handle, boolean enable);

    private native void nativeEnableOnlyAudioMode(long handle, boolean enable);

    private native SubtitleList nativeGetSubtitleList(long handle);

    private native long nativeGetVideoTimeLength(long handle);

    private native void nativeLoadSubtitleFromFile(long handle, String file, boolean useSecond);

    private native void nativeLoadSubtitleFromFiles(long handle, String[] files);

    private native long nativeNewEvlaRex();

    private native void nativePausePlay(long handle, boolean pause);

    private native void nativePlay(long handle, String path, Surface surface);

    private native void nativeResetDecodeSurface(long handle, Surface surface);

    private native void nativeResetRenderWindow(long handle, Surface surface);

    private native void nativeResize(long handle, int width, int height);

    private native void nativeRotate(long handle, int degree, int axis);

    private native void nativeSeek(long handle, long timestamp, boolean immediate);

    private native void nativeSetBTBusiness(long handle, long btPtr);

    private native void nativeSetPlayStartTime(long handle, long timestamp);

    private native void nativeSetVolume(long handle, int volume);

    private native void nativeStartRecordGif(long handle, String file, int maxSeconds, int maxLongEdge);

    private native void nativeStop(long handle);

    private native void nativeStopRecordGif(long handle);

    private native void nativeSwitchAudioTrack(long handle, int index, String description);

    private native void nativeSwitchSubtitleTrack(long handle, int index, boolean useSecond);

    private native void nativeTimerRoutine(long handle);

    /**
     * Static natives take no handle and act on no particular player.
     */
    public static native void nativeEnableHlsCache(boolean enable);

    public static native String NativeChannelLayoutName(int id);

    public static native String NativeCodecNameFromId(int id);

    public static native String NativeEnglishFullname(String ansi);

    public static native String NativePixelFormatName(int id);

    private native void NativeRequireNextVideoFrame(long handle);

    private native void NativeRequirePreviousVideoFrame(long handle);

    private native void nativeSetDisplayAspect(long handle, boolean keepAspect, int customRation, int index);

    private native void nativeSetPlaySpeed(long handle, float speed);

    private native void nativeRequestVideoThumbnail(long handle, int timestamp, int width, int height, boolean keypoint);

    /**
     * Unlike onEvlaRexEvent, this posts the listener call to the main thread; the listener is
     * checked here but read again when the Runnable runs.
     */
    private void onLoadSubtitleCallback(final boolean result, final String subtitleFile, final String title) {
        if (PatchProxy.proxy(new Object[]{new Byte(result ? (byte) 1 : (byte) 0), subtitleFile, title}, this, patch$Redirect, false, 7827, new Class[]{Boolean.TYPE, String.class, String.class}, Void.TYPE).isSupport) {
            return;
        }
        Log.i(TAG, "onLoadSubtitleCallback res:" + result + " file:" + maskUserInfo(subtitleFile) + " title:" + title);
        if (this.mEventListener != null) {
            this.mHandler.post(new Runnable() {
                public static PatchRedirect patch$Redirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7780, new Class[0], Void.TYPE).isSupport) {
                        return;
                    }
                    EvlaRex.this.mEventListener.onSubtitleLoaded(result, subtitleFile, title);
                }
            });
        }
    }

    private void onDownloadSubtitleCallback(final String mediaFile, final String[] subtitleFiles) {
        if (PatchProxy.proxy(new Object[]{mediaFile, subtitleFiles}, this, patch$Redirect, false, 7826, new Class[]{String.class, String[].class}, Void.TYPE).isSupport) {
            return;
        }
        // The paths are joined, each followed by a space, only for the log line; subtitleFiles
        // must not be null.
        String log = "";
        for (int k = 0; k < subtitleFiles.length; k++) {
            log = log + subtitleFiles[k];
            log = log + " ";
        }
        Log.i(TAG, "onDownloadSubtitleCallback mediaFile:" + mediaFile + " subtileFiles:" + log);
        if (this.mEventListener != null) {
            this.mHandler.post(new Runnable() {
                public static PatchRedirect patch$Redirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 7779, new Class[0], Void.TYPE).isSupport) {
                        return;
                    }
                    EvlaRex.this.mEventListener.onSubtitleDownloaded(mediaFile, subtitleFiles);
                }
            });
        }
    }

    /**
     * stride is the number of pixels per row taken from the buffer length. A 160x90 thumbnail in
     * 14400 ints gives 160; in 15840 ints it gives 176, and setPixels skips the padding. height
     * must be non-zero. The bitmap is built and delivered on the calling thread, and only when a
     * listener is set.
     */
    private void onVideoThumbnailData(final int[] data, final int timestamp, final int width, final int height) {
        if (PatchProxy.proxy(new Object[]{data, Integer.valueOf(timestamp), Integer.valueOf(width), Integer.valueOf(height)}, this, patch$Redirect, false, 7829, new Class[]{int[].class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupport) {
            return;
        }
        int stride = data.length / height;
        Log.i(TAG, "onVideoThumbnailData width:" + width + ",height:" + height + ",stride:" + stride);
        if (this.mEventListener != null) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(data, 0, stride, 0, 0, width, height);
            this.mEventListener.didRequestVideoThumbnail(bitmap, timestamp);
        }
    }

    public static final String TAG = "EvlaRex";
    public static PatchRedirect patch$Redirect;
    /**
     * Kept across pauses and stops; only play with a CompositeVideoView resets it to 100.
     */
    public int mAudioVolume = 100;
    public boolean mAutoAdaptView = false;
    /**
     * Set only by play with a CompositeVideoView.
     */
    public WeakReference<CompositeVideoView> mCompositeVideoView;
    public boolean mDrtMode = false;
    /**
     * Set only by enableDRTMode; weak, so the player does not hold the caller's view or surface.
     */
    public WeakReference<View> mDrtView;
    public WeakReference<Surface> mDrtSurface;
    public EvlaRexEventListener mEventListener;
    public Handler mHandler;
    /**
     * Handle from nativeNewEvlaRex, 0 after dispose; each timer tick checks it before calling
     * native code.
     */
    public long mNativeEvlaRex;
    public String mPath;
    /**
     * Set by pausePlay and cleared by stop; setVolume skips the native call while it is true.
     */
    public boolean mPaused = false;
    /**
     * Non-null only between setupUITimer and stop.
     */
    public Timer mTimer;
    /**
     * Replaced on each successful webdav open and destroyed by dispose.
     */
    public WebDav mWebdav;
    /**
     * Last video size from onVideoHeader, 0 after stop; a non-zero product allows DRT re-fitting.
     */
    public int mVideoHeight = 0;
    public int mVideoWidth = 0;
}
