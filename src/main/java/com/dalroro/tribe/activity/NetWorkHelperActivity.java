/*
 * Screen that helps a user whose network fails: it shows the help layout, and its two buttons
 * either open the system's wireless settings or start NetWorkSettingActivity, which checks the
 * connection and the server. bindListeners finds its buttons with findViewById, so it relies on
 * onCreate having set the layout first.
 */
package com.dalroro.tribe.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.tribe.lib.util.R;

/**
 * 网络助手: tips for a failing network, a way to the system's network settings and to the
 * network diagnosis page.
 */
public class NetWorkHelperActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tribe_activity_network_helper);
        setToolbarName(getString(R.string.tribe_network_helper_title));
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.tribe_network_open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Some devices have no activity for the wireless-settings action; catching
                // ActivityNotFoundException turns that case into a toast instead of a crash.
                try {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast(getString(R.string.tribe_network_no_settings));
                }
            }
        });
        findViewById(R.id.tribe_network_open_diagnose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NetWorkHelperActivity.this, NetWorkSettingActivity.class));
            }
        });
    }
}
