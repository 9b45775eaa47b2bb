/*
 * Stand-in for Cling's org.fourthline.cling.support.model.TransportInfo (Cling is not served):
 * a renderer's transport state; only what the app calls.
 */
package org.fourthline.cling.support.model;

public class TransportInfo {
    private final TransportState currentTransportState;

    public TransportInfo(TransportState currentTransportState) {
        this.currentTransportState = currentTransportState;
    }

    public TransportState getCurrentTransportState() {
        return currentTransportState;
    }
}
