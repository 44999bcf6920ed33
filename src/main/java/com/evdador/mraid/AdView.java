/*
 * Shows a banner ad inside this FrameLayout subclass and keeps refreshing it. A Timer calls getAd,
 * which, when its gates allow, sends a request on its own thread. A VAST XML answer goes to
 * parseVastAd and then to loadVastAd, sometimes after a file download. A JSON answer goes to
 * parseAd, which posts loadBannerAd or loadRichMediaAd to the view's Handler. Each load tears down
 * the current ad, collects the remaining children and adds the new view, while the Handler's
 * message codes show, hide and prune children. State shared across calls includes the fetch gates
 * canFetchAd, isAdRequestInProgress and lastAdFetchedTime, the detached flag that stops loads, and
 * static fields common to all instances: the fallback listener, the validation flag and the video
 * listener list.
 */
package com.evdador.mraid;

import static com.evdador.mraid.AdListener.ErrorType.INTEGRATION;
import static com.evdador.mraid.AdListener.ErrorType.INTERNAL;
import static com.evdador.mraid.AdListener.ErrorType.NETWORK;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner ad view that loads and periodically refreshes web, rich media and VAST ads.
 */
public final class AdView extends
        AdViewBase
{
    /**
     * Default refresh interval in seconds (0x2d is 45). loadAd and the timers multiply it by 1000,
     * and stopAbstractAd falls back to it for a non-positive interval.
     */
    static final int REFRESH_AD = 0x2d;
    private final Activity activity;
    /**
     * While true, getAd does nothing, so no request is ever sent.
     */
    boolean debug = false;
    private BannerWebView bannerWebView;
    private MraidView mraidView;
    private final boolean isInlineAd;
    /**
     * Static, so every instance shares it. Non-inline views set it when constructed or attached
     * and clear it on detach; isAdShowing reads it.
     */
    private static boolean adShowing;
    /**
     * Starts true and is cleared only by a successful validation in init or by the non-inline
     * constructor. While it is true, loadAd returns without a timer and actionOnViewChanges
     * neither starts nor stops one.
     */
    private boolean isAnyIssue = true;
    /**
     * Thread running the current ad request; actionOnViewChanges interrupts it when the view goes
     * inactive.
     */
    private Thread adThread;
    /**
     * Seconds between refresh ticks. updateTimer replaces it only with a positive value, and getAd
     * skips a tick that comes less than this many seconds after the last answer.
     */
    private int adRefreshTime = REFRESH_AD;
    /**
     * Set when a request starts and cleared in the response callback's finally block, so a tick
     * during a running request sends no second one.
     */
    private boolean isAdRequestInProgress = false;
    /**
     * Wall-clock milliseconds of the last answer, success or failure. 0 means none yet, so the
     * next getAd fetches at once; stopAd resets it to 0, and stopAbstractAd sets it to now to hold
     * off the next fetch for a full interval.
     */
    long lastAdFetchedTime = 0;
    /**
     * First gate checked by getAd. It is cleared while a VAST video loads, downloads or plays, and
     * by stopAd and removeAd; loadAd and the VAST failure paths set it again.
     */
    boolean canFetchAd = true;
    /**
     * Ad size in pixels, set by resizeBanner and read by onMeasure, the VAST player layout and the
     * touch check.
     */
    private int width = 320;
    private int height = 50;
    /**
     * The same size in dp, passed to BannerWebView.
     */
    private int widthDp = BANNER_WIDTH_MOBILE;
    private int heightDp = BANNER_HEIGHT_MOBILE;
    /**
     * Children waiting for handler code 2 to remove them; filled by collectOldViews.
     */
    private List<View> oldViews = new ArrayList();
    private final String bannerFormat;
    /**
     * Starts at the value createAnimation compares against, so fades are on by default. Any other
     * value makes createAnimation return null, which also stops collectOldViews from collecting.
     */
    protected String bannerAnimation = decodeString(encodedStrings[377],
            1094,
            encodedStrings[36]);
    private String placementType;
    private Timer timer;
    /**
     * Set by loadAd and cleared by stopAd. init's callback, onAttachedToWindow and
     * onWindowFocusChanged read it so that inline views refresh only after the host asked for ads.
     */
    private boolean isStartAdCalled = false;
    /**
     * Set on detach and cleared on attach. While it is set, every load method returns without
     * touching views and updateTimer makes no timer.
     */
    private boolean isWindowDetached = false;
    /**
     * Keeps the info icon from being added twice for one ad; the teardown paths reset it.
     */
    private boolean wasAdInfoAdded = false;
    /**
     * Mirrors the icon loader's state as reported to adChoiceListener; handler code 0 adds the
     * icon only when this is true.
     */
    private boolean isIconReady = false;
    /**
     * Fallback listener for views built without one. Each constructor captures it, so a later
     * setAdListener does not reach views already built.
     */
    private static AdListener adListener;
    private Drawable bannerBgDrawable;
    private AdChoiceIcon adChoicesHelper;
    /**
     * Static: while any instance is validating, loadAd returns early on every instance.
     */
    private static boolean isValidationInProgress = false;
    /**
     * Static list that each attached view adds its videoAdListener to and removes it from on
     * detach; getVideoAdListeners exposes it.
     */
    private static ArrayList<IVast.VideoAdListener> videoAdListeners = new ArrayList();
    /**
     * VAST media address kept when loadVastAd finds another video on screen. videoAdListener loads
     * it when that video completes and then clears it, so it loads once.
     */
    private String videoUrl;
    private final HandlerAdListener messageHandler;
    private VpaidLayout vpaidLayout;
    /**
     * Parsed JSON answer of the last ad. It is null before any answer or after a failed
     * RemoteConfig construction, which makes onMeasure use the exact size.
     */
    private RemoteConfig bannerConfig;
    /**
     * Parsed VAST document of the last VAST answer. loadVastAd needs it; when it is null, the view
     * empties and hides instead.
     */
    private XmlParser xmlParser;
    private Url url;
    /**
     * Set by parseVastAd and cleared by parseAd or a failed VAST load. It selects the measuring,
     * touch, icon and video-callback behaviour.
     */
    private boolean isVastAd;
    private AdChoice adChoice;

    /**
     * Forwards to handler code 2, so the replaced children are removed once the new ad has drawn.
     */
    AdViewBase.AnimationDrawListener animationDrawListener = new AdViewBase.AnimationDrawListener()
    {
        @Override
        public final void onAnimationDrawn()
        {
            AdView.this.handler.sendEmptyMessage(2);
        }
    };

    /**
     * Handles visibility changes and the removal of replaced ad views.
     */
    Handler handler = new Handler()
    {
        // Message codes: 0 shows the view and adds the info icon once it is ready. 2 removes views
        // collected by collectOldViews. 4 (View.INVISIBLE) hides the view. 8 (View.GONE, as sent
        // by sendEmptyMessage(GONE)) and -4 remove it from layout. Other codes are ignored.
        public final void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case -4:
                    AdView.this.setVisibility(GONE);
                    break;

                case 0:
                    AdView.this.setVisibility(VISIBLE);
                    // The icon is added on a show only once per ad, and only after its loader
                    // reports that it has loaded.
                    if (!AdView.this.wasAdInfoAdded && AdView.this.isIconReady)
                    {
                        AdView.this.addInfoIcon();
                    }
                    break;

                case 2:
                    AdView.this.removeOldViews();
                    break;

                case INVISIBLE:
                    AdView.this.setVisibility(INVISIBLE);
                    break;

                case GONE:
                    AdView.this.setVisibility(GONE);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Receives video screen events through the static list, and acts only while this view shows a
     * VAST ad.
     */
    private IVast.VideoAdListener videoAdListener = new IVast.VideoAdListener()
    {
        /**
         * Video on screen.
         *
         * @param screen the screen
         */
        @Override
        final void onVideoShown(int screen)
        {
            new StringBuilder("Video on screen: ").append(screen);
            Logger.noop();
            // Screens 1 and 3 pause this view's VPAID player; any other screen is ignored.
            switch (screen)
            {
                case 1:
                    if (AdView.this.isVastAd && AdView.this.vpaidLayout != null)
                    {
                        AdView.this.vpaidLayout.pause();
                    }
                    break;

                case 3:
                    if (AdView.this.isVastAd && AdView.this.vpaidLayout != null)
                    {
                        AdView.this.vpaidLayout.pause();
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Video completed.
         *
         * @param screen the screen
         */
        @Override
        final void onVideoCompleted(int screen)
        {
            new StringBuilder("Video completed: ").append(screen);
            Logger.noop();
            // On completion a paused player resumes unless it has finished. With no player, a
            // stored videoUrl is loaded and then cleared. Inline views ignore screen 2.
            switch (screen)
            {
                case 1:
                    if (!AdView.this.isVastAd)
                    {
                        break;
                    }

                    if (AdView.this.vpaidLayout != null)
                    {
                        if (!AdView.this.vpaidLayout.isCompleted())
                        {
                            AdView.this.vpaidLayout.resume();
                        }
                    }
                    else if (AdView.this.videoUrl != null && !AdView.this.videoUrl.isEmpty())
                    {
                        AdView.this.loadVastAd(AdView.this.videoUrl);
                        AdView.this.videoUrl = null;
                    }
                    else
                    {
                        Logger.noop();
                    }
                    break;

                case 2:
                    if (!AdView.this.isVastAd)
                    {
                        return;
                    }

                    if (AdView.this.isInlineAd)
                    {
                        return;
                    }

                    if (AdView.this.vpaidLayout != null)
                    {
                        if (!AdView.this.vpaidLayout.isCompleted())
                        {
                            AdView.this.vpaidLayout.resume();
                        }
                    }
                    else if (AdView.this.videoUrl != null && !AdView.this.videoUrl.isEmpty())
                    {
                        Logger.noop();
                        AdView.this.loadVastAd(AdView.this.videoUrl);
                        AdView.this.videoUrl = null;
                    }
                    else
                    {
                        Logger.noop();
                    }
                    break;

                case 3:
                    if (!AdView.this.isVastAd)
                    {
                        return;
                    }

                    if (AdView.this.vpaidLayout != null)
                    {
                        if (!AdView.this.vpaidLayout.isCompleted())
                        {
                            AdView.this.vpaidLayout.resume();
                        }
                    }
                    else if (AdView.this.videoUrl != null && !AdView.this.videoUrl.isEmpty())
                    {
                        AdView.this.loadVastAd(AdView.this.videoUrl);
                        AdView.this.videoUrl = null;
                    }
                    else
                    {
                        Logger.noop();
                    }
                    break;
            }

        }
    };
    /**
     * Tracks the info icon's loader and restarts a failed load once.
     */
    AdChoice.AdChoiceListener adChoiceListener = new AdChoice.AdChoiceListener()
    {
        int iconFetchRetries = 0;

        @Override
        public final void onStateChanged(boolean isLoaded)
        {
            if (isLoaded)
            {
                AdView.this.isIconReady = true;
            }
            else
            {
                AdView.this.isIconReady = false;
                // iconFetchRetries is never reset, so only the first failure in this listener's
                // life restarts the loader; later failures only clear isIconReady.
                if (this.iconFetchRetries <= 0)
                {
                    this.iconFetchRetries++;

                    if (AdView.this.adChoicesHelper != null)
                    {
                        AdView.this.adChoicesHelper.start();
                    }
                    else
                    {
                        // With no helper yet, a new loader is made with this listener and started.
                        AdChoiceIcon.getInstance(AdView.this.getContext(), this).start();
                    }
                }
            }

        }

        @Override
        public final void onClosed()
        {
            Logger.info("AdView info icon clicked");
        }
    };

    /**
     * Creates an inline banner ad view.
     *
     * @param activity   the activity
     * @param adListener the ad listener
     */
    public AdView(Activity activity,
                  AdListener adListener)
    {
        super(activity);
        Logger.info(decodeString(encodedStrings[4],
                1716,
                encodedStrings[424]) + DeviceInfo.getStatusString());
        this.activity = activity;
        isInlineAd = true;
        bannerFormat = decodeString(encodedStrings[136],
                1050,
                -encodedStrings[114]);
        // Runs on each inline construction; getAd reports an INTEGRATION error whenever
        // isSDKEnabled is false.
        AdCacheStore.enableSDK(getContext());

        // A listener passed here takes precedence. Otherwise the static fallback, as it stands at
        // this moment, is wrapped.
        if (adListener != null)
        {
            messageHandler = new HandlerAdListener(handler, adListener);
        }
        else
        {
            messageHandler = new HandlerAdListener(handler, AdView.adListener);
        }

        // If url or init throws, the view stays unusable (isAnyIssue is true) and the host gets an
        // INTEGRATION error instead of an exception.
        try
        {
            url = Url.getInstance(getContext());
            init();
        }
        catch (Exception e)
        {
            isAnyIssue = true;
            messageHandler
                    .onError(INTEGRATION,
                            decodeString(encodedStrings[1093],
                                    1736,
                                    encodedStrings[5]));
            Logger.errorWithThrowable(decodeString(encodedStrings[198] - 1,
                    1126,
                    encodedStrings[0] - 1),
                    e);
        }
    }

    /**
     * Creates a non-inline banner ad view.
     *
     * @param activity    the activity
     * @param bannerFormat the bannerFormat
     * @param listener    the listener
     */
    AdView(Activity activity,
           String bannerFormat,
           HandlerAdListener listener)
    {
        // Non-inline views skip validation: isAnyIssue is cleared at once and the refresh interval
        // starts at REFRESH_AD.
        super(activity);
        adShowing = true;
        this.activity = activity;
        isTestMode = AdConfig.isTestMode();
        this.bannerFormat = bannerFormat;
        isAnyIssue = false;
        isInlineAd = false;
        messageHandler = listener;
        adRefreshTime = REFRESH_AD;
        // Hidden until handler code 0 shows a loaded ad. The background is captured here so
        // setBackGround can restore it before each load.
        setVisibility(GONE);
        bannerBgDrawable = getBackground();
        setClickable(true);
        setFocusable(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        // The icon loader comes from getInstance, and isIconReady starts from its current state.
        adChoicesHelper = AdChoiceIcon.getInstance(activity, adChoiceListener);
        isIconReady = adChoicesHelper.isLoaded();
    }

    /**
     * Creates an inline banner ad view.
     *
     * @param context the context
     * @param attrs   the attribute set if declare in XML file
     */
    public AdView(Context context,
                  AttributeSet attrs)
    {
        super(context,
                attrs);
        Logger.info(decodeString(encodedStrings[4],
                1513,
                encodedStrings[609]) + DeviceInfo.getStatusString());
        // context must be an Activity. The cast sits outside the try, so any other context throws
        // from the constructor.
        activity = (Activity) context;
        AdCacheStore.enableSDK(getContext());
        // Only the static listener is available here, so setAdListener must be called before
        // inflation for events to reach the host.
        messageHandler = new HandlerAdListener(handler, AdView.adListener);
        isInlineAd = true;
        bannerFormat = decodeString(encodedStrings[136],
                1050,
                -encodedStrings[114]);

        try
        {
            url = Url.getInstance(getContext());
            init();
        }
        catch (Exception e)
        {
            isAnyIssue = true;
            messageHandler
                    .onError(INTEGRATION,
                            decodeString(encodedStrings[1093],
                                    1736,
                                    encodedStrings[5]));
            Logger.errorWithThrowable(decodeString(encodedStrings[198] - 1,
                    1126,
                    encodedStrings[0] - 1),
                    e);
        }
    }

    /**
     * Sets the listener used by ad views that are created without one.
     *
     * @param listener the listener
     */
    public static void setAdListener(AdListener listener)
    {
        // Affects only views constructed afterwards, because each constructor copies it into its
        // own HandlerAdListener.
        adListener = listener;
    }

    /**
     * start raises the shared isValidationInProgress flag and executes Validation; onResult
     * receives a Boolean. On success it clears isAnyIssue, sets up the icon loader, hides the
     * view, captures its background, and then either shows the EULA or runs Starter. On failure
     * isAnyIssue stays true, and loadAd keeps returning silently.
     */
    @SuppressWarnings("unchecked")
    protected final synchronized void init()
            throws Exception
    {

        new AdCallback()
        {
            public final void onResult(boolean error,
                                       Object result)
            {
                // Unboxed below, so a null result would throw here.
                Boolean isValid = (Boolean) result;
                isValidationInProgress = false;
                if (isValid)
                {
                    isAnyIssue = false;
                    adChoicesHelper = AdChoiceIcon.getInstance(getContext(), adChoiceListener);
                    isIconReady = adChoicesHelper.isLoaded();

                    setVisibility(GONE);
                    bannerBgDrawable = getBackground();
                    setClickable(true);
                    setFocusable(true);
                    DeviceInfo.updateDeviceHash();
                    setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
                    // The EULA is shown only when it is allowed, not already on screen, and no ad
                    // activity is running; otherwise nothing is shown here.
                    if (!AdCacheStore.isEulaAccepted(getContext()))
                    {
                        if (AdCacheStore.canShowEula(getContext()) && !AdCacheStore
                                .isEulaShowing() && !AdActivity.isAdRunning())
                        {
                            EulaManager.show(getContext(), messageHandler);
                        }
                    }
                    else
                    {
                        try
                        {
                            // Acceptance is checked again inside the try, and Starter's failures
                            // are only logged.
                            if (AdCacheStore.isEulaAccepted(getContext()))
                            {
                                new Starter(getContext()).start();
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.errorWithThrowable("Error while showing EULA: ", e);
                        }
                    }

                    // loadAd sets isStartAdCalled before returning early during validation, so
                    // this call starts the timer that was skipped.
                    if (isStartAdCalled)
                    {
                        loadAd();
                    }
                }
                else
                {
                    isAnyIssue = true;
                }

            }

            public final void start()
            {
                isValidationInProgress = true;
                (new Validation(getContext(), this, messageHandler)).execute(new String[0]);
            }
        }.start();

    }

    /**
     * Sets isStartAdCalled first, so a later attach, focus gain or finished validation can start
     * refreshing even when this call returns early. A detached view gets an INTEGRATION error. A
     * pending or failed validation returns silently. Otherwise fetching reopens and, if no timer
     * runs, getAd is scheduled after 1 s and then every adRefreshTime seconds (45 s by default).
     * An existing timer is kept as it is.
     */
    public final void loadAd()
    {
        try
        {
            isStartAdCalled = true;
            if (isWindowDetached)
            {
                // isStartAdCalled stays set, so onAttachedToWindow starts refreshing when the view
                // is attached again.
                messageHandler.onError(INTEGRATION,
                        decodeString(encodedStrings[198] - 1,
                                1293,
                                -encodedStrings[1914]));
            }
            else
            {
                if (isAnyIssue || isValidationInProgress)
                {
                    return;
                }

                // Reopens the fetching that stopAd or removeAd closed.
                canFetchAd = true;
                if (timer == null)
                {
                    timer = new Timer();
                    TimerTask task = new TimerTask()
                    {
                        public final void run()
                        {
                            Logger.noop();
                            getAd();
                        }
                    };
                    timer.scheduleAtFixedRate(task,
                            1000L,
                            adRefreshTime * 1000L);
                }
            }
        }
        catch (Exception e)
        {
            Logger.errorWithThrowable(decodeString(encodedStrings[141],
                    836,
                    encodedStrings[32]),
                    e);
            // Any failure while scheduling reaches the host as an INTEGRATION error.
            messageHandler
                    .onError(INTEGRATION,
                            decodeString(encodedStrings[1093],
                                    encodedStrings[2],
                                    encodedStrings[65]));
        }
    }

    /**
     * Clears isStartAdCalled first, so focus changes no longer restart the timer. removeAd then
     * cancels the timer and destroys the views, and the host gets onAdClosed. lastAdFetchedTime
     * returns to 0, so the first tick after the next loadAd fetches.
     */
    public final void stopAd()
    {
        try
        {
            isStartAdCalled = false;
            removeAd();
            handler.sendEmptyMessage(GONE);
            messageHandler.onAdClosed();
            lastAdFetchedTime = 0;
            canFetchAd = false;
        }
        catch (Exception e)
        {
            Logger.errorWithThrowable(decodeString(encodedStrings[7],
                    260,
                    encodedStrings[32]),
                    e);
            messageHandler
                    .onError(INTERNAL,
                            decodeString(encodedStrings[1093],
                                    841,
                                    encodedStrings[7]));
        }
    }

    /**
     * Loads a web banner ad.
     */
    protected final void loadBannerAd()
    {
        try
        {
            // Called from parseAd's posted runnable. A detached view only logs a warning and keeps
            // its children.
            if (isWindowDetached)
            {
                Logger.warn(decodeString(-encodedStrings[76],
                        1424,
                        -encodedStrings[1914]));
            }
            else
            {
                // The captured background is restored before each new ad.
                setBackGround();
                if (bannerConfig != null)
                {
                    // An answer with both markup and image address empty is rejected with an
                    // INTERNAL error, and the current ad stays on screen.
                    if (!bannerConfig.getMarkup().isEmpty() || !bannerConfig
                            .getImageUrl().isEmpty())
                    {
                        // destroyOldAd removes the loaded ad first, and collectOldViews then takes
                        // the children that remain. collectOldViews must run before addView, or
                        // the new view would be collected and removed along with them.
                        destroyOldAd();
                        // The web view gets the dp size, the handler and the parsed answer.
                        bannerWebView =
                                new BannerWebView((Activity) getContext(), widthDp, heightDp,
                                        handler, bannerConfig, this);
                        collectOldViews();
                        // The fade-in starts on the new view before it is added; createAnimation
                        // returns null when fades are off.
                        Animation animation = createAnimation(false);
                        if (animation != null)
                        {
                            bannerWebView.startAnimation(animation);
                        }

                        Logger.info(
                                decodeString(encodedStrings[36],
                                        497,
                                        encodedStrings[461]));
                        messageHandler.onAdLoading();
                        addView(bannerWebView);
                    }
                    else
                    {
                        Logger.warn(decodeString(encodedStrings[505],
                                173,
                                -encodedStrings[545]));
                        messageHandler
                                .onError(INTERNAL,
                                        decodeString(encodedStrings[4],
                                                1056,
                                                encodedStrings[469]));
                    }
                }
                else
                {
                    // With no parsed answer there is nothing to show, so every child goes and the
                    // view hides.
                    removeAllViews();
                    Logger.info(decodeString(encodedStrings[198] - 1,
                            938,
                            encodedStrings[771]));
                    setVisibility(GONE);
                }
            }
        }
        catch (Exception e)
        {
            Logger.warnWithThrowable(decodeString(encodedStrings[1093],
                    1542,
                    encodedStrings[233]),
                    e);
        }
    }

    /**
     * Loads a rich media ad into an MRAID view.
     */
    protected final void loadRichMediaAd()
    {
        try
        {
            if (isWindowDetached)
            {
                Logger.warn(decodeString(-encodedStrings[76],
                        1424,
                        -encodedStrings[1914]));
            }
            else
            {
                setBackGround();
                if (bannerConfig != null)
                {
                    // Same rule as in loadBannerAd: when both markup and image address are empty,
                    // the host gets an INTERNAL error and the current ad stays.
                    if (!bannerConfig.getMarkup().isEmpty() || !bannerConfig
                            .getImageUrl().isEmpty())
                    {
                        destroyOldAd();
                        Logger.info(
                                decodeString(encodedStrings[609],
                                        188,
                                        -encodedStrings[620]));
                        // Unlike loadBannerAd, onAdLoading fires before the view is built, and the
                        // MRAID view gets messageHandler so it can report its own events.
                        messageHandler.onAdLoading();
                        mraidView =
                                new MraidView(getContext(), AdView.this, bannerConfig,
                                        messageHandler);
                        collectOldViews();
                        Animation animation = createAnimation(false);
                        if (animation != null)
                        {
                            mraidView.startAnimation(animation);
                        }

                        addView(mraidView);
                    }
                    else
                    {
                        Logger.warn(decodeString(encodedStrings[505],
                                173,
                                -encodedStrings[545]));
                        messageHandler
                                .onError(INTERNAL,
                                        decodeString(encodedStrings[4],
                                                1056,
                                                encodedStrings[469]));
                    }
                }
                else
                {
                    removeAllViews();
                    Logger.info(decodeString(encodedStrings[198] - 1,
                            938,
                            encodedStrings[771]));
                    setVisibility(GONE);
                }
            }
        }
        catch (Exception e)
        {
            Logger.warnWithThrowable(decodeString(encodedStrings[1093],
                    1542,
                    encodedStrings[233]),
                    e);
        }
    }

    private void destroyOldAd()
    {
        // Removes the current ad's children without animation. Web and MRAID views go only once
        // loaded; one still loading stays a child for collectOldViews to pick up. The VPAID layout
        // is detached but not destroyed, and because failures are ignored, cleanup can stop
        // partway.
        try
        {
            removeClose();
            wasAdInfoAdded = false;
            if (vpaidLayout != null)
            {
                detachViewFromParent(vpaidLayout);
                removeDetachedView(vpaidLayout,
                        false);
                decodeString(-encodedStrings[620], 972, encodedStrings[1093]);
                Logger.noop();
            }

            if (bannerWebView != null && bannerWebView.isLoaded())
            {
                detachViewFromParent(bannerWebView);
                removeDetachedView(bannerWebView,
                        false);
                bannerWebView.destroy();
                decodeString(-encodedStrings[620], 993, encodedStrings[198]);
                Logger.noop();
            }

            if (mraidView != null && mraidView.isLoaded())
            {
                detachViewFromParent(mraidView);
                removeDetachedView(mraidView,
                        false);
                mraidView.destroy();
                decodeString(-encodedStrings[620], 150, encodedStrings[538]);
                Logger.noop();
            }

            // The info icon is detached too, so addInfoIcon can add a fresh one.
            if (adChoice != null)
            {
                detachViewFromParent(adChoice);
                removeDetachedView(adChoice,
                        false);
            }

        }
        catch (Exception e)
        {
            Logger.ignoreError(decodeString(encodedStrings[1093],
                    1806,
                    xorKey
                            & 240),
                    e);
        }

    }

    @SuppressWarnings("unchecked")
    private void loadVastAd(String videoUrl)
    {
        try
        {
            // There are three early exits: detached, another video on screen (the url is stored),
            // and a started player. Only a null xmlParser or an exception reaches getAd at the
            // end, which fetches again once adRefreshTime seconds have passed since the last
            // answer.
            if (isWindowDetached)
            {
                Logger.warn(decodeString(-encodedStrings[76],
                        1424,
                        -encodedStrings[1914]));
                return;
            }
            else if (VpaidLayout.isVideoShowing || AdActivity.isAdRunning())
            {
                // Another video is on screen; keep the url until it completes.
                this.videoUrl = videoUrl;
                int mask = xorKey & 0xf0;
                decodeString(mask, mask | 0x3d7, encodedStrings[124]);
                Logger.noop();
                return;
            }
            else
            {
                setBackGround();
                if (xmlParser != null)
                {
                    // Refresh fetches stop while this video loads and plays; the failure paths
                    // below reopen the gate.
                    canFetchAd = false;
                    int playerWidth = DeviceInfo.getScreenWidth(getContext());
                    HashMap<String, Object> creatives = xmlParser.getCreatives();
                    byte key = encodedStrings[5];
                    XmlParser.Creative creative = (XmlParser.Creative) creatives.get(decodeString(key,
                            key | 0x3f1,
                            encodedStrings[1388]));
                    // A plain VAST creative has no ad params: the player then takes their defaults.
                    XmlParser.AdParamsParser adParamsParser = creative.getAdParams() != null
                            ? creative.getAdParams() : new XmlParser.AdParamsParser("{}");
                    // Example: player height 250 with content bar height 30 gives 280 when the
                    // content bar value is above 0, and 250 otherwise.
                    int playerHeight = adParamsParser.getPlayerHeight();
                    if (adParamsParser.getContentBar() > 0)
                    {
                        playerHeight += adParamsParser.getContentBarHeight();
                    }

                    StringBuilder builder = new StringBuilder();
                    byte heightKey = encodedStrings[259];
                    builder.append(decodeString(heightKey, heightKey | 0x638, encodedStrings[198] - 1))
                            .append(playerHeight);
                    Logger.noop();
                    // resizeBanner treats both values as dp, converts them to pixels and clamps
                    // them to the screen.
                    resizeBanner(playerWidth,
                            playerHeight);
                    destroyOldAd();
                    Logger.info(decodeString(-encodedStrings[76],
                            1139,
                            -encodedStrings[545]));
                    // The player gets the parsed document, the media address as a Uri, and
                    // messageHandler for its events.
                    vpaidLayout =
                            new VpaidLayout((Activity) getContext(), xmlParser, handler, Uri
                                    .parse(videoUrl), AdView.this, null, messageHandler);
                    // Code 0 shows the view and code 2 removes old views. When this runs on the
                    // handler's thread, both messages are handled after this method returns, by
                    // which time collectOldViews below has collected the old children.
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(2);
                    // The player spans the full width at the pixel height from resizeBanner,
                    // pinned bottom-centre with no margins or padding.
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    layoutParams.setMargins(0,
                            0,
                            0,
                            0);
                    vpaidLayout.setPadding(0,
                            0,
                            0,
                            0);
                    vpaidLayout.setLayoutParams(layoutParams);
                    collectOldViews();
                    addView(vpaidLayout);
                    Logger.info(
                            decodeString(-encodedStrings[1296],
                                    1660,
                                    -encodedStrings[76]));
                    messageHandler.onAdLoading();
                    // The player starts only after it is a child, with onAdLoading sent just
                    // before.
                    vpaidLayout.start();
                    return;
                }
                else
                {
                    // With no parsed document the view empties, hides and reopens fetching.
                    removeAllViews();
                    Logger.info(decodeString(encodedStrings[198] - 1,
                            572,
                            -encodedStrings[823]));
                    setVisibility(GONE);
                    canFetchAd = true;
                }

            }
        }
        catch (Exception e)
        {
            // isVastAd is cleared so the next JSON ad measures and handles touch as a banner.
            isVastAd = false;
            Logger.ignoreError(decodeString(encodedStrings[141],
                    120,
                    -encodedStrings[545]),
                    e);
            canFetchAd = true;
        }

        getAd();
    }

    /**
     * Runs on timer threads and from load-failure paths, under the same lock as updateTimer and
     * actionOnViewChanges. It sends a request only when fetching is open, debug is off, no video
     * or ad activity is on screen, the SDK is enabled (otherwise an INTEGRATION error), no request
     * is running, the view is attached, and adRefreshTime seconds have passed since the last
     * answer.
     */
    @SuppressWarnings("unchecked")
    protected final void getAd()
    {
        synchronized (this)
        {
            if (canFetchAd && !debug)
            {
                // While a video or an ad activity is on screen, the tick is skipped without an
                // error.
                if (VpaidLayout.isVideoShowing || AdActivity.isAdRunning())
                {
                    decodeString(encodedStrings[198] - 1, 1613, -encodedStrings[3]);
                    Logger.noop();
                }
                else if (!AdCacheStore.isSDKEnabled(getContext()))
                {
                    messageHandler
                            .onError(INTEGRATION,
                                    decodeString(encodedStrings[124],
                                            718,
                                            -encodedStrings[1914]));
                }
                else if (isAdRequestInProgress)
                {
                    decodeString(encodedStrings[198] - 1, 1175, encodedStrings[171]);
                    Logger.noop();
                }
                else if (isWindowDetached)
                {
                    Logger.warn(decodeString(encodedStrings[198] - 1,
                            1231,
                            encodedStrings[771]));
                }
                else
                {
                    // Example: last answer at 100 000 ms and now 130 000 ms gives 30, below the 45
                    // s default, so this tick is skipped. With lastAdFetchedTime at 0 the
                    // difference is huge and a request goes out.
                    long secondsSinceLastFetch = (System.currentTimeMillis() - lastAdFetchedTime) / 1000;
                    if (secondsSinceLastFetch < adRefreshTime)
                    {
                        new StringBuilder().append(decodeString(encodedStrings[198] - 1,
                                1371,
                                encodedStrings[116])).append(secondsSinceLastFetch);
                        Logger.noop();
                    }
                    else
                    {
                        // start builds the request and runs PostRequest on adThread; onResult then
                        // gets the body, or isError for a network failure.
                        AdCallback listener = new AdCallback()
                        {
                            public final void onResult(boolean isError,
                                                       Object response)
                            {
                                String adData = (String) response;

                                try
                                {
                                    // Stamped on every answer, errors included.
                                    lastAdFetchedTime = System.currentTimeMillis();

                                    // A network failure restarts the timer at the current
                                    // interval, so the next tick comes a full interval later.
                                    if (isError)
                                    {
                                        messageHandler
                                                .onError(NETWORK, "Network issue occurred.");
                                        updateTimer(adRefreshTime);
                                        return;
                                    }

                                    if (isInlineAd)
                                    {
                                        Logger.info("Inline 360 json: " + adData);
                                    }
                                    else
                                    {
                                        Logger.info("360 json: " + adData);
                                    }

                                    // A body containing "<VAST" anywhere is handled as VAST XML
                                    // and never parsed as JSON.
                                    if (adData.contains("<VAST"))
                                    {
                                        parseVastAd(adData);
                                        return;
                                    }

                                    JSONObject json = new JSONObject(adData);
                                    String formatType = "";
                                    if (!json.isNull(decodeString(33, 50, encodedTable[12])))
                                    {
                                        formatType = json.getString(decodeString(33, 50, encodedTable[12]));
                                    }

                                    // With no format field the answer carries a status instead.
                                    // Its code and text (0 and empty when absent) go to
                                    // dispatchError.
                                    if (formatType == null || formatType.equals(""))
                                    {
                                        Logger.info("No banner type present in response.");
                                        int statusCode = 0;
                                        if (!json.isNull(decodeString(50, 40, encodedTable[30])))
                                        {
                                            statusCode = json.getInt(decodeString(50, 40, encodedTable[30]));
                                        }

                                        String statusText = "";
                                        if (!json.isNull(decodeString(-encodedTable[38], encodedTable[84],
                                                encodedTable[110])))
                                        {
                                            statusText = json.getString(decodeString(-encodedTable[38],
                                                    encodedTable[84], encodedTable[110]));
                                        }

                                        messageHandler
                                                .dispatchError(statusCode, statusText);
                                        updateTimer(adRefreshTime);
                                        return;
                                    }

                                    // Only formats in this fixed list reach parseAd; any other
                                    // gets an INTERNAL error and a timer restart.
                                    int key = encodedTable[24] - 1;
                                    if (!formatType.equals(decodeString(key, key | 0x23, encodedTable[24])) &&
                                            !formatType.equals(decodeString(encodedTable[24] - 1, encodedTable[5],
                                                    encodedTable[24])) &&
                                            !formatType.equals(decodeString(encodedTable[9], 98,
                                                    encodedTable[24] - 1)) &&
                                            !formatType.equals(decodeString(40, 102, encodedTable[22])) &&
                                            !formatType.equals(decodeString(encodedTable[9], 98,
                                                    encodedTable[24] - 1)) &&
                                            !formatType.equals(decodeString(-encodedTable[50], encodedTable[3] - 1,
                                                    encodedTable[6])) &&
                                            !formatType.equals(decodeString(49, encodedTable[24] - 1,
                                                    encodedTable[5])) &&
                                            !formatType.equals(decodeString(-encodedTable[38], 120,
                                                    encodedTable[16])))
                                    {
                                        Logger.info("Invalid banner type in 360 json: " + formatType);
                                        messageHandler
                                                .onError(INTERNAL, decodeString(encodedTable[5], encodedTable[26],
                                                        encodedTable[32]));
                                        updateTimer(adRefreshTime);
                                        return;
                                    }

                                    // parseAd restarts the timer itself, so no updateTimer call
                                    // follows here.
                                    parseAd(json, formatType);
                                }
                                catch (Exception e)
                                {
                                    // Any parse failure, JSON errors included, gets an INTERNAL
                                    // error and a timer restart.
                                    Logger.warnWithThrowable("Error occurred while parsing banner", e);
                                    messageHandler.onError(INTERNAL, decodeString(encodedTable[5], encodedTable[26],
                                            encodedTable[32]));
                                    updateTimer(adRefreshTime);
                                }
                                finally
                                {
                                    // Runs after every return above as well, so a later tick can
                                    // send a new request.
                                    isAdRequestInProgress = false;
                                }
                            }

                            public final void start()
                            {
                                try
                                {
                                    isAdRequestInProgress = true;
                                    // bannerFormat goes under the same key the answer's format is
                                    // read with. For one specific bannerFormat, the sub type and
                                    // container size are sent; for any other, the placement id is
                                    // sent.
                                    HashMap<String, Object> params = new HashMap();
                                    params.put(decodeString(33, 50, encodedTable[12]), bannerFormat);
                                    if (bannerFormat.equals(decodeString(40, 33, encodedTable[110])))
                                    {
                                        // A bannerType equal to that format is sent as a null sub
                                        // type.
                                        if (!bannerType.equals(decodeString(40, 33, encodedTable[110])))
                                        {
                                            params.put("sub_type", bannerType);
                                        }
                                        else
                                        {
                                            params.put("sub_type", null);
                                        }

                                        // The container size is sent only when it reaches 300 by
                                        // 50: 300 x 50 is sent, 299 x 50 is not.
                                        if (cWidth > 299 && cHeight > 49)
                                        {
                                            params.put("cWidth", cWidth);
                                            params.put("cHeight", cHeight);
                                        }
                                    }
                                    else
                                    {
                                        params.put("placement_id", AdConfig.getPlacementId());
                                    }

                                    // Device capabilities go into every request, and test mode
                                    // adds a flag.
                                    params.put("supports", DeviceInfo.buildDeviceInfoJson(getContext()));
                                    if (isTestMode)
                                    {
                                        params.put("sdk_test", 1);
                                    }

                                    Url.getInstance(getContext());
                                    String urlLink = Url.getUrl(Url.UrlKey.abs,
                                            decodeString(39, 97, -encodedTable[46]));
                                    // The request runs on its own thread, and its answer returns
                                    // through this callback's onResult.
                                    PostRequest networkTask = new PostRequest(getContext(), this, params, urlLink, 0L,
                                            true);
                                    if (isInlineAd())
                                    {
                                        adThread = new Thread(networkTask, "banner360");
                                    }
                                    else
                                    {
                                        adThread = new Thread(networkTask, "inlineBanner360");
                                    }

                                    adThread.start();
                                }
                                catch (Exception e)
                                {
                                    Logger.warnWithThrowable("Error in banner 360: ", e);
                                }
                            }

                            // Byte table read only by this callback's decodeString.
                            private final byte[] encodedTable = new byte[]{67, -99, 75, 106, 15, 8, 2,
                                    -5, 15, 21, -12, 20, 9, -10, 26, -6, 14, 2, 14, 22, -12, 11, 3, 19, 1, 9, 27,
                                    -5, 7, 11, 4, 64, 18, 7, -43, -8, 14, 66, -44, -1, -2, 9, 2, 9, 18, 65, -46,
                                    -5, 9, 69, -51, 2, 20, -8, 7, 22, 4, -8, 75, -51, 2, 20, -8, 7, 22, 4, 8, 9, -4,
                                    7, 69, -59, 15, -1, 8, -6, 7, 16, -6, 26, -14, 2, 16, 18, 6, 26, -12, 6, 9, 6,
                                    -3, 2, 20, -8, 7, 22, 4, -30, -1, 28, -4, 10, 12, 75, -58, 4, 75, -75, 20, 9, 5,
                                    3, -6, 24, 8, 61, 6, -10, 15, -7, 7, 25, 1, 9, 16, 13, 2, 16, -7, 15, 8, 2, 15};
                            private int decodeSeed = 11;

                            /**
                             * Decodes an entry of this request's string table.
                             */
                            private String decodeString(int base, int offset, int length)
                            {
                                // Builds length + 2 bytes. The first is base + 65, and each next
                                // one is the previous plus 7 minus the next table byte, reading
                                // from index 124 - offset onward. The bytes become an interned
                                // String through the high-byte constructor with 0.
                                byte[] sourceData = encodedTable;
                                int sourceIndex = 123 - offset;
                                int value = base + 65;
                                int size = length + 2;
                                byte[] outputBytes = new byte[size];
                                int lastIndex = size - 1;
                                int charIndex;

                                if (sourceData == null)
                                {
                                    value = -lastIndex + value + 7;
                                    charIndex = 0;
                                }
                                else
                                {
                                    charIndex = 0;
                                }

                                while (true)
                                {
                                    outputBytes[charIndex] = (byte) value;
                                    sourceIndex++;
                                    int nextIndex = charIndex + 1;

                                    if (charIndex == lastIndex)
                                    {
                                        return new String(outputBytes, 0).intern();
                                    }

                                    value = -sourceData[sourceIndex] + value + 7;
                                    charIndex = nextIndex;
                                }
                            }
                        };
                        // Without a network the host gets a NETWORK error and the timer keeps its
                        // schedule, so the next tick checks again.
                        if (PostRequest.isNetworkAvailable(getContext()))
                        {
                            listener.start();
                        }
                        else
                        {
                            messageHandler
                                    .onError(NETWORK,
                                            decodeString(encodedStrings[4],
                                                    265,
                                                    encodedStrings[609]));
                        }
                    }
                }
            }
            else
            {
                // A closed gate or debug mode skips the tick silently.
                decodeString(encodedStrings[198] - 1, 916, encodedStrings[1222]);
                Logger.noop();
            }
        }
    }

    private void parseVastAd(String adData)
    {
        try
        {
            // Runs on the request thread from getAd's callback. It parses the XML and picks the
            // media file: one key marks a VPAID creative, another a plain one. It reads the file's
            // address and load mode, then either downloads the file first or posts loadVastAd to
            // the handler.
            if (isWindowDetached)
            {
                Logger.warn(decodeString(-encodedStrings[76],
                        1424,
                        -encodedStrings[1914]));
            }
            else
            {
                // Set before parsing, so an answer that fails to parse still counts as VAST until
                // a later load clears the flag.
                isVastAd = true;
                StringReader reader = new StringReader(adData);
                xmlParser = new XmlParser(reader);
                HashMap<String, Object> creatives = xmlParser.getCreatives();
                byte key = encodedStrings[5];
                XmlParser.Creative creative = (XmlParser.Creative) creatives.get(decodeString(key,
                        key | 0x3f1,
                        encodedStrings[1388]));
                HashMap mediaFile;
                // creative is the entry under one fixed key; a missing entry throws into the
                // generic catch and yields an INTERNAL error.
                if (creative.getMediaFiles().containsKey(decodeString(encodedStrings[1172],
                        1154,
                        encodedStrings[1093])))
                {
                    mediaFile = creative.getMediaFiles().get(decodeString(encodedStrings[1172],
                            1154,
                            encodedStrings[1093]));
                    Logger.info(
                            decodeString(xorKey
                                            & 240,
                                    527,
                                    encodedStrings[1542]));
                    creative.setVpaidCreative(true);
                }
                else
                {
                    HashMap<String, HashMap<String, Object>> mediaFiles = creative.getMediaFiles();
                    byte mediaKey = encodedStrings[5];
                    mediaFile = mediaFiles.get(decodeString(mediaKey,
                            mediaKey | 0x38c,
                            encodedStrings[918]));
                    creative.setVpaidCreative(false);
                }

                // Both values are read with toString, so a missing key also throws into the
                // generic catch.
                final String mediaUrl = mediaFile.get(decodeString(encodedStrings[609],
                        1338,
                        encodedStrings[918]))
                        .toString();
                String loadMode = mediaFile.get(decodeString(encodedStrings[12],
                        1346,
                        -encodedStrings[1169]))
                        .toString();
                if (mediaUrl != null && !mediaUrl.equals(""))
                {
                    if (loadMode != null)
                    {
                        byte modeKey = encodedStrings[179];
                        // A load mode equal to this value downloads the file first, with fetching
                        // stopped meanwhile; any other mode passes the address straight to
                        // loadVastAd.
                        if (loadMode.equals(decodeString(modeKey,
                                modeKey | 0x761,
                                -encodedStrings[920])))
                        {
                            canFetchAd = false;
                            downloadVideo(mediaUrl,
                                    creative.isVpaidCreative());
                            return;
                        }
                    }

                    new StringBuilder().append(decodeString(encodedStrings[424],
                            329,
                            encodedStrings[538])).append(mediaUrl);
                    Logger.noop();
                    // Posted so that loadVastAd runs on the handler's thread rather than the
                    // request thread.
                    handler.post(new Runnable()
                    {
                        public final void run()
                        {
                            canFetchAd = false;
                            loadVastAd(mediaUrl);
                        }
                    });
                }
                else
                {
                    // An empty address only logs an error: the host gets no callback and
                    // canFetchAd is left as it is.
                    int errorKey = encodedStrings[198] - 1;
                    Logger.error(decodeString(errorKey,
                            errorKey | 0x102,
                            -encodedStrings[595])
                            + mediaUrl);
                }
            }
        }
        catch (XmlParser.VastException e)
        {
            // VAST errors carry their own code, which goes to the host through dispatchError;
            // these two parser catches come before Exception so their details are kept.
            messageHandler.dispatchError(e.getCode(), e.getMessage());
            Logger.error(e.getMessage());
        }
        catch (XmlParser.InvalidVastXML e)
        {
            // Invalid XML reaches the host as an INTERNAL error with the parser's message.
            messageHandler.onError(INTERNAL, e.getMessage());
            byte key = encodedStrings[179];
            Logger.warnWithThrowable(
                    decodeString(key,
                            key | 0x68,
                            -encodedStrings[920]),
                    e);
        }
        catch (Exception e)
        {
            messageHandler
                    .onError(INTERNAL,
                            decodeString(encodedStrings[4],
                                    1056,
                                    encodedStrings[469]));
            byte key = encodedStrings[179];
            Logger.warnWithThrowable(
                    decodeString(key,
                            key | 0x68,
                            -encodedStrings[920]),
                    e);
        }
        catch (Throwable e)
        {
            messageHandler
                    .onError(INTERNAL,
                            decodeString(encodedStrings[4],
                                    1056,
                                    encodedStrings[469]));
            byte key = encodedStrings[179];
            Logger.ignoreError(
                    decodeString(key,
                            key | 0x170,
                            encodedStrings[469]),
                    e);
        }

    }

    protected final void parseAd(JSONObject json,
                                 String type)
    {
        try
        {
            // bannerConfig is cleared first, so if the RemoteConfig constructor throws, the field
            // is left null rather than holding the previous answer.
            isVastAd = false;
            bannerConfig = null;
            bannerConfig = new RemoteConfig(getContext(), json);
            bannerConfig.parse();
            // The format is set after parsing, so the posted runnable, onMeasure, resizeBanner and
            // touch handling all read this answer's format.
            bannerConfig.setFormat(type);

            // Resizing comes before the posted loader, so the new view is created at the new size.
            resizeBanner(bannerConfig.getBannerWidth(),
                    bannerConfig.getBannerHeight());

            // This method runs on the request thread; views are changed only inside this runnable
            // on the handler.
            handler.post(new Runnable()
            {
                private final byte[] internalEncodingData = new byte[]{81, -51, 110, 21, -11, -2,
                        -11, 4, 30, 1, -28, 4, -10, -12, -75, 58, -4, -75, 75, -20, -9, -5, -3, 6, -24,
                        -8, -61, -16, -13, -2, -16, 7, -15, -8, -2, -15};
                private int internalDecodeSeed = 217;

                public final void run()
                {
                    String format = bannerConfig.getFormat();
                    // Answers of one format go through the mode check to loadRichMediaAd; any
                    // other format goes to loadBannerAd.
                    if (format.equals(decodeString(internalEncodingData[9] - 1,
                            -internalEncodingData[12],
                            internalEncodingData[9] - 1).intern()))
                    {
                        String mode = bannerConfig.getMode();
                        int mask = internalDecodeSeed & 0x37;
                        // Rich media needs one of two accepted modes. With auto close and no
                        // stored MRAID script, fetchJS downloads the script before loading;
                        // otherwise the ad loads at once.
                        if (mode.equals(decodeString(37, mask, mask | 6).intern()) ||
                                bannerConfig.getMode().equals(decodeString(37,
                                        internalDecodeSeed & 0x37,
                                        internalEncodingData[3]).intern()))
                        {
                            if (bannerConfig.isAutoClose() && (DeviceInfo
                                    .getMraidScript() == null || DeviceInfo.getMraidScript().isEmpty()))
                            {
                                fetchJS();
                            }
                            else
                            {
                                loadRichMediaAd();
                            }
                        }
                        else
                        {
                            new StringBuilder("Invalid ad type for rich media: ")
                                    .append(bannerConfig.getMode());
                            Logger.noop();
                            int key = internalEncodingData[9] - 1;
                            // An unaccepted mode gets an INTERNAL error, nothing loads, and the
                            // current ad stays.
                            messageHandler
                                    .onError(INTERNAL,
                                            decodeString(41, key, key | 0x13).intern());
                        }
                    }
                    else
                    {
                        loadBannerAd();
                    }

                }

                /**
                 * Decodes an entry of this task's string table.
                 */
                private String decodeString(int base, int length, int offset) {
                    // Builds 20 - length bytes. The first is 114 - base, and each next one is the
                    // previous plus 7 plus the next table byte, reading from index 27 - offset
                    // onward.
                    int decodedVal = 114 - base;
                    int srcIdx = 26 - offset;
                    byte[] localTable = internalEncodingData;
                    int totalBytes = 20 - length;
                    byte[] result = new byte[totalBytes];
                    int idx;

                    if (localTable == null) {
                        decodedVal = totalBytes + srcIdx + 7;
                        idx = 0;
                    } else {
                        idx = 0;
                    }

                    while (true) {
                        int next = idx + 1;
                        result[idx] = (byte) decodedVal;

                        if (next == totalBytes) {
                            return new String(result, 0);
                        }

                        srcIdx++;
                        decodedVal = localTable[srcIdx] + decodedVal + 7;
                        idx = next;
                    }
                }
            });
            // Example: a refresh of 60 sets the interval to 60 s with the first tick 60 s later,
            // while 0 keeps the current interval.
            updateTimer(bannerConfig.getRefreshSeconds());
            return;
        }
        catch (IOException e)
        {
            // A parse I/O failure passes the answer's status code and text to the host.
            Logger.warn(decodeString(encodedStrings[4],
                    encodedStrings[918],
                    encodedStrings[1170])
                    + e.getMessage());
            messageHandler
                    .dispatchError(bannerConfig.getStatusCode(),
                            bannerConfig.getStatusText());
        }
        catch (JSONException e)
        {
            Logger.errorWithThrowable(decodeString(encodedStrings[241],
                    1955,
                    encodedStrings[12]),
                    e);
            messageHandler
                    .onError(INTERNAL,
                            decodeString(encodedStrings[4],
                                    1056,
                                    encodedStrings[469]));
        }
        catch (Exception e)
        {
            messageHandler
                    .onError(INTERNAL,
                            decodeString(encodedStrings[4],
                                    1056,
                                    encodedStrings[469]));
        }

        // Reached only after a failure, so the next fetch comes a full interval later.
        updateTimer(adRefreshTime);
    }

    /**
     * Replaces the refresh timer. Unlike loadAd, whose first tick comes after 1 s, the first tick
     * here comes after a full interval. Nothing happens once the view is detached: the lock is
     * the one actionOnViewChanges cancels the timer under, so a detach cannot come between the
     * check and the new timer.
     */
    protected final synchronized void updateTimer(int time)
    {
        if (isWindowDetached)
        {
            decodeString(encodedStrings[506], 1858, encodedStrings[233]);
            Logger.noop();
        }
        else
        {
            if (time > 0)
            {
                // A non-positive time keeps the current interval, so updateTimer(0) reuses it.
                adRefreshTime = time;
            }

            // Any running timer is cancelled before the new one is made, so at most one timer
            // ticks.
            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }

            timer = new Timer();
            TimerTask task = new TimerTask()
            {
                public final void run()
                {
                    Logger.noop();
                    getAd();
                }
            };
            timer.scheduleAtFixedRate(task,
                    adRefreshTime * 1000L,
                    adRefreshTime * 1000L);
            Logger.info(decodeString(encodedStrings[771],
                    352,
                    encodedStrings[1222])
                    + adRefreshTime);
        }
    }

    /**
     * Does nothing when the visibility is unchanged. Otherwise each child gets the new value
     * before the view itself, all under the view's lock.
     */
    public final void setVisibility(int visibility)
    {
        if (super.getVisibility() != visibility)
        {
            synchronized (this)
            {
                int i = 0;

                for (int len = getChildCount(); i < len; ++i)
                {
                    View child = getChildAt(i);
                    child.setVisibility(visibility);
                }

                super.setVisibility(visibility);
            }

        }
    }

    public final void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        // Non-inline views start or stop refreshing with window focus; inline views do so only
        // after loadAd.
        if (!isInlineAd || isStartAdCalled)
        {
            actionOnViewChanges(hasWindowFocus);
        }

        new StringBuilder().append(decodeString(encodedStrings[65], 675, encodedStrings[424]))
                .append(hasWindowFocus)
                .append(decodeString(encodedStrings[2006], 695, encodedStrings[1170]))
                .append(isInlineAd);
        Logger.noop();
    }

    /**
     * Registers the video listener and clears isWindowDetached so loads can proceed again.
     */
    protected final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        new StringBuilder().append(decodeString(-encodedStrings[76], 135, -encodedStrings[545]))
                .append(videoAdListeners.add(videoAdListener));
        Logger.noop();
        isWindowDetached = false;
        new StringBuilder().append(decodeString(encodedStrings[65], 1097, encodedStrings[609]))
                .append(isInlineAd);
        Logger.noop();
        // Inline views restart refreshing only if the host already called loadAd; non-inline views
        // always restart it and mark adShowing.
        if (isInlineAd)
        {
            if (isStartAdCalled)
            {
                actionOnViewChanges(true);
            }
        }
        else
        {
            adShowing = true;
            actionOnViewChanges(true);
        }

    }

    protected final void onDetachedFromWindow()
    {
        // Set first, so loads still queued on the handler or timer return before touching views.
        isWindowDetached = true;
        new StringBuilder().append(decodeString(-encodedStrings[76], 1923, encodedStrings[198] - 1))
                .append(removeVideoListener(videoAdListener));
        Logger.noop();
        new StringBuilder().append(decodeString(encodedStrings[65], 541, -encodedStrings[620]))
                .append(isInlineAd);
        Logger.noop();
        // Only non-inline views clear the shared adShowing flag.
        if (!isInlineAd)
        {
            adShowing = false;
        }

        removeAd();
        super.onDetachedFromWindow();
    }

    private void removeAd()
    {
        // Closes the fetch gate, cancels the timer and hides the view. The web and MRAID views are
        // removed and destroyed; the VPAID layout and info icon are removed and emptied.
        try
        {
            wasAdInfoAdded = false;
            canFetchAd = false;
            actionOnViewChanges(false);
            handler.sendEmptyMessage(GONE);
            if (bannerWebView != null)
            {
                removeView(bannerWebView);
                bannerWebView.removeAllViews();
                bannerWebView.destroy();
                Logger.info(decodeString(encodedStrings[198] - 1,
                        1940,
                        -encodedStrings[545]));
            }

            if (mraidView != null)
            {
                removeView(mraidView);
                mraidView.removeAllViews();
                mraidView.destroy();
                Logger.info(decodeString(encodedStrings[198] - 1,
                        1940,
                        -encodedStrings[545]));
            }

            if (vpaidLayout != null)
            {
                removeView(vpaidLayout);
                vpaidLayout.removeAllViews();
                int mask = xorKey & 0xf0;
                Logger.info(decodeString(mask,
                        mask | 0x60b,
                        encodedStrings[198] - 1));
            }

            if (adChoice != null)
            {
                removeView(adChoice);
                adChoice.removeAllViews();
            }

        }
        catch (Exception e)
        {
            Logger.ignoreError(decodeString(encodedStrings[198] - 1,
                    219,
                    encodedStrings[241]),
                    e);
        }

    }

    private void actionOnViewChanges(boolean isActive)
    {
        // Starts or stops refreshing, and does nothing while isAnyIssue is set. Starting keeps an
        // existing timer. The first delay is lastAdFetchedTime minus now, floored at 0. The stamp
        // is never in the future, so the delay is 0 and getAd's own interval check decides whether
        // the first tick fetches.
        synchronized (this)
        {
            try
            {
                if (!isAnyIssue)
                {
                    if (isActive)
                    {
                        if (timer == null)
                        {
                            timer = new Timer();
                            TimerTask task = new TimerTask()
                            {
                                public final void run()
                                {
                                    Logger.noop();
                                    getAd();
                                }
                            };
                            long delay = lastAdFetchedTime - System.currentTimeMillis();
                            if (delay < 0)
                            {
                                delay = 0;
                            }

                            timer.scheduleAtFixedRate(task,
                                    delay,
                                    adRefreshTime * 1000L);
                        }
                    }
                    else
                    {
                        // Stopping cancels the timer and interrupts a running request thread, but
                        // only when a timer was running.
                        if (timer != null)
                        {
                            timer.cancel();
                            timer = null;
                            Logger.info(decodeString(encodedStrings[198] - 1,
                                    782,
                                    encodedStrings[506]));
                            if (adThread != null && adThread.isAlive())
                            {
                                adThread.interrupt();
                            }
                        }

                        // The drawing cache is dropped on every stop, with or without a timer.
                        destroyDrawingCache();
                    }
                }
            }
            catch (Exception e)
            {
                Logger.errorWithThrowable(decodeString(encodedStrings[1093],
                        2007,
                        encodedStrings[1093]),
                        e);
            }

        }
    }

    /**
     * exactSize forces exactly width x height pixels. Otherwise inline ads honour an EXACTLY
     * spec, cap AT_MOST to the ad size and use the ad size when UNSPECIFIED; for example, AT_MOST
     * 300 with width 640 gives 300. Non-inline ads that show VAST or a full-screen format take the
     * parent's specs unchanged.
     */
    protected final void onMeasure(int widthMeasureSpec,
                                   int heightMeasureSpec)
    {
        boolean exactSize = false;

        // exactSize holds for a non-VAST ad with no parsed answer, or with a format outside the
        // two full-screen ones.
        if(!isVastAd)
        {
            if (bannerConfig == null)
            {
                exactSize = true;
            }
            else
            {
                String format = bannerConfig.getFormat();
                int key = encodedStrings[198] - 1;
                if (!format.equals(decodeString(key,
                        key | 0x3c0,
                        encodedStrings[59])) &&
                        !bannerConfig.getFormat().equals(decodeString(encodedStrings[198] - 1,
                                1092,
                                encodedStrings[59])))
                {
                    exactSize = true;
                }
            }
        }

        if (exactSize)
        {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }
        else if (isInlineAd())
        {
            int resizedWidth = width;
            int resizedHeight = height;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (widthMode != MeasureSpec.EXACTLY)
            {
                if (widthMode == MeasureSpec.AT_MOST)
                {
                    widthSize = Math.min(resizedWidth,
                            widthSize);
                }
                else
                {
                    widthSize = resizedWidth;
                }
            }

            if (heightMode != MeasureSpec.EXACTLY)
            {
                if (heightMode == MeasureSpec.AT_MOST)
                {
                    heightSize = Math.min(resizedHeight,
                            heightSize);
                }
                else
                {
                    heightSize = resizedHeight;
                }
            }

            // Both sizes are passed to the children as EXACTLY and also set as this view's
            // measured size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize,
                            MeasureSpec.EXACTLY));
            setMeasuredDimension(widthSize, heightSize);
        }
        else
        {
            super.onMeasure(widthMeasureSpec,
                    heightMeasureSpec);
        }
    }

    /**
     * Takes the ad size in dp and sets width and height in pixels plus widthDp and heightDp. A
     * container of at least 300 x 50 caps the size, and sides below 300 wide or 50 high become the
     * mobile banner constants. The pixel size is then fitted to the screen, keeping its aspect
     * ratio.
     */
    protected final void resizeBanner(int resizeWidth,
                                      int resizeHeight)
    {
        DisplayMetrics displayMetrics =
                getContext().getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // Example: a 320 x 50 container with a 728 x 90 ad gives 320 x 50.
        if (cWidth >= 300 && cHeight >= 50)
        {
            decodeString(encodedStrings[469], 419, -encodedStrings[620]);
            Logger.noop();
            if (resizeWidth > cWidth)
            {
                resizeWidth = cWidth;
            }

            if (resizeHeight > cHeight)
            {
                resizeHeight = cHeight;
            }
        }

        // Applied after the cap, so an ad 250 wide becomes BANNER_WIDTH_MOBILE in any container.
        if (resizeWidth < 300)
        {
            resizeWidth = BANNER_WIDTH_MOBILE;
        }

        if (resizeHeight < 50)
        {
            resizeHeight = BANNER_HEIGHT_MOBILE;
        }

        StringBuilder builder = new StringBuilder()
                .append(decodeString(encodedStrings[12], 1844, encodedStrings[1542]))
                .append(displayMetrics.widthPixels);
        byte widthKey = encodedStrings[2006];
        builder.append(decodeString(widthKey, widthKey | 0x4b5, encodedStrings[1542])).append(resizeWidth);
        Logger.noop();
        new StringBuilder().append(decodeString(encodedStrings[12], 245, -encodedStrings[545]))
                .append(displayMetrics.heightPixels)
                .append(decodeString(encodedStrings[2006], 821, -encodedStrings[545]))
                .append(resizeHeight);
        Logger.noop();
        // Rounded to the nearest pixel: 50 dp at density 2.75 is 137.5, plus 0.5 gives 138.
        height = (int) (resizeHeight * density + 0.5F);
        heightDp = resizeHeight;
        width = (int) (resizeWidth * density + 0.5F);
        widthDp = resizeWidth;
        int actualWidth = width;
        int actualHeight = height;
        // The screen width limits the size when a container is set, and otherwise only for
        // non-VAST ads with no answer or a format outside the two full-screen ones. The screen
        // height always limits it.
        if (cWidth < 300 || cHeight < 50)
        {
            if (!isVastAd)
            {
                if (bannerConfig != null)
                {
                    String format = bannerConfig.getFormat();
                    int key = encodedStrings[198] - 1;
                    if (!format.equals(decodeString(key,
                            key | 0x3c0,
                            encodedStrings[59])) &&
                            !bannerConfig.getFormat().equals(decodeString(encodedStrings[198] - 1,
                                    1092,
                                    encodedStrings[59])))
                    {
                        if (displayMetrics.widthPixels < width)
                        {
                            actualWidth = displayMetrics.widthPixels;
                        }
                    }
                }
                else if (displayMetrics.widthPixels < width)
                {
                    actualWidth = displayMetrics.widthPixels;
                }
            }
        }
        else if (displayMetrics.widthPixels < width)
        {
            actualWidth = displayMetrics.widthPixels;
        }

        if (displayMetrics.heightPixels < height)
        {
            actualHeight = displayMetrics.heightPixels;
        }

        // Example: 320 x 50 dp at density 3 is 960 x 150 px. On a 720 x 1280 screen actualWidth is
        // 720, so widthRatio 1.33 beats heightRatio 1.0, and the result is width 720, height 112,
        // and 240 x 37 dp.
        float heightRatio = (float) height / actualHeight;
        float widthRatio = (float) width / actualWidth;
        if (heightRatio > widthRatio)
        {
            width = (int) (width / heightRatio);
            height = actualHeight;
            // When height decides, width is divided down instead. Example: 960 x 600 px on a 1080
            // x 400 screen at density 3 gives heightRatio 1.5 and widthRatio 1.0, so the result is
            // 640 x 400 px and 213 x 133 dp.
            widthDp = (int) (width / density);
            heightDp = (int) (actualHeight / density);
            new StringBuilder().append(decodeString(encodedStrings[136], xorKey | 0x2d0, encodedStrings[36]))
                    .append(heightRatio)
                    .append(decodeString(encodedStrings[1256], 450, encodedStrings[50])).append(widthRatio)
                    .append(decodeString(encodedStrings[1256], 450, encodedStrings[50])).append(width)
                    .append(decodeString(encodedStrings[1256], 450, encodedStrings[50])).append(height)
                    .append(decodeString(encodedStrings[1256], 450, encodedStrings[50])).append(widthDp)
                    .append(decodeString(encodedStrings[1256], 450, encodedStrings[50])).append(heightDp);
            Logger.noop();
        }
        else
        {
            width = actualWidth;
            height = (int) (height / widthRatio);
            widthDp = (int) (actualWidth / density);
            heightDp = (int) (height / density);
            new StringBuilder().append(decodeString(encodedStrings[116], 414, encodedStrings[32]))
                    .append(heightRatio)
                    .append(decodeString(encodedStrings[1256], 450, encodedStrings[50])).append(widthRatio)
                    .append(decodeString(encodedStrings[1256], 450, encodedStrings[50])).append(width)
                    .append(decodeString(encodedStrings[1256], 450, encodedStrings[50])).append(height)
                    .append(decodeString(encodedStrings[1256], 450, encodedStrings[50])).append(widthDp)
                    .append(decodeString(encodedStrings[1256], 450, encodedStrings[50])).append(heightDp);
            Logger.noop();
        }

    }

    /**
     * Runs on the handler thread through code 2. Each view removed leaves the list too.
     */
    private void removeOldViews()
    {
        Iterator<View> iterator = oldViews.iterator();

        while (iterator.hasNext())
        {
            View oldView = iterator.next();
            removeView(oldView);
            iterator.remove();
        }

    }

    private void setBackGround()
    {
        try
        {
            // Restores the background captured before the first ad. The API 16 setter is used
            // where available, the older one otherwise, and failures are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                setBackground(bannerBgDrawable);
            }
            else
            {
                setBackgroundDrawable(bannerBgDrawable);
            }
        }
        catch (Exception e)
        {
            return;
        }

    }

    final String getBannerFormat()
    {
        return bannerFormat;
    }

    /**
     * Is test mode boolean.
     *
     * @return the boolean
     */
    final boolean isTestMode()
    {
        return isTestMode;
    }

    /**
     * Gets ad refresh time.
     *
     * @return the ad refresh time
     */
    final int getAdRefreshTime()
    {
        return adRefreshTime;
    }

    /**
     * Gets placement type.
     *
     * @return the placement type
     */
    final String getPlacementType()
    {
        return placementType;
    }

    /**
     * Pixel size from resizeBanner, not dp.
     */
    protected final int getAdWidth()
    {
        return width;
    }

    protected final int getAdHeight()
    {
        return height;
    }

    /**
     * To convert DP to pixels for setting dimensions in actual pixels
     *
     * @param dp input dp value
     * @return pixel value
     */
    public static int dpToPx(int dp)
    {
        // Uses the system display metrics, not this view's context, and truncates: 50 dp at
        // density 2.75 gives 137.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * For non-inline VAST or full-screen ads, a press counts only near the bottom of the screen.
     * With a screen 1920 high and a banner 150 high, a press at raw y 1800 (120 from the bottom)
     * is dispatched, while one at 1700 returns false. Inline ads and actions other than a press
     * use the default dispatch.
     */
    public final boolean dispatchTouchEvent(MotionEvent motionEvent)
    {
        boolean dispatchStatus = false;

        // Formats other than the full screen ones fall through to the default dispatch.
        touchCheck:
        try
        {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (isInlineAd)
                {
                    return super.dispatchTouchEvent(motionEvent);
                }

                if(!isVastAd)
                {
                    if (bannerConfig == null)
                    {
                        // With no parsed answer, the press also gets the default dispatch.
                        break touchCheck;
                    }

                    String format = bannerConfig.getFormat();
                    int key = encodedStrings[198] - 1;
                    if (!format.equals(decodeString(key,
                            key | 0x3c0,
                            encodedStrings[59])) &&
                            !bannerConfig.getFormat().equals(decodeString(encodedStrings[198] - 1,
                                    1092,
                                    encodedStrings[59])))
                    {
                        break touchCheck;
                    }
                }

                int deviceHeight = getResources().getDisplayMetrics().heightPixels;
                int touchY = (int) motionEvent.getRawY();
                int bannerHeight = height;
                new StringBuilder().append(decodeString(encodedStrings[124], 450, encodedStrings[1542]))
                        .append(deviceHeight)
                        .append(decodeString(encodedStrings[1256], 1688, encodedStrings[1170])).append(touchY)
                        .append(decodeString(encodedStrings[2006], 1494, encodedStrings[469])).append(bannerHeight);
                Logger.noop();
                new StringBuilder().append(decodeString(encodedStrings[469], 604, encodedStrings[0] - 1))
                        .append(deviceHeight - touchY);
                Logger.noop();
                if (deviceHeight - touchY <= bannerHeight)
                {
                    new StringBuilder().append(decodeString(encodedStrings[469], 1469, -encodedStrings[920]))
                            .append(touchY)
                            .append(decodeString(encodedStrings[2006], 306, encodedStrings[32]))
                            .append(bannerHeight);
                    Logger.noop();
                    dispatchStatus = super.dispatchTouchEvent(motionEvent);
                }

                return dispatchStatus;
            }
        }
        catch (Exception e)
        {
            // Failures fall back to the default dispatch below.
            byte key = encodedStrings[12];
            Logger.ignoreError(decodeString(key,
                    key | 0x421,
                    encodedStrings[198] - 1),
                    e);
        }

        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Static, so it reports for all instances together.
     */
    protected static boolean isAdShowing()
    {
        return adShowing;
    }

    public final HandlerAdListener getMessageHandler()
    {
        return messageHandler;
    }

    /**
     * A web banner (BannerWebView, MraidView) has drawn its page: shows this view, removes the
     * replaced ones and reports the ad loaded.
     */
    final void onBannerLoaded()
    {
        handler.sendEmptyMessage(0);
        animationDrawListener.onAnimationDrawn();
        messageHandler.onAdLoaded();
    }

    /**
     * Records every current child for removal by handler code 2, but only when a fade-out
     * animation would be made; otherwise the children stay. Only the animation's existence is
     * checked: it is not started on the old views.
     */
    private void collectOldViews()
    {
        int count = getChildCount();
        if (count > 0)
        {
            Animation ani = createAnimation(true);
            if (ani != null)
            {
                int i = 0;

                for (; i < count; ++i)
                {
                    View singleView = getChildAt(i);
                    if (singleView != null)
                    {
                        oldViews.add(singleView);
                    }
                }
            }
        }

    }

    /**
     * New views fade in over 1200 ms and old ones fade out over 700 ms, but only while
     * bannerAnimation keeps its default value. Otherwise it returns null, which callers treat as
     * no animation.
     */
    protected final Animation createAnimation(boolean isOldView)
    {
        Animation ani = null;
        if (isOldView)
        {
            if (bannerAnimation != null)
            {
                if (bannerAnimation.equals(decodeString(encodedStrings[377],
                        1094,
                        encodedStrings[36])))
                {
                    ani = new AlphaAnimation(1.0F,
                            0.0F);
                    ani.setDuration(700);
                }
            }
        }
        else if (bannerAnimation != null)
        {
            if (bannerAnimation.equals(decodeString(encodedStrings[377],
                    1094,
                    encodedStrings[36])))
            {
                ani = new AlphaAnimation(0.0F,
                        1.0F);
                ani.setDuration(1200);
            }
        }

        return ani;
    }

    /**
     * Stop abstract ad.
     *
     * @param adView       the ad view
     * @param refreshTime the refreshTime
     */
    protected final void stopAbstractAd(View adView,
                                        int refreshTime)
    {
        try
        {
            new StringBuilder().append(decodeString(encodedStrings[124], 294, encodedStrings[0]))
                    .append(refreshTime);
            Logger.noop();
            // Example: refreshTime 0 or -5 gives 45 s, and 30 gives 30. Stamping lastAdFetchedTime
            // now makes getAd skip ticks until that many seconds have passed.
            adRefreshTime = refreshTime <= 0 ? REFRESH_AD : refreshTime;
            lastAdFetchedTime = System.currentTimeMillis();
            // The close button is removed and the icon flag reset, so the next ad can add its own.
            removeClose();
            wasAdInfoAdded = false;
            // Views are torn down only when adView still has a parent; otherwise only the
            // interval, the stamp and the close button change.
            if (adView != null)
            {
                ViewGroup parentView = (ViewGroup) adView.getParent();
                if (parentView != null)
                {
                    parentView.removeView(adView);
                    handler.sendEmptyMessage(GONE);
                    if (bannerWebView != null)
                    {
                        bannerWebView.removeAllViews();
                        bannerWebView.destroy();
                        decodeString(encodedStrings[198] - 1, 1479, -encodedStrings[545]);
                        Logger.noop();
                    }

                    if (mraidView != null)
                    {
                        mraidView.removeAllViews();
                        mraidView.destroy();
                        decodeString(encodedStrings[609], 1699, encodedStrings[198] - 1);
                        Logger.noop();
                    }

                    if (vpaidLayout != null)
                    {
                        vpaidLayout.removeAllViews();
                        int mask = xorKey & 0xf0;
                        decodeString(mask, mask | 0x60b, encodedStrings[198] - 1);
                        Logger.noop();
                    }

                    if (adChoice != null)
                    {
                        adChoice.removeAllViews();
                        decodeString(encodedStrings[198] - 1, 1353, -encodedStrings[595]);
                        Logger.noop();
                    }
                }
            }

        }
        catch (Exception e)
        {
            Logger.errorWithThrowable(decodeString(encodedStrings[1093],
                    617,
                    -encodedStrings[76]),
                    e);
        }

    }

    private void downloadVideo(final String videoUrl,
                               final boolean isVpaidCreative)
    {
        // Gets a local file for a VAST media address, then posts loadVastAd with it; VPAID
        // creatives skip the download and use the address itself. A failed download reopens
        // fetching and calls getAd, which still waits out the interval since the last answer. No
        // network gives a NETWORK error.
        try
        {
            AdCallback<String> listener = new AdCallback<String>()
            {
                public final void onResult(boolean isError,
                                           final String filePath)
                {
                    // onResult runs on the download thread, so loadVastAd is posted to the
                    // handler.
                    if (isError)
                    {
                        Logger.error("Not able to download video");
                        canFetchAd = true;
                        getAd();
                    }
                    else
                    {
                        new StringBuilder("Video file: ").append(filePath);
                        Logger.noop();

                        try
                        {
                            handler.post(new Runnable()
                            {
                                public final void run()
                                {
                                    loadVastAd(filePath);
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            Logger.errorWithThrowable("Error occurred while download video", e);
                            canFetchAd = true;
                        }
                    }

                }

                private String savePath = "";

                public final void start()
                {
                    boolean isError = true;

                    try
                    {
                        File rootFile = getContext().getFilesDir();
                        File videoDir;
                        // Inline views keep their folder and name each file by time. Non-inline
                        // views rename the old folder with a time suffix, delete it, create an
                        // empty one, and write a fixed file name.
                        if (isInlineAd)
                        {
                            videoDir = new File(rootFile, "apinline_video");
                            if (videoDir.exists() && videoDir.isDirectory())
                            {
                                savePath = videoDir.getAbsolutePath();
                            }
                            else if (videoDir.mkdirs())
                            {
                                savePath = videoDir.getAbsolutePath();
                            }
                        }
                        else
                        {
                            videoDir = new File(rootFile, "ap_video");
                            if (videoDir.exists() && videoDir.isDirectory())
                            {
                                File old = new File(videoDir.getAbsolutePath() + System.currentTimeMillis());
                                new StringBuilder("File renamed: ").append(videoDir.renameTo(old));
                                Logger.noop();
                                DeviceInfo.deleteRecursively(old);
                                videoDir.mkdirs();
                                savePath = videoDir.getAbsolutePath();
                            }
                            else if (videoDir.mkdirs())
                            {
                                savePath = videoDir.getAbsolutePath();
                            }
                        }

                        // The download runs on its own thread with 7 s connect and read timeouts.
                        Thread downloadThread = new Thread(new Runnable()
                        {
                            public final void run()
                            {
                                boolean err = true;

                                try
                                {
                                    URL fileUrl = new URL(videoUrl);
                                    URLConnection connection = fileUrl.openConnection();
                                    connection.setConnectTimeout(7000);
                                    connection.setReadTimeout(7000);
                                    connection.connect();
                                    int len = connection.getContentLength();
                                    Logger.info("Content-length: " + len);
                                    InputStream input = connection.getInputStream();
                                    // Any existing file with that name is deleted first, on a
                                    // best-effort basis.
                                    File file = new File(savePath, "ad_video.mp4");
                                    if (isInlineAd())
                                    {
                                        file = new File(savePath, "ad" + System.currentTimeMillis() + "video.mp4");
                                    }

                                    try
                                    {
                                        if (file.exists())
                                        {
                                            file.delete();
                                        }
                                    }
                                    catch (Exception exception)
                                    {
                                        new StringBuilder("error in file deletion: ").append(exception.getMessage());
                                        Logger.noop();
                                    }

                                    FileOutputStream fileOutput = new FileOutputStream(file);
                                    byte[] buffer = new byte[1024];
                                    // Copies in 1 KB chunks until read returns 0 or less (-1 at
                                    // end of stream), then reports the file's absolute path.
                                    while (true)
                                    {
                                        int bufferLength = input.read(buffer);
                                        if (bufferLength > 0)
                                        {
                                            fileOutput.write(buffer, 0, bufferLength);
                                            continue;
                                        }

                                        fileOutput.close();
                                        err = false;
                                        onResult(err, file.getAbsolutePath());
                                        return;
                                    }
                                }
                                catch (SocketTimeoutException e)
                                {
                                    Logger.warn("SocketTimeoutException Thrown: " + e.getMessage());
                                }
                                catch (MalformedURLException e)
                                {
                                    Logger.warn("MalformedURLException Thrown: " + e.getMessage());
                                }
                                catch (IOException e)
                                {
                                    Logger.warn("IOException Thrown: " + e.getMessage());
                                }
                                catch (Exception e)
                                {
                                    Logger.warn("Exception Thrown: " + e.getMessage());
                                }

                                // Any caught failure reports an error with no path.
                                onResult(err, null);
                            }
                        }, "abs_dwn_video");
                        downloadThread.start();
                        return;
                    }
                    catch (Exception e)
                    {
                        isError = true;
                        Logger.warn("Exception Thrown: " + e.getMessage());
                    }
                    catch (Throwable throwable)
                    {
                        isError = true;
                        Logger.warn("Throwable: " + throwable.getMessage());
                    }

                    // Reached when folder setup or starting the thread throws.
                    onResult(isError, null);
                }
            };
            if (isVpaidCreative)
            {
                // The VPAID address goes straight to onResult as if it were a downloaded file.
                listener.onResult(false, videoUrl);
            }
            else if (PostRequest.isNetworkAvailable(getContext()))
            {
                listener.start();
            }
            else
            {
                // No download starts, so the refresh ticks fetch again.
                canFetchAd = true;
                messageHandler
                        .onError(NETWORK,
                                decodeString(encodedStrings[4],
                                        265,
                                        encodedStrings[609]));
            }
        }
        catch (Exception e)
        {
            Logger.errorWithThrowable(decodeString(encodedStrings[12],
                    706,
                    encodedStrings[0]),
                    e);
        }

    }

    /**
     * Recomputes the size for the new screen and relayouts a loaded web or MRAID ad; VAST ads keep
     * their layout. For the two full-screen formats, the web view fills the parent
     * (MATCH_PARENT).
     */
    protected final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LayoutParams lParams;
        try
        {
            if (!isVastAd)
            {
                // Only a loaded view is laid out again.
                if (bannerWebView != null && bannerWebView.isLoaded() && bannerConfig != null)
                {
                    resizeBanner(bannerConfig.getBannerWidth(), bannerConfig.getBannerHeight());
                    lParams = new LayoutParams(width, height);
                    String format = bannerConfig.getFormat();
                    int key = encodedStrings[198] - 1;
                    if (format.equals(decodeString(key, key | 0x3c0, encodedStrings[59])))
                    {
                        lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    }
                    else if (bannerConfig.getFormat().equals(decodeString(encodedStrings[198] - 1, 1092, encodedStrings[59])))
                    {
                        lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    }

                    updateViewLayout(bannerWebView, lParams);
                }
                else if (mraidView != null && mraidView.isLoaded() && bannerConfig != null)
                {
                    resizeBanner(bannerConfig.getBannerWidth(), bannerConfig.getBannerHeight());
                    lParams = new LayoutParams(width, height);
                    updateViewLayout(mraidView, lParams);
                }
            }
        }
        catch (Exception e)
        {
            Logger.warnWithThrowable(decodeString(encodedStrings[1093], 645, encodedStrings[461]), e);
        }

    }

    /**
     * Downloads the MRAID script on a background thread, then loads the rich media ad.
     */
    private void fetchJS()
    {
        AdCallback<String> listener = new AdCallback()
        {
            public final void onResult(boolean isError,
                                       Object result)
            {
                handler.post(new Runnable()
                {
                    public final void run()
                    {
                        loadRichMediaAd();
                    }
                });
            }

            // start makes a maximum-priority thread named "mraid". Every path on it ends with
            // loadRichMediaAd posted to the handler, so the ad loads with or without the script.
            public final void start()
            {
                try
                {
                    Thread mraidThread = new Thread(new Runnable()
                    {
                        @SuppressWarnings("deprecation")
                        public final void run()
                        {
                            HttpURLConnection connection = null;
                            try
                            {
                                // Without a network no request is made, and the ad loads without
                                // the script.
                                if (PostRequest.isNetworkAvailable(getContext()))
                                {
                                    Logger.info("Getting mraid>>>>");
                                    // The request address and method both come from this task's
                                    // table.
                                    int urlKey = encodedUrlBytes[4] - 1;
                                    String mraidUrl = DeviceInfo.decodeBase64(decodeString(urlKey, urlKey,
                                            urlKey).intern());
                                    URL mraidLink = new URL(mraidUrl);
                                    connection = (HttpURLConnection)
                                            mraidLink.openConnection();
                                    byte methodKey = encodedUrlBytes[4];
                                    connection.setRequestMethod(decodeString(methodKey, methodKey,
                                            methodKey).intern());
                                    // 15 s timeouts and no caching. Only HTTP 200 is read, with
                                    // lines joined by "\n".
                                    connection.setConnectTimeout(15000);
                                    connection.setReadTimeout(15000);
                                    connection.setUseCaches(false);
                                    connection.setDefaultUseCaches(false);
                                    connection.connect();
                                    int responseCode = connection.getResponseCode();
                                    if (responseCode == HttpURLConnection.HTTP_OK)
                                    {
                                        InputStream inputStream = connection.getInputStream();
                                        BufferedReader reader = new BufferedReader(
                                                new InputStreamReader(
                                                        inputStream));
                                        StringBuilder result = new StringBuilder();

                                        String inputLine;
                                        while ((inputLine = reader.readLine()) != null)
                                        {
                                            result.append(inputLine);
                                            result.append("\n");
                                        }

                                        reader.close();
                                        inputStream.close();
                                        String js = result.toString();
                                        // The script is stored only when it is non-empty.
                                        if (js != null && !js.isEmpty())
                                        {
                                            // Stored through DeviceInfo.setMraidScript before the
                                            // ad loads, so the rich media view can use it.
                                            DeviceInfo.setMraidScript(js);
                                            handler.post(new Runnable()
                                            {
                                                public final void run()
                                                {
                                                    loadRichMediaAd();
                                                }
                                            });
                                            return;
                                        }

                                        Logger.warn("Invalid js file.");
                                    }
                                    else
                                    {
                                        Logger.info("Status Code: " + connection.getResponseCode());
                                        Logger.info("HTTP Reason: " + connection.getResponseMessage());
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                Logger.warnWithThrowable("Error in native mraid: ", e);
                            }
                            finally
                            {
                                // The connection is closed on every path.
                                if (connection != null)
                                {
                                    connection.disconnect();
                                }

                            }

                            // Reached after a failure, a non-200 status, an empty script or no
                            // network.
                            handler.post(new Runnable()
                            {
                                public final void run()
                                {
                                    loadRichMediaAd();
                                }
                            });
                        }

                        private final byte[] encodedUrlBytes = new byte[]{73, 58, 80, 108, 1, 18, 15, 3,
                                -1, -51, -8, 3, 53, 18, 3, 2, 6, 5, -16, 14, -59, 54, 11, 12, 1, 8, 1, -8, -55,
                                56, 15, 1, -59, 65, 8, -14, 11, -2, 21, -65, -1, 63, 12};
                        private int decodeSeed = 231;

                        /**
                         * Decodes an entry of this task's string table.
                         */
                        private String decodeString(int offsetKey, int lengthKey, int valueKey)
                        {
                            // Builds 38 - 35 x lengthKey bytes. The first is 104 - 33 x valueKey,
                            // and each next one is the previous minus 3 plus the next table byte,
                            // reading from index 6 - 2 x offsetKey onward.
                            int decoded = 104 - valueKey * 33;
                            byte[] encodingBuffer = encodedUrlBytes;
                            int offset = 5 - offsetKey * 2;
                            int resultSize = 38 - lengthKey * 35;
                            byte[] resultBuffer = new byte[resultSize];
                            int lastIndex = resultSize - 1;
                            int resultIndex;

                            if(encodingBuffer == null)
                            {
                                resultIndex = -1;
                                decoded = lastIndex + offset - 3;
                            }
                            else
                            {
                                resultIndex = -1;
                            }

                            while(true)
                            {
                                offset++;
                                resultIndex++;
                                resultBuffer[resultIndex] = (byte) decoded;

                                if (resultIndex == lastIndex)
                                {
                                    return new String(resultBuffer, 0);
                                }

                                decoded = encodingBuffer[offset] + decoded - 3;
                            }
                        }

                    }, "mraid");
                    mraidThread.setPriority(Thread.MAX_PRIORITY);
                    mraidThread.start();
                }
                catch (Exception e)
                {
                    // If the thread cannot start, the ad still loads without the script.
                    Logger.warnWithThrowable("Error while getting mraid: ", e);
                    handler.post(new Runnable()
                    {
                        public final void run()
                        {
                            loadRichMediaAd();
                        }
                    });
                }

            }
        };
        listener.start();
    }

    protected final boolean isInlineAd()
    {
        return isInlineAd;
    }

    protected final void removeClose()
    {
        try
        {
            FrameLayout parent;
            // Inline views look for the button among their own children; non-inline views look in
            // the activity's content frame. A missing button or frame is only noted.
            if (isInlineAd)
            {
                parent = this;
            }
            else
            {
                parent = activity.findViewById(android.R.id.content);
            }

            if (parent != null)
            {
                ImageView btnClose = parent.findViewById(getCloseButtonId());
                if (btnClose != null)
                {
                    parent.removeView(btnClose);
                }
                else
                {
                    decodeString(encodedStrings[4], 766, encodedStrings[198]);
                    Logger.noop();
                }
            }
            else
            {
                byte key = encodedStrings[1222];
                decodeString(key, key | 0x741, -encodedStrings[595]);
                Logger.noop();
            }

        }
        catch (Exception e)
        {
            Logger.ignoreError(decodeString(encodedStrings[771],
                    393,
                    encodedStrings[1093]),
                    e);
        }

    }

    /**
     * Method to get close button id for particular activity.
     *
     * @return close button id
     */
    protected final Integer getCloseButtonId()
    {
        // Two fixed ids, one for each kind of view; removeClose looks the button up by this id.
        return isInlineAd ? Integer.valueOf(4397597) : Integer.valueOf(439759797);
    }

    static ArrayList<IVast.VideoAdListener> getVideoAdListeners()
    {
        // The shared static list itself is returned, not a copy.
        return videoAdListeners;
    }

    /**
     * Returns whether the listener was in the list; a failure is logged and gives false.
     */
    private boolean removeVideoListener(IVast.VideoAdListener listener)
    {
        boolean result = false;

        try
        {
            result = videoAdListeners.remove(listener);
        }
        catch (Exception e)
        {
            Logger.ignoreError(decodeString(encodedStrings[1093],
                    464,
                    encodedStrings[67]),
                    e);
        }

        return result;
    }

    private synchronized void addInfoIcon()
    {
        // Adds the ad-choice icon at the bottom-left for non-VAST ads. wasAdInfoAdded is set
        // before the attempt and cleared on failure, so handler code 0 tries again on a later
        // show.
        if (!isVastAd)
        {
            wasAdInfoAdded = true;

            try
            {
                adChoice = new AdChoice(getContext(), adChoiceListener);
                // Banner icons sit bottom-left.
                FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (isVastAd)
                {
                    lParams.gravity = Gravity.RIGHT | Gravity.TOP;
                }
                else
                {
                    lParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                }

                adChoice.setLayoutParams(lParams);
                addView(adChoice);
                Logger.info(decodeString(encodedStrings[4],
                        1265,
                        encodedStrings[1542]));
            }
            catch (Exception e)
            {
                wasAdInfoAdded = false;
                Logger.warn(
                        decodeString(encodedStrings[1093],
                                encodedStrings[105],
                                encodedStrings[233]));
            }
        }

    }

    /**
     * Decodes an entry of the string table.
     */
    static String decodeString(int base, int offset, int lengthKey)
    {
        // Builds 71 - lengthKey bytes. The first is 118 - base, and each next one adds the next
        // table byte, reading from index offset + 5 onward. The result is interned.
        byte[] table = encodedStrings;
        int index = offset + 4;
        int value = 118 - base;
        int length = 71 - lengthKey;
        byte[] result = new byte[length];
        int position;

        if (table == null)
        {
            value += index;
            position = 0;
        }
        else
        {
            position = 0;
        }

        while (true)
        {
            int next = position + 1;
            result[position] = (byte) value;

            if (next == length)
            {
                return new String(result, 0).intern();
            }

            index++;
            value += table[index];
            position = next;
        }
    }

    /**
     * Byte table read by decodeString; its entries also serve as numeric arguments to decodeString
     * throughout the class.
     */
    static final byte[] encodedStrings = new byte[]{58, -41, -1, -23, 45, 0, -3, 3, -82, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87, -15,
            1, 3, -7, -69, 76, 3, -14, 3, 5, 5, -7, -71, 65, 3, -56, -12, 67, 5, -3, -2, 8, -75, 84, -12, -3, -69, 76,
            3, -8, -71, 70, 9, 3, -82, 77, 2, 3, -13, -69, 68, 1, 15, -19, 8, 3, 7, -69, 37, 8, -21, 11, -3, -5, -68,
            65, 3, -42, -26, 45, 0, -3, 3, -82, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87, -15, 1, 3, -7, -69, 65, 3, 0,
            5, 5, -7, -71, 73, 5, -8, 9, -79, 73, -6, 12, -1, -64, -15, 17, 1, -14, -15, 11, 18, 1, -51, 35, 3, -14, 3,
            -14, 11, 18, 1, -51, 35, -68, 69, 13, 0, -3, 3, 29, 10, 1, -15, 9, -9, 13, -82, 65, 3, 0, 1, -1, -42, -26,
            29, -8, -68, 82, -9, -6, 5, -72, 77, -8, -1, 5, -8, -65, 68, 1, 14, 1, -2, -3, 10, -20, -1, 13, 6, -71, 68,
            -3, 19, -19, -65, 73, 10, -83, 78, 7, -9, 0, 37, -17, 8, -5, -68, 54, 19, -4, 18, -87, 0, 65, 3, -68, 76, 3,
            -14, 3, 5, 5, -7, -71, 73, 5, -5, 11, -11, -8, 19, -15, -1, 35, -14, 19, -4, 18, -87, 79, -1, -42, 33, 15,
            -19, 2, 5, -3, -1, -30, 44, -3, -2, -22, 18, 5, -10, 11, 8, 5, 10, -3, -4, -11, 24, -89, 72, -3, 4, -2, 1,
            12, -58, -26, 1, -5, 1, -47, 35, 37, 6, -15, 13, -4, -9, 15, -84, 67, 12, -1, 0, -9, -2, 17, -11, 6, -1,
            -78, 78, 1, 5, -84, 70, 9, 6, -7, -10, -54, 33, -5, 1, 0, -7, 5, -7, -71, 33, 35, -42, -26, -12, 67, 9, -64,
            -12, 35, -68, 85, -3, -6, -76, 73, 10, -83, 73, 5, 8, -21, 11, -3, -5, -42, -26, 33, 7, -3, 13, -17, 13, 7,
            -89, 84, 5, -9, -11, -69, 83, 1, -2, -13, -4, 12, -4, 5, -7, -71, 19, 1, 12, -13, 14, -11, -72, 84, -11, 4,
            -8, -69, 67, 5, -7, 13, -7, -2, -1, -54, 16, -30, -15, 17, 1, -14, -15, 11, 18, 1, -51, 35, -16, 20, 10, -3,
            8, -22, 1, 10, -7, 19, 8, 2, 7, -17, -69, 67, 9, 3, 4, -14, -69, 69, 19, -21, 2, 11, 4, -11, 6, -1, 7, 7,
            -14, -43, -26, 50, -2, 1, -5, -2, -77, 87, -14, -5, 16, -12, -72, 65, 13, -10, -68, 72, -3, 4, -2, 1, 12,
            -84, 65, 17, -13, -69, 83, -14, 15, -70, 16, 15, -13, 0, 9, -78, 40, 29, 4, -2, 1, 12, -58, -26, 51, -21, 2,
            11, 4, -11, 6, -1, -78, 73, 5, -78, 68, 1, 7, -7, 15, -15, -15, 19, -5, 1, 10, -35, 29, 10, 1, -15, 9, -9,
            13, -56, -26, 3, -6, -16, 34, 31, 13, 0, -9, 13, -82, 65, 3, -68, 76, 3, -14, 3, 5, 5, -7, -71, 73, 5, -5,
            11, -11, -8, 19, -15, -1, 26, -15, 8, -5, -68, 35, 47, -13, -4, 19, -11, 13, -17, -55, -1, -42, 33, 15, -19,
            2, 5, -3, -1, -30, 44, -3, -2, -22, 18, 5, -10, 11, 8, -61, -26, 73, 5, -2, -3, 5, -9, -69, 65, 3, -68, 35,
            -68, 78, 1, 5, -84, 76, 3, -14, 3, 1, -1, -54, -14, 54, -21, 18, 1, -52, 68, -3, 19, -19, -65, 73, 10, -83,
            78, 7, -9, 0, -62, 41, -3, -6, 8, -6, -1, -68, 65, 17, -13, -4, -39, -26, 45, 0, -3, 3, -82, 73, 5, -78, 83,
            1, -5, 1, 0, -7, 5, -7, -71, 33, 33, 17, 1, -2, -17, 2, 17, -84, 33, 35, 45, 0, -3, 3, -82, 73, 5, -78, 79,
            -1, -43, 44, -1, -8, 3, -2, 14, -3, -17, 19, -11, 6, -1, -43, 37, -7, 13, -7, -2, -1, -1, -23, 18, 5, -10,
            11, 8, -49, 41, -12, 18, -2, -48, 37, -7, 13, -7, -2, -1, -42, -12, 73, 5, -2, -3, 5, -9, -69, 65, 3, -68,
            11, 8, -9, -2, 3, -14, 3, -14, 19, -5, 1, 10, -15, 7, -43, 73, 10, -83, 68, 5, 10, -18, 1, 10, -7, -1, -56,
            -12, 80, -4, -7, -4, 18, -14, -69, 69, 9, -13, 1, 10, -7, -69, 84, -5, -79, 82, -13, -2, 2, 4, 13, -17, -69,
            65, 3, 15, -69, -3, -44, -26, 36, -12, 6, -2, -15, 19, -4, 18, -87, 73, 10, -83, 78, 7, -9, 0, 33, 17, 1,
            -2, -17, 2, 17, -84, 76, 3, 4, 1, -84, 70, 9, 6, -18, 18, -2, -69, -14, 50, 19, 8, 2, 7, -13, 5, -7, -71,
            84, -12, 10, -13, -4, 3, -38, 0, 0, -12, 80, -1, -6, 5, 6, -84, 72, -3, 4, -2, 1, 12, -58, -26, 3, -14, 3,
            -35, 35, 45, 0, -3, 3, -82, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87, -15, 1, 3, -7, -69, 82, -13, 8, 2, 7,
            -13, 5, -7, -71, 33, 35, -14, 19, -4, 18, -75, -12, 67, 5, -3, -2, 8, -75, 84, -12, -3, -69, 76, 3, -8, -71,
            70, 9, 3, -82, 77, 2, 3, -13, -69, 68, 1, 15, -19, 8, 3, 7, -13, -5, 1, 10, -64, 62, 3, -60, 35, -68, 82,
            -13, 12, 4, -16, 14, 1, -84, 73, 10, -83, 68, 5, 10, -18, 1, 10, -7, -1, -54, 35, -68, 78, 1, 5, -84, 76, 3,
            -14, 3, 1, -1, -54, -14, 34, 31, 13, 0, -9, 13, -82, 68, -3, 19, -19, -65, 73, 10, -83, 78, 7, -9, 0, -62,
            29, -8, -68, 54, 19, -5, 1, 10, -79, 33, 35, -68, 68, 1, 14, 1, -2, -3, 10, -20, -1, 29, -8, -68, 33, 1, 17,
            -51, 68, 1, 14, 1, -2, -3, 10, -20, -1, -13, -5, 1, 10, 1, 10, 19, -5, 1, 10, -79, 73, 10, -83, 79, -1, -78,
            83, -16, 15, -13, 0, 9, -66, -12, 80, -4, -11, 24, -16, 5, -7, -71, 68, 1, 7, -11, 24, -20, -1, -41, 5, -13,
            15, 0, -15, 3, 37, 8, -21, 11, -3, -5, -68, 65, 3, -68, 82, -13, -2, 2, 4, 13, -17, -1, -54, 5, 10, -3, -15,
            19, -17, 5, -20, 27, 6, -18, 5, -35, 49, -17, 9, 6, 1, 17, -5, 3, 1, -1, -45, 51, 0, -19, 2, 5, -3, -1, -16,
            27, -24, 18, 5, -10, 11, 8, -61, -26, 73, 5, -2, -3, 5, -9, -69, 65, 3, -68, 35, -14, 19, -4, 18, -87, 69,
            13, 0, -3, 3, -56, -26, 35, -14, 3, 5, 5, -7, -71, 40, -4, -23, 41, 19, -5, 1, 10, 15, 0, -4, -3, -6, -2,
            19, -11, 6, -1, -63, 59, -9, 21, -21, 18, -16, 15, -9, 7, 4, 45, 1, 5, -12, -3, 13, -82, 65, 3, -68, 82,
            -13, 12, 4, -16, 14, 1, -84, 73, 10, -83, 65, 11, 6, -13, -4, 3, 21, -89, 73, 5, -78, 80, 2, -3, -8, 11,
            -13, 14, 0, -69, -14, 48, 28, -7, -4, 18, -14, -69, 87, -22, 8, 11, -70, 0, 0, 35, -68, 82, -13, 12, 4, -16,
            14, 1, -84, 68, 5, 10, -18, 1, 10, -7, -1, -56, -12, 86, -13, -4, 18, -87, 68, 1, 15, -19, 2, 5, -3, -1,
            -41, 37, -8, 9, -79, 73, -6, 12, -1, -78, 65, 3, 0, 1, -1, -12, 80, -1, -6, 5, 6, -84, 87, -14, -5, 16, -12,
            -46, -26, 35, -14, 19, -4, 18, -87, 68, 1, 15, -19, 2, 5, -3, -1, -68, 70, 12, -3, -2, -77, 87, -14, 5, -10,
            11, 8, -75, -12, 65, 1, 13, 3, 2, -11, 5, -7, -71, 82, -13, 12, 4, -16, 14, 1, -70, 24, -1, 5, -8, -27, 35,
            3, -7, 1, 7, -3, 13, -17, 13, 7, 35, -68, 67, 5, 7, -6, -6, 2, -69, 68, 1, 14, 1, -2, -3, 10, -20, -1, 35,
            -68, 82, -13, 12, 4, -16, 14, 1, -15, -1, -68, 66, 3, 1, 9, 3, -13, -69, 82, -13, 1, 12, -13, 14, -11, -72,
            84, -11, 4, -8, -55, -14, 33, 33, 13, 3, 2, -11, 5, -7, -71, 82, -13, 12, 4, -16, 14, 1, -70, 0, 0, -14, 35,
            -14, 3, 5, 5, -7, -71, 65, 3, -68, 67, -2, 13, -11, 2, 7, 0, -7, -1, -56, -12, 86, -13, -4, 18, -87, 72, -7,
            18, -83, 66, 3, 0, 9, -78, 68, 5, 10, -16, -2, 17, -14, 1, -1, -54, 41, -3, -6, 8, -6, -1, -68, 89, -63,
            -26, 1, 17, -51, 33, 35, -68, 68, 1, 14, 1, -2, -3, 10, -20, -1, -12, 67, 9, -3, -6, 8, -10, 1, 10, -7, -69,
            72, -3, 4, -2, 1, 12, -58, -26, 37, -5, 11, -11, -8, 11, -3, 10, -10, 5, -7, -71, 33, 35, -14, 19, -4, 18,
            -87, 70, 12, -3, -2, -77, 56, -11, 31, -50, -26, 45, 0, -3, 3, -82, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87,
            -15, 1, 3, -7, -69, 76, 3, -14, 3, 5, 5, -7, -71, 66, -1, 13, 0, -9, 13, -82, 65, 3, 19, -5, 1, 10, -79, 33,
            35, -68, 68, 1, 14, 1, -2, -3, 10, -20, -1, -17, 22, -87, 86, -13, -5, 1, 10, -79, 72, -3, 4, -2, 1, 12,
            -58, -26, 45, 1, 5, -12, -3, 13, -82, 65, 3, -68, 73, 10, -83, 79, -1, -78, 83, -16, 15, -13, 0, 9, -66,
            -12, 65, 3, -68, 82, -13, 12, 4, -16, 14, 1, -84, 73, 10, -83, 68, 5, 10, -18, 1, 10, -7, -1, -54, -4, -23,
            41, 19, -5, 1, 10, -79, 65, 3, -68, 76, 3, -14, 3, 5, 5, -7, -71, 73, 5, -5, 11, -11, -8, 19, -15, -1, 35,
            41, -3, -6, 8, -6, -1, -68, 89, -63, -26, 37, -17, 8, -5, -68, 33, 35, -68, 68, 1, 14, 1, -2, -3, 10, -20,
            -1, 37, -5, 11, -11, -8, 11, -3, 10, -10, 5, -7, -71, 33, 35, -14, 19, -4, 18, -61, -26, 45, 0, -3, 3, -82,
            79, -12, 0, 18, -3, 0, -13, -1, -68, 87, -15, 1, 3, -7, -69, 73, 5, -5, 11, -11, -8, 11, -3, 17, -17, 5, -7,
            -71, 65, 3, -56, -12, 80, -4, -7, -4, 18, -14, -69, 67, 5, -3, -2, 8, -75, 84, -12, -3, -69, 76, 3, -8, -71,
            70, 9, 3, -82, 68, 1, 15, -19, 8, 3, 7, -69, 45, 0, -3, 3, -82, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87,
            -15, 1, 3, -7, -69, 68, 1, 14, 1, -2, -3, 10, -16, 5, -7, -71, 79, -3, -8, -68, 65, 3, 15, 5, 10, -3, -4,
            -11, 24, -89, 87, -14, -5, 16, -12, -46, -26, 18, 5, -10, 11, 8, -87, 68, 1, 15, -19, 2, 5, -3, -1, -54,
            -14, 33, 33, 13, 3, 2, -11, 5, -7, -71, 84, -11, 4, -8, 13, -82, 85, -5, -12, -3, 19, -15, 2, -3, -8, 11,
            -13, 14, 0, -10, 13, -17, 44, -17, 12, -8, -25, 21, 24, -10, 6, -1, -84, 73, 10, -83, 78, 7, -9, 0, 29, 10,
            1, -15, 9, -9, 13, -82, 82, -13, 8, 2, 7, -17, -1, -42, -26, 35, -14, 19, -4, 18, -87, 68, 1, 14, 1, -2, -3,
            10, -20, -1, 9, -4, -1, -9, 51, -21, 2, 11, 4, -11, 6, -1, -78, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87,
            -15, 1, 3, -7, -69, 80, -15, 17, 1, -10, 5, -7, -71, 34, 31, 13, 0, -9, 13, -82, 65, 3, -68, 74, 9, -4, -1,
            -52, -26, 45, 0, -3, 3, -82, 73, 5, -78, 82, -13, 1, 12, -13, 14, -11, -72, 84, -11, 4, -8, 13};

    /**
     * Used only, masked or or-ed, as an argument to decodeString.
     */
    private static int xorKey = 43;

}
