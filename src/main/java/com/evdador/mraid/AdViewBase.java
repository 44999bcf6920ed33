package com.evdador.mraid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * Internal class. Shared methods between View types.
 */
abstract class AdViewBase extends FrameLayout {

	/**
	 * Told once a banner has been drawn (AdView.onBannerLoaded).
	 */
	interface AnimationDrawListener {

		/**
		 * Single callback with no arguments; it carries no event data.
		 */
		void onAnimationDrawn();

	}

	/*
	 * Banner related constant field
	 */
	public static final String BANNER_TYPE_ABSTRACT_SMALL = "ABS";
	public static final String BANNER_TYPE_ABSTRACT_LARGE = "ABL";
	public static final String BANNER_TYPE_RICH_MEDIA = "rich_media";
	public static final String BANNER_TYPE_IN_APP_AD = "inappad";
	public static final String BANNER_TYPE_MEDIUM_RECTANGLE = "medium_rectangle";
	public static final String BANNER_TYPE_VIDEO = "video";
	public static final String ANIMATION_TYPE_LEFT_TO_RIGHT = "left_to_right";
	public static final String ANIMATION_TYPE_TOP_DOWN = "top_down";
	public static final String ANIMATION_TYPE_FADE = "fade";
	public static final String PLACEMENT_TYPE_INLINE = "inline";
	public static final String PLACEMENT_TYPE_INTERSTITIAL = "interstitial";
	/* Banner types */
	protected static final String BANNER_TYPE_TEXT = "text";
	protected static final String BANNER_TYPE_IMAGE = "image";
	/* Banner ad type flag */
	static final String AD_TYPE_BAU = "BAU";
	static final String AD_TYPE_BACC = "BACC";
	static final String AD_TYPE_BACM = "BACM";
	/* INTERNAL USE ONLY ... user tracking events */
	protected static final int EVENT_BANNER_IMPRESSION = 14;
	protected static final int EVENT_BANNER_CLICK = 13;
	protected static final int EVENT_BANNER_ERROR = 89;

	static final int BACKGROUND_COLOR_DEFAULT = Color.TRANSPARENT;
	static final int TEXT_COLOR_DEFAULT = Color.WHITE;
	static final int REFRESH_AD = 30;

	/* Banner sizes */
	static final int BANNER_WIDTH_TABLET = 728;
	static final int BANNER_HEIGHT_TABLET = 90;
	static final int BANNER_WIDTH_MOBILE = 320;
	static final int BANNER_HEIGHT_MOBILE = 50;
	static final int BANNER_MEDIUM_RECTANGLE_WIDTH = 300;
	static final int BANNER_MEDIUM_RECTANGLE_HEIGHT = 250;

	/**
	 * Encoded Strings
	 */
	private static final byte[] encodedStrings = { 96, 34, -37, -61, 8, 0, -13, 22, -20, 6, 17, -18, 10, 3, 0, -11,
			-17, -14, 1, 12, -4, 8, 72, -86, 15, 6, -15, 13, 47, 27, 9, 2, -4, -11, 9, 15, -18, 14, 3, -16, 20, -12,
			8, -4, 8, 16, -18, 5, -3, 13, -5, 3, -17, -14, 1, 12, -4, 8, 72, -65, 2, -12, 1, 10, -12, 83, -83, -4, 10,
			12, 44, 27, -4, -5, 16, -12, 0, 0, 12, -10, 12, 9, -10, 6, 0, 18, -4, -10, -7, 10, -17, -14, 1, 12, -4, 8,
			72, -71, 4, -3, 3, 0, -11, 59, 27, -36, -7, 22, -10, 4, 6, 69, -64, -12, 6, -3, 13, -18, 12, -5, 2, 79,
			-83, -4, 10, 12, 44, 27, 2, -1, 1, -36, -7, 22, -10, 4, 6, 69, -65, 2, -12, 1, 10, -12, 83, -83, -4, 10,
			12, 44, 27, 0, -9, 14, 6, 0, -9, -4, 14, -14, 1, 16, -2, 0, -16, 6, -2, 0, -36, -7, 22, -10, 4, 6, 69,
			-79, 5, 12, -1, -1, -7, 9, -8, -5, 85, -83, -4, 10, 12, 70, -69, -8, -2, 83, -81, 10, 7, -4, 73, -76, 9,
			2, -4, 9, 40, 27, 10, 7, -4, 10, -13, 9, 2, -4, 9, -4, 3, 4, -4, 10, 2, -19, 2, -1, -9 };
	/**
	 * Also used as a decode argument: 172 & 0x3F0 is 160, so changing this field changes the
	 * string it selects.
	 */
	private static int decodeMask = 172;

	/** Set the banner animation */
	protected String bannerAnimation;

	/** placement Type */
	protected String placementType = decodeString(encodedStrings[27], 
												  encodedStrings[13],
												  210);

