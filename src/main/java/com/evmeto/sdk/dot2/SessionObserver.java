/*
 * Keeps a session id made at app start plus a latest id that is replaced when the app returns
 * after more than 30 seconds in the background. onBackground reports leaving, clears expired and
 * schedules timeoutTask. onForeground cancels that task and, if it already ran, makes a new
 * lastSessionId and reports entering. sessionId itself is set once and then kept.
 */
package com.evmeto.sdk.dot2;

import android.os.Handler;

/**
 * Desc： session成立规则：
 *    app启动时生成Session
 *    应用在后台停留超过30秒没回来重新回到前台生成Session
 */
public class SessionObserver implements AppStatusObserver{


    public static final int SESSION_TIMEOUT_MS = 30*1_000;
    //session是否到期
    public boolean expired = false;
    //sessionId
    public String sessionId;
    //最近一次生成的sessionId
    public String lastSessionId;

    //用于计时30秒的延时任务
    public Handler handler = new Handler();
    /**
     * Runs after SESSION_TIMEOUT_MS on the looper of the thread that created handler, unless
     * onForeground removes it first.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            expired = true;
        }
    };

    private String generateSessionId(){
        // Four random digits from 1000 to 9999, followed by the current Unix time in seconds,
        // joined into one decimal string.
        return String.valueOf((int)(Math.random()*9_000)+1000) + System.currentTimeMillis()/1000;
    }

    @Override
    public void onAppStart() {
        if(sessionId == null){//app启动,需要生成session
            // Both ids start out equal; after that, only lastSessionId changes.
            sessionId = lastSessionId = generateSessionId();
        }
    }

    @Override
    public void onForeground() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }

        // A return within 30 s keeps the session. After a 45 s absence the task has already run,
        // so a new id is made. expired stays true until the next onBackground.
        if(expired){
            //更新sessionId
            lastSessionId = generateSessionId();

            StartDot.reportPlayerIn();
        }
    }

    @Override
    public void onBackground() {
        // Reset before the new timeout is scheduled, so only that timeout can mark this absence as
        // expired.
        expired = false;

        StartDot.reportPlayerOut();

        handler.postDelayed(timeoutTask, SESSION_TIMEOUT_MS);
    }

    /**
     * 最近一次生成的session
     */
    public String getLastSessionId() {
        return lastSessionId;
    }

    public String getSessionId() {
        // Covers calls made before onAppStart by creating both ids here.
        if(sessionId == null){//冷启动补救
            sessionId = lastSessionId = generateSessionId();
            return sessionId;
        }
        return sessionId;
    }

}
