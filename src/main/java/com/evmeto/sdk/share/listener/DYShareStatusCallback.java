/*
 * Receives the outcomes of DYShareApi.share, each tagged with the channel taken from the shared
 * bean.
 */
package com.evmeto.sdk.share.listener;

import com.evmeto.sdk.share.model.DYShareType;

/**
 * How a share ended.
 */
public interface DYShareStatusCallback {

    void onShareSuccess(DYShareType dyShareType);

    void onShareFailed(DYShareType dyShareType, String msg);

    void onShareCancel(DYShareType dyShareType);
}