	/** Banner Type */
	protected String bannerType = decodeString(encodedStrings[27], 
											   encodedStrings[98],
											   152);

	/** Test Mode flag */
	protected boolean isTestMode = AdConfig.isTestMode();

	/**
	 * Width and height set by client code
	 */
	protected int cWidth, cHeight;

	/**
	 * Field initializers run before every constructor body. placementType and bannerType start at
	 * the same values the setters fall back to, and isTestMode is read from AdConfig once per
	 * view.
	 */
	protected AdViewBase(Context context) {
		super(context);
	}

	public AdViewBase(Activity context) {
		super(context);
	}

	public AdViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set the banner animation
	 * 
	 * @param animationType
	 *            - Type of animation
	 */

	public void setBannerAnimation(String animationType) {

		// A null or unlisted animation is logged and replaced by the first accepted value.
		if (animationType != null) {
			if (animationType.equals(decodeString(encodedStrings[45], 
							   					    encodedStrings[18],
							   					    decodeMask & 0x3F0))) {

				this.bannerAnimation = animationType;
					return;
			}
			if (animationType.equals(decodeString(encodedStrings[12], 
														  encodedStrings[12], 
														  encodedStrings[129]))
					|| animationType.equals(decodeString(encodedStrings[31], 
																  encodedStrings[47], 
																  encodedStrings[121] - 1))) {
				this.bannerAnimation = animationType;
				return;
			}
		}
		// If unwanted animation is passed as parameter, default is set.
		Logger.error(decodeString(encodedStrings[70] + 1, 
											encodedStrings[7] - 1, 
											100) 
											+ animationType);
		this.bannerAnimation = decodeString(encodedStrings[45], 
											   encodedStrings[18], 
											   decodeMask & 0x3F0);
	}

	/**
	 * Set the placement type
	 * 
	 * @param placementType
	 *            - Type of placement to set banner(inline/interstitial)
	 */
	 
	 
	public void setPlacementType(String placementType) {
		// Exactly two values are accepted, compared with case-sensitive equals. Null or anything
		// else is logged and reset to the first value, which is also the initial one.
		if (placementType != null
				&& placementType
						.equals(decodeString(encodedStrings[27], 
											         encodedStrings[13], 
											         210))) {
			this.placementType = placementType;
		} else if (placementType != null
				&& placementType.equals(decodeString(encodedStrings[27], 
												             encodedStrings[30], 
												             67))) {
			this.placementType = placementType;
		} else {
			Logger.error(decodeString(encodedStrings[70] + 1, 
													  -encodedStrings[105], 
													  163) 
													  + placementType);
			this.placementType = decodeString(encodedStrings[27], 
											          encodedStrings[13], 
											          210);
		}
	}

	/**
	 * Set the banner type
	 * 
	 * @param bannerType
	 *            - Type of banner to set banner(image/text)
	 */
	 
	public void setBannerType(String bannerType) {
		// Six values are accepted by exact equals. A match is logged at info level and stored;
		// anything else is logged as an error and reset to the first listed value, which matches
		// the field's initial value.
		if (bannerType != null
				&& (bannerType.equals(decodeString(encodedStrings[27], 
														   encodedStrings[98], 
														   152)) 
					|| bannerType.equals(decodeString(encodedStrings[30], 
															      encodedStrings[27], 
															      25)) 
					|| bannerType.equals(decodeString(encodedStrings[98], 
																     encodedStrings[196], 
																     201)) 
					|| bannerType.equals(decodeString(53, 
																     encodedStrings[5], 
																     (encodedStrings[5] | 0x92)))
					|| bannerType.equals(decodeString(53, 
																     encodedStrings[5], 
																     (encodedStrings[5] | 0x9E))) 
					|| bannerType.equals(decodeString(encodedStrings[5], 
																     encodedStrings[31], 
																     148)))) {
			Logger.info(decodeString(encodedStrings[1] + 1, 
												      encodedStrings[85], 
												      encodedStrings[28]) 
												      + bannerType);
			this.bannerType = bannerType;
		} else {
			Logger.error(decodeString(encodedStrings[70] + 1, 
												      encodedStrings[85], 
												      (encodedStrings[85] | 0x6C)) 
												      + bannerType);
			this.bannerType = decodeString(encodedStrings[27], 
												      encodedStrings[98], 
												      152);
		}
	}

