package org.fourthline.cling.support.model;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.support.model.PositionInfo (not served): a
 * renderer's track duration and play position, as "HH:MM:SS" strings.
 */
public class PositionInfo {

    private final String trackDuration;
    private final String relTime;
    private final String absTime;

    public PositionInfo(String trackDuration, String relTime, String absTime) {
        this.trackDuration = trackDuration;
        this.relTime = relTime;
        this.absTime = absTime;
    }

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
