/*
 * Validates an ad SDK's integration on a background thread and reports the result on the UI
 * thread. checkIntegration checks the app id and API key, reads the advertising id, checks
 * permissions and manifest registrations, and derives device id hashes. Each failure goes through
 * publishProgress to onProgressUpdate, which forwards it to the message handler and appends a
 * numbered line to the errors buffer. onPostExecute then sets up the session manager on success,
 * informs the listener, and may show the collected text in a dialog. Message texts and permission
 * names are built at run time by decodeString from byte tables. The static fields are shared by
 * every Validation in the process.
 */
package com.evdador.mraid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Performs the initial integration validations and reports the error messages on the UI thread.
 */
final class Validation extends AsyncTask implements ErrorListener {

    /**
     * Error messages arriving via publishProgress are accumulated here.
     */
    private final StringBuilder errors;
    /**
     * Used for permission checks, SharedPreferences, starting AdActivity and building the dialog.
     * The dialog is built only when this is an Activity.
     */
    private final Context context;
    /**
     * Receives onResult(false, status) in onPostExecute. It may be null, and then no result is
     * delivered.
     */
    private final AdCallback<Boolean> listener;
    /**
     * Receives every reported error. Its request id is also the key under which it is cached in
     * DeviceInfo before AdActivity is started. onError runs before the append in onProgressUpdate,
     * so if it throws, that error is not added to errors.
     */
    private final HandlerAdListener messageHandler;
    /**
     * Counts errors for this task only. It is pre-incremented, so the first appended line is
     * numbered 1.
     */
    private int errorCount = 0;
    /**
     * Replaced with a new list on every run at API 23 and above, and left unchanged on lower
     * levels. It stays null until the first such run. getMissingPermissions hands out this same
     * instance.
     */
    private static List<String> missingPermissions;
    /**
     * Static, so a later Validation sees a dialog that an earlier one left open and does not show
     * a second one on top of it.
     */
    private static AlertDialog errorDialog;
    /**
     * Process-wide flag that is set before the launch conditions are tested. Once true, AdActivity
     * is not started from here again in this process, even if the first attempt was skipped
     * because the list was empty or an ad was running.
     */
    private static Boolean eulaPromptShown = false;

