/*
 * Tests push and icon ads started through Main against a local StubAdServer, which answers /push
 * and /icon with JSON that holds a title and a landing URL. With consent given, a push starts
 * AdService; the test runs that service itself, because Robolectric only records started services,
 * and then checks that the notification's content intent opens PUSH_URL. An icon ad must pin a
 * shortcut to ICON_URL. Without consent, neither ad reaches the server. The last test checks that
 * the manifest declares BootReceiver and that a boot after the push opt-in starts AdService again.
 */
package com.evdador.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import com.evdador.stubs.ShadowAdvertisingIdClient;
import com.evdador.stubs.StubAdServer;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** Push and icon ads through Main, and the restart after a reboot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class PushIconTest {

    /**
     * These URLs are only compared with the intents the SDK builds; no test opens them.
     */
    private static final String PUSH_URL = "http://127.0.0.1/push-landing";
    private static final String ICON_URL = "http://127.0.0.1/icon-landing";

    private final StubAdServer server = new StubAdServer();
    private final SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The JSON bodies are built by hand, with escaped quotes around each value.
        server.answer("/push", "application/json",
                "{\"title\":\"Push title\",\"text\":\"Push text\",\"url\":\"" + PUSH_URL + "\"}");
        server.answer("/icon", "application/json", "{\"title\":\"Icon title\",\"url\":\"" + ICON_URL + "\"}");
        app = SdkTestSupport.wireHost(server.baseUrl());
        shadowApp = Shadows.shadowOf(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // AdConfig and AdCacheStore hold static state that would otherwise leak into the next test
        // class.
        AdConfig.setServerUrl(null);
        AdCacheStore.setEulaShowing(false);
    }

    /** Runs the service that the SDK asked to start, as the system would. */
    private void runStartedService(Intent started) {
        // Creates the service from the recorded Intent and delivers a first start command (flags
        // 0, startId 1).
        Robolectric.buildService(AdService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void pushAdAfterConsentPostsANotificationThatOpensTheAd() {
        Main main = SdkTestSupport.startMain(true, listener);

        main.startPushAd();
        // Takes the Intent of the service the SDK asked to start.
        Intent started = shadowApp.getNextStartedService();
        assertNotNull("AdService is started", started);
        assertEquals(AdService.class.getName(), started.getComponent().getClassName());
        runStartedService(started);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted only after the /push fetch finishes on a background thread,
        // so the test waits for it.
        SdkTestSupport.runUntil(() -> !Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(1, server.hits("/push"));
        List<Notification> notifications = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        // The saved Intent is the one inside the notification's PendingIntent.
        Intent open = Shadows.shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(PUSH_URL, open.getDataString());
        // A push that works must not call the ad listener; the message lists any events on
        // failure.
        assertTrue(listener.events.toString(), listener.events.isEmpty());
    }

    @Test
    public void iconAdAfterConsentAddsAShortcutToTheAd() {
        Main main = SdkTestSupport.startMain(true, listener);

        main.startIconAd();

        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // The shortcut is pinned after the /icon fetch, so the test waits for it.
        SdkTestSupport.runUntil(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        assertEquals(1, server.hits("/icon"));
        ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Icon title", String.valueOf(shortcut.getShortLabel()));
        assertEquals(Intent.ACTION_VIEW, shortcut.getIntent().getAction());
        assertEquals(ICON_URL, shortcut.getIntent().getDataString());
    }

    @Test
    public void beforeConsentPushAndIconDoNothing() throws Exception {
        Main main = SdkTestSupport.startMain(false, listener);
        // Drops services recorded during startup, so that only a service started by push or icon
        // would count.
        shadowApp.clearStartedServices();

        main.startPushAd();
        main.startIconAd();
        // Give a wrongly started request time to reach the stand-in.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        // Validation without consent must start an Activity that asks for it.
        assertNotNull("validation asked for consent", shadowApp.getNextStartedActivity());
        assertNull(shadowApp.getNextStartedService());
        assertEquals(0, server.hits("/push"));
        assertEquals(0, server.hits("/icon"));
        assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }

    @Test
    public void bootCompletedWithPushOptedInStartsAdService() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        boolean declared = false;
        // Resolves the boot broadcast against the manifest; the flag turns true if any receiver is
        // BootReceiver.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            declared |= BootReceiver.class.getName().equals(info.activityInfo.name);
        }
        assertTrue("the manifest registers BootReceiver for BOOT_COMPLETED", declared);

        Main main = SdkTestSupport.startMain(true, listener);
        main.startPushAd();  // stores the push opt-in
        // Cleared so the check below sees only the service that the boot starts.
        shadowApp.clearStartedServices();

        // Calls onReceive directly instead of sending a broadcast.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowApp.getNextStartedService();
        assertNotNull("AdService is started after the reboot", started);
        assertEquals(AdService.class.getName(), started.getComponent().getClassName());
        // Only the push was opted in, so the boot must not fetch an icon.
        assertFalse("the icon was not opted in", server.hits("/icon") > 0);
    }
}
