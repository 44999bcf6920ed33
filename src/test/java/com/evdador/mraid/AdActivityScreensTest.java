/*
 * Robolectric tests that drive AdActivity's screens the way the SDK launches them, with a local
 * StubAdServer answering requests and counting hits per path. setUp starts the server, wires the
 * host app to it and resets statics. Each test then catches the AdActivity intent the SDK started
 * and builds the activity from it. showAd is the shared path for the web ad types: it answers the
 * ad request, finds the ad's WebView in the activity or its dialogs, simulates the page finishing
 * and checks the loaded callback. assertClosed then checks that the activity finishes and that
 * onAdClosed follows.
 */
package com.evdador.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import com.evdador.stubs.ShadowAdvertisingIdClient;
import com.evdador.stubs.StubAdServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** AdActivity's screens, each started as the SDK starts it: consent, permissions, and each full-screen web ad. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class AdActivityScreensTest {

    private final StubAdServer server = new StubAdServer();
    private final SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
    private Application app;
    /** The web page the ad shows, once showAd has found it. */
    private WebView page;

    @Before
    public void setUp() throws Exception {
        server.start();
        // wireHost gets the server's base URL, so the SDK's requests in these tests reach this
        // server and its hit counts.
        app = SdkTestSupport.wireHost(server.baseUrl());
        // Plain statics outlive a test.
        AdActivity.setAdRunning(false);
        AdCacheStore.setEulaShowing(false);
        Main.main = null;
        // The permission-prompt flag starts out cleared; showAd sets it before launching an ad.
        SdkTestSupport.setPermissionPromptShown(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next activity the SDK started; it must be AdActivity. */
    private Intent startedAdActivity() {
        // The activity start is asynchronous, so this polls until one is queued.
        // getNextStartedActivity then removes it, so a later call sees the next one.
        SdkTestSupport.runUntil(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eulaAcceptStoresConsentAndReplaysQueuedRequest() {
        // The host is a bare activity, and consent has not been given in this fresh setup, so the
        // SDK opens AdActivity with the EULA dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Main main = new Main(host, listener);
        // Made while validation runs, so it waits for consent.
        SdkTestSupport.RecordingListener adListener = new SdkTestSupport.RecordingListener();
        main.startInterstitialAd(AdConfig.AdType.interstitial, adListener);

        ActivityController<AdActivity> controller =
                Robolectric.buildActivity(AdActivity.class, startedAdActivity()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof EulaDialog);
        assertTrue(dialog.isShowing());
        assertEquals("nothing is requested before consent", 0, server.hits("/rmi"));

        // Taps the dialog's positive button. Idling the main looper lets the work it posts run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(AdCacheStore.isEulaAccepted(app));
        assertTrue(AdCacheStore.wasEulaAccepted(app));
        // Once consent is given, the consent screen finishes and the queued interstitial request
        // goes on to reach /rmi.
        assertTrue(controller.get().isFinishing());
        SdkTestSupport.runUntil(() -> server.hits("/rmi") > 0);
        assertTrue("the replay is not refused", !adListener.has("onError INTEGRATION"));
        controller.pause().stop().destroy();
    }

    @Test
    public void permissionActionAsksForMissingPermissionsAndReportsDenial() {
        // With consent given, Validation asks for the runtime permissions it found missing.
        AdCacheStore.setOptinDialogPref(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only constructed. Validation then finds permissions missing and starts AdActivity to ask
        // for them.
        new Main(host, listener);

        ActivityController<AdActivity> controller =
                Robolectric.buildActivity(AdActivity.class, startedAdActivity()).setup();
        AdActivity activity = controller.get();
        List<String> missing = Validation.getMissingPermissions();
        assertNotNull(missing);
        assertTrue(!missing.isEmpty());
        // Robolectric records the last requestPermissions call instead of showing a prompt.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Compared without printing: the names are the SDK's own hidden strings.
        assertTrue(Arrays.equals(missing.toArray(new String[0]), request.requestedPermissions));

        // Every requested permission is denied, which should produce the PERMISSION_DENIED error
        // and finish the activity.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();

        assertTrue(listener.has("onError PERMISSION_DENIED"));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * startInterstitialAd(type) with the stand-in answering path: AdActivity comes up, the device
     * finishes loading the ad's page (in AdActivity or in its dialog), and the ad reports loaded.
     */
    private ActivityController<AdActivity> showAd(AdConfig.AdType type, String path, String answer) throws Exception {
        // The JSON answer is served at the path this ad type requests. Marking the permission
        // prompt as already shown keeps the flow on the ad.
        server.answer(path, "application/json", answer);
        SdkTestSupport.setPermissionPromptShown(true);
        SdkTestSupport.startMain(true, listener).startInterstitialAd(type, listener);
        ActivityController<AdActivity> controller =
                Robolectric.buildActivity(AdActivity.class, startedAdActivity()).setup();
        ShadowLooper.idleMainLooper();
        // Before the page finishes, only loading has been reported.
        assertEquals("[onAdLoading]", listener.events.toString());
        // Walks breadth-first from the activity's decor view and from each Dialog held in an
        // AdActivity field (found by reflection), stopping at the first WebView, because the page
        // may live in either place.
        List<View> views = new ArrayList<>(List.of(controller.get().getWindow().getDecorView()));
        for (Field field : AdActivity.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.get(controller.get()) instanceof Dialog) {
                views.add(((Dialog) field.get(controller.get())).getWindow().getDecorView());
            }
        }
        for (int i = 0; page == null; i++) {
            if (views.get(i) instanceof WebView) {
                page = (WebView) views.get(i);
            } else if (views.get(i) instanceof ViewGroup) {
                for (int child = 0; child < ((ViewGroup) views.get(i)).getChildCount(); child++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(child));
                }
            }
        }
        // Robolectric never loads the page, so onPageFinished is called by hand with the URL the
        // page was last asked to load.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        assertEquals("[onAdLoading, onAdLoaded]", listener.events.toString());
        return controller;
    }

    private void assertClosed(ActivityController<AdActivity> controller) {
        // The lifecycle is run through to destroy before the events are checked, so an onAdClosed
        // sent during teardown is counted too.
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("[onAdLoading, onAdLoaded, onAdClosed]", listener.events.toString());
    }

    @Test
    public void overlayShowsItsHtmlAndItsCloseButtonCloses() throws Exception {
        String base = server.baseUrl();
        ActivityController<AdActivity> controller = showAd(AdConfig.AdType.overlay, "/ol", StubAdInventory.overlay(
                "<p>overlay</p>", base + "/event?type=", base + "/impression", base + "/click"));
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay instanceof OverlayDialog && overlay.isShowing());
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>overlay</p>"));
        // Tracking requests run on background threads, so this polls until one impression and one
        // event have reached the server.
        SdkTestSupport.runUntil(() -> server.hits("/impression") == 1 && server.hits("/event") == 1);
        // Once the user has touched the page, an image it loads is no click.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Shadows.shadowOf(page).getWebViewClient().onLoadResource(page, base + "/icon.png");
        // The overlay must still be up and the activity still running after that resource load.
        assertTrue(overlay.isShowing() && !controller.get().isFinishing());

        // The close button is the second child of the page's parent view.
        View closeButton = ((ViewGroup) page.getParent()).getChildAt(1);
        assertTrue(closeButton instanceof ImageView);
        closeButton.performClick();
        assertClosed(controller);
        // Closing sends a second event request.
        SdkTestSupport.runUntil(() -> server.hits("/event") == 2);
    }

    @Test
    public void appWallShowsItsPageAndATapOpensTheLinkWithClickTracking() throws Exception {
        String base = server.baseUrl();
        ActivityController<AdActivity> controller = showAd(AdConfig.AdType.appwall, "/appwall",
                StubAdInventory.appWall(base + "/wall", base + "/impression", base + "/click"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppWallDialog);
        assertEquals(base + "/wall", Shadows.shadowOf(page).getLastLoadedUrl());

        // A navigation inside the wall is not loaded in place: it opens the link as a new activity
        // and ends the ad.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "/landing");
        assertEquals(Uri.parse(base + "/landing"), Shadows.shadowOf(app).getNextStartedActivity().getData());
        assertClosed(controller);
        // Impression and click tracking arrive asynchronously, so this polls for both.
        SdkTestSupport.runUntil(() -> server.hits("/impression") == 1 && server.hits("/click") == 1);
    }

    @Test
    public void landingPageShowsItsPageAndBackCloses() throws Exception {
        String base = server.baseUrl();
        ActivityController<AdActivity> controller = showAd(AdConfig.AdType.landing_page, "/lp",
                StubAdInventory.landingPage(base + "/landing", base + "/impression", base + "/click"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LandingPageDialog);
        assertEquals(base + "/landing", Shadows.shadowOf(page).getLastLoadedUrl());

        // Back on AdActivity alone closes the landing page ad.
        controller.get().onBackPressed();
        assertClosed(controller);
    }

    @Test
    public void richMediaInterstitialShowsItsMarkupAndTheCreativeCloses() throws Exception {
        ActivityController<AdActivity> controller = showAd(AdConfig.AdType.interstitial, "/rmi",
                StubAdInventory.richMedia("<div id='ad'>rich media</div>"));
        assertTrue(page instanceof MraidView);
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<div id='ad'>rich media</div>"));

        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://close");
        assertClosed(controller);
        assertTrue("the closed ad's web view is released", Shadows.shadowOf(page).wasDestroyCalled());
    }
}
