package com.evmeto.lib.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly and hands each message to its listener while
 * the owner is alive.
 */
public class DYMagicHandler<T extends DYIMagicHandler> extends Handler {

    public interface MessageListener {
        void onMessage(Message msg);
    }

    private final WeakReference<T> owner;

    private MessageListener messageListener;

    public DYMagicHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.get() != null && messageListener != null) {
            messageListener.onMessage(msg);
        }
    }
}
