/*
 * Holds one saved playlist's id, name and video count; the constructor sets only the id and the
 * name, so the count stays 0 until setVideoCount fills it.
 */
package com.renbevo.data;

/**
 * One saved playlist. An online playlist has the YouTube playlist id; a local one has none.
 */
public class PlayList {
	private String playlistId;
	private String playlistName;
	/**
	 * Number of videos saved under this playlist's name. PlaylistsTest expects 1 for a local
	 * playlist holding one video.
	 */
	private int videoCount;

	public PlayList(String playlistId, String playlistName) {
		this.playlistId = playlistId;
		this.playlistName = playlistName;
	}

	public String getPlaylistName() {
		return playlistName;
	}

	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}

	public String getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}
}
