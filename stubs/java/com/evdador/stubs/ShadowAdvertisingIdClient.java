package com.evdador.stubs;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Stands in for the device's Google Play services under Robolectric: a shadow of
 * AdvertisingIdClient that answers with a fixed advertising id (a UUID made once per process)
 * and limit-ad-tracking off. Use it with
 * {@code @Config(shadows = ShadowAdvertisingIdClient.class,
 * instrumentedPackages = "com.google.android.gms.ads.identifier")}.
 */
@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {

    private static final String AD_ID = UUID.randomUUID().toString();

    @Implementation
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(AD_ID, false);
    }
}
