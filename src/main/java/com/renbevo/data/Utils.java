/*
 * Builds one DisplayImageOptions when the class first loads, and every thumbnail request is handed
 * that same object.
 */
package com.renbevo.data;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renbevo.playlist.music.mate.R;

public class Utils {
	/**
	 * What every list row passes to ImageLoader for its thumbnail: a placeholder while it loads,
	 * kept in memory and on disk.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.thumbnail_loading)
			.cacheInMemory(true).cacheOnDisk(true).build();
}