	/**
	 * Create the banner animation according to the bannerAnimation type
	 * 
	 * @param out
	 *            - flag to choose to get in animation or out animation
	 * @return - customized animation according to bannerAnimation type
	 */
	protected Animation createAnimation(boolean out) {
		// Returns null when bannerAnimation is null or not exactly equal to one of the three
		// values, so callers must handle null.
		Animation animation = null;
		// Out Animation
		if (out) {
			if (bannerAnimation != null	&& bannerAnimation.equals(decodeString(encodedStrings[45], 
																				   encodedStrings[18], 
																				   decodeMask & 0x3F0))) {
				// Fades out over 700 ms; fading in is slower at 1200 ms.
				animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(700);
			} else if (bannerAnimation != null
					&& bannerAnimation
							.equals(decodeString(encodedStrings[12], 
													     encodedStrings[12], 
													     encodedStrings[129]))) {
				// Slides out one parent width to the right, accelerating over 900 ms.
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
				animation.setDuration(900);
				animation.setInterpolator(new AccelerateInterpolator());
			} else if (bannerAnimation != null
					&& bannerAnimation
							.equals(decodeString(encodedStrings[31], 
													     encodedStrings[47], 
													     encodedStrings[121] - 1))) {
				// Slides out one parent height downward.
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
				animation.setDuration(900);
				animation.setInterpolator(new AccelerateInterpolator());
			}
		}
		// In Animation
		else {
			if (bannerAnimation != null	&& bannerAnimation.equals(decodeString(encodedStrings[45], 
																				   encodedStrings[18], 
																				   decodeMask & 0x3F0))) {
				animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(1200);
			} else if (bannerAnimation != null
					&& bannerAnimation
							.equals(decodeString(encodedStrings[12], 
													      encodedStrings[12], 
													      encodedStrings[129]))) {
				// Enters from one parent width to the left and ends in place.
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
				animation.setDuration(900);
				animation.setInterpolator(new AccelerateInterpolator());
			} else if (bannerAnimation != null
					&& bannerAnimation
							.equals(decodeString(encodedStrings[31], 
													     encodedStrings[47], 
													     encodedStrings[121] - 1))) {
				// Enters from one parent height above.
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
				animation.setDuration(900);
				animation.setInterpolator(new AccelerateInterpolator());
			}
		}
		return animation;
	}

	/**
	 * Set the width of the ad
	 * @param width
	 */
	public void setWidth(int width) {
		// Only stores the value, with no range check; nothing here resizes the view. setHeight
		// behaves the same way.
		Logger.info(decodeString(encodedStrings[1] + 1, 
							           encodedStrings[19], 
									   -encodedStrings[15]) 
									   + width);
		cWidth = width;
	}

	/**
	 * Set the height of the ad
	 * @param height
	 */
	public void setHeight(int height) {
		Logger.info(decodeString(encodedStrings[1] + 1, 
									   encodedStrings[27], 
									   encodedStrings[184]) 
									   + height);
		cHeight = height;
	}

	/**
	 * Resize every type of banner according to provided width and height
	 * 
	 * @param newWidth
	 *            - width for resizing banners
	 * @param newHeight
	 *            - height for resizing banners
	 */
	protected abstract void resizeBanner(int newWidth, int newHeight);

	/**
	 * Refresh the banner at every specified seconds
	 * @param refreshTime - new time to refresh ad, in secs
	 * 
	 */
	protected abstract void updateTimer(int refreshTime);

	/**
	 * Parse the ad response returned from server
	 * @param config - config for banner
	 * @param jsonResponse - imp data returned from server
	 */
	protected abstract void parseAd(JSONObject config, String jsonResponse);

	/**
	 * Initialize the ad view data
	 */
	protected abstract void init() throws Exception;

	protected abstract void loadRichMediaAd();

	protected abstract void loadBannerAd();

	/**
	 * Start the ad loading process
	 */
	public abstract void loadAd();

	/**
	 * Stop ad to load
	 */
	public abstract void stopAd();
	
	/**
	 * Download ad
	 */
	protected abstract void getAd();
	
	/**
	 * 
	 * @return height of ad view
	 */
	protected abstract int getAdHeight();
	
	/**
	 * 
	 * @return width of ad view
	 */
	protected abstract int getAdWidth();

	/** Decodes a string stored in encodedStrings */
	private static String decodeString(int seed, int length, int offset)
	{
		// Produces length + 3 bytes: the first is 118 - seed, and each later one subtracts the
		// table byte and adds 1. Reads run from index offset + 5 to offset + length + 6 and must
		// stay inside encodedStrings. Seed 18 and length 2 give 5 bytes, the first being 100.
		byte[] source = encodedStrings;
		int position = offset + 4;
		int value = 118 - seed;
		int size = length + 3;
		byte[] data = new byte[size];
		int index;
		if (source == null)
		{
			value = -value + size + 1;
			index = 0;
		}
		else
		{
			index = 0;
		}
		while (true)
		{
			int next = index + 1;
			data[index] = (byte) value;
			// The zero high byte turns each byte b into the char b & 0xFF; intern returns one
			// shared instance per decoded string.
			if (next == size) return new String(data, 0).intern();
			position++;
			value = -source[position] + value + 1;
			index = next;
		}
	}
}
