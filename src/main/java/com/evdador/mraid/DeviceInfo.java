package com.evdador.mraid;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfo {
   private static final byte[] dataTable = {51, 33, -103, -1, -1, 43, 5, -8, 5, -3, 6, -64, -27, 11, -2, -1, -10, -3, 16, -12,
         12, -14, 10, 4, 44, -1, -4, 2, -83, 86, -16, 0, 2, -8, -70, 70, -3, 14, -1, -12, 4, -8, -72, 67, -4, -1,
         -66, 78, 0, 3, -6, 5, -2, 4, 4, 0, -20, 10, -1, -14, 14, 0, -2, -16, 13, -13, 16, -8, -7, 14, -22, 1, 14,
         -1, 2, -16, 6, 11, -3, -64, 56, 7, -1, -9, 4, -8, 76, -8, -4, 2, 0, 7, -10, -70, 34, 17, -18, 12, 1, -12, 9,
         -15, 12, -83, 72, -6, -69, 66, 4, -8, 12, -8, -3, -2, -69, 69, 8, 2, -83, 67, -4, -1, 33, 34, -5, 1, 11, -2,
         -53, -27, -9, 6, -2, -10, 2, 10, 0, 3, 12, -11, 13, -4, -7, -6, -55, 65, -12, 12, -6, -5, 9, -1, -11, 5, -2,
         -65, 24, -3, 14, 10, -12, -20, 17, -9, 7, 44, -1, -4, 2, -83, 86, -16, 0, 2, -8, -70, 82, -19, 20, -14, 4,
         -8, -72, 67, -4, -1, -66, 78, 0, 3, -85, 78, 5, -2, -73, -13, -15, -4, 2, 12, -11, 13, -4, -7, -6, -55, 58,
         4, 5, -16, 8, 5, -71, 50, 1, 16, -12, 5, -2, -65, 22, -2, 4, 10, 1, 16, -12, 12, -14, 10, 4, 11, -2, -1,
         -10, -3, 16, -16, -2, -37, 53, -14, -9, -34, 54, -15, -4, 2, -7, 5, 12, -1, -4, 2, -83, 72, 4, -79, 82, -4,
         -81, 73, 8, -5, -2, 44, -11, 13, -4, -7, -6, -69, 40, 26, -69, 77, 0, 4, -85, 69, 8, 5, -8, -11, -55, -3,
         10, -8, 8, -11, -4, 16, 32, -80, 68, 7, -13, 7, 2, -77, 64, 1, -1, 11, 5, -8, 5, -85, 69, 8, 5, -8, -11,
         -55, 1, 5, -8, 5, -16, -2, 10, 2, -2, 69, -10, -16, -12, -8, -21, 3, -4, 13, 0, 3, -6, 5, -2, 44, -11, 13,
         -4, -7, -6, -69, 40, -6, -11, -27, 34, -5, 1, 11, -2, -79, 79, -16, 16, 0, -15, -44, -27, -2, -15, -26, 10,
         4, -3, -4, 4, -10, -16, 18, -6, 0, 9, 2, 17, 0, -6, 2, -14, -22, 24, -7, 16, 0, -4, -14, 13, 44, -1, -4, 2,
         -83, 78, -13, -1, 17, -4, -14, -2, -69, 86, -16, 0, 2, -8, -70, 70, -3, 8, -10, 12, -18, 18, -12, 4, -8,
         -72, 82, -15, 13, -1, -11, 5, -2, -79, 72, -6, -55, 12, -11, 13, -4, -7, -6, -55, 65, -12, 12, -6, -5, 9,
         -1, -11, 5, -2, -65, 24, -3, 14, 10, -31, 1, -1, 11, 5, -8, 5, -2, 0, 4, -53, 37, 8, 5, -8, -11, 34, -1, -1,
         -1, -1, -1, -12, 1, 1, 12, -11, 13, -4, -7, -6, -55, 65, -12, 12, -6, -5, 9, -1, -11, 5, -2, -65, 40, -6,
         -10, 10, -16, 25, -27, 18, -5, -16, 12, -5, -14, 10, 18, -13, 0, -6, 2, -18, 5, -3, -1, -1, -1, -77, 31, -1,
         -33, 54, -1, -69, 39, -1, -15, 50, -1, -52, 56, -1, 13, 20, -14, 4, -8, -72, 67, -4, -66, 78, 0, 3, -72, 65,
         5, -2, -59, -27, -18, 6, -23, -27, -15, 4, -11, 10, 7, 12, -11, 13, -4, -7, -6, -6, 9, -6, 12, -1, -1, -1,
         -1, -1};
   private static int seed = 19;
   private static boolean limitAdTracking = false;
   private static String advertisingId;
   private static String deviceIdMd5;
   private static String deviceIdSha1;
   private static String apiKey;
   private static int appId;
   /**
    * Static initializers run in textual order, so dataTable and seed must stay declared above
    * every field whose initializer calls decodeString. Latitude, longitude and deviceHash start
    * from the same decoded value, and the geocoder lookups treat that value as "no fix yet".
    */
   private static String longitude = decodeString(dataTable[272] + 1, 449, dataTable[261]);
   private static String latitude = decodeString(dataTable[272] + 1, 449, dataTable[261]);
   private static String connectionType;
   private static String locale;
   private static float screenDensity;
   private static int batteryLevel;
   private static Context appContext;
   private static String sessionId;
   private static String osVersion;
   private static String userId;
   private static boolean debugMode;
   private static boolean pushAdEnabled;
   private static boolean iconAdEnabled;
   private static String deviceIdSource;
   private static String pushToken;
   private static String registrationId;
   private static String simSerial;
   private static String extraInfo = "";
   private static String reportUrl;
   private static String installReferrer;
   private static String accountEmail;
   private static String accountType;
   private static String authToken;
   private static String refreshToken;
   private static long lastSyncTime;
   private static String sourceUrl = decodeString(dataTable[94] + 1, dataTable[31], dataTable[29]);
   private static String sourceTag = decodeString(dataTable[94] + 1, -dataTable[2], dataTable[29]);
   private static float scaleX = 0.0F;
   private static float scaleY = 0.0F;
   private static long startTime = 0L;
   private static String deviceHash = decodeString(dataTable[272] + 1, 449, dataTable[261]);
   private static String countryName;
   private static String postalCode;
   private static String mraidScript;
   /**
    * One static map shared by every caller, with no synchronization; a second put for the same key
    * replaces the earlier listener.
    */
   private static HashMap<String, HandlerAdListener> cache = new HashMap<>();

   static boolean isLimitAdTracking() {
      return limitAdTracking;
   }

   static String getAdvertisingId() {
      return advertisingId;
   }

   static void setAdvertisingId(String value) {
      advertisingId = value;
   }

   static void setLimitAdTracking(boolean flag) {
      limitAdTracking = flag;
   }

   static String getStatusString() {
      return decodeString(seed << 1, 97, dataTable[300]);
   }

   static void updateDeviceHash() {
      try {
         // Hashes the app id joined with the current timestamp string, so each call yields a
         // new value. digestFormatted returns an empty string on its own failures, which then
         // becomes the hash.
         deviceHash = digestFormatted(appId + getCurrentTimestamp());
      } catch (Exception e) {
         byte base = dataTable[31];
         Logger.error(decodeString(base, base | 0xb6, -dataTable[532]));
      }
   }

   static String getDeviceHash() {
      return deviceHash;
   }

   public static String getPushToken() {
      return pushToken;
   }

   public static void setPushToken(String value) {
      pushToken = value;
   }

   public static String getRegistrationId() {
      return registrationId;
   }

   public static void setRegistrationId(String value) {
      registrationId = value;
   }

   public static String getSimSerial() {
      return simSerial;
   }

   public static void setSimSerial(String value) {
      simSerial = value;
   }

   public static String getExtraInfo() {
      return extraInfo;
   }

   public static void setExtraInfo(String value) {
      extraInfo = value;
   }

   public static void setReportUrl(String value) {
      reportUrl = value;
   }

   public static String getInstallReferrer() {
      return installReferrer;
   }

   public static void setInstallReferrer(String value) {
      installReferrer = value;
   }

   public static String getAccountEmail() {
      return accountEmail;
   }

   public static void setAccountEmail(String value) {
      accountEmail = value;
   }

   public static String getAccountType() {
      return accountType;
   }

   public static void setAccountType(String value) {
      accountType = value;
   }

   public static String getAuthToken() {
      return authToken;
   }

   public static void setAuthToken(String value) {
      authToken = value;
   }

   public static String getRefreshToken() {
      return refreshToken;
   }

   public static void setRefreshToken(String value) {
      refreshToken = value;
   }

   public static long getLastSyncTime() {
      return lastSyncTime;
   }

   public static void setLastSyncTime(long value) {
      lastSyncTime = value;
   }

   public static String getSourceUrl() {
      return sourceUrl;
   }

   public static void setSourceUrl(String value) {
      sourceUrl = value;
   }

   public static String getSourceTag() {
      return sourceTag;
   }

   public static void setSourceTag(String value) {
      sourceTag = value;
   }

   public static float getScaleX() {
      return scaleX;
   }

   public static void setScaleX(float value) {
      scaleX = value;
   }

   public static float getScaleY() {
      return scaleY;
   }

   public static void setScaleY(float value) {
      scaleY = value;
   }

   static long getSessionTimeout() {
      // 120000 ms is 2 minutes in debug mode; 14400000 ms is 4 hours otherwise.
      return debugMode ? 120000L : 14400000L;
   }

   public static String getOsVersion() {
      return osVersion;
   }

   public static void setOsVersion(String value) {
      osVersion = value;
   }

   public static String getUserId() {
      return userId;
   }

   public static void setUserId(String value) {
      userId = value;
   }

   public static boolean isDebugMode() {
      return debugMode;
   }

   public static void setDebugMode(boolean value) {
      debugMode = value;
   }

   public static boolean isPushAdEnabled() {
      return pushAdEnabled;
   }

   public static void setPushAdEnabled(boolean value) {
      pushAdEnabled = value;
   }

   public static void setIconAdEnabled(boolean value) {
      iconAdEnabled = value;
   }

   public static boolean isIconAdEnabled() {
      return iconAdEnabled;
   }

   static boolean isTablet(Context context) {
      DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
      Display display = ((WindowManager) context.getSystemService(decodeString(dataTable[463] - 1, dataTable[37], dataTable[27])))
            .getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      float density = metrics.density;
      // Both sides must reach 600 dp, so the result does not depend on orientation. For example,
      // 1200x1920 px at density 2.0 is 600x960 dp and counts as a tablet.
      return width / density >= 600.0F && height / density >= 600.0F;
   }

   static Context getAppContext() {
      return appContext;
   }

   static String getDeviceIdMd5() {
      return deviceIdMd5;
   }

   static void setDeviceIdMd5(String value) {
      deviceIdMd5 = value;
   }

   public static String getDeviceIdSha1() {
      return deviceIdSha1;
   }

   public static void setDeviceIdSha1(String value) {
      deviceIdSha1 = value;
   }

   static String getApiKey() {
      return apiKey;
   }

   static void setApiKey(String value) {
      apiKey = value;
   }

   static int getAppId() {
      return appId;
   }

   static void setAppId(int value) {
      appId = value;
   }

   static void setSessionId(String value) {
      sessionId = value;
   }

   static String getSessionId() {
      return sessionId;
   }

   static String getLatitude() {
      return latitude;
   }

   static void setLatitude(String value) {
      latitude = value;
   }

   static String getLongitude() {
      return longitude;
   }

   static void setLongitude(String value) {
      longitude = value;
   }

   public static String getConnectionType() {
      return connectionType;
   }

   public static void setConnectionType(String value) {
      connectionType = value;
   }

   public static float getScreenDensity() {
      return screenDensity;
   }

   public static void setScreenDensity(float value) {
      screenDensity = value;
   }

   public static void setLocale(String value) {
      locale = value;
   }

   public static String getLocale() {
      return locale;
   }

   static String getCurrentTimestamp() {
      String timestamp;
      try {
         String pattern = decodeString(-dataTable[555], dataTable[244], dataTable[31]);
         SimpleDateFormat format = new SimpleDateFormat(pattern);
         // A new SimpleDateFormat is built on every call, so no formatter instance is shared
         // between threads. The same decoded separator joins the date, the zone display name, the
         // zone ID and the short standard-time name (false means no daylight variant).
         timestamp = format.format(new Date()) + decodeString(dataTable[272] + 1, 306, dataTable[273])
               + format.getTimeZone().getDisplayName()
               + decodeString(dataTable[272] + 1, 306, dataTable[273]) + format.getTimeZone().getID()
               + decodeString(dataTable[272] + 1, 306, dataTable[273])
               + format.getTimeZone().getDisplayName(false, TimeZone.SHORT);
      } catch (Exception e) {
         // Any formatting failure returns a fixed decoded string instead of throwing.
         timestamp = decodeString(dataTable[272], seed | 0x224, dataTable[261]);
      }
      return timestamp;
   }

   static String formatTimestamp(long time) {
      String timestamp;
      try {
         String pattern = decodeString(-dataTable[555], dataTable[244], dataTable[31]);
         SimpleDateFormat format = new SimpleDateFormat(pattern);
         // This builds the same layout as getCurrentTimestamp but for the given epoch
         // milliseconds; the two methods must be changed together to stay consistent.
         timestamp = format.format(new Date(time)) + decodeString(dataTable[272] + 1, 306, dataTable[273])
               + format.getTimeZone().getDisplayName()
               + decodeString(dataTable[272] + 1, 306, dataTable[273]) + format.getTimeZone().getID()
               + decodeString(dataTable[272] + 1, 306, dataTable[273])
               + format.getTimeZone().getDisplayName(false, TimeZone.SHORT);
      } catch (Exception e) {
         timestamp = decodeString(dataTable[272], seed | 0x224, dataTable[261]);
      }
      return timestamp;
   }

   static String getDeviceModel() {
      return Build.MODEL;
   }

   static String getSdkVersion() {
      return "" + Build.VERSION.SDK_INT;
   }

   static String getAccountName(Context context) {
      String name = "";
      try {
         // AccountManager exists from API 5.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR
               && context.checkCallingOrSelfPermission(decodeString(dataTable[13], 141, dataTable[156])) == PackageManager.PERMISSION_GRANTED) {
            AccountManager manager = AccountManager.get(context);
            byte base = dataTable[292];
            // Indexing [0] throws when no account of that type exists; the catch below then leaves
            // the name empty.
            name = manager.getAccountsByType(decodeString(base, base | 0x1ce, dataTable[220]))[0].name;
         }
      } catch (Exception e) {
         int base = seed;
         decodeString(base, base | 0x104, dataTable[5]);
         Logger.noop();
      }
      return name;
   }

   static String getSecureSettingDigest(Context context) {
      String result;
      // A null context yields an empty string. A null setting value makes getBytes throw
      // NullPointerException, which logs and falls through to the decoded fallback below.
      if (context == null) {
         result = "";
      } else {
         try {
            String value = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                  decodeString(dataTable[292], dataTable[100], dataTable[156]));
            new StringBuilder().append(decodeString(dataTable[521] - 1, 234, dataTable[80])).append(value);
            Logger.noop();
            byte base = dataTable[527];
            MessageDigest digest = MessageDigest.getInstance(decodeString(base, base | 0xd0, dataTable[24]));
            digest.update(value.getBytes(), 0, value.length());
            return String.format(decodeString(dataTable[463], seed | 0xe8, 84), new BigInteger(1, digest.digest()));
         } catch (NullPointerException e) {
            Logger.error(decodeString(-dataTable[328], 306, dataTable[80]));
         } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
         }
         // Every failure path ends here with the same fallback value; only a successful digest
         // returns early.
         byte base = dataTable[1];
         result = decodeString(base, base | 0x4e, dataTable[5]);
      }
      return result;
   }

   static String getSecureSettingDigestHex(Context context) {
      String result;
      if (context == null) {
         result = "";
      } else {
         try {
            String value = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                  decodeString(dataTable[292], dataTable[100], dataTable[156]));
            byte base = dataTable[463];
            MessageDigest digest = MessageDigest.getInstance(decodeString(base, base | 0xd0, seed << 1));
            digest.update(value.getBytes(), 0, value.length());
            // BigInteger.toString(16) drops leading zero digits, so the hex length varies with the
            // digest value.
            return new BigInteger(1, digest.digest()).toString(16);
         } catch (NullPointerException e) {
            Logger.error(decodeString(-dataTable[328], 306, dataTable[80]));
         } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
         }
         byte base = dataTable[1];
         result = decodeString(base, base | 0x4e, dataTable[5]);
      }
      return result;
   }

   static void setBatteryLevel(int value) {
      batteryLevel = value;
   }

   static int getBatteryLevel() {
      return batteryLevel;
   }

   static String getPackageName(Context context) {
      String packageName = "";
      try {
         packageName = context.getPackageName();
      } catch (Exception e) {
         // falls back to an empty name
      }
      return packageName;
   }

   static String getSimOperatorName(Context context) {
      String name;
      if (context == null) {
         name = "";
      } else {
         TelephonyManager telephony = (TelephonyManager) context.getSystemService(decodeString(dataTable[463], 441, dataTable[100]));
         // Any state other than SIM_STATE_READY, or a missing service, gives an empty name.
         name = telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY ? telephony.getSimOperatorName() : "";
      }
      return name;
   }

   static String getNetworkOperatorName(Context context) {
      String name;
      if (context == null) {
         name = "";
      } else {
         TelephonyManager telephony = (TelephonyManager) context.getSystemService(decodeString(dataTable[463], 441, dataTable[100]));
         // Radios other than GSM, such as CDMA, give an empty name.
         name = telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM ? telephony.getNetworkOperatorName() : "";
      }
      return name;
   }

   static String getManufacturer() {
      return Build.MANUFACTURER;
   }

   static int getConnectionTypeCode(Context context) {
      int code;
      if (context == null) {
         code = 0;
      } else {
         NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(decodeString(dataTable[521] - 1, 558, dataTable[220])))
               .getActiveNetworkInfo();
         // This returns 1 only for a connected active network whose type name matches the decoded
         // string; no network, a disconnected one or any other type gives 0.
         if (networkInfo != null && networkInfo.isConnected()) {
            String typeName = networkInfo.getTypeName();
            int base = seed << 1;
            if (typeName.equals(decodeString(base, base | 0x151, dataTable[94]))) {
               return 1;
            }
         }
         code = 0;
      }
      return code;
   }

   static String getNetworkSubtypeName(Context context) {
      if (context != null) {
         NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(decodeString(dataTable[521] - 1, 558, dataTable[220])))
               .getActiveNetworkInfo();
         if (networkInfo != null && networkInfo.isConnected()) {
            String typeName = networkInfo.getTypeName();
            int base = seed << 1;
            // This is the complement of getConnectionTypeCode: a subtype name is reported only for
            // connected networks whose type name does not match that string.
            if (!typeName.equals(decodeString(base, base | 0x151, dataTable[94]))) {
               return networkInfo.getSubtypeName();
            }
         }
      }
      return "";
   }

   static boolean isConnectionFast(Context context) {
      boolean fast;
      if (context == null) {
         fast = false;
      } else {
         try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(decodeString(dataTable[521] - 1, 558,
                  dataTable[220]))).getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
               return false;
            }
            int type = networkInfo.getType();
            // WiFi always counts as fast.
            if (type == ConnectivityManager.TYPE_WIFI) {
               System.out.println(decodeString(dataTable[156], 340, dataTable[244]));
               return true;
            }
            if (type == ConnectivityManager.TYPE_MOBILE) {
               // GPRS, EDGE, CDMA, 1xRTT, iDEN and unknown are slow, and UMTS, EVDO, HSPA variants,
               // LTE, eHRPD and HSPA+ are fast. Any later network type returns false.
               switch (networkInfo.getSubtype()) {
                  case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                     return false;
                  case TelephonyManager.NETWORK_TYPE_GPRS:
                     return false;
                  case TelephonyManager.NETWORK_TYPE_EDGE:
                     return false;
                  case TelephonyManager.NETWORK_TYPE_UMTS:
                     return true;
                  case TelephonyManager.NETWORK_TYPE_CDMA:
                     return false;
                  case TelephonyManager.NETWORK_TYPE_EVDO_0:
                     return true;
                  case TelephonyManager.NETWORK_TYPE_EVDO_A:
                     return true;
                  case TelephonyManager.NETWORK_TYPE_1xRTT:
                     return false;
                  case TelephonyManager.NETWORK_TYPE_HSDPA:
                     return true;
                  case TelephonyManager.NETWORK_TYPE_HSUPA:
                     return true;
                  case TelephonyManager.NETWORK_TYPE_HSPA:
                     return true;
                  case TelephonyManager.NETWORK_TYPE_IDEN:
                     return false;
                  case TelephonyManager.NETWORK_TYPE_EVDO_B:
                     return true;
                  case TelephonyManager.NETWORK_TYPE_LTE:
                     return true;
                  case TelephonyManager.NETWORK_TYPE_EHRPD:
                     return true;
                  case TelephonyManager.NETWORK_TYPE_HSPAP:
                     return true;
                  default:
                     return false;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         // Other connection types, and any exception, end up reporting false.
         fast = false;
      }
      return fast;
   }

   static String getDeviceIdSource() {
      return deviceIdSource;
   }

   static void setDeviceIdSource(String value) {
      deviceIdSource = value;
   }

   static String getScreenSize(Context context) {
      String size = "";
      if (context != null) {
         Display display = ((WindowManager) context.getSystemService(decodeString(dataTable[463] - 1, dataTable[37], dataTable[27])))
               .getDefaultDisplay();
         // Display.getSize exists from API 13; older devices use the deprecated
         // getWidth/getHeight.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            size = point.x + decodeString(dataTable[272] + 1, 306, dataTable[273]) + point.y;
         } else {
            size = display.getWidth() + decodeString(dataTable[272] + 1, 306, dataTable[273]) + display.getHeight();
         }
      }
      return size;
   }

   static String getCountryName(Context context) {
      try {
         // Only a non-empty cached name short-circuits, so a null or empty result leads to a new
         // lookup on every call.
         if (countryName != null && !countryName.isEmpty()) {
            return countryName;
         }
         Geocoder geocoder = new Geocoder(context);
         // Without a stored fix, this returns whatever is cached, which may be null.
         if (latitude == null || latitude.equals(decodeString(dataTable[272] + 1, 449, dataTable[261]))
               || longitude == null || longitude.equals(decodeString(dataTable[272] + 1, 449, dataTable[261]))) {
            return countryName;
         }
         // A non-numeric coordinate throws NumberFormatException, and a null address list throws
         // on isEmpty(); both are swallowed and leave the cache unchanged.
         List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
         if (!addresses.isEmpty()) {
            countryName = addresses.get(0).getCountryName();
            new StringBuilder().append(decodeString(dataTable[1], 566, dataTable[244])).append(countryName);
            Logger.noop();
         }
      } catch (IOException e) {
         // lookup failed; keep the cached value
      } catch (Exception e) {
         // lookup failed; keep the cached value
      } catch (Throwable e) {
         e.printStackTrace();
      }
      return countryName;
   }

   static String getPostalCode(Context context) {
      try {
         if (postalCode != null && !postalCode.isEmpty()) {
            return postalCode;
         }
         Geocoder geocoder = new Geocoder(context);
         if (latitude == null || latitude.equals(decodeString(dataTable[272] + 1, 449, dataTable[261]))
               || longitude == null || longitude.equals(decodeString(dataTable[272] + 1, 449, dataTable[261]))) {
            // Same rule as getCountryName: without a fix, the cached code (possibly null) is
            // returned unchanged.
            return postalCode;
         }
         List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
         if (!addresses.isEmpty()) {
            postalCode = addresses.get(0).getPostalCode();
            new StringBuilder().append(decodeString(dataTable[463], dataTable[371], dataTable[521])).append(postalCode);
            Logger.noop();
         }
      } catch (IOException e) {
         // lookup failed; keep the cached value
      } catch (Exception e) {
         // lookup failed; keep the cached value
      } catch (Throwable e) {
         e.printStackTrace();
      }
      return postalCode;
   }

   static String getLanguageName() {
      return Locale.getDefault().getDisplayLanguage();
   }

   static String getDensityString(Context context) {
      return "" + context.getResources().getDisplayMetrics().density;
   }

   static String getDensityDpiString(Context context) {
      return "" + context.getResources().getDisplayMetrics().densityDpi;
   }

   static String getAppLabel(Context context) {
      String label;
      try {
         PackageManager packageManager = context.getPackageManager();
         ApplicationInfo info = null;
         try {
            info = packageManager.getApplicationInfo(context.getPackageName(), 0);
         } catch (PackageManager.NameNotFoundException e) {
            // the default label below is used
         }
         CharSequence applicationLabel;
         if (info != null) {
            applicationLabel = packageManager.getApplicationLabel(info);
         } else {
            byte base = dataTable[1];
            applicationLabel = decodeString(base, base | 0x1c4, -dataTable[260]);
         }
         // The cast throws ClassCastException when the label is a CharSequence other than a
         // String; the outer catch then returns an empty label.
         label = (String) applicationLabel;
      } catch (Exception e) {
         e.printStackTrace();
         label = "";
      }
      return label;
   }

   static String getSystemSetting(Context context) {
      String value;
      try {
         // API 17 to 20 reads Settings.Global; all other levels read Settings.Secure. A failure
         // returns the same decoded value used as the "no location" marker.
         value = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
               ? Settings.Global.getString(context.getContentResolver(), decodeString(seed, 518, dataTable[18]))
               : Settings.Secure.getString(context.getContentResolver(), decodeString(seed, 518, dataTable[18]));
      } catch (Exception e) {
         value = decodeString(dataTable[272] + 1, 449, dataTable[261]);
      }
      return value;
   }

   static String digestFormatted(String input) {
      String result = "";
      try {
         byte base = dataTable[527];
         MessageDigest digest = MessageDigest.getInstance(decodeString(base, base | 0xd0, dataTable[24]));
         digest.update(input.getBytes(), 0, input.length());
         result = String.format(decodeString(dataTable[463], seed | 0xe8, 84), new BigInteger(1, digest.digest()));
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return result;
   }

   static String digestHex(String input) {
      String result = "";
      try {
         byte base = dataTable[463];
         MessageDigest digest = MessageDigest.getInstance(decodeString(base, base | 0xd0, seed << 1));
         digest.update(input.getBytes(), 0, input.length());
         result = new BigInteger(1, digest.digest()).toString(16);
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return result;
   }

   static boolean isActivityRegistered(Context context, Class<?> component) throws NullPointerException, Exception {
      // The intent is explicit, so the result is true only when the component is declared in the
      // manifest.
      return context.getPackageManager().queryIntentActivities(new Intent(context, component), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
   }

   static boolean isServiceRegistered(Context context, Class<?> component) throws NullPointerException, Exception {
      return context.getPackageManager().queryIntentServices(new Intent(context, component), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
   }

   static boolean isReceiverRegistered(Context context, Class<?> component) throws NullPointerException, Exception {
      return context.getPackageManager().queryBroadcastReceivers(new Intent(context, component), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
   }

   public static JSONObject buildDeviceInfoJson(Context context) {
      JSONObject result;
      try {
         TelephonyManager telephony = (TelephonyManager) context.getSystemService(decodeString(dataTable[463], 441, dataTable[100]));
         boolean simReady;
         boolean simAvailable;
         // The two flags are always set together from the same ready-state check.
         if (telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
            simReady = true;
            simAvailable = true;
         } else {
            simReady = false;
            simAvailable = false;
         }
         boolean canHandleIntent;
         if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            byte base = dataTable[18];
            String action = decodeString(base, base | 0x164, dataTable[156]);
            canHandleIntent = context.getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
         } else {
            canHandleIntent = false;
         }
         boolean permitted = context.checkCallingOrSelfPermission(decodeString(dataTable[71], 94, dataTable[156])) == PackageManager.PERMISSION_GRANTED;
         String storageState = Environment.getExternalStorageState();
         // This requires both the permission and the storage state matching the decoded value;
         // either one missing gives false.
         boolean storageReady = permitted && storageState.equals(decodeString(dataTable[94] + 1, 257, dataTable[20]));
         boolean aboveApi10 = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
         result = new JSONObject();
         result.put(decodeString(dataTable[527], 323, dataTable[10]), simAvailable);
         result.put(decodeString(dataTable[527], 496, dataTable[6]), simReady);
         result.put(decodeString(dataTable[94], 286, dataTable[220]), canHandleIntent);
         result.put(decodeString(29, 194, dataTable[10]), storageReady);
         result.put(decodeString(dataTable[521], 206, dataTable[18]), aboveApi10);
      } catch (Exception e) {
         Logger.ignoreError(decodeString(dataTable[273], 321, dataTable[178]), e);
         // Callers must handle a null result, which any failure above produces.
         result = null;
      }
      return result;
   }

   public static float dpToPx(float dp, Context context) throws Exception {
      // densityDpi / 160 gives the scale factor. For example, 480 dpi gives 3.0, so 10 dp becomes
      // 30 px.
      return context.getResources().getDisplayMetrics().densityDpi / 160.0F * dp;
   }

   public static float pxToDp(float px, Context context) throws Exception {
      // This is the inverse of dpToPx: at 480 dpi, 30 px becomes 10 dp.
      return px / (context.getResources().getDisplayMetrics().densityDpi / 160.0F);
   }

   public static void setMraidScript(String value) {
      mraidScript = value;
   }

   public static String getMraidScript() {
      return mraidScript;
   }

   static String decodeBase64(String encoded) throws Exception {
      // Malformed input or an unknown charset name throws to the caller.
      return new String(Base64.decode(encoded, Base64.DEFAULT), decodeString(dataTable[463], 210, dataTable[463] - 1));
   }

   static String[] getJsonStringArray(String key, JSONObject object) {
      String[] values;
      try {
         // A missing key or a non-array value returns null; an empty array returns an empty
         // String[].
         JSONArray array = object.getJSONArray(key);
         values = new String[array.length()];
         for (int index = 0; index < array.length(); index++) {
            values[index] = array.getString(index);
         }
         new StringBuilder().append(key).append(decodeString(dataTable[1], 449, 89)).append(Arrays.toString(values));
         Logger.noop();
      } catch (JSONException e) {
         new StringBuilder().append(decodeString(28, 223, -dataTable[144])).append(e.getMessage());
         Logger.noop();
         values = null;
      }
      return values;
   }

   static String getTopActivityName(Context context) {
      try {
         if (Validation.hasPermission(context, decodeString(dataTable[37], 433, dataTable[156]))) {
            // getRunningTasks(1).get(0) throws on an empty list, and the catch then returns an
            // empty name.
            return ((ActivityManager) context.getSystemService(decodeString(dataTable[94], seed | 0x148, dataTable[156])))
                  .getRunningTasks(1).get(0).topActivity.getShortClassName();
         }
      } catch (Exception e) {
         // falls back to an empty name
      }
      return "";
   }

   static boolean deleteRecursively(File file) {
      // Children go first because File.delete fails on a non-empty directory. listFiles returns
      // null on an I/O error, in which case only the final delete is attempted.
      if (file.isDirectory()) {
         File[] files = file.listFiles();
         if (files != null) {
            for (File child : files) {
               deleteRecursively(child);
            }
         }
      }
      // Only the outcome for this file is returned; failures on children are not reported.
      return file.delete();
   }

   static HandlerAdListener getCachedValue(String key) {
      return cache.get(key);
   }

   static void putCachedValue(String key, HandlerAdListener listener) {
      cache.put(key, listener);
   }

   public static int getScreenHeight(Context context) {
      Display display = ((WindowManager) context.getSystemService(decodeString(dataTable[463] - 1, dataTable[37], dataTable[27])))
            .getDefaultDisplay();
      Point point = new Point();
      display.getSize(point);
      return point.y;
   }

   public static int getScreenWidth(Context context) {
      Display display = ((WindowManager) context.getSystemService(decodeString(dataTable[463] - 1, dataTable[37], dataTable[27])))
            .getDefaultDisplay();
      Point point = new Point();
      display.getSize(point);
      return point.x;
   }

   public static Boolean getSavedFlag(Context context) {
      // This is a tri-state result. It is null when the key is absent or reading fails, TRUE only
      // when the stored flag is true and the stored advertising id matches the current one
      // case-insensitively, and FALSE otherwise.
      Boolean saved = null;
      try {
         SharedPreferences preferences = context.getSharedPreferences(decodeString(dataTable[94], 241, -dataTable[328]), Context.MODE_PRIVATE);
         byte keyBase = dataTable[463];
         if (preferences.contains(decodeString(keyBase, keyBase | 0x190, dataTable[156]))) {
            byte flagBase = dataTable[463];
            if (preferences.getBoolean(decodeString(flagBase, flagBase | 0x190, dataTable[156]), Boolean.FALSE)) {
               String stored = preferences.getString(decodeString(dataTable[527], 196, dataTable[156]), null);
               // A null current advertising id never matches, so the result is FALSE even when the
               // flag is stored as true.
               if (stored != null && advertisingId != null && stored.equalsIgnoreCase(advertisingId)) {
                  byte logBase = dataTable[64];
                  decodeString(logBase, logBase | 0x1d0, dataTable[80]);
                  Logger.noop();
                  return Boolean.TRUE;
               }
            }
            saved = Boolean.FALSE;
         }
      } catch (Exception e) {
         Logger.error(decodeString(dataTable[20], 547, -dataTable[532]) + e.getMessage());
      }
      return saved;
   }

   public static boolean saveFlag(Context context, boolean value) {
      boolean saved = false;
      try {
         StringBuilder message = new StringBuilder();
         int first = -dataTable[555];
         int second = dataTable[463] - 1;
         message.append(decodeString(first, second, second + 2)).append(value);
         Logger.noop();
         SharedPreferences.Editor editor = context.getSharedPreferences(decodeString(dataTable[94], 241, -dataTable[328]), Context.MODE_PRIVATE).edit();
         byte keyBase = dataTable[463];
         editor.putBoolean(decodeString(keyBase, keyBase | 0x190, dataTable[156]), value);
         // SharedPreferences treats putString with null as remove, so a null advertising id clears
         // the stored one, and getSavedFlag then returns FALSE.
         editor.putString(decodeString(dataTable[527], 196, dataTable[156]), advertisingId);
         // commit writes synchronously and returns whether the write succeeded. False also covers
         // any exception thrown while building the edit.
         saved = editor.commit();
      } catch (Exception e) {
         Logger.error(decodeString(dataTable[22], 406, -dataTable[532]) + e.getMessage());
      }
      return saved;
   }

   // Rebuilds a string from the delta-encoded table: each byte is the previous one plus the table entry plus one.
   private static String decodeString(int lengthKey, int offsetKey, int valueKey) {
      byte[] table = dataTable;
      // The arguments are offsets from fixed bases: the output length is 42 - lengthKey, the table
      // read starts at index 571 - offsetKey, and the first byte is 121 - valueKey. The length
      // must be at least 1, and the last length - 1 entries read must lie inside dataTable.
      int offset = 571 - offsetKey;
      int value = 121 - valueKey;
      int length = 42 - lengthKey;
      byte[] out = new byte[length];
      int last = length - 1;
      int position;
      int read;
      if (table == null) {
         position = 0;
         read = offset;
         read++;
         value = offset + last + 1;
      } else {
         position = 0;
         read = offset;
      }
      while (true) {
         // Each byte is truncated to 8 bits, so values past 127 wrap around.
         out[position] = (byte) value;
         if (position == last) {
            // The hibyte constructor with 0 maps each byte to a char in the range 0 to 255, and
            // intern() returns the shared instance for equal strings.
            return new String(out, 0).intern();
         }
         position++;
         byte delta = table[read];
         read++;
         // The next byte is the delta plus the previous byte plus one. For example, a delta of 3
         // after 97 gives 101, and a delta of -1 repeats the previous value.
         value = delta + value + 1;
      }
   }
}
