package com.android.lh.dlna.dmc.control;

import org.fourthline.cling.support.model.TransportState;

/**
 * Listeners of the cast controller (DLNACastManager): the outcome of each action sent to the
 * selected renderer, the answers to info queries, and the renderer's transport state events.
 */
public interface ICastInterface {

    /**
     * Outcome of one action: onSuccess with the action's result, or onFailed with why.
     */
    interface EventListener<T> {
        void onSuccess(T result);

        void onFailed(String message);
    }

    /**
     * A cast (set the media URI on the renderer): the result is the URI cast.
     */
    interface CastEventListener extends EventListener<String> {
    }

    interface PlayEventListener extends EventListener<Void> {
    }

    interface PauseEventListener extends EventListener<Void> {
    }

    interface StopEventListener extends EventListener<Void> {
    }

    /**
     * A seek: the result is the position sought, in milliseconds.
     */
    interface SeekToEventListener extends EventListener<Long> {
    }

    /**
     * Answer to an info query: the info, or null and an error message.
     */
    interface GetInfoListener<T> {
        void onGetInfoResult(T info, String errMsg);
    }

    /**
     * Transport state events the renderer sends to its subscribers.
     */
    interface SubscriptionListener {
        void onSubscriptionTransportStateChanged(TransportState state);
    }
}
