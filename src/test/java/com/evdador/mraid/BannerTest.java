/*
 * Robolectric tests that drive AdView banners against a local StubAdServer. Each test sets the
 * server's /abs answer, puts an AdView into a fresh Activity, calls loadAd and pumps the main
 * looper with SdkTestSupport.runUntil until the RecordingListener or the view tree reaches the
 * expected state. setUp resets static flags on VpaidLayout, AdActivity and AdView, because they
 * outlive a test, and records consent before it builds the Activity. Helpers find the banner view
 * of a given class among AdView's children, and they call the WebView client's onPageFinished
 * themselves to mark the device finishing the page.
 */
package com.evdador.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.evdador.stubs.ShadowAdvertisingIdClient;
import com.evdador.stubs.StubAdServer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Replaces AdvertisingIdClient with ShadowAdvertisingIdClient; the identifier package is listed as
 * instrumented so that Robolectric can apply the shadow to a Play services class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class BannerTest {

    /** The id Main gives the 360 banner's wrapper. */
    private static final int BANNER_360_ID = 70700;

    /**
     * JUnit builds a new instance for each test, so every test gets its own server and listener
     * and sees no earlier test's requests or events.
     */
    private final StubAdServer server = new StubAdServer();
    private final SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
    private Application app;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be running before wireHost, which takes its base URL as the ad server
        // address.
        server.start();
        app = SdkTestSupport.wireHost(server.baseUrl());
        // Plain statics that outlive a test.
        VpaidLayout.isVideoShowing = false;
        // Reflection also reaches fields that are not public, so these flags can be reset whatever
        // their visibility.
        setStatic(AdActivity.class, "adRunning", false);
        setStatic(AdView.class, "adShowing", false);
        setStatic(AdView.class, "isValidationInProgress", false);
        // Listeners left from an earlier test would otherwise still receive this test's video
        // events.
        AdView.getVideoAdListeners().clear();
        // Consent is not what these tests are about.
        AdCacheStore.setOptinDialogPref(app);
        // setup() takes the Activity through create, start and resume, so views added later are
        // attached to a resumed window.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Runs the lifecycle back down so that the Activity does not outlive the test.
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * The null target works because the field is static; a wrong name throws NoSuchFieldException
     * and fails setUp.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static VpaidLayout vpaidLayoutIn(AdView adView) {
        return childOf(adView, VpaidLayout.class);
    }

    /**
     * Looks only at direct children, in index order, and returns the first match or null; when a
     * refresh holds two banners, the older one comes back.
     */
    private static <T> T childOf(AdView adView, Class<T> type) {
        for (int i = 0; i < adView.getChildCount(); i++) {
            if (type.isInstance(adView.getChildAt(i))) {
                return type.cast(adView.getChildAt(i));
            }
        }
        return null;
    }

    private void serveVast() throws Exception {
        server.answer("/abs", "text/xml",
                TestFiles.read("/vast/inline.xml").replace("http://127.0.0.1/", server.baseUrl() + "/"));
        server.serveFile("/media/clip.mp4", "video/mp4", new byte[2048]);
        server.answer("/impression", "text/plain", "");
        // The banner downloads the media file under a name of its own before playing it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** loadAd on a new AdView, run until the banner of the given class is in it. */
    private <T> T loadBanner(AdView adView, Class<T> type) {
        // The AdView is attached to the Activity's window before loading, as a host would place
        // it.
        activity.setContentView(adView);
        adView.loadAd();
        // Also stops on onError, so a failed load returns null at once instead of running to the
        // 20 s timeout; callers assertNotNull the result.
        SdkTestSupport.runUntil(() -> childOf(adView, type) != null || listener.has("onError"));
        return childOf(adView, type);
    }

    /** The device's WebView has loaded the banner's page. */
    private void pageFinished(WebView webView) {
        // The URL argument is null because the test only checks how the banner reacts to the
        // finished load.
        Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        SdkTestSupport.runUntil(() -> listener.has("onAdLoaded"));
    }

    @Test
    public void plainJsonBannerIsShownAndATapOpensItsClickUrl() throws Exception {
        String clickUrl = server.baseUrl() + "/landing";
        server.answer("/abs", "application/json", BannerAnswers.plain(server.baseUrl() + "/banner.png", clickUrl, 0));

        AdView adView = new AdView(activity, listener);
        BannerWebView banner = loadBanner(adView, BannerWebView.class);
        assertNotNull(banner);
        pageFinished(banner);
        assertEquals(View.VISIBLE, adView.getVisibility());

        // The user taps the image: the WebView follows its link.
        Shadows.shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, clickUrl);
        SdkTestSupport.runUntil(() -> listener.has("onAdClicked"));
        // The click starts an Activity; its Intent, taken from the application's shadow, must
        // carry the click URL as its data.
        assertEquals(clickUrl, Shadows.shadowOf(app).getNextStartedActivity().getDataString());
        adView.stopAd();
    }

    @Test
    public void richMediaJsonBannerIsShownInAnMraidView() throws Exception {
        server.answer("/abs", "application/json", BannerAnswers.richMedia("<p>Rich media</p>", 0));

        AdView adView = new AdView(activity, listener);
        MraidView banner = loadBanner(adView, MraidView.class);
        assertNotNull(banner);
        assertNull(childOf(adView, BannerWebView.class));
        pageFinished(banner);
        assertEquals(View.VISIBLE, adView.getVisibility());
        adView.stopAd();
    }

    @Test
    public void tappedVideoBannerRefreshesAgain() throws Exception {
        serveVast();
        AdView adView = new AdView(activity, listener);
        // As an answer's refresh of 1 s does.
        adView.updateTimer(1);
        VpaidLayout video = loadBanner(adView, VpaidLayout.class);
        // Waits until the video is actually playing, so the tap below hits a running ad.
        SdkTestSupport.runUntil(() -> VpaidLayout.isVideoShowing);

        // The tap goes to the first child of the VpaidLayout.
        video.getChildAt(0).performClick();
        SdkTestSupport.runUntil(() -> listener.has("onAdClicked"));
        // A count above 1 means a second /abs request came after the first, so the refresh
        // survived the click.
        SdkTestSupport.runUntil(() -> server.hits("/abs") > 1);
        adView.stopAd();
    }

    @Test
    public void refreshedBannerLetsGoOfTheViewsItReplaced() throws Exception {
        String image = server.baseUrl() + "/banner.png";
        String clickUrl = server.baseUrl() + "/landing";
        server.answer("/abs", "application/json", BannerAnswers.plain(image, clickUrl, 1));
        AdView adView = new AdView(activity, listener);
        BannerWebView first = loadBanner(adView, BannerWebView.class);
        // The refresh after 1 s brings a banner that refreshes only after a minute.
        server.answer("/abs", "application/json", BannerAnswers.plain(image, clickUrl, 60));
        // A second child means the refreshed banner was added next to the first one.
        SdkTestSupport.runUntil(() -> adView.getChildCount() > 1);
        // The newest banner is the last child.
        BannerWebView second = (BannerWebView) adView.getChildAt(adView.getChildCount() - 1);
        pageFinished(second);

        // The new banner has drawn: the one it replaced is removed, and not kept for a later fade.
        assertNull(first.getParent());
        // oldViews is read by reflection; it must be empty once the new page has finished.
        Field oldViews = AdView.class.getDeclaredField("oldViews");
        oldViews.setAccessible(true);
        assertTrue(((List<?>) oldViews.get(adView)).isEmpty());
        adView.stopAd();
    }

    @Test
    public void vastAnswerReadWhileOfflineLeavesTheRefreshRunning() throws Exception {
        serveVast();
        AdView adView = new AdView(activity, listener);
        activity.setContentView(adView);
        ShadowConnectivityManager connectivity = Shadows.shadowOf(app.getSystemService(ConnectivityManager.class));
        // Keeps the current network state so that it can be restored after the offline step.
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // The device goes offline between the request and the answer, whose media file the
        // banner downloads before playing it.
        connectivity.setActiveNetworkInfo(null);
        // Calling parseVastAd directly hands the VAST answer to the AdView without a request, so
        // /abs has no hits until the refresh below.
        Method parseVastAd = AdView.class.getDeclaredMethod("parseVastAd", String.class);
        parseVastAd.setAccessible(true);
        parseVastAd.invoke(adView, TestFiles.read("/vast/inline.xml").replace("http://127.0.0.1/", server.baseUrl() + "/"));
        // The media download while offline must end in a NETWORK error.
        SdkTestSupport.runUntil(() -> listener.has("onError NETWORK"));

        connectivity.setActiveNetworkInfo(online);
        adView.updateTimer(1);
        // Any /abs hit proves that the refresh timer still schedules requests after the failed
        // answer.
        SdkTestSupport.runUntil(() -> server.hits("/abs") > 0);
        adView.stopAd();
    }

    @Test
    public void inlineBannerShowsVastAnswerAndStopAdRemovesIt() throws Exception {
        serveVast();

        AdView adView = new AdView(activity, listener);
        activity.setContentView(adView);
        adView.loadAd();

        // Waits for either outcome, so a failure shows in the assertions instead of as a timeout.
        SdkTestSupport.runUntil(() -> listener.has("onAdLoading") || listener.has("onError"));
        assertTrue(listener.has("onAdLoading"));
        assertFalse(listener.has("onError"));
        // The first /abs request's parameters; app_id 12345 is the value set in
        // SdkTestSupport.wireHost.
        Map<String, String> params = server.requests("/abs").get(0);
        assertEquals("12345", params.get("app_id"));
        assertNotNull(params.get("supports"));
        assertNotNull(vpaidLayoutIn(adView));
        // The video plays: the layout is on show and its impression reaches the server.
        SdkTestSupport.runUntil(() -> server.hits("/impression") > 0);
        assertTrue(VpaidLayout.isVideoShowing);
        assertTrue(listener.has("onAdLoaded"));
        assertEquals(View.VISIBLE, adView.getVisibility());

        adView.stopAd();
        // stopAd ends in onAdClosed; after it the layout is gone, the static flag is cleared and
        // the AdView is hidden.
        SdkTestSupport.runUntil(() -> listener.has("onAdClosed"));
        assertNull(vpaidLayoutIn(adView));
        assertFalse(VpaidLayout.isVideoShowing);
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void banner360IsAddedToTheActivityAndRemoved() {
        Main main = new Main(activity, listener);
        main.start360BannerAd(activity, listener);

        // Main wraps the banner in a view with BANNER_360_ID, and the AdView must be the wrapper's
        // first child.
        SdkTestSupport.runUntil(() -> activity.findViewById(BANNER_360_ID) != null);
        assertTrue(((ViewGroup) activity.findViewById(BANNER_360_ID)).getChildAt(0) instanceof AdView);
        assertTrue(AdView.isAdShowing());

        // A separate listener keeps the removal's onAdClosed apart from the events recorded while
        // the banner started.
        SdkTestSupport.RecordingListener remover = new SdkTestSupport.RecordingListener();
        main.remove360BannerAd(activity, remover);
        SdkTestSupport.runUntil(() -> remover.has("onAdClosed"));
        assertNull(activity.findViewById(BANNER_360_ID));
        assertFalse(AdView.isAdShowing());
    }

    @Test
    public void vastErrorAnswerIsNoFill() throws Exception {
        // A VAST error document must come back as NO_FILL, with no video layout added.
        server.answer("/abs", "text/xml", TestFiles.read("/vast/error.xml"));

        AdView adView = new AdView(activity, listener);
        activity.setContentView(adView);
        adView.loadAd();

        SdkTestSupport.runUntil(() -> listener.has("onError"));
        assertTrue(listener.has("onError NO_FILL"));
        assertNull(vpaidLayoutIn(adView));
        adView.stopAd();
    }

    @Test
    public void requestWhileSdkDisabledIsAnIntegrationError() {
        // With the SDK disabled, loadAd must fail with INTEGRATION before any request reaches
        // /abs.
        AdCacheStore.enableSDK(app, false);

        AdView adView = new AdView(activity, listener);
        activity.setContentView(adView);
        adView.loadAd();

        SdkTestSupport.runUntil(() -> listener.has("onError"));
        assertTrue(listener.has("onError INTEGRATION"));
        assertEquals(0, server.hits("/abs"));
        adView.stopAd();
    }
}
