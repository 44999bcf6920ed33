/*
 * Drives ExampleActivity through the SDK's ad flows under Robolectric, against a StubAdServer on
 * this machine, and prints each host step, callback, screen and the requests the server received.
 * serveAnswers fills the server's answers first. run then starts the host, handles the consent and
 * permission screens, and walks through every full-screen type, cached ads, banner refreshes, the
 * 360 banner, push and icon ads, a boot broadcast and switching the SDK off. The helpers share the
 * app and host fields. They work by popping started activity and service intents from the shadow
 * application, finding views by class name and idling the main looper between steps.
 */
package com.evdador.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evdador.mraid.AdActivity;
import com.evdador.mraid.AdConfig;
import com.evdador.mraid.AdService;
import com.evdador.mraid.BannerAnswers;
import com.evdador.mraid.BootReceiver;
import com.evdador.mraid.StubAdInventory;
import com.evdador.stubs.ShadowAdvertisingIdClient;
import com.evdador.stubs.StubAdServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Runs the example host app under Robolectric (the device) against the stand-in ad server, and
 * prints what the host does, each callback, each screen and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class,
        instrumentedPackages = {"com.google.android.gms.ads.identifier", "com.evdador.mraid"})
public class ExampleRun {

    // Only these paths appear in the summary at the end, in this order; a path with no hits is
    // left out.
    private static final String[] SERVER_PATHS = {"/smartwall", "/ol", "/appwall", "/lp", "/rmi", "/video", "/abs",
            "/push", "/icon", "/media/clip.mp4", "/impression", "/track/start", "/track/complete", "/wall", "/landing",
            "/event", "/click"};


    // One server serves the whole run; its base URL reaches the host through the intent extra and
    // goes into every link inside the answers.
    private final StubAdServer server = new StubAdServer();
    private Application app;
    private ExampleActivity host;
    // Set by serveAnswers and used again later as the /abs answer that turns the banner into a
    // video.
    private String vast;

    @Test
    public void run() throws Exception {
        // The server starts before serveAnswers so that baseUrl() is ready for the links; the
        // finally block stops it even when a step throws.
        server.start();
        try {
            serveAnswers();
            app = RuntimeEnvironment.getApplication();
            // The device: the user has granted the permissions the host declares.
            Shadows.shadowOf(app).grantPermissions("android.permission.INTERNET",
                    "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
                    "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.GET_TASKS",
                    "com.android.launcher.permission.INSTALL_SHORTCUT", "android.permission.POST_NOTIFICATIONS");
            // The device's media player: every clip the SDK hands it plays for ten seconds.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));

            say("starts ExampleActivity: AdConfig set, an AdView in its layout, new Main(activity, listener)");
            // The base URL travels as the extra that ExampleActivity.onCreate passes to
            // AdConfig.setServerUrl.
            Intent start = new Intent(app, ExampleActivity.class).putExtra(ExampleActivity.EXTRA_SERVER, server.baseUrl());
            // setup() drives create, start, resume and visible, so the AdView and Main exist when
            // it returns.
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, start).setup();
            host = controller.get();
            // Two seconds of real time for the SDK's background work, with queued main-thread
            // tasks run along the way.
            settle(2000);
            screen(host);

            say("validation done; the SDK asks for consent");
            // Pops started intents until one targets AdActivity; any other intent is printed as an
            // opened address, and null comes back when none is found.
            ActivityController<AdActivity> consent = bringUpStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is accepted only if it is an AlertDialog still on screen; otherwise the
            // run goes on without pressing anything.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                say("accepts the consent dialog");
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            settle(1000);
            close(consent);

            say("starts ExampleActivity again: consent given, new Main(activity, listener)");
            // The second launch only brings the SDK start up again; host still refers to the first
            // activity, whose Main and AdView serve the rest of the run.
            ActivityController<ExampleActivity> again = Robolectric.buildActivity(ExampleActivity.class, start).setup();
            settle(2000);
            ActivityController<AdActivity> ask = bringUpStartedActivity();
            if (ask != null) {
                // Popping this intent keeps later bringUpStartedActivity calls from printing it as
                // an opened address.
                Shadows.shadowOf(app).getNextStartedActivity(); // the system's permission dialog, answered below
                org.robolectric.shadows.ShadowActivity.PermissionsRequest request = Shadows.shadowOf(ask.get()).getLastRequestedPermission();
                System.out.println("  device: AdActivity asks for " + request.requestedPermissions.length + " runtime permissions");
                say("grants them");
                // The shadow app grants the permissions before the result is delivered, so any
                // check made inside onRequestPermissionsResult already sees them; the result array
                // has one GRANTED entry for each requested name.
                Shadows.shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, android.content.pm.PackageManager.PERMISSION_GRANTED);
                ask.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                settle(500);
                close(ask);
            }
            // Only the second activity is torn down; the first stays resumed as the host until the
            // end of run.
            again.pause().stop().destroy();

