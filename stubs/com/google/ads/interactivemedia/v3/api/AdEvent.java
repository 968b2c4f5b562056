// Stand-in for the ad SDK's ad event.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
	/**
	 * Fewer types than IMA's, which include SKIPPED.
	 */
	public enum AdEventType {
		LOADED, CONTENT_PAUSE_REQUESTED, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE,
		PAUSED, RESUMED, COMPLETED, ALL_ADS_COMPLETED, CONTENT_RESUME_REQUESTED
	}

	public interface AdEventListener {
		void onAdEvent(AdEvent event);
	}

	private final AdEventType mType;

	AdEvent(AdEventType type) {
		mType = type;
	}

	public AdEventType getType() {
		return mType;
	}
}
