/*
 * Passes an AudioTrack's marker-reached callback to native code, along with the native tracker
 * handle given to the constructor. Periodic notifications are ignored.
 */
package com.evlarex.videolib;

import android.media.AudioTrack;

public class AudioTrackListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    public long mNativeTracker;
    public AudioTrackListener(long t){
        mNativeTracker = t;
    }
    @Override
    public void onMarkerReached(AudioTrack track) {
        notifyMarkerReached(mNativeTracker);
    }
    private native void notifyMarkerReached(long tracker);
    @Override
    public void onPeriodicNotification(AudioTrack track) {

    }
}
