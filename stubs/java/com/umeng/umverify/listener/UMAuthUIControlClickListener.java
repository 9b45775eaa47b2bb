package com.umeng.umverify.listener;

import android.content.Context;

/**
 * Stand-in for UMeng one-tap verify's login-page click listener (UMAuthUIControlClickListener),
 * part of an outside SDK that isn't rebuilt.
 */
public interface UMAuthUIControlClickListener {

    void onClick(String code, Context context, String jsonString);
}
