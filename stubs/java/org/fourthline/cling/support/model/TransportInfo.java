package org.fourthline.cling.support.model;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.support.model.TransportInfo (not served): a
 * renderer's current transport state.
 */
public class TransportInfo {

    private final TransportState currentTransportState;

    public TransportInfo(TransportState currentTransportState) {
        this.currentTransportState = currentTransportState;
    }

    public TransportState getCurrentTransportState() {
        return currentTransportState;
    }

    @Override
    public String toString() {
        return "(TransportInfo) State: " + currentTransportState;
    }
}
