// Stand-in for the ad SDK's manager: it plays the tag URL as one linear ad on the display container's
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
	private final AdsRequest mRequest;
	private final VideoAdPlayer mPlayer;
	private int mQuartilesReached = 0;

	AdsManager(AdsRequest request) {
		mRequest = request;
		mPlayer = request.getAdDisplayContainer().getPlayer();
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
		mPlayer.loadAd(mRequest.getAdTagUrl());
		mPlayer.playAd();
	}

	public void pause() {
		mPlayer.pauseAd();
	}

	public void resume() {
		mPlayer.resumeAd();
	}

	public void destroy() {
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
		destroy();
		fire(AdEventType.COMPLETED);
		fire(AdEventType.CONTENT_RESUME_REQUESTED);
	}

	@Override
	public void onError() {
		destroy();
		AdErrorEvent error = new AdErrorEvent("Ad media failed: " + mRequest.getAdTagUrl());
		for (AdErrorEvent.AdErrorListener listener : mErrorListeners)
			listener.onAdError(error);
	}
}
