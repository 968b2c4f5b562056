// Stand-in for the ad SDK's manager: it plays the tag URL's ads, split by '|', on the display container's
// player and turns the player's callbacks and progress into ad events.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class AdsManager implements VideoAdPlayer.VideoAdPlayerCallback {
	private static final int TRACKING_INTERVAL = 200;
	private static final AdEventType[] QUARTILES = { AdEventType.FIRST_QUARTILE, AdEventType.MIDPOINT, AdEventType.THIRD_QUARTILE };

	private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<>();
	private final List<AdEvent.AdEventListener> mEventListeners = new ArrayList<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTracker = this::trackProgress;
	private final VideoAdPlayer mPlayer;
	private final String[] mAds;
	private int mQuartilesReached = 0;
	private int mAd = 0;
	private boolean mDestroyed = false;

	AdsManager(AdsRequest request) {
		mPlayer = request.getAdDisplayContainer().getPlayer();
		mAds = request.getAdTagUrl().split("\\|");
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		mErrorListeners.add(listener);
	}

	public void addAdEventListener(AdEvent.AdEventListener listener) {
		mEventListeners.add(listener);
	}

	public void init() {
		fire(AdEventType.LOADED);
	}

	public void start() {
		fire(AdEventType.CONTENT_PAUSE_REQUESTED);
		mPlayer.addCallback(this);
		mPlayer.loadAd(mAds[0]);
		mPlayer.playAd();
	}

	public void pause() {
		mPlayer.pauseAd();
	}

	public void resume() {
		mPlayer.resumeAd();
	}

	public void destroy() {
		mDestroyed = true;
		mPlayer.removeCallback(this);
		mHandler.removeCallbacks(mTracker);
	}

	private void fire(AdEventType type) {
		AdEvent event = new AdEvent(type);
		for (AdEvent.AdEventListener listener : mEventListeners)
			listener.onAdEvent(event);
	}

	private void trackProgress() {
		mHandler.removeCallbacks(mTracker);
		VideoProgressUpdate progress = mPlayer.getAdProgress();
		while (mQuartilesReached < QUARTILES.length && progress.getDurationMs() > 0
				&& progress.getCurrentTimeMs() * 4 >= progress.getDurationMs() * (mQuartilesReached + 1))
			fire(QUARTILES[mQuartilesReached++]);
		mHandler.postDelayed(mTracker, TRACKING_INTERVAL);
	}

	@Override
	public void onPlay() {
		fire(AdEventType.STARTED);
		trackProgress();
	}

	@Override
	public void onPause() {
		fire(AdEventType.PAUSED);
	}

	@Override
	public void onResume() {
		fire(AdEventType.RESUMED);
	}

	@Override
	public void onEnded() {
		mHandler.removeCallbacks(mTracker);
		fire(AdEventType.COMPLETED);
		if (mDestroyed)
			return;
		if (++mAd < mAds.length) {
			mQuartilesReached = 0;
			mPlayer.loadAd(mAds[mAd]);
			mPlayer.playAd();
			return;
		}
		destroy();
		// The last ad's end fires CONTENT_RESUME_REQUESTED but never ALL_ADS_COMPLETED in this
		// stub, unlike the IMA SDK, which also reports ALL_ADS_COMPLETED once every ad is done.
		fire(AdEventType.CONTENT_RESUME_REQUESTED);
	}

	@Override
	public void onError() {
		destroy();
		AdErrorEvent error = new AdErrorEvent("Ad media failed: " + mAds[mAd]);
		for (AdErrorEvent.AdErrorListener listener : mErrorListeners)
			listener.onAdError(error);
	}
}