    /**
     * Delta table read by the outer decodeString. Single entries are also read as code, end or
     * seed arguments to that method. Changing any byte alters every string whose span covers it,
     * and every call that uses that entry as an argument.
     */
    private static final byte[] encodedStrings = {33, 6, -45, -25, 46, 1, -2, 4, -81, 88, -14, 2, 4, -6, -68, 87, -20, 12, -2, -4,
            -2, 20, -10, 6, -6, -70, 69, 2, 16, -18, 9, 4, 8, -56, -25, 29, -9, 25, 14, -9, 15, -2, -5, -4, -53, 67,
            -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -7, -13, -2, 4, 23, -11, 2, -18, 20, -14,
            -36, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81,
            -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 81,
            -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6,
            -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, -25, 14, -9,
            15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 28, 6, 7, -14, 14, -3, -8, 16, -10, 14, -4,
            -3, 11, 1, -9, 7, 0, -14, 15, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 26,
            -1, 16, 12, -10, -18, 19, -7, 9, 46, 1, -2, 4, -81, 80, 0, -77, 87, -20, 12, -2, -4, -2, 20, -14, -68, 81,
            6, -18, 11, -2, 11, -10, -23, 35, -2, -7, 12, -12, 15, 1, 52, -20, 3, 12, 5, -10, 7, 0, -77, 80, -11, 1, 19,
            -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 71, 0, 16, -16, 6, 2, 6, -6, -70, 66, 4, 19, -16, 14, 3, -10,
            11, -13, 14, -81, 74, -4, 42, 7, -14, 14, -12, 0, -67, 66, 16, 1, -6, -4, -67, 74, 11, -82, 74, 6, 9, -20,
            12, -2, -4, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 37, -12, -1, 3, 5, 14,
            -16, 27, -28, 14, 1, 6, 12, -27, 13, -1, 4, -3, -6, 16, -14, 0, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14,
            -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -24, 4, 6, -8, 27, -18, 4, -11, -1, 20, -10, 7, 0, 14,
            -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -27, 13, -13,
            18, 2, -13, 27, -18, 4, -11, -1, 20, -10, 7, 0, -45, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82,
            83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6,
            -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 13, -1, -62, 52, 14, -9, 15, -2, -5, -4, -53, 63, -10, 21, -6, -10,
            6, -2, 14, -67, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 28, 6, 6, 2, -18, 12, 1, 20, -11, -10, 8, 4, 3,
            -16, 19, 0, 36, 19, -16, 14, 3, -10, 11, -13, 9, -7, 10, 7, -83, 74, -4, -41, -25, 31, 14, -77, 79, 2, 6,
            -83, 84, 2, -18, 18, 3, -83, 52, -14, 8, -30, -11, 83, -12, 13, 5, -11, 10, -12, 0, -67, 74, 6, -7, 10, -78,
            79, 2, 6, -83, 71, 10, 7, -6, -9, -53, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0,
            -63, 37, -12, -3, 4, 28, -14, -7, 8, 0, -8, 27, -11, 2, -18, 20, -14, -36, 81, -10, 14, -4, -3, 11, 1, -9,
            7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1,
            -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14,
            -4, -3, 11, 1, -9, 7, 0, -63, 28, 6, 7, -14, 14, -3, -8, 16, -51, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77,
            74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12,
            -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 46, 1, -2, 4, -81, 69, 6, -7, 12, 4, -7, -70, 66, 12, 7,
            -12, -3, 4, 22, -88, 84, -10, 8, 9, -13, 6, -6, -56, 36, 19, -16, 14, 3, -10, 11, -9, 6, -6, -70, 42, -4,
            -35, 79, 2, 6, -83, 71, 10, 7, -6, -9, -2, 11, 2, -14, 10, -8, 14, 13, -1, -62, 52, 14, -9, 15, -2, -5, -4,
            -53, 53, 17, -2, 9, -3, -13, 14, -67, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 37, -12, -3, 4, 28, -22, 2,
            11, 2, -4, 4, 8, 7, -28, 14, 1, -3, 3, -11, 18, -6, 9, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11,
            1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -27, 13, -13, 18, 2, -13, 27, -18, 4, -11, -1, 20, -10, 7, 0, 14,
            -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 38, 7, -5, 2, -14, 9, 19, -29, 12, -6,
            14, 3, 12, -7, -13, 6, -9, 12, 9, -54, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13,
            5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21,
            14, -4, -2, 0, 15, 2, -69, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 26, -1,
            16, 12, -29, 3, 1, 13, 7, -6, 7, 0, -50, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12,
            13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46,
            21, 14, -4, -2, 0, 15, 2, -69, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20,
            3, 1, 3, 15, 1, 13, -7, -13, -2, 4, 23, -11, 2, -18, 20, -14, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4,
            -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -24, 4, 6, -8, 27, -18, 4, -11, -1, 20, -10, 7, 0, -45,
            81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3,
            -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 74, 11,
            -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83,
            74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9,
            7, 0, -63, 26, -1, 16, 12, -29, 3, 1, 13, 7, -6, 7, 0, 35, 18, -10, 14, -12, 12, 6, -88, 83, -12, 2, 0, 14,
            -12, 10, -10, 3, -68, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -53, 14, -9, 15, -2, -5, -4, -53, 67,
            -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 26, -1, 16, 12, -10, -18, 19, -7, 9, -50, 81, -10, 14, -4, -3, 11, 1,
            -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4,
            1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 46, 1, -2, 4, -81, 80, 0, -77, 87, -20,
            12, -2, -4, -2, 20, -14, -68, 80, 0, -29, 32, 5, 2, -46, 52, -18, -1, 19, 0, -14, -2, 1, -32, 80, 2, 5, -70,
            67, 7, 0, -83, 70, 10, -12, 2, 11, -6, 0, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0,
            -63, 38, 7, -5, 2, -14, 9, 19, -29, 12, -6, 14, 3, 12, -7, -13, 6, -9, 12, 9, 14, -9, 15, -2, -5, -4, -53,
            67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -16, -8, 16, 4, -7, 4, -6, 21, -11, 2,
            -18, 20, -14, -36, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0,
            -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15,
            2, -69, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -16,
            -8, 16, 4, -7, 4, -6, 21, -11, 2, -18, 20, -14, 36, -67, 80, 2, 5, -83, 80, 7, 0, -83, 70, 10, -12, 2, 11,
            -6, 0, -67, 27, -25, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 37, -12, -1, 3,
            5, 14, -16, 27, -28, 14, 1, 6, 12, -27, 13, -1, 4, -3, -6, 16, -14, 0, -35, 81, -10, 14, -4, -3, 11, 1, -9,
            7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1,
            -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 42, 7, -14, 14, -12, 0, -67, 34, 16, -6,
            -40, 44, 27, 21, -88, 74, 11, -82, 74, 6, 9, -20, 12, -2, -4, -53, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14,
            -4, -3, 11, 1, -9, 7, 0, -63, 37, -12, -3, 4, 28, -14, -7, 8, 0, -8, 27, -11, 2, -18, 20, -14, 41, 10, -1,
            6, -1, -10, -71, 52, -14, 8, -42, 74, 6, 7, -14, 3, 12, -16, 20, -10, 7, 0, -77, 74, 11, 1, 3, -15};

