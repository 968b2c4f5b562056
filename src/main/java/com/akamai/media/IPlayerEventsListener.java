package com.akamai.media;

public interface IPlayerEventsListener {
	// Event 13: the content is prepared. Returning false holds the content back.
	boolean onPlayerEvent(int eventType);
	boolean onPlayerExtendedEvent(int eventType, int arg1, int arg2);
}
