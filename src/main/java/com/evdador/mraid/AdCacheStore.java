package com.evdador.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evdador.mraid.AdConfig.AdType;

import java.util.Date;

/**
 * Abstraction Class
 * 
 *
 */
abstract class AdCacheStore {
	private static final String AD_CACHING = "cache_pref";
	
	protected static Context context;
	private static boolean isEulaShowing = false;
	
	protected static void setEulaShowing(boolean eulaShowing) {
		isEulaShowing = eulaShowing;
	}
	
	protected static boolean isEulaShowing() {
		return isEulaShowing;
	}
	
	protected static int PLACEMENT_BOTTOM = 12, PLACEMENT_TOP = 10;

			
	protected AdCacheStore(Context c) throws NullPointerException{
		if(c == null){
			throw new NullPointerException(decodeString(108, stringData[44], stringData[17])) ;
		}

		// The field being assigned is static, so each new instance replaces the context used by
		// every instance and by the static helpers that read it.
		this.context = c;
	}

	
	
	/***
	 * this is to check if the SDK is enabled or not
	 */
	public static boolean isSDKEnabled(Context c) {
		boolean isEnabled = false;
		try
		{
			SharedPreferences sharedPreferences = c.getSharedPreferences(decodeString(stringKey & 0x1f7, stringData[12], stringKey & 0xbd),Context.MODE_PRIVATE);	
			if(sharedPreferences!=null && !sharedPreferences.equals(null))
			{
				if(sharedPreferences.contains(decodeString(stringKey & 0x1d, stringData[3], stringData[3] - 2)))
				{
					// Reached only when the key exists; an absent key or any exception leaves the
					// result false.
					isEnabled=sharedPreferences.getBoolean(decodeString(stringKey & 0x1d, stringData[3], stringData[3] - 2),false);
				}
			}
		}
		catch (Exception e)
		{
			Logger.warnWithThrowable(decodeString(293, stringData[15], stringData[18]), e);
		}
		return isEnabled;
	}
	
	
	/***
	 * default is enabled on init
	 */
	protected static void enableSDK(Context c) {	
		SharedPreferences sharedPreferences = c.getSharedPreferences(decodeString(stringKey & 0x1f7, stringData[12], stringKey & 0xbd),Context.MODE_PRIVATE);	
		// An existing value is left as it is, so a user's explicit disable survives later init
		// calls; only a first run writes true.
		if(sharedPreferences!=null && sharedPreferences.contains(decodeString(stringKey & 0x1d, stringData[3], stringData[3] - 2))){
			//do not override this flag on init
		}
		else{
			enableSDK(c, true);
		}
	}
	
	
	/***
	 * Use this method for users to enable/disable SDK
	 */
	public static void enableSDK(Context c,boolean isEnabled) {
		try
		{
			SharedPreferences.Editor editor = c.getSharedPreferences(decodeString(stringKey & 0x1f7, stringData[12], stringKey & 0xbd),Context.MODE_PRIVATE).edit();
			editor.putBoolean(decodeString(stringKey & 0x1d, stringData[3], stringData[3] - 2), isEnabled);
			// commit writes synchronously and returns whether it succeeded; that result is not
			// checked here.
			editor.commit();		
			Logger.info(decodeString(310, stringKey & 0x1c, (stringKey & 0x1c) + 1) + isEnabled);	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	protected boolean saveJson(AdType type, String json) throws Exception{
		SharedPreferences sharedpreferences = context.getSharedPreferences(decodeString(stringData[144], stringData[3], -stringData[375]), Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();

		editor.putString(type.toString(), json);

		// 600 * 12 * 1000 = 7,200,000 ms, so cached JSON expires two hours after it is saved; the
		// product fits in an int before it is widened to long.
		long expirymilliseconds = (600*12) * 1000 + System.currentTimeMillis();
		editor.putLong(decodeString(stringData[47], -stringData[152], stringKey & 0xbe)+type, expirymilliseconds);

		return editor.commit();
	}
	
	
	/**
	 * There are two things to cache- the video file's path and the VAST document.
	 * 
	 * @param vastXml
	 * @param videoPath
	 * @return
	 * @throws Exception
	 */
	protected boolean saveVideoJson(String vastXml, String videoPath)
			throws Exception {
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				decodeString(stringData[144], stringData[3], -stringData[375]), Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();

		editor.putString(AdType.video.toString(), vastXml);
		editor.putString(
				decodeString(147, stringData[12] - 1, (stringData[12] - 1) | 0x20), videoPath);

		// Same two-hour expiry as saveJson, stored under the video type so isAdAvailable checks it
		// the same way.
		long expirymilliseconds = (600 * 12) * 1000
				+ System.currentTimeMillis();
		editor.putLong(decodeString(stringData[47], -stringData[152], stringKey & 0xbe) + AdType.video,
				expirymilliseconds);

		return editor.commit();
	}
	
	
	/**
	 * Return the cached JSON 
	 * 
	 * @param type
	 * @return
	 * @throws NullPointerException
	 */
	protected String getJson(AdType type) throws NullPointerException {
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				decodeString(stringData[144], stringData[3], -stringData[375]), Context.MODE_PRIVATE);

		// Returns null when nothing has been cached for this type.
		return sharedpreferences.getString(type.toString(), null);
	}
	
	
	/**
	 * Get both the VAST document and the video file path in a string array
	 * {@link AdType#video}
	 * 
	 * @return String Array
	 * @throws Exception
	 */
	protected String[] getVideoAdJson() throws Exception {
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				decodeString(stringData[144], stringData[3], -stringData[375]), Context.MODE_PRIVATE);
		String[] strArr = new String[2];
		// The document and the path are read independently, so either element may be null on its
		// own.
		strArr[0] = sharedpreferences.getString(AdType.video.toString(), null);
		strArr[1] = sharedpreferences.getString(
				decodeString(147, stringData[12] - 1, (stringData[12] - 1) | 0x20), null);
		return strArr;
	}
	
	
	/**
	 * Deletes the cached Json and its expiry time for the given type
	 * 
	 * @param type
	 * @throws Exception
	 */
	protected void deleteJson(AdType type) throws Exception {
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				decodeString(stringData[144], stringData[3], -stringData[375]), Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		editor.remove(type.toString());
		editor.remove(decodeString(stringData[47], -stringData[152], stringKey & 0xbe)+type.toString());
		// The commit runs as an argument to append, so this statement is what saves both removals;
		// the text it builds is discarded.
		new StringBuilder().append(decodeString(stringData[15], -stringData[255], -stringData[6])).append(type)
				.append(decodeString(175, -stringData[49], stringData[15])).append(editor.commit());
		Logger.noop();
	}
	
	
	/**
	 * Deletes previously saved video part of json
	 * 
	 * @throws Exception
	 */
	protected void deleteVideoJson() throws Exception {
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				decodeString(stringData[144], stringData[3], -stringData[375]), Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		// Removes the document, the path and the expiry together, so a later check cannot find a
		// path without its document.
		editor.remove(AdType.video.toString());
		editor.remove(decodeString(147, stringData[12] - 1, (stringData[12] - 1) | 0x20));
		editor.remove(decodeString(stringData[47], -stringData[152], stringKey & 0xbe)+AdType.video.toString());
		editor.commit();
	}
	
	protected void setSmartWallAd(boolean isSmartWallAd) throws NullPointerException{
		SharedPreferences sharedpreferences = context.getSharedPreferences(decodeString(stringData[144], stringData[3], -stringData[375]), Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		editor.putBoolean(decodeString(393, stringKey & 0x1c, (stringKey & 0x1c) | 0x22), isSmartWallAd);
		editor.commit();
	}
	
	protected boolean isSmartwallAd() throws NullPointerException{
		SharedPreferences sharedpreferences = context.getSharedPreferences(decodeString(stringData[144], stringData[3], -stringData[375]), Context.MODE_PRIVATE);
		return sharedpreferences.getBoolean(decodeString(393, stringKey & 0x1c, (stringKey & 0x1c) | 0x22), false);
	}
	
	/**
	 * A combination of cache expiry as well. Get the preference specific to
	 * Adtype provided.
	 * 
	 * @param type
	 * @return boolean
	 * @throws NullPointerException, Exception
	 */
	protected boolean isAdAvailable(AdType type) throws NullPointerException,
			Exception {
		// With caching off, the method returns before reading or deleting anything, so expired
		// entries stay stored.
		if (!AdConfig.isCachingEnabled()) {
			return false;
		}

		SharedPreferences sp = context.getSharedPreferences(decodeString(stringData[144], stringData[3], -stringData[375]),
				Context.MODE_PRIVATE);
		String json = sp.getString(type.toString(), null);
		// A missing expiry reads as 0, so JSON stored without an expiry counts as already expired.
		Long expirytime = sp.getLong(decodeString(stringData[47], -stringData[152], stringKey & 0xbe)+type, 0);

		// Null or empty JSON only reports unavailable; nothing is deleted in this case.
		if (json == null || json.equals("") ) {
			return false;
		}
		
		// Expiry equal to the current time already counts as expired, and the stale entries are
		// removed before returning false.
		if(expirytime<=System.currentTimeMillis()){
			Logger.warn(decodeString(161, -stringData[255], stringData[17])+type);
			//delete to save space
			switch (type) {
			case video:
				deleteVideoJson();
				break;
			case smartwall:
				// A smartwall payload containing this marker also owns the cached video entries,
				// so both are cleared along with the smartwall flag.
				if(json.contains(decodeString(stringData[29], stringData[7], stringData[39]))){//also clear the cached video json
					deleteJson(type);
					deleteVideoJson();
					setSmartWallAd(false);
				}
				else{
					deleteJson(type);
					setSmartWallAd(false);
				}
				break;
			default:
				deleteJson(type);
				break;
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Stores the next ad call time, 15 seconds from now.
	 * @param context
	 * @throws NullPointerException
	 */
	protected static void setNextAdCallTime(Context context)
			throws NullPointerException {

		SharedPreferences sharedpreferences = context
				.getSharedPreferences(decodeString(36, stringKey & 0x1d, stringData[409]), Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();

		// The next general ad call is allowed 15,000 ms (15 s) from now.
		long expirymilliseconds = 15000L + System.currentTimeMillis();
		editor.putLong(decodeString(stringKey, stringData[12] - 1, stringKey & 0xbd), expirymilliseconds);
		editor.commit();
		Logger.info(decodeString(204, stringData[47], stringData[0])
				+ (new Date(expirymilliseconds)).toString());
	}
	
	/**
	 * determines next ad call time.
	 * 
	 * @param context
	 * @return
	 * @throws NullPointerException
	 */
	protected static long getNextAdCallTime(Context context)
			throws NullPointerException {

		SharedPreferences sharedpreferences = context
				.getSharedPreferences(decodeString(36, stringKey & 0x1d, stringData[409]), Context.MODE_PRIVATE);
		return sharedpreferences.getLong(decodeString(stringKey, stringData[12] - 1, stringKey & 0xbd), 0);
	}
	
	
	/***
	 * The default time for VIDEO AD CALL is 30sec..
	 */
	protected void setNextVideoAdCall() throws NullPointerException {

		SharedPreferences sharedpreferences = context.getSharedPreferences(
				decodeString(257, stringKey & 0x1c, (stringKey & 0x1c) | 0x24), Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();

		// Video calls wait 30,000 ms (30 s), twice the general interval.
		long expirymilliseconds = 30000 + System.currentTimeMillis();
		editor.putLong(decodeString(stringKey, stringData[12] - 1, stringKey & 0xbd), expirymilliseconds);
		new StringBuilder().append(decodeString(231, stringData[17], stringData[0]))
				.append((new Date(expirymilliseconds)).toString());
		Logger.noop();
		editor.commit();
	}
	
	
	/**
	 * default time is 30 sec
	 * 
	 * @param context
	 * @return
	 * @throws NullPointerException
	 */
	protected long getNextVideoAdCallTime(Context context)
			throws NullPointerException {

		// Reads through the context passed in, not the static field set by the constructor.
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				decodeString(257, stringKey & 0x1c, (stringKey & 0x1c) | 0x24), Context.MODE_PRIVATE);

		return sharedpreferences.getLong(decodeString(stringKey, stringData[12] - 1, stringKey & 0xbd), 0);
	}
	
	
	/**
	 * Records acceptance together with the current advertising id and limit-ad-tracking flag;
	 * canShowEula and isEulaAccepted compare that id later.
	 */
	protected static void setOptinDialogPref(Context context) throws NullPointerException{
		SharedPreferences sharedpreferences = context.getSharedPreferences(decodeString(stringKey & 0xbc, (stringKey & 0xbc) >>> 1, -stringData[289]), Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		editor.putBoolean(decodeString(381, 25, stringData[89]), true);
		editor.putString(decodeString(298, -stringData[317], 39), DeviceInfo.getAdvertisingId());
		editor.putBoolean(decodeString(174, stringData[7], stringData[7] | 7), DeviceInfo.isLimitAdTracking());
		editor.commit();
	}
	
	/***
	 * returns if dialog can be shown
	 * it is not shown if the device limits ad tracking, the saved flag is set,
	 * or the stored next call time has not passed yet.
	 * otherwise it is shown if it has not been accepted before, or if the
	 * advertising id it was accepted for differs from the current one
	 * @param context
	 * @return
	 * @throws NullPointerException
	 */
	protected static boolean canShowEula(Context context) throws NullPointerException{
		// Order matters: limited ad tracking, the saved flag, and an unexpired next-call time each
		// block the dialog before acceptance is looked at.
		SharedPreferences sharedpreferences = context.getSharedPreferences(decodeString(stringKey & 0xbc, (stringKey & 0xbc) >>> 1, -stringData[289]), Context.MODE_PRIVATE);
		
		String storedAdvertisingId = sharedpreferences.getString(decodeString(298, -stringData[317], 39), "");
		Boolean savedFlag = DeviceInfo.getSavedFlag(context);
		// A missing value reads as 0, which never blocks the dialog.
		long nextCall = sharedpreferences.getLong(decodeString(-stringData[353], -stringData[353] >>> 1, stringData[409]), 0);
		if(DeviceInfo.isLimitAdTracking()){
			Logger.warn(decodeString(334, stringData[4], -stringData[50]));
		}
		else if(savedFlag!=null && savedFlag){
			Logger.warn(decodeString(245, -stringData[255], stringData[105]));
		}
		else if(System.currentTimeMillis()<nextCall){
			Logger.warn(decodeString(370, stringData[25] - 1, stringData[0]));
		}
		else if(!sharedpreferences.getBoolean(decodeString(381, 25, stringData[89]), false)){
			return true;
		}
		else if(storedAdvertisingId!=null && !storedAdvertisingId.isEmpty() && DeviceInfo.getAdvertisingId()!=null && !DeviceInfo.getAdvertisingId().isEmpty() &&  !storedAdvertisingId.equals(DeviceInfo.getAdvertisingId())){
			Logger.warn(decodeString(348, -stringData[255], stringData[47]));
			return true;
		}
		return false;
	}
	
	
	protected static boolean isEulaAccepted(Context context){
		boolean isEula = false;
		SharedPreferences sharedpreferences = context.getSharedPreferences(decodeString(stringKey & 0xbc, (stringKey & 0xbc) >>> 1, -stringData[289]), Context.MODE_PRIVATE);
		
		String storedAdvertisingId = sharedpreferences.getString(decodeString(298, -stringData[317], 39), "");
		Boolean savedFlag = DeviceInfo.getSavedFlag(context);
		
		// Returns false, rather than the stored acceptance, while the device limits ad tracking,
		// the saved flag is set, or the advertising id changed.
		if(DeviceInfo.isLimitAdTracking()){
			Logger.warn(decodeString(334, stringData[4], -stringData[50]));
		}
		else if(savedFlag!=null && savedFlag){
			Logger.warn(decodeString(245, -stringData[255], stringData[105]));
		}
		else if(storedAdvertisingId!=null && !storedAdvertisingId.isEmpty() && DeviceInfo.getAdvertisingId()!=null && !DeviceInfo.getAdvertisingId().isEmpty() &&  !storedAdvertisingId.equals(DeviceInfo.getAdvertisingId())){
			Logger.warn(decodeString(348, -stringData[255], stringData[47]));
			
		}
		else{
			isEula = sharedpreferences.getBoolean(decodeString(381, 25, stringData[89]), false);
		}
		
		return isEula;
	}
	
	/**
	 * Reads the stored acceptance alone, without the advertising id and flag checks
	 * isEulaAccepted applies.
	 */
	protected static boolean wasEulaAccepted(Context context){
		SharedPreferences sharedpreferences = context.getSharedPreferences(decodeString(stringKey & 0xbc, (stringKey & 0xbc) >>> 1, -stringData[289]), Context.MODE_PRIVATE);
		return sharedpreferences.getBoolean(decodeString(381, 25, stringData[89]), false);
	}
	
	
	protected boolean setNext360AdCallTime(){

		boolean wasSuccessful = false;
		
		try
		{
			if(context!=null)
			{
				SharedPreferences sharedpreferences = context.getSharedPreferences(decodeString(139, stringData[0], stringData[0] << 1), Context.MODE_PRIVATE);
				Editor editor = sharedpreferences.edit();

				// 360 banner calls wait 10,000 ms (10 s).
				long expirymilliseconds = 10000L + System.currentTimeMillis();
				editor.putLong(decodeString(170, stringData[3], stringData[3] - 2), expirymilliseconds);
				// Any exception, a null context or a failed commit all leave the result false.
				wasSuccessful = editor.commit();
				Logger.info(decodeString(stringData[51] - 1, stringData[47], stringData[0]) + (new Date(expirymilliseconds)).toString());
			}
			
		}
		catch(Exception e){}
		
		return wasSuccessful;
	}
	
	protected long getNext360AdCallTime(){

		long ret = 0;
		
		if(context!=null)
		{
			SharedPreferences sharedpreferences = context.getSharedPreferences(decodeString(139, stringData[0], stringData[0] << 1), Context.MODE_PRIVATE);
			if(sharedpreferences!=null)
			{
				// Returns 0 when no context is set or nothing was stored, which is earlier than
				// any current time.
				ret = sharedpreferences.getLong(decodeString(170, stringData[3], stringData[3] - 2), 0);
			}
		
		}
		
		return ret;
	}
		
	
	/**
	 * 
	 * @param type
	 * @param listener
	 * @throws Exception
	 */
	public abstract void showCachedAd(AdType type, AdListener listener)
			throws Exception;
	
	/**
	 * Parses the ad JSON
	 */
	protected abstract void parseAdJson(String json);
	
	
	/*
	 * Start InterstitialAd
	 * @param type
	 * @param listener
	 */
	public abstract void startInterstitialAd(AdType type, AdListener listener);
	
	
	/*
	 * Start IconAd
	 */
	public abstract void startIconAd();
	
	
	/*
	 * Start PushAd
	 */
	public abstract void startPushAd();
	
	
	/*
	 * Start 360BannerAd
	 * @param activity
	 * @param listener
	 */
	public abstract void start360BannerAd(Activity activity,AdListener listener);
	
	
	/*
	 * Remove 360BannerAd
	 * @param activity
	 * @param listener
	 */
	public abstract void remove360BannerAd(Activity activity,AdListener listener);
	
	
	/**
	 * Builds a string of 37 - lengthKey bytes: the first byte is the low 8 bits of valueKey + 58,
	 * and each next byte subtracts the table entry after index 396 - indexKey. lengthKey must stay
	 * below 37: at 37 the array is empty and the first store throws, above it the allocation
	 * throws.
	 */
	private static String decodeString(int indexKey, int lengthKey, int valueKey) {
		byte[] data = stringData;
		int index = 396 - indexKey;
		int value = valueKey + 58;
		int length = 37 - lengthKey;
		byte[] result = new byte[length];
		int pos = 0;
		if (data == null) {
			value += -index;
		}
		while (true) {
			int next = pos + 1;
			result[pos] = (byte) value;
			index++;
			if (next == length) {
				// The zero high byte maps each byte to the char 0 to 255. Interning makes repeated
				// calls with the same arguments return the same instance.
				return new String(result, 0).intern();
			}
			value += -data[index];
			pos = next;
		}
	}

	private static final byte[] stringData = new byte[] {20, -97, -110, 27, 12, -1, -10, 32, -26, 12, -17, -2, 29, -10, -11, 0, -16, 9, 11,
	32, -34, 0, -2, -11, -4, 15, 1, -23, -19, 4, 84, -69, -16, 9, 11, 65, -67, -5, 3, 2, -8, 75, -69, -9, 13,
	-1, -10, 7, 1, -35, -18, 86, -73, 5, 68, -67, -5, 7, -13, 7, 2, 1, 54, -29, -4, 4, -11, 84, -65, -3, 68,
	-84, 2, 17, -2, -8, 2, -5, 7, 71, -69, -9, 13, -1, -10, 7, 1, 15, -7, 43, -69, -9, 13, -1, -10, 7, 1, 42,
	26, -3, -18, 23, -10, 5, -51, 21, -2, -11, -4, 11, -6, 1, 78, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1,
	-3, 7, 69, -69, -9, 13, -1, -10, 3, -5, 7, 71, -83, 15, -7, 13, 5, -1, -10, 16, -2, -3, 5, -4, 2, -11, 0,
	-33, -4, 84, -79, -6, 1, 84, -69, -9, 13, -1, -10, 7, 1, -23, -19, 4, 84, -54, -19, 5, -1, -10, 79, -65, -3,
	68, -65, -3, 68, -67, 2, -11, 0, 76, -84, 11, -4, 8, 43, 26, -23, -19, 4, 84, -51, -26, 12, -17, -2, 84,
	-55, -10, -11, 0, 76, -65, -3, 68, -67, 2, -11, 0, 76, -84, 11, -4, 8, 43, 26, 26, -3, -11, -1, -4, -1, 19,
	-17, -2, -11, 11, 11, -4, 8, -30, -2, -5, 3, 69, -69, -19, 8, 7, -9, 13, 1, 42, 26, 13, 5, -1, -10, 16, -22,
	3, 6, 1, -13, 0, 9, -13, 63, -3, 6, -47, -2, -3, 5, -4, 2, -11, 0, -1, 19, -17, -2, 32, -21, -4, 8, 15, -7,
	27, -34, 13, -1, -13, -44, 1, -6, 15, -19, 4, 84, -67, 2, -13, 78, -78, -1, -5, 84, -66, -3, 69, -78, -7, 9,
	0, 62, -23, -19, 4, 84, -34, -31, -13, 0, 9, -13, 82, -19, -3, 6, 16, -65, -3, 68, -67, 2, -11, 0, 76, -84,
	11, -4, 8, 43, 26, -3, -9, -1, -1, 32, -21, -4, 8, 9, -19, 4, 47, -48, 9, 11, 30, -37, 3, 2, -8, 9, -19, 4,
	21, -2, -3, 5, -4, 2, -11, 0, 15, -7, 6, -41, 13, -1, -10, 7, 1, 2, -2, -5, 3, 6, -17, -2, 13, -1, 11, -4,
	8, -26, 21, -18, -1, -33, -7, 7, -15, 11, -5, 7, 71, -74, -9, 4, 1, 52, 26};
	private static int stringKey = 0x7b;
	
}
