package com.evdador.mraid;

import android.app.Activity;
import android.app.Application;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: the host's wiring, a recording listener, and waiting for background work. */
final class SdkTestSupport {

    /** The permissions Validation names in its integration errors. */
    static final String[] DECLARED_PERMISSIONS = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.ACCESS_WIFI_STATE",
            "com.android.launcher.permission.INSTALL_SHORTCUT",
            "android.permission.GET_TASKS"};

    private SdkTestSupport() {
    }

    /** Wires the host as Validation checks it: app id, api key and the declared permissions. */
    static Application wireHost(String serverUrl) {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(DECLARED_PERMISSIONS);
        AdConfig.setAppId(12345);
        AdConfig.setApiKey("test-api-key");
        AdConfig.setServerUrl(serverUrl);
        AdConfig.setCachingEnabled(false);
        AdConfig.setShowErrorDialog(false);
        // Validation keeps the app id and key it accepted in DeviceInfo, which outlives a test.
        DeviceInfo.setAppId(0);
        DeviceInfo.setApiKey(null);
        return app;
    }

    /** new Main on an Activity, as a host builds it, run until validation has enabled the SDK. */
    static Main startMain(boolean consent, AdListener listener) {
        Application app = RuntimeEnvironment.getApplication();
        if (consent) {
            AdCacheStore.setOptinDialogPref(app);
        }
        Main main = new Main(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        runUntil(() -> AdCacheStore.isSDKEnabled(app));
        return main;
    }

    /** Validation's once-per-process flag for the runtime-permission prompt. */
    static void setPermissionPromptShown(boolean shown) throws Exception {
        Field prompted = Validation.class.getDeclaredField("eulaPromptShown");
        prompted.setAccessible(true);
        prompted.set(null, shown);
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Records every callback as one line: its name and arguments. */
    static final class RecordingListener implements AdListener {
        final List<String> events = new ArrayList<>();

        synchronized boolean has(String prefix) {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        private synchronized void add(String event) {
            events.add(event);
        }

        @Override
        public void onAdLoading() {
            add("onAdLoading");
        }

        @Override
        public void onAdLoaded() {
            add("onAdLoaded");
        }

        @Override
        public void onAdClicked() {
            add("onAdClicked");
        }

        @Override
        public void onAdExpanded() {
            add("onAdExpanded");
        }

        @Override
        public void onAdClosed() {
            add("onAdClosed");
        }

        @Override
        public void onError(ErrorType error, String message) {
            add("onError " + error + " " + message);
        }

        @Override
        public void onAdCached(AdConfig.AdType type) {
            add("onAdCached " + type);
        }
    }
}
