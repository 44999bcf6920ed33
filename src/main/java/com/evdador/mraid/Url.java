package com.evdador.mraid;

import android.content.Context;

/**
 * The addresses the SDK sends its requests to. Each caller passes its own address; when the host
 * sets {@link AdConfig#setServerUrl(String)}, every key goes to that server instead, at
 * {@code serverUrl + "/" + key name}.
 */
final class Url {

    /** One key per kind of request. */
    enum UrlKey {
        smartwall, ol, appwall, lp, rmi, abs, video, push, icon, adchoice, adchoiceicon
    }

    private static Url instance;

    private Url() {
    }

    /**
     * Creates the shared instance if there is none yet.
     */
    static void init(Context context) {
        getInstance(context);
    }

    static synchronized Url getInstance(Context context) {
        if (instance == null) {
            instance = new Url();
        }
        return instance;
    }

    /**
     * The address for a key: the configured server's path for it, or the caller's own address
     * when no server is configured.
     */
    static String getUrl(UrlKey key, String ownAddress) {
        String serverUrl = AdConfig.getServerUrl();
        if (serverUrl != null) {
            return serverUrl + "/" + key.name();
        }
        return ownAddress;
    }
}
