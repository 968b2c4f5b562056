package com.akamai.ads.ImaSDK;

import android.content.Context;
import android.widget.VideoView;

// The ad's VideoView: tells its callback when the ad is prepared, fails or completes.
public class TrackingVideoView extends VideoView {

	public interface TrackingVideoCallback {
		void onVideoPrepared();
		void onVideoError();
		void onComplete();
	}

	public TrackingVideoView(Context context, final TrackingVideoCallback callback) {
		super(context);
		setOnPreparedListener(mp -> callback.onVideoPrepared());
		setOnCompletionListener(mp -> callback.onComplete());
		setOnErrorListener((mp, what, extra) -> {
			callback.onVideoError();
			return true;
		});
	}
}
