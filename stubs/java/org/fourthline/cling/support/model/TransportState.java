package org.fourthline.cling.support.model;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.support.model.TransportState (not served): the
 * AVTransport states the code uses; the value is the state's UPnP name.
 */
public enum TransportState {
    STOPPED,
    PLAYING,
    PAUSED_PLAYBACK;

    public String getValue() {
        return name();
    }
}
