/*
 * Shows the videos of one YouTube playlist, fetched as JSON pages. onCreate reads the playlist id
 * and name from the intent, wires the list in init, then starts the first Async; each Async parses
 * one page on a background thread into its own list and appends it to videos on the UI thread
 * before the adapter redraws. The fields pagetoken, totalResult, isLastScroll and preLast gate the
 * scroll listener, so a further page is requested only at the list's bottom, while no load is
 * running and a next token exists. Tapping a row opens FullscreenDemoActivity with the video id.
 */
package com.renbevo.playlist.music.mate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renbevo.data.Utils;
import com.renbevo.data.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistActivity extends Activity {
	/**
	 * Empty before the first page and again after the last one; onPreExecute and the scroll
	 * listener both read it.
	 */
	private String pagetoken = "";
	private JsonParser parserVideo;
	/**
	 * Page size passed to the URL builder for each request.
	 */
	private int maxResult = 10;
	private VideoAdapter videoadapter;
	private String playlistId;
	private String playlistName;
	/**
	 * Backing list for the adapter, changed only in onPostExecute on the UI thread.
	 */
	private ArrayList<Video> videos = new ArrayList<Video>();
	private int preLast;
	/**
	 * True from the moment the scroll listener starts a load until onPostExecute sees the list
	 * grow.
	 */
	private boolean isLastScroll;
	/**
	 * Total item count reported by the server, so scrolling stops asking once the shown rows reach
	 * it.
	 */
	private int totalResult;
	/**
	 * Created only for the first page.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist);
		// A recreated screen is started by the same intent, so the extras are read again.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			playlistId = "";
			playlistName = "";
		} else {
			playlistId = extras.getString("playlistId");
			playlistName = extras.getString("playlistName");
		}
		// Must run before doSearch, because Async uses parserVideo and videoadapter, which init
		// creates.
		init();
		doSearch();
	}

	private void doSearch() {
		new Async().execute();
	}

	private void init() {
		findViewById(R.id.txt_empty).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txt_playlist_name)).setText(playlistName);
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		parserVideo = new JsonParser();
		ListView listVideo = (ListView) findViewById(R.id.videolist);
		videoadapter = new VideoAdapter();
		listVideo.setAdapter(videoadapter);
		listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The adapter maps rows one to one onto videos, so the position indexes it
				// directly.
				Video video = videos.get(position);
				String videoId = video.getVideoId();
				Intent inFullScreenDemo = new Intent(PlaylistActivity.this, FullscreenDemoActivity.class);
				inFullScreenDemo.putExtra("video", videoId);
				// Clearing the task means Back from the player does not return to this screen.
				inFullScreenDemo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(inFullScreenDemo);
				overridePendingTransition(R.anim.slide_in, R.anim.stack_push);
			}
		});
		listVideo.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Count of rows up to the bottom visible one; with rows 5 to 9 shown out of 10, it
				// is 5 + 5 = 10, equal to the total, so the end is reached.
				final int lastItem = firstVisibleItem + visibleItemCount;
				// load the next page once the end of the list is reached, unless the last page is in
				// (an empty token once rows are shown)
				if (lastItem == totalItemCount)
					if (totalItemCount > 0 && !isLastScroll && totalResult > lastItem && pagetoken.length() > 0) {
						// Set before the fetch starts, so further scroll callbacks during the load
						// don't start a second one.
						isLastScroll = true;
						doSearch();
						// Records where the load was triggered; with lastItem 10, onPostExecute
						// compares 10 with the new size.
						if (preLast != lastItem) {
							// to avoid multiple calls for last item
							preLast = lastItem;
						}
					}
			}
		});
	}

	/**
	 * Reads one page into videolist, which onPostExecute appends to videos on the UI thread. An
	 * item that can't be read, such as a deleted video with no thumbnails, is logged and skipped.
	 */
	public void parsingJsonVideo(String url, ArrayList<Video> videolist) {
		try {
			JSONObject json_video = parserVideo.getJsonFromYoutube(url);
				// the last page has no next page token
				pagetoken = json_video.optString("nextPageToken", "");
				// Missing page info throws into the outer catch, so nothing from this page is
				// added.
				totalResult = json_video.getJSONObject("pageInfo").getInt("totalResults");
				// looping through all items
				JSONArray jArray = new JSONArray(json_video.getString("items"));
					for (int i = 0; i < jArray.length(); i++) {
						try {
							JSONObject o = jArray.getJSONObject(i);
							JSONObject image = o.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high");
							String videoId = o.getJSONObject("snippet").getJSONObject("resourceId").getString("videoId");
							String imageurl = image.getString("url");
							// Turns each char into one ISO-8859-1 byte and decodes those bytes as
							// UTF-8, so a title whose UTF-8 bytes arrived as single chars comes
							// out whole.
							String title = new String(o.getJSONObject("snippet").getString("title").getBytes("ISO-8859-1"), "UTF-8");
							String author = o.getJSONObject("snippet").getString("channelTitle");
							String publishAt = fromISO8601(o.getJSONObject("snippet").getString("publishedAt"));
							// Online items have no playlist name or type.
							Video vObject = new Video(title, imageurl, videoId, author, publishAt, null, null);
							videolist.add(vObject);
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
		} catch (Exception e) {
			Log.e("data", "Loi: "+videos.size());
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the date before 'T', so "2015-03-07T10:00:00Z" becomes "2015-03-07". If there is no
	 * 'T' or dateAsISO is null, substring throws and the fixed default is returned.
	 */
	public String fromISO8601(String dateAsISO) {
		// Returned when the input has no date part to cut out.
		String result = "2015-1-1";
		try {
			result = dateAsISO.substring(0, dateAsISO.indexOf("T"));
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// A first page still loading would otherwise leave its dialog on the closed window.
		if (progress != null)
			progress.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.stack_pop, R.anim.slide_out);
	}

	/**
	 * A new instance is made for every page, since an AsyncTask can run only once.
	 */
	public class Async extends AsyncTask<String, String, String> {
		/** The page read in the background, added to videos on the UI thread. */
		ArrayList<Video> videolist = new ArrayList<Video>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first request has an empty token, so later pages load without a dialog.
			if (pagetoken.length() == 0) {
				progress = new ProgressDialog(PlaylistActivity.this);
				progress.setMessage("Loading data...");
				progress.show();
			}
		}

		@Override
		protected String doInBackground(String... strings) {
			try {
				parsingJsonVideo(parserVideo.getUrl_video_in_playlist(maxResult, playlistId, pagetoken), videolist);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			try {
				videos.addAll(videolist);
				// With preLast 10 and a page raising videos to 20, 10 < 19 clears the flag; an
				// empty page leaves size 10, the test fails, and no further page is requested.
				if (preLast < videos.size()-1)
					isLastScroll = false;
				videoadapter.notifyDataSetChanged();
				// For later pages this dismisses the first page's dialog, which is already closed.
				progress.dismiss();
			} catch (Exception e) {
			}
		}
	}

	class VideoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			Log.e("data", "len: "+videos.size());
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from videos, so item and id lookups are not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PlaylistActivity.this).inflate(R.layout.item_playlist, null);
				holder = new Holder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.playlist = ((ImageView) convertView.findViewById(R.id.playlist));
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.author = (TextView) convertView.findViewById(R.id.author);
				holder.publishAt = ((TextView) convertView.findViewById(R.id.publishAt));
				holder.btn_add_item = ((Button) convertView.findViewById(R.id.btn_add_item));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Reset on every bind, because a recycled row keeps the visibility it had before.
			holder.playlist.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(videos.get(position).getVideoThumbnail(), holder.image, Utils.options, new SimpleImageLoadingListener());
			holder.title.setText(videos.get(position).getVideoTitle());
			holder.author.setText(videos.get(position).getChannelTitle());
			holder.publishAt.setText(videos.get(position).getPublishAt());
			holder.btn_add_item.setVisibility(View.GONE);
			return convertView;
		}

		class Holder {
			ImageView image;
			TextView title;
			TextView author;
			TextView publishAt;
			ImageView playlist;
			Button btn_add_item;
		}
	}
}
