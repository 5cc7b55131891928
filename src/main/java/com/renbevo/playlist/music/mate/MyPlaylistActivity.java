/*
 * Reads the playlist name from the intent, loads that playlist's saved videos from MySQLiteHelper
 * into the shared static Data.videos, and lets VideoAdapter draw its rows straight from that list.
 * A tap starts FullscreenDemoActivity with the row's video id; a long press asks for confirmation,
 * deletes by id and reloads. The click listeners and the adapter both index Data.videos by
 * position, so they agree only while nothing else refills that list. loadVideos must run after the
 * adapter is made, because it notifies the adapter.
 */
package com.renbevo.playlist.music.mate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renbevo.data.Data;
import com.renbevo.data.MySQLiteHelper;
import com.renbevo.data.Utils;
import com.renbevo.data.Video;

/**
 * Lists the videos saved on the device under one local playlist, given in the extra
 * "playlistName". A long press removes a video.
 */
public class MyPlaylistActivity extends Activity {
	private String playlistName;
	private MySQLiteHelper db;
	private VideoAdapter videoadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist);
		playlistName = getIntent().getStringExtra("playlistName");
		// Opened once here and used both for the reads in loadVideos and for the delete in the
		// dialog.
		db = new MySQLiteHelper(this);
		((TextView) findViewById(R.id.txt_playlist_name)).setText(playlistName);
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ListView listVideo = (ListView) findViewById(R.id.videolist);
		videoadapter = new VideoAdapter();
		listVideo.setAdapter(videoadapter);
		listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				Intent inFullScreenDemo = new Intent(MyPlaylistActivity.this, FullscreenDemoActivity.class);
				inFullScreenDemo.putExtra("video", Data.videos.get(position).getVideoId());
				// NEW_TASK together with CLEAR_TASK finishes the activities already in the task
				// the player starts in, this list among them, so pressing back in the player does
				// not return here.
				inFullScreenDemo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(inFullScreenDemo);
				// Called right after startActivity so that this pair of animations applies to this
				// transition.
				overridePendingTransition(R.anim.slide_in, R.anim.stack_push);
			}
		});
		listVideo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
				showDialogConfirm(Data.videos.get(position).getVideoId());
				// Returning true consumes the long press, so releasing it does not also count as a
				// tap and start playback.
				return true;
			}
		});
		loadVideos();
	}

	private void loadVideos() {
		// Clearing and refilling in place keeps the same list object that the adapter reads,
		// rather than replacing it.
		Data.videos.clear();
		Data.videos.addAll(db.getAllVideos(playlistName));
		findViewById(R.id.txt_empty).setVisibility(Data.videos.isEmpty() ? View.VISIBLE : View.GONE);
		// Without this notification the ListView keeps its old row count and rows until it is
		// told.
		videoadapter.notifyDataSetChanged();
	}

	private void showDialogConfirm(final String videoId) {
		new AlertDialog.Builder(this)
				.setMessage("Are you sure you want to remove this video?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletes by video id, then reloads from the database, so the rows and
						// their positions reflect what remains.
						db.deleteVideo(videoId);
						loadVideos();
					}
				})
				.setNegativeButton(android.R.string.no, null).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed, which finishes the activity, so the exit runs this
		// pair of animations.
		overridePendingTransition(R.anim.stack_pop, R.anim.slide_out);
	}

	/**
	 * Reads Data.videos on every call. The listeners above go to Data.videos by position and never
	 * call getItem or getItemId.
	 */
	class VideoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Data.videos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyPlaylistActivity.this).inflate(R.layout.item_playlist, null);
				// Done only when a row is inflated, and a recycled row keeps these settings, so
				// every row has the marker hidden but holding its space and no add button.
				convertView.findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.btn_add_item).setVisibility(View.GONE);
			}
			Video video = Data.videos.get(position);
			// Each call requests the row's thumbnail with the shared options, so a recycled row
			// shows the loading image until its own picture arrives.
			ImageLoader.getInstance().displayImage(video.getVideoThumbnail(), (ImageView) convertView.findViewById(R.id.image), Utils.options, new SimpleImageLoadingListener());
			((TextView) convertView.findViewById(R.id.title)).setText(video.getVideoTitle());
			((TextView) convertView.findViewById(R.id.author)).setText(video.getChannelTitle());
			((TextView) convertView.findViewById(R.id.publishAt)).setText(video.getPublishAt());
			return convertView;
		}
	}
}
