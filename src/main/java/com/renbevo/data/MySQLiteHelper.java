/*
 * Stores playlists and their videos in a local SQLite database of two tables, with a video tied to
 * its playlist by the playlist's name text rather than by a row id. Each write method opens a
 * writable database, does one insert or delete and closes it, while the lookups build PlayList or
 * Video objects from the first matching row or return null. getAllPlaylists rebuilds the shared
 * lists in Data: rows with a non-empty playlistId become online playlists, and the rest become
 * custom playlists whose video counts come from getAllVideos. A version bump wipes both tables
 * through onUpgrade.
 */
package com.renbevo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 4;
	/**
	 * Raising the version above the one stored on the device makes SQLite call onUpgrade, which
	 * empties both tables.
	 */
	private static final String DATABASE_NAME = "TubePlaylist";
	private final String KEY_PLAYLIST_NAME = "playlistName";
	private final String KEY_PLAYLIST_ID = "playlistId";
	private final String TABLE_PLAYLIST = "Playlist";
	private final String TABLE_VIDEO = "Video";
	private final String KEY_VIDEO_TITLE = "videoTitle";
	private final String KEY_VIDEO_THUMBNAIL = "videoThumbnail";
	private final String KEY_VIDEO_ID = "videoId";
	private final String KEY_VIDEO_PUBLISHAT = "publishAt";
	private final String KEY_VIDEO_CHANNELTITLE = "channelTitle";
	/**
	 * Same column name as in Playlist, but here it holds the name of the playlist a video belongs
	 * to, which is how deletes and counts find a playlist's videos.
	 */
	private final String KEY_VIDEO_PLAYLISTNAME = "playlistName";
	private final String KEY_VIDEO_TYPE = "type";
	
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order id, name, playlistId matters, because getAllPlaylists reads rows by index 1
		// and 2.
		String CREATE_PLAYLIST_TABLE = "CREATE TABLE if not exists " + TABLE_PLAYLIST + " ( " + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_PLAYLIST_NAME + " TEXT, " + "" + KEY_PLAYLIST_ID + " TEXT)";
		db.execSQL(CREATE_PLAYLIST_TABLE);
		
		String CREATE_VIDEO_TABLE = "CREATE TABLE  if not exists " + TABLE_VIDEO + " ( " + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_VIDEO_TITLE + " TEXT, " + KEY_VIDEO_THUMBNAIL + " TEXT, " + KEY_VIDEO_ID + " TEXT, " + KEY_VIDEO_PUBLISHAT + " TEXT, " + KEY_VIDEO_CHANNELTITLE + " TEXT, " + KEY_VIDEO_PLAYLISTNAME + " TEXT, " + KEY_VIDEO_TYPE + " TEXT )";
		db.execSQL(CREATE_VIDEO_TABLE);
	}

	/**
	 * Dropping Playlist and calling onCreate leaves Video in place, since its create uses if not
	 * exists; Video is then dropped and the second onCreate rebuilds it, so both tables end up
	 * empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);

		// Create tables again
		onCreate(db);
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);

		// Create tables again
		onCreate(db);
	}

	/**
	 * A null or empty playlistId is never written, so custom playlists keep NULL in that column,
	 * which is what getAllPlaylists uses to tell them apart; no unique constraint exists, so the
	 * same name added twice gives two rows.
	 */
	public void addPlaylist(PlayList playlist) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_PLAYLIST_NAME, playlist.getPlaylistName());
		if (playlist.getPlaylistId() !=null && playlist.getPlaylistId().length()>0) {
			values.put(KEY_PLAYLIST_ID, playlist.getPlaylistId());
		}
		

		db.insert(TABLE_PLAYLIST, null, values);
		db.close();
	}

	/**
	 * A null playlistId selects the lookup by name, otherwise by id; only the first matching row
	 * is read, and null is returned when nothing matches.
	 */
	public PlayList getPlaylist(String playlistId, String playlistName) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor;
		if (playlistId == null) {
			cursor = db.query(TABLE_PLAYLIST, new String[] { KEY_PLAYLIST_NAME, KEY_PLAYLIST_ID }, KEY_PLAYLIST_NAME + "=?", new String[] { playlistName }, null, null, null, null);
		} else
			cursor = db.query(TABLE_PLAYLIST, new String[] { KEY_PLAYLIST_NAME, KEY_PLAYLIST_ID }, KEY_PLAYLIST_ID + "=?", new String[] { playlistId }, null, null, null, null);
		PlayList playlist = null;
		if (cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();

			playlist = new PlayList(null,null);
			playlist.setPlaylistName(cursor.getString(0));
			playlist.setPlaylistId(cursor.getString(1));
		}
		cursor.close();
		return playlist;
	}

	/**
	 * Deleting by name also removes the videos saved under that name, while deleting by id removes
	 * only the playlist row.
	 */
	public void deletePlaylist(String playlistId, String playlistName) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (playlistId == null) {
			db.delete(TABLE_PLAYLIST, KEY_PLAYLIST_NAME + "=?", new String[] { playlistName });
			db.delete(TABLE_VIDEO, KEY_VIDEO_PLAYLISTNAME + "=?", new String[] { playlistName });
		} else
			db.delete(TABLE_PLAYLIST, KEY_PLAYLIST_ID + "=?", new String[] { playlistId });
		db.close();
	}

	/**
	 * Each row is inserted at index 0, so both lists end up in reverse cursor order.
	 */
	public void getAllPlaylists() {
		Data.customplaylists.clear();
		Data.onlineplaylists.clear();
		
		String selectQuery = "SELECT  * FROM " + TABLE_PLAYLIST;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				PlayList playlist = new PlayList(null,null);
				playlist.setPlaylistName(cursor.getString(1));
				Log.e("data",
						"Cursor: " + cursor.getString(0) + " "
								+ cursor.getString(1)+cursor.getColumnCount() + " ....");
				try {
					// For a custom playlist the column is NULL, getString returns null and
					// length() throws, so the catch below files it as custom; an empty string
					// takes the else branch to the same result.
					if (cursor.getString(2).length()>0) {
						playlist.setPlaylistId(cursor.getString(2));
						// Adding playlist to list
						Data.onlineplaylists.add(0, playlist);
					} else {
						playlist.setPlaylistId(null);
						// Runs a second query on the same helper while this cursor is still open,
						// once for each custom playlist.
						int count = getAllVideos(cursor.getString(1)).size();
						playlist.setVideoCount(count);
						// Adding playlist to list
						Data.customplaylists.add(0, playlist);
					}
				} catch (Exception e) {
					playlist.setPlaylistId(null);
					int count = getAllVideos(cursor.getString(1)).size();
					playlist.setVideoCount(count);
					// Adding playlist to list
					Data.customplaylists.add(0, playlist);
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * The playlistName value ties the row to a custom playlist for getAllVideos and
	 * deletePlaylist.
	 */
	public void addVideo(Video video) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_VIDEO_TITLE, video.getVideoTitle());
		values.put(KEY_VIDEO_THUMBNAIL, video.getVideoThumbnail());
		values.put(KEY_VIDEO_ID, video.getVideoId());
		values.put(KEY_VIDEO_PUBLISHAT, video.getPublishAt());
		values.put(KEY_VIDEO_CHANNELTITLE, video.getChannelTitle());
		values.put(KEY_VIDEO_PLAYLISTNAME, video.getPlaylistName());
		values.put(KEY_VIDEO_TYPE, video.getVideoType());

		db.insert(TABLE_VIDEO, null, values);
		db.close();
	}

	/**
	 * Matches on videoId only; if the same id was saved under several playlists, the first row
	 * returned is used.
	 */
	public Video getVideo(String videoId, String type) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_VIDEO, new String[] { KEY_VIDEO_TITLE, KEY_VIDEO_THUMBNAIL, KEY_VIDEO_ID, KEY_VIDEO_CHANNELTITLE, KEY_VIDEO_PUBLISHAT, KEY_VIDEO_PLAYLISTNAME, KEY_VIDEO_TYPE }, KEY_VIDEO_ID + "=?", new String[] { videoId }, null, null, null, null);
		
		Video video =null;
		if (cursor != null && cursor.getCount()>0) {
			cursor.moveToFirst();

			// The projection order is the order the constructor receives: title, thumbnail, id,
			// channel, publish date, playlist name, type.
			video = new Video(cursor.getString(0), cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
		}
		cursor.close();
		return video;
	}

	/**
	 * Each video is prepended, so the list comes back in reverse cursor order; it is empty, not
	 * null, when no row matches.
	 */
	public List<Video> getAllVideos(String playlistName) {
		Log.e("data", "playlist name: "+playlistName);
		List<Video> videoList = new LinkedList<Video>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_VIDEO, new String[] { KEY_VIDEO_TITLE, KEY_VIDEO_THUMBNAIL, KEY_VIDEO_ID, KEY_VIDEO_CHANNELTITLE, KEY_VIDEO_PUBLISHAT, KEY_VIDEO_PLAYLISTNAME, KEY_VIDEO_TYPE }, KEY_VIDEO_PLAYLISTNAME + "=?", new String[] { playlistName }, null, null, null, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Video video = new Video(cursor.getString(0), cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
				// Adding video to list
				videoList.add(0, video);
			} while (cursor.moveToNext());
		}
		cursor.close();
		Log.e("data", videoList.size()+" ....");
		return videoList;
	}

	/**
	 * Removes every row with this id, in all playlists at once.
	 */
	public void deleteVideo(String videoId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_VIDEO, KEY_VIDEO_ID + "=?", new String[] { videoId });
		db.close();
	}

}
