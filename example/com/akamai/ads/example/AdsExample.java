/*
 * Runs a player activity under Robolectric and plays the device's part by hand. onCreate puts the
 * content player in a container, attaches the ads component with a macro URL and the activity as
 * listener, then starts the feed. The test prepares the content, lets the main looper load the ad,
 * prepares the ad, walks it through its quartiles and completes it, and each listener call prints
 * a line.
 */
package com.akamai.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.akamai.ads.AdsComponent;
import com.akamai.ads.IAdsComponentListener;
import com.akamai.media.AMPFeed;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

// Plays a preroll before the content in a player app's activity. Robolectric stands in for the device.
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

	public static class PlayerActivity extends Activity implements IAdsComponentListener {
		VideoPlayerView mPlayer;
		AdsComponent mAds;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			VideoPlayerContainer container = new VideoPlayerContainer(this);
			mPlayer = new VideoPlayerView(this);
			container.addView(mPlayer);
			mAds = new AdsComponent(this);
			mAds.attachToVideoPlayerContainer(container);
			mAds.setVideoPlayerView(mPlayer);
			mAds.setEventsListener(this);
			// As AdsComponentTest.adUrlMacros expects, #{media.title} becomes the encoded feed
			// title, #{app.name} the encoded app label and #{now} 13 digits.
			mAds.setAdsUrl("https://ads.example.com/ad.mp4?title=#{media.title}&app=#{app.name}&t=#{now}");
			setContentView(container);
			try {
				// Only sets the path; the content waits for the prepare the test fires. onCreate
				// cannot throw the checked JSONException, so it is wrapped.
				mPlayer.playFeed(new AMPFeed("{\"media\": {\"title\": \"Bunny\", \"src\": \"https://media.example.com/bunny.mp4\"}}"));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}

		public void onAdsLoaded() { say("ad loaded"); }
		public void onAdsStarted() { say("ad started"); }
		public void onAdsTrackProgress(int progress) { say("ad progress " + progress); }
		public void onAdsPaused() { say("ad paused"); }
		public void onAdsResumed() { say("ad resumed"); }
		public void onPauseContentRequested() { say("content paused for the ad"); }
		public void onResumeContentRequested() { say("content resumed after the ad"); }
		public void onAdsError(String error) { say("ad error: " + error); }
	}

	static void say(String text) {
		System.out.println(text);
	}

	@Test
	public void run() {
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		VideoView content = (VideoView)activity.mPlayer.getChildAt(0);
		// The ads component's first child is the ad layer, whose first child is the ad's
		// VideoView.
		VideoView ad = (VideoView)((ViewGroup)activity.mAds.getChildAt(0)).getChildAt(0);

		// The device's part: the content is prepared, the ad's media is prepared and plays through.
		shadowOf(content).getOnPreparedListener().onPrepared(null);
		// Lets the main looper run the ad load, so the ad player has its path before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		say("ad player got " + shadowOf(ad).getVideoPath());
		shadowOf(ad).getOnPreparedListener().onPrepared(null);
		// With 20000 ms, the seeks to 5000, 10000 and 15000 each reach a quartile (5000 × 4 ≥
		// 20000 × 1, and so on), and each 1 s idle lets the progress check see them.
		shadowOf(ad).setDuration(20000);
		for (int position = 5000; position < 20000; position += 5000) {
			ad.seekTo(position);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Ending the only ad hands back to the content, so the line below prints true.
		shadowOf(ad).getOnCompletionListener().onCompletion(null);
		say("content plays: " + content.isPlaying());
	}
}
