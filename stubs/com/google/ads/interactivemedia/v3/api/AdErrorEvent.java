// Stand-in for the ad SDK's error event.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
	public interface AdErrorListener {
		void onAdError(AdErrorEvent event);
	}

	private final String mError;

	AdErrorEvent(String error) {
		mError = error;
	}

	public String getError() {
		return mError;
	}
}
