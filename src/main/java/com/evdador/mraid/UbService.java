package com.evdador.mraid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service the manifest declares and Validation checks for. Nothing is known of its work:
 * it only reports whether it is running (AdActivity keeps the cached ad data while it is).
 */
public class UbService extends Service {

    private static boolean running = false;

    static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
