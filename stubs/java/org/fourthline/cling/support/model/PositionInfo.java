package org.fourthline.cling.support.model;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.support.model.PositionInfo (not served): a
 * renderer's track duration and play position, as "HH:MM:SS" strings. A new one holds Cling's
 * defaults, all "00:00:00".
 */
public class PositionInfo {

    private final String trackDuration = "00:00:00";
    private final String relTime = "00:00:00";
    private final String absTime = "00:00:00";

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getRelTime() {
        return relTime;
    }

    public String getAbsTime() {
        return absTime;
    }
}
