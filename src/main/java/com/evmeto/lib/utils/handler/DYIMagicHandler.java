package com.evmeto.lib.utils.handler;

/**
 * Marks an owner of a DYMagicHandler: an activity, fragment, service or view whose messages it
 * handles.
 */
public interface DYIMagicHandler {
}
