package org.fourthline.cling.model;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.model.ModelUtil (not served): the time
 * formatting the code calls.
 */
public class ModelUtil {

    /**
     * Seconds as "HH:MM:SS", each field padded to two digits (hours may grow past two).
     */
    public static String toTimeString(long seconds) {
        long hours = seconds / 3600;
        long remainder = seconds % 3600;
        long minutes = remainder / 60;
        long secs = remainder % 60;
        return (hours < 10 ? "0" : "") + hours + ":"
                + (minutes < 10 ? "0" : "") + minutes + ":"
                + (secs < 10 ? "0" : "") + secs;
    }
}
