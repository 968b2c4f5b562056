/*
 * Returns the app's display label, loaded through the package manager.
 */
package com.akamai.utils;

import android.content.Context;

public class Utils {

	public static String getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
