/*
 * Robolectric tests for the AdChoice icon on a rich media interstitial, and for a first request
 * made with no network. The first test serves a small gray PNG as the icon and HTML as the opt-out
 * text, waits for the singleton AdChoiceIcon to fetch both, then launches the ad and walks the
 * icon, its expanded label and its dialog by child index. The second removes the active network
 * and expects a NETWORK error.
 */
package com.evdador.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.evdador.stubs.ShadowAdvertisingIdClient;
import com.evdador.stubs.StubAdServer;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The AdChoice icon and its dialog, and a host's first request while offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class AdChoiceTest {

    private final StubAdServer server = new StubAdServer();
    private final SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = SdkTestSupport.wireHost(server.baseUrl());
        AdActivity.setAdRunning(false);
        // The icon is a singleton that outlives a test.
        Field instance = AdChoiceIcon.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field set to null, getInstance builds a new icon that fetches from this
        // test's server.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        // Restores the server URL and the EULA flag, statics that setUp leaves as they are.
        AdConfig.setServerUrl(null);
        AdCacheStore.setEulaShowing(false);
    }

    @Test
    public void richMediaInterstitialShowsIconWhoseDialogShowsTheOptOutText() throws Exception {
        // A PNG is generated so the icon fetch returns real image bytes.
        Bitmap square = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.GRAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.serveFile("/adchoiceicon", "image/png", png.toByteArray());
        server.answer("/adchoice", "text/html", "<p>stand-in opt-out</p>");
        AdChoiceIcon icon = AdChoiceIcon.getInstance(app, null);
        // The icon loads in the background; the ad is launched only once both the image and the
        // opt-out text are in.
        SdkTestSupport.runUntil(() -> icon.isLoaded() && icon.getOptOut() != null);

        // The launcher starts AdActivity itself, and the intent it queued is used below to build
        // the activity.
        new MraidAdLauncher(app, new JSONObject().put("markup", "<div>ad</div>"),
                new HandlerAdListener(new Handler(Looper.getMainLooper()), listener));
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup();
        // The ad's layout holds the MraidView at index 0 and the AdChoice at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        MraidView mraidView = (MraidView) root.getChildAt(0);
        // The icon is checked only after the page reports finished.
        Shadows.shadowOf(mraidView).getWebViewClient().onPageFinished(mraidView, null);
        ShadowLooper.idleMainLooper();
        AdChoice adChoice = (AdChoice) root.getChildAt(1);
        assertEquals(View.VISIBLE, adChoice.getVisibility());

        adChoice.getChildAt(0).performClick();
        assertEquals("a tap expands it", View.VISIBLE, adChoice.getChildAt(1).getVisibility());
        adChoice.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdChoice.AdChoiceDialog && dialog.isShowing());
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The dialog's WebView is its layout's third child and shows the opt-out text as loaded
        // data.
        WebView page = (WebView) layout.getChildAt(2);
        assertEquals("<p>stand-in opt-out</p>", Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data);
        ((ViewGroup) layout.getChildAt(1)).getChildAt(0).performClick();
        // The tap above, on the first child of the layout's second child, dismisses the dialog.
        assertFalse(dialog.isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void firstRequestWhileOfflineEndsInNetworkError() {
        Main main = SdkTestSupport.startMain(true, listener);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);

        main.startInterstitialAd(AdConfig.AdType.interstitial, listener);
        ShadowLooper.idleMainLooper();
        // Idling runs the queued work, by which point the listener has recorded the NETWORK error.
        assertTrue(listener.has("onError NETWORK"));
    }
}
