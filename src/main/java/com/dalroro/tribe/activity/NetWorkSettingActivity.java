/*
 * Checks the network in two steps each time diagnose runs, which happens on first load and on
 * every retry press. The connection line is read at once from ConnectivityManager. The server line
 * first shows a checking text, then a HEAD request to the server root is sent asynchronously and
 * its outcome is posted back through show. The pending field holds the one request whose result
 * may be shown: a new diagnosis or onDestroy cancels it, and show drops any result from another
 * call.
 */
package com.dalroro.tribe.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.tribe.lib.util.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络诊断: shows whether the device has a network connection (and of which kind) and whether the
 * app's server (DYHostAPI.stellarApiUrl) answers, with the time it took; "重新诊断" checks again.
 */
public class NetWorkSettingActivity extends BaseActivity {

    private TextView connectionText;
    private TextView serverText;
    /**
     * The latest request; show compares against it, so a slower earlier request can't overwrite a
     * newer result.
     */
    private Call pending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tribe_activity_network_diagnose);
        setToolbarName(getString(R.string.tribe_network_diagnose_title));
    }

    @Override
    public void initView() {
        connectionText = findViewById(R.id.tribe_network_connection);
        serverText = findViewById(R.id.tribe_network_server);
        findViewById(R.id.tribe_network_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diagnose();
            }
        });
    }

    @Override
    public void loadData() {
        diagnose();
    }

    /**
     * Needs initView to have run first, since it writes to both text views.
     */
    private void diagnose() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        connectionText.setText(connected
                ? getString(R.string.tribe_network_connected, String.valueOf(info.getTypeName()))
                : getString(R.string.tribe_network_disconnected));
        serverText.setText(R.string.tribe_network_server_checking);
        if (pending != null) {
            pending.cancel();
        }
        // A copy of the shared client with 5-second connect and read timeouts and no cache, so the
        // reply can't come from a cached response and a silent server fails after about five
        // seconds.
        OkHttpClient client = ServiceGenerator.getClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).cache(null).build();
        final long start = System.currentTimeMillis();
        pending = client.newCall(new Request.Builder().url(DYHostAPI.stellarApiUrl + "/").head().build());
        pending.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(call, getString(R.string.tribe_network_server_failed));
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                show(call, getString(R.string.tribe_network_server_ok, System.currentTimeMillis() - start));
            }
        });
    }

    private void show(final Call call, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // OkHttp calls back on its own threads, so the text is set on the UI thread. A
                // call cancelled by a newer diagnosis still reports failure here, and it is
                // dropped because it is no longer pending.
                if (call == pending && !isFinishing()) {
                    serverText.setText(text);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (pending != null) {
            pending.cancel();
        }
        super.onDestroy();
    }
}
