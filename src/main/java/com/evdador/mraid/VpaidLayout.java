/*
 * Plays one linear video ad in one of two ways: natively, with a MediaPlayer drawing on a
 * SurfaceView, or as a VPAID creative run by a generated page in a WebView that sends its events
 * back through a JavaScript bridge. start() picks the path from the parsed creative. Both paths
 * lead to started(), complete(), close() and fail(), which fire tracking URLs on background
 * threads and report to the host through the handler and, for banners, through the listener. The
 * finished flag, set by end(), lets complete, close and fail act only once; after that, late
 * callbacks, the skip-button timer and detach are ignored. The static isVideoShowing flag and the
 * AdView video listeners tell other views whether a video is on screen.
 */
package com.evdador.mraid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Plays a VAST creative: the media file at the Uri in a MediaPlayer on a SurfaceView, or a VPAID
 * creative in a WebView. Hosted by AdActivity (adView null; handler codes 0 loaded, -3 close, -4
 * error) or by an AdView banner (handler codes 0 show, 8 hide, -4 remove).
 */
class VpaidLayout extends FrameLayout {

    /** True while a video plays, in any VpaidLayout. */
    static boolean isVideoShowing = false;

    private final Activity activity;
    private final XmlParser parser;
    /**
     * Null when there is no parser. start() then fails before anything reads it, so the methods
     * reached from start() can assume it is set.
     */
    private final XmlParser.Creative creative;
    private final Handler handler;
    private final Uri uri;
    /**
     * Null when AdActivity hosts the layout. complete, close, fail, click and screen use it to
     * choose between the full-screen branch and the banner branch.
     */
    private final AdView adView;
    private final ProgressDialog progressDialog;
    private final HandlerAdListener listener;

    private MediaPlayer player;
    private WebView webView;
    private ImageButton skipButton;
    /**
     * Set once the player is prepared or the VPAID creative reports AdStarted. pause and resume
     * touch the player only after this.
     */
    private boolean prepared = false;
    /**
     * Remembers a pause that comes before preparation, so onPrepared does not start playback while
     * the screen is paused.
     */
    private boolean paused = false;
    /**
     * Set only when the video plays to its end. isCompleted exposes it, and it stays false after a
     * skip, close or error.
     */
    private boolean completed = false;
    /**
     * Set by end(). Once it is true, complete, close and fail return at once, onPrepared does
     * nothing and the skip button stays hidden, so the host hears only the first outcome.
     */
    private boolean finished = false;

    /**
     * Posted by started() after the skip offset and removed by end(). The finished check covers a
     * run that was already queued.
     */
    private final Runnable showSkipButton = new Runnable() {
        @Override
        public void run() {
            if (skipButton != null && !finished) {
                skipButton.setVisibility(VISIBLE);
            }
        }
    };

