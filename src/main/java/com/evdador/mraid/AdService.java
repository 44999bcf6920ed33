/*
 * Android Service that fetches one push ad and posts it as a notification. start stores the
 * listener in a static field and starts the service. onStartCommand resolves the push address
 * through Url and, when a network is available, runs a PostRequest on a new thread named "Push"
 * with callback. The callback parses the answer, posts the notification and stops the service on
 * every outcome. Failures on either path go to onError, which logs them and passes them on to the
 * stored listener.
 */
package com.evdador.mraid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Push ads: asks the ad server for one push ad and shows it as a notification whose tap opens the
 * ad's address. The answer is plain JSON: {"title": ..., "text": ..., "url": ...}.
 */
public class AdService extends Service {

    /**
     * With one fixed notification id, each new push ad replaces the one already posted instead of
     * stacking.
     */
    private static final String CHANNEL_ID = "push_ads";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Static, so every instance reports to the listener of the last start call; while it is null,
     * errors are only logged.
     */
    private static HandlerAdListener listener;

    static void start(Context context, HandlerAdListener adListener) {
        listener = adListener;
        context.startService(new Intent(context, AdService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Url.init(this);
            String url = Url.getUrl(Url.UrlKey.push, null);
            // With no address or no network the service reports a NETWORK error and stops itself
            // without making a request.
            if (url == null || !PostRequest.isNetworkAvailable(this)) {
                onError(AdListener.ErrorType.NETWORK, "Push ad: no server to ask");
                stopSelf();
            } else {
                // The request runs off the main thread; its outcome comes back through callback,
                // which is also what stops the service.
                new Thread(new PostRequest(this, callback, new HashMap<String, Object>(), url, 0L, true), "Push").start();
            }
        } catch (Exception ex) {
            Logger.errorWithThrowable("Push ad: request failed", ex);
            onError(AdListener.ErrorType.INTERNAL, "Push ad: " + ex.getMessage());
            stopSelf();
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so a
        // lost request is not retried.
        return START_NOT_STICKY;
    }

    private final AdCallback<String> callback = new AdCallback<String>() {
        @Override
        public void onResult(boolean error, String result) {
            try {
                if (error) {
                    onError(AdListener.ErrorType.NO_FILL, result);
                } else {
                    JSONObject json = new JSONObject(result);
                    // optString gives an empty string for a missing key, so an answer without a
                    // url is reported as NO_FILL, and a missing title or text shows as empty.
                    String url = json.optString("url");
                    if (url.isEmpty()) {
                        onError(AdListener.ErrorType.NO_FILL, "Push ad: no url in the answer");
                    } else {
                        showNotification(json.optString("title"), json.optString("text"), url);
                    }
                }
            } catch (Exception ex) {
                Logger.errorWithThrowable("Push ad: bad answer", ex);
                onError(AdListener.ErrorType.INTERNAL, "Push ad: " + ex.getMessage());
            }
            // stopSelf runs after every outcome, error, bad JSON or notification posted.
            stopSelf();
        }

        @Override
        public void start() {
        }
    };

    private void showNotification(String title, String text, String url) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from Android 8.0 (API 26) on, where the builder must name
        // one; older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The view intent starts an activity from outside any activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android 12 (API 31) and later require a PendingIntent to state its mutability;
        // FLAG_IMMUTABLE fixes this one's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // setAutoCancel(true) removes the notification once the user taps it.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Logs every error and forwards it only when a listener was stored by start.
     */
    private static void onError(AdListener.ErrorType type, String message) {
        Logger.warn(message);
        if (listener != null) {
            listener.onError(type, message);
        }
    }
}
