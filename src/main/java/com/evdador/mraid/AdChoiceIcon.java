/*
 * Keeps one shared AdChoice icon image plus a set of pixel sizes and the opt-out text, created on
 * the first getInstance call with a non-null context. The constructor turns fixed dp sizes into
 * pixels and then calls start, which either reports an already held bitmap, reports failure when
 * offline, or hands the icon URL to BitmapDownloadTask with this object as callback. onResult
 * stores the bitmap, sets loaded, tells the listener, and then starts a background thread that
 * fills the volatile optOut field if it is still null or empty. The getters only read values fixed
 * in the constructor or set by these two paths.
 */
package com.evdador.mraid;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Singleton holding the AdChoice icon bitmap and its scaled layout sizes
final class AdChoiceIcon implements AdCallback {

    /**
     * Created once and then kept, so it holds the context and listener of the first successful
     * getInstance call.
     */
    private static AdChoiceIcon instance;

    /**
     * Set only by a successful onResult; start checks it so a bitmap that is already held is not
     * downloaded again.
     */
    private Bitmap bitmap;
    private Context context;
    /**
     * May be null; when set, it gets true or false after each load outcome from start or onResult.
     */
    private AdChoice.AdChoiceListener listener;

    final int padding = 11;
    final float scale = 0.7f;
    final String prefName = decode(encodedStrings[24], encodedStrings[24] | 0x27, encodedStrings[84]);

    /**
     * Display density, used as the dp-to-pixel factor for every size field below.
     */
    private final float density;

    private final int iconSizeCollapsed;
    private final int iconSizeExpanded;
    private final int collapsedSize;
    private final int boxWidth;
    private final int boxHeight;
    private final int gapTiny;
    private final int gapMedium;
    private final int gapSmall;

    private final int iconMargin;
    private final int iconMarginThin;
    private final int radius;

    /**
     * Reflects the latest outcome reported by start or onResult.
     */
    private boolean loaded = false;

    final String optOutKey = decode(encodedStrings[113] - 1, encodedStrings[24], encodedStrings[4]);

    /**
     * Volatile because the background thread in onResult writes it while other threads read it
     * through getOptOut; it stays null until a fetch succeeds.
     */
    volatile String optOut;

