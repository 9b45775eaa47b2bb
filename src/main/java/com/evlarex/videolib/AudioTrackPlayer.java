/*
 * Wraps an Android AudioTrack in streaming mode. init builds the track from a channel count, a
 * sample rate and a format code, and play, write, setVolume, stop and destroy then drive that
 * track. Each method catches any exception, logs it and reports failure through its return value
 * rather than throwing. write keeps a running count of frames and moves the track's notification
 * marker to it, so the marker follows the end of the queued audio.
 */
package com.evlarex.videolib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class AudioTrackPlayer {
    public AudioTrackListener mListener;
    public AudioTrack mTrack;
    /**
     * Sample-format codes that init accepts; any other value is treated as 16-bit PCM.
     */
    public static final int AUDIO_FORMAT_INT8 = 0;
    public static final int AUDIO_FORMAT_INT16 = 1;
    public static final int AUDIO_FORMAT_FLOAT = 4;
    /**
     * Bytes in one frame of the track (all its channels), and the frames written to it since init.
     */
    public int mFrameSize = 1;
    public long mFramesWritten;
    public AudioTrackPlayer(){
        Log.e("VideoEngine","new AudioTrackPlayer");
    }
    /**
     * Stops the track, then releases it in a finally, so the track is freed even when stop throws.
     * Any exception, including one from a null track, is only logged.
     */
    public void destroy(){
        Log.i("VideoEngine","AudioTrackPlayer::destroy");
        try {
            try {
                mTrack.stop();
            } finally {
                mTrack.release();
            }
        }catch (Exception e){
            Log.e("VideoEngine","AudioTrackPlayer::destroy fail,err:" + e.getMessage());
        }
    }
    /**
     * Returns true only if the new track reports STATE_INITIALIZED. When it does not, the frame
     * size, counter and listener are still set. An exception from the constructor leaves ret
     * false.
     */
    public boolean init(int channels,int sampleRate,int sampleFormat,int bufferSize,long tracker){
        Log.i("VideoEngine","AudioTrackPlayer::init channel:" + channels +
                ",sampleRate:" + sampleRate+",sampleFormat:" + sampleFormat +",bufSize:" + bufferSize);
        boolean ret = false;
        // Channel counts other than 1 and 2 keep CHANNEL_OUT_DEFAULT.
        int ch = AudioFormat.CHANNEL_OUT_DEFAULT;
        int format;
        switch (channels){
            case 1:
                ch = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                ch = AudioFormat.CHANNEL_OUT_STEREO;
                break;
        }
        switch (sampleFormat){
            case AUDIO_FORMAT_INT8:
                format = AudioFormat.ENCODING_PCM_8BIT;
                break;
            case AUDIO_FORMAT_INT16:
                format = AudioFormat.ENCODING_PCM_16BIT;
                break;
            case AUDIO_FORMAT_FLOAT:
                format = AudioFormat.ENCODING_PCM_FLOAT;
                break;
            default:
                format = AudioFormat.ENCODING_PCM_16BIT;
        }
        try {
            int min_buf_size = AudioTrack.getMinBufferSize(sampleRate,ch,format);
            Log.i("VideoEngine","AudioTrackPlayer min buffer size:" + min_buf_size + " provided size:" + bufferSize);
            int buf_size = bufferSize;
            // The buffer is never smaller than the platform minimum: asking for 4096 bytes when
            // the minimum is 7680 gives 7680.
            if(bufferSize < min_buf_size)
                buf_size = min_buf_size;

            mTrack = new AudioTrack(AudioManager.STREAM_MUSIC,sampleRate,ch,format,buf_size,AudioTrack.MODE_STREAM);
            if(mTrack.getState() == AudioTrack.STATE_INITIALIZED){
                ret = true;
            }
            // Bytes per sample are 1 for 8-bit, 4 for float and 2 otherwise, multiplied by the
            // track's own channel count. For example, 16-bit stereo gives 2 × 2 = 4.
            mFrameSize = mTrack.getChannelCount() * (format == AudioFormat.ENCODING_PCM_8BIT ? 1 : format == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2);
            mFramesWritten = 0;
            mListener = new AudioTrackListener(tracker);
        }catch (Exception e){
            Log.e("VideoEngine","AudioTrackPlayer::init fail,err:" + e.getMessage());
        }
        return ret;
    }
    public boolean play(){
        boolean ret = false;
        try {
            mTrack.play();
            ret = true;
        }catch (Exception e){
            Log.e("VideoEngine","AudioTrackPlayer::play fail,err:" + e.getMessage());
        }
        return ret;
    }
    /**
     * API 21 and later use setVolume; older levels apply the same gain to both stereo channels.
     * Returns the track's status code, or 0 after an exception.
     */
    public int setVolume(float gain){
        int ret = 0;
        try {
            if(Build.VERSION.SDK_INT >= 21){
                ret = mTrack.setVolume(gain);
            }else {
                ret = mTrack.setStereoVolume(gain,gain);
            }
        }catch (Exception e){
            Log.e("VideoEngine","AudioTrackPlayer::setVolume fail,err:" + e.getMessage());
        }
        return ret;
    }
    /**
     * Returns false if stop throws, for example when there is no track.
     */
    public boolean stop(){
        boolean ret = false;
        try {
            mTrack.stop();
            ret = true;
        }catch (Exception e){
            Log.e("VideoEngine","AudioTrackPlayer::play fail,err:" + e.getMessage());
        }
        return ret;
    }
    /**
     * Returns the byte count from AudioTrack.write, or 0 after an exception. The frame count grows
     * by the requested size divided by the frame size, so any partial frame is dropped.
     */
    public int write(byte[] data,int offset,int size){
        int ret = 0;
        try {
            ret = mTrack.write(data,offset,size);
            // The marker is in frames from the start of the track: it is moved to the end of all
            // that has been written, e.g. two writes of 4096 bytes of 16-bit stereo give 2048.
            mFramesWritten += size / mFrameSize;
            mTrack.setNotificationMarkerPosition((int) mFramesWritten);
        }catch (Exception e){
            Log.e("VideoEngine","AudioTrackPlayer::write fail,err:" + e.getMessage());
        }
        return ret;
    }
}