            // Each type first waits out the cool-down, so that every type gets its own request
            // through.
            for (AdConfig.AdType type : AdConfig.AdType.values()) {
                waitForCoolDown();
                say("startInterstitialAd(" + type + ")");
                host.showAd(type);
                settle(2000);
                String link = server.baseUrl() + "/landing"; // where each web ad's link leads
                // smartwall and video are only shown and closed; every other type loads a web page
                // and gets tapped.
                if (type == AdConfig.AdType.smartwall || type == AdConfig.AdType.video) {
                    showAndClose(bringUpStartedActivity());
                } else {
                    loadAndTap(bringUpStartedActivity(), type == AdConfig.AdType.interstitial ? "mraid://open?url=" + link : link);
                }
            }

            // Caching is switched on just around each of these requests and set back to false
            // afterwards, the value onCreate gave it.
            for (AdConfig.AdType type : new AdConfig.AdType[] {AdConfig.AdType.overlay, AdConfig.AdType.video}) {
                waitForCoolDown();
                say("turns caching on and asks for an ad to keep: " + type);
                AdConfig.setCachingEnabled(true);
                host.showAd(type);
                // Three seconds lets the ad be fetched and kept before showCachedAd asks for it.
                settle(3000);
                say("showCachedAd(" + type + ")");
                host.showCachedAd(type);
                settle(1000);
                // The overlay is closed through its close button by loadAndClose; the video is
                // shown and closed by showAndClose.
                if (type == AdConfig.AdType.overlay) {
                    loadAndClose(bringUpStartedActivity());
                } else {
                    showAndClose(bringUpStartedActivity());
                }
                AdConfig.setCachingEnabled(false);
            }

            String landing = server.baseUrl() + "/landing";
            // Each /abs answer is set before the refresh that should receive it; the last argument
            // is the refresh interval, which showBanner's 2 s clock step matches.
            server.answer("/abs", "application/json", BannerAnswers.plain(server.baseUrl() + "/banner.png", landing, 2));
            say("AdView.loadAd(); the stand-in answers a plain banner, refreshed every 2 s");
            host.loadBanner();
            showBanner(3000);
            tapBanner(landing);
            server.answer("/abs", "application/json",
                    BannerAnswers.richMedia("<a href=\"mraid://open?url=" + landing + "\">Rich media</a>", 2));
            say("the banner refreshes; the stand-in answers a rich-media banner");
            showBanner(2000);
            tapBanner("mraid://open?url=" + landing);
            server.answer("/abs", "application/xml", vast);
            say("the banner refreshes; the stand-in answers a VAST video");
            showBanner(2000);
            // The video banner is not a WebView, so tapBanner clicks the player's first child and
            // never reads the null link.
            tapBanner(null);
            say("the banner refreshes again");
            showBanner(2000);
            say("AdView.stopAd()");
            host.stopBanner();
            settle(500);
            screen(host);

            waitForCoolDown();
            server.answer("/abs", "application/json", BannerAnswers.fullScreen("<p>360 banner</p>"));
            say("start360BannerAd(activity, listener); the stand-in answers a full-screen banner");
            host.start360Banner();
            settle(2000);
            // The whole decor view is searched, not just the AdView, so any WebView added anywhere
            // in the window gets onPageFinished.
            pagesLoad(host.getWindow().getDecorView());
            settle(300);
            screen(host);
            say("remove360BannerAd(activity, listener)");
            host.remove360Banner();
            settle(500);
            screen(host);

