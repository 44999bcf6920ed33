package com.evdador.mraid;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Part of the stand-in ad server (see StubAdServer): the JSON answers of /abs for the inline
 * banner and the 360 banner. AdView.getAd reads the banner's format under a field name it hides
 * and checks it against values it hides; parseAd checks a rich-media banner's mode the same way.
 * Their decoders sit in anonymous classes of AdView, so this class reaches them by reflection and
 * calls them with the arguments of the line that reads or compares the value. Those strings only
 * go into the answers. The other fields are RemoteConfig's plain keys.
 */
public final class BannerAnswers {

    private BannerAnswers() {
    }

    /** A plain web banner: an image, and the address a tap on it opens. */
    public static String plain(String imageUrl, String clickUrl, int refreshSeconds) throws Exception {
        Decoder getAd = new Decoder("encodedTable");
        // One of the formats AdView.getAd accepts that is neither rich media nor full screen.
        return answer(getAd.decode(getAd.table[9], 98, getAd.table[24] - 1), 50, refreshSeconds)
                .put("image_url", imageUrl).put("click_url", clickUrl).toString();
    }

    /** A banner in the format AdView.getAd takes as rich media, in the first mode parseAd takes. */
    public static String richMedia(String markup, int refreshSeconds) throws Exception {
        Decoder getAd = new Decoder("encodedTable");
        Decoder parseAd = new Decoder("internalEncodingData");
        int mask = parseAd.intField("internalDecodeSeed") & 0x37;
        return answer(getAd.decode(49, getAd.table[24] - 1, getAd.table[5]), 50, refreshSeconds)
                .put("markup", markup).put("mode", parseAd.decode(37, mask, mask | 6)).toString();
    }

    /** A 360 banner in the first full-screen format (the first that AdView.getAd checks). */
    public static String fullScreen(String markup) throws Exception {
        Decoder getAd = new Decoder("encodedTable");
        int key = getAd.table[24] - 1;
        return answer(getAd.decode(key, key | 0x23, getAd.table[24]), 480, 0).put("markup", markup).toString();
    }

    private static JSONObject answer(String format, int heightDp, int refreshSeconds) throws Exception {
        Decoder getAd = new Decoder("encodedTable");
        return new JSONObject().put(getAd.decode(33, 50, getAd.table[12]), format)
                .put("width", 320).put("height", heightDp).put("refresh", refreshSeconds);
    }

    /** The decoder and table of the anonymous class of AdView that holds a table of this name. */
    private static final class Decoder {
        private final Object owner;
        private final Method method;
        final byte[] table;

        Decoder(String tableName) throws Exception {
            // Anonymous classes are numbered from 1; the first missing number ends the search.
            for (int i = 1; ; i++) {
                Class<?> type = Class.forName(AdView.class.getName() + "$" + i);
                Field field;
                try {
                    field = type.getDeclaredField(tableName);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                // Its decoder reads nothing of the AdView it belongs to. (Robolectric may add a
                // constructor that leaves the fields unset: take the one javac wrote.)
                Constructor<?> constructor = null;
                for (Constructor<?> candidate : type.getDeclaredConstructors()) {
                    if (candidate.getParameterCount() > 0 && candidate.getParameterTypes()[0] == AdView.class) {
                        constructor = candidate;
                    }
                }
                constructor.setAccessible(true);
                owner = constructor.newInstance(new Object[constructor.getParameterCount()]);
                field.setAccessible(true);
                table = (byte[]) field.get(owner);
                method = type.getDeclaredMethod("decodeString", int.class, int.class, int.class);
                method.setAccessible(true);
                return;
            }
        }

        String decode(int a, int b, int c) throws Exception {
            return (String) method.invoke(owner, a, b, c);
        }

        int intField(String name) throws Exception {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(owner);
        }
    }
}
