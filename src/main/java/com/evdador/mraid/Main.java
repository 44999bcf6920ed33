/*
 * Sets up the ad SDK and runs its ad requests. The constructor starts an asynchronous validation,
 * and until that validation reports back, each of the four start methods parks its request in
 * ADTYPE_MAP instead of acting. A successful validation enables the SDK. Once the EULA is
 * accepted, startMain replays the parked requests and runs a Starter. A full-page request passes
 * cool-down, running-ad and availability checks, then posts device data to a URL chosen by ad type
 * on a worker thread. The reply is either cached through the AdCacheStore base or routed by
 * parseAdJson to an app wall, overlay, landing page, MRAID launcher or video loader. Status flags,
 * the Handler and the shared HandlerAdListener are static, so the most recent constructor call
 * replaces them for every instance.
 */
package com.evdador.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class deals with setup and
 * basic validations, it is used for
 * internal configuration
 *
 */
public final class Main extends AdCacheStore {

    /**
     * Requests made while validation runs are parked here and replayed by replayQueuedRequests. A
     * bare ad type name, or another marker key, maps to true. The same name behind a fixed decoded prefix maps
     * to the caller's listener, which may be null. The 360 banner also parks its Activity. The map
     * belongs to this instance, while the flags below are static.
     */
    private final HashMap<String, Object> ADTYPE_MAP = new HashMap<String, Object>();
    /**
     * Set by validationListener.start and cleared at the top of onResult. While it is true,
     * startPushAd, startIconAd, startInterstitialAd and start360BannerAd queue into ADTYPE_MAP
     * instead of running; showCachedAd and remove360BannerAd do not check it.
     */
    private static boolean isValidationInProgress;
    /**
     * Written by the constructor, so it points at the newest instance. showCachedAd hands it to
     * VideoAdLoader for the cached video case.
     */
    static Main main = null;
    /**
     * Replaced on every validationListener.start call.
     */
    private static Validation validationTask;
    /**
     * Bound to the looper of the thread that ran the constructor. Every HandlerAdListener built in
     * this class is given it.
     */
    private static Handler handler;
    /**
     * Wraps the constructor's listener and is the fallback whenever a method receives a null
     * listener. parseAdJson, start360BannerAd, push, icon and the EULA flow report only to it.
     */
    private static HandlerAdListener messageHandler; // HandlerAdListener object
    /**
     * Set when validation fails and cleared when it succeeds; it starts false. While it is set,
     * push, icon, full-page and 360 banner requests are dropped without any callback.
     */
    private static boolean isIntegrationIssue = false; // true if a validation problem occurs

    /**
     * Constructor
     *
     * @param context Context of the Activity
     */

    public Main(Context context, AdListener listener) { // Constructor
        // The context used throughout this class is inherited from AdCacheStore. The field
        // initialisers below run after this call and before the rest of the body, so
        // validationListener already exists when start is called.
        super(context);
        try {
            Logger.info(decodeString(-encodedBytes[383], encodedBytes[20], 1162) + DeviceInfo.getStatusString());
            this.main = Main.this;
            // Created before messageHandler so the wrapper receives the live Handler. A later Main
            // replaces both for all instances.
            handler = new Handler();
            messageHandler = new HandlerAdListener(handler, listener);
            // A null context reports an integration error and skips Url setup and validation, so
            // the status flags keep their earlier values.
            if (context == null) {
                messageHandler.onError(AdListener.ErrorType.INTEGRATION, decodeString(encodedBytes[385], encodedBytes[142], 136));
            } else {
                // Url is initialised before validation starts. The request path calls Url.init
                // again before it builds an address.
                Url.init(context);
                // Starts validation; the outcome arrives later in validationListener.onResult.
                this.validationListener.start();
            }
        } catch (Exception ex) {
            // A constructor failure is only passed to ignoreError. The object stays usable with
            // whatever fields were set before the throw.
            Logger.ignoreError(ex.getMessage(), ex);
        }

    }

    // Listener used for validations
    private AdCallback<Boolean> validationListener = new AdCallback<Boolean>() {
        // Runs when the validation task finishes. The in-progress flag is cleared before startMain
        // so the requests replayed by replayQueuedRequests take the normal path instead of being
        // queued again.
        @Override
        public void onResult(boolean hasError, Boolean result) {
            new StringBuilder("Validation: ").append(result);
            Logger.noop();
            isValidationInProgress = false;
            // result is unboxed here, so a null result throws after the in-progress flag has
            // already been cleared.
            if (result) { // validation was successful
                isIntegrationIssue = false;
                // Enabling and the device hash refresh happen on every successful validation,
                // whether or not the EULA has been accepted yet.
                enableSDK(context);  // enable SDK
                DeviceInfo.updateDeviceHash();
                // Without acceptance, startMain is not called on this path, so the queued requests
                // are not replayed from here.
                if (!isEulaAccepted(context)) {  // check if EULA accepted
                    // The EULA is shown only when it is allowed, not already up, and no ad
                    // activity is running; otherwise nothing is shown on this pass.
                    if (canShowEula(context) && !isEulaShowing() && !AdActivity.isAdRunning()) {
                        EulaManager.show(context, messageHandler);
                    }
                } else {
                    startMain();  // post-validation setup
                }
            } else { // validation failed
                // A failed validation leaves the queue unreplayed and makes later requests skip
                // silently until a later validation succeeds.
                isIntegrationIssue = true;
            }
        }

        @Override
        public void start() {
            // The flag is set before the task exists, so any request arriving during validation is
            // queued.
            isValidationInProgress = true;
            // The task reports to this same listener's onResult, and messageHandler is handed to
            // it as well.
            validationTask = new Validation(context, validationListener, messageHandler);  // start validation
            validationTask.execute();
        }
    };


    // Listener for the AdChoice icon state

    private AdChoice.AdChoiceListener adChoiceListener = new AdChoice.AdChoiceListener() {
        // Only the first state change is acted on. A not-ready first report triggers one icon
        // fetch, and every later report is ignored. It is marked handled before that fetch, since
        // offline the fetch (and a getInstance still building the icon) reports not-ready at once.
        private boolean handled = false;

        @Override
        public void onStateChanged(boolean ready) {
            if (!handled) {
                handled = true;
                if (!ready) {
                    // Passing this listener lets the fetch report back here, where handled is
                    // already true, so no second fetch is made.
                    AdChoiceIcon.getInstance(context, this).start();
                }
            }
        }

        // Closing the icon needs no handling here.
        @Override
        public void onClosed() {

        }
    };

