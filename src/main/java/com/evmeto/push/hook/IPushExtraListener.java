package com.evmeto.push.hook;

import com.evmeto.push.model.Message;

/**
 * Lets a module add its extra to the push registration and take the push messages meant for it.
 */
public interface IPushExtraListener {

    String getPushExtra();

    /**
     * Returns true when the message was meant for this listener and has been handled.
     */
    boolean handleUploadMessage(Message message);
}
