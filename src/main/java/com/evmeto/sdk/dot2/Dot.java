package com.evmeto.sdk.dot2;

/**
 * One event as it is queued, stored and sent: its JSON text, fixed when the dot is made.
 */
public class Dot {

    public final String dot;

    public Dot(String dot) {
        this.dot = dot;
    }

    public String getDot() {
        return dot;
    }
}
