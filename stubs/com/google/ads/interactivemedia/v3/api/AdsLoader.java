// Stand-in for the ad SDK's loader. It fetches nothing: the tag URL itself is the ad's media.
package com.google.ads.interactivemedia.v3.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
	public interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent event);
	}

	private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<>();
	private final List<AdsLoadedListener> mLoadedListeners = new ArrayList<>();

	AdsLoader() {
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		mErrorListeners.add(listener);
	}

	public void addAdsLoadedListener(AdsLoadedListener listener) {
		mLoadedListeners.add(listener);
	}

	public void requestAds(final AdsRequest request) {
		// Answers on the main looper, as the ad server's response would arrive.
		new Handler(Looper.getMainLooper()).post(() -> {
			String url = request.getAdTagUrl();
			if (url == null || Uri.parse(url).getScheme() == null) {
				AdErrorEvent error = new AdErrorEvent("Bad ad tag URL: " + url);
				for (AdErrorEvent.AdErrorListener listener : mErrorListeners)
					listener.onAdError(error);
				return;
			}
			AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request));
			for (AdsLoadedListener listener : mLoadedListeners)
				listener.onAdsManagerLoaded(event);
		});
	}

	public void contentComplete() {
	}
}
