/*
 * Sits between the ad SDK, which drives it through VideoAdPlayer calls, and its own
 * TrackingVideoView, whose prepare, error and completion events come back here and reach every SDK
 * callback before the one completion callback. mResuming picks whether a prepare is told as a play
 * or a resume; resumeContent sets it, and loadAd and each prepare clear it.
 */
package com.akamai.ads.ImaSDK;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Plays the ad's media for the ad SDK in a TrackingVideoView, and hands the view's events both to
// the SDK's callbacks and to the completion callback.
public class AdsPlayerHolder extends FrameLayout implements VideoAdPlayer, TrackingVideoView.TrackingVideoCallback {

	private TrackingVideoView 		mVideoView;
	/**
	 * Must be set before the view prepares, fails or completes, since those handlers call it
	 * unconditionally.
	 */
	private TrackingVideoView.TrackingVideoCallback mCompletionCallback = null;
	// A callback may remove itself while it is being told.
	private List<VideoAdPlayerCallback> mAdCallbacks = new CopyOnWriteArrayList<>();

	private int 					mSavedPosition = 0;
	private boolean 				mResuming = false;

	public AdsPlayerHolder(Context context) {
		super(context);
		mVideoView = new TrackingVideoView(context, this);
		addView(mVideoView);
	}

	public void setCompletionCallback(TrackingVideoView.TrackingVideoCallback callback) {
		mCompletionCallback = callback;
	}

	public ViewGroup getUiContainer() {
		return this;
	}

	public void showVideoAdsLayer() {
		setVisibility(VISIBLE);
		mVideoView.setVisibility(VISIBLE);
	}

	public void hideVideoAdsLayer() {
		// Only the VideoView goes; the holder's own visibility, set by showVideoAdsLayer, stays as
		// it is.
		mVideoView.setVisibility(GONE);
	}

	// The VideoView keeps the ad's aspect ratio within the holder.
	public void resizeVideo() {
		mVideoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void savePosition() {
		// Position in ms, e.g. 7000, which resumeContent seeks back to.
		mSavedPosition = mVideoView.getCurrentPosition();
	}

	// The ad prepares again from the saved position; that prepare is told as a resume.
	public void resumeContent() {
		// Set before start so that the coming prepare reports onResume, not onPlay.
		mResuming = true;
		mVideoView.seekTo(mSavedPosition);
		mVideoView.start();
	}

	@Override
	public void loadAd(String url) {
		mSavedPosition = 0;
		mResuming = false;
		mVideoView.setVideoPath(url);
	}

	@Override
	public void playAd() {
		mVideoView.start();
	}

	@Override
	public void pauseAd() {
		mVideoView.pause();
		// VideoView has no pause event, so the callbacks are told here; resumeAd does the same.
		for (VideoAdPlayerCallback callback : mAdCallbacks)
			callback.onPause();
	}

	@Override
	public void resumeAd() {
		mVideoView.start();
		for (VideoAdPlayerCallback callback : mAdCallbacks)
			callback.onResume();
	}

	@Override
	public void stopAd() {
		mVideoView.stopPlayback();
	}

	@Override
	public VideoProgressUpdate getAdProgress() {
		// An unprepared VideoView gives -1; NOT_READY keeps the manager's quartile check waiting.
		if (mVideoView.getDuration() <= 0)
			return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
		return new VideoProgressUpdate(mVideoView.getCurrentPosition(), mVideoView.getDuration());
	}

	@Override
	public void addCallback(VideoAdPlayerCallback callback) {
		mAdCallbacks.add(callback);
	}

	@Override
	public void removeCallback(VideoAdPlayerCallback callback) {
		mAdCallbacks.remove(callback);
	}

	@Override
	public void onVideoPrepared() {
		for (VideoAdPlayerCallback callback : mAdCallbacks) {
			if (mResuming)
				callback.onResume();
			else
				callback.onPlay();
		}
		// Cleared after the loop so every callback sees the same value.
		mResuming = false;
		mCompletionCallback.onVideoPrepared();
	}

	@Override
	public void onVideoError() {
		for (VideoAdPlayerCallback callback : mAdCallbacks)
			callback.onError();
		mCompletionCallback.onVideoError();
	}

	@Override
	public void onComplete() {
		// SDK callbacks go first: onEnded may load the next ad or remove this callback before the
		// completion callback runs.
		for (VideoAdPlayerCallback callback : mAdCallbacks)
			callback.onEnded();
		mCompletionCallback.onComplete();
	}
}
