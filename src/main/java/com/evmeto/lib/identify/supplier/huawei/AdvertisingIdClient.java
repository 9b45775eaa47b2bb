package com.evmeto.lib.identify.supplier.huawei;

import android.content.Context;

import java.io.IOException;

/**
 * Huawei's advertising id (OAID) lookup. The id comes from Huawei's system service through its
 * vendor SDK, which can't be had here, so the lookup answers as on a device without that service:
 * it throws, and the supplier reports the failure through its callback.
 */
public final class AdvertisingIdClient {

    public static final class Info {
        public final String advertisingId;
        public final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Huawei OAID service not available");
    }
}
