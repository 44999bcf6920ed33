package com.evdador.mraid;

/**
 * Notify about ad event
 */
public interface AdListener
{
	/**
	 * Category passed as the first argument of onError.
	 */
	enum ErrorType {
		/**
		 * The SDK can occur due to wrong configuration or incompatible device
		 */
		INTEGRATION,

		/**
		 * Other error occurred
		 */
		INTERNAL,

		/**
		 * A failing return from the SDK server.
		 */
		NO_FILL,

		/**
		 * The network layer could not properly make a request to the SDK server.
		 */
		NETWORK,

		/**
		 * Application has not correct permission to download ad
		 */
		PERMISSION_DENIED
	}

	/**
	 * Notify that ad is loading
	 */
	void onAdLoading();

	/**
	 * Notify that an ad loaded successfully.
	 */
	void onAdLoaded();

	/**
	 * Notify that an ad was clicked.
	 */
	void onAdClicked();

	/**
	 * Notify that an ad has expanded.
	 */
	void onAdExpanded();

	/**
	 * Notify that an ad was closed.
	 */
	void onAdClosed();

	/**
	 * Notify the callback if an ad request failed with an error.
	 * @param error Enum value of type {@link ErrorType} containing the error category
	 *
	 * @param message A developer friendly String containing a description message of the error
	 */
	void onError(ErrorType error, String message);

	/**
	 * Unlike the other callbacks, this one carries the AdConfig.AdType of the cached ad.
	 */
	void onAdCached(AdConfig.AdType type);
}
