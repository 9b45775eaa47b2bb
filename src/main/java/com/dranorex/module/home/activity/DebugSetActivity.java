/*
 * Debug screen that shows login state and build time and edits three values in the "DebugSp"
 * preferences: the run environment under "run_mode", the mini-program environment under
 * "weixin_applets" and an IM chat flag under "im_chat_switch". onCreate sets the radio buttons and
 * the switch from the stored values before it attaches any listener, so the initial selection
 * writes nothing. Each listener saves its value with apply(). Every change except the mini-program
 * trunk and live choices then ends the process with System.exit(0) after a short delay, leaving
 * the user to reopen the app.
 */
package com.dranorex.module.home.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.home.R;
import com.evmeto.sdk.user.UserInfoManager;
import com.evmeto.sdk.user.UserKit;
import com.umeng.socialize.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Function:环境配置
 */
public class DebugSetActivity extends AppCompatActivity {


    public static PatchRedirect patchRedirect;
    /**
     * 环境配置Radio
     */
    public RadioGroup devEnvironmentGroup;

    /**
     * 微信小程序使用环境Radio
     */
    public RadioGroup weixinAppletsGroup;


    public static final String debugEnvironmentKey = "DEBUG_ENVIRONMENTAL";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the proxy handles the call, even super.onCreate and setContentView are skipped.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, patchRedirect, false, 492, new Class[]{Bundle.class}, Void.TYPE).isSupport) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_set);
        devEnvironmentGroup = findViewById(R.id.change_dev_environment_group);

        weixinAppletsGroup = findViewById(R.id.change_weixin_applets_group);

        TextView login_state = findViewById(R.id.test_login_state);
        // Read once at creation, so the label does not follow later login changes while the screen
        // is open.
        login_state.setText(UserInfoManager.getInstance().isLoggedIn() ? "已登录" : "未登录");

        // Opened through DYEnvConfig.application rather than this activity. The same sp object is
        // captured by all three listeners below.
        SharedPreferences sp = DYEnvConfig.application.getSharedPreferences("DebugSp", Context.MODE_PRIVATE);
        // A missing value defaults to 1, which is shown as live. 3 selects trunk, 1 selects live,
        // and any other value, including the 0 the listener writes for release, selects release.
        int environment = sp.getInt("run_mode", 1);
        if (environment == 3) {
            devEnvironmentGroup.check(R.id.trunk);
        } else if (environment == 1) {
            devEnvironmentGroup.check(R.id.live);
        } else {
            devEnvironmentGroup.check(R.id.release);
        }

        // The default 0 selects release, and a stored value outside 0 to 2 leaves no button in
        // this group checked. The codes differ from run_mode: here trunk is 1 and live is 2.
        int weixin_applets = sp.getInt("weixin_applets", 0);
        if (weixin_applets == 0) {
            weixinAppletsGroup.check(R.id.change_weixin_applets_release);
        } else if (weixin_applets == 1){
            weixinAppletsGroup.check(R.id.change_weixin_applets_trunk);
        }else if (weixin_applets == 2){
            weixinAppletsGroup.check(R.id.change_weixin_applets_live);
        }

        weixinAppletsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (PatchProxy.proxy(new Object[]{group, new Integer(checkedId)}, this, patchRedirect, false, 515, new Class[]{RadioGroup.class, Integer.TYPE}, Void.TYPE).isSupport) {
                    return;
                }
                // Only the release choice ends the process. Trunk and live store their code and
                // call Config instead, without exiting.
                if (checkedId == R.id.change_weixin_applets_release) {
                    sp.edit().putInt("weixin_applets", 0).apply();
                    ToastUtils.show("微信小程序切换到正式环境，1秒后关闭APP,再打开即可");
                    // The 1000 ms delay leaves the toast on screen for that long before
                    // System.exit(0) ends the whole process.
                    weixinAppletsGroup.postDelayed(new Runnable() {
                        public static PatchRedirect patchRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 561, new Class[0], Void.TYPE).isSupport) {
                                return;
                            }
                            System.exit(0);
                        }
                    }, 1000);
                } else if (checkedId == R.id.change_weixin_applets_trunk) {
                    sp.edit().putInt("weixin_applets",1).apply();
                    //预览环境
                    Config.setMiniPreView();
                }else if (checkedId == R.id.change_weixin_applets_live){
                    sp.edit().putInt("weixin_applets",2).apply();

                    //测试环境
                    Config.setMiniTest();
                }
            }
        });

        devEnvironmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Starts at 0, so release, or any id other than trunk and live, stores 0, which
                // onCreate reads back as release.
                int currentPosition = 0;
                if (PatchProxy.proxy(new Object[]{radioGroup, new Integer(checkId)}, this, patchRedirect, false, 527, new Class[]{RadioGroup.class, Integer.TYPE}, Void.TYPE).isSupport) {
                    return;
                }
                if (checkId == R.id.trunk) {
                    currentPosition = 3;
                } else if (checkId == R.id.live) {
                    currentPosition = 1;
                }
                // Every change saves the code, logs the user out through UserKit, and then ends
                // the process 500 ms later.
                sp.edit().putInt("run_mode", currentPosition).apply();
                UserKit.logout();
                devEnvironmentGroup.postDelayed(new Runnable() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 505, new Class[0], Void.TYPE).isSupport) {
                            return;
                        }
                        System.exit(0);
                    }
                }, 500);
            }
        });


        Switch sw = findViewById(R.id.im_chat_switch);
        // Defaults to false when the flag was never saved. It is set before the listener is
        // attached, so it triggers no exit.
        sw.setChecked(sp.getBoolean("im_chat_switch",false));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public static PatchRedirect patchRedirect;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (PatchProxy.proxy(new Object[]{buttonView, new Byte(isChecked ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 560, new Class[]{CompoundButton.class, Boolean.TYPE}, Void.TYPE).isSupport) {
                    return;
                }
                // Both branches store isChecked itself, and either direction ends the process
                // after 500 ms.
                if (isChecked) {
                    sp.edit().putBoolean("im_chat_switch", true).apply();
                } else {
                    sp.edit().putBoolean("im_chat_switch", false).apply();
                }
                sw.postDelayed(new Runnable() {
                    public static PatchRedirect patchRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 583, new Class[0], Void.TYPE).isSupport) {
                            return;
                        }
                        System.exit(0);
                    }
                }, 500);
            }
        });

        TextView buildTimeTextView = (TextView) this.findViewById(R.id.build_time);
        // buildTime is read as epoch milliseconds by Date and formatted in the device's default
        // time zone.
        String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.valueOf(DYEnvConfig.buildTime).longValue()));
        buildTimeTextView.setText(timeStr);
    }

}
