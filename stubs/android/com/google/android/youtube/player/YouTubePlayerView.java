/*
 * Stand-in for the YouTube Android Player API's player view. It plays nothing: it shows the id of
 * the video that it was asked to load, and whether it is full screen, so the screen tells which
 * video would play. An empty developer key fails as the real API would.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
	private final TextView screen;

	public YouTubePlayerView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		screen = new TextView(context);
		screen.setTextColor(Color.WHITE);
		screen.setGravity(Gravity.CENTER);
		addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		if (developerKey == null || developerKey.length() == 0) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
			return;
		}
		// wasRestored is always false here, where the real API passes true for a player restored
		// from saved state.
		listener.onInitializationSuccess(this, new YouTubePlayer() {
			private boolean fullscreen;
			private String videoId = "";

			@Override
			public void setFullscreen(boolean fullscreen) {
				this.fullscreen = fullscreen;
				show();
			}

			@Override
			public void loadVideo(String videoId) {
				this.videoId = videoId;
				show();
			}

			private void show() {
				screen.setText("Playing " + videoId + (fullscreen ? " (full screen)" : ""));
			}
		}, false);
	}
}
