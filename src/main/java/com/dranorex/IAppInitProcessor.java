package com.dranorex;

/**
 * The application's start-up, run from its onCreate once the environment is set.
 */
public interface IAppInitProcessor {

    void onAppCreate();
}
