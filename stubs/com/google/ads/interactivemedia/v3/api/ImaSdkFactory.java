// Stand-in for the ad SDK's factory: plain objects, nothing fetched.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {
	private static final ImaSdkFactory sInstance = new ImaSdkFactory();

	public static ImaSdkFactory getInstance() {
		return sInstance;
	}

	public ImaSdkSettings createImaSdkSettings() {
		return new ImaSdkSettings();
	}

	/**
	 * Ignores both arguments, unlike the IMA SDK's factory.
	 */
	public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
		return new AdsLoader();
	}

	public AdDisplayContainer createAdDisplayContainer() {
		return new AdDisplayContainer();
	}

	public AdsRequest createAdsRequest() {
		return new AdsRequest();
	}
}
