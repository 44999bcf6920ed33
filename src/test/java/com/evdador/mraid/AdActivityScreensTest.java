package com.evdador.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.evdador.stubs.ShadowAdvertisingIdClient;
import com.evdador.stubs.StubAdServer;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowLooper;

/** AdActivity's screens, each started as the SDK starts it: consent, permissions, landing page, rich media. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class AdActivityScreensTest {

    private final StubAdServer server = new StubAdServer();
    private final SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = SdkTestSupport.wireHost(server.baseUrl());
        // Plain statics outlive a test.
        AdActivity.setAdRunning(false);
        AdCacheStore.setEulaShowing(false);
        Main.main = null;
        Field prompted = Validation.class.getDeclaredField("eulaPromptShown");
        prompted.setAccessible(true);
        prompted.set(null, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next activity the SDK started; it must be AdActivity. */
    private Intent startedAdActivity() {
        SdkTestSupport.runUntil(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eulaAcceptStoresConsentAndReplaysQueuedRequest() {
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

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(AdCacheStore.isEulaAccepted(app));
        assertTrue(AdCacheStore.wasEulaAccepted(app));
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
        new Main(host, listener);

        ActivityController<AdActivity> controller =
                Robolectric.buildActivity(AdActivity.class, startedAdActivity()).setup();
        AdActivity activity = controller.get();
        List<String> missing = Validation.getMissingPermissions();
        assertNotNull(missing);
        assertTrue(!missing.isEmpty());
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Compared without printing: the names are the SDK's own hidden strings.
        assertTrue(Arrays.equals(missing.toArray(new String[0]), request.requestedPermissions));

        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();

        assertTrue(listener.has("onError PERMISSION_DENIED"));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void landingPageShowsPageAndReportsLoadingLoadedClosed() throws Exception {
        String pageUrl = server.baseUrl() + "/lp";
        server.answer("/lp", "text/html", "<html><body>landing</body></html>");
        JSONObject answer = new JSONObject().put("url", pageUrl);
        LandingPageDialog.show(app, answer, new HandlerAdListener(new Handler(Looper.getMainLooper()), listener));

        ActivityController<AdActivity> controller =
                Robolectric.buildActivity(AdActivity.class, startedAdActivity()).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("[onAdLoading]", listener.events.toString());

        Field field = AdActivity.class.getDeclaredField("landingPage");
        field.setAccessible(true);
        LandingPageDialog page = (LandingPageDialog) field.get(controller.get());
        assertNotNull(page);
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(pageUrl, Shadows.shadowOf(webView).getLastLoadedUrl());

        Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, pageUrl);
        ShadowLooper.idleMainLooper();
        assertTrue(page.isShowing());
        assertTrue(listener.has("onAdLoaded"));

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("[onAdLoading, onAdLoaded, onAdClosed]", listener.events.toString());
    }

    @Test
    public void mraidInterstitialShowsMarkupAndReportsLoadingLoadedClosed() throws Exception {
        String markup = "<div id='ad'>rich media</div>";
        JSONObject answer = new JSONObject().put("markup", markup);
        new MraidAdLauncher(app, answer, new HandlerAdListener(new Handler(Looper.getMainLooper()), listener));

        ActivityController<AdActivity> controller =
                Robolectric.buildActivity(AdActivity.class, startedAdActivity()).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("[onAdLoading]", listener.events.toString());

        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        MraidView mraidView = (MraidView) root.getChildAt(0);
        assertTrue(Shadows.shadowOf(mraidView).getLastLoadDataWithBaseURL().data.contains(markup));

        Shadows.shadowOf(mraidView).getWebViewClient().onPageFinished(mraidView, null);
        ShadowLooper.idleMainLooper();
        assertTrue(mraidView.isLoaded());
        assertTrue(listener.has("onAdLoaded"));

        // The creative closes itself.
        Shadows.shadowOf(mraidView).getWebViewClient().shouldOverrideUrlLoading(mraidView, "mraid://close");
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("[onAdLoading, onAdLoaded, onAdClosed]", listener.events.toString());
    }
}