    private static int decodeSeed = 124;

    /**
     * Chooses a device id from a chain of sources and stores its MD5 and SHA-1 hashes in
     * DeviceInfo. It has its own key table and decoder, separate from the outer ones.
     */
    public static class DeviceIdHasher {
        /**
         * Byte 9 is read as code, end and seed for the fallback id. The inner decoder reads its
         * delta bytes from index 4 - 2*code onward.
         */
        private static final byte[] encodedKey = {126, -85, -41, 98, 10, 13, -16, 16, 2, 0};
        private static int salt = 17;
        private final Context context;

        public DeviceIdHasher(Context context) {
            this.context = context;
        }

        /**
         * Sources are tried in a fixed order: IMEI (only with READ_PHONE_STATE), the stored
         * advertising id, the system serial number read by reflection, then a persisted UUID. The
         * device id source records which source supplied the id. An IMEI refused by the system
         * (API 29 and later, even with READ_PHONE_STATE) falls through to the next source; any
         * other exception skips the remaining sources and returns the decoded fallback instead.
         */
        private String getDeviceId() {
            String id = null;
            try {
                if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    // Only a SecurityException is caught here, so id stays null and the chain
                    // continues. Any other exception from getSystemService or getDeviceId reaches
                    // the outer catch.
                    try { id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(); } catch (SecurityException e) { Logger.ignoreError("Error i getImei", e); }
                }
                if (id == null || id.isEmpty()) {
                    // Reads the value that checkIntegration stored with setAdvertisingId earlier
                    // in the same run, because storeDeviceIdHashes is the last check there. If
                    // that lookup threw, this reads whatever DeviceInfo held before.
                    id = DeviceInfo.getAdvertisingId();
                    // The source is set before the advertising id is known to be non-empty. A later
                    // branch overwrites it when the advertising id is empty.
                    DeviceInfo.setDeviceIdSource("ADV");
                    if (id == null || id.isEmpty()) {
                        final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                        final Method get = systemProperties.getMethod("get", String.class);
                        // For a static method, Method.invoke ignores the receiver argument, so
                        // passing the Class object works. A missing class or method throws, which
                        // lands in the outer catch and skips the UUID step.
                        id = (String) get.invoke(systemProperties, "ro.serialno");
                        DeviceInfo.setDeviceIdSource("SERIAL");
                    }
                    if (id == null || id.isEmpty()) {
                        // DeviceUuid reads a UUID stored in preferences or creates and stores one,
                        // so this source returns the same value on later runs.
                        id = new DeviceUuid(context).getUuid().toString();
                        DeviceInfo.setDeviceIdSource("UUID");
                    }
                }
                else {
                    DeviceInfo.setDeviceIdSource("IMEI");
                }
            } catch (Exception e) {
                Logger.ignoreError("Error i getImei", e);
                // The fallback id decoded here must match the value storeDeviceIdHashes compares
                // against.
                // Both sites read the same key byte and pass it as all three arguments.
                byte code = encodedKey[9];
                id = decodeString(code, code, code).intern();
            }
            // Every path shown returns a non-null value: a non-empty IMEI, the advertising id, the
            // serial number, a UUID string, or the decoded fallback.
            return id;
        }

