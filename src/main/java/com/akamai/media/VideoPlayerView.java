/*
 * playFeed sets the stream and shows the progress bar; when the VideoView is prepared, the
 * listener's answer to event 13 decides whether playback starts now or waits for a later resume().
 * onPause saves the position, and onResume seeks back and flags the coming prepare as an activity
 * resume, which the listener can read while answering.
 */
package com.akamai.media;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

// The content player: a VideoView with a progress bar over it.
public class VideoPlayerView extends FrameLayout {

	private VideoView 				mVideoView;
	private ProgressBar 			mProgressBar;
	private IPlayerEventsListener 	mListener = null;
	private AMPFeed 				mFeed = null;

	private boolean 				mPaused = false;
	private boolean 				mResumingAfterActivityResume = false;
	private int 					mSavedPosition = 0;

	public VideoPlayerView(Context context) {
		super(context);

		mVideoView = new VideoView(context);
		mVideoView.setOnPreparedListener(mp -> onPrepared());
		addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		mProgressBar = new ProgressBar(context);
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setEventsListener(IPlayerEventsListener listener) {
		mListener = listener;
	}

	public void playFeed(AMPFeed feed) {
		mFeed = feed;
		mProgressBar.setVisibility(VISIBLE);
		mVideoView.setVideoPath(feed.getStreamUrl());
	}

	public AMPFeed getFeed() {
		return mFeed;
	}

	private void onPrepared() {
		// Event 13: the listener may hold the content back, as a preroll does.
		boolean play = (mListener == null) || mListener.onPlayerEvent(13);
		// Cleared only after the listener is asked, so isResumingAfterActivityResume is true just
		// during that call.
		mResumingAfterActivityResume = false;
		if (play)
			resume();
	}

	public void resume() {
		mVideoView.start();
		// The bar stays up while a listener holds the content back.
		mProgressBar.setVisibility(GONE);
	}

	// In seconds
	public int getDuration() {
		// Integer division: 20500 ms gives 20, and an unprepared VideoView's -1 gives 0.
		return mVideoView.getDuration() / 1000;
	}

	public int getTimePositionMS() {
		return mVideoView.getCurrentPosition();
	}

	public View getProgressBarControl() {
		return mProgressBar;
	}

	public boolean getFullScreenMode() {
		return (getSystemUiVisibility() & SYSTEM_UI_FLAG_FULLSCREEN) != 0;
	}

	public void setFullScreenMode(boolean fullScreen) {
		// Replaces every system UI flag with either FULLSCREEN alone or none.
		setSystemUiVisibility(fullScreen ? SYSTEM_UI_FLAG_FULLSCREEN : 0);
	}

	public boolean isResumingAfterActivityResume() {
		return mResumingAfterActivityResume;
	}

	public void onPause() {
		mPaused = true;
		mSavedPosition = mVideoView.getCurrentPosition();
	}

	// After a pause the view prepares its content again when its surface comes back, from the
	// saved position.
	public void onResume() {
		// Only after onPause; a second onResume without one neither seeks nor sets the flag.
		if (mPaused) {
			mResumingAfterActivityResume = true;
			mVideoView.seekTo(mSavedPosition);
		}
		mPaused = false;
	}
}
