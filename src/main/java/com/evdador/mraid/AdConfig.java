/*
 * Holds the SDK's settings in static fields that the host sets before asking for ads. Each getter
 * returns what the last matching setter stored, and a field that was never set keeps Java's
 * default of 0, false or null.
 */
package com.evdador.mraid;

/**
 * The settings the host app sets before asking for ads.
 */
public final class AdConfig {

    /** The kinds of full-screen ad that {@code startInterstitialAd} and {@code showCachedAd} take. */
    public enum AdType {
        /**
         * ExampleRun's values() loop requests the types in this declaration order.
         */
        smartwall, overlay, appwall, landing_page, interstitial, video
    }

    /**
     * The fields are shared by the whole process, and nothing here resets them, so a value holds
     * for every later request until it is set again.
     */
    private static int appId;
    private static String apiKey;
    private static int placementId;
    private static boolean cachingEnabled;
    private static boolean testMode;
    private static boolean showErrorDialog;
    private static String serverUrl;

    private AdConfig() {
    }

    public static int getAppId() {
        return appId;
    }

    public static void setAppId(int appId) {
        AdConfig.appId = appId;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setApiKey(String apiKey) {
        AdConfig.apiKey = apiKey;
    }

    public static int getPlacementId() {
        return placementId;
    }

    public static void setPlacementId(int placementId) {
        AdConfig.placementId = placementId;
    }

    public static boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public static void setCachingEnabled(boolean cachingEnabled) {
        AdConfig.cachingEnabled = cachingEnabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        AdConfig.testMode = testMode;
    }

    public static boolean isShowErrorDialog() {
        return showErrorDialog;
    }

    public static void setShowErrorDialog(boolean showErrorDialog) {
        AdConfig.showErrorDialog = showErrorDialog;
    }

    /** The ad server every request goes to; null keeps the SDK's own addresses. */
    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * ExampleActivity passes its intent extra here, which is null when the extra is absent.
     */
    public static void setServerUrl(String serverUrl) {
        AdConfig.serverUrl = serverUrl;
    }
}
