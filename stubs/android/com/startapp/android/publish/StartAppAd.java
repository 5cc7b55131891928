/*
 * Stand-in for the StartApp ad SDK's ad (an ad service, not rebuilt): it shows no ad and no
 * splash screen.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * The SDK shows an exit ad here; this stub shows none.
	 */
	public void onBackPressed() {
	}
}
