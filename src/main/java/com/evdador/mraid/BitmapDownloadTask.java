package com.evdador.mraid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image on a worker thread and reports it to callback on the main thread.
 */
final class BitmapDownloadTask extends AsyncTask {
    private static final byte[] encodedTable = {96, 34, -37, -61, 0, -17, 6, -16, -2, 16, -8, 0, 41, 24, -46, -2, 2, 78, -69, -14, 9, -3, 41, 24, -25, -17, -5, 6, -5, 5, 73, -39, -47, -2, 1, -5, 68, 10, -82, 2, 5, 2, -20, 12, 67, -86, 0, -9, 87, -67, -8, 4, -10, -7, 76, -78, 9, -21, 13, -15, 54, 24, -38, 10, -8, 0, 67, -55, 1, 4, 16, 24};
    private static int seed = 144;
    final AdCallback<Bitmap> callback;
    final String url;

    public BitmapDownloadTask(String url, AdCallback<Bitmap> callback) {
        this.url = url;
        this.callback = callback;
        StringBuilder message = new StringBuilder();
        byte b = encodedTable[51];
        message.append(decodeString(57, b, b | 0x20)).append(url);
        Logger.noop();
    }

    /**
     * Returns null on a non-200 status, any exception, or an undecodable body. The finally block
     * disconnects on every path, including after return.
     */
    private Bitmap fetchBitmap() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setRequestMethod(decodeString(-encodedTable[34], encodedTable[4], -encodedTable[62]));
            // No chunked streaming mode: the request has no body, and a JVM connection in that mode
            // refuses to read the answer of a request without output (ProtocolException).
            // The 20-second limits apply separately to connecting and to each read.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                // decodeStream yields null for bytes that are not an image, which the callback
                // sees as a failure.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            }
            // Logs decoded text, the status code, decoded text, then the server's message.
            Logger.warn(decodeString(encodedTable[20], encodedTable[51], -encodedTable[2]) + responseCode + decodeString(encodedTable[34], -encodedTable[21], encodedTable[4]) + connection.getResponseMessage());
            return null;
        } catch (Exception e) {
            Logger.errorWithThrowable(decodeString(19, 18, 31), e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchBitmap();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the main thread. A null from any failure path becomes (true, null).
        Bitmap bitmap = (Bitmap) result;
        // The first callback argument reports a failure
        if (bitmap != null) {
            this.callback.onResult(false, bitmap);
            return;
        }
        this.callback.onResult(true, null);
    }

    // Decodes a string from the encoded table, starting at the given offsets
    private static String decodeString(int indexKey, int lengthKey, int valueKey) {
        // Output holds lengthKey * 2 + 3 bytes, e.g. 18 gives 39. The first byte is 109 -
        // valueKey, and each next byte is the previous minus encodedTable[index] minus 2, reading
        // from index indexKey + 5.
        int index = indexKey + 4;
        byte[] table = encodedTable;
        int value = 109 - valueKey;
        int length = lengthKey * 2 + 3;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            pos = 0;
            value = -value + last - 2;
        } else {
            pos = 0;
        }
        while (true) {
            index++;
            result[pos] = (byte) value;
            if (pos == last) {
                return new String(result, 0).intern();
            }
            pos++;
            value = -table[index] + value - 2;
        }
    }
}
