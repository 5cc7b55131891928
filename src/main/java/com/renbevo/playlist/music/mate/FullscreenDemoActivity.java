/*
 * Puts a YouTubePlayerView in as the whole screen and starts it with the developer key. Once the
 * player reports success, it is switched to full screen and, unless it was restored, loads the id
 * from the extra "video". A failed start shows a long toast naming the result instead.
 */
package com.renbevo.playlist.music.mate;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays the video whose id comes in the extra "video", full screen.
 */
public class FullscreenDemoActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YouTubePlayerView playerView = new YouTubePlayerView(this);
		setContentView(playerView);
		// The activity is its own listener, so the start always ends in one of the two callbacks
		// below.
		playerView.initialize(DeveloperKey.DEVELOPER_KEY, this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		player.setFullscreen(true);
		// A restored player carries on with the video it already had.
		if (!wasRestored) {
			player.loadVideo(getIntent().getStringExtra("video"));
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
		Toast.makeText(this, "Cannot play the video: " + result,
				Toast.LENGTH_LONG).show();
	}
}