            say("startPushAd() and startIconAd()");
            host.startPushAndIconAds();
            // Robolectric only records startService intents, so the AdService ones are created and
            // run here by hand.
            runStartedServices();
            settle(3000);
            // Notifications are read back from the shadow NotificationManager, and each title
            // comes from the "android.title" extra.
            for (android.app.Notification n : Shadows.shadowOf(
                    (android.app.NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications()) {
                System.out.println("  screen: notification \"" + n.extras.getCharSequence("android.title") + "\"");
            }
            printShortcuts();

            say("reboots the device (BOOT_COMPLETED)");
            // The receiver is called directly with a BOOT_COMPLETED intent rather than through a
            // broadcast.
            new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            // peek leaves the intent in the queue, so runStartedServices below still runs it.
            Intent service = Shadows.shadowOf(app).peekNextStartedService();
            System.out.println("  device: started service " + (service == null ? "none" : service.getComponent().getShortClassName()));
            runStartedServices();
            settle(1000);

            say("switches the SDK off and asks for an ad");
            // The cool-down is waited out before this request, as before every other full-screen
            // request in run.
            waitForCoolDown();
            host.enableSdk(false);
            host.showAd(AdConfig.AdType.interstitial);
            settle(500);
            say("switches the SDK on again");
            host.enableSdk(true);

            System.out.println("stand-in ad server received:");
            for (String path : SERVER_PATHS) {
                if (server.hits(path) > 0) {
                    // Only the first request to each path has its parameters printed; app_id,
                    // api_key and session_id are shown only when that request carries app_id.
                    java.util.Map<String, String> params = server.requests(path).get(0);
                    System.out.println("  " + path + ": " + server.hits(path) + " request(s), " + params.size() + " params"
                            + (params.containsKey("app_id") ? ", app_id=" + params.get("app_id") + ", api_key=" + params.get("api_key")
                                    + ", session_id=" + params.get("session_id") : ""));
                }
            }
            // The first activity, the host for the whole run, is torn down last.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    private void serveAnswers() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/vast/inline.xml")) {
            vast = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("http://127.0.0.1", server.baseUrl());
        }
        // /video, /smartwall and /abs all start with the same VAST document; /abs is answered
        // differently later in run.
        server.answer("/video", "application/xml", vast);
        server.answer("/smartwall", "application/xml", vast);
        server.answer("/abs", "application/xml", vast);
        // The clip's bytes are all zeros; the player's 10000 ms length comes from the media info
        // provider set in run, not from these bytes.
        server.serveFile("/media/clip.mp4", "video/mp4", new byte[2048]);
        // Tracking endpoints answer with empty text, which is enough for their hits to be counted.
        for (String path : new String[] {"/impression", "/track/start", "/track/complete", "/track/click"}) {
            server.answer(path, "text/plain", "");
        }
        // The full-screen web ads, from the stand-in's inventory, and the pages they show.
        String base = server.baseUrl();
        // The overlay's arguments are its page, the event address prefix that an event type is
        // appended to, then the impression and click addresses.
        server.answer("/ol", "application/json", StubAdInventory.overlay(
                "<html><body><a href='" + base + "/landing'>Overlay ad</a></body></html>",
                base + "/event?type=", base + "/impression", base + "/click"));
        server.answer("/appwall", "application/json",
                StubAdInventory.appWall(base + "/wall", base + "/impression", base + "/click"));
        server.answer("/lp", "application/json",
                StubAdInventory.landingPage(base + "/landing", base + "/impression", base + "/click"));
        server.answer("/rmi", "application/json", StubAdInventory.richMedia(
                "<a href='mraid://open?url=" + base + "/landing'>Rich media ad</a>"));
        // The wall and landing pages each hold a link back to /landing, so following a link always
        // stays on this server.
        server.answer("/wall", "text/html", "<html><body><a href='" + base + "/landing'>App wall</a></body></html>");
        server.answer("/landing", "text/html", "<html><body><a href='" + base + "/landing'>Landing page</a></body></html>");
        for (String path : new String[] {"/event", "/click"}) {
            server.answer(path, "text/plain", "");
        }
        server.answer("/push", "application/json",
                "{\"title\":\"Push ad\",\"text\":\"Tap to open\",\"url\":\"" + server.baseUrl() + "/landing\"}");
        server.answer("/icon", "application/json",
                "{\"title\":\"Icon ad\",\"url\":\"" + server.baseUrl() + "/landing\"}");
        // The AdChoice icon (a plain grey square) and its opt-out text.
        android.graphics.Bitmap icon = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
        // The icon is a 16 by 16 grey bitmap; PNG is lossless, so the quality value of 100 has no
        // effect on the bytes.
        icon.eraseColor(android.graphics.Color.GRAY);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        icon.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.serveFile("/adchoiceicon", "image/png", png.toByteArray());
        server.answer("/adchoice", "text/html", "<p>Stand-in opt-out text: these ads are served by the stand-in.</p>");
    }

    // The "host:" prefix sets the host's steps apart from the indented device, screen and callback
    // lines.
    private static void say(String what) {
        System.out.println("host: " + what);
    }