    // Post-validation setup
    final void startMain() {
        // replayQueuedRequests catches its own errors, so the Starter still runs after it; only a
        // failure from the Starter reaches this catch.
        try {
            replayQueuedRequests();
            new Starter(context).start();
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * Delta table read by decodeString. Each call reads a run at an offset derived from startPos.
     * Many call sites also take their key, length or position from entries of this table, so
     * changing any one entry can change several strings.
     */
    static final byte[] encodedBytes = { 44, -57, -59, -16, 46, 1, -2, 4, -81, 74, 6, -77, 52, 27, -11, 18, 3, -83, 56, 11,
            12, 1, -75, 75, 10, -3, 0, -51, -25, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4,
            -6, -68, 66, 4, 1, 6, 6, -6, -70, 67, 0, 14, 1, -8, 14, 38, 7, -14, 14, -3, -8, 16, -83, 68, 13, 0, 1, -8,
            -1, 18, -10, 7, 0, -77, 79, 2, 6, -83, 71, 10, 7, -6, -9, -53, 42, -12, 2, 11, -2, 6, -6, -70, 66, 4, -67,
            71, 13, -2, -1, -76, 46, 21, 16, 46, 1, -2, 4, -81, 74, 6, -77, 52, 34, -18, 18, 3, -83, 49, 38, -1, -10,
            -71, 47, 34, 6, -10, -2, 4, -5, -1, 20, -10, 7, 0, -51, 22, 14, -9, 6, 6, -6, 10, -14, 7, -1, -68, 66, 4,
            -67, 74, 11, -82, 79, 2, 6, -83, 66, 22, -20, 9, 4, -10, 2, 11, -6, -68, 74, 6, -77, 68, -1, 3, 6, -2, 4,
            -5, 38, -4, 12, -10, -7, 12, -2, 11, -9, 6, -6, -70, 23, 20, -4, 2, 11, -78, 66, 4, -67, 74, 11, -82, 79, 2,
            6, -83, 66, 22, -20, 9, 4, -10, 2, 11, -6, -68, 74, 6, -77, 68, -1, 3, 6, -2, 2, -18, 20, 2, -1, 3, 18, -10,
            14, -12, 12, 6, 17, -8, -10, -32, 74, 11, -82, 84, -10, 8, 9, -13, 6, -6, -70, 80, 0, -77, 84, -15, 16, -12,
            1, 10, -63, 38, -4, 12, -10, -7, 12, -2, 11, -9, 6, -6, -44, -25, 48, 1, 8, -21, 12, 1, -75, 66, 4, -67, 74,
            11, -82, 79, 2, 6, -83, 66, 22, -20, 9, 4, -10, 2, 11, -6, -68, 74, 6, -77, 68, -1, 3, 6, -2, 12, -37, 27,
            13, 0, 38, 9, -20, 12, -2, -4, -67, 66, 4, -67, 83, -12, -1, 3, 5, 14, -16, 0, -53, 46, -77, 70, 14, 1, -2,
            4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 83, -12, 9, 3, 8, -12, 6, -6, -70, 67,
            0, 14, 1, -8, 14, -81, 20, 4, -5, -15, 66, 4, -41, -25, 35, 18, -10, 14, -12, 12, 6, -88, 74, 11, -82, 74,
            6, -77, 71, 4, 6, -4, 11, -10, 2, 6, -6, -70, 84, 2, -18, 20, -14, -68, 84, -3, -78, 66, 4, -67, 74, 11,
            -82, 69, 6, 11, -15, -1, 18, -13, 2, 0, 32, 14, 1, -8, 14, -81, 20, 4, -5, -15, 66, 4, -67, 73, -6, 19, -82,
            67, 4, 1, 10, -77, 74, 6, -4, 12, -10, -7, 12, -2, 18, -20, 0, -67, 66, 12, 7, -12, -3, 4, 22, -74, -13, 42,
            44, -83, 88, -13, 4, 1, -75, 83, -12, 2, 13, -12, 15, -10, -71, 66, 4, -67, 66, 20, -83, 83, -12, 3, 15, -8,
            -10, 18, -81, 74, 6, 7, -14, 14, 5, -20, 12, -61, 12, 12, -2, -4, -2, 20, -10, 7, 0, -77, 42, 38, -77, 49,
            35, -2, -7, 12, -12, 15, 1, 38, 9, -20, 12, -2, -4, -67, 34, 36, -15, 38, -8, -10, -54, 38, 7, -14, 3, 12,
            -16, 20, -10, 7, 0, -77, 74, 11, 1, 3, -15, 0, 14, 1, -8, 14, -62, 4, -5, 38, -1, -10, -71, 42, 27, 13, 0,
            -26, 19, -3, 18, -14, 6, -57, 1, 1, 1, 71, -1, 4, -15, -2, 11, 2, -14, 10, -8, 14, -15, -46, 4, -5, 38, 9,
            -20, 12, -2, -4, -67, 81, -3, -10, 3, 3, 9, -7, 10, 7, -83, 74, -4, -41, -25, 49, 29, -10, 3, 3, 9, -7, 10,
            7, -83, 74, -4, -67, 84, -10, 8, 7, -8, -7, -67, 67, 4, -68, 77, -6, 15, 1, -82, 85, -11, -6, 14, -77, 18,
            0, 1, -3, -11, 84, -13, 16, 1, -10, 6, -6, -70, 85, -4, -78, 69, 2, 2, -4, 21, -8, 9, -83, 17, -15, 40, -16,
            14, -5, -10, 25, -88, 66, 4, -67, 74, 11, -82, 79, 2, 6, -83, 66, 22, -20, 9, 4, -10, 2, 11, -6, -68, 74, 6,
            -77, 68, -1, 3, 6, -2, -2, 21, 46, 1, -2, 4, -81, 74, 6, -77, 84, 2, -18, 18, 3, -42, 38, 7, -14, 14, 2, 2,
            -10, 12, -10, -7, 12, -42, 36, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6,
            -68, 84, -10, 8, 9, -13, 6, -6, -70, 36, 31, 3, 6, -2, -68, 66, 4, -41, -25, -2, 11, 2, -14, 10, -8, 14, 49,
            -8, -10, -64, 79, 2, 6, -83, 66, 3, 1, 3, 12, 5, -14, 0, -41, 46, 1, -2, 4, -81, 74, 6, -77, 52, 27, -11,
            18, 3, -83, 56, 11, 12, 1, -75, 83, -12, 15, -2, 0, 0, 6, -13, -42, -25, 46, 1, -2, 4, -81, 74, 6, -77, 20,
            4, -5, 46, 2, 6, -11, -2, 14, -81, 66, 4, -67, 74, 11, -82, 84, -10, 8, 9, -13, 6, -6, -70, 80, 0, -77, 84,
            -15, 16, -12, 1, 10, -63, 12, -30, 38, -1, -10, -2, 20, -18, -16, 35, -12, 2, 14, 0, 1, 20, -4, 2, 11, -78,
            66, 4, -67, 68, -1, 12, 1, -6, 0, -67, 67, 4, 2, 10, 4, -12, -68, 20, -2, -15, 84, -13, -1, 17, -70, -11,
            83, -12, 13, 5, -15, 15, 2, -83, 74, -1, 8, 2, 4, -12, 0, -53, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, -12,
            0, -67, 74, 6, -77, 70, -3, 16, -53, -25, 0, 11, -14, 8, -42, 74, 11, -82, 69, 6, 11, -17, 2, 11, -6, 0,
            -55, -11, 81, -3, -6, -3, 19, -13, -68, 70, 10, -12, 2, 11, -6, -68, 85, -4, -78, 83, -12, -1, 3, 5, 14,
            -16, -68, 66, 4, 16, -68, 38, 9, -20, 12, -2, -4, -67, 66, 4, -67, 85, 6, -8, -10, -68, 69, 2, 8, -2, 14,
            -16, 14, -12, 0, -67, 74, 6, -77, 52, 27, -11, 18, 3, -28, 11, 12, 1, -49, -25, 38, 7, -14, 14, 2, 2, -10,
            12, -10, -7, 12, -75, 66, 4, -67, 74, 11, -82, 79, 2, 6, -83, 66, 22, -20, 9, 4, -10, 2, 11, -6, -68, 74, 6,
            -77, 68, -1, 3, 6, -2, 35, 18, -10, 14, -12, 12, 6, -88, 83, -12, 2, 0, 14, -12, 10, -10, 3, -68, 74, 11,
            -82, 83, -12, 13, 5, -11, 10, -12, 0, -53, 11, 27, -11, 18, 3, -28, 11, 12, 1, -75, 87, -12, -4, 2, 11, -78,
            88, -21, 19, -82, 79, 2, 6, -83, 68, -1, 3, 6, -2, 0, 46, 1, -2, 4, -81, 74, 6, -77, 52, 34, -18, 18, 3,
            -42, 27, 13, 0, -44, 36, -41, -25, 35, 18, -10, 14, -12, 12, 6, -88, 68, -1, 14, -77, 79, 2, 6, -83, 67, 4,
            -68, 79, 8, -8, 1, -61, 45, 0, 7, -14, 20, -3, -83, 80, 4, -81, 34, 36, 17, 6, -8, -10, -68, 74, 11, -82,
            79, 8, -8, 1, -61, -6, 11, 38, -4, 12, -10, -7, 12, -2, 11, -9, 6, -6, -70, 20, 4, -5, -15, 34, 4, -21, 1,
            1, 1, 1, 68, -1, 12, 1, -6, 0, -67, 67, 4, 2, 10, 4, -12, -68, 18, 5, -20, 84, -13, -1, 17, -70, -11, 83,
            -12, 13, 5, -15, 15, 2, -83, 74, -1, 8, 2, 4, -12, 0, -53, 4, 17, 6, -8, -10, 45, 0, 7, -14, 20, -3, -83,
            68, -1, 14, -77, 79, 2, 6, -83, 67, 4, -68, 79, 8, -8, 1, -61, -7, 15, 1, -17, 7, -1, 27, -11, 18, 3, -28,
            11, 12, 1, -75, 66, 4, -67, 74, 11, -82, 79, 2, 6, -83, 66, 22, -20, 9, 4, -10, 2, 11, -6, -68, 74, 6, -77,
            68, -1, 3, 6, -2, -2, -10, 21, 38, 7, -14, 3, 12, -16, 20, -10, 7, 0, -77, 74, 11, 1, 3, -15, -68, 67, -46,
            4, -5, 66, 4, -67, 66, 22, -20, 9, 4, -10, 2, 11, -6, -68, 74, 6, -77, 68, -1, 3, 6, -2, -56, -11, 83, -12,
            13, 5, -15, 15, 2, -83, 74, -1, 8, 2, 4, -12, 0, -53, -14, 15, 2, -38, 35, -10, 2, 27, -20, 19, 2 };

    /**
     * Masked or offset at call sites to form decodeString arguments. Inside the anonymous request
     * callback, a separate decodeKey shadows this one.
     */
    static int decodeKey = 225;

    // Each character is the previous one plus the stored delta minus one
    static String decodeString(int key, int length, int startPos){
        // Output is length + 2 bytes: the first comes from the key, and the rest come from length
        // + 1 stored deltas.
        byte[] stringBuild = new byte[length + 2];
        int decodeVal;
        // The key is offset by 32 to form the first byte.
        decodeVal = key + 32;
        if (encodedBytes == null) {
            decodeVal = (1427-startPos) + decodeVal - 1;
        }
        stringBuild[0] = (byte)decodeVal;
        for (int m=1;m<stringBuild.length;m++){
            // Deltas are read from index 1427 - startPos + 1 onward, so startPos counts back from
            // 1427. A run past either end of the table throws ArrayIndexOutOfBoundsException. For
            // example, key 10 with deltas 5 and 3 gives 42, then 5 + 42 - 1 = 46, then 3 + 46 - 1
            // = 48.
            decodeVal = (encodedBytes[((1427-startPos)+m)]) + decodeVal-1;
            // The cast keeps the low eight bits, so a running sum past 127 wraps.
            stringBuild[m] = (byte) decodeVal;
        }
        // The hibyte constructor with 0 maps each byte to one char from 0 to 255. intern makes
        // repeated decodes of the same string share one instance.
        return new String(stringBuild, 0).intern();
    }

    /**
     * Starts push ad
     *
     */
    @Override
    public final void startPushAd() {
        // While validating, the push request is queued. It is skipped silently until the EULA is
        // accepted, and also while an integration issue stands. The queue key here is also the
        // preference key written below and the key replayQueuedRequests checks.
        try {
            if (isValidationInProgress) {
                // Only the marker is stored, because push takes no listener.
                ADTYPE_MAP.put(decodeString(encodedBytes[70], encodedBytes[7], 544), true);
            } else if (!wasEulaAccepted(context)) {
                decodeString(-encodedBytes[315], encodedBytes[68], encodedBytes[68] | 0x268);
                Logger.noop();
            } else if (!isIntegrationIssue) {
                // The push-enabled and debug values are read back from DeviceInfo after being set,
                // so the stored values are whatever DeviceInfo reports. commit() writes synchronously
                // on this thread before the service is started.
                DeviceInfo.setDebugMode(AdConfig.isTestMode());  // debug mode
                DeviceInfo.setPushAdEnabled(true);
                // The preference file name uses the same arguments as startIconAd, so the push and
                // icon flags share one file.
                SharedPreferences.Editor editor = context.getSharedPreferences(decodeString(encodedBytes[70], encodedBytes[63], 539), Context.MODE_PRIVATE).edit();
                editor.putBoolean(decodeString(encodedBytes[70], encodedBytes[7], 544), DeviceInfo.isPushAdEnabled());
                editor.putBoolean(decodeString(encodedBytes[248], encodedBytes[10], encodedBytes[63]), DeviceInfo.isDebugMode());  // store debug mode state
                editor.commit();
                // The service starts only after the commit, and it reports to messageHandler
                // because push has no per-call listener.
                AdService.start(context, messageHandler);  // start service
            }
        } catch (Exception ex) {
            // Any failure, such as a null context reaching getSharedPreferences, is logged and not
            // rethrown.
            Logger.errorWithThrowable(decodeString(-encodedBytes[315], encodedBytes[780], 1318), ex);
        }
    }

    /**
     * Starts icon ad
     *
     */
    @Override
    public final void startIconAd() {
        // Follows startPushAd: queued during validation, skipped before EULA acceptance or during
        // an integration issue, and otherwise persisted and started through IconSdkManager.
        try {
            if (isValidationInProgress) {
                // Same key and length as the push marker, but startPos 1114 instead of 544, so the
                // two markers are distinct entries.
                ADTYPE_MAP.put(decodeString(encodedBytes[70], encodedBytes[7], 1114), true);
            } else if (!wasEulaAccepted(context)) {
                decodeString(-encodedBytes[315], encodedBytes[68], encodedBytes[68] | 0x268);
                Logger.noop();
            } else {
                // Logged even when an integration issue then skips the start.
                Logger.info(decodeString(encodedBytes[279], encodedBytes[108], 854));
                if (!isIntegrationIssue) {
                    // Unlike push, debug mode is neither set nor stored here; only the
                    // icon-enabled value read back from DeviceInfo is written.
                    DeviceInfo.setIconAdEnabled(true);  // enable icon ad
                    SharedPreferences.Editor editor = context.getSharedPreferences(decodeString(encodedBytes[70], encodedBytes[63], 539), Context.MODE_PRIVATE).edit();
                    editor.putBoolean(decodeString(encodedBytes[70], encodedBytes[7], 1114), DeviceInfo.isIconAdEnabled());
                    editor.commit();
                    IconSdkManager.start(context, messageHandler);  // start service
                }
            }
        } catch (Exception ex) {
            Logger.errorWithThrowable(decodeString(-encodedBytes[315], encodedBytes[137], 275), ex);
        }
    }

    /**
     * Requests an ad of the given type
     *
     * @param adTypeEnum AdConfig.AdType set this field to starts the respective ad,e.g. for smartwall use AdConfig.AdType.smartwall
     * @param listener AdListener Obtains reference to AdListener The  ad listener allows you to configure the callback for AdType.
     */
    @Override
    public final synchronized void startInterstitialAd(final AdConfig.AdType adTypeEnum, AdListener listener) {
        // Synchronized on this instance, as are parseAdJson, start360BannerAd and showCachedAd, so
        // calls to these on one Main do not interleave.
        try {
            if (isValidationInProgress) {
                decodeString(-encodedBytes[549], encodedBytes[137], 913);  Logger.noop();
                // Two entries per type: the bare name as the marker, and the prefixed name holding
                // the listener, which may be null. A second call for the same type during
                // validation overwrites both, so only the last listener is replayed.
                ADTYPE_MAP.put(adTypeEnum.toString(), true);
                ADTYPE_MAP.put(decodeString(-encodedBytes[106], encodedBytes[10], encodedBytes[10] | 0x279) + adTypeEnum, listener);
            } else if (isIntegrationIssue) {
                decodeString(-encodedBytes[383], encodedBytes[489], 878);  Logger.noop();
            } else {
                // Obtains the AdChoice icon bound to adChoiceListener before any of the checks
                // below.
                AdChoiceIcon.getInstance(context, adChoiceListener);
                HandlerAdListener handlerAdListener;
                // A null listener falls back to the shared messageHandler; otherwise a new wrapper
                // on the shared Handler reaches the caller. If both are null, a wrapper around
                // null is made.
                if (listener == null && messageHandler != null) {
                    handlerAdListener = messageHandler;
                } else {
                    handlerAdListener = new HandlerAdListener(handler, listener);
                }

                Logger.info(decodeString(-encodedBytes[383], encodedBytes[19], 1245) + adTypeEnum);
                // A null context or a disabled SDK skips every later check and reports a single
                // integration error.
                if (context != null && isSDKEnabled(context)) {
                    // Video and the other types use separate cool-down timestamps. A stored
                    // next-call time later than now rejects the request and returns without
                    // changing the timestamp. For example, a next-call time 5000 ms ahead stops
                    // the call at once.
                    if (adTypeEnum == AdConfig.AdType.video) {
                        if (getNextVideoAdCallTime(context) > System.currentTimeMillis()) {
                            handlerAdListener.onError(AdListener.ErrorType.INTEGRATION,
                                    decodeString(-encodedBytes[549], encodedBytes[4], 529));
                            return;
                        }
                    } else {
                        if (getNextAdCallTime(context) > System.currentTimeMillis()) {
                            handlerAdListener.onError(AdListener.ErrorType.INTEGRATION, adTypeEnum + decodeString(encodedBytes[26], encodedBytes[62], 180));
                            return;
                        }
                    }
                    // A running ad activity blocks any new request.
                    if (AdActivity.isAdRunning()) {
                        handlerAdListener.onError(AdListener.ErrorType.INTEGRATION, decodeString(decodeKey & 0x3F, -encodedBytes[885], -encodedBytes[885] | 0x221));
                    } else if (isAdAvailable(adTypeEnum)) {
                        handlerAdListener.onError(AdListener.ErrorType.INTEGRATION, adTypeEnum + decodeString(encodedBytes[26], encodedBytes[62], encodedBytes[4]));
                    } else {
                        // Copied into a final local so the anonymous callback can capture it.
                        final HandlerAdListener finalHandlerAdListener = handlerAdListener;
                        // Issues the request in start and handles the reply in onResult. It is
                        // started only when the network check below passes.
                        AdCallback<String> adCallback = new AdCallback<String>() {
                            // Delta table for this callback's own decodeString, separate from
                            // encodedBytes. Its entries also supply arguments to these decodes.
                            private static final byte[] stringBytes = { 23, -93, 84, -21, 0, 14, 1, -8, 14, -18, 22, 6, -8, -10,
                                    2, -18, 20, 2, -1, 13, 1, -3, 4, -56, -10, 1, 51, 16, -6, -58, 52, 9, 10, -1, 6, -1,
                                    -10, -57, 54, 13, -1, -61, 62, 5, -64, 57, -1, 16, -10, 6, 7, -14, 14, 2, 2, -10,
                                    12, -10, -7, 12, -10, 4, 16, -68, 67, -7, 9, 13, 1, -3, 4, -56, -10, 1, 51, 16, -6,
                                    -58, 52, 9, 10, -1, 6, -1, -10, -57, 54, 13, -1, -61, 56, 16, -8, 1, 5, -14, 7, -1,
                                    -53, 51, 4, 0, -1, 12, 1, -61, 67, -7, 9, -8, -5, 6, -8, 15, -7, 0, 6, -7, 13, 1,
                                    -3, 4, -56, -10, 1, 51, 16, -6, -58, 52, 9, 10, -1, 6, -1, -10, -57, 54, 13, -1,
                                    -61, 51, 16, 1, 8, -21, 12, 1, -60, 57, -1, 16, -10, -4, -53, 67, -7, 9, 13, 1, -3,
                                    4, -56, -10, 1, 51, 16, -6, -58, 52, 9, 10, -1, 6, -1, -10, -57, 54, 13, -1, -61,
                                    63, 6, -16, 9, -4, -52, 63, 6, -16, 9, -4, -2, 4, 0, -1, 12, 1, -61, 67, -7, 9, 13,
                                    1, -3, 4, -56, -10, 1, 51, 16, -6, -58, 52, 9, 10, -1, 6, -1, -10, -57, 54, 13, -1,
                                    -61, 65, 8, -16, 14, -5, -10, 25, -23, 4, 16, -67, 65, 8, -16, 14, -5, -10, 25, -23,
                                    4, 0, -1, 12, 1, -61, 67, -7, 9, 4, 17, 6, -8, -10, -7, 15, 1, -17, 7, -1};
                            // Shadows the outer decodeKey inside this callback; start adds 4 and 5
                            // to it for the post parameter decodes.
                            private static int decodeKey = 37;

                            // Each character is the previous one plus the stored delta minus one
                            private static String decodeString(int key, int length, int startPos){
                                // Here the output size comes from startPos (52 - startPos bytes)
                                // and the table position comes from length, the reverse of the
                                // outer decodeString. A startPos of 52 or more fails.
                                byte[] stringBuild = new byte[52 - startPos];
                                int decodeVal;
                                // The first byte is the key plus 97.
                                decodeVal = key + 97;
                                if (stringBytes == null) {
                                    decodeVal = (257-length) + decodeVal - 1;
                                }
                                stringBuild[0] = (byte)decodeVal;
                                for (int m=1;m<stringBuild.length;m++){
                                    // Deltas are read from index 257 - length + 1. For length 244
                                    // and startPos 46, the run starts at index 14 and the result
                                    // is 6 bytes long.
                                    decodeVal = (stringBytes[((257-length)+m)]) + decodeVal-1;
                                    stringBuild[m] = (byte) decodeVal;
                                }
                                return new String(stringBuild, 0).intern();
                            }

                            @Override
                            public final void onResult(boolean hasError, String json) {
                                // Logs the raw reply before any parsing.
                                Logger.info(String.valueOf(adTypeEnum) + " json: " + json);
                                try {
                                    // On error, the json string itself is sent as the NO_FILL
                                    // message.
                                    if (hasError) {  // has error
                                        finalHandlerAdListener.onError(AdListener.ErrorType.NO_FILL, json);
                                    } else if(json.contains("<VAST")){ // parse video
                                        if (AdConfig.isCachingEnabled()) {
                                            // A smartwall entry holding the VAST marker is what
                                            // showCachedAd(smartwall) and isAdAvailable expect.
                                            if (adTypeEnum == AdConfig.AdType.smartwall) {
                                                saveJson(adTypeEnum, json);
                                                setSmartWallAd(true);
                                            }
                                            // Only smartwall stores the VAST body in this branch;
                                            // other types hand it straight to the loader.
                                            new VideoAdLoader(context, Main.this, finalHandlerAdListener).parseVast(json, true);
                                        } else {
                                            // Without caching, parseAdJson handles the VAST body,
                                            // and its callbacks go to messageHandler rather than
                                            // the caller's listener.
                                            parseAdJson(json);
                                        }
                                    } else{ // validate response
                                        JSONObject jObject = new JSONObject(json);

                                        // Missing or null fields default to status 0 and empty
                                        // strings instead of throwing. A field of the wrong type
                                        // still throws and is reported as internal.
                                        int mstatus = jObject.isNull(decodeString(-stringBytes[9], 244, 46)) ? 0 : jObject.getInt(decodeString(-stringBytes[9], 244, 46));
                                        String message = jObject.isNull(decodeString(stringBytes[56], stringBytes[4], stringBytes[4] | 0x2d)) ? "" : jObject.getString(decodeString(stringBytes[56], stringBytes[4], stringBytes[4] | 0x2d));
                                        String adKind = jObject.isNull(decodeString(stringBytes[4], stringBytes[43], 46)) ? "" : jObject.getString(decodeString(stringBytes[4], stringBytes[43], 46));

                                        // Success needs status 200, a message equal to Success
                                        // ignoring case, and a non-empty kind. Anything else goes
                                        // to dispatchError; with both fields absent, that is
                                        // status 0 and an empty message.
                                        if (mstatus == 200 && message.equalsIgnoreCase("Success") && !adKind.equals("")) {
                                            // With caching, the body is stored and onAdCached
                                            // fires; showing the ad is left to a later
                                            // showCachedAd call.
                                            if (AdConfig.isCachingEnabled()) {
                                                saveJson(adTypeEnum, json);
                                                finalHandlerAdListener.onAdCached(adTypeEnum);
                                                // The smartwall flag is set after the cached
                                                // callback here, whereas the VAST branch sets it
                                                // before loading.
                                                if (adTypeEnum == AdConfig.AdType.smartwall)
                                                    setSmartWallAd(true);
                                            } else {
                                                // Without caching, the ad is shown at once, with
                                                // callbacks going to messageHandler.
                                                parseAdJson(json);
                                            }
                                        } else {
                                            finalHandlerAdListener.dispatchError(mstatus, message);
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A parse failure, including a body that is not JSON, ends
                                    // the request as an error.
                                    Logger.errorWithThrowable("Error: ", ex);
                                    finalHandlerAdListener.onError(AdListener.ErrorType.INTERNAL, ex.getMessage());
                                }
                            }

                            @Override
                            public final void start() {
                                // Runs on the caller's thread: it stamps the cool-down and builds
                                // the request, then hands the network work to a new thread.
                                try {
                                    Url.init(context);
                                    // Stamped before the type switch, so the video and default
                                    // branches advance the shared cool-down too.
                                    setNextAdCallTime(context);
                                    String urlAddress = null;

                                    // Each type maps to its own Url key, and each passes its own
                                    // decoded second argument to getUrl.
                                    switch (adTypeEnum) {
                                        case smartwall:
                                            urlAddress = Url.getUrl(Url.UrlKey.smartwall, decodeString(stringBytes[50], stringBytes[50] | 0xe8, -stringBytes[21]));
                                            break;
                                        case overlay:
                                            urlAddress = Url.getUrl(Url.UrlKey.ol, decodeString(stringBytes[50], stringBytes[90], stringBytes[4]));
                                            break;
                                        case appwall:
                                            urlAddress = Url.getUrl(Url.UrlKey.appwall, decodeString(stringBytes[50], 140, stringBytes[56] - 1));
                                            break;
                                        case landing_page:
                                            urlAddress = Url.getUrl(Url.UrlKey.lp, decodeString(stringBytes[50], stringBytes[50] | 0xb8, stringBytes[31]));
                                            break;
                                        case interstitial:
                                            urlAddress = Url.getUrl(Url.UrlKey.rmi, decodeString(stringBytes[50], 100, stringBytes[50]));
                                            break;
                                        case video:
                                            // Video skips the post request: it stamps the video
                                            // cool-down, lets VideoAdLoader fetch, and returns.
                                            setNextVideoAdCall();
                                            new VideoAdLoader(context, Main.this, finalHandlerAdListener).start();
                                            return;
                                        // An unknown type reports an integration error but still
                                        // proceeds as a smartwall request, so the same listener
                                        // gets the error and then the smartwall outcome.
                                        default:
                                            finalHandlerAdListener.onError(AdListener.ErrorType.INTEGRATION, "Invalid AdType, setting to default: " + AdConfig.AdType.smartwall); // invalid ad type, set to default
                                            urlAddress = Url.getUrl(Url.UrlKey.smartwall, decodeString(stringBytes[50], stringBytes[50] | 0xe8, -stringBytes[21]));
                                            break;
                                    }

                                    // Post body: one decoded key and value pair, the device JSON,
                                    // a fixed placement type, cache as 1 or 0, and sdk_test set to
                                    // 1 only in test mode and absent otherwise.
                                    HashMap<String, Object> postParams = new HashMap<String, Object>();
                                    postParams.put(decodeString(stringBytes[6], 254, decodeKey + 4), decodeString(stringBytes[254], stringBytes[254] | 0x84, decodeKey + 5));
                                    postParams.put("supports", DeviceInfo.buildDeviceInfoJson(context));  // attach device information
                                    postParams.put("placement_type", "fullpage");
                                    if (AdConfig.isCachingEnabled())
                                        postParams.put("cache", 1);  // caching enabled
                                    else
                                        postParams.put("cache", 0);
                                    if (AdConfig.isTestMode())
                                        postParams.put("sdk_test", 1);  // test mode enabled

                                    // runs the request on a worker thread; the result arrives in onResult
                                    PostRequest postRequest = new PostRequest(context, this, postParams, urlAddress, 0L, true);
                                    // The thread name is the same for every ad type.
                                    new Thread(postRequest, "SmartWall").start();
                                } catch (Exception ie) {
                                    // A failure while building the request is only logged; the
                                    // listener gets no callback.
                                    Logger.errorWithThrowable("Error while calling " + String.valueOf(adTypeEnum), ie);
                                }
                            }
                        };
                        // The network check happens before start, so an offline call does not
                        // advance the cool-down.
                        if (PostRequest.isNetworkAvailable(context)) {
                            adCallback.start();
                        } else {
                            // Offline, the callback is never started, and a NETWORK error goes to
                            // the chosen listener.
                            handlerAdListener.onError(AdListener.ErrorType.NETWORK, decodeString(-encodedBytes[383], -encodedBytes[1047], 1366));
                        }
                    }
                } else {
                    // Sent when the context is null or the SDK is disabled; start360BannerAd and
                    // showCachedAd use the same message for a disabled SDK.
                    handlerAdListener.onError(AdListener.ErrorType.INTEGRATION, decodeString(-encodedBytes[27], encodedBytes[0], 459));
                }
            }
        } catch (Exception ex) {
            // An unexpected failure above is logged and, if the shared handler exists, reported as
            // INTERNAL to messageHandler rather than to the caller's listener.
            Logger.errorWithThrowable(decodeString(-encodedBytes[315], -encodedBytes[582], 704), ex);
            if (messageHandler != null)
                messageHandler.onError(AdListener.ErrorType.INTERNAL, decodeString(-encodedBytes[383], encodedBytes[15], 1109));
        }
    }

    /**
     * Called by onResult when caching is off and by showCachedAd for stored bodies. Its results
     * reach messageHandler regardless of which listener the caller passed.
     */
    @Override
    protected final synchronized void parseAdJson(String json) {
        // Below FROYO markup falls through to JSON parsing. Unlike onResult, this check ignores
        // the message field: status 200 and a non-empty payload are enough. Every result here goes
        // to the shared messageHandler.
        try {
            // Uses the same decoded marker as showCachedAd's video check. A null json throws
            // NullPointerException, which the general catch below logs.
            if (json.contains(decodeString(-encodedBytes[1047], encodedBytes[16], encodedBytes[26])) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                new VideoAdLoader(context, this, messageHandler).parseVast(json, true);
            } else {  // validate response
                JSONObject jObject = new JSONObject(json);

                // Defaults as in onResult: missing fields give status 0 and empty strings.
                int mstatus = jObject.isNull(decodeString(encodedBytes[329], encodedBytes[7], encodedBytes[7] | 0x4ab)) ? 0 : jObject.getInt(decodeString(encodedBytes[329], encodedBytes[7], encodedBytes[7] | 0x4ab));
                String message = jObject.isNull(decodeString(encodedBytes[651], encodedBytes[333], 113)) ? "" : jObject.getString(decodeString(encodedBytes[651], encodedBytes[333], 113));
                String adKind = jObject.isNull(decodeString(decodeKey & 0x157, encodedBytes[7], encodedBytes[7] | 0x89)) ? "" : jObject.getString(decodeString(decodeKey & 0x157, encodedBytes[7], encodedBytes[7] | 0x89));
                if (mstatus == 200 && !adKind.equals("")) {  // verify status and response
                    // Kinds are checked in order, and the first match wins: the app wall kind,
                    // then four overlay kinds, then the landing page kind, then the MRAID kind.
                    if (adKind.equalsIgnoreCase(decodeString(decodeKey & 0x3F, encodedBytes[26], encodedBytes[26] | 0x4d1))) { // show app wall
                        AppWallDialog.processResponse(context, jObject, messageHandler);
                    } else if (adKind.equals(decodeString(encodedBytes[129], encodedBytes[45], encodedBytes[340])) || adKind.equals(decodeString(encodedBytes[544], encodedBytes[5], 706)) ||
                            adKind.equals(decodeString(encodedBytes[544], encodedBytes[5], encodedBytes[5] | 0x212)) || adKind.equals(decodeString(encodedBytes[544], encodedBytes[5], encodedBytes[5] | 0x1cc))) {
                        OverlayDialog.parseResponse(context, jObject, messageHandler);
                    } else if (adKind.equalsIgnoreCase(decodeString(encodedBytes[62], encodedBytes[26], encodedBytes[26] | 0x131))) {
                        LandingPageDialog.show(context, jObject, messageHandler);
                    } else if (!adKind.equals("") && adKind.equalsIgnoreCase(decodeString(encodedBytes[1198], encodedBytes[5], encodedBytes[5] | 0xcc))) {
                        // The launcher is constructed and not kept, so building it is the whole
                        // call.
                        new MraidAdLauncher(context, jObject, messageHandler);
                    } else {
                        // Any other kind is logged and reported as NO_FILL.
                        Logger.info(decodeString(-encodedBytes[383], encodedBytes[62], 414) + adKind);  // unknown ad type
                        messageHandler.onError(AdListener.ErrorType.NO_FILL, decodeString(-encodedBytes[383], encodedBytes[15], 1109));
                    }
                } else {
                    // A non-200 status or an empty kind goes to dispatchError with the raw status
                    // and message.
                    messageHandler.dispatchError(mstatus, message);
                }
            }
        }  catch (JSONException ex) {
            // Malformed JSON is only logged, so the listener hears nothing for it.
            Logger.errorWithThrowable(decodeString(-encodedBytes[315], encodedBytes[692] - 1, 1424), ex);
        } catch (Exception ex) {
            // Any other failure, including a null body, is only logged as well.
            Logger.errorWithThrowable(decodeString(-encodedBytes[315], -encodedBytes[1047], 615), ex);
        }
    }

    /**
     * Start 360 banner
     *
     * @param activity Obtains reference to Activity
     * @param listener AdListener Obtains reference to AdListener The  ad listener allows you to configure the callback for banner.
     */
    @Override
    public final synchronized void start360BannerAd(Activity activity, AdListener listener) {
        // Errors here always go to the shared messageHandler, never to listener.
        try {
            // A null activity gives an integration error and nothing else.
            if (activity == null) {
                messageHandler.onError(AdListener.ErrorType.INTEGRATION, decodeString(decodeKey & 0x3F, encodedBytes[195], 254));
            } else if (!(activity instanceof Activity)) {
                messageHandler.onError(AdListener.ErrorType.INTEGRATION, decodeString(decodeKey & 0x3F, encodedBytes[629], 335));
            } else {
                // Placement ids outside 0 to 100 are reported and reset to 0, and the request then
                // continues; for example, 150 becomes 0 and -1 becomes 0.
                if (AdConfig.getPlacementId() < 0 || AdConfig.getPlacementId() > 100) {
                    messageHandler.onError(AdListener.ErrorType.INTEGRATION, decodeString(-encodedBytes[383], encodedBytes[81], 821));  // placement id out of range, reset to 0
                    AdConfig.setPlacementId(0);
                }
                // While validating, the marker, the listener and the Activity are parked. The
                // Activity reference is held until replayQueuedRequests replays the request.
                if (isValidationInProgress) {
                    ADTYPE_MAP.put(decodeString(encodedBytes[49], encodedBytes[63], 862), true);
                    ADTYPE_MAP.put(decodeString(-encodedBytes[106], encodedBytes[24], 832), listener);
                    ADTYPE_MAP.put(decodeString(decodeKey & 0x157, encodedBytes[10], 1194), activity);
                } else {
                    // Logged before the integration issue check.
                    Logger.info(decodeString(-encodedBytes[383], encodedBytes[142], 203));
                    // An integration issue drops the banner with no callback.
                    if (isIntegrationIssue) {
                        decodeString(-encodedBytes[383], encodedBytes[137], encodedBytes[56]);  Logger.noop();
                    } else {
                        // Obtains the AdChoice icon, as startInterstitialAd does.
                        AdChoiceIcon.getInstance(context, adChoiceListener);
                        // While AdView reports an ad showing, a new banner request fails with an
                        // integration error.
                        if (AdView.isAdShowing()) {  // ad already showing
                            messageHandler.onError(AdListener.ErrorType.INTEGRATION, decodeString(encodedBytes[119], encodedBytes[614], decodeKey | 0x302));
                        } else if (isSDKEnabled(activity)) {
                            // The 360 cool-down is stamped before the finishing check, so a
                            // finishing activity still advances it.
                            setNext360AdCallTime();
                            String bannerFormat = decodeString(encodedBytes[37], encodedBytes[5], encodedBytes[5] | 0x4de);
                            if (!activity.isFinishing()){
                                try {
                                    RelativeLayout relativeLayout = new RelativeLayout(activity);
                                    // The ad view's height is the full screen height read from the
                                    // activity.
                                    int screenHeight = DeviceInfo.getScreenHeight(activity);
                                    RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // The wrapper spans the full width at wrap-content height, and
                                    // the ad view inside is screenHeight tall, pinned
                                    // bottom-centre.
                                    rlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    RelativeLayout.LayoutParams rlAdLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight);
                                    rlAdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    rlAdLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    // remove360BannerAd finds the wrapper by this id, so the two
                                    // values must stay equal.
                                    relativeLayout.setId(70700);
                                    // The AdView reports to messageHandler.
                                    relativeLayout.addView(new AdView(activity, bannerFormat, messageHandler), rlAdLayoutParams);
                                    // addContentView adds the wrapper on top of the current
                                    // content without replacing it.
                                    activity.addContentView(relativeLayout, rlLayoutParams);
                                } catch (Exception e) {
                                    // Layout failures are logged and not reported to any listener.
                                    Logger.errorWithThrowable(decodeString(-encodedBytes[315], encodedBytes[433], encodedBytes[433] | 0x557), e);
                                }
                            } else {
                                // A finishing activity gets only a warning log and no callback.
                                Logger.warn(decodeString(decodeKey & 0x3F, encodedBytes[129], 1043));
                            }
                        } else {
                            messageHandler.onError(AdListener.ErrorType.INTEGRATION, decodeString(-encodedBytes[27], encodedBytes[0], 459));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Outer failures are logged as warnings only.
            Logger.warnWithThrowable(decodeString(-encodedBytes[315], encodedBytes[24], encodedBytes[24] | 0x240), ex);
        }

    }

    /**
     * Shows a previously cached ad.
     *
     * @param adTypeEnum AdConfig.AdType set this field to starts the respective ad,e.g. for smartwall use  AdConfig.AdType.smartwall
     *
     * @param listener AdListener The  ad listener allows you to configure the callback for ads.
     *
     * @throws Exception
     */
    @Override
    public final synchronized void showCachedAd(AdConfig.AdType adTypeEnum, AdListener listener) throws Exception {
        // Preconditions are checked in this order, and each failure throws into the catch below:
        // EULA showing, missing context or type, disabled SDK, ad running, no network.
        try {
            // The icon is obtained before the checks, so even a rejected call obtains it.
            AdChoiceIcon.getInstance(context, adChoiceListener);
            if (isEulaShowing()) {  // EULA prompt currently showing
                throw new IllegalStateException(decodeString(-encodedBytes[315], encodedBytes[692] - 1, 1187));
            }
            else if (context == null || adTypeEnum == null) {  // no context or ad type passed in
                throw new IllegalStateException(decodeString(encodedBytes[385], encodedBytes[692] - 1, decodeKey + 5));
            }
            else if (!isSDKEnabled(context)) {  // SDK not enabled
                throw new IllegalStateException(decodeString(-encodedBytes[27], encodedBytes[0], 459));
            }
            else if (AdActivity.isAdRunning()) {  // ad already showing
                throw new IllegalStateException(decodeString(decodeKey & 0x3F, -encodedBytes[885], -encodedBytes[885] | 0x221));
            }
            else if (!PostRequest.isNetworkAvailable(context)) {  // network unavailable
                throw new IOException(decodeString(-encodedBytes[383], -encodedBytes[1047], 1366));
            }
            String cachedJson;
            HandlerAdListener handlerAdListener = null;
            // Same listener fallback as startInterstitialAd; it matters only for the video paths,
            // which pass handlerAdListener on.
            if (listener == null && messageHandler != null) {
                handlerAdListener = messageHandler;
            } else {
                handlerAdListener = new HandlerAdListener(handler, listener);
            }
            // Each type reads its own stored body. A null or empty body is deleted and throws
            // IOException without any listener callback.
            switch (adTypeEnum) {
                case smartwall:
                    cachedJson = getJson(AdConfig.AdType.smartwall);
                    if (cachedJson == null || cachedJson.equals("")) {
                        deleteJson(adTypeEnum);
                        throw new IOException(decodeString(-encodedBytes[27], encodedBytes[544], 107));
                    }
                    // A stored smartwall body carrying the VAST marker is shown from the separate
                    // video store, and both parts from that store must be non-empty.
                    if(cachedJson.contains(decodeString(-encodedBytes[1047], encodedBytes[16], encodedBytes[26])) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){ // video
                        // Index 0 is used as the VAST body and index 1 as the video body.
                        String[] videoAdJson = getVideoAdJson();
                        String vastJson = videoAdJson[0];
                        String videoJson = videoAdJson[1];
                        if (vastJson == null || vastJson.equals("") || videoJson == null || videoJson.equals(""))
                        {
                            // Here only the smartwall entry is deleted, while the video case below
                            // calls deleteVideoJson instead.
                            deleteJson(adTypeEnum);
                            Logger.error(decodeString(-encodedBytes[27], -encodedBytes[1047], 304));
                            throw new IOException(decodeString(-encodedBytes[27], encodedBytes[544], 107));
                        }
                        // Only the two video paths pass the caller's listener on.
                        new VideoAdLoader(context, this, handlerAdListener).showCachedVideo(vastJson, videoJson);
                    } else{
                        // Non-video bodies go through parseAdJson, so their callbacks reach
                        // messageHandler rather than handlerAdListener.
                        parseAdJson(cachedJson);
                    }
                    break;
                case overlay:
                    cachedJson = getJson(AdConfig.AdType.overlay);
                    if (cachedJson == null || cachedJson.equals("")) {
                        deleteJson(adTypeEnum);
                        throw new IOException(decodeString(encodedBytes[129], encodedBytes[119], decodeKey | 0x204));
                    }
                    parseAdJson(cachedJson);
                    break;
                case appwall:
                    cachedJson = getJson(AdConfig.AdType.appwall);
                    if (cachedJson == null || cachedJson.equals("")) {
                        deleteJson(adTypeEnum);
                        throw new IOException(decodeString(decodeKey & 0x3F, encodedBytes[119], 1149));
                    }
                    parseAdJson(cachedJson);
                    break;
                case landing_page:
                    cachedJson = getJson(AdConfig.AdType.landing_page);
                    if (cachedJson == null || cachedJson.equals("")) {
                        deleteJson(adTypeEnum);
                        throw new IOException(decodeString(encodedBytes[0], encodedBytes[62], 1286));
                    }
                    parseAdJson(cachedJson);
                    break;
                case interstitial:
                    cachedJson = getJson(AdConfig.AdType.interstitial);
                    if (cachedJson == null || cachedJson.equals("")) {
                        deleteJson(adTypeEnum);
                        throw new IOException(decodeString(-encodedBytes[383], -encodedBytes[383] - 2, (-encodedBytes[383] - 2) | 0x150));
                    }
                    parseAdJson(cachedJson);
                    break;
                case video:
                    // Video reads the video store directly, without first checking a stored type
                    // body.
                    String[] videoAdJson = getVideoAdJson();
                    String vastJson = videoAdJson[0];
                    String videoJson = videoAdJson[1];
                    if (vastJson == null || vastJson.equals("") || videoJson == null || videoJson.equals(""))
                    {
                        deleteVideoJson();
                        throw new IOException(decodeString(-encodedBytes[549], encodedBytes[433], 1232));
                    }
                    // Passes the static main rather than this, unlike the smartwall branch.
                    new VideoAdLoader(context, main, handlerAdListener).showCachedVideo(vastJson, videoJson);
                    break;
                default:
                    // Any other type throws.
                    throw new IOException(decodeString(-encodedBytes[383], encodedBytes[71], 892));
            }
        }
        catch (Exception ie) {
            // Every failure is logged and rethrown as a plain Exception carrying only the message,
            // so the caller loses the original type, such as IOException or IllegalStateException,
            // and its stack.
            Logger.error(decodeString(-encodedBytes[315], -encodedBytes[315], -encodedBytes[315] | 0x280) + ie.getMessage());
            throw new Exception(ie.getMessage());
        }
    }

    /**
     * Starts the ad requests that were queued while validation was running
     *
     */

    protected final void replayQueuedRequests() {
        // Replays in a fixed order: smartwall, overlay, appwall, video, landing page,
        // interstitial, the 360 banner, then push and icon.
        try {
            decodeString(-encodedBytes[315], encodedBytes[15], 1337);  Logger.noop();
            AdListener listener;
            // The marker decides the replay. The listener is cast from the prefixed entry and is
            // null if none was given, so startInterstitialAd falls back to messageHandler.
            if (ADTYPE_MAP.containsKey(AdConfig.AdType.smartwall.toString())) {
                listener = (AdListener) ADTYPE_MAP.get(decodeString(-encodedBytes[106], encodedBytes[10], encodedBytes[10] | 0x279) + AdConfig.AdType.smartwall);
                Main.this.startInterstitialAd(AdConfig.AdType.smartwall, listener);
            }
            if (ADTYPE_MAP.containsKey(AdConfig.AdType.overlay.toString())) {
                listener = (AdListener) ADTYPE_MAP.get(decodeString(-encodedBytes[106], encodedBytes[10], encodedBytes[10] | 0x279) + AdConfig.AdType.overlay);
                Main.this.startInterstitialAd(AdConfig.AdType.overlay, listener);  // resume overlay
            }
            if (ADTYPE_MAP.containsKey(AdConfig.AdType.appwall.toString())) {
                listener = (AdListener) ADTYPE_MAP.get(decodeString(-encodedBytes[106], encodedBytes[10], encodedBytes[10] | 0x279) + AdConfig.AdType.appwall);
                Main.this.startInterstitialAd(AdConfig.AdType.appwall, listener);  // resume app wall
            }
            if (ADTYPE_MAP.containsKey(AdConfig.AdType.video.toString())) {
                listener = (AdListener) ADTYPE_MAP.get(decodeString(-encodedBytes[106], encodedBytes[10], encodedBytes[10] | 0x279) + AdConfig.AdType.video);
                // Each replay runs all the startInterstitialAd checks, because
                // isValidationInProgress is already false by now.
                Main.this.startInterstitialAd(AdConfig.AdType.video, listener);  // resume video
            }
            if (ADTYPE_MAP.containsKey(AdConfig.AdType.landing_page.toString())) {
                listener = (AdListener) ADTYPE_MAP.get(decodeString(-encodedBytes[106], encodedBytes[10], encodedBytes[10] | 0x279) + AdConfig.AdType.landing_page);
                Main.this.startInterstitialAd(AdConfig.AdType.landing_page, listener);  // resume landing page
            }
            if (ADTYPE_MAP.containsKey(AdConfig.AdType.interstitial.toString())) {
                listener = (AdListener) ADTYPE_MAP.get(decodeString(-encodedBytes[106], encodedBytes[10], encodedBytes[10] | 0x279) + AdConfig.AdType.interstitial);
                Main.this.startInterstitialAd(AdConfig.AdType.interstitial, listener);  // resume rich media ads
            }
            if (ADTYPE_MAP.containsKey(decodeString(encodedBytes[49], encodedBytes[63], 862))) {
                // The stored Activity and listener are cast back and passed in. A missing Activity
                // entry arrives as null and is reported as an integration error.
                start360BannerAd((Activity) ADTYPE_MAP.get(decodeString(decodeKey & 0x157, encodedBytes[10], 1194)), (AdListener) ADTYPE_MAP.get(decodeString(-encodedBytes[106], encodedBytes[24], 832)));  // resume 360 banner
            }
            // Push and icon are replayed only once the EULA is accepted, and their own methods
            // check acceptance again.
            if (wasEulaAccepted(context)) {
                if (ADTYPE_MAP.containsKey(decodeString(encodedBytes[70], encodedBytes[7], 544)))
                    Main.this.startPushAd(); // resume push ad
            }
            if (wasEulaAccepted(context)) {
                if (ADTYPE_MAP.containsKey(decodeString(encodedBytes[70], encodedBytes[7], 1114)))
                    Main.this.startIconAd(); // resume icon ad
            }
        } catch (Exception ex) {
            // A failure stops the remaining replays and is passed to ignoreError.
            Logger.ignoreError(decodeString(-encodedBytes[315], encodedBytes[137], 482), ex);
        }

    }
    /**
     * Remove Views used for 360 banner ad
     *
     * @param activity Obtains reference to Activity
     * @param listener AdListener Obtains reference to AdListener.
     */

    @Override
    public final void remove360BannerAd(Activity activity, AdListener listener) {
        // check if listener is empty
        HandlerAdListener handlerAdListener;
        // Same listener fallback as elsewhere. Unlike start360BannerAd, the close callback and
        // errors here go to the caller's listener when one is given.
        if (listener == null && messageHandler != null) {  // assign (parent) message handler to local field
            handlerAdListener = messageHandler;
        } else {
            handlerAdListener = new HandlerAdListener(handler, listener);  // assign listener to local field
        }
        try {
            // The close button is removed by its fixed view id inside a catch-all. A missing
            // content view, a view of another type, or a null activity therefore does not stop the
            // banner removal below.
            try {
                // The generic findViewById casts the content view to FrameLayout; a different type
                // throws ClassCastException, which is caught below.
                FrameLayout rootFrameLayout = activity.findViewById(android.R.id.content);
                ImageView closeButton = rootFrameLayout.findViewById(439759797);
                if (closeButton != null) {
                    rootFrameLayout.removeView(closeButton);
                }
            }
            catch (Throwable ignored) { }  // ignored
            // A null activity skips the removal, but onAdClosed still fires.
            if (activity != null) {  // check for passed in context
                // Uses the id that start360BannerAd gave the wrapper.
                RelativeLayout adRelativeLayout = activity.findViewById(70700);
                if (adRelativeLayout != null) {
                    ((ViewGroup) adRelativeLayout.getParent()).removeView(adRelativeLayout);
                }
            }
            // Fires even when no banner was found.
            handlerAdListener.onAdClosed();
        } catch (Exception ex) {
            // An error during removal goes to the listener with the exception message appended.
            handlerAdListener.onError(AdListener.ErrorType.INTERNAL, decodeString(decodeKey & 0x3F, encodedBytes[4], 1090) + ex.getMessage());
        }
    }

}
