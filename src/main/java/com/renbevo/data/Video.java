/*
 * Carries one list row's fields exactly as the constructor received them; all of them are
 * read-only except playlistName, which setPlaylistName may change later.
 */
package com.renbevo.data;

/**
 * One video or playlist row. A playlist search result keeps its playlist id in videoId, and
 * playlistName is the local playlist that a saved video belongs to.
 */
public class Video {
	private String videoTitle;
	/**
	 * Image address that the list adapters pass to ImageLoader; PlaylistsTest saves videos with an
	 * empty one.
	 */
	private String videoThumbnail;
	private String videoId;
	private String channelTitle;
	/**
	 * Kept as text and shown unchanged, such as 2014-07-04 in MyPlaylistActivity's rows.
	 */
	private String publishAt;
	private String playlistName;
	/**
	 * Free-form type tag; the videos that the tests save carry null here.
	 */
	private String videoType;

	public Video(String videoTitle, String videoThumbnail, String videoId, String channelTitle, String publishAt, String playlistName, String videoType) {
		this.videoTitle = videoTitle;
		this.videoThumbnail = videoThumbnail;
		this.videoId = videoId;
		this.channelTitle = channelTitle;
		this.publishAt = publishAt;
		this.playlistName = playlistName;
		this.videoType = videoType;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public String getVideoThumbnail() {
		return videoThumbnail;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	public String getPublishAt() {
		return publishAt;
	}

	public String getPlaylistName() {
		return playlistName;
	}

	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}

	public String getVideoType() {
		return videoType;
	}
}
