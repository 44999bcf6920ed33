package com.evdador.mraid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in ad server (stubs/, beside StubAdServer): its inventory of full-screen ads.
 * It builds the JSON answers that pick the overlay, the app wall, the landing page and the
 * rich-media interstitial, from the content the caller gives. The SDK hides these answers' field
 * names and values; each one here comes from the decoder of the class that reads or compares it,
 * called with that line's arguments, and is never printed or written.
 */
public final class StubAdInventory {

    private StubAdInventory() {
    }

    /** Status 200, the message and the payload that picks the presenter, under Main's keys. */
    private static JSONObject answer(String message, String payload) throws JSONException {
        byte[] e = Main.encodedBytes;
        return new JSONObject()
                .put(Main.decodeString(e[329], e[7], e[7] | 0x4ab), 200)
                .put(Main.decodeString(e[651], e[333], 113), message)
                .put(Main.decodeString(Main.decodeKey & 0x157, e[7], e[7] | 0x89), payload);
    }

    /**
     * An overlay with a close button: its HTML, the address each event is sent to (the event's
     * name is added at its end), and one impression and one click tracking address.
     */
    public static String overlay(String html, String eventUrl, String impressionUrl, String clickUrl)
            throws JSONException {
        byte[] t = OverlayDialog.encodedTable;
        int m = OverlayDialog.decodeMask;
        JSONObject data = new JSONObject()
                .put(OverlayDialog.decodeString(t[7], m | 0x16e4, 294), html)
                .put(OverlayDialog.decodeString(t[234], m | 0x16e0, 392),
                        eventUrl + OverlayDialog.decodeString(-t[6138], m | 0x16e0, 426))
                .put(OverlayDialog.decodeString(t[13], t[13] | 0x16e0, 6366), new JSONArray().put(impressionUrl))
                .put(OverlayDialog.decodeString(t[117], 5868, m | 0x14c), new JSONArray().put(clickUrl))
                .put(OverlayDialog.decodeString(t[234], 5872, m | 0x1944), true);
        byte[] e = Main.encodedBytes;
        return answer(OverlayDialog.decodeString(t[96], m | 0x16e0, 6531), Main.decodeString(e[129], e[45], e[340]))
                .put(OverlayDialog.decodeString(t[144], 5876, 417), data)
                .toString();
    }

    /** An app wall showing the page at wallUrl, with one impression and one click tracking address. */
    public static String appWall(String wallUrl, String impressionUrl, String clickUrl) throws JSONException {
        byte[] t = AppWallDialog.ENCODED;
        int m = AppWallDialog.mask;
        byte[] e = Main.encodedBytes;
        return answer(AppWallDialog.decode(m & 0xE1, t[154], -t[56]),
                Main.decodeString(Main.decodeKey & 0x3F, e[26], e[26] | 0x4d1))
                .put(AppWallDialog.decode(-t[328], 426, t[16]), wallUrl)
                .put(AppWallDialog.decode(-t[56], -t[56] | 0x11D, t[15]), impressionUrl)
                .put(AppWallDialog.decode(m >>> 1, 364, t[301]), clickUrl)
                .toString();
    }

    /** A landing page at url, with one impression and one click tracking address. */
    public static String landingPage(String url, String impressionUrl, String clickUrl) throws JSONException {
        byte[] e = Main.encodedBytes;
        return answer("Success", Main.decodeString(e[62], e[26], e[26] | 0x131))
                .put("url", url).put("impression_url", impressionUrl).put("click_url", clickUrl)
                .toString();
    }

    /** A rich-media interstitial showing the given markup. */
    public static String richMedia(String markup) throws JSONException {
        byte[] e = Main.encodedBytes;
        return answer("Success", Main.decodeString(e[1198], e[5], e[5] | 0xcc)).put("markup", markup).toString();
    }
}
