package com.akamai.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Holds the player view and the ad layer.
public class VideoPlayerContainer extends FrameLayout {

	public VideoPlayerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPlayerContainer(Context context) {
		super(context);
	}
}
