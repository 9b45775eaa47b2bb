/*
 * Called each time the DYShareApi dialog closes, whether by a pick or a cancel.
 */
package com.evmeto.sdk.share.listener;

public interface DYShareDialogDismissListener {

    void onDismiss();
}