        /**
         * Based on the IMEI or Advertisement Id or System manufacturer serial no, UUID generate the device id
         * hashes (MD5 and SHA-1) and hand them to DeviceInfo
         * @return true when a device id was found and hashed
         */
        public boolean storeDeviceIdHashes() {
            boolean status = true;
            try {
                // May return the decoded fallback. That value is compared just below and counts as
                // no id.
                String deviceId = getDeviceId();
                if (deviceId != null && !deviceId.equals("")) {
                    byte code = encodedKey[9];
                    // This is the value getDeviceId returns after an exception. It counts as "no
                    // id", so no hash is derived from it.
                    if (!deviceId.equals(decodeString(code, code, code).intern())) {
                        MessageDigest msgDigest = MessageDigest.getInstance("MD5");
                        // getBytes uses the platform default charset. The digest is fed from
                        // offset 0 for deviceId.length() bytes.
                        msgDigest.update(deviceId.getBytes(), 0, deviceId.length());
                        // BigInteger(1, ...) reads the digest as a positive number. %032x pads it
                        // to 32 hex digits, so a digest whose first byte is 0x0a still prints as
                        // 0a... rather than a...
                        String md5 = String.format("%032x", new BigInteger(1, msgDigest.digest()));
                        DeviceInfo.setDeviceIdMd5(md5);
                        // getInstance returns a fresh digest, so the MD5 state does not carry over
                        // into the SHA-1.
                        msgDigest = MessageDigest.getInstance("SHA-1");
                        msgDigest.update(deviceId.getBytes(), 0, deviceId.length());
                        // Unlike the MD5 string, this one is not zero-padded. A digest whose first
                        // byte is below 0x10 gives fewer than 40 digits.
                        String sha1 = new BigInteger(1, msgDigest.digest()).toString(16);
                        DeviceInfo.setDeviceIdSha1(sha1);
                        return status;
                    }
                }
                // Reached when the id is null, empty, or equal to the fallback. Both hashes are
                // then left as DeviceInfo had them.
                Logger.info("Can not get device unique id.");
                status = false;
            } catch (NoSuchAlgorithmException e){
                Logger.error("Error occurred while converting details to md5." + e.getMessage());
                status = false;
            } catch (Exception e) {
                // Any other failure, such as a RuntimeException from DeviceUuid that getDeviceId
                // rethrew only as a value, or a failure while hashing, also yields false.
                Logger.errorWithThrowable("Imei md5 error", e);
                Logger.error("Error occurred while converting details to md5.");
                status = false;
            }
            return status;
        }

        // Decodes a string from encodedKey
        private static String decodeString(int code, int end, int seed) {
            // The result is length seed*3+7. The first byte is 105 - 3*end, and decoding starts at
            // key index 4 - 2*code. Each later byte is the previous one plus key[position] minus
            // 5. For example, seed 1 gives 10 bytes.
            int position = 4 - code * 2;
            byte[] key = encodedKey;
            int length = seed * 3 + 7;
            int value = 105 - end * 3;
            byte[] out = new byte[length];
            int index;
            if (key == null) {
                position++;
                value = length + value - 5;
                index = 0;
            } else {
                index = 0;
            }
            while (true) {
                int next = index + 1;
                out[index] = (byte) value;
                // The loop writes length bytes and reads length - 1 key bytes, starting at the
                // start position. That range has to fit inside encodedKey, or an
                // ArrayIndexOutOfBoundsException is thrown.
                if (next == length) {
                    // The String(byte[], int hibyte) constructor turns each byte into the char
                    // (hibyte << 8) | (b & 0xff). With 0, each byte maps to a char from 0 to 255.
                    return new String(out, 0);
                }
                byte delta = key[position];
                position++;
                value = delta + value - 5;
                index = next;
            }
        }

        /**
         * An inner class, so it exists only inside a DeviceIdHasher. uuid is an instance field, so
         * each new object starts with it null. What persists between objects is the stored
         * preference entry.
         */
        private class DeviceUuid {
            private static final byte[] encodedKey = {112, 31, 96, -42, -11, 12, -12, 5, 8, 7, 7, -8, 7};
            private static int salt = 165;

            protected UUID uuid;

            public DeviceUuid(Context context) {
                if (uuid == null) {
                    // Locking the class object serializes the read, create and commit sequence. A
                    // second thread entering after a commit reads the stored id instead of making
                    // another one.
                    synchronized (DeviceUuid.class) {
                        if (uuid == null) {
                            final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                            // Returns null when no id has been stored yet, which leads to the
                            // create-and-store branch.
                            final String id = prefs.getString("device_id", null);

                            if (id != null) {
                                // A malformed stored string makes fromString throw
                                // IllegalArgumentException. It travels up to getDeviceId's catch,
                                // which returns the fallback.
                                uuid = UUID.fromString(id);
                            } else {
                                // The inner decodeString ignores its three arguments, so the zeros
                                // passed here have no effect on the setting name.
                                final String androidId = Settings.Secure.getString(context.getContentResolver(), decodeString(0, 0, 0).intern());
                                try {
                                    // A name-based UUID (MD5, version 3) maps the same Android ID
                                    // to the same UUID on every run. Only the one listed value
                                    // gets a random UUID instead. A null Android ID throws at
                                    // getBytes, and the exception reaches getDeviceId's catch.
                                    if (!"9774d56d682e549c".equals(androidId))
                                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                                    else
                                        uuid = UUID.randomUUID();
                                } catch (UnsupportedEncodingException exception) {
                                    // Wrapped as unchecked so the constructor needs no throws
                                    // clause. getDeviceId's catch of Exception still receives it.
                                    throw new RuntimeException(exception);
                                }

                                // commit writes synchronously before returning, so a thread
                                // waiting on the lock sees the value. Its boolean result is not
                                // checked.
                                prefs.edit().putString("device_id", uuid.toString()).commit();
                            }
                        }
                    }
                }
            }

