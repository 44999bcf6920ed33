package com.evdador.mraid;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsed JSON answer of a banner (AdView) or rich-media interstitial (MraidAdLauncher) ad.
 * The constructor only keeps the answer; {@link #parse()} reads it, and the getters
 * answer "" or 0 until then.
 */
final class RemoteConfig
{
    private static final String KEY_MARKUP = "markup";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_CLICK_URL = "click_url";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_MODE = "mode";
    private static final String KEY_AUTO_CLOSE = "auto_close";
    private static final String KEY_REFRESH = "refresh";
    private static final String KEY_LAYOUT_TYPE = "layout_type";

    private final JSONObject json;
    private int statusCode = 0;
    private String statusText = "";
    private String markup = "";
    private String imageUrl = "";
    private String clickUrl = "";
    private int bannerWidth = 0;
    private int bannerHeight = 0;
    private String format = "";
    private String mode = "";
    private boolean autoClose = false;
    private int refresh = 0;
    private int layoutType = 0;

    RemoteConfig(Context context, JSONObject json)
    {
        this.json = json;
    }

    /**
     * Reads the answer. The status and its message are read under the keys Main reads them with.
     * An answer that carries a status other than 200 is a failing one: IOException, and the
     * status is left for getStatusCode/getStatusText. A field of the wrong type throws
     * JSONException.
     */
    void parse() throws IOException, JSONException
    {
        String statusKey = Main.decodeString(Main.encodedBytes[329], Main.encodedBytes[7],
                Main.encodedBytes[7] | 0x4ab);
        String messageKey = Main.decodeString(Main.encodedBytes[651], Main.encodedBytes[333], 113);
        boolean hasStatus = !json.isNull(statusKey);
        statusCode = hasStatus ? json.getInt(statusKey) : 0;
        statusText = json.isNull(messageKey) ? "" : json.getString(messageKey);
        if (hasStatus && statusCode != 200)
        {
            throw new IOException("Ad server answered status " + statusCode);
        }

        markup = json.isNull(KEY_MARKUP) ? "" : json.getString(KEY_MARKUP);
        imageUrl = json.isNull(KEY_IMAGE_URL) ? "" : json.getString(KEY_IMAGE_URL);
        clickUrl = json.isNull(KEY_CLICK_URL) ? "" : json.getString(KEY_CLICK_URL);
        bannerWidth = json.isNull(KEY_WIDTH) ? 0 : json.getInt(KEY_WIDTH);
        bannerHeight = json.isNull(KEY_HEIGHT) ? 0 : json.getInt(KEY_HEIGHT);
        mode = json.isNull(KEY_MODE) ? "" : json.getString(KEY_MODE);
        autoClose = !json.isNull(KEY_AUTO_CLOSE) && json.getBoolean(KEY_AUTO_CLOSE);
        refresh = json.isNull(KEY_REFRESH) ? 0 : json.getInt(KEY_REFRESH);
        layoutType = json.isNull(KEY_LAYOUT_TYPE) ? 0 : json.getInt(KEY_LAYOUT_TYPE);
    }

    /**
     * The ad's HTML markup ("" when the ad is an image).
     */
    String getMarkup()
    {
        return markup;
    }

    /**
     * The address of the ad's image ("" when the ad is markup).
     */
    String getImageUrl()
    {
        return imageUrl;
    }

    /**
     * Where a click on an image ad leads ("" for none).
     */
    String getClickUrl()
    {
        return clickUrl;
    }

    /** Width in dp. */
    int getBannerWidth()
    {
        return bannerWidth;
    }

    /** Height in dp. */
    int getBannerHeight()
    {
        return bannerHeight;
    }

    String getFormat()
    {
        return format;
    }

    /**
     * The banner's format, as AdView read and checked it in the answer.
     */
    void setFormat(String format)
    {
        this.format = format;
    }

    String getMode()
    {
        return mode;
    }

    /**
     * True when the rich-media ad needs the MRAID script (AdView fetches it first).
     */
    boolean isAutoClose()
    {
        return autoClose;
    }

    /**
     * The refresh interval in seconds.
     */
    int getRefreshSeconds()
    {
        return refresh;
    }

    int getStatusCode()
    {
        return statusCode;
    }

    String getStatusText()
    {
        return statusText;
    }

    /**
     * 1 shows the rich-media interstitial full screen.
     */
    int getLayoutType()
    {
        return layoutType;
    }
}
