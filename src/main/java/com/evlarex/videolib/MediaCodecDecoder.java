/*
 * Drives an Android MediaCodec video decoder that renders onto a Surface. sendPacket feeds one
 * compressed packet with its timestamp, and receiveFrame releases one decoded frame to the surface
 * and records its timestamp. Below API 21 the code polls the codec synchronously. From API 21,
 * codec callbacks queue free buffer indices in two lists, which those methods drain under this
 * object's lock. From API 23, the callbacks run on a dedicated handler thread that also counts
 * rendered frames. Errors reported by a callback are kept in mErrorCode and come back as the
 * return value of sendPacket.
 */
package com.evlarex.videolib;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MediaCodecDecoder {
    /**
     * Format key under which initDecoder passes the extra data bytes to the codec.
     */
    public static String KEY_EXTRA_DATA = "csd-0";

    public static String TAG = "VideoEngine";
    public FPSCounter  mRenderStat;

    /**
     * When false, receiveFrame returns decoded frames to the codec without drawing them.
     */
    public boolean mRenderFrame = true;
    public Surface mSurface;
    public MediaCodec mDecoder;
    /**
     * Presentation time in microseconds of the last frame that receiveFrame released.
     */
    public long mCurrentPts;

    /**
     * An output buffer index paired with its BufferInfo, held until receiveFrame takes it.
     */
    public static class OutputBuffer{
        public int index;
        public MediaCodec.BufferInfo bufferInfo;
    };

    /**
     * Null below API 21, which is how receiveFrame and sendPacket choose between polling and
     * draining these lists. Both lists are accessed only while holding this decoder's monitor.
     */
    public ArrayList<Integer> mInputBufferList;
    public ArrayList<OutputBuffer> mOutputBufferList;

    /**
     * Its methods run on a thread other than the caller's, so list updates lock the outer decoder
     * to match sendPacket, receiveFrame and flush.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public class DecoderCallback extends MediaCodec.Callback{
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            synchronized (MediaCodecDecoder.this) {
                mInputBufferList.add(index);
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            OutputBuffer out = new OutputBuffer();
            out.index = index;
            out.bufferInfo = info;
            synchronized (MediaCodecDecoder.this) {
                mOutputBufferList.add(out);
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            // A recoverable error keeps the codec's own error code. An unrecoverable error, or any
            // error before API 23 where recoverability cannot be queried, becomes -10000, which
            // sendPacket returns to its caller.
            if(Build.VERSION.SDK_INT >= 23) {
                Log.e(TAG, "onError:" + e.getMessage() + " recoverable:" + e.isRecoverable());
                mErrorCode = e.getErrorCode();
                if(!e.isRecoverable()){
                    mErrorCode = -10000;
                }
            }
            else {
                Log.e(TAG, "onError:" + e.getMessage());
                mErrorCode = -10000;
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            Log.e(TAG, "onOutputFormatChanged:" + format.toString());
            // Marks the codec as having produced output, so flush stops being a no-op.
            mAsyncFormatGot = true;
        }
    };

    public boolean mAsyncFormatGot;
    public DecoderCallback mDecoderCallback;
    public int mErrorCode;
    public Handler mHandler;
    public HandlerThread mHandlerThread;
    public int mRotation = 0;

    /**
     * Stops and releases the codec. With clear set, it first paints the surface black once through
     * a temporary GLES 2 context. That context is created on a new thread, and join blocks until
     * the painting is done.
     */
    public void destroyDecoder(boolean clear){
        Log.e(TAG,"destroyDecoder:" + toString());
        if(mHandlerThread != null){
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        if(mDecoder != null){
            try {
                mDecoder.stop();
                if (clear) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            EGLContextBuilder builder = new EGLContextBuilder();
                            if (builder.setupGLContext(2, mSurface)) {
                                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                builder.swapBuffer();
                            }
                            builder.destroy();
                        }
                    });
                    thread.start();
                    thread.join();
                }
            } catch (Exception e) {
                Log.e(TAG, "decoder stop exception");
                e.printStackTrace();
            }
            // Runs even if stop or the clearing thread threw, so the codec is always released when
            // one exists.
            mDecoder.release();
        }
        mDecoder = null;
    }
    public void enableRenderFrame(boolean enabled){
        mRenderFrame = enabled;
        Log.i(TAG,"enableRenderFrame:" + enabled);
    }
    /**
     * Does nothing until the codec reports an output format in callback mode. Otherwise it flushes
     * the codec and discards every queued index, because indices from before the flush are no
     * longer valid.
     */
    public void flush(){
        Log.e(TAG,"flush:" + toString() + " format got:" + mAsyncFormatGot);
        if(!mAsyncFormatGot) return;

        try {
            if(mDecoder != null) {
                mDecoder.flush();
            }
            synchronized (this) {
                Log.e(TAG,"input buffers:" + mInputBufferList.size() + " output buffers:"
                        + mOutputBufferList.size());
                mInputBufferList.clear();
                mOutputBufferList.clear();

                // Callback mode needs start again after flush. Calling it inside the lock means
                // indices from the restarted codec can be added only after the stale lists have
                // been cleared.
                mDecoder.start();
            }
        }catch (Exception e){
            Log.e(TAG,"flush error " + e.getMessage());
        }
    }
    public long getCurrentPts(){
        return mCurrentPts;
    }
    /**
     * Creates and starts a decoder for the given mime type and size on surface. The rotation comes
     * from an earlier setVideoRotation call, so that call must come first. A null ext throws out
     * of the method, while failures in creating or configuring the codec return false. Below API
     * 21 no callback is set. API 21–22 register the callback without a handler. API 23 and later
     * register it on a new "RenderWatchDog" handler thread, together with a rendered-frame
     * listener.
     */
    public boolean initDecoder(String mime, int width, int height, Surface surface, byte[] ext) throws IOException {
        Log.e(TAG,"initDecoder:" + toString() + " extra data size:" + ext.length +
                    " rotation:" + mRotation);

        // True suits polling mode, where no format callback arrives. In callback mode it is set
        // back to false below.
        mAsyncFormatGot = true;
        mErrorCode = 0;
        mSurface = surface;
        try {
            mDecoder = MediaCodec.createDecoderByType(mime);
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
            mediaFormat.setInteger(MediaFormat.KEY_WIDTH, width);
            mediaFormat.setString(MediaFormat.KEY_MIME, mime);
            mediaFormat.setByteBuffer(KEY_EXTRA_DATA, ByteBuffer.wrap(ext));
            mediaFormat.setInteger(MediaFormat.KEY_ROTATION,mRotation);

            if(Build.VERSION.SDK_INT >= 21){
                mInputBufferList = new ArrayList<Integer>();
                mOutputBufferList =  new ArrayList<OutputBuffer>();
                mDecoderCallback = new DecoderCallback();
                mAsyncFormatGot = false;

                if(Build.VERSION.SDK_INT < 23) {
                    mDecoder.setCallback(mDecoderCallback);
                }
            }

            if (Build.VERSION.SDK_INT >= 23) {
                mRenderStat = new FPSCounter();
                mHandlerThread = new HandlerThread("RenderWatchDog");
                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper());
                mDecoder.setCallback(mDecoderCallback,mHandler);
                mDecoder.setOnFrameRenderedListener(new MediaCodec.OnFrameRenderedListener() {
                    @Override
                    public void onFrameRendered(@NonNull MediaCodec codec, long presentationTimeUs, long nanoTime) {
                        mRenderStat.incCounter();
                        // Logs and resets the counts after ten complete windows, which is roughly
                        // every ten seconds.
                        if (mRenderStat.size() >= 10) {
                            Log.e(TAG, "onFrameRendered:" + mRenderStat.toString());
                            mRenderStat.clear();
                        }
                    }
                },mHandler);
            }
            mDecoder.configure(mediaFormat, mSurface, null, 0);
            mDecoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * In polling mode, waits up to 1000 µs for an output buffer. In callback mode, takes the
     * oldest queued one. Returns the buffer index, or a negative value when none is ready; polling
     * can also pass through MediaCodec's negative INFO codes.
     */
    public int receiveFrame(){
        int id = -1;
        MediaCodec.BufferInfo info = null;
        if(mOutputBufferList == null) {
            try {
                info = new MediaCodec.BufferInfo();
                id = mDecoder.dequeueOutputBuffer(info, 1000);
            } catch (Exception e) {
                Log.e(TAG, "dequeueOutputBuffer exception");
            }
        }
        else{
            synchronized (MediaCodecDecoder.this){
                if(mOutputBufferList.size() > 0){
                    OutputBuffer outputBuffer = mOutputBufferList.get(0);
                    mOutputBufferList.remove(0);

                    id = outputBuffer.index;
                    info = outputBuffer.bufferInfo;
                }
            }
        }

        if(id >= 0){
            try {
                mDecoder.releaseOutputBuffer(id, mRenderFrame);
            }catch (Exception e) {
                Log.e(TAG, "releaseOutputBuffer exception,id:" + id);
            }

            // Set only when a buffer was taken, so mCurrentPts keeps the previous frame's time
            // otherwise.
            mCurrentPts = info.presentationTimeUs;
        }
        return id;
    }
    /**
     * In polling mode, waits up to 5000 µs for an input buffer. In callback mode, takes the oldest
     * free one, and if none is free it sleeps 1 ms and returns -1, or the stored error code if one
     * is set. Returns the index used, or -10000 if copying the data or queueing it throws.
     */
    public int sendPacket(byte[] data,long pts){
        int id = -1;
        if(mInputBufferList == null) {
            try {
                id = mDecoder.dequeueInputBuffer(5000);
            } catch (Exception e) {
                Log.e(TAG, "dequeueInputBuffer exception");
            }
        }
        else{
            synchronized (MediaCodecDecoder.this){
                if(mInputBufferList.size() > 0){
                    id = mInputBufferList.get(0);
                    mInputBufferList.remove(0);
                }
            }
            if(id < 0){
                if(mErrorCode != 0){
                    id = mErrorCode;
                }

                try {
                    Thread.sleep(1);
                }catch (Exception e){

                }
                return id;
            }
        }

        if(id >= 0){
            try {
                ByteBuffer inputBuffer = null;
                if(Build.VERSION.SDK_INT >= 21){
                    inputBuffer = mDecoder.getInputBuffer(id);
                }
                else{
                    ByteBuffer[] buffers = mDecoder.getInputBuffers();
                    inputBuffer = buffers[id];
                }
                // The whole packet is copied from offset 0, and the queued size is data.length.
                inputBuffer.put(data, 0, data.length);
                mDecoder.queueInputBuffer(id, 0, data.length, pts, 0);
            }catch (Exception e){
                Log.e(TAG, "queueInputBuffer exception idx:" + id);
                id = -10000;
            }
        }
        return id;
    }
    /**
     * Only API 23 and later can switch surfaces without reconfiguring. Returns 0 on success and -1
     * otherwise. mSurface changes only on success, so destroyDecoder clears the surface currently
     * in use.
     */
    public int setOutputSurface(Surface surface){
        int ret = -1;
        if(mDecoder != null){
            if(Build.VERSION.SDK_INT >= 23){
                try {
                    mDecoder.setOutputSurface(surface);
                    mSurface = surface;
                    ret = 0;
                    Log.e(TAG,"setOutputSurface success");
                }catch (Exception e){
                    Log.e(TAG,"setOutputSurface fail");
                    e.printStackTrace();
                }
            }else{
                Log.e(TAG,"setOutputSurface api:" + android.os.Build.VERSION.SDK_INT+
                        "not support");
            }
        }
        return ret;
    }
    /**
     * Takes effect only at the next initDecoder, which writes it into the codec format.
     */
    public void setVideoRotation(int rotation){
        mRotation = rotation;
        Log.e(TAG,"setVideoRotation:" + mRotation);
    }
}
