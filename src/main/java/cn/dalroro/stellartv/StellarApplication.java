package cn.dalroro.stellartv;

import android.app.Application;

import cn.dalroro.stellarPlayer.tv.BuildConfig;
import cn.dalroro.university.lib.launch.TribeLauncherActivity;

import com.dranorex.AppInitManager;
import com.dranorex.DYBaseApplication;
import com.evmeto.module.base.SoraActivity;

/**
 * The app's Application: an activity opened before the launcher sends the user to the launcher,
 * and the start-up tasks run once the user has accepted the consent dialog.
 */
public class StellarApplication extends DYBaseApplication {

    @Override
    public Application createApplication() {
        return this;
    }

    @Override
    public void initComponents() {
        SoraActivity.setJumpToLaunchListener(TribeLauncherActivity::launch);
        AppInitManager.getInstance().init();
    }

    @Override
    public String getChannelName() {
        return "official";
    }

    @Override
    public boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }

    @Override
    public void onAppCreate() {
        initComponents();
    }
}
