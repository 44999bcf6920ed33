/*
 * Shows an ad wall page in a borderless WebView dialog and reports its impression and click
 * tracking URLs. processResponse parses a server reply, stores the wall address and tracking URLs
 * in static fields, and starts AdActivity with the listener's request id. The constructor needs
 * that stored address and loads it, but the dialog stays hidden until a page finishes loading.
 * Only then does it show itself, send impression URLs, add an optional choice icon and call
 * onAdLoaded. A navigation by the page, a load error, closewin, cancel or dismiss each ends with
 * the host activity finishing.
 */
package com.evdador.mraid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class inflates and displays the WebView for AppWall
 */
final class AppWallDialog extends Dialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {

    /**
     * Static, so every dialog shares these values and each new successful response overwrites
     * them. The page callbacks null each one after sending it, so a given set is reported at most
     * once.
     */
    private static String clickUrl;
    private static String impressionUrl;
    private static String[] impressionUrls;
    private static String[] clickUrls;
    private static String wallUrl;
    /**
     * May be null. It is dismissed on the first page finish or on a load error, whichever comes
     * first.
     */
    private final ProgressDialog progressDialog;
    /**
     * Host that owns this dialog. Every closing path calls finish() on it.
     */
    private final AdActivity activity;
    private HandlerAdListener listener;

    /**
     * Stays null unless the icon singleton reports loaded during the first page finish.
     */
    AdChoice adChoice;
    // Encoded string table read by decode()
    static final byte[] ENCODED = {106, 115, 110, 51, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14,
            -2, -4, 6, 68, -66, -4, -1, -6, -6, 6, 70, -74, -6, 7, -10, 78, -74, 5, -13, 0, 63, 2, -11, -2, 14, -10, 8,
            -14, -46, -1, 2, -4, 81, -74, -6, 77, -34, -48, -1, 24, -11, -12, -1, 75, -75, -10, 3, 0, 51, 25, -16, -1,
            -8, 21, -12, -1, 10, -4, -35, 17, -1, -3, -15, -1, -10, 2, 5, -9, 11, -4, -4, 3, -3, -13, 0, -46, -1, 2, -4,
            81, -74, -6, 77, -34, -48, -1, 24, -11, -12, -1, 75, -83, 12, -15, 2, 0, 0, -6, 13, 42, 25, -38, -7, 14,
            -14, 3, 8, -16, 83, -68, -13, 0, -1, 8, 1, -18, 10, -7, 0, 77, -79, -2, -6, 83, -71, -10, -7, 6, 9, 53, -10,
            2, 5, -9, 74, -67, -4, 3, -3, -13, 0, 77, -86, 2, 5, 75, -79, -8, 8, -1, -42, 2, 5, -9, 74, -67, -4, 3, -3,
            -13, 0, 77, -86, 2, 5, 75, -79, -8, 8, -1, -48, -1, 24, -11, -12, -1, 75, -86, 2, 5, 75, -68, 1, -14, 77,
            -79, -2, -6, 83, -67, -4, 68, -79, -8, 8, -1, 61, -35, -18, 10, 5, -7, -12, -6, 88, -83, 12, -2, 69, -68, 1,
            -14, 77, -79, -2, -6, 83, -67, -4, 68, -79, -8, 8, -1, 61, -74, -11, 82, -83, 12, -13, -5, 11, -10, 12, 0,
            55, 11, -81, 3, 6, 3, -19, 13, 68, -66, -4, -1, 67, -74, -12, 83, -74, -6, 77, -46, -21, -14, 4, 2, 0, -15,
            -2, 69, -23, -5, -4, 16, -4, -4, 3, -3, -13, 0, -48, -1, -8, 21, -12, -1, -2, 18, -20, -2, 1, -48, -1, -8,
            21, -12, -1, 75, -81, 14, -18, 16, -13, -7, 82, -79, -8, 8, -1, -5, -4, -6, 2, 5, -37, -4, 13, -4, 3, -3,
            -13, 0, 77, -86, 2, 5, 75, -79, -8, 8, -1, -38, -9, 20, -12, 2, 4, 67, -66, -4, 67, -83, 12, 1, -3, -5, -14,
            16, 0, 53, -30, 5, 49, 25, -10, 2, 5, -9, 11, -23, 2, 5, -4, -17, -6, 8, 10, -36, 67, -74, -6, 77, -85, 14,
            -15, -2, 83, -78, -3, 10, -2, 54, 13, -52, -19, -10, 9, -6, -6, 6, 70, -74, 1, -8, -2, -4, 12, 0, 41, -37,
            -4, 79, -86, 2, 5, 75, -79, -8, 8, -1, 7, -15, -1, 17, -7, 1, 2, 5, -48, -1, -8, 21, -12, -1, 75, -70, -14,
            -1, 2, -4, -2, -5, 4, -7, 0, -16, -1, -8, 21, -12, -1, 12, -11, -5, -4};
    /**
     * Not final, so assigning it a new value changes every decode key built from it with & or >>>.
     */
    static int mask = 0x3F;
    /**
     * Closing the icon only logs, and availability changes are ignored. The dialog keeps showing
     * in both cases.
     */
    private AdChoice.AdChoiceListener adChoiceListener = new AdChoice.AdChoiceListener() {
        @Override
        public final void onClosed() {
            Logger.info("Appwall Info icon clicked");
        }

        @Override
        public final void onStateChanged(boolean available) {
        }
    };

