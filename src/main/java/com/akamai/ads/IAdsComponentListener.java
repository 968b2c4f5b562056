/*
 * Receives the ad's events, when the content must give way and may return, and errors as text.
 */
package com.akamai.ads;

public interface IAdsComponentListener {
	void onAdsLoaded();
	void onAdsStarted();
	// 0, 1 and 2 for the quartiles, 3 for completion
	void onAdsTrackProgress(int progress);
	void onAdsPaused();
	void onAdsResumed();
	void onPauseContentRequested();
	void onResumeContentRequested();
	void onAdsError(String error);
}
