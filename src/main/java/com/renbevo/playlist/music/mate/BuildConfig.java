package com.renbevo.playlist.music.mate;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
