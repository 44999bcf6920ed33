/*
 * Runs HTTP requests on whatever thread executes it, in one of two modes chosen by the
 * constructor. With one URL and a callback, run sends one request with 15 s timeouts and calls the
 * callback with false and the body on status 200, or with true and a message on any other outcome.
 * With a list of URLs, run calls fetchAll, which requests each entry in turn with 7 s timeouts and
 * only logs the results. Both modes set the same request method, two fixed headers and a
 * User-Agent taken from the caller or from a system property, and header names, values and log
 * texts come from decode.
 */
package com.evdador.mraid;

import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlRequestTask implements Runnable {

    private final String[] urls;
    private final String userAgent;
    /**
     * Set only by the single-URL constructor; null in list mode, where results are only logged.
     */
    private AdCallback<String> callback;
    /**
     * Selects the branch in run; only the single-URL constructor sets it to true.
     */
    private boolean singleUrl = false;

    public UrlRequestTask(String userAgent, String url, AdCallback<String> callback) {
        this.userAgent = userAgent;
        this.urls = new String[1];
        this.urls[0] = url;
        singleUrl = true;
        this.callback = callback;
        // On API levels below Froyo a JVM-wide system property is set before any request, so it
        // affects every later connection in the process.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty(decode(22, encodedStrings[3] - 1, encodedStrings[20]), decode(encodedStrings[196], encodedStrings[158] + 1, key | 16));
        }
    }

    /**
     * Leaves callback null and singleUrl false, so even a single URL passed here goes through
     * fetchAll and is only logged.
     */
    public UrlRequestTask(String userAgent, String... urls) {
        this.userAgent = userAgent;
        this.urls = urls;
    }

    @Override
    synchronized public void run() {
        try {
            if (singleUrl) {
                HttpURLConnection urlConnection = null;
                String url = urls[0];
                String fetchedData = null;
                // Marks that the success callback has run, so the error callback at the end is not
                // also invoked for this request.
                boolean delivered = false;

                try {
                    // A null or empty URL gets an immediate error callback and returns, skipping
                    // the error callback at the end.
                    if (url != null && !url.isEmpty()) {
                        urlConnection = (HttpURLConnection) new URL(url).openConnection();

                        // 15 s here versus 7 s per URL in fetchAll.
                        urlConnection.setReadTimeout(15000);
                        urlConnection.setConnectTimeout(15000);
                        urlConnection.setRequestMethod(decode(encodedStrings[77], encodedStrings[4], 146));
                        urlConnection.setUseCaches(false);

                        urlConnection.setRequestProperty(decode(22, encodedStrings[37], -encodedStrings[82]), decode(encodedStrings[196], encodedStrings[83], key + 3));
                        urlConnection.setRequestProperty(decode(encodedStrings[42] - 1, encodedStrings[41], 22), decode(encodedStrings[196], encodedStrings[41], encodedStrings[110] + 1));
                        // An explicit non-empty userAgent wins; otherwise the system property is
                        // used, and when both are empty no User-Agent header is added.
                        if (userAgent != null && !userAgent.isEmpty()) {
                            urlConnection.addRequestProperty(decode(encodedStrings[42] - 1, encodedStrings[83], encodedStrings[83] | 0x81), userAgent);
                        } else {
                            String defaultUserAgent = System.getProperty(decode(encodedStrings[42] - 1, encodedStrings[3] - 1, 179));
                            if (defaultUserAgent != null && !defaultUserAgent.isEmpty()) {
                                urlConnection.addRequestProperty(decode(encodedStrings[42] - 1, encodedStrings[83], encodedStrings[83] | 0x81), defaultUserAgent);
                            }
                        }

                        urlConnection.connect();
                        try {
                            int statusCode = urlConnection.getResponseCode();
                            Logger.info(decode(-encodedStrings[163], encodedStrings[157], 192) + statusCode);
                            // Only 200 counts as success; any other code, including other 2xx
                            // codes, falls through to the error callback with the status message.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                StringBuffer response = new StringBuffer();
                                String line;
                                // Lines are joined with no separators, since readLine strips them.
                                while ((line = reader.readLine()) != null) {
                                    response.append(line);
                                }
                                reader.close();

                                fetchedData = response.toString();
                                // If onResult throws here, the outer catch logs it; delivered
                                // keeps the callback from a second call with error=true.
                                if (callback != null) {
                                    delivered = true;
                                    callback.onResult(false, fetchedData);
                                }
                                // The finally block still disconnects on this return, and the
                                // error callback at the end is skipped.
                                return;

                            } else {
                                fetchedData = decode(22, encodedStrings[33], 121) + urlConnection.getResponseMessage();
                            }
                        } finally {
                            if (urlConnection != null)
                                urlConnection.disconnect();
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(true, decode(encodedStrings[138], 52, encodedStrings[56]));
                        }
                        return;
                    }
                } catch (Exception ex) {
                    // The nested try guards against the logging call itself throwing; in that case
                    // the logging exception's message replaces the first one in fetchedData.
                    try {
                        fetchedData = decode(25, encodedStrings[33], encodedStrings[33] | 0x9a) + ex.getMessage();
                        Logger.warnWithThrowable(decode(25, encodedStrings[33], encodedStrings[33] | 0x9a), ex);
                    } catch (Exception logEx) {
                        fetchedData = decode(25, encodedStrings[33], encodedStrings[33] | 0x9a) + logEx.getMessage();
                        Logger.errorWithThrowable(decode(encodedStrings[37], encodedStrings[33], encodedStrings[33] | 0x52), logEx);
                    }
                }
                // Reached after a non-200 status or an exception; fetchedData then holds a message
                // built from a fixed prefix plus the status message or exception message.
                if (callback != null && !delivered) {
                    callback.onResult(true, fetchedData);
                }
            } else {
                fetchAll();
            }
        } catch (Exception ex) {
            Logger.errorWithThrowable(
                    decode(encodedStrings[157], encodedStrings[33], encodedStrings[33] | 0x30), ex);
        }
    }

    /**
     * Requests each URL one after another on the calling thread; a failure on one entry is logged
     * and the loop moves on, and no result is returned or passed to a callback.
     */
    private void fetchAll() {
        try {
            // A null or empty list is logged and nothing is sent.
            if(urls == null || urls.length == 0){
                Logger.warn(
                        decode(-encodedStrings[163], -encodedStrings[6], 134));
                return;
            }

            for (int index = 0; index < urls.length; ++index) {
                HttpURLConnection urlConnection = null;
                String url = "";
                try {
                    url = urls[index];
                    // Null or empty entries are logged and skipped without a request.
                    if (url != null && !url.isEmpty()) {
                        Logger.info(decode(encodedStrings[138], encodedStrings[59], key - 4) + url);
                        urlConnection = (HttpURLConnection) new URL(url).openConnection();

                        urlConnection.setReadTimeout(7000);
                        urlConnection.setConnectTimeout(7000);
                        urlConnection.setRequestMethod(decode(encodedStrings[35], encodedStrings[68], encodedStrings[162] + 1));
                        urlConnection.setUseCaches(false);

                        urlConnection.setRequestProperty(decode(22, encodedStrings[37], -encodedStrings[82]), decode(encodedStrings[196], encodedStrings[83], key + 3));
                        urlConnection.setRequestProperty(decode(encodedStrings[42] - 1, encodedStrings[41], 22), decode(encodedStrings[196], encodedStrings[41], encodedStrings[110] + 1));
                        if (userAgent != null && !userAgent.isEmpty()) {
                            urlConnection.addRequestProperty(decode(encodedStrings[42] - 1, encodedStrings[83], encodedStrings[83] | 0x81), userAgent);
                        } else {
                            String defaultUserAgent = System.getProperty(decode(encodedStrings[42] - 1, encodedStrings[3] - 1, 179));
                            if (defaultUserAgent != null && !defaultUserAgent.isEmpty()) {
                                urlConnection.addRequestProperty(decode(encodedStrings[42] - 1, encodedStrings[83], encodedStrings[83] | 0x81), defaultUserAgent);
                            }
                        }

                        urlConnection.connect();

                        try {
                            int statusCode = urlConnection.getResponseCode();
                            Logger.info(decode(-encodedStrings[163], encodedStrings[157], 192) + statusCode);
                            // On 200 the whole body is written to the info log; any other status
                            // logs only the status message.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                StringBuffer response = new StringBuffer();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    response.append(line);
                                }
                                reader.close();
                                Logger.info(decode(-encodedStrings[163], encodedStrings[59], encodedStrings[196])
                                        + response.toString());
                            } else {
                                Logger.info(decode(22, encodedStrings[33], 121) + urlConnection.getResponseMessage());
                            }
                        } finally {
                            if (urlConnection != null)
                                urlConnection.disconnect();
                        }
                    } else {
                        Logger.warn(decode(encodedStrings[42] - 1, encodedStrings[4], encodedStrings[37]));
                    }

                } catch (Exception ex) {
                    Logger.warnWithThrowable(decode(25, encodedStrings[33], encodedStrings[33] | 0x9a), ex);
                }
            }

        } catch (Exception ex) {
            Logger.errorWithThrowable(
                    decode(encodedStrings[37], encodedStrings[33], encodedStrings[33] | 0x52), ex);
        }
    }

    /**
     * Builds a string of 36 - lengthKey bytes: the first is valueKey + 65 and each next one is the
     * previous plus encodedStrings[index] + 2, reading from indexKey + 4 on; lengthKey must stay
     * below 36 because data[0] is written before the length check.
     */
    private static String decode(int lengthKey, int valueKey, int indexKey) {
        int index = indexKey + 4;
        byte[] table = encodedStrings;
        int value = valueKey + 65;
        if (table == null) {
            value = index + value + 2;
            ++index;
        }
        byte[] data = new byte[36 - lengthKey];
        int charIndex = 0;

        while (true) {
            data[charIndex] = (byte) value;
            if (charIndex != data.length - 1) {
                value = table[index] + value + 2;
                ++index;
                ++charIndex;
            } else {
                break;
            }
        }

        return new String(data, 0).intern();
    }

    /**
     * Shared by every decode call in this class; index arguments such as key + 3 or 179 must leave
     * room for the whole string inside the array.
     */
    private static final byte[] encodedStrings = {5, -78, -119, 40, 15, 15, -19, 10, -79,
            76, 5, -11, -2, 10, -2, -6, -68, 59, -8, -2, 9, -49, 41, -5, 11, -19, 10, -3,
            -2, -11, -4, 15, -13, 4, -3, 33, -6, 0, 10, -3, -80, 34, 27, 17, -21, -41, -28,
            -5, -8, -78, 76, 5, -11, -2, -4, 13, 43, -2, -5, 1, -84, 71, 3, -80, 82, -4, -19,
            0, 6, -8, 11, -58, -28, 7, 1, 2, -16, 32, -2, 0, 9, 2, -73, 20, 35, -9, 15, -1,
            -16, 13, 43, -2, -5, 1, -84, 77, -14, -2, 16, -5, -2, -15, -3, -70, 85, -17, -1,
            1, -9, -71, 68, 1, 7, -11, 3, -9, -73, 82, -4, -19, 0, 6, -8, 11, -1, 43, -2,
            -5, 1, -84, 80, -15, -6, 16, -6, -3, -54, -28, 28, -19, 0, 6, -8, 11, -1, -85,
            76, 5, -11, -2, -3, 2, -1, 28, -16, 11, -71, 18, 36, -4, 7, 4, 49, -23, 0, 9,
            2, -13, 4, -3, -54, -28, 33, -6, 0, 10, -3, -54, -28, -3, -16, -27, 9, 10, -2,
            -6, -68, 49, 4, -4, 7, 4, -7, 9, 5, -16, 31, -21, 17, -1, -4, -85, 65, 10, -13,
            -1, -45, -28};

    /**
     * Serves only as an index offset in decode calls, as in key | 16, key + 3 and key - 4.
     */
    private static final int key = 172;
}