    /**
     * The parser's creative is looked up once here. The black background shows around letterboxed
     * video.
     */
    VpaidLayout(Activity activity, XmlParser parser, Handler handler, Uri uri, AdView adView,
                ProgressDialog progressDialog, HandlerAdListener listener) {
        super(activity);
        this.activity = activity;
        this.parser = parser;
        this.creative = parser == null ? null : VideoAdLoader.findCreative(parser);
        this.handler = handler;
        this.uri = uri;
        this.adView = adView;
        this.progressDialog = progressDialog;
        this.listener = listener;
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Entry point, called after construction. Any exception while setting up either path is turned
     * into fail(), which fires the error URL and sends the error code to the handler.
     */
    void start() {
        if (creative == null || uri == null) {
            fail("No video to play");
            return;
        }
        try {
            if (creative.isVpaidCreative()) {
                startVpaid();
            } else {
                startVideo();
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("Error while starting the video", e);
            fail(e.getMessage());
        }
    }

    /**
     * paused is set first even when nothing is playing yet, so a later onPrepared holds the video.
     * For VPAID, the page's ad object, if getVPAIDAd created one, is asked to pause.
     */
    void pause() {
        paused = true;
        try {
            if (player != null && prepared && player.isPlaying()) {
                player.pause();
            }
            if (webView != null) {
                webView.evaluateJavascript("if (window.ad) ad.pauseAd();", null);
            }
        } catch (Exception e) {
            Logger.ignoreError("Error while pausing the video", e);
        }
    }

    /**
     * Does nothing once finished, because the player has been released by then. Before preparation
     * only the flag changes, and onPrepared starts playback later.
     */
    void resume() {
        paused = false;
        if (finished) {
            return;
        }
        try {
            if (player != null && prepared) {
                player.start();
            }
            if (webView != null) {
                webView.evaluateJavascript("if (window.ad) ad.resumeAd();", null);
            }
        } catch (Exception e) {
            Logger.ignoreError("Error while resuming the video", e);
        }
    }

    boolean isCompleted() {
        return completed;
    }

    private void startVideo() throws Exception {
        // The surface's holder exists only while the view's surface does, so the player gets its
        // display in surfaceCreated and loses it in surfaceDestroyed rather than once up front.
        SurfaceView surfaceView = new SurfaceView(getContext());
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        // A tap anywhere on the video goes through click(), which fires click tracking and opens
        // the creative's click-through.
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                click(creative.getVideoClickThrough());
            }
        });
        addSkipButton();

        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // If a close, error or detach happened during preparation, it wins; the player has
                // already been released.
                if (finished) {
                    return;
                }
                prepared = true;
                if (!paused) {
                    mediaPlayer.start();
                }
                // Reported even while paused, so the loaded message and the impressions do not
                // wait for the user to return.
                started(mediaPlayer.getDuration());
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                complete();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                fail("Player error " + what + "/" + extra);
                return true;
            }
        });
        player.setDataSource(getContext(), uri);
        // prepareAsync returns at once. The listeners above take over when the source is ready or
        // fails.
        player.prepareAsync();
    }

    private void startVpaid() {
        webView = new WebView(getContext());
        // The creative's script has to run and start its own video without a tap. File access lets
        // a file Uri be loaded as the script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.setBackgroundColor(Color.BLACK);
        // The generated script reaches VpaidBridge under the name vpaidBridge and calls it for
        // each subscribed event.
        webView.addJavascriptInterface(new VpaidBridge(), "vpaidBridge");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addSkipButton();
        // Null parameters become an empty string. JSONObject.quote then turns them into a quoted
        // JavaScript string literal with quotes and line breaks escaped.
        String params = creative.getVpaidParams() == null ? "" : creative.getVpaidParams();
        // The creative's script defines getVPAIDAd(); each VPAID event is passed to VpaidBridge.
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>body{margin:0;background:#000}#slot,#video{position:absolute;width:100%;height:100%}</style>"
                + "</head><body><video id=\"video\" playsinline></video><div id=\"slot\"></div>"
                + "<script src=\"" + uri + "\"></script><script>var ad;try{ad=getVPAIDAd();"
                + "['AdLoaded','AdStarted','AdVideoComplete','AdStopped','AdSkipped','AdError','AdClickThru']"
                + ".forEach(function(n){ad.subscribe(function(a){if(n=='AdLoaded'){ad.startAd();}"
                + "vpaidBridge.onEvent(n,a==null?'':String(a));},n);});"
                + "ad.initAd(window.innerWidth,window.innerHeight,'normal',-1,{AdParameters:" + JSONObject.quote(params) + "},"
                + "{slot:document.getElementById('slot'),videoSlot:document.getElementById('video'),videoSlotCanAutoPlay:true});"
                + "}catch(e){vpaidBridge.onEvent('AdError',String(e));}</script></body></html>";
        // The Uri is both the script source and the base URL, so the creative's relative resources
        // resolve against it. Inside the page, AdLoaded triggers startAd, and any exception thrown
        // during setup becomes an AdError event.
        webView.loadDataWithBaseURL(uri.toString(), html, "text/html", "utf-8", null);
    }

    /** Receives the VPAID creative's events from the WebView's thread. */
    private final class VpaidBridge {
        /**
         * Exposed to the page's JavaScript and called off the UI thread, so the work is posted to
         * this view before any state or child view is touched.
         */
        @JavascriptInterface
        public void onEvent(final String name, final String value) {
            post(new Runnable() {
                @Override
                public void run() {
                    // AdStarted counts as prepared, so pause and resume reach the page's ad. The
                    // duration comes from the VAST creative; a percentage there gives 0, because
                    // the duration passed in is 0.
                    if (name.equals("AdStarted")) {
                        prepared = true;
                        started(toMillis(creative.getDuration(), 0));
                    } else if (name.equals("AdVideoComplete")) {
                        complete();
                    } else if (name.equals("AdStopped") || name.equals("AdSkipped")) {
                        // A stop or skip from the creative ends the ad the same way the skip
                        // button does.
                        close();
                    } else if (name.equals("AdError")) {
                        fail(value);
                    } else if (name.equals("AdClickThru")) {
                        // The creative's own URL wins. An empty value, which the script sends for
                        // a null argument, falls back to the VAST click-through.
                        click(value.isEmpty() ? creative.getVideoClickThrough() : value);
                    }
                }
            });
        }
    }

    private void addSkipButton() {
        // Only a skippable creative gets a button. It starts hidden in the top end corner, and
        // started() schedules when it appears.
        if (!creative.isAdLinearSkipable()) {
            return;
        }
        skipButton = new ImageButton(getContext());
        skipButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        skipButton.setBackgroundColor(Color.TRANSPARENT);
        skipButton.setVisibility(GONE);
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        addView(skipButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Playback has begun: reports it loaded, fires the impression and start URLs. */
    private void started(long durationMs) {
        // Called from onPrepared for native video and from the AdStarted event for VPAID.
        isVideoShowing = true;
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.ignoreError("Error while dismissing the progress dialog", e);
        }
        // Code 0 means loaded to AdActivity and show to a banner, so one message serves both
        // hosts.
        handler.sendEmptyMessage(0);
        if (adView != null) {
            listener.onAdLoaded();
        }
        // Impression entries are filtered to http or https values, and start tracking to non-blank
        // URLs. Each non-empty batch goes out on its own thread.
        fire(networkUrls(parser.getImpressions()));
        fire(trackingUrls("start"));
        for (IVast.VideoAdListener videoAdListener : AdView.getVideoAdListeners()) {
            if (videoAdListener != null) {
                videoAdListener.onVideoShown(screen());
            }
        }
        if (skipButton != null) {
            // Examples: a skip offset of 00:00:05 gives 5000 ms, and 25% of a 20000 ms video gives
            // 5000 ms. A missing or unreadable offset gives -1, which is clamped to 0, so the
            // button shows at once.
            long skipAfter = toMillis(creative.getSkipOffSet(), durationMs);
            handler.postDelayed(showSkipButton, Math.max(skipAfter, 0));
        }
    }

    private void complete() {
        if (finished) {
            return;
        }
        completed = true;
        // Tracking fires before end(), so the completion is counted even though the player is
        // released right after.
        fire(trackingUrls("complete"));
        // Full-screen, completion closes the activity. On a banner, the layout stays, but playback
        // is over and the banner may fetch again.
        if (adView == null) {
            close();
        } else {
            // The banner stays until the next ad, which it may now fetch, replaces it.
            end();
            adView.canFetchAd = true;
        }
    }

    /**
     * Reached from the skip button, a VPAID stop or skip, full-screen completion and a full-screen
     * detach.
     */
    private void close() {
        if (finished) {
            return;
        }
        end();
        if (adView == null) {
            handler.sendEmptyMessage(-3);
        } else {
            // GONE is View.GONE, which is 8, the banner's hide code.
            handler.sendEmptyMessage(GONE);
            adView.canFetchAd = true;
        }
    }

    /**
     * Can run before a creative exists, so it checks parser itself. The error URL is fired only
     * if, after trimming, it is an http or https URL.
     */
    private void fail(String message) {
        if (finished) {
            return;
        }
        Logger.error("Video ad failed: " + message);
        String errorUrl = parser == null ? null : parser.getErrorText();
        if (errorUrl != null && URLUtil.isNetworkUrl(errorUrl.trim())) {
            fire(new String[] { errorUrl.trim() });
        }
        end();
        // -4 is the error code for AdActivity and the remove code for a banner.
        handler.sendEmptyMessage(-4);
        if (adView != null) {
            adView.canFetchAd = true;
        }
    }

    /** Stops playback for good and tells the AdViews the video is over. */
    private void end() {
        // finished is set first. complete, close, fail, onPrepared and the skip runnable all check
        // it.
        finished = true;
        isVideoShowing = false;
        // A pending skip-button timer is cancelled so the button cannot appear over a finished ad.
        handler.removeCallbacks(showSkipButton);
        release();
        for (IVast.VideoAdListener videoAdListener : AdView.getVideoAdListeners()) {
            if (videoAdListener != null) {
                videoAdListener.onVideoCompleted(screen());
            }
        }
    }

    private void release() {
        try {
            // The fields are nulled so that the surface callbacks and pause skip the released
            // objects.
            if (player != null) {
                player.release();
                player = null;
            }
            if (webView != null) {
                removeView(webView);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            Logger.ignoreError("Error while releasing the player", e);
        }
    }

    /** 1 for the full-screen video, 2 for a banner's. */
    private int screen() {
        return adView == null ? 1 : 2;
    }

    private void click(String url) {
        // Blank URLs are ignored, with no tracking and no listener call.
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        url = url.trim();
        // Click tracking and onAdClicked fire before the landing page opens, whichever host shows
        // the ad.
        fire(networkUrls(creative.getVideoClickTracking()));
        if (listener != null) {
            listener.onAdClicked();
        }
        // Under AdActivity, the activity opens the landing page itself and the video keeps its
        // state.
        if (adView == null && activity instanceof AdActivity) {
            ((AdActivity) activity).openLandingPage(url, false, true);
            return;
        }
        // The user leaves the banner for its click-through: it is over, as when it completes, and
        // stays until its next refresh replaces it.
        end();
        adView.canFetchAd = true;
        try {
            // A failure to open the link is only logged; by this point the banner has already been
            // ended.
            IntentHelper.openInApp(activity, url);
        } catch (Exception e) {
            Logger.errorWithThrowable("Error while opening the click-through", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // AdActivity takes the layout away on pause and never puts it back, so the video is over
        // and the activity closes. An AdView removes it for the next ad, which stays on show.
        if (!finished) {
            // close() sends -3 so the activity finishes. A banner only gets end(), since the
            // banner itself removed the layout.
            if (adView == null) {
                close();
            } else {
                end();
            }
        }
    }

    private String[] trackingUrls(String event) {
        HashMap<String, Set<String>> events = creative.getTrackingEventMap();
        if (events == null || events.get(event) == null) {
            return new String[0];
        }
        List<String> urls = new ArrayList<String>();
        for (String url : events.get(event)) {
            if (url != null && !url.trim().isEmpty()) {
                urls.add(url.trim());
            }
        }
        return urls.toArray(new String[0]);
    }

    /** The URLs among the values of the parser's entries (each entry also holds an id or type). */
    private static String[] networkUrls(List<HashMap<String, String>> entries) {
        List<String> urls = new ArrayList<String>();
        if (entries != null) {
            for (HashMap<String, String> entry : entries) {
                for (String value : entry.values()) {
                    // isNetworkUrl accepts only http and https, so ids, types and empty values
                    // drop out.
                    if (value != null && URLUtil.isNetworkUrl(value.trim())) {
                        urls.add(value.trim());
                    }
                }
            }
        }
        return urls.toArray(new String[0]);
    }

    private static void fire(String[] urls) {
        if (urls.length > 0) {
            // One thread per batch, tagged with the session id. An empty batch starts no thread.
            new Thread(new UrlRequestTask(DeviceInfo.getSessionId(), urls)).start();
        }
    }

    /** A VAST time (HH:MM:SS or HH:MM:SS.mmm) or a percentage of the duration; -1 if unreadable. */
    private static long toMillis(String value, long durationMs) {
        if (value == null) {
            return -1;
        }
        try {
            value = value.trim();
            if (value.endsWith("%")) {
                // Example: "25%" with 20000 ms gives 20000 * 25 / 100 = 5000.
                return (long) (durationMs * Double.parseDouble(value.substring(0, value.length() - 1).trim()) / 100);
            }
            double seconds = 0;
            // Each colon part multiplies the running total by 60. "00:01:05.5" gives
            // (0*60+1)*60+5.5 = 65.5 s, which is 65500 ms; a plain number is read as seconds.
            for (String part : value.split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part.trim());
            }
            return (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
