package com.evdador.mraid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The set-up after validation and consent (and after a reboot): reads the push, debug and icon
 * opt-ins that Main.startPushAd / startIconAd stored and starts AdService and IconSdkManager again.
 */
final class Starter {

    private final Context context;

    Starter(Context context) {
        this.context = context;
    }

    void start() {
        try {
            // The file and keys are Main's own: the same decoder calls as Main.startPushAd / startIconAd.
            SharedPreferences prefs = context.getSharedPreferences(Main.decodeString(Main.encodedBytes[70], Main.encodedBytes[63], 539), Context.MODE_PRIVATE);
            DeviceInfo.setDebugMode(prefs.getBoolean(Main.decodeString(Main.encodedBytes[248], Main.encodedBytes[10], Main.encodedBytes[63]), DeviceInfo.isDebugMode()));
            boolean push = prefs.getBoolean(Main.decodeString(Main.encodedBytes[70], Main.encodedBytes[7], 544), false);
            boolean icon = prefs.getBoolean(Main.decodeString(Main.encodedBytes[70], Main.encodedBytes[7], 1114), false);
            if (push || icon) {
                HandlerAdListener listener = new HandlerAdListener(new Handler(Looper.getMainLooper()), null);
                if (push) {
                    AdService.start(context, listener);
                }
                if (icon) {
                    IconSdkManager.start(context, listener);
                }
            }
        } catch (Exception ex) {
            Logger.errorWithThrowable("Starter: start failed", ex);
        }
    }
}
