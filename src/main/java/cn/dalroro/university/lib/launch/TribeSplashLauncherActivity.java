/*
 * Subclass that keeps all launcher behaviour unchanged and adds only its own patchRedirect field.
 */
package cn.dalroro.university.lib.launch;

import com.evmeto.lib.huskar.base.PatchRedirect;

public class TribeSplashLauncherActivity extends TribeLauncherActivity {
    public static PatchRedirect patchRedirect;
}
