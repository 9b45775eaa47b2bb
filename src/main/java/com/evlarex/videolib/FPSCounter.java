/*
 * Counts calls to incCounter in windows lasting just over one second. When a window ends, its
 * count is appended to mStat and a new window begins. toString joins the stored counts with
 * trailing commas, for example "30,29,".
 */
package com.evlarex.videolib;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class FPSCounter {
    public ArrayList<Integer> mStat = new ArrayList<>();
    public int mFPS;
    public long mLastSeconds;
    public FPSCounter(){
    }
    public void clear() {
        mStat.clear();
    }

    public void incCounter() {
        long secs = System.currentTimeMillis();
        // The first call starts the window at the current time.
        if (mLastSeconds == 0) {
            mLastSeconds = secs;
        }
        mFPS += 1;
        if (mLastSeconds + 1000 < secs) {
            mStat.add(mFPS);
            mFPS = 0;
            mLastSeconds = secs;
        }
    }

    public int size() {
        return mStat.size();
    }

    @NonNull
    @Override
    public String toString() {
        String ret = "";
        for (Integer fps : mStat) {
            ret += fps + ",";
        }
        return ret;
    }
}
