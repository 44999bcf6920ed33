package com.evdador.mraid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Starts the session whose id every request carries (DeviceInfo.getSessionId). The id is a random
 * UUID kept in preferences, so it survives a restart of the app; a new one starts when none is
 * stored or the stored one is older than DeviceInfo.getSessionTimeout().
 */
final class SessionManager {

    private static final String PREFS_NAME = "mraid_session";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_SESSION_START = "session_start";

    /**
     * Keeps the stored session, or starts and stores a new one, and hands its id to DeviceInfo.
     */
    SessionManager(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String sessionId = prefs.getString(KEY_SESSION_ID, null);
            long start = prefs.getLong(KEY_SESSION_START, 0L);
            long now = System.currentTimeMillis();
            if (sessionId == null || sessionId.isEmpty() || now - start > DeviceInfo.getSessionTimeout()) {
                sessionId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_SESSION_ID, sessionId).putLong(KEY_SESSION_START, now).apply();
                Logger.info("New session started");
            }
            DeviceInfo.setSessionId(sessionId);
        } catch (Exception e) {
            Logger.warnWithThrowable("Error while starting session", e);
        }
    }

    /**
     * Puts the stored session id back into DeviceInfo; nothing changes when none is stored.
     */
    static void restoreState(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String sessionId = prefs.getString(KEY_SESSION_ID, null);
            if (sessionId != null && !sessionId.isEmpty()) {
                DeviceInfo.setSessionId(sessionId);
            }
        } catch (Exception e) {
            Logger.warnWithThrowable("Error while restoring session", e);
        }
    }
}
