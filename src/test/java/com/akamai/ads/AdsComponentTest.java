/*
 * Drives AdsComponent against a real VideoPlayerView under Robolectric. join wires container,
 * player and ads as an app would and, through a dynamic proxy, records each listener call as its
 * name plus arguments in mHeard; helpers then fire the VideoView shadows' prepare, completion and
 * error listeners by hand and advance the main looper so posted ad loads and timed progress checks
 * run. The tests cover event order, ad URL macros, config fallback, content with no ad, failures,
 * pausing and the activity lifecycle.
 */
package com.akamai.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.akamai.media.AMPFeed;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.model.ConfigModel;
import com.akamai.utils.Utils;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsComponentTest {

	private static final String AD = "http://ads.test/ad.mp4";

	private List<String> mHeard;
	private VideoPlayerView mPlayer;
	private AdsComponent mAds;

	// Joins container, player and ads as a player app does, and starts the content's feed.
	private void join(String adsUrl) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		VideoPlayerContainer container = new VideoPlayerContainer(context);
		mPlayer = new VideoPlayerView(context);
		container.addView(mPlayer);
		mAds = new AdsComponent(context);
		mAds.attachToVideoPlayerContainer(container);
		mAds.setVideoPlayerView(mPlayer);
		if (adsUrl != null)
			mAds.setAdsUrl(adsUrl);
		mHeard = new ArrayList<>();
		// A call with no arguments is recorded by name only, e.g. onAdsLoaded; others as
		// onAdsTrackProgress[0].
		mAds.setEventsListener((IAdsComponentListener)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAdsComponentListener.class }, (proxy, method, args) -> {
					mHeard.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					return null;
				}));
		mPlayer.playFeed(new AMPFeed("{\"media\": {\"title\": \"A b\", \"genre\": \"\", \"src\": \"http://media.test/c.mp4\"}}"));
	}

	@After
	public void resetConfig() throws Exception {
		// ConfigModel is one shared instance, so each test's config is cleared here.
		ConfigModel.getInstance().loadConfig("{}");
	}

	private VideoView content() {
		return (VideoView)mPlayer.getChildAt(0);
	}

	private VideoView ad() {
		return (VideoView)((ViewGroup)mAds.getChildAt(0)).getChildAt(0);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// The content is prepared and the ad's media too.
	private void startAd() {
		shadowOf(content()).getOnPreparedListener().onPrepared(null);
		// Runs the ad load posted to the main looper, which gives the ad its path.
		idle(0);
		shadowOf(ad()).getOnPreparedListener().onPrepared(null);
	}

	private String last() {
		return mHeard.get(mHeard.size() - 1);
	}

	private void assertContentPlays() {
		assertTrue(content().isPlaying());
		assertEquals(View.VISIBLE, mPlayer.getVisibility());
	}

	@Test
	public void prerollPlaysBeforeContent() throws Exception {
		join(AD);
		startAd();
		assertEquals(AD, shadowOf(ad()).getVideoPath());
		assertFalse(content().isPlaying());
		assertEquals(View.GONE, mPlayer.getVisibility());
		shadowOf(ad()).setDuration(20000);
		// Seeks to 5000, 10000 and 15000 of 20000 ms: 5000 × 4 ≥ 20000 gives quartile 0, 10000 × 4
		// ≥ 40000 gives 1, 15000 × 4 ≥ 60000 gives 2.
		for (int position = 5000; position < 20000; position += 5000) {
			ad().seekTo(position);
			idle(1000);
		}
		shadowOf(ad()).getOnCompletionListener().onCompletion(null);
		assertEquals(Arrays.asList("onPauseContentRequested", "onAdsLoaded", "onAdsStarted", "onAdsTrackProgress[0]",
				"onAdsTrackProgress[1]", "onAdsTrackProgress[2]", "onAdsTrackProgress[3]", "onResumeContentRequested"), mHeard);
		assertContentPlays();
		assertEquals(View.GONE, mAds.getVisibility());

		// The ads of a pod play one after another.
		join(AD + "|" + AD);
		startAd();
		shadowOf(ad()).getOnCompletionListener().onCompletion(null);
		assertFalse(content().isPlaying());
		shadowOf(ad()).getOnCompletionListener().onCompletion(null);
		assertContentPlays();
	}

	@Test
	public void adUrlMacros() throws Exception {
		join("http://ads.test/ad.mp4?t=#{media.title}&g=#{media.genre}&x=#{media.no.such}&e=#{encodeURIComponent(media.title)}"
				+ "&m=#{player.mode}&v=#{player.version}&a=#{app.name}&n=#{now}&s=a b");
		startAd();
		String app = Uri.encode(Utils.getApplicationName(RuntimeEnvironment.getApplication()));
		// Title encoded once, empty genre as -, an unknown path left as its own text,
		// encodeURIComponent encoding the encoded title again (%20 to %2520), and the literal
		// space in s encoded.
		assertEquals("http://ads.test/ad.mp4?t=A%20b&g=-&x=media.no.such&e=A%2520b&m=Android%20SDK"
				+ "&v=Akamai%20Android%20SDK%205.26.19608%20player&a=" + app + "&n=NOW&s=a%20b",
				shadowOf(ad()).getVideoPath().replaceFirst("n=\\d{13}&", "n=NOW&"));
	}

	@Test
	public void configPresetsTheAdUrlAndIsTheFallback() throws Exception {
		// A config that enables preroll has its URL taken at join, so the change two lines down
		// does not reach this ad.
		ConfigModel.getInstance().loadConfig("{\"enablePreroll\": true, \"adsUrl\": \"http://ads.test/preset.mp4\"}");
		join(null);
		ConfigModel.getInstance().loadConfig("{\"adsUrl\": \"http://ads.test/fallback.mp4\"}");
		startAd();
		assertEquals("http://ads.test/preset.mp4", shadowOf(ad()).getVideoPath());

		// A config without enablePreroll still supplies its URL when none was set.
		join(null);
		startAd();
		assertEquals("http://ads.test/fallback.mp4", shadowOf(ad()).getVideoPath());
	}

	@Test
	public void withoutAnAdTheContentPlays() throws Exception {
		join(null);
		startAd();
		assertContentPlays();

		join(AD);
		mAds.setAdsEnabled(false);
		startAd();
		assertContentPlays();
		assertNull(shadowOf(ad()).getVideoPath());

		// Content prepared again after an activity resume asks for no new ad.
		join(AD);
		// onResume after onPause makes the next prepare an activity resume, which the ads
		// component sees during event 13.
		mPlayer.onPause();
		mPlayer.onResume();
		startAd();
		assertContentPlays();
		assertNull(shadowOf(ad()).getVideoPath());
	}

	@Test
	public void adFailuresResumeContent() throws Exception {
		join("no scheme");
		startAd();
		// The URL is encoded before the request, and with no scheme the loader fails it before any
		// ad loads.
		assertEquals(Arrays.asList("onAdsError[Bad ad tag URL: no%20scheme]"), mHeard);
		assertContentPlays();

		join(AD);
		startAd();
		shadowOf(ad()).getOnErrorListener().onError(null, 1, 0);
		assertEquals("onAdsError[Ad media failed: " + AD + "]", last());
		assertContentPlays();
		assertFalse(mAds.isPluginActive());
	}

	@Test
	public void pauseAndResumeActOnlyOnAStartedAd() throws Exception {
		join(AD);
		shadowOf(content()).getOnPreparedListener().onPrepared(null);
		idle(0);
		mAds.pauseAd();
		assertTrue(ad().isPlaying());
		shadowOf(ad()).getOnPreparedListener().onPrepared(null);
		mAds.resumeAd();
		mAds.pausePluginContent();
		mAds.pauseAd();
		assertFalse(ad().isPlaying());
		assertFalse(mAds.isPluginPlaying());
		mAds.resumePluginContent();
		assertTrue(ad().isPlaying());
		// Only one onAdsPaused is heard across pausePluginContent and pauseAd, and resumeAd on an
		// unpaused ad adds nothing.
		assertEquals(Arrays.asList("onAdsStarted", "onAdsPaused", "onAdsResumed"), mHeard.subList(2, mHeard.size()));
	}

	@Test
	public void activityPauseAndResumeRestoreTheAdAndDestroyReleasesIt() throws Exception {
		join(AD);
		startAd();
		ad().seekTo(7000);
		mAds.onPause();
		ad().seekTo(0);
		mAds.onResume();
		// onPause saved 7000; after the seek to 0, onResume seeks back and starts the ad.
		assertEquals(7000, ad().getCurrentPosition());
		assertTrue(ad().isPlaying());
		shadowOf(ad()).getOnPreparedListener().onPrepared(null);
		idle(10000);
		assertFalse(content().isPlaying());
		// The prepare after the resume is told as a resume, not a new start.
		assertEquals("onAdsResumed", last());

		mAds.onDestroy();
		mAds.pauseAd();
		assertTrue(ad().isPlaying());
		assertEquals("onAdsResumed", last());
	}

	@Test
	public void adThatDoesNotPrepareAfterResumeTimesOut() throws Exception {
		join(AD);
		startAd();
		mAds.onPause();
		mAds.onResume();
		idle(9900);
		assertFalse(content().isPlaying());
		// The 10000 ms timeout from onResume stops the unprepared ad and hands back to the
		// content.
		idle(100);
		assertFalse(ad().isPlaying());
		assertContentPlays();
	}

	@Test
	public void contentProgressForTheAdSdk() throws Exception {
		join(AD);
		ContentProgressProvider provider = mAds.getContentProgressProvider();
		// Not ready before the content has a duration, and again once the ad holds the content; in
		// between it gives the content's ms.
		assertSame(VideoProgressUpdate.VIDEO_TIME_NOT_READY, provider.getContentProgress());
		shadowOf(content()).setDuration(120000);
		content().seekTo(4000);
		VideoProgressUpdate progress = provider.getContentProgress();
		assertEquals(4000, progress.getCurrentTimeMs());
		assertEquals(120000, progress.getDurationMs());
		startAd();
		assertSame(VideoProgressUpdate.VIDEO_TIME_NOT_READY, provider.getContentProgress());
	}

	@Test
	public void appResumesContentItself() throws Exception {
		join(AD);
		mAds.setResumeVideoAutomatically(false);
		startAd();
		shadowOf(ad()).getOnCompletionListener().onCompletion(null);
		assertEquals("onResumeContentRequested", last());
		assertFalse(content().isPlaying());
		assertEquals(View.GONE, mPlayer.getVisibility());
	}
}
