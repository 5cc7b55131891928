/*
 * Shares static playlist and video lists app-wide; MySQLiteHelper.getAllPlaylists clears and
 * refills both playlist lists.
 */
package com.renbevo.data;

import java.util.ArrayList;

public class Data {
	public static ArrayList<PlayList> onlineplaylists = new ArrayList<PlayList>();
	public static ArrayList<PlayList> customplaylists = new ArrayList<PlayList>();
	public static ArrayList<Video> videos = new ArrayList<Video>();
}
