/*
 * Hosts one ad, the EULA dialog or a runtime permission request per launch, chosen in onCreate
 * from the intent action and an ad-kind extra. The listener is looked up in a cache by a request
 * id that putListener stored in the intent. Views and dialogs built here get the handler and
 * report back by message code, while timeoutTask closes interstitial and overlay loads that never
 * report within 30 seconds. The static adRunning flag marks a live instance from onCreate to
 * onDestroy. onDestroy notifies listeners, deletes stored ad data and tears down the WebView.
 * Every intent key, action, kind and dialog text comes from decodeString over the shared byte
 * table.
 */
package com.evdador.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * {@link Activity} that hosts full-screen ads (interstitial, app wall, landing page, video and overlay)
 * as well as the EULA dialog and permission requests.
 */
public class AdActivity extends Activity {
    int pendingCount = 0;

    private static boolean adRunning = false;

    /**
     * Root of the interstitial screen only. It holds the MraidView filling the screen and, when
     * the icon has loaded, the AdChoice badge in the top-left corner.
     */
    private FrameLayout rootLayout; 
    private WebView webView;
    /**
     * Set only by timeoutTask. Once true, a late overlay-ready message (5777) no longer shows the
     * dialog.
     */
    private boolean timedOut = false;
    /**
     * Ad-kind extra from the intent, overwritten on the video path. onBackPressed and
     * onUserLeaveHint compare it against decoded kind names to choose their behaviour, and both
     * check it for null first.
     */
    private String adKind;
    private OverlayDialog overlayDialog;
    /**
     * Handed to AppWallDialog, LandingPageDialog and VpaidLayout in their constructors. It is
     * dismissed on load, on close, on error, on timeout and on every onPause.
     */
    private ProgressDialog progressDialog;

    Dialog errorDialog;

    private Intent intent;
    
    private EulaDialog eulaDialog;

    private AppWallDialog appwallDialog;

    private LandingPageDialog landingPage;

    /**
     * Set only on the ad paths of onCreate, never on the EULA or permission paths. onDestroy
     * treats null as "no ad" and then skips onAdClosed and the stored-ad deletion.
     */
    private AdConfig.AdType adType;

    private VpaidLayout vpaidLayout;

    /**
     * If no listener was cached for the id, this stays null. The ad paths then throw at their
     * first onAdLoading call, and the catch in onCreate finishes the activity.
     */
    private HandlerAdListener adListener;

    /**
     * Created only when AdChoiceIcon reports loaded. It is added hidden and becomes visible when
     * message 0 reports the ad loaded.
     */
    AdChoice adChoice;
    
