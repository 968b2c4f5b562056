// Stand-in for the ad SDK's request: the tag URL and the display container.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {
	private String mAdTagUrl = null;
	private AdDisplayContainer mContainer = null;

	public void setAdTagUrl(String url) {
		mAdTagUrl = url;
	}

	public String getAdTagUrl() {
		return mAdTagUrl;
	}

	public void setAdDisplayContainer(AdDisplayContainer container) {
		mContainer = container;
	}

	public AdDisplayContainer getAdDisplayContainer() {
		return mContainer;
	}

	public void setContentProgressProvider(ContentProgressProvider provider) {
	}
}
