/*
 * Lets a player query, pause and resume a plugin's own playback.
 */
package com.akamai.plugins;

public interface VideoBasedPlugin {
	boolean isPluginActive();
	boolean isPluginPlaying();
	void pausePluginContent();
	void resumePluginContent();
}
