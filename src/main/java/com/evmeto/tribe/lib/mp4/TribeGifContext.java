package com.evmeto.tribe.lib.mp4;

import android.content.Context;

import com.evmeto.tribe.lib.mp4.load.Engine;

/**
 * The application context TribeGif was built with and the engine that loads and plays its requests.
 */
public class TribeGifContext {

    public final Context context;

    public final Engine engine;

    public TribeGifContext(Context context, Engine engine) {
        this.context = context;
        this.engine = engine;
    }

    public Engine getEngine() {
        return engine;
    }
}
