// Stand-in for the ad SDK's content progress provider.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
	VideoProgressUpdate getContentProgress();
}
