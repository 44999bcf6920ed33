/*
 * Runs the SDK's video interstitial end to end under Robolectric against an in-process stub ad
 * server, checking playback, listener events and the tracking hits the server counts. Each test
 * points the server's video or smartwall path at a VAST document whose fixed host is rewritten to
 * the server's address, then starts the ad through Main. nextAdActivityIntent catches the
 * AdActivity launch, and showVideo registers a ten second clip for that intent's media and brings
 * the activity up. Tests cover a streamed clip played to completion, a cached clip read from a
 * local file, a VAST error answer, and a cached smartwall answer.
 */
package com.evdador.mraid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import com.evdador.stubs.ShadowAdvertisingIdClient;
import com.evdador.stubs.StubAdServer;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class VideoAdTest {

    /**
     * Served as the clip's body; the cached test compares the stored file against these bytes, so
     * they must match what is served at /media/clip.mp4.
     */
    private static final byte[] MEDIA = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    /**
     * JUnit builds a new instance for each test, so every test gets its own server and listener.
     */
    private final StubAdServer server = new StubAdServer();
    private final SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
    private Application app;
    private Main main;

    @Before
    public void setUp() throws Exception {
        // The server must be listening before baseUrl(), which reads its bound port, and before
        // wireHost takes that address.
        server.start();
        server.serveFile("/media/clip.mp4", "video/mp4", MEDIA);
        app = SdkTestSupport.wireHost(server.baseUrl());
        // These flags are static and outlive a test, so they are cleared both here and in
        // tearDown.
        AdActivity.setAdRunning(false);
        VpaidLayout.isVideoShowing = false;
    }

    @After
    public void tearDown() {
        server.stop();
        AdActivity.setAdRunning(false);
        VpaidLayout.isVideoShowing = false;
    }

    private void answerVideo(String document) throws Exception {
        server.answer("/video", "application/xml",
                TestFiles.read(document).replace("http://127.0.0.1/", server.baseUrl() + "/"));
    }

    /** Waits for the SDK to start AdActivity and returns its intent. */
    private Intent nextAdActivityIntent() {
        // A one-slot array, because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        SdkTestSupport.runUntil(() -> {
            // Each call takes one started intent off the queue; intents for other activities are
            // dropped, and the check turns true once an AdActivity intent is held.
            Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(AdActivity.class.getName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Brings AdActivity up with a ten second clip for the intent's media and lets it prepare. */
    private ActivityController<AdActivity> showVideo(Intent intent) {
        // Gives the shadow player a 10000 ms duration and no preparation delay for the intent's
        // exact data source, before the activity sets that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, intent.getData()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        // setup() takes the activity through create, start and resume.
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
        // Runs the main-looper tasks the player posts, such as preparation, so the layout is in
        // place before the caller inspects it.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static VpaidLayout contentOf(AdActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the layout is content's first child: getChildAt gives null if content is empty,
        // and the cast fails for any other view.
        return (VpaidLayout) content.getChildAt(0);
    }

    @Test
    public void videoAdPlaysToTheEndAndCloses() throws Exception {
        answerVideo("/vast/inline.xml");
        // The listener given to startMain is separate from the ad's listener, so listener.events
        // holds only this ad's events.
        main = SdkTestSupport.startMain(true, new SdkTestSupport.RecordingListener());

        main.startInterstitialAd(AdConfig.AdType.video, listener);
        Intent intent = nextAdActivityIntent();
        assertEquals(server.baseUrl() + "/media/clip.mp4", String.valueOf(intent.getData()));
        ActivityController<AdActivity> controller = showVideo(intent);

        assertNotNull("AdActivity shows the video", contentOf(controller.get()));
        assertTrue(VpaidLayout.isVideoShowing);
        // Exactly one impression hit is required, not just the onAdLoaded event.
        SdkTestSupport.runUntil(() -> listener.has("onAdLoaded") && server.hits("/impression") == 1);
        assertEquals("onAdLoading", listener.events.get(0));
        assertEquals(1, server.requests("/video").size());

        // The clip runs its ten seconds; the layout closes AdActivity on completion.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Eleven seconds is one past the 10000 ms registered by showVideo; idling any less would
        // leave the clip unfinished.
        assertTrue(controller.get().isFinishing());
        assertFalse(VpaidLayout.isVideoShowing);
        // Takes the finishing activity through the rest of its lifecycle before waiting for
        // onAdClosed.
        controller.pause().stop().destroy();

        SdkTestSupport.runUntil(() -> listener.has("onAdClosed") && server.hits("/track/complete") == 1);
        // The event list is the failure message, so a mismatch shows what the listener saw.
        assertEquals(listener.events.toString(), 1, server.hits("/track/start"));
    }

    @Test
    public void cachedVideoPlaysFromTheStoredFile() throws Exception {
        answerVideo("/vast/inline.xml");
        main = SdkTestSupport.startMain(true, new SdkTestSupport.RecordingListener());
        AdConfig.setCachingEnabled(true);

        main.startInterstitialAd(AdConfig.AdType.video, listener);
        SdkTestSupport.runUntil(() -> listener.has("onAdCached video"));
        // Caching alone yields a single event; nothing is loaded or shown until showCachedAd.
        assertEquals(listener.events.toString(), 1, listener.events.size());
        // The clip is fetched once, during caching.
        assertEquals(1, server.hits("/media/clip.mp4"));

        // A fresh listener, so the show's events are not mixed with the cached event.
        SdkTestSupport.RecordingListener showListener = new SdkTestSupport.RecordingListener();
        main.showCachedAd(AdConfig.AdType.video, showListener);
        Intent intent = nextAdActivityIntent();
        Uri media = intent.getData();
        assertEquals("file", media.getScheme());
        // The local file holds exactly the bytes the server served.
        assertArrayEquals(MEDIA, Files.readAllBytes(new File(media.getPath()).toPath()));
        ActivityController<AdActivity> controller = showVideo(intent);

        assertNotNull(contentOf(controller.get()));
        SdkTestSupport.runUntil(() -> showListener.has("onAdLoaded") && server.hits("/impression") == 1);
        // Still one fetch, which proves the player read the stored file.
        assertEquals("played from the file, not fetched again", 1, server.hits("/media/clip.mp4"));

        // Closing before the end (the activity leaves) also ends with onAdClosed.
        controller.pause().stop().destroy();
        SdkTestSupport.runUntil(() -> showListener.has("onAdClosed"));
    }

    @Test
    public void vastErrorAnswerReachesOnError() throws Exception {
        answerVideo("/vast/error.xml");
        main = SdkTestSupport.startMain(true, new SdkTestSupport.RecordingListener());

        main.startInterstitialAd(AdConfig.AdType.video, listener);
        SdkTestSupport.runUntil(() -> listener.has("onError"));

        // Exactly one event, the error, carrying the VAST error text.
        assertEquals(listener.events.toString(), 1, listener.events.size());
        assertTrue(listener.events.get(0), listener.events.get(0).contains("No ad available"));
        // The media is never requested once the answer is an error.
        assertEquals(0, server.hits("/media/clip.mp4"));
    }

    /** A VAST answer to a cached smartwall request is shown by showCachedAd(smartwall). */
    @Test
    public void cachedSmartwallVideoShowsThroughShowCachedAd() throws Exception {
        // Same host rewrite as answerVideo, but on the smartwall path.
        server.answer("/smartwall", "application/xml",
                TestFiles.read("/vast/inline.xml").replace("http://127.0.0.1/", server.baseUrl() + "/"));
        main = SdkTestSupport.startMain(true, new SdkTestSupport.RecordingListener());
        AdConfig.setCachingEnabled(true);

        main.startInterstitialAd(AdConfig.AdType.smartwall, listener);
        SdkTestSupport.runUntil(() -> listener.has("onAdCached"));

        main.showCachedAd(AdConfig.AdType.smartwall, listener);
        Intent intent = nextAdActivityIntent();
        // A file URI shows the clip was stored while caching.
        assertEquals("file", intent.getData().getScheme());
        ActivityController<AdActivity> controller = showVideo(intent);
        assertNotNull(contentOf(controller.get()));
        controller.pause().stop().destroy();
        SdkTestSupport.runUntil(() -> listener.has("onAdClosed"));
    }
}
