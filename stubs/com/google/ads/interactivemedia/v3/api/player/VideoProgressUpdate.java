// Stand-in for the ad SDK's progress value, in ms.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {
	public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

	private final long mCurrentTimeMs;
	private final long mDurationMs;

	public VideoProgressUpdate(long currentTimeMs, long durationMs) {
		mCurrentTimeMs = currentTimeMs;
		mDurationMs = durationMs;
	}

	public long getCurrentTimeMs() {
		return mCurrentTimeMs;
	}

	public long getDurationMs() {
		return mDurationMs;
	}
}
