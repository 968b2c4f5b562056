// Stand-in for the ad SDK's display container: it holds the player that plays the ad's media.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
	private VideoAdPlayer mPlayer = null;

	public void setPlayer(VideoAdPlayer player) {
		mPlayer = player;
	}

	public VideoAdPlayer getPlayer() {
		return mPlayer;
	}

	public void setAdContainer(ViewGroup container) {
	}
}