    /**
     * Created on the permission action or on message -111. onRequestPermissionsResult forwards
     * results to it.
     */
    private PermissionRequester permissionHelper; 

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity.
     * Messages from MraidView, OverlayDialog and VpaidLayout are therefore handled on that
     * thread.
     */
    Handler handler = new Handler() {

        // Codes: 0 ad loaded, 5777 overlay ready, -111 create the permission helper, -3 close
        // quietly, -4 failure; any other code is ignored. Every case except -4 returns, so only -4
        // breaks out to the block after the switch.
        public final void handleMessage(Message message) {
            try {
                switch (message.what) {
                case 0: {
                    try {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        if (adChoice != null) {
                            adChoice.setVisibility(View.VISIBLE);
                        }
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                        // Cancelling the 30-second timeout keeps a loaded ad from being closed as
                        // a network error.
                        handler.removeCallbacks(timeoutTask);
                    } catch (Exception e) {
                        finish();
                    }
                    return;
                }
                case 5777: { // show the overlay dialog unless loading already timed out
                    if (!timedOut) {
                        if (overlayDialog != null)
                            overlayDialog.show();
                        // Cancelling here stops timeoutTask from dismissing an overlay that is
                        // already showing.
                        handler.removeCallbacks(timeoutTask);
                    }
                    return;
                }
                case -111:{
                    initPermissionHelper();
                    return;
                }
                case -4:
                    break;
                // Closes like -4 but calls no listener, so the host app hears only the onAdClosed
                // that onDestroy sends when adType is set.
                case -3: {
                    try {
                        if (errorDialog != null) {
                            errorDialog.dismiss();
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        finish();
                    } catch (Exception e) {
                        finish();
                    }
                    return;
                }
                default: {
                    return;
                }
                }
            } catch (Exception e) {
                // Any exception inside a case closes the activity rather than leaving a half-built
                // ad on screen.
                Logger.error("Exception in handler: " + e.getMessage());
                finish();
                return;
            }
            // -4: loading failed, close and report an internal error
            try {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // finish comes before onError, so the listener hears of the error while the
                // activity is already finishing. onDestroy later also sends onAdClosed when adType
                // is set.
                finish();
                if (adListener != null) {
                    adListener.onError(AdListener.ErrorType.INTERNAL, "Error occurred while loading ad.");
                }
            } catch (Exception e1) { 
            }
        }
    };
    /**
     * Read by decodeString as runs of consecutive entries. Single entries such as index 4, 17 or
     * 511 are also read directly as lengths and seeds in many calls. Editing any entry can
     * therefore change several decoded strings at once.
     */
    final static byte[] encodedStrings = {32, 31, -56, 62, 21, 11, -2, 9, -21, 2, 11, -6, -68, 74, 11, -82, 80, 0, -77, 37,
            34, 15, 2, -1, -2, 11, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 66, 4,
            1, 6, 6, -6, -70, 74, 6, -7, 10, -78, 74, -5, 13, 0, -63, 8, -16, 14, -5, -10, 25, -23, 4, 27, -11, 18, 3,
            -28, 11, 12, 1, -75, 55, 20, -4, 2, 11, -78, 34, 36, -67, 69, 2, 15, 2, -1, -2, 11, -19, 0, -10, 14, -4, -3,
            11, 1, -9, 7, 0, -77, 73, -6, 14, -9, 9, -6, 14, -81, 79, 8, -8, 1, -2, 11, 2, -14, 10, -8, 14, 17, -8, -10,
            16, 1, 8, -21, 12, 1, -10, 4, -20, 21, 27, -11, 18, 3, 4, -21, 12, 1, 1, -21, 12, 19, 2, -50, 36, -67, 70,
            14, 1, -2, 4, 46, 1, -2, 4, -81, 74, 6, -77, 34, 36, -34, 35, 18, -10, 14, -12, 12, 6, -88, 67, 0, 3, 9,
            -74, 81, 3, -12, 15, 1, 5, -14, 4, 36, -13, 4, 6, 6, -6, -56, 1, 1, 1, 36, -67, 77, 4, -7, -70, 68, 6, -2,
            -1, 9, -74, 71, -4, 9, 4, 36, -34, 35, 18, -10, 14, -12, 12, 6, -62, -25, 87, -20, 12, -2, -4, -2, 20, -10,
            6, -6, -70, 83, 4, -6, 7, -10, 5, -7, -68, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, 6, -68, 0, 1, 21, 2, 11,
            -82, 81, -14, 7, -1, -68, 88, -21, 14, 7, 0, -82, 85, -4, -78, 80, 2, -10, 10, -77, 66, -64, 79, -8, 19,
            -86, 88, -13, 6, -9, 12, 9, -72, -13, 34, 44, 1, 4, 9, -55, 52, -20, 3, 12, 5, -10, 7, 0, -77, 74, 11, -82,
            80, 0, -77, 37, 34, 15, 2, -1, -2, 11, 0, 11, 20, -4, 2, 11, -78, 77, -2, 11, 2, -14, 10, -8, 14, -55, -25,
            36, -34, 35, 18, -10, 14, -1, 6, -62, -25, 86, -2, -5, -49, -25, 5, -47, 86, -2, -5, -49, -25, -10, 14, -4,
            -3, 11, 1, -9, 7, 0, -14, 15, 23, 36, -34, 35, 18, -10, 14, -12, 12, 6, -88, 80, 0, -41, 34, 15, 2, -1, -2,
            11, -20, 19, 2, -20, 3, 4, 36, -34, 35, 18, -10, 14, -12, 12, 6, -62, -25, 13, 15, 11, 21, 2, 11, -82, 81,
            -14, 7, -1, -68, 88, -21, 14, 7, 0, -82, 85, -4, -78, 80, 2, -10, 10, -77, 66, -64, 79, -8, 19, -86, 81, -3,
            -10, 25, -88, 84, 2, -4, 4, -12, -68, 88, -13, 6, -9, 12, 9, -72, -13, 34, 44, 1, 4, 9, -55, -6, 11, 36,
            -13, 4, 6, 6, -6, -70, 15, 1, 1, 1, 4, 17, 6, -8, -10, 34, -6, 11, -14, 4, 20, -4, 2, 11, -78, 66, 4, -2,
            -10, 21, 14, -9, 15, -2, -5, -4, -53, 60, 6, 7, -14, 10, 7, -69, 52, 3, 18, -10, 7, 0, -63, 41, -12, -3, 19,
            -2, 21};
    /**
     * Not final and added or OR-ed into many offsets, for example (69 + 144) + 256 = 469 or 69 |
     * 0x1a0 = 485. Changing it shifts every one of those strings.
     */
    private static int decodeKey = 69;

    /** Decodes a string from {@link #encodedStrings}, starting after the given offset. */
    static String decodeString(int offset, int lengthBase, int seed) {
        byte[] data = encodedStrings;
        // Produces lengthBase + 2 bytes. The first byte is 118 - seed, and each next byte is the
        // previous value plus the next table entry minus 1, reading from offset + 5 onward. For
        // example, offset 10 with lengthBase 1 gives 3 bytes and uses entries 15 and 16.
        int length = lengthBase + 2;
        int index = offset + 4;
        int value = 118 - seed;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos = 0;
        if (data == null) {
            value = index + last - 1;
        }
        while (true) {
            // The cast keeps only the low 8 bits of the running sum, so sums outside the byte
            // range wrap.
            result[pos] = (byte) value;
            if (pos == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to the
                // char with the same unsigned value, 0 to 255. intern makes equal decodes share
                // one instance.
                return new String(result, 0).intern();
            }
            pos++;
            index++;
            value = data[index] + value - 1;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(permissionHelper!=null) {
        	permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, adListener);
        }
        else {
        	decodeString(decodeKey | 0x18, encodedStrings[4], encodedStrings[49]);
        	Logger.noop();
        }
        // The activity exists only for the request, so it finishes after the result whether or not
        // a helper was created.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window features must be requested before content is added, otherwise Android throws.
            // The ad paths below repeat the call before their own setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // adRunning is static, so one flag is shared by every instance. It is set here on
            // every path and cleared in onDestroy (EulaDialog clears it on accept, before the replay).
            AdActivity.setAdRunning(true);
            intent = getIntent();
            final String action = intent.getAction();
            // Both extras use keys decoded from the table. The request-id key uses the same decode
            // arguments as putListener, so the two keys match.
            adKind = intent.getStringExtra(decodeString(0x1e0, encodedStrings[29], encodedStrings[4]));
            String requestId = intent.getStringExtra(decodeString(115, encodedStrings[49], encodedStrings[56]));
            adListener = DeviceInfo.getCachedValue(requestId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
           
            // A null action throws here, and the catch below logs it and falls through to finish.
            // Every branch that fully sets up its screen returns; every other outcome reaches that
            // final finish.
            if (action.equals(decodeString(0x7a, encodedStrings[9], encodedStrings[127]))) {
                // EULA path: the dialog is shown only when Main allows it, otherwise the activity
                // closes at once. adType stays null, so onDestroy sends no onAdClosed.
                if (Main.canShowEula(this)) {
                    AdActivity.setAdRunning(true);
                    eulaDialog = new EulaDialog(this);
                    eulaDialog.show();
                    return;
                }
                finish();
                return;
            }else if(action.equals(decodeString(0x16a, encodedStrings[56], encodedStrings[49]))) {
            	// Permission path: nothing is shown; the activity waits for
            	// onRequestPermissionsResult.
            	initPermissionHelper();
            	return;
            }
            else if (action.equals(decodeString(0x1e6, encodedStrings[74], encodedStrings[7])) && adKind.equalsIgnoreCase(decodeString(0x1d3, encodedStrings[27], encodedStrings[526]))) {
                adType = AdConfig.AdType.interstitial;
                adListener.onAdLoading();

                requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Layout type 1 in the launcher config means full screen; other values keep the
                // status bar.
                if (MraidAdLauncher.getConfig().getLayoutType() == 1) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                // Offset (69 + 144) + 256 = 469. The landing page and video paths use the same
                // call for their progress text.
                progressDialog = ProgressDialog.show(this, null, decodeString((decodeKey + 144) + 256, encodedStrings[56], encodedStrings[56] | 0x20));
                rootLayout = new FrameLayout(this);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                rootLayout.setLayoutParams(layoutParams);
                // The MraidView receives the handler, so it can report its load result through the
                // codes handled above.
                webView = new MraidView(this, MraidAdLauncher.getConfig(),handler, adListener );
                
                // The root already holds this same params object, so it also gets CENTER gravity
                // along with MATCH_PARENT size.
                layoutParams.gravity = Gravity.CENTER;
                webView.setLayoutParams(layoutParams);
                rootLayout.addView(webView);
                
                try {
                	// A failure while creating the icon only logs a warning; the ad still shows
                	// without the badge.
                	AdChoiceIcon adChoiceIcon = AdChoiceIcon.getInstance(this,infoClickListener);
                	if(adChoiceIcon.isLoaded()) {
	                	adChoice = new AdChoice(this,infoClickListener);
	                	layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	                	layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	                	adChoice.setLayoutParams(layoutParams);
	                	adChoice.setVisibility(View.GONE);
	                	rootLayout.addView(adChoice);
                	}
                }
                catch (Exception e) {
                	Logger.warn(decodeString(encodedStrings[4], encodedStrings[87], -encodedStrings[358]));
				}
                
                setContentView(rootLayout);
                // Posted after the content is set. Message 0 cancels it; otherwise timeoutTask
                // reports a network error after 30 seconds.
                handler.postDelayed(timeoutTask, 30000);
                return;
            } else if (action.equals(decodeString(decodeKey+56, encodedStrings[105], encodedStrings[4]))
                    && adKind.equalsIgnoreCase(decodeString(decodeKey+304, encodedStrings[17], -encodedStrings[511]))) {
                adType = AdConfig.AdType.appwall;
                // Without a network the branch falls through to the final finish with no listener
                // call. The landing page path behaves the same way.
                if (PostRequest.isNetworkAvailable(this)) {
                    adListener.onAdLoading();
                    progressDialog = ProgressDialog.show(this, null, decodeString(188, encodedStrings[7], encodedStrings[526] + 1));
                    // The dialog receives the progress dialog and the listener. This activity
                    // keeps a reference only so that back can dismiss it.
                    appwallDialog = new AppWallDialog(this, progressDialog, adListener);
                    return;
                }
            }
            else if ( action.equals(decodeString(0xb9, encodedStrings[9], encodedStrings[56])) && adKind.equalsIgnoreCase(decodeString(0x19c, encodedStrings[17], encodedStrings[17] | 0x30))) {
            	
            	adType = AdConfig.AdType.landing_page;
            	
            	if (PostRequest.isNetworkAvailable(this)) {
            		
            		try {
            			// Repeats the flag already set near the top of onCreate. Any Throwable
            			// here is ignored.
            			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            		}
            		catch (Throwable th) {
            		}
            		
            		adListener.onAdLoading();
                    progressDialog = ProgressDialog.show(this, null, decodeString((decodeKey + 144) + 256, encodedStrings[56], encodedStrings[56] | 0x20));
                    landingPage = new LandingPageDialog(this, progressDialog, adListener);
                    return;
                }
            	
            }
           else if (action.equals(decodeString(0x189, encodedStrings[190], encodedStrings[17]))) {
                // The video path matches on the action alone. The kind is then overwritten with a
                // decoded video kind, which onBackPressed compares in its last, empty branch, so
                // back does nothing during video.
                progressDialog = ProgressDialog.show(this, null, decodeString((decodeKey + 144) + 256, encodedStrings[56], encodedStrings[56] | 0x20));
                adType = AdConfig.AdType.video;

                adKind = decodeString(133, encodedStrings[27], encodedStrings[0]);

                try {
                    
                    adListener.onAdLoading();
                    
                    AdActivity.setAdRunning(true);
                    getWindow().setFormat(PixelFormat.TRANSLUCENT);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    // The video URI comes from the intent data and goes to VpaidLayout.
                    Uri uri = intent.getData();
                    new StringBuilder().append(decodeString(340, encodedStrings[65], -encodedStrings[511])).append(uri);
                    Logger.noop();
                    // On API 18 and up, either landscape direction is allowed, following the
                    // user's rotation setting; older versions fix one landscape orientation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    
                    // The parser is whatever VideoAdLoader holds at this moment, not something
                    // carried in the intent.
                    XmlParser parser = VideoAdLoader.getCurrentParser();
                    
                    vpaidLayout = new VpaidLayout(this,parser,handler,uri,null,progressDialog,adListener);
                    
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    frameLayoutParams.setMargins(0, 0, 0, 0);
                    vpaidLayout.setLayoutParams(frameLayoutParams);
                    setContentView(vpaidLayout);
                    // start runs after setContentView, so the layout is attached when playback
                    // begins.
                    vpaidLayout.start();
                    return;
                } catch (Exception e) {
                    // A setup failure closes the activity with a logged error; no listener error
                    // is sent from here.
                    Logger.errorWithThrowable(decodeString(0x1ea, encodedStrings[49], encodedStrings[0]), e);
                    finish();
                    return;
                }
            }
             else if (action.equals(decodeString(0x3a, encodedStrings[105], encodedStrings[105]))
                     && (adKind.equals(decodeString(0x1f1, encodedStrings[9], encodedStrings[9] | 0x25)) 
            		 || adKind.equals(decodeString(0x20d, encodedStrings[27], -encodedStrings[153])) 
            		 							|| adKind.equals(decodeString(0x100, encodedStrings[27], -encodedStrings[153]))
            		 							|| adKind.equals(decodeString(0x143, encodedStrings[27], -encodedStrings[153])))) {
                // Accepts the same four kinds that onUserLeaveHint and onBackPressed check. The
                // dialog is only built here; it shows when message 5777 arrives, unless the
                // timeout fired first.
                adListener.onAdLoading();
                adType = AdConfig.AdType.overlay;
                // Layout mode 1 selects a full-screen theme without a title; other modes use the
                // device dialog theme.
                if (OverlayDialog.getLayoutMode() == 1) {
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (overlayDialog == null)
                        overlayDialog = new OverlayDialog(this, android.R.style.Theme_NoTitleBar_Fullscreen, adListener, handler);
                } else {
                    if (overlayDialog == null)
                        overlayDialog = new OverlayDialog(this, android.R.style.Theme_DeviceDefault_Dialog, adListener, handler);
                }
                handler.postDelayed(timeoutTask, 30000);
                return;
            }
        } catch (Exception e) {	
        	Logger.warnWithThrowable(decodeString(0x18f, encodedStrings[56], -encodedStrings[511]), e);
        }
        // unknown request, no network or failure while setting up
        finish();
        }
     /**
      * Field initializers run during construction, so this listener exists before onCreate passes
      * it to AdChoiceIcon and AdChoice. Load-state changes are ignored, and a close only logs.
      */
     private AdChoice.AdChoiceListener infoClickListener = new AdChoice.AdChoiceListener() {

    	    @Override
    	    public void onStateChanged(boolean loaded) {
    	    }

    	    @Override
    	    public void onClosed() {
    	    	Logger.info("Info icon clicked");
    	    }

    	  };
    	  
    private void initPermissionHelper() {
    	decodeString(214, encodedStrings[526], -encodedStrings[511]);
    	Logger.noop();
    	// Only constructs the requester; any later result is forwarded to it in
    	// onRequestPermissionsResult.
    	permissionHelper = new PermissionRequester(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        new StringBuilder().append(decodeString(decodeKey | 0x100, encodedStrings[65], encodedStrings[0])).append(AdView.getVideoAdListeners().size());
        Logger.noop();
        // Runs on every start, including a return from the background, so each registered video
        // listener can receive onVideoShown(1) more than once per activity.
        for (IVast.VideoAdListener listener : AdView.getVideoAdListeners()) {
            if (listener != null) {
                listener.onVideoShown(1);
            }
        }
    }

    final void openLandingPage(final String url, final boolean isFromWebviewAd, final boolean openDirect) {
        if (landingPage != null) {
            // The landing page dialog is dismissed before the browser opens or the user is asked.
            landingPage.dismiss();
        }
        new StringBuilder().append(decodeString(0x163, encodedStrings[49], encodedStrings[526] + 1)).append(url);
        Logger.noop();

        if (openDirect) {
            // The intent action is decoded from the table. This startActivity is not wrapped in a
            // try, so an ActivityNotFoundException reaches the caller and finish is skipped.
            Intent browserIntent = new Intent(decodeString(500, encodedStrings[68] - 1, encodedStrings[4]), Uri.parse(url));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(browserIntent);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The message text depends on whether the click came from a WebView ad.
            if (isFromWebviewAd) {
                builder.setMessage(decodeString(0x19d, -encodedStrings[511], encodedStrings[20]));
            } else {
                builder.setMessage(decodeString(0x102, encodedStrings[526] + 1, encodedStrings[20]));
            }
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(decodeString(0x19a, encodedStrings[27], encodedStrings[27] | 0x1c), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        Logger.errorWithThrowable("Error whlie displaying landipage ad......: ", e);
                    } catch (Exception e) {
                        Logger.errorWithThrowable("Error whlie displaying landingpage url......: ", e);
                    } 
                    // The activity finishes whether or not the browser opened.
                    finish();
                }
            });

            builder.setNegativeButton(decodeString(decodeKey | 0x1a0, encodedStrings[17], encodedStrings[17] | 0x28), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining also closes the activity and ends the ad.
                    finish();
                }
            });

            builder.show();
        }
    }


    @Override
    protected void onUserLeaveHint() {
        // the user is leaving the activity, e.g. by pressing home
        try {
            if (adKind != null) {
                // Only overlay kinds close when the user leaves. Other ad kinds stay open in the
                // background.
                if (adKind.equals(decodeString(0x1f1, encodedStrings[9], encodedStrings[9] | 0x25)) 
                		|| adKind.equals(decodeString(0x20d, encodedStrings[27], -encodedStrings[153])) 
                		|| adKind.equals(decodeString(0x100, encodedStrings[27], -encodedStrings[153])) 
                		|| adKind.equals(decodeString(0x143, encodedStrings[27], -encodedStrings[153]) )   ) {
                    if (overlayDialog != null) {
                        overlayDialog.dismiss();
                    }
                    finish();
                }
            }
        } catch (Exception e) {
            finish();
        }
        // super runs after the overlay handling, and also after an exception in it.
        super.onUserLeaveHint();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Dismissed on every pause, even while an interstitial is still loading. This class
            // has no onResume that shows it again.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            
            try {
                if (vpaidLayout != null) {
                    // If the layout is already detached, getParent returns null and removeView
                    // throws; the inner catch logs that.
                    ViewGroup view = (ViewGroup) vpaidLayout.getParent();
                    view.removeView(vpaidLayout);
                    vpaidLayout.removeAllViews();
                    Logger.info(decodeString(encodedStrings[46], encodedStrings[71] - 1, encodedStrings[172]));
                }
            } catch (Exception e) {
                Logger.ignoreError(decodeString(0x87, encodedStrings[81], encodedStrings[172]), e);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        try {

            if (adKind != null) {
                if (adKind.equals(decodeString(0x1f1, encodedStrings[9], encodedStrings[9] | 0x25)) 
                		|| adKind.equals(decodeString(0x20d, encodedStrings[27], -encodedStrings[153])) 
                		|| adKind.equals(decodeString(0x100, encodedStrings[27], -encodedStrings[153])) 
                		|| adKind.equals(decodeString(0x143, encodedStrings[27], -encodedStrings[153]))) {
                    // super.onBackPressed is never called in this method, so back never closes the
                    // activity by itself. Overlay kinds return here, and only the app wall and
                    // landing page branches finish.
                    return;
                }
            }
            // decodeKey | 0x130 is 69 | 304 = 373, the same as decodeKey + 304 in onCreate, with the
            // same other arguments. So this branch matches the app wall kind, and back closes the
            // app wall.
            if (adKind != null && adKind.equals(decodeString(decodeKey | 0x130, encodedStrings[17], -encodedStrings[511]))) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (appwallDialog != null) {
                    appwallDialog.dismiss();
                }
                finish();
            } else if (adKind != null && adKind.equals(decodeString(0x1d3, encodedStrings[27], encodedStrings[526]))) {}
            else if (adKind != null && adKind.equals(decodeString(0x19c, encodedStrings[17], encodedStrings[17] | 0x30))) {
                // Landing page kind: back dismisses both dialogs and closes.
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (landingPage != null) {
                    landingPage.dismiss();
                }
                finish();
            }else

            if (adKind != null && adKind.equals(decodeString(0x85, encodedStrings[27], encodedStrings[0]))) {}
        } catch (Exception e) {
            Logger.warnWithThrowable(decodeString(156, -encodedStrings[75], -encodedStrings[358]),e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
        	
        	decodeString(0x176, encodedStrings[73], -encodedStrings[511]);
        	Logger.noop();
        	// Cleared on every destroy, including EULA and permission activities.
        	setAdRunning(false);
            
            // Runs on every destroy, so listeners get onVideoCompleted(1) even when no video
            // played.
            for (IVast.VideoAdListener listener : AdView.getVideoAdListeners()) {
                if (listener != null) {
                    listener.onVideoCompleted(1);
                }
            }
            
            // Sent only for activities that reached an ad path and found a listener.
            if (adType != null && adListener != null) {
                adListener.onAdClosed();
            }
            Main main = Main.main;
            // Stored ad data is kept when no ad path ran, when Main has no instance, or while
            // UbService reports running.
            if(main!=null && adType!=null && !UbService.isRunning()) {
            	// With the smartwall flag set, the smartwall entry is deleted instead of the one
            	// for adType, and the flag is reset so later closes delete by type again.
            	if (main.isSmartwallAd()) {
            		main.deleteJson(AdConfig.AdType.smartwall);
            		main.setSmartWallAd(false);
            	}
            	else
            		main.deleteJson(adType);
            }
            else {
            	decodeString(0xc6, encodedStrings[21], -encodedStrings[511]);
            	Logger.noop();
            }
            MraidAdLauncher.clearConfig(null);

            if (webView != null) {
                // The WebView is detached from its parent first, because destroy is meant for a
                // WebView that is already out of the view hierarchy.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.stopLoading();
                // Passing true also clears the cache files on disk, not just memory.
                webView.clearCache(true);
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            
            // Stops a pending timeout from calling onError and finish after the activity is
            // destroyed.
            handler.removeCallbacks(timeoutTask);
        } catch (Exception e) {
            Logger.ignoreError(decodeString(0x12d, encodedStrings[4], -encodedStrings[358]), e);
        } catch (Throwable e) {
            Logger.ignoreError(decodeString(encodedStrings[23], encodedStrings[4], encodedStrings[20]), e);
        }

        // Kept outside the try so every path reaches it; Android requires the super call.
        super.onDestroy();

    }

    /**
     * Posted with a 30000 ms delay on the interstitial and overlay paths. It runs on the handler's
     * thread, and messages 0 and 5777 and onDestroy remove it.
     */
    Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            // Set first, so a 5777 message queued behind this run will not show the overlay.
            timedOut = true;
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (overlayDialog != null && overlayDialog.isShowing()) {
                    overlayDialog.dismiss();
                }
                if (adListener != null) {
                    // Reported as NETWORK even though the only trigger is a load that did not
                    // report within 30 seconds.
                    adListener.onError(AdListener.ErrorType.NETWORK, "Network timeout, loading canceled...");
                }
                finish();
            } catch (Exception e) {
                Logger.ignoreError("Error occurred while removing ad", e);
            }
        }
    };


	/** Caches the listener under its request id and puts the id in the intent, for onCreate to look up. */
	static void putListener(Intent intent, HandlerAdListener listener) {
		// The listener is cached before the extra is written, so the id resolves when onCreate
		// reads it. The key uses the same decode arguments as in onCreate, so the two must change
		// together.
		DeviceInfo.putCachedValue(listener.getRequestId(), listener);
		intent.putExtra(decodeString(115, encodedStrings[49], encodedStrings[56]), listener.getRequestId());
	}

	static boolean isAdRunning() {
		return adRunning;
	}

	static void setAdRunning(boolean val) {
		// Plain static write. With two instances alive, the first onDestroy clears it while the
		// second still runs.
		adRunning=val;
	}

}
