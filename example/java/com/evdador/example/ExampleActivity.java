/*
 * Host activity for the example app. onCreate stores fixed settings and the server address from
 * its intent in AdConfig, lays out a title above an AdView, and builds a Main. The package-private
 * methods below are thin calls into Main or the AdView, which ExampleRun invokes step by step. One
 * AdListener instance receives the callbacks of the banner, of Main and of every single request,
 * and prints each one.
 */
package com.evdador.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdador.mraid.AdConfig;
import com.evdador.mraid.AdListener;
import com.evdador.mraid.AdView;
import com.evdador.mraid.Main;

/**
 * The example host app: sets the SDK up as an app would, puts an inline banner in its layout and
 * asks for ads when the user picks one (here, when ExampleRun calls the methods below).
 */
public class ExampleActivity extends Activity {

    /** The intent extra with the ad server's address (the stand-in on this machine). */
    public static final String EXTRA_SERVER = "server";

    /** Prints every callback with its arguments. */
    final AdListener listener = new AdListener() {
        @Override
        public void onAdLoading() {
            print("onAdLoading()");
        }

        @Override
        public void onAdLoaded() {
            print("onAdLoaded()");
        }

        @Override
        public void onAdClicked() {
            print("onAdClicked()");
        }

        @Override
        public void onAdExpanded() {
            print("onAdExpanded()");
        }

        @Override
        public void onAdClosed() {
            print("onAdClosed()");
        }

        @Override
        public void onError(ErrorType error, String message) {
            print("onError(" + error + ", " + message + ")");
        }

        @Override
        public void onAdCached(AdConfig.AdType type) {
            print("onAdCached(" + type + ")");
        }

        // The two-space indent and the "callback:" tag line these lines up with ExampleRun's "
        // device:" and "  screen:" output, so the printed log reads as one sequence.
        private void print(String callback) {
            System.out.println("  callback: " + callback);
        }
    };

    /**
     * Both fields are set only in onCreate and are null before it runs; ExampleRun reaches them
     * through the activity it keeps as its host.
     */
    Main main;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All settings are stored in AdConfig's static fields before the AdView and Main are built
        // below.
        AdConfig.setAppId(12345);
        AdConfig.setApiKey("example-api-key");
        AdConfig.setCachingEnabled(false);
        // getStringExtra gives null when the intent has no such extra, and AdConfig takes null as
        // "keep the SDK's own addresses".
        AdConfig.setServerUrl(getIntent().getStringExtra(EXTRA_SERVER));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("SDK example");
        layout.addView(title);
        // The banner gets the same listener as Main and each request, so every callback prints
        // through the one print method.
        adView = new AdView(this, listener);
        // The banner fills the layout's width and takes only the height its content needs, below
        // the title.
        layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        main = new Main(this, listener);
    }

    void showAd(AdConfig.AdType type) {
        main.startInterstitialAd(type, listener);
    }

    void showCachedAd(AdConfig.AdType type) {
        // Any exception from Main.showCachedAd is printed with its message instead of being
        // thrown, so a refused cached ad does not end ExampleRun's run.
        try {
            main.showCachedAd(type, listener);
        } catch (Exception e) {
            System.out.println("  showCachedAd(" + type + ") refused: " + e.getMessage());
        }
    }

    void loadBanner() {
        adView.loadAd();
    }

    void stopBanner() {
        adView.stopAd();
    }

    /**
     * The 360 banner calls take the activity itself, unlike the requests above, which use the Main
     * built in onCreate.
     */
    void start360Banner() {
        main.start360BannerAd(this, listener);
    }

    void remove360Banner() {
        main.remove360BannerAd(this, listener);
    }

    /**
     * The push request is issued before the icon request.
     */
    void startPushAndIconAds() {
        main.startPushAd();
        main.startIconAd();
    }

    /**
     * enableSDK is static and takes the activity as its context, so it does not go through the
     * Main instance.
     */
    void enableSdk(boolean enabled) {
        Main.enableSDK(this, enabled);
    }
}
