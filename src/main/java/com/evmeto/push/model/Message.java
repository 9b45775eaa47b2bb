/*
 * The push message model that IPushExtraListener handlers receive; msgType tells its kind.
 */
package com.evmeto.push.model;

/**
 * A push message.
 */
public class Message {

    public String msgType;

    public String getMsgType() {
        return msgType;
    }
}
