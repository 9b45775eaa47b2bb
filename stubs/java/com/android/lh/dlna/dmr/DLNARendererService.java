/*
 * Smallest form of the DLNA cast code's renderer service (com.android.lh.dlna, another developer's
 * area, not in the project's sources): only the member the player calls. It keeps the last
 * transport state the local player reported, which a DLNA controller would read.
 */
package com.android.lh.dlna.dmr;

import org.fourthline.cling.support.model.TransportInfo;

public class DLNARendererService {
    private TransportInfo transportInfo;

    public void setTransportInfoControl(TransportInfo transportInfo) {
        this.transportInfo = transportInfo;
    }
}
