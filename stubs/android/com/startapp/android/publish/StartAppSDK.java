/*
 * Stand-in for the StartApp ad SDK (an ad service, not rebuilt): initialising it does nothing.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	/**
	 * All four arguments are ignored.
	 */
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
