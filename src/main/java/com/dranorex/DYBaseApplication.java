/*
 * Base application that fills DYEnvConfig from subclass hooks as soon as the base context is
 * attached, records the launch time, installs MultiDex, and hands start-up to onAppCreate once the
 * static instance is set.
 */
package com.dranorex;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.module.base.utils.FontScaleUtil;
import com.dranorex.appinit.utils.LauncherLog;

public abstract class DYBaseApplication extends MultiDexApplication implements IAppInitProcessor {

    public static DYBaseApplication instance = null;

    public static PatchRedirect patchRedirect = null;

    public static String appName;

    public long attachTime;

    public static DYBaseApplication getInstance() {
        return instance;
    }

    public abstract Application createApplication();

    public abstract void initComponents();

    public abstract String getChannelName();

    public abstract boolean isDebugMode();

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs first in the attach step, so the subclass's createApplication, isDebugMode and
        // getChannelName are called here, before onCreate.
        initEnvConfig();
        this.attachTime = System.currentTimeMillis();
        LauncherLog.startTime = System.currentTimeMillis();
        MultiDex.install(this);
    }

    @Override
    public Resources getResources() {
        return FontScaleUtil.applyFontScale(this, super.getResources());
    }

    public void initEnvConfig() {
        DYEnvConfig.application = createApplication();
        DYEnvConfig.isDebug = isDebugMode();
        DYEnvConfig.channelName = getChannelName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before onAppCreate so getInstance returns this object inside it; before onCreate,
        // getInstance returns null.
        instance = this;
        onAppCreate();
    }
}
