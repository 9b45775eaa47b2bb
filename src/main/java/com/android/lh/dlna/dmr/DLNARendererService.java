package com.android.lh.dlna.dmr;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

/**
 * The renderer (DLNA DMR) the TV runs to receive casts: an Android service, started or bound, that
 * holds the transport state the player reports (setTransportInfoControl) for controllers that ask
 * for it. Binding gives the service itself through RendererServiceBinder.
 *
 * No UPnP stack runs here (Cling isn't served): the renderer is not announced on the network and
 * no controller can reach it.
 */
public class DLNARendererService extends Service {
    private static final String TAG = "DLNARendererService";

    private final IBinder binder = new RendererServiceBinder();
    private TransportInfo transportInfo = new TransportInfo(TransportState.STOPPED);

    public class RendererServiceBinder extends Binder {
        public DLNARendererService getRendererService() {
            return DLNARendererService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "renderer started: no UPnP network here, it is not announced");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The player's state, as the renderer's AVTransport reports it.
     */
    public void setTransportInfoControl(TransportInfo transportInfo) {
        this.transportInfo = transportInfo;
        Log.d(TAG, "transport state " + transportInfo.getCurrentTransportState());
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "renderer stopped");
        super.onDestroy();
    }
}
