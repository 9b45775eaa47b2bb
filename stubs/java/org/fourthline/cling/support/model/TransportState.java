/*
 * Stand-in for Cling's org.fourthline.cling.support.model.TransportState (Cling is not served):
 * the UPnP AVTransport states, each with its wire value; only what the app calls.
 */
package org.fourthline.cling.support.model;

public enum TransportState {
    STOPPED("STOPPED"),
    PLAYING("PLAYING"),
    TRANSITIONING("TRANSITIONING"),
    PAUSED_PLAYBACK("PAUSED_PLAYBACK"),
    PAUSED_RECORDING("PAUSED_RECORDING"),
    RECORDING("RECORDING"),
    NO_MEDIA_PRESENT("NO_MEDIA_PRESENT");

    private final String value;

    TransportState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
