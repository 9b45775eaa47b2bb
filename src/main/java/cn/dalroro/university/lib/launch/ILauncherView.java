/*
 * View contract the launcher presenter drives: consent dialog, closing, and choosing the main,
 * university or external page.
 */
package cn.dalroro.university.lib.launch;

import android.content.Context;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.module.base.mvp.MvpView;

public interface ILauncherView extends MvpView {
    public static PatchRedirect patchRedirect = null;
    void showSplash();

    void close();

    void showPermissionDialog();

    Context getContext();

    void showMainPage();

    void showUniversityPage();

    void showExternalPage();
}
