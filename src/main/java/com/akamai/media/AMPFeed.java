package com.akamai.media;

import org.json.JSONException;
import org.json.JSONObject;

// The media feed, read from its JSON text: {"media": {"title": ..., "src": ..., ...}}
public class AMPFeed {

	private final JSONObject mJson;

	public AMPFeed(String json) throws JSONException {
		mJson = new JSONObject(json);
	}

	public String getClipTitle() {
		return getStringPropertyByPath("media.title");
	}

	public String getStreamUrl() {
		return getStringPropertyByPath("media.src");
	}

	/**
	 * The value at a dotted path such as media.category, as a string; null where absent.
	 */
	public String getStringPropertyByPath(String path) {
		Object value = mJson;
		for (String key : path.split("\\.")) {
			if (!(value instanceof JSONObject))
				return null;
			value = ((JSONObject)value).opt(key);
		}
		if (value == null || value == JSONObject.NULL)
			return null;
		return value.toString();
	}
}
