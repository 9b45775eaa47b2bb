package com.evmeto.module.base.event;

/**
 * An event delivered to an activity through SoraActivity.onActivityEvent.
 */
public class ActivityEvent {
}