    /**
     * Throws NullPointerException when activity is null or when processResponse has not stored a
     * non-empty wall URL. Both messages come from decode().
     */
    protected AppWallDialog(AdActivity activity, ProgressDialog progressDialog,
                            HandlerAdListener listener) throws NullPointerException {
        super(activity);
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.listener = listener;
        if (activity == null) {
            throw new NullPointerException(decode(ENCODED[10], 213, -ENCODED[397]));
        }
        if (wallUrl == null || wallUrl.isEmpty()) {
            throw new NullPointerException(decode(ENCODED[15], 186, -ENCODED[397]));
        }

        // Must run before setContentView below, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        // The back key cancels the dialog, but taps outside it do not. Cancel and dismiss both
        // lead to the handlers that finish the activity.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
        setOnDismissListener(this);

        float scale = activity.getResources().getDisplayMetrics().density;
        // Seven density-independent pixels converted to pixels and truncated by the cast. At
        // density 1.5, 7.0f * 1.5 gives 10.5, which becomes 10 px.
        final int margin = (int) (7.0f * scale);

        final RelativeLayout layout = new RelativeLayout(activity);
        // Full width and content height, centred on both axes. The wall therefore sits as a band
        // in the middle of the screen with the margin on every side.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layout.setLayoutParams(layoutParams);

        WebView webView = new WebView(activity);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
        // Below API 17 a page's scripts reach every public method of a bridge, reflection
        // included, so the bridge is added only from API 17 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The exposed name comes from decode(). On API 17 and later, pages can call only the
            // methods annotated with @JavascriptInterface, which here are closewin and
            // triggerEvent.
            webView.addJavascriptInterface(jsBridge, decode(mask & 0xE1, 290, -ENCODED[397]));
        }
        // File and content access are turned off. Each version check matches the API level at
        // which that setter first exists.
        webView.getSettings().setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setAllowContentAccess(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        webView.setWebChromeClient(new WebChromeClient());

        // All loading outcomes are handled here: first finish shows the wall, an error closes
        // everything, and any page-started navigation is taken over.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page. The isShowing() check means show, reporting and
                // onAdLoaded happen only once, on the first finish while the dialog is still
                // hidden.
                super.onPageFinished(view, url);
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (!isShowing()) {
                        show();
                        // The single impression URL goes through the non-sequential path, which
                        // sends only urls[0]. The array is sent in order on one thread. Nulling
                        // both afterwards prevents a resend if a later dialog reads the same
                        // static fields.
                        if (impressionUrl != null && !impressionUrl.isEmpty()) {
                            reportUrls(false, impressionUrl);
                            impressionUrl = null;
                        } else {
                            decode(mask & 0x5C, 409, mask & 0xEC);
                            Logger.noop();
                        }
                        if (impressionUrls != null && impressionUrls.length > 0) {
                            reportUrls(true, impressionUrls);
                            impressionUrls = null;
                        } else {
                            decode(mask & 0x56, 324, mask & 0xEC);
                            Logger.noop();
                        }
                        // The icon is added on the UI thread. If the callback is already on that
                        // thread, runOnUiThread runs the task at once instead of posting it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // When the icon is available it is pinned to the top-left
                                    // corner, over the WebView in the same RelativeLayout. Any
                                    // exception is only logged, and the wall stays shown.
                                    if (AdChoiceIcon.getInstance(activity, adChoiceListener).isLoaded()) {
                                        adChoice = new AdChoice(activity, adChoiceListener);

                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                                        adChoice.setLayoutParams(params);
                                        layout.addView(adChoice);
                                    }
                                } catch (Exception e) {
                                    Logger.warn(decode(ENCODED[6], ENCODED[16], -ENCODED[57]));
                                }
                            }
                        });
                        listener.onAdLoaded();
                    }
                } catch (Exception e) {
                    try {
                        dismiss();
                    } catch (Exception e1) {
                    }
                    activity.finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    dismiss();
                    Logger.error("Error occurred while loading AppWall: code "
                            + errorCode + ", desc: " + description);
                    // All three decodeError keys are the same value, taken from one payload byte
                    // plus one.
                    listener.onError(AdListener.ErrorType.INTERNAL, decodeError(payload[5] + 1,
                            payload[5] + 1, payload[5] + 1).intern());
                } catch (Throwable e) {
                    Logger.error("Error occurred while loading AppWall: code "
                            + errorCode + ", desc: " + description);
                }
                activity.finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean isUrlLoadingHandled = false;
                try {
                    new StringBuilder("SmartWall Url: ").append(url);
                    Logger.noop();
                    IntentHelper.openInApp(activity.getApplicationContext(), url);
                    if (clickUrl != null && !clickUrl.isEmpty()) {
                        reportUrls(false, clickUrl);
                        clickUrl = null;
                    } else {
                        decode(-ENCODED[12], 146, ENCODED[301]);
                        Logger.noop();
                    }
                    if (clickUrls != null && clickUrls.length > 0) {
                        reportUrls(true, clickUrls);
                        clickUrls = null;
                    } else {
                        decode(-ENCODED[12], 166, mask & 0xF2);
                        Logger.noop();
                    }
                    try {
                        dismiss();
                    } catch (Exception e) {
                    }
                    // Finishing the activity here ends the wall after the first navigation, so a
                    // wall session records at most one click.
                    activity.finish();
                    isUrlLoadingHandled = true;
                } catch (Exception e) {
                    Logger.warnWithThrowable("error: " + url, e);
                    isUrlLoadingHandled = false;
                }
                return isUrlLoadingHandled;
            }

            // Decodes a string from the payload table
            private String decodeError(int offsetKey, int lengthKey, int charKey) {
                int length = 20 - lengthKey * 4;
                int current = 73 - charKey * 3;
                int pos = 4 - offsetKey * 4;
                byte[] data = payload;
                byte[] out = new byte[length];
                int last = length - 1;
                int index;
                if (data == null) {
                    current = -pos + last + 7;
                    pos++;
                    index = 0;
                } else {
                    index = 0;
                }
                while (true) {
                    out[index] = (byte) current;
                    int next = index + 1;
                    if (index == last) {
                        return new String(out, 0);
                    }
                    current = -data[pos] + current + 7;
                    pos++;
                    index = next;
                }
            }

            // Instance fields of the anonymous client are set when it is constructed, so this
            // table exists before any callback can call decodeError.
            private final byte[] payload = new byte[]{0x5E, (byte) 0xE1, 0x3E, (byte) 0xF8, (byte) 0xE2, (byte) 0xFF, 0x1C, (byte) 0xFC, 0x0A, 0x0C, 0x4B, (byte) 0xC6, 0x04, 0x4B, (byte) 0xB5, 0x14, 0x09, 0x05, 0x03, (byte) 0xFA, 0x18, 0x08, 0x3D};
        });

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Scroll bars are disabled. FILL_PARENT has the same value as MATCH_PARENT, so the WebView
        // fills the layout's width.
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        layout.addView(webView);
        // Content is set before the load starts. The dialog itself is first shown from
        // onPageFinished, not here.
        setContentView(layout);
        webView.loadUrl(wallUrl);
    }

    /**
     * Instance initializers run after super() but before the rest of the constructor, so this
     * bridge already exists when the constructor registers it. A page call to closewin() closes
     * both the dialog and the host activity. triggerEvent() accepts a call and does nothing.
     */
    Object jsBridge = new Object() {

        @JavascriptInterface
        public final void closewin() {
            try {
                dismiss();
            } catch (Exception e) {
            }
            activity.finish();
        }

        @JavascriptInterface
        public final void triggerEvent(String eventData) {
        }

    };

    /**
     * Cancel and dismiss both swallow errors from dismiss() and then finish the activity. A single
     * close can therefore reach activity.finish() more than once, through cancel followed by
     * dismiss or through a handler's own dismiss() call.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        try {
            dismiss();
        } catch (Exception e) {
        }
        activity.finish();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        try {
            dismiss();
        } catch (Exception e) {
        }
        activity.finish();
    }

    /**
     * A missing status reads as 0 and a missing message as "". Anything other than status 200 with
     * the expected message goes to dispatchError. A missing wall URL key makes getString throw,
     * which lands in the JSONException branch and reports INTERNAL. Missing single impression or
     * click URLs become "", which the page callbacks treat the same as absent.
     */
    protected static void processResponse(Context context, JSONObject response,
                                          HandlerAdListener listener) {
        try {
            int statusCode = response.isNull(decode(-ENCODED[56], 296, ENCODED[6])) ? 0 : response.getInt(decode(-ENCODED[56], 296,
                    ENCODED[6]));
            String msg = response.isNull(decode(mask & 0xE1, 420, ENCODED[46])) ? "" : response
                    .getString(decode(mask & 0xE1, 420, ENCODED[46]));
            if (statusCode != 200 || !msg.equals(decode(mask & 0xE1, ENCODED[154], -ENCODED[56]))) {
                listener.dispatchError(statusCode, msg);
            } else {
                wallUrl = response.getString(decode(-ENCODED[328], 426, ENCODED[16]));
                impressionUrls = DeviceInfo.getJsonStringArray(decode(-ENCODED[364], 281, ENCODED[15]), response);
                clickUrls = DeviceInfo.getJsonStringArray(decode(mask & 0x5C, -ENCODED[9], ENCODED[301]), response);
                impressionUrl = response.isNull(decode(-ENCODED[56], -ENCODED[56] | 0x11D, ENCODED[15])) ? "" :
                        response.getString(decode(-ENCODED[56], -ENCODED[56] | 0x11D, ENCODED[15]));
                clickUrl = response.isNull(decode(mask >>> 1, 364, ENCODED[301])) ? "" : response
                        .getString(decode(mask >>> 1, 364, ENCODED[301]));
                // The activity is started only for a non-empty wall URL. NEW_TASK is required
                // because context may not be an Activity. The listener is cached under its request
                // id, and the same id goes into an extra so the started activity can look it up.
                if (wallUrl != null && !wallUrl.isEmpty()) {
                    AdCacheStore.setNextAdCallTime(context);
                    Intent intentAppWallActivity = new Intent(context, AdActivity.class);
                    intentAppWallActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentAppWallActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentAppWallActivity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    intentAppWallActivity.setAction(decode(mask >>> 1, -ENCODED[24], ENCODED[347]));
                    intentAppWallActivity.putExtra(decode(-ENCODED[56], 372, ENCODED[347]), decode(-ENCODED[121], 280, -ENCODED[397]));
                    DeviceInfo.putCachedValue(listener.getRequestId(), listener);
                    intentAppWallActivity.putExtra(decode(mask & 0xE0, -ENCODED[328], ENCODED[148]),
                            listener.getRequestId());
                    try {
                        context.startActivity(intentAppWallActivity);
                    } catch (ActivityNotFoundException anfe) {
                        byte nameKey = ENCODED[16];
                        Logger.error(AdActivity.class.getSimpleName()
                                + decode(nameKey, nameKey | 0xF1, -ENCODED[386]));
                    }
                }
                // The optional boolean is saved whenever the status check passed, even if no
                // activity was started.
                if (!response.isNull(decode(-ENCODED[56], 440, ENCODED[22]))) {
                    DeviceInfo.saveFlag(context,
                            response.getBoolean(decode(-ENCODED[56], 440, ENCODED[22])));
                }
            }
        } catch (JSONException e) {
            Logger.errorWithThrowable(decode(ENCODED[79], (mask & 0xEC), -ENCODED[57]), e);
            byte errorKey = ENCODED[347];
            listener.onError(AdListener.ErrorType.INTERNAL, decode(errorKey, errorKey | 0x141, mask & 0xEC));
        } catch (Exception e) {
            Logger.errorWithThrowable(decode(ENCODED[118], 91, -ENCODED[57]), e);
        }
    }

    /**
     * Synchronized on this dialog, so calls from one dialog run one at a time. In test mode
     * nothing is sent. A null or empty array is only logged. Sequential mode sends every URL from
     * one named thread. The other mode sends only urls[0] on a thread named "appwall_imp" and logs
     * the result. Both modes skip sending and log an error when no network is available.
     */
    private synchronized void reportUrls(final boolean isSequential, final String... urls) {
        try {
            if (AdConfig.isTestMode()) {
                Logger.info(decode(ENCODED[33], 377, -ENCODED[397]));
            } else if (urls == null || urls.length == 0) {
                Logger.info(decode(ENCODED[73], 301, -ENCODED[397]));
            } else {
                new StringBuilder().append(decode(-ENCODED[78], 360, 32)).append(urls.toString());
                Logger.noop();
                if (isSequential) {
                    if (PostRequest.isNetworkAvailable(activity)) {
                        int threadNameKey = mask & 0x5D;
                        new Thread(new UrlRequestTask(DeviceInfo.getSessionId(),
                                urls), decode(threadNameKey, threadNameKey | 0x1A0, ENCODED[347])).start();
                    } else {
                        Logger.error(decode(ENCODED[76], 117, mask & 0xEC));
                    }
                } else {
                    final AdCallback<String> adCallback = new AdCallback<String>() {
                        @Override
                        public void onResult(boolean error, String result) {
                            Logger.info("Appwall Result: " + result);
                        }

                        @Override
                        public void start() {
                            new Thread(new UrlRequestTask(DeviceInfo.getSessionId(), urls[0], this), "appwall_imp").start();
                        }
                    };

                    if (PostRequest.isNetworkAvailable(activity)) {
                        adCallback.start();
                    } else {
                        Logger.error(decode(ENCODED[76], 117, mask & 0xEC));
                    }
                }
            }
        } catch (Exception e) {
            Logger.warnWithThrowable(decode(mask & 0x5B, 428, -ENCODED[397]), e);
        }
    }

    // Decodes a string from the encoded table
    static String decode(int lengthKey, int indexKey, int valueKey) {
        int start = indexKey + 4;
        byte[] data = ENCODED;
        int length = 40 - lengthKey;
        int value = 117 - valueKey;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos;
        int index;
        if (data == null) {
            pos = -1;
            index = start;
            index++;
            value = -last + start - 1;
        } else {
            index = start;
            pos = -1;
        }
        while (true) {
            pos++;
            result[pos] = (byte) value;
            if (pos == last) {
                return new String(result, 0).intern();
            }
            byte delta = data[index];
            index++;
            value = -delta + value - 1;
        }
    }

}
