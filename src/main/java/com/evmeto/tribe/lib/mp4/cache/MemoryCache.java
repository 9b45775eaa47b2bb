package com.evmeto.tribe.lib.mp4.cache;

import android.content.Context;

import com.evmeto.tribe.lib.mp4.load.PlayerResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The loaded responses in the order they arrived, and the one that is current. Responses are taken
 * in turn: after the last comes the first again.
 */
public class MemoryCache {

    public interface OnListAddListener {
        /**
         * A response was added and can be shown.
         */
        void onResponseShown(PlayerResponse response);
    }

    public final List<PlayerResponse> responses = new ArrayList<>();

    public PlayerResponse current;

    /**
     * Where current stood in the list, so that after current is removed, the response that took
     * its place is the next one.
     */
    public int currentIndex = -1;

    public OnListAddListener onListAddListener;

    public void setOnListAddListener(OnListAddListener listener) {
        this.onListAddListener = listener;
    }

    /**
     * A response already held is not added twice, but the listener is told again.
     */
    public void add(PlayerResponse response) {
        if (response == null) {
            return;
        }
        if (!responses.contains(response)) {
            responses.add(response);
        }
        if (onListAddListener != null) {
            onListAddListener.onResponseShown(response);
        }
    }

    public void remove(PlayerResponse response) {
        int index = responses.indexOf(response);
        if (responses.remove(response) && index < currentIndex) {
            currentIndex--;
        }
    }

    public PlayerResponse getCurrent() {
        return current;
    }

    public void setCurrent(PlayerResponse response) {
        current = response;
        currentIndex = response == null ? -1 : responses.indexOf(response);
    }

    /**
     * The response after the given one, wrapping round to the first; the given one itself when it
     * is the only one. For a removed current response, the one that took its place. Null for
     * null, for an unknown response or when nothing is held.
     */
    public PlayerResponse getNext(PlayerResponse response) {
        if (response == null || responses.isEmpty()) {
            return null;
        }
        int index = responses.indexOf(response);
        if (index >= 0) {
            return responses.get((index + 1) % responses.size());
        }
        if (response == current && currentIndex >= 0) {
            return responses.get(currentIndex % responses.size());
        }
        return null;
    }

    /**
     * Makes the next response current and returns it.
     */
    public PlayerResponse moveToNext() {
        setCurrent(getNext(current));
        return current;
    }

    /**
     * A copy, so callers may change the cache while they go through it.
     */
    public List<PlayerResponse> getResponses() {
        return new ArrayList<>(responses);
    }

    /**
     * Drops the responses loaded for the context (all of them for the application context), and
     * current with them.
     */
    public void clearMemory(Context context) {
        boolean all = context == null || context == context.getApplicationContext();
        Iterator<PlayerResponse> iterator = responses.iterator();
        while (iterator.hasNext()) {
            PlayerResponse response = iterator.next();
            if (all || response.getContext() == context) {
                iterator.remove();
            }
        }
        if (current != null && !responses.contains(current)) {
            setCurrent(null);
        }
    }
}
