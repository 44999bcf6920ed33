package com.evdador.mraid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Requests a VAST video ad, parses it with {@link XmlParser}, and either caches its media file
 * (caching on) or shows it full screen in AdActivity's video screen, which takes the parser through
 * {@link #getCurrentParser()}.
 */
class VideoAdLoader implements AdCallback<String> {

    /** The parser of the video handed to AdActivity last. */
    private static XmlParser currentParser;

    private final Context context;
    private final Main main;
    private final HandlerAdListener listener;

    VideoAdLoader(Context context, Main main, HandlerAdListener listener) {
        this.context = context;
        this.main = main;
        this.listener = listener;
    }

    /** The parser of the video being shown. */
    static XmlParser getCurrentParser() {
        return currentParser;
    }

    /** The linear creative of a parsed document, or null when it has none. */
    static XmlParser.Creative findCreative(XmlParser parser) {
        for (Object creative : parser.getCreatives().values()) {
            if (creative instanceof XmlParser.Creative) {
                return (XmlParser.Creative) creative;
            }
        }
        return null;
    }

    /** Asks the ad server for a video ad; the answer arrives in onResult. */
    @Override
    public void start() {
        try {
            String url = Url.getUrl(Url.UrlKey.video, null);
            if (url == null) {
                listener.onError(AdListener.ErrorType.NETWORK, "No address for video ads");
                return;
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("supports", DeviceInfo.buildDeviceInfoJson(context));
            params.put("placement_type", "fullpage");
            params.put("cache", AdConfig.isCachingEnabled() ? 1 : 0);
            if (AdConfig.isTestMode()) {
                params.put("sdk_test", 1);
            }
            new Thread(new PostRequest(context, this, params, url, 0L, true)).start();
        } catch (Exception e) {
            Logger.errorWithThrowable("Error while requesting a video ad", e);
        }
    }

    @Override
    public void onResult(boolean error, String result) {
        if (error) {
            listener.onError(AdListener.ErrorType.NO_FILL, result);
            return;
        }
        parseVast(result, true);
    }

    /**
     * Parses a VAST answer. With cacheIfEnabled and caching on, the media file is downloaded and
     * stored with the document, and the listener hears onAdCached(video); otherwise it is shown.
     */
    void parseVast(final String xml, boolean cacheIfEnabled) {
        XmlParser parser = parse(xml);
        if (parser == null) {
            return;
        }
        final String mediaUrl = findMediaUrl(parser);
        if (mediaUrl == null || mediaUrl.isEmpty()) {
            listener.onError(AdListener.ErrorType.INTERNAL, "No media file in the video ad");
            return;
        }
        if (!cacheIfEnabled || !AdConfig.isCachingEnabled()) {
            show(parser, Uri.parse(mediaUrl));
            return;
        }
        // The download runs on its own thread, as parseVast may be called on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = download(mediaUrl);
                    main.saveVideoJson(xml, file.getAbsolutePath());
                    listener.onAdCached(AdConfig.AdType.video);
                } catch (Exception e) {
                    Logger.errorWithThrowable("Error while caching the video ad", e);
                    listener.onError(AdListener.ErrorType.NETWORK, "Video download failed: " + e.getMessage());
                }
            }
        }, "video_cache").start();
    }

    /** Shows a cached video: its stored VAST document and the path of its media file. */
    void showCachedVideo(String xml, String path) {
        XmlParser parser = parse(xml);
        if (parser == null) {
            return;
        }
        // Marks the creative as VPAID or not, as for a fresh answer.
        findMediaUrl(parser);
        show(parser, Uri.fromFile(new File(path)));
    }

    /** Null after reporting the failure to the listener. */
    private XmlParser parse(String xml) {
        try {
            return new XmlParser(new StringReader(xml));
        } catch (XmlParser.VastException e) {
            Logger.error(e.getMessage());
            listener.dispatchError(e.getCode(), e.getMessage());
        } catch (Exception e) {
            Logger.warnWithThrowable("Invalid video ad", e);
            listener.onError(AdListener.ErrorType.INTERNAL, "Invalid video ad: " + e.getMessage());
        }
        return null;
    }

    /**
     * Picks the media file as AdView does (the VPAID one first, which marks the creative as VPAID)
     * and falls back to any media file.
     */
    private static String findMediaUrl(XmlParser parser) {
        XmlParser.Creative creative = findCreative(parser);
        if (creative == null || creative.getMediaFiles() == null || creative.getMediaFiles().isEmpty()) {
            return null;
        }
        HashMap<String, HashMap<String, Object>> mediaFiles = creative.getMediaFiles();
        HashMap<String, Object> mediaFile = mediaFiles.get(AdView.decodeString(AdView.encodedStrings[1172],
                1154,
                AdView.encodedStrings[1093]));
        creative.setVpaidCreative(mediaFile != null);
        if (mediaFile == null) {
            byte mediaKey = AdView.encodedStrings[5];
            mediaFile = mediaFiles.get(AdView.decodeString(mediaKey,
                    mediaKey | 0x38c,
                    AdView.encodedStrings[918]));
        }
        if (mediaFile == null) {
            mediaFile = mediaFiles.values().iterator().next();
        }
        Object url = mediaFile.get(AdView.decodeString(AdView.encodedStrings[609],
                1338,
                AdView.encodedStrings[918]));
        return url == null ? null : url.toString().trim();
    }

    private File download(String mediaUrl) throws Exception {
        File dir = new File(context.getFilesDir(), "vast_video");
        dir.mkdirs();
        File file = new File(dir, "video");
        URLConnection connection = new URL(mediaUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        InputStream input = connection.getInputStream();
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
        return file;
    }

    /** Starts AdActivity's video screen for the media, with the listener cached under its id. */
    private void show(XmlParser parser, Uri media) {
        currentParser = parser;
        Intent intent = new Intent(context, AdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(AdActivity.decodeString(0x189, AdActivity.encodedStrings[190], AdActivity.encodedStrings[17]));
        intent.setData(media);
        AdActivity.putListener(intent, listener);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.errorWithThrowable("AdActivity is not declared in the manifest", e);
            listener.onError(AdListener.ErrorType.INTEGRATION, "AdActivity is not declared in the manifest");
        }
    }
}
