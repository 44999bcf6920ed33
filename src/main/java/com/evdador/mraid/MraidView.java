package com.evdador.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a rich-media (MRAID) ad: the ad's markup after the MRAID script that DeviceInfo holds.
 * The creative asks for close, open and expand through the "mraidBridge" JavaScript object or
 * by loading mraid://close, mraid://open?url=... and mraid://expand.
 * <p>
 * Built with a Handler it is AdActivity's interstitial: loaded is code 0 and close is code -3
 * (AdActivity reports onAdClosed when it is destroyed). Built with an AdView it is a banner:
 * loaded tells the AdView (AdView.onBannerLoaded), which shows itself and reports the ad loaded.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
final class MraidView extends WebView
{
    private static final String SCHEME = "mraid";
    private static final String BRIDGE_NAME = "mraidBridge";

    private final Context context;
    private final AdView adView;
    private final Handler handler;
    private final HandlerAdListener listener;
    // Set on the first page finish and never reset, so later page finishes do not report the ad
    // loaded again.
    private boolean loaded = false;

    MraidView(Context context, RemoteConfig config, Handler handler, HandlerAdListener listener)
    {
        // Interstitial form: adView is null, so load and close go to the Handler.
        this(context, null, config, handler, listener);
    }

    MraidView(Context context, AdView adView, RemoteConfig config, HandlerAdListener listener)
    {
        // Banner form: handler is null, so load goes to the AdView and close to the listener.
        this(context, adView, config, null, listener);
    }

    private MraidView(Context context, AdView adView, RemoteConfig config, Handler handler,
                      HandlerAdListener listener)
    {
        super(context);
        this.context = context;
        this.adView = adView;
        this.handler = handler;
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        // Added before loadDataWithBaseURL, because a WebView exposes a new JavaScript interface
        // only from the next page load onward.
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        setWebViewClient(new WebViewClient()
        {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Uri uri = Uri.parse(url);
                // Any other scheme returns false, so the WebView loads the address itself.
                if (!SCHEME.equals(uri.getScheme()))
                {
                    return false;
                }
                String command = uri.getHost();
                if ("close".equals(command))
                {
                    close();
                }
                else if ("open".equals(command))
                {
                    open(uri.getQueryParameter("url"));
                }
                else if ("expand".equals(command))
                {
                    expand();
                }
                else
                {
                    Logger.warn("Unknown mraid command: " + url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // onPageFinished may fire more than once; onLoaded lets only the first one
                // through.
                onLoaded();
            }
        });

        StringBuilder html = new StringBuilder();
        String script = DeviceInfo.getMraidScript();
        // The script goes ahead of the markup so it runs before the creative's own code.
        if (script != null && !script.isEmpty())
        {
            html.append("<script>").append(script).append("</script>");
        }
        html.append(config.getMarkup());
        // A null base URL gives the page an about:blank origin.
        loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
    }

    boolean isLoaded()
    {
        return loaded;
    }

    private void onLoaded()
    {
        if (loaded)
        {
            return;
        }
        loaded = true;
        try
        {
            if (handler != null)
            {
                handler.sendEmptyMessage(0);
            }
            else if (adView != null)
            {
                adView.onBannerLoaded();
            }
        }
        catch (Exception e)
        {
            // A failure here still leaves loaded true, so the load is not reported a second time.
            Logger.warnWithThrowable("Error after rich media loaded", e);
        }
    }

    private void close()
    {
        try
        {
            if (handler != null)
            {
                handler.sendEmptyMessage(-3);
            }
            else
            {
                listener.onAdClosed();
                if (adView != null)
                {
                    // GONE is View's constant, inherited through WebView and used here as the
                    // message code.
                    adView.handler.sendEmptyMessage(GONE);
                }
            }
        }
        catch (Exception e)
        {
            Logger.warnWithThrowable("Error while closing rich media", e);
        }
    }

    private void open(String url)
    {
        // Without an address nothing happens: no click is reported.
        if (url == null || url.isEmpty())
        {
            Logger.warn("Rich media open without url");
            return;
        }
        try
        {
            // The click is reported before opening, so it counts even when opening then throws.
            listener.onAdClicked();
            if (context instanceof AdActivity)
            {
                ((AdActivity) context).openLandingPage(url, true, false);
            }
            else
            {
                IntentHelper.openInApp(context, url);
            }
        }
        catch (Exception e)
        {
            Logger.warnWithThrowable("Error while opening rich media click", e);
        }
    }

    private void expand()
    {
        // Only tells the listener; the view's size is left unchanged here.
        listener.onAdExpanded();
    }

    /**
     * Called by the creative's JavaScript on a background thread; each call is handed to the
     * view's thread.
     */
    private final class Bridge
    {
        @JavascriptInterface
        public void close()
        {
            // post queues the call on the view's message queue, so bridge calls run on the view's
            // thread, as the URL-path calls do.
            post(new Runnable()
            {
                public void run()
                {
                    MraidView.this.close();
                }
            });
        }

        @JavascriptInterface
        public void open(final String url)
        {
            post(new Runnable()
            {
                public void run()
                {
                    MraidView.this.open(url);
                }
            });
        }

        @JavascriptInterface
        public void expand()
        {
            post(new Runnable()
            {
                public void run()
                {
                    MraidView.this.expand();
                }
            });
        }
    }
}
