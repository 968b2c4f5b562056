/*
 * Keeps one shared config; each loadConfig replaces every field, so a key left out of a later load
 * falls back to false or null.
 */
package com.akamai.model;

import org.json.JSONException;
import org.json.JSONObject;

// The app's config, loaded from its JSON text: {"enablePreroll": true, "adsUrl": "..."}
public class ConfigModel {

	private static final ConfigModel sInstance = new ConfigModel();

	private boolean mConfigLoaded = false;
	private boolean mEnablePreroll = false;
	private String mAdsUrl = null;

	public static ConfigModel getInstance() {
		return sInstance;
	}

	public void loadConfig(String json) throws JSONException {
		JSONObject config = new JSONObject(json);
		mEnablePreroll = config.optBoolean("enablePreroll");
		// null when the key is absent, not an empty string.
		mAdsUrl = config.optString("adsUrl", null);
		mConfigLoaded = true;
	}

	public boolean isConfigLoaded() {
		return mConfigLoaded;
	}

	public boolean getEnablePreroll() {
		return mEnablePreroll;
	}

	public String getAdsUrl() {
		return mAdsUrl;
	}
}