    /** Lets the main thread run while the SDK's background threads work. */
    private static void settle(long millis) throws InterruptedException {
        // The deadline is in nanoseconds: settle(2000) waits 2000 × 1,000,000 = 2,000,000,000 ns
        // of real time, whatever the shadow clock says.
        long end = System.nanoTime() + millis * 1000000L;
        while (System.nanoTime() < end) {
            // Each pass runs the main-thread tasks that background threads have posted so far,
            // then sleeps 20 ms to give them time.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle catches tasks posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }

    /** The SDK lets one full-screen request through every 15 s (video: 30 s). */
    private static void waitForCoolDown() {
        // Moving the shadow clock 31 s passes both intervals named above, so a single call covers
        // every ad type.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
    }

    /** The banner's refresh comes (the device's clock moves on), and its page or video loads. */
    private void showBanner(long millis) throws InterruptedException {
        // The 2 s step equals the refresh interval given in the /abs answers, so that refresh
        // falls due before the real-time wait.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        settle(millis);
        pagesLoad(host.adView);
        settle(300);
        screen(host);
    }

    /** The device's WebViews finish loading their pages. */
    private static void pagesLoad(View view) {
        // A WebView with a client gets onPageFinished with a null URL; any other ViewGroup,
        // including a WebView without a client, is searched through its children.
        if (view instanceof WebView && Shadows.shadowOf((WebView) view).getWebViewClient() != null) {
            Shadows.shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pagesLoad(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The user taps the banner: its page follows the link, or the video takes the tap. */
    private void tapBanner(String link) throws InterruptedException {
        View banner = null;
        // The last child that is not the AdChoice icon wins, so after a refresh the newest ad
        // view, added last, is the one tapped.
        for (int i = 0; i < host.adView.getChildCount(); i++) {
            if (!host.adView.getChildAt(i).getClass().getSimpleName().equals("AdChoice")) {
                banner = host.adView.getChildAt(i); // the newest ad view; the AdChoice icon aside
            }
        }
        say("taps the banner");
        if (banner instanceof WebView) {
            // A web banner is tapped by offering the link to its WebViewClient; otherwise the
            // first child of the banner group is clicked.
            Shadows.shadowOf((WebView) banner).getWebViewClient().shouldOverrideUrlLoading((WebView) banner, link);
        } else {
            ((ViewGroup) banner).getChildAt(0).performClick();
        }
        settle(500);
        // Pops and prints whatever the tap started; an AdActivity would be set up but is not kept.
        bringUpStartedActivity();
    }

    private ActivityController<AdActivity> bringUpStartedActivity() {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents skipped here are gone
        // for later calls; their data is printed, null for intents without any.
        while ((intent = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AdActivity.class.getName())) {
                System.out.println("  device: starts AdActivity");
                return Robolectric.buildActivity(AdActivity.class, intent).setup();
            }
            System.out.println("  device: opens " + intent.getData());
        }
        return null;
    }

    private void showAndClose(ActivityController<AdActivity> controller) throws InterruptedException {
        if (controller == null) {
            return;
        }
        // One second lets the video or wall start before its screen is printed and it is closed.
        settle(1000);
        screen(controller.get());
        close(controller);
    }

    /**
     * The device finishes loading the web ad's page, then the user taps the ad (its page follows
     * the link) and confirms where the SDK asks.
     */
    private void loadAndTap(ActivityController<AdActivity> controller, String link) throws Exception {
        WebView page = loadPage(controller);
        if (page == null) {
            return;
        }
        tapAdChoice(controller.get());
        say("taps the ad");
        // A touch-down at (1, 1) is dispatched to the page before the link is offered to its
        // client, as a real tap comes before the navigation.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        settle(500);
        // A confirmation is pressed only when the newest dialog is a showing AlertDialog; without
        // it the run goes on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("  screen: a dialog asks before the link opens");
            say("confirms");
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        settle(1000);
        // Pops the activity that the confirmed link started before the ad is closed.
        bringUpStartedActivity();
        close(controller);
    }

    /** The device finishes loading the overlay's page, then the user presses its close button. */
    private void loadAndClose(ActivityController<AdActivity> controller) throws Exception {
        if (loadPage(controller) == null) {
            return;
        }
        View closeButton = null;
        // The search matches only the exact ImageView class with a click listener, in the newest
        // dialog; of several matches the last one found is kept.
        for (View view : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (view.getClass() == ImageView.class && view.hasOnClickListeners()) {
                closeButton = view;
            }
        }
        say("presses the close button");
        closeButton.performClick();
        settle(500);
        close(controller);
    }

    /** The web page the ad shows (on AdActivity or in its dialog), once the device has loaded it. */
    private static WebView loadPage(ActivityController<AdActivity> controller) throws Exception {
        if (controller == null) {
            return null;
        }
        settle(500);
        List<View> roots = new ArrayList<>();
        roots.add(controller.get().getWindow().getDecorView());
        // Every declared field of AdActivity, private ones included through setAccessible, is
        // read; each that holds a Dialog adds that dialog's decor view as another root.
        for (Field field : AdActivity.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.get(controller.get()) instanceof Dialog) {
                roots.add(((Dialog) field.get(controller.get())).getWindow().getDecorView());
            }
        }
        for (View root : roots) {
            for (View view : views(root)) {
                // The first WebView found wins, searching the activity's window before the
                // dialogs; it gets onPageFinished with the URL it last loaded.
                if (view instanceof WebView) {
                    WebView page = (WebView) view;
                    System.out.println("  device: the ad's page has loaded");
                    Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
                    settle(1000);
                    screen(controller.get());
                    return page;
                }
            }
        }
        return null;
    }

    // Collects the view and its descendants in pre-order; a WebView is listed but its children are
    // not.
    private static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    private static void close(ActivityController<AdActivity> controller) throws InterruptedException {
        if (controller == null) {
            return;
        }
        // finish() is called before the lifecycle is driven down to destroy; a null controller is
        // ignored.
        controller.get().finish();
        controller.pause().stop().destroy();
        System.out.println("  device: AdActivity closed");
        settle(300);
    }

    private void runStartedServices() {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AdService.class.getName())) {
                System.out.println("  device: runs AdService");
                // Only AdService intents are run, with flags 0 and start id 1; other service
                // intents are popped and dropped.
                Robolectric.buildService(AdService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    private void printShortcuts() {
        android.content.pm.ShortcutManager shortcuts = app.getSystemService(android.content.pm.ShortcutManager.class);
        // Only pinned shortcuts are listed, read from the ShortcutManager of the app.
        for (android.content.pm.ShortcutInfo shortcut : shortcuts.getPinnedShortcuts()) {
            System.out.println("  screen: home-screen shortcut \"" + shortcut.getShortLabel() + "\"");
        }
    }

    /** Prints the activity and the views on it, and a dialog showing over it. */
    private static void screen(Activity activity) {
        System.out.println("  screen: " + activity.getClass().getSimpleName());
        // Printing starts at the content view, so the window decoration around it is left out.
        printViews(activity.getWindow().getDecorView().findViewById(android.R.id.content), "    ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("    dialog " + dialog.getClass().getSimpleName());
            printViews(dialog.findViewById(android.R.id.content), "      ");
        }
    }

    /** Taps the AdChoice icon on a screen (it expands), taps it again (its dialog opens), closes the dialog. */
    private static void tapAdChoice(Activity screen) throws InterruptedException {
        // The icon is taken as a group: tapping child 0 should show child 1, whose visibility is
        // printed, and tapping child 1 should open the dialog.
        ViewGroup icon = (ViewGroup) find(screen.findViewById(android.R.id.content), "AdChoice");
        if (icon == null) {
            return;
        }
        say("taps the AdChoice icon");
        icon.getChildAt(0).performClick();
        System.out.println("  screen: AdChoice " + (icon.getChildAt(1).getVisibility() == View.VISIBLE ? "expanded" : "collapsed"));
        say("taps it again");
        icon.getChildAt(1).performClick();
        settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(android.R.id.content);
        // The dialog's WebView reports the data of its last loadDataWithBaseURL call, or null when
        // it has none, and then nothing is printed for it.
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page =
                Shadows.shadowOf((android.webkit.WebView) find(content, "WebView")).getLastLoadDataWithBaseURL();
        System.out.println("  screen: dialog " + dialog.getClass().getSimpleName() + (page == null ? "" : " showing \"" + page.data + "\""));
        say("presses the dialog's button");
        find(content, "Button").performClick();
        System.out.println("  screen: dialog " + (dialog.isShowing() ? "still showing" : "closed"));
    }

    /** The first view under root (root included) whose class has the given simple name. */
    private static View find(View root, String className) {
        // Depth-first and pre-order: root is checked before its children, and the first match ends
        // the search.
        if (root.getClass().getSimpleName().equals(className)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void printViews(View view, String indent) {
        // A GONE view is skipped along with its subtree; an INVISIBLE one is still printed.
        if (view == null || view.getVisibility() == View.GONE) {
            return;
        }
        // Ids are printed only when positive, so views without an id (View.NO_ID, -1) show just
        // their class name.
        System.out.println(indent + view.getClass().getSimpleName() + (view.getId() > 0 ? " #" + view.getId() : ""));
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
