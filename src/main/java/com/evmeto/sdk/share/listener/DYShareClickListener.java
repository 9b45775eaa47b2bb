package com.evmeto.sdk.share.listener;

import com.evmeto.sdk.share.model.DYShareType;

public interface DYShareClickListener {

    /**
     * @param flag the flag of a DY_CUSTOM entry, null for the others
     */
    void onShareClick(DYShareType dyShareType, String flag);
}
