package com.evmeto.init.api.app;

/**
 * Told once, when every task of a stage has finished.
 */
public interface ProcessFinishListener {

    void onFinish();
}