    @Override
    public void onResult(boolean error, Object response) {
        // The response is only stored as the bitmap when error is false.
        Bitmap tmpBitmap = (Bitmap) response;
        if (!error) {
            loaded = true;
            this.bitmap = tmpBitmap;
            if(listener != null)
                listener.onStateChanged(true);
        } else {
            loaded = false;
            Logger.warn(decode(93, encodedStrings[47], encodedStrings[24]));
            if(listener != null)
                listener.onStateChanged(false);
        }

        // The opt-out fetch runs only while no text is held, so each later result retries until
        // one fetch fills it; an empty body leaves it empty and is fetched again next time.
        if(optOut == null || optOut.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loads the opt-out text in the background
                    HttpURLConnection urlConnection = null;
                    try {
                        // Offline means quiet return with optOut unchanged, leaving the retry to
                        // the next onResult.
                        if (!PostRequest.isNetworkAvailable(context))
                            return;

                        URL url = new URL(Url.getUrl(Url.UrlKey.adchoice, decode(encodedBytes[0] - 1, encodedBytes[0] - 1, -encodedBytes[0]).intern()));

                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setReadTimeout(7000);
                        urlConnection.setConnectTimeout(7000);
                        urlConnection.connect();

                        InputStream is = urlConnection.getInputStream();
                        BufferedReader r = new BufferedReader(new InputStreamReader(is));
                        StringBuilder total = new StringBuilder();
                        String line;
                        // readLine drops line breaks, so a multi-line body is joined with no
                        // separators.
                        while ((line = r.readLine()) != null) {
                            total.append(line);
                        }

                        // Assigned only after the whole body is read, so a failed read never
                        // leaves partial text.
                        optOut = total.toString();
                        Logger.noop();

                    } catch (Exception e) {
                        // Any failure is swallowed here; optOut keeps its old value, so the next
                        // onResult tries again.
                        Logger.ignoreError("Optout fetch exception: ", e);
                    } finally {
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                }

                private final byte[] encodedBytes = {1, 76, 82, 47, 20, 8, 4, -46, -3, 8, 60, 9, 18, -5, 23, -58,
                        59, 16, 17, 6, 13, 6, -3, -50, 61, 20, 6, -54, 58, 23, -57, 66, 13, -2, 9, 27, -66, 66, 20, 1, 7};

                private int key = 68;

                // Builds a string of 38 - 4*lengthKey bytes: the first is 104 - 3*valueKey and
                // each next one is the previous plus encodedBytes[index] - 8, reading from
                // indexKey+5 on; each byte becomes one char from 0 to 255.
                private String decode(int valueKey, int lengthKey, int indexKey) {
                    byte[] table = encodedBytes;
                    int index = indexKey + 4;
                    int length = 38 - lengthKey * 4;
                    int value = 104 - valueKey * 3;
                    if (table == null) {
                        value = length - 1 + index - 8;
                    }
                    byte[] data = new byte[length];
                    int charIndex = 0;

                    while (true) {
                        data[charIndex] = (byte) value;
                        ++index;
                        if (charIndex == length - 1) {
                            break;
                        }

                        value = table[index] + value - 8;
                        ++charIndex;
                    }

                    return new String(data, 0);
                }
            }, decode(encodedStrings[113], encodedStrings[113] - 3, encodedStrings[113] - 6)).start();
        }
    }

    private AdChoiceIcon(Context context, AdChoice.AdChoiceListener listener) {
        decode(encodedStrings[1] - 1, encodedStrings[28], encodedStrings[54] + 1);
        Logger.noop();
        this.context = context;
        this.listener = listener;
        // Sizes are given in dp and converted to pixels with truncation, e.g. density 1.5 makes
        // boxWidth 77*1.5 = 115.5 -> 115. With density 0.75, iconMarginThin truncates to 0.
        density = context.getResources().getDisplayMetrics().density;
        iconSizeCollapsed = (int) (12 * density);
        iconSizeExpanded = (int) (13 * density);
        collapsedSize = (int) (16 * density);
        boxWidth = (int) (77 * density);
        boxHeight = (int) (15 * density);

        gapTiny = (int) (3 * density);
        gapMedium = (int) (5 * density);

        gapSmall = (int) (4 * density);

        iconMargin = (int) (2 * density);
        iconMarginThin = (int) (1 * density);
        radius = (int) (8 * density);
        // Starting the load here means a new instance begins downloading at once, and when offline
        // the listener is told false before getInstance returns.
        start();
    }

    /**
     * Returns null for a null context; once an instance exists, the context and listener passed in
     * later calls are ignored.
     */
    public static AdChoiceIcon getInstance(Context context, AdChoice.AdChoiceListener listener) {
        if (context == null) {
            return null;
        }

        if (instance == null) {
            instance = new AdChoiceIcon(context, listener);
        }

        return instance;
    }

    /**
     * Three outcomes: bitmap held gives true at once, offline gives false at once, otherwise the
     * download reports later through onResult.
     */
    @Override
    public void start() {
        if(bitmap == null) {
            if(PostRequest.isNetworkAvailable(context)) {
                String iconAddress = Url.getUrl(Url.UrlKey.adchoiceicon, decode(40, 39, encodedStrings[25]));
                new BitmapDownloadTask(iconAddress, this).execute();
            } else {
                loaded = false;
                // Nothing is scheduled to retry; a later call to start downloads again if the
                // network is back.
                Logger.warn(decode(143, encodedStrings[28], -encodedStrings[88]));
                if(listener != null)
                    listener.onStateChanged(false);
            }

        } else {
            loaded = true;
            if(listener != null)
                listener.onStateChanged(true);
        }
    }

    /**
     * The larger size is the expanded view's icon.
     */
    public int getIconSize(boolean expanded) {
        // With density 2.0 this gives 26 px expanded and 24 px collapsed.
        return expanded ? iconSizeExpanded : iconSizeCollapsed;
    }

    public int getCollapsedSize() {
        return collapsedSize;
    }

    public int getBoxWidth() {
        return boxWidth;
    }

    public int getBoxHeight() {
        return boxHeight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getIconMargin() {
        return iconMargin;
    }

    public int getIconMarginThin() {
        return iconMarginThin;
    }

    public int getRadius() {
        return radius;
    }

    public int getGapMedium() {
        return gapMedium;
    }

    public int getGapSmall() {
        return gapSmall;
    }

    public int getGapTiny() {
        return gapTiny;
    }

    /**
     * May return null while the background fetch is still running or after it failed.
     */
    public String getOptOut() {
        return optOut;
    }

    /**
     * Builds a string of 45 - lengthKey bytes starting at valueKey + 65; each next byte is the
     * previous plus encodedStrings[index] + 1, with index starting at 147 - indexKey, and the
     * result is interned.
     */
    private static String decode(int indexKey, int valueKey, int lengthKey) {
        int length = 45 - lengthKey;
        int value = valueKey + 65;
        byte[] table = encodedStrings;
        int index = 146 - indexKey;
        byte[] data = new byte[length];
        if (table == null) {
            value = index + value + 1;
        }
        int charIndex = 0;

        while(true) {
            data[charIndex] = (byte) value;
            if(charIndex == length - 1) {
                break;
            }

            ++charIndex;
            ++index;
            value = table[index] + value + 1;
        }

        return new String(data, 0).intern();
    }

    /**
     * Read only by the outer decode; its argument sets must keep every index inside this array or
     * an ArrayIndexOutOfBoundsException is thrown.
     */
    private static final byte[] encodedStrings = {106, 115, 110, 51, 36, 5, -16, 12, -5,
            -10, 14, -85, 66, 11, -2, -1, -10, -3, 16, -12, 5, -2, -79, 77, 0, 4, -85,
            69, 8, 5, -8, -11, -55, 36, 4, -11, -6, 0, -70, 32, 34, -34, 36, 6, -7, -7,
            1, 13, -44, 28, 6, 3, -12, 12, 22, 14, 2, -9, 2, -8, -76, 72, 9, -1, 1, -17,
            -70, 78, -13, -1, 17, -4, -1, -14, -2, -69, 86, -16, 0, 2, -8, -70, 67, 10,
            7, -10, -3, 2, -15, 2, 4, 4, -8, -72, 72, -7, 11, -2, 0, 34, -34, 36, 6, -7,
            -7, 1, 13, 11, -1, -5, -55, -12, -1, 49, 14, -1, -2, 2, 1, -20, 10, -63, 50, 7,
            8, -3, 4, -3, -12, -59, 52, 11, -3, -63, 49, 2, -2, 4, 6, -7, -7, 1, 13, -70,
            59, 5, -10, 11, -1, -5, -55, -12, -1, 51, 0, 9, -14, 14, -67, 50, 7, 8, -3, 4,
            -3, -12, -59, 52, 11, -3, -63, 49, 14, -66, 57, 4, -11, 0, 18, -75, 57, 11, -8, -2};

    private static int key = 205;

}
