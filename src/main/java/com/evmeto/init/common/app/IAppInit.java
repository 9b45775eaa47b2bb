package com.evmeto.init.common.app;

import android.app.Application;

/**
 * One start-up task, run by AppInitTask in its stage.
 */
public interface IAppInit {

    void init(Application application);
}
