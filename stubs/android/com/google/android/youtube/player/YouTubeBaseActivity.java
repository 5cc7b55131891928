/*
 * Stand-in for the YouTube Android Player API (a player app, served by no registry): the base
 * activity that a YouTubePlayerView lives in. It adds nothing to Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