            public final UUID getUuid() {
                return uuid;
            }

            // Decodes a string from encodedKey
            private static String decodeString(int code, int end, int seed) {
                // The arguments are not read. The output is always 10 bytes: the first is 97, and
                // each later one is the previous minus encodedKey[position] plus 2.
                int start = 4;
                byte[] key = encodedKey;
                byte[] buff = new byte[10];
                int index;
                int value;
                int position;
                if (key == null) {
                    index = 0;
                    value = -start + 97 + 2;
                    position = 4 + 1;
                } else {
                    position = 4;
                    value = 97;
                    index = 0;
                }
                while (true) {
                    int next = index + 1;
                    buff[index] = (byte) value;
                    // Nine key bytes are read, at indices 4 through 12, which is exactly the last
                    // index of the 13-entry table.
                    if (next == 10) {
                        return new String(buff, 0);
                    }
                    byte delta = key[position];
                    index = next;
                    value = -delta + value + 2;
                    position++;
                }
            }

        }

    }

    /**
     * Creates the validation task.
     */
    public Validation(Context context, AdCallback<Boolean> listener,  HandlerAdListener messageHandler) {
        this.context = context;
        this.listener = listener;
        // A new buffer per task, so errors from different validation runs are not mixed.
        this.errors = new StringBuilder();
        this.messageHandler = messageHandler;
    }

    /**
     * Validation happens in the background thread to avoid holding up the UI
     */
    @Override
    protected final Object doInBackground(Object[] objects) {
        // The Boolean result is boxed as Object, and AsyncTask delivers it to onPostExecute on the
        // UI thread.
        return checkIntegration();
    }

    /**
     * Reports the validation result to the listener and optionally shows the collected errors in a dialog
     */
    @Override
    protected final void onPostExecute(Object result) {
        // checkIntegration never returns null, so the unboxing in the next test cannot throw for
        // that reason.
        Boolean status = (Boolean)result;
        try {
           if (status) {
                //On success, set up the session manager
                new SessionManager(context);
                // The SessionManager instance is created first and restoreState runs after it.
                // Both run only when every check passed.
                SessionManager.restoreState(context);
            }
            //Report the result back to the caller
            if (listener != null)
                listener.onResult(false, status);

            //On integration validation failures the error dialog can be configured to pop up
            if (AdConfig.isShowErrorDialog() && errors.length() > 0) {
                if (errorDialog == null || !errorDialog.isShowing()) {
                    final String errorMessage = errors.toString();

                    // An AlertDialog needs an Activity context. Any other context only logs a
                    // warning and clears the stored dialog.
                    if (context instanceof Activity) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The title text depends on table entries 4, 54 and 520, which are read as
                        // decodeString arguments.
                        builder.setTitle(decodeString(encodedStrings[4] + 1, encodedStrings[54], encodedStrings[520]));
                        builder.setMessage(errorMessage);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setCancelable(true);
                        builder.setPositiveButton(decodeString(encodedStrings[0], 1745, encodedStrings[9]), new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        // setOnDismissListener needs API 17
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public final void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        // show() creates and displays the dialog and returns it. It is stored
                        // statically for the isShowing test above.
                        errorDialog = builder.show();
                    } else {
                        Logger.warn(decodeString(encodedStrings[4] + 1, 491, 61));
                        errorDialog = null;
                    }
                }
                else {
                    int code = encodedStrings[1731] - 1;
                    // The decoded string is discarded. The call only repeats the decode work.
                    decodeString(code, code | 0x3c0, encodedStrings[520]);
                    Logger.noop();
                }
            }
        } catch (Exception e) {
            int code = encodedStrings[1731] - 1;
            int end = code | 0x154;
            // Any exception from session setup, the listener or the dialog ends up here and is
            // only logged.
            Logger.ignoreError(decodeString(code, end, end & 0xbd), e);
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] objs) {
        // publishProgress is called with a String[], which Java passes as the varargs array
        // itself, so this cast succeeds.
        String[] args = (String[])objs;
        if (args != null) {
            try {
                //Each validation error reported push it on to the listener and accumulate them all
                messageHandler.onError(AdListener.ErrorType.valueOf(args[0]), args[1]);
                // Builds a numbered entry from the count, a decoded separator, the message and a
                // decoded terminator. The second call's seed 91 gives a one-byte result.
                errors.append(String.valueOf(++errorCount) + decodeString(-encodedStrings[964], 1606, 90) + args[1] + decodeString(102, 1745, 91));
            } catch (Exception e) {
                // Catching here keeps one bad entry from ending the progress delivery for the
                // task.
                Logger.ignoreError(decodeString(encodedStrings[1731] - 1, 1541, 59), e);
            }
        }
    }

    /**
     * Perform all the integration validation
     */
    private Boolean checkIntegration() {
        Boolean status = true;

        try {
            //Check that an app id is available
            int appId = DeviceInfo.getAppId();
            // Values below 100 are treated as missing and replaced by the configured app id.
            // Whatever remains, valid or not, is written to DeviceInfo below.
            if (appId == 0 || appId < 100) {
                appId = AdConfig.getAppId();
                if (appId == 0 || appId < 100) {
                    publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[1731] - 1, 1463, -encodedStrings[14])});
                    status = false;
                }
            }

            String apiKey = DeviceInfo.getApiKey();
            // Null and empty count alike. A non-empty key from DeviceInfo is kept without
            // consulting AdConfig.
            if (apiKey == null || apiKey.isEmpty()) {
                apiKey = AdConfig.getApiKey();
                if (apiKey == null || apiKey.isEmpty()) {
                    publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[1731] - 1, decodeSeed & 0xbf, ((decodeSeed & 0xbf) + 5))});
                    status = false;
                }
            }

            // Both values are written even after an error has been reported, so DeviceInfo may end
            // up holding a value below 100 or a null or empty key.
            DeviceInfo.setAppId(appId);
            DeviceInfo.setApiKey(apiKey);

            //Check if Google Play Advertisement Id is available. Publish error otherwise
            try {
                // getAdvertisingIdInfo blocks and must not be called on the main thread, which is
                // one reason this runs in doInBackground.
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String advertisingId = idInfo.getId();
                boolean limitAdTracking = idInfo.isLimitAdTrackingEnabled();
                DeviceInfo.setAdvertisingId(advertisingId);
                // The limit-ad-tracking flag stored here is what DeviceInfo.isLimitAdTracking()
                // returns in the API 23 branch below, so this block must stay before it. If it
                // throws, the flag is not updated.
                DeviceInfo.setLimitAdTracking(limitAdTracking);
                // Both built strings are discarded, and the following Logger.noop takes no
                // argument.
                new StringBuilder().append(decodeString(encodedStrings[4] + 1, 1224, encodedStrings[85])).append(advertisingId);
                Logger.noop();
                new StringBuilder().append(decodeString(encodedStrings[4] + 1, 171, encodedStrings[295])).append(limitAdTracking);
                Logger.noop();
                if (advertisingId == null || advertisingId.isEmpty()) {
                    publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[4] + 1, 975, -encodedStrings[14])});
                    status = false;
                }
            } catch (Exception e) {
                Logger.warnWithThrowable(decodeString(encodedStrings[1731] - 1, 1509, -encodedStrings[2]), e);
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[4] + 1, 975, -encodedStrings[14])});
                status = false;
            }

            //Validate all permissions required by the SDK
            boolean firstRequiredGranted = hasPermission(context, decodeString(encodedStrings[40], 1605, 65));
            boolean secondRequiredGranted = hasPermission(context, decodeString(encodedStrings[40], 209, encodedStrings[846]));
            boolean firstEulaGranted = hasPermission(context, decodeString(encodedStrings[40], encodedStrings[1727], 57));
            boolean fourthRequiredGranted = hasPermission(context, decodeString(encodedStrings[40], 684, -encodedStrings[33]));
            boolean secondTrackingGranted = hasPermission(context, decodeString(encodedStrings[40], 1400, encodedStrings[846]));
            boolean firstTrackingGranted = hasPermission(context, decodeString(encodedStrings[40], decodeSeed | 769, -encodedStrings[726]));
            boolean secondEulaGranted = hasPermission(context, decodeString(encodedStrings[40], 521, 61));
            boolean sixthRequiredGranted = hasPermission(context, decodeString(encodedStrings[40], 1568, decodeSeed & 448));
            boolean thirdRequiredGranted = hasPermission(context, decodeString(encodedStrings[40], 1440, -encodedStrings[726]));
            String fifthRequiredPermission = decodeString(encodedStrings[62], 1271, encodedStrings[1731]);
            boolean fifthRequiredGranted = hasPermission(context, fifthRequiredPermission);

            // These six checks fail validation at every API level, unlike the tracking and EULA
            // pairs below.
            if (!firstRequiredGranted) {
                status = false;
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[40], 1080, encodedStrings[38])});
            }
            if (!secondRequiredGranted) {
                status = false;
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[40], 298, encodedStrings[11])});
            }
            if (!thirdRequiredGranted) {
                status = false;
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[40], 151, encodedStrings[54])});
            }
            if (!fourthRequiredGranted) {
                status = false;
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[40], 1742, encodedStrings[91])});
            }
            if (!fifthRequiredGranted) {
                status = false;
                // The message is the permission name followed by a decoded suffix. The legacy
                // check below builds its message the same way.
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), fifthRequiredPermission + decodeString(encodedStrings[244], encodedStrings[244] | 1576, encodedStrings[1780])});
            }
            if (!sixthRequiredGranted) {
                status = false;
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[40], 461, encodedStrings[62])});
            }

            // From API 23 on, the permissions checked above are runtime permissions. They
            // are collected for the prompt instead of failing validation. Below 23 every
            // permission is granted at install time, so a missing one is reported as an error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                missingPermissions = new ArrayList<>();
                // A saved flag of true skips collection and the prompt entirely, leaving the new
                // list empty.
                final Boolean savedFlag = DeviceInfo.getSavedFlag(context);
                if (savedFlag != null && savedFlag) {
                    decodeString(encodedStrings[1731], 353, encodedStrings[85] - 1);
                    Logger.noop();
                } else {
                    // The tracking pair is requested only when limit-ad-tracking is off. That flag
                    // was stored by the advertising id block above.
                    if (!DeviceInfo.isLimitAdTracking()) {
                        if (!firstTrackingGranted)
                            missingPermissions.add(decodeString(encodedStrings[40], decodeSeed | 769, -encodedStrings[726]));
                        if (!secondTrackingGranted)
                            missingPermissions.add(decodeString(encodedStrings[40], 1400, encodedStrings[846]));
                    }

                    // The EULA pair is collected when the EULA can still be shown or has already
                    // been accepted.
                    if (Main.canShowEula(context) || Main.isEulaAccepted(context)) {
                        if (!firstEulaGranted)
                            missingPermissions.add(decodeString(encodedStrings[40], encodedStrings[1727], 57));
                        if (!secondEulaGranted)
                            missingPermissions.add(decodeString(encodedStrings[40], 521, 61));
                    }

                    if (!Main.canShowEula(context)) {
                        if (!eulaPromptShown) {
                            eulaPromptShown = true;
                            // Nothing is launched while an ad is running or when nothing is
                            // missing. The flag is already set at this point, either way.
                            if (missingPermissions.size() > 0 && !AdActivity.isAdRunning()) {
                                Intent intent = new Intent(context, AdActivity.class);
                                intent.setAction(decodeString(encodedStrings[54], encodedStrings[54] | 1579, encodedStrings[244]));
                                // Starting an activity from a context that is not an Activity
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                                // The handler is cached under its request id before the intent
                                // carrying that id is sent, so AdActivity can find it when it
                                // starts.
                                DeviceInfo.putCachedValue(messageHandler.getRequestId(), messageHandler);
                                intent.putExtra(decodeString(encodedStrings[7], 952, encodedStrings[580]), messageHandler.getRequestId());
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            } else {
                // This permission is checked only below API 23, and its error message is the name
                // plus the same suffix used for the fifth permission.
                String legacyPermission = decodeString(encodedStrings[62], 945, encodedStrings[945] + 1);
                if (!hasPermission(context, legacyPermission)) {
                    status = false;
                    publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), legacyPermission + decodeString(encodedStrings[244], encodedStrings[244] | 1576, encodedStrings[1780])});
                }

                if (!firstEulaGranted) {
                    status = false;
                    publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[40], 1165, encodedStrings[1])});
                }
                if (!secondTrackingGranted) {
                    status = false;
                    publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[40], 649, encodedStrings[11])});
                }
                if (!firstTrackingGranted) {
                    status = false;
                    publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[40], 1362, encodedStrings[54])});
                }
                if (!secondEulaGranted) {
                    status = false;
                    publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[40], decodeSeed | 641, encodedStrings[93])});
                }

                // A tenth permission, checked only on this path. It is decoded inline, and the
                // error message is separate from the name.
                if (!hasPermission(context, decodeString(encodedStrings[40], encodedStrings[40] | 320, -encodedStrings[964]))) {
                    status = false;
                    publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(encodedStrings[40], 853, encodedStrings[57])});
                }
            }

            //Check if all the required components are declared. Report error otherwise
            if (!DeviceInfo.isActivityRegistered(context, AdActivity.class)) {
                // Each component message is the class's simple name plus a shared decoded suffix,
                // built with table entries 244 and 271.
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), AdActivity.class.getSimpleName() + decodeString(encodedStrings[244], 560, encodedStrings[271])});
                status = false;
            }
            if (!DeviceInfo.isActivityRegistered(context, BrowserActivity.class)) {
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), BrowserActivity.class.getSimpleName() + decodeString(encodedStrings[244], 560, encodedStrings[271])});
                status = false;
            }
            if (!DeviceInfo.isServiceRegistered(context, AdService.class)) {
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), AdService.class.getSimpleName() + decodeString(encodedStrings[244], 560, encodedStrings[271])});
                status = false;
            }
            if (!DeviceInfo.isServiceRegistered(context, UbService.class)) {
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), UbService.class.getSimpleName() + decodeString(encodedStrings[244], 560, encodedStrings[271])});
                status = false;
            }
            if (!DeviceInfo.isReceiverRegistered(context, BootReceiver.class)) {
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), BootReceiver.class.getSimpleName() + decodeString(encodedStrings[244], 560, encodedStrings[271])});
                status = false;
            }

            //Derive the device id hashes
            if (!new DeviceIdHasher(context).storeDeviceIdHashes()) {
                publishProgress(new String[]{AdListener.ErrorType.INTEGRATION.toString(), decodeString(-encodedStrings[2], 1207, 49)});
                status = false;
            }
        }
        catch (Exception e) {
            // The checks after the failing one did not run, so the integration is not confirmed.
            Logger.errorWithThrowable(decodeString(encodedStrings[1731] - 1, 1776, decodeSeed & 0xbf), e);
            // Already-published errors stay in the buffer, and the task reports false.
            status = false;
        }

        return status;
    }

    /**
     * Any exception, such as one from an invalid name, is logged and counted as not granted.
     */
    static boolean hasPermission(Context context, String permissionToCheck) {
        boolean permission = true;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // checkSelfPermission exists only from API 23. Lower levels use
                // checkCallingOrSelfPermission, which also accepts a permission held by the
                // calling process.
                if (context.checkSelfPermission(permissionToCheck) != PackageManager.PERMISSION_GRANTED)
                    permission = false;
            } else {
                if (context.checkCallingOrSelfPermission(permissionToCheck) != PackageManager.PERMISSION_GRANTED)
                    permission = false;
            }
        } catch (Exception e) {
            Logger.ignoreError(permissionToCheck, e);
            permission = false;
        }
        return permission;
    }

    /**
     * May be null before the first run at API 23 or above. It returns the shared list instance
     * itself, which the next run replaces.
     */
    public static List<String> getMissingPermissions() {
        return missingPermissions;
    }

    // Decodes a string from encodedStrings
    private static String decodeString(int code, int end, int seed) {
        // The result has 92 - seed bytes. Seed 92 gives an empty buffer, whose first write throws,
        // and a seed above 92 gives a negative array size.
        int length = 92 - seed;
        int value = 112 - code;
        byte[] key = encodedStrings;
        int index = -1;
        // Position is advanced before each read, so table bytes are read from index 1780 - end
        // onward. For example, seed 90 gives 2 bytes: 112 - code, then that value plus key[1780 -
        // end] minus 1.
        int position = 1779 - end;
        byte[] buff = new byte[length];
        int last = length - 1;
        if (key == null) {
            value = value + position - 1;
        }
        while (true) {
            index++;
            buff[index] = (byte) value;
            position++;
            if (index == last) {
                // intern returns the canonical instance, so repeated decodes of the same arguments
                // share one String object.
                return new String(buff, 0).intern();
            }
            // Each later byte is the previous one plus the next table byte minus 1. The (byte)
            // cast above wraps sums outside -128..127.
            value = key[position] + value - 1;
        }
    }
}
