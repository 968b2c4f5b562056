/*
 * Plays pre-roll ads through the IMA SDK over a video player view, swapping visibility between the
 * ad layer and the content player. When the player reports event type 13, an ad tag URL is
 * expanded from #{...} placeholders and requested, and a 10-second timer falls back to content
 * unless an ad event or ad-prepared callback arrives first. IMA ad events then drive the shared
 * started and playing flags, listener calls and, on completion, error or timeout, the return to
 * content. attachToVideoPlayerContainer must run before setVideoPlayerView with a non-null view,
 * because hiding the player layer uses the container.
 */
package com.akamai.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.akamai.ads.ImaSDK.AdsPlayerHolder;
import com.akamai.ads.ImaSDK.TrackingVideoView;
import com.akamai.media.AMPFeed;
import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.model.ConfigModel;
import com.akamai.plugins.VideoBasedPlugin;
import com.akamai.utils.Utils;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsComponent extends FrameLayout implements IPlayerEventsListener, AdErrorEvent.AdErrorListener, 
														 AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, TrackingVideoView.TrackingVideoCallback, VideoBasedPlugin {
	
	/**
	 * Delay in milliseconds before the timeout message fires, used both for a new request and for
	 * restoring a paused ad in onResume.
	 */
	private final int ADS_TIMEOUT = 10000;

	private ImaSdkFactory		mImaSdkFactory = null;
	private ImaSdkSettings 		mImaSdkSettings = null;
	private AdsLoader			mAdsLoader = null;
	private AdsManager 			mAdsManager = null;
	
	private AdsPlayerHolder 	mAdsPlayerHolder = null;
	
	private ContentProgressProvider mContentProgressProvider;
	private VideoPlayerContainer mVideoPlayerContainer;
	private VideoPlayerView		mVideoPlayerView;
	
	private boolean 			mAdsLoaded = false;
	private boolean				mAdsInterrupted = false;
	
	private boolean				mIsAdStarted = false;
	private boolean				mIsAdPlaying = false;
	
	private boolean 			mAdsEnabled = true;
	
	private boolean				mResumeVideoAutomatically = true;
	
	private IAdsComponentListener 	mListener = null;
	private String 					mAdsUrl;
	
	private AdDisplayContainer 		mAdsContainer = null;
	
	/**
	 * Receives only message 0. It acts only if nothing has set mAdsLoaded since the timer was
	 * armed, meaning no ad event and no ad-prepared callback.
	 */
	private Handler 		timeOutHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (!mAdsLoaded) {
				Log.d("Url Options", "AdEvent - Timeout - Starting video playback");
				// Setting this makes onAdEvent ignore every later event from the abandoned
				// request, so a late LOADED cannot start an ad over resumed content.
				mAdsInterrupted = true;
				mAdsPlayerHolder.stopAd();
				resumeContentVideo();
			}
			
			super.handleMessage(msg);
		}
	};
	
	
	public AdsComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public AdsComponent(Context context) {
		super(context);
		initialize();
	}
	
	private void initialize() {
		
		mAdsPlayerHolder = new AdsPlayerHolder(this.getContext());
		mAdsPlayerHolder.setCompletionCallback(this);
		
		addView(mAdsPlayerHolder);
		
		// The config URL is taken here only when pre-roll is enabled. onPlayerEvent can still read
		// it later if the URL is empty by then.
		if (ConfigModel.getInstance().isConfigLoaded() && ConfigModel.getInstance().getEnablePreroll())
			setAdsUrl(ConfigModel.getInstance().getAdsUrl());

		// The factory must exist before createAdsLoader and getImaSdkSettings, which both call it.
		mImaSdkFactory = ImaSdkFactory.getInstance();
		
		createAdsLoader();
		
		mContentProgressProvider = new ContentProgressProvider() {
				@Override
			    public VideoProgressUpdate getContentProgress() {
					// The SDK gets "not ready" while an ad is running, before a player view is
					// set, or while the duration is zero or negative. Otherwise the duration is
					// multiplied by 1000 and passed alongside the position.
					if (mIsAdStarted || mVideoPlayerView == null || (mVideoPlayerView.getDuration() <= 0)) {
			            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
			        }
					return new VideoProgressUpdate(mVideoPlayerView.getTimePositionMS(), mVideoPlayerView.getDuration() * 1000);
			    }
		};
	}
	
	public ContentProgressProvider getContentProgressProvider() {
		return mContentProgressProvider;
	}
	
	protected void createAdsLoader() {
		// Create an AdsLoader.
		mAdsLoader = mImaSdkFactory.createAdsLoader(getContext(), getImaSdkSettings());
		// Add listeners for when ads are loaded and for errors.
		mAdsLoader.addAdErrorListener(this);
		mAdsLoader.addAdsLoadedListener(this);
	}
	
	/**
	 * Settings are created once on first use and shared by every later call.
	 */
	protected ImaSdkSettings getImaSdkSettings() {
		if (mImaSdkSettings == null)
			mImaSdkSettings = mImaSdkFactory.createImaSdkSettings();
		return mImaSdkSettings;
	}
	
	private void requestAd() {
		
		// Both flags are cleared so the timeout handler and onAdEvent treat this as a fresh
		// request, not one already loaded or abandoned.
		mAdsLoaded = false;
		mAdsInterrupted = false;
		mAdsLoader.requestAds(buildAdsRequest());
		timeOutHandler.sendEmptyMessageDelayed(0, ADS_TIMEOUT);
	}
	
	private AdsRequest buildAdsRequest() {
	    
		// The display container is built once, bound to the ad player and its UI container, and
		// reused by every later request.
		if (mAdsContainer == null) {
			// Create the container for the ads.
									
			mAdsContainer = mImaSdkFactory.createAdDisplayContainer();
			mAdsContainer.setPlayer(mAdsPlayerHolder);
			mAdsContainer.setAdContainer(mAdsPlayerHolder.getUiContainer());
		}
		
		// Create an ad request.
	    AdsRequest request = mImaSdkFactory.createAdsRequest();
	    
	    if (mAdsUrl != null && (mAdsUrl.length() > 0)) {
	    	String sEvaluatedAdsUrl = evaluateUrl(mAdsUrl);
	    	// Substituted values are already percent-encoded, so this only affects spaces written
	    	// literally in the URL template.
	    	sEvaluatedAdsUrl = sEvaluatedAdsUrl.replace(" ", "%20");
    		Log.d("Url Options", "Ads Url: " + sEvaluatedAdsUrl);
	    	request.setAdTagUrl(sEvaluatedAdsUrl);
	    }
	    
	    
    	request.setAdDisplayContainer(mAdsContainer);
	    request.setContentProgressProvider(mContentProgressProvider);
	    return request;
	}
	
	
	
	/**
	 * Replaces each #{expr} with its evaluated value, leaving other text as is. For example
	 * "a?m=#{player.mode}" becomes "a?m=Android%20SDK". Names may hold only letters, digits,
	 * underscore, dots and parentheses; anything else is left unexpanded.
	 */
	private String evaluateUrl(String sUrl) {
		Pattern p = Pattern.compile("(\\#\\{)([a-zA-Z0-9_()\\.]+)(\\})");
		Matcher m = p.matcher(sUrl);
		
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			// The value has already passed through Uri.encode, so it holds no '$' or '\' for
			// appendReplacement to read as group references.
			m.appendReplacement(result, evaluateExpression(m.group(2)));
		}
		m.appendTail(result);
		
		return result.toString();
	}
	
	private String evaluateExpression(String sExpr) {
		String sRes = "";
		boolean bEncoded = false;
		if (sExpr.indexOf("encodeURIComponent(") >= 0) {
				// Every ")" is removed, not just the wrapper's, so "encodeURIComponent(now)"
				// reduces to "now".
				sExpr = sExpr.replace("encodeURIComponent(", "").replace(")", "");
				bEncoded = true;
		}
		
		if (sExpr.equals("now")) {
			sRes = String.valueOf(new Date().getTime());
		}
		else if (sExpr.startsWith("player.mode"))
			sRes = "Android SDK";
		else if (sExpr.startsWith("player.version"))
			sRes = "Akamai Android SDK 5.26.19608 player";
		else if (sExpr.startsWith("app.name")) {
			sRes = Utils.getApplicationName(this.getContext());
		}
		else  {
			if (sExpr.startsWith("media.")) {
				// Media expressions need a player view to have been set through
				// setVideoPlayerView. A null feed leaves the result empty.
				AMPFeed feed = this.mVideoPlayerView.getFeed();
				if (feed != null) {
					if (sExpr.startsWith("media.title"))
						sRes = feed.getClipTitle();
					else {
						sRes = feed.getStringPropertyByPath(sExpr);
						// An empty property becomes "-", while a null one falls through to the
						// expression text below.
						if (sRes != null && (sRes.length() == 0))
							sRes = "-";
					}
				}
			}
		}
		// A null feed lookup falls back to the expression text itself. Other expressions than
		// "now", "player.mode", "player.version", "app.name" and "media." yield an empty string.
		if (sRes == null)
			sRes = sExpr;
		
		sRes = Uri.encode(sRes);
		if (bEncoded) {
			// The wrapper adds a second encoding layer. For example "a b" becomes "a%20b" and then
			// "a%2520b".
			sRes = sRes.replace("%", "%25");
		}
			
		return sRes;
	}
	
	/**
	 * Sets AdsComponent Listener
	 * @param listener IAdsComponentListener
	 */
	public void setEventsListener(IAdsComponentListener listener) {
		mListener = listener;
	}
	
	public void setAdsUrl(String adsUrl) {
		mAdsUrl = adsUrl; 
	}
	
	public void attachToVideoPlayerContainer(VideoPlayerContainer videoPlayerContainer) {

		mVideoPlayerContainer = videoPlayerContainer;
		
		// add the view to the container with full layout params
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lParams.gravity = Gravity.CENTER;
		// Index 0 puts this view first among the container's children, so it is drawn beneath
		// them.
		mVideoPlayerContainer.addView(this, 0, lParams);
		
		mVideoPlayerContainer.requestLayout();
		mVideoPlayerContainer.forceLayout();
	}
	
	/**
	 * Sets a reference to a VideoPlayerView
	 * @param videoPlayerView VideoPlayerView
	 */
	public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
		mVideoPlayerView = videoPlayerView;
		if (mVideoPlayerView != null)
			mVideoPlayerView.setEventsListener(this);
		
		// Hiding the content player here makes the ad layer visible from the start, before any ad
		// request is made.
		hideVideoPlayerLayer();
	}
	
	public void setResumeVideoAutomatically(boolean value) {
		mResumeVideoAutomatically = value;
	}
	
	@Override
	public boolean onPlayerEvent(int iInEventType) {
		
		// A request is made only when ads are enabled, the event is type 13, and the view is not
		// resuming after an activity resume. An empty URL falls back to the config value.
		if (mAdsEnabled && (13 == iInEventType)) {
			if (!mVideoPlayerView.isResumingAfterActivityResume()) {
				if ((mAdsUrl == null) || (mAdsUrl.length() == 0)) 
					mAdsUrl = ConfigModel.getInstance().getAdsUrl();
			
				if (mAdsUrl != null && (mAdsUrl.length() > 0)) {
					requestAd();
					// False is returned only when a request was issued. Every other path shows the
					// content layer for type 13 and returns true.
					return false;
				}
			}
		}
		
		if (13 == iInEventType)
			showVideoPlayerLayer();
		
		return true;
	}
	
	/**
	 * This view and the content player are kept in opposite visibility. The container is
	 * dereferenced whenever a player view is set.
	 */
	private void hideVideoPlayerLayer() {
		setVisibility(View.VISIBLE);	
		if (mVideoPlayerView != null) {
			mVideoPlayerView.setVisibility(View.GONE);
			
			mVideoPlayerContainer.requestLayout();
			mVideoPlayerView.requestLayout();
			mVideoPlayerContainer.forceLayout();
		}
	}
	
	private void showVideoPlayerLayer() {
		setVisibility(View.GONE);
		if (mVideoPlayerView != null) {
			mVideoPlayerView.setVisibility(View.VISIBLE);
			
			// Re-applies the view's current full-screen mode once it is visible again.
			mVideoPlayerView.setFullScreenMode(mVideoPlayerView.getFullScreenMode());
			
			mVideoPlayerContainer.requestLayout();
			mVideoPlayerView.requestLayout();
			mVideoPlayerContainer.forceLayout();
		}
	}
	
	@Override
	public boolean onPlayerExtendedEvent(int iInEventType, int arg1, int arg2) {
		
		return true;
	}

	@Override
	public void onComplete() {
		Log.d("Url Options", "AdEvent On Complete");
		// Content completion is forwarded to the loader.
		mAdsLoader.contentComplete();
	}

	@Override
	public void onVideoPrepared() {
		mIsAdStarted = true;
		mIsAdPlaying = true;
		// Marking the ad loaded here also stops a pending timeout from abandoning it, since the
		// handler checks this flag.
		mAdsLoaded = true;
		
		showProgressBar(false);
	}
	
	@Override
	public void onVideoError() {
		resumeContentVideo();
	}
	
	private void showProgressBar(boolean show) {
		if (mVideoPlayerView != null) {
			View progressBar = mVideoPlayerView.getProgressBarControl();
			if (progressBar != null) {
				if (show)
					progressBar.setVisibility(VISIBLE);
				else
					progressBar.setVisibility(GONE);
			}
		}
	}

	@Override
	public void onAdEvent(AdEvent event) {
		Log.d("Url Options", "AdEvent: " + event.toString() + ", Ads Interrupted: " + mAdsInterrupted);
		if (!mAdsInterrupted) {
			// Any event of a live request cancels the pending timeout.
			timeOutHandler.removeMessages(0);
			mAdsLoaded = true;
			
			switch (event.getType()) {
			case LOADED:
				// Tell the SDK to play the ads.
				mAdsPlayerHolder.showVideoAdsLayer();
				hideVideoPlayerLayer();
					
				// Start is called on the manager set in onAdsManagerLoaded, which registered this
				// class as its event listener before init.
				mAdsManager.start();
					
				if (mListener != null)
					mListener.onAdsLoaded();
					
				break;
			case STARTED:
				mIsAdStarted = true;
				mIsAdPlaying = true;
					
				mAdsPlayerHolder.resizeVideo();
				
				if (mListener != null)
					mListener.onAdsStarted();
				showProgressBar(false);
				break;
			case FIRST_QUARTILE:
				// Progress indices are 0 for the first quartile, 1 for the midpoint, 2 for the
				// third quartile and 3 for completion.
				if (mListener != null)
					mListener.onAdsTrackProgress(0);
				break;
			case MIDPOINT:
				if (mListener != null)
					mListener.onAdsTrackProgress(1);
				break;
			case THIRD_QUARTILE:
				if (mListener != null)
					mListener.onAdsTrackProgress(2);
				break;
			case PAUSED:
				mIsAdPlaying =  false;
				if (mListener != null)
					mListener.onAdsPaused();
				break;
			case RESUMED:
				mIsAdPlaying =  true;
				if (mListener != null)
					mListener.onAdsResumed();
				break;
			case ALL_ADS_COMPLETED:
			case COMPLETED:
				mIsAdStarted = false;
				mIsAdPlaying = false;
					
				// After the last ad the manager is released, so pauseAd and resumeAd do nothing
				// until a new one loads.
				if (mAdsManager != null && event.getType() == AdEvent.AdEventType.ALL_ADS_COMPLETED) {
					mAdsManager.destroy();
					mAdsManager = null;
				}
					
				if (mListener != null)
					mListener.onAdsTrackProgress(3);
								
				break;
			case CONTENT_PAUSE_REQUESTED:
				// AdsManager wants to pause content because it is going to play an ad.
				if (mListener != null)
					mListener.onPauseContentRequested();
				break;
			case CONTENT_RESUME_REQUESTED:
				if (mListener != null)
					mListener.onResumeContentRequested();
				resumeContentVideo();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shared exit path for completion, errors, ad video errors and timeouts. The ad layer is
	 * always cleared and the manager released, but content resumes only when automatic resume is
	 * on and a player view is set.
	 */
	private void resumeContentVideo() {
		// the ad playback is done, or had a problem. Resume the video content.
		mAdsPlayerHolder.hideVideoAdsLayer();
		mAdsPlayerHolder.setVisibility(View.GONE);
		mIsAdStarted = false;
		mIsAdPlaying = false;
	
		if (mAdsManager != null) {
			mAdsManager.destroy();
			mAdsManager = null;
		}
		
		if (mResumeVideoAutomatically && (mVideoPlayerView != null)) {
			
			showProgressBar(true);
			
			// Show the video player
			showVideoPlayerLayer();
			
			mVideoPlayerView.resume();
		}
	}
	
	public boolean isAdPlaying() {
		return mIsAdPlaying;
	}
	
	public boolean isAdStarted() {
		return mIsAdStarted;
	}

	public void setAdsEnabled(boolean value) {
		mAdsEnabled = value;
	}
	
	public void pauseAd() {
		Log.d("Player", "pauseResumeAd");
		// Pausing acts only on a started ad with a live manager that is currently playing.
		// resumeAd below requires the same, except that the ad must be paused.
		if (mIsAdStarted && (mAdsManager != null) && mIsAdPlaying) 
			mAdsManager.pause();
	}
	
	public void resumeAd() {
		Log.d("Player", "pauseResumeAd");
		if (mIsAdStarted && (mAdsManager != null) && !mIsAdPlaying) 
			mAdsManager.resume();
	}
	
	public void onResume() {
		// Only a started ad is restored. The flags are reset and the timer re-armed, so if the
		// restored ad does not report prepared or an event within the timeout, content resumes.
		if (mAdsPlayerHolder != null && mIsAdStarted) {
			Log.d("Player-Ads", "Restoring playback from last position");
			showProgressBar(true);
			mAdsInterrupted = false;
			mAdsLoaded = false;
			mAdsPlayerHolder.resumeContent();
			
			timeOutHandler.removeMessages(0);
			timeOutHandler.sendEmptyMessageDelayed(0, ADS_TIMEOUT);
		}
	}
	
	public void onPause() {
		if (mAdsPlayerHolder != null) {
			if (mIsAdStarted) {
				Log.d("Player-Ads", "onPause. Saving position");
				// The saved position is what resumeContent restores in onResume.
				mAdsPlayerHolder.savePosition();
			}
		}
	}
	
	public void onDestroy() {
		// A queued timeout is dropped so it cannot stop the ad or resume content after
		// destruction.
		timeOutHandler.removeMessages(0);
		if (mAdsManager != null) {
			mAdsManager.destroy();
			mAdsManager = null;
		}
	}

	@Override
	public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {

		 // Ads loaded. Init the AdsManager to load the ads.
		mAdsManager = event.getAdsManager();
		mAdsManager.addAdErrorListener(this);
		mAdsManager.addAdEventListener(this);
		// Listeners are registered before init so that the LOADED event, which starts playback,
		// reaches onAdEvent.
		mAdsManager.init();
	}

	@Override
	public void onAdError(AdErrorEvent event) {
		// an error happened with the ad. Log the message and resume the content since there is no
		// ad playing
		Log.e("Player", "AdEvent-Error: " + event.getError());
		if (mListener != null)
			mListener.onAdsError(event.getError().toString());
		// Errors from either the loader or the manager end in content playback, after the listener
		// gets the error text.
		resumeContentVideo();
	}
	
	// VideoBasedPlugin interface
	
	@Override
	public boolean isPluginActive() {
		// The plugin is active from ad start until completion, error or timeout. The playing state
		// below also turns false while paused.
		return mIsAdStarted;
	}

	@Override
	public boolean isPluginPlaying() {
		return mIsAdPlaying;
	}

	@Override
	public void pausePluginContent() {
		pauseAd();
	}

	@Override
	public void resumePluginContent() {
		resumeAd();
	}
}
