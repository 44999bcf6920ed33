package com.evdador.mraid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts an ad request to the ad server, form-encoded, and hands the answer to a callback: the body
 * with error=false on HTTP 200, otherwise error=true with a message. The callback is called exactly
 * once whatever happens, since AdView holds back its refresh until the answer comes. Run it on a
 * worker thread; the callback runs on that thread.
 *
 * Besides the caller's params it sends the configured app id and what validation stored in
 * DeviceInfo: the app id it accepted, the api key, the advertising id, the device id hashes and
 * their source, the limit-ad-tracking flag, the request hash and the session id.
 */
final class PostRequest implements Runnable {

    private final AdCallback<String> callback;
    private final HashMap<String, Object> params;
    private final String url;
    private final long delayMs;

    /**
     * @param delayMs how long run() waits before sending
     * @param flag    every caller passes true; nothing here depends on it
     */
    PostRequest(Context context, AdCallback<String> callback, HashMap<String, Object> params, String url,
                long delayMs, boolean flag) {
        this.callback = callback;
        this.params = params;
        this.url = url;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        boolean error = true;
        String result;
        HttpURLConnection connection = null;
        // Messages carry no address and no exception text: the address may be one the code hides.
        try {
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
            if (url == null || url.isEmpty()) {
                result = "No address to send the request to";
            } else {
                byte[] body = buildBody().getBytes("UTF-8");
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();

                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    result = readAll(connection.getInputStream());
                    error = false;
                } else {
                    result = "Server answered " + status;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            result = "Request interrupted";
        } catch (Exception e) {
            result = "Request failed: " + e.getClass().getName();
            Logger.warn(result);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (callback != null) {
            try {
                callback.onResult(error, result);
            } catch (Exception e) {
                Logger.errorWithThrowable("Error in request callback", e);
            }
        }
    }

    /**
     * The form body: what DeviceInfo holds, then the caller's params (which win on a clash).
     * Null values are left out.
     */
    private String buildBody() throws Exception {
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        all.put("app_id", AdConfig.getAppId());
        all.put("api_key", DeviceInfo.getApiKey());
        all.put("ad_id", DeviceInfo.getAdvertisingId());
        all.put("limit_ad_tracking", DeviceInfo.isLimitAdTracking());
        all.put("device_id_md5", DeviceInfo.getDeviceIdMd5());
        all.put("device_id_sha1", DeviceInfo.getDeviceIdSha1());
        all.put("device_id_source", DeviceInfo.getDeviceIdSource());
        all.put("app_version_code", DeviceInfo.getAppId());
        all.put("device_hash", DeviceInfo.getDeviceHash());
        all.put("session_id", DeviceInfo.getSessionId());
        if (params != null) {
            all.putAll(params);
        }

        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : all.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return body.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * True when the active network is connected.
     */
    static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            Logger.warnWithThrowable("Error while checking the network", e);
            return false;
        }
    }
}
