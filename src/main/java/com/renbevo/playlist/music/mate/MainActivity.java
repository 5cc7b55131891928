/*
 * Main screen that searches a remote JSON service for videos or playlists, shows the results in a
 * paged list, and keeps a sliding side menu of saved custom and online playlists. The search box,
 * the two tab buttons and reaching the end of the list all go through doSearch, which cancels the
 * previous Async and starts a new one with the keyword, curType and the current pagetoken. The
 * background step parses one page into the task's own list, and onPostExecute appends it to
 * videoArrayList on the UI thread before refreshing VideoAdapter. The parsers overwrite the shared
 * pagetoken with the next page token, and the fields curType, keyword, preLast and isLastScroll
 * decide what the next request fetches. Playlist changes go through db, then db.getAllPlaylists()
 * runs before the menu adapters, which read Data.customplaylists and Data.onlineplaylists, are
 * notified.
 */
package com.renbevo.playlist.music.mate;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.renbevo.data.Data;
import com.renbevo.data.MySQLiteHelper;
import com.renbevo.data.PlayList;
import com.renbevo.data.Utils;
import com.renbevo.data.Video;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private SlidingMenu menu;
	private EditText edt_search;
	private ImageView btn_add_main, btn_menu;
	private ListView listVideo;
	private VideoAdapter videoAdapter;
	private JsonParser parserVideo;
	private ArrayList<Video> videoArrayList;
	/**
	 * Page size passed to every URL builder, so each request asks for up to 10 results.
	 */
	private int maxResult = 10;
	private Button btn_video, btn_playlist;
	/**
	 * keyword is the last searched text. An empty pagetoken means the next request fetches a first
	 * page; otherwise it holds the token the last parser read from the response.
	 */
	private String keyword = "", pagetoken = "";
	private MySQLiteHelper db;
	private AdapterMenu adaptermenu;
	/**
	 * Item count at which the last next-page request was made. It is reset to 0 for each new
	 * search, and onPostExecute uses it to unlatch isLastScroll and to spot a first page.
	 */
	private int preLast;
	private ProgressDialog progress;
	private String auth_token;
	private View line_left, line_right;
	/**
	 * Latch that stops onScroll from calling doSearch again on every scroll event while the list
	 * end stays visible; onPostExecute clears it only when the list has grown.
	 */
	private boolean isLastScroll = false;
	/**
	 * The request in flight, kept so that doSearch can cancel it before starting another.
	 */
	private Async task;
	/**
	 * Built with this activity at field setup; onResume, onPause and onBackPressed forward their
	 * events to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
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
		// Back first closes an open side menu; only with the menu closed does the press reach the
		// ad object and then the default handling that finishes the activity.
		if (menu.isMenuShowing()) {
			menu.showContent();
		} else {
			startAppAd.onBackPressed();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "112130211", "205352001", true);
		setContentView(R.layout.activity_main);
		StartAppAd.showSplash(this, savedInstanceState);
		// Create global configuration and initialize ImageLoader with this
		// configuration

		initImageLoader();
		// db must exist before addMenu, which calls db.getAllPlaylists() first.
		db = new MySQLiteHelper(this);
		addMenu();
		listVideo = (ListView) findViewById(R.id.videolist);
		listVideo.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with firstVisibleItem 4, visibleItemCount 6 and totalItemCount 10,
				// lastItem is 10, so the last row is on screen and a next page is requested.
				final int lastItem = firstVisibleItem + visibleItemCount;

				// Load the next page once the end of the list is reached
				if (lastItem == totalItemCount) {
					// totalItemCount > 0 keeps an empty list, such as one just cleared for a new
					// search, from starting a second request for its first page.
					if (totalItemCount > 0 && !isLastScroll) {

						// doSearch reads the pagetoken the last parser stored. When that is empty
						// and the list is not, doInBackground fetches nothing, so a finished list
						// stays as it is.
						doSearch(keyword);
						isLastScroll = true;
						// Stores the count at the time of the request so that onPostExecute can
						// tell whether the page added rows.
						if (preLast != lastItem) {
							preLast = lastItem;

						}
					}
				}
			}
		});
		edt_search = (EditText) findViewById(R.id.edt_search);
		edt_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Go key starts a search; any other action falls through to return false.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					// A new search starts from an empty list and no page token, so the first page
					// replaces the old results. Resetting preLast marks it as a fresh set, as the
					// tabs do.
					videoArrayList.clear();
					videoAdapter.notifyDataSetChanged();
					pagetoken = "";
					preLast = 0;
					keyword = edt_search.getText().toString();
					doSearch(keyword);
					// Returning false lets the default editor action handling run as well.
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(
							edt_search.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		btn_add_main = (ImageView) findViewById(R.id.btn_add_main);
		// A null adapter tells newPlayList that no add-to-playlist dialog is open, so it may open
		// the menu on the custom tab afterwards.
		btn_add_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newPlayListDialog(null);
			}
		});
		btn_menu = (ImageView) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menu.isMenuShowing()) {
					menu.showContent();
				} else {
					// Reopens the menu on whichever tab was last chosen.
					showMenu(menuType);
				}
			}
		});
		btn_video = (Button) findViewById(R.id.btn_video);
		btn_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyword = edt_search.getText().toString();
				// curType is set before doSearch because doSearch, the background task and the
				// parsers all choose their branch by it. The current box text is searched even if
				// Go was never pressed.
				curType = TYPE_VIDEO;
				preLast = 0;
				videoArrayList.clear();
				videoAdapter.notifyDataSetChanged();
				pagetoken = "";
				doSearch(keyword);
			}
		});
		btn_playlist = (Button) findViewById(R.id.btn_playlist);
		btn_playlist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyword = edt_search.getText().toString();
				// Same reset as the video tab, but switches results to playlists, which changes
				// the URL, the parser, the row icon and what a tap opens.
				curType = TYPE_PLAYLIST;
				videoArrayList.clear();
				videoAdapter.notifyDataSetChanged();
				pagetoken = "";
				preLast = 0;
				doSearch(keyword);
			}
		});
		parserVideo = new JsonParser();
		videoArrayList = new ArrayList<Video>();
		videoAdapter = new VideoAdapter();
		listVideo.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows map one to one onto videoArrayList, so position indexes it directly. For
				// playlist results the parser stored the playlist id in the videoId field.
				Video vObject = videoArrayList.get(position);
				if (curType == TYPE_VIDEO) {
					String video = vObject.getVideoId();
					Intent inFullScreenDemo = new Intent(MainActivity.this,
							FullscreenDemoActivity.class);
					inFullScreenDemo.putExtra("video", video);
					// Together these flags clear the task the player would join before it starts,
					// so the player becomes the root of that task.
					inFullScreenDemo
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(inFullScreenDemo);
					overridePendingTransition(R.anim.slide_in,
							R.anim.stack_push);
				} else {
					Intent intent = new Intent(MainActivity.this,
							PlaylistActivity.class);
					intent.putExtra("playlistId", vObject.getVideoId());
					intent.putExtra("playlistName", vObject.getVideoTitle());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in,
							R.anim.stack_push);
				}
			}
		});
		// The adapter is attached only after videoArrayList and videoAdapter exist, since the
		// adapter and the scroll listener both read them.
		listVideo.setAdapter(videoAdapter);
		line_left = findViewById(R.id.line_left);
		line_right = findViewById(R.id.line_right);
	}

	/**
	 * curType always holds one of these two constants. Field initialisers run before onCreate, so
	 * results start as videos.
	 */
	private final String TYPE_VIDEO = "video", TYPE_PLAYLIST = "playlist";
	private String curType = TYPE_VIDEO;

	private void addMenu() {
		// Reloads the playlists before the menu is built; every menu refresh in this file follows
		// the same call.
		db.getAllPlaylists();
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		// SLIDING_CONTENT wraps the activity's content view, so this relies on setContentView
		// having run first, as onCreate does.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu);
		// findViewById finds the menu's buttons and list here because setMenu has put the menu
		// layout into the activity's view hierarchy.
		Button btn_custom_playlist = (Button) findViewById(R.id.btn_custom_playlist);
		btn_custom_playlist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the menu to custom playlists while it is already open; the indicator
				// lines match those set by showMenu.
				menuType = MENU_TYPE_CUSTOM;
				findViewById(R.id.line_left_menu).setVisibility(View.INVISIBLE);
				findViewById(R.id.line_right_menu)
						.setVisibility(View.VISIBLE);
				adaptermenu.notifyDataSetChanged();
				// Both notifications are sent because the count now comes from the other list, so
				// every row has to be rebuilt.
				adaptermenu.notifyDataSetInvalidated();
			}
		});

		Button btn_online_playlist = (Button) findViewById(R.id.btn_online_playlist);
		btn_online_playlist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuType = MENU_TYPE_ONLINE;
				findViewById(R.id.line_left_menu).setVisibility(View.VISIBLE);
				findViewById(R.id.line_right_menu).setVisibility(
						View.INVISIBLE);
				adaptermenu.notifyDataSetChanged();
				adaptermenu.notifyDataSetInvalidated();
			}
		});

		ListView listmenu = (ListView) findViewById(R.id.listmenu);
		adaptermenu = new AdapterMenu();
		listmenu.setAdapter(adaptermenu);
		listmenu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same Data list that AdapterMenu chose by menuType, so the
				// tapped row and the opened playlist stay aligned.
				if (menuType == MENU_TYPE_CUSTOM) {
					Intent intent = new Intent(MainActivity.this,
							MyPlaylistActivity.class);
					// A custom playlist is opened by name alone; an online one also passes its id.
					intent.putExtra("playlistName", Data.customplaylists.get(
							position).getPlaylistName());
					startActivity(intent);
				} else {
					Intent intent = new Intent(MainActivity.this,
							PlaylistActivity.class);
					intent.putExtra("playlistName", Data.onlineplaylists.get(
							position).getPlaylistName());
					intent.putExtra("playlistId", Data.onlineplaylists.get(
							position).getPlaylistId());
					startActivity(intent);
				}
				overridePendingTransition(R.anim.slide_in, R.anim.stack_push);
			}
		});

		ImageView btn_add_menu = (ImageView) findViewById(R.id.btn_add_menu);
		btn_add_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newPlayListDialog(null);
			}
		});
		// First refresh once the adapter is attached, so the menu shows the playlists loaded
		// above.
		adaptermenu.notifyDataSetChanged();
		adaptermenu.notifyDataSetInvalidated();

		// At startup the menu opens by itself only when a playlist is saved, preferring the custom
		// tab; with none saved it stays closed.
		if (Data.customplaylists.size() > 0) {
			showMenu(MENU_TYPE_CUSTOM);
		} else if (Data.onlineplaylists.size() > 0) {
			showMenu(MENU_TYPE_ONLINE);
		}

	}

	private final int MENU_TYPE_CUSTOM = 0, MENU_TYPE_ONLINE = 1;
	private int menuType = MENU_TYPE_CUSTOM;

	/**
	 * The parameter shadows the field, and it is copied into the field first so that
	 * AdapterMenu.getCount reads the new tab. Custom shows the right indicator line and online the
	 * left.
	 */
	private void showMenu(int menuType) {
		this.menuType = menuType;
		if (menuType == MENU_TYPE_CUSTOM) {
			findViewById(R.id.line_left_menu).setVisibility(View.INVISIBLE);
			findViewById(R.id.line_right_menu).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.line_left_menu).setVisibility(View.VISIBLE);
			findViewById(R.id.line_right_menu).setVisibility(View.INVISIBLE);
		}
		menu.showMenu();
	}

	/**
	 * Reached from the delete button of both custom and online rows. It deletes by name with a
	 * null id, then reloads the playlists and rebuilds the menu; the no button just closes the
	 * dialog.
	 */
	private void showDialogConfirm(final String playlistName) {
		new AlertDialog.Builder(this)
				.setMessage("Are you sure you want to delete this playlist?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								db.deletePlaylist(null, playlistName);
								db.getAllPlaylists();
								adaptermenu.notifyDataSetChanged();
								adaptermenu.notifyDataSetInvalidated();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	/**
	 * Updates the tab indicator, video showing the right line and playlist the left, then hands
	 * the request to a fresh Async.
	 */
	private void doSearch(final String keyword) {
		if (curType == TYPE_VIDEO) {
			line_right.setVisibility(View.VISIBLE);
			line_left.setVisibility(View.INVISIBLE);
		} else {
			line_left.setVisibility(View.VISIBLE);
			line_right.setVisibility(View.INVISIBLE);
		}
		// A request still running belongs to an earlier search or page, so its result is dropped.
		if (task != null)
			task.cancel(false);
		task = new Async();
		// Spaces become '+' for the URL, so "slow jazz piano" is sent as "slow+jazz+piano". The
		// pagetoken passed is the value at call time.
		task.execute(keyword.replaceAll(" ", "+"), curType, pagetoken);
	}

	/**
	 * Thumbnails are decoded to at most 480 by 800, loaded on 3 threads below normal priority, and
	 * LIFO order serves the most recently requested images, those just scrolled into view, first.
	 */
	private void initImageLoader() {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		File cacheDir = StorageUtils.getCacheDirectory(this);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Requests an OAuth2 token for a Google account through AccountManager, which may show account
	 * prompts using this activity. The callback stores the token in auth_token, which the search
	 * parsers append to their URLs; on failure the trace is printed and auth_token is left
	 * unchanged.
	 */
	public void getAuthToken() {
		AccountManager.get(getApplicationContext())
				.getAuthTokenByFeatures("com.google",
						"oauth2:https://gdata.youtube.com", null,
						MainActivity.this, null, null,
						new AccountManagerCallback<Bundle>() {
							@Override
							public void run(
									AccountManagerFuture<Bundle> future) {
								Bundle bundle;
								try {
									bundle = future.getResult();
									bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
									auth_token = bundle
											.getString(AccountManager.KEY_AUTHTOKEN);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, null);
	}

	/**
	 * One instance per request: an AsyncTask runs only once, which is why doSearch builds a new
	 * one each time. Its String result is always null.
	 */
	public class Async extends AsyncTask<String, String, String> {
		/** The page read in the background, added to videoArrayList on the UI thread. */
		ArrayList<Video> videolist = new ArrayList<Video>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a first page (empty pagetoken) shows a progress dialog. Later pages load
			// silently while the user scrolls. The dialog of a dropped request is closed first.
			if (pagetoken.length() == 0) {
				if (progress != null)
					progress.dismiss();
				progress = new ProgressDialog(MainActivity.this);
				progress.setMessage("Loading data...");
				progress.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the keyword with spaces already turned into '+', params[1] is the
			// type and params[2] the page token when the request was made. curType is read
			// directly instead of params[1].
			String keyword = params[0].trim();
			// Local copy of the token at request time; the parsers write the field pagetoken, not
			// this variable.
			String pagetoken = params[2];
			try {
				// A list is fetched only for its first page (empty list) or when a next page
				// token exists. This stops a finished list from reloading its first page.
				if (videoArrayList.size() == 0 || pagetoken.length() > 0) {
					// With no keyword, videos come from a top list and playlists from a fixed
					// search.
					if (keyword == null || keyword.length() == 0) {
						if (curType.equals(TYPE_VIDEO)) {
							// getCountry gives the region code of the device locale, such as US,
							// and it is passed to the top-list URL.
							String locale = getResources().getConfiguration().locale
									.getCountry();
							// The top-videos list is that of the device country.
							parsingJsonTopVideo(parserVideo.getUrl_video_top(
									maxResult, locale, pagetoken), videolist);
						} else {
							// The fixed query becomes "top+music", the same form doSearch gives
							// user keywords.
							keyword = "top music";
							keyword = keyword.replaceAll(" ", "+");

							parsingJsonPlaylist(parserVideo.getUrl_search(
									maxResult, keyword, "playlist", pagetoken), videolist);
						}

					} else {
						if (curType.equals(TYPE_VIDEO)) {
							parsingJsonVideo(parserVideo.getUrl_search(maxResult,
									keyword, "video", pagetoken), videolist);
						} else {
							parsingJsonPlaylist(parserVideo.getUrl_search(
									maxResult, keyword, "playlist", pagetoken), videolist);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// onPostExecute ignores this value and reads videolist instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Rows are added to videoArrayList only here on the UI thread, where the adapter
				// reads it.
				videoArrayList.addAll(videolist);
				// Example: 10 rows, end reached, so preLast becomes 10. A page of 10 makes size
				// 20, 10 < 19, and scrolling can fetch again. An empty page leaves size 10, 10 < 9
				// fails, and the latch stays set.
				if(preLast < videoArrayList.size()-1) isLastScroll = false;
				videoAdapter.notifyDataSetChanged();
				// preLast is 0 only for a new search or tab, so only a first page makes the list
				// rebuild every row.
				if (preLast == 0)
					videoAdapter.notifyDataSetInvalidated();
				// For later pages this dismisses the dialog that is already closed, which has no
				// effect; any exception in this block is ignored.
				progress.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fetches the search URL with auth_token appended and builds one Video per item from
	 * id.videoId, the high thumbnail URL, title, channelTitle and the date part of publishedAt. A
	 * missing field throws and ends the loop, and items added before it stay in videolist.
	 */
	public void parsingJsonVideo(String videoUrl, ArrayList<Video> videolist) {
		try {
			JSONObject json = parserVideo.getJsonFromYoutube(videoUrl
					+ auth_token);
			// Skips parsing when the shown results have switched to playlists while this request
			// was running.
			if (curType != TYPE_PLAYLIST) {
				// The last page has no nextPageToken: pagetoken is then empty, and the list is
				// complete.
				pagetoken = json.optString("nextPageToken", "");
				JSONArray jArray = new JSONArray(json.getString("items"));
				Log.e("data", "a: " + jArray.length());
				for (int n = 0; n < jArray.length(); n++) {
					JSONObject thumbnail = jArray.getJSONObject(n);
					JSONObject snippets = thumbnail.getJSONObject("snippet");
					JSONObject url = snippets.getJSONObject("thumbnails")
							.getJSONObject("high");

					String videoId = thumbnail.getJSONObject("id").getString(
							"videoId");
					String imageurl = url.getString("url");
					// The title's characters are turned back into bytes as Latin-1 and decoded as
					// UTF-8, which repairs UTF-8 text that was read as Latin-1: "Ã©" becomes "é".
					String title = new String(snippets.getString("title")
							.getBytes("ISO-8859-1"), "UTF-8");
					String author = new String(snippets.getString(
							"channelTitle").getBytes("ISO-8859-1"), "UTF-8");

					String publishAt = snippets.getString("publishedAt");
					String date = fromISO8601(publishAt);
					Video vObject = new Video(title, imageurl, videoId, author, date,
							null, null);
					videolist.add(vObject);
				}
			}
		} catch (Exception e) {
			Log.e("data", "Loi: " + videoArrayList.size());
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as parsingJsonVideo for playlist search results, except that id.playlistId is
	 * stored in the Video's id field and parsing is skipped once results have switched to videos.
	 */
	public void parsingJsonPlaylist(String videoUrl, ArrayList<Video> videolist) {
		try {
			JSONObject json = parserVideo.getJsonFromYoutube(videoUrl
					+ auth_token);
			if (curType != TYPE_VIDEO) {
				pagetoken = json.optString("nextPageToken", "");
				JSONArray jArray = new JSONArray(json.getString("items"));
				Log.e("data", "a: " + jArray.length());
				for (int n = 0; n < jArray.length(); n++) {
					JSONObject thumbnail = jArray.getJSONObject(n);
					JSONObject snippets = thumbnail.getJSONObject("snippet");
					JSONObject url = snippets.getJSONObject("thumbnails")
							.getJSONObject("high");

					String playlistId = thumbnail.getJSONObject("id")
							.getString("playlistId");
					String imageurl = url.getString("url");
					String title = new String(snippets.getString("title")
							.getBytes("ISO-8859-1"), "UTF-8");
					String author = new String(snippets.getString(
							"channelTitle").getBytes("ISO-8859-1"), "UTF-8");

					String publishAt = snippets.getString("publishedAt");
					String date = fromISO8601(publishAt);
					Video vObject = new Video(title, imageurl, playlistId, author,
							date, null, null);
					videolist.add(vObject);
				}
			}
		} catch (Exception e) {
			Log.e("data", "Loi: " + videoArrayList.size());
			e.printStackTrace();
		}
	}

	/**
	 * Parses the top-video list. The URL is fetched without auth_token appended, and each item's
	 * id is a plain string rather than an object holding videoId.
	 */
	public void parsingJsonTopVideo(String videoUrl, ArrayList<Video> videolist) {
		try {
			JSONObject json = parserVideo.getJsonFromYoutube(videoUrl);
			if (curType != TYPE_PLAYLIST) {
				pagetoken = json.optString("nextPageToken", "");
				JSONArray jArray = new JSONArray(json.getString("items"));
				for (int n = 0; n < jArray.length(); n++) {
					JSONObject thumbnail = jArray.getJSONObject(n);
					JSONObject snippets = thumbnail.getJSONObject("snippet");
					JSONObject url = snippets.getJSONObject("thumbnails")
							.getJSONObject("high");

					String videoId = thumbnail.getString("id");
					String imageurl = url.getString("url");
					String title = new String(snippets.getString("title")
							.getBytes("ISO-8859-1"), "UTF-8");
					String author = new String(snippets.getString(
							"channelTitle").getBytes("ISO-8859-1"), "UTF-8");

					String publishAt = snippets.getString("publishedAt");
					String date = fromISO8601(publishAt);
					Video vObject = new Video(title, imageurl, videoId, author, date,
							null, null);
					videolist.add(vObject);
				}
			}
		} catch (Exception e) {
			Log.e("data", "Loi: " + videoArrayList.size());
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the text before the first 'T', so "YYYY-MM-DDThh:mm:ssZ" gives "YYYY-MM-DD". Without a
	 * 'T', indexOf returns -1 and substring throws; that exception, or one from a null input, is
	 * caught and the fixed fallback string is returned.
	 */
	public String fromISO8601(String dateAsISO) {
		String dateAsYMD = "2015-1-1";
		try {
			dateAsYMD = dateAsISO.substring(0, dateAsISO.indexOf("T"));
		} catch (Exception e) {
		}
		return dateAsYMD;
	}

	/**
	 * Asks AccountManager to drop auth_token from its cache, so a later getAuthToken call fetches
	 * a fresh token instead of the cached one.
	 */
	public void invalidateAccount() {
		AccountManager accountManager = AccountManager.get(this);
		accountManager.invalidateAuthToken("com.google", auth_token);
	}

	/**
	 * Rows mirror videoArrayList. getItem and getItemId return placeholders, and taps look results
	 * up by position instead.
	 */
	class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			Log.e("data", "len: " + videoArrayList.size());
			return videoArrayList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// A new row is inflated only when no recycled view is offered; its children are cached
			// in a Holder tag so reused rows skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.item_playlist, null);
				holder = new Holder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.playlist = (ImageView) convertView
						.findViewById(R.id.playlist);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.author = (TextView) convertView.findViewById(R.id.author);
				holder.publishAt = (TextView) convertView
						.findViewById(R.id.publishAt);
				holder.btn_add_item = (Button) convertView
						.findViewById(R.id.btn_add_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Set on every bind because a recycled row may still show the icon from the other
			// result type.
			if (curType == TYPE_PLAYLIST) {
				holder.playlist.setVisibility(View.VISIBLE);
			} else {
				holder.playlist.setVisibility(View.INVISIBLE);
			}
			ImageLoader.getInstance().displayImage(
					videoArrayList.get(position).getVideoThumbnail(),
					holder.image, Utils.options, new SimpleImageLoadingListener());
			holder.title.setText(videoArrayList.get(position).getVideoTitle());
			holder.author
					.setText(videoArrayList.get(position).getChannelTitle());
			holder.publishAt.setText(videoArrayList.get(position)
					.getPublishAt());
			// A new listener is attached on each bind so that it captures this row's position;
			// curType is read at click time to pick video or playlist.
			holder.btn_add_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (curType == TYPE_VIDEO) {
						addVideo(position);
					} else {
						addPlaylist(position);
					}
				}
			});
			return convertView;
		}

		class Holder {
			ImageView image;
			TextView title, author, publishAt;
			ImageView playlist;
			Button btn_add_item;
		}
	}

	/**
	 * Looks the video up in db by id and type. A stored copy gives a toast naming its playlist;
	 * otherwise the add-to-playlist dialog opens.
	 */
	private void addVideo(int position) {
		Video video = db
				.getVideo(videoArrayList.get(position).getVideoId(),
						videoArrayList.get(position).getVideoType());
		if (video != null) {
			Toast.makeText(
					this,
					"Video already exist in playlist '"
							+ video.getPlaylistName() + "'", Toast.LENGTH_SHORT)
					.show();
		} else {
			showDialogAddVideo(videoArrayList.get(position));
		}
	}

	/**
	 * A result counts as already saved when db finds a playlist with this id and name; otherwise
	 * the user may rename it before saving.
	 */
	private void addPlaylist(int position) {
		String playlistId = videoArrayList.get(position).getVideoId();
		String playlistName = videoArrayList.get(position).getVideoTitle();
		if (db.getPlaylist(playlistId, playlistName) != null) {
			Toast.makeText(this, "Playlist already exist!", Toast.LENGTH_SHORT)
					.show();
		} else {
			addPlaylistDialog(playlistId, playlistName);
		}
	}

	/**
	 * Shows the name dialog filled with the result's title. OK saves it with its id under the
	 * entered name; Cancel closes the dialog.
	 */
	private void addPlaylistDialog(final String playlistId,
			final String playlistName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
		final View view = getLayoutInflater().inflate(R.layout.custom_layout,
				null);
		EditText edt_playlist_name = (EditText) view
				.findViewById(R.id.edt_playlist_name);
		edt_playlist_name.setText(playlistName);
		builder.setView(view)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String playlistName = ((EditText) view
								.findViewById(R.id.edt_playlist_name))
								.getText().toString();
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(
								((EditText) view
										.findViewById(R.id.edt_playlist_name))
										.getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// Only an empty name is refused; a name of spaces alone has length above 0
						// and is accepted.
						if (playlistName == null || playlistName.length() == 0) {
							Toast.makeText(MainActivity.this,
									"Playlist name is empty", Toast.LENGTH_SHORT)
									.show();
						} else {
							newPlayList(playlistId, playlistName, null);
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.show();
	}

	/**
	 * Lists the custom playlists; tapping one sets the video's playlist name, stores it, reloads
	 * the playlists and refreshes the menu before closing. The AlertDialog is created first so the
	 * row and cancel handlers can close it, and the view is attached later.
	 */
	private void showDialogAddVideo(final Video video) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		final View view = getLayoutInflater().inflate(
				R.layout.add_video_to_playlist, null);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final TextView text = (TextView) view
				.findViewById(R.id.txt_message_add_to_playlist);
		// The message is replaced only when a custom playlist exists; otherwise the layout's own
		// text stays.
		if (Data.customplaylists.size() > 0)
			text.setText("Add video '" + video.getVideoTitle()
					+ "' to a playlist: ");

		final AdapterAddtoPlaylist adapter = new AdapterAddtoPlaylist();
		ImageView btn_add_menu = (ImageView) view
				.findViewById(R.id.btn_add_menu);
		btn_add_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing this dialog's adapter makes newPlayList refresh this list, so a playlist
				// created here can be picked at once.
				newPlayListDialog(adapter);
				text.setText("Add video '" + video.getVideoTitle()
						+ "' to a playlist: ");
			}
		});

		ListView listmenu = (ListView) view.findViewById(R.id.listmenu);
		listmenu.setAdapter(adapter);
		listmenu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String playlistName = Data.customplaylists.get(position)
						.getPlaylistName();
				video.setPlaylistName(playlistName);
				db.addVideo(video);
				db.getAllPlaylists();
				adaptermenu.notifyDataSetChanged();
				adaptermenu.notifyDataSetInvalidated();
				dialog.dismiss();
				Log.e("data", "On Click Dismiss");
			}
		});
		dialog.setView(view);
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		dialog.show();
	}

	/**
	 * Rows come from Data.customplaylists, and the count is read again on each notify, so newly
	 * created playlists appear.
	 */
	private class AdapterAddtoPlaylist extends BaseAdapter {

		@Override
		public int getCount() {
			return Data.customplaylists.size();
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
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.item_add_to_playlist, null);
				holder = new Holder();
				holder.channelName = (TextView) convertView
						.findViewById(R.id.channelName);
				holder.video_count = (TextView) convertView
						.findViewById(R.id.video_count);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.channelName.setText(Data.customplaylists.get(position)
					.getPlaylistName());
			holder.video_count.setText(Data.customplaylists.get(position)
					.getVideoCount() + " videos");
			return convertView;
		}

		class Holder {
			TextView channelName, video_count;
		}
	}

	/**
	 * Count and rows switch on menuType, so notifying after a tab change swaps the whole list.
	 * Each row's delete button confirms by playlist name.
	 */
	private class AdapterMenu extends BaseAdapter {

		@Override
		public int getCount() {
			return (menuType == MENU_TYPE_CUSTOM) ? Data.customplaylists.size()
					: Data.onlineplaylists.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.item_menu, null);
				holder = new Holder();
				holder.channelName = (TextView) convertView
						.findViewById(R.id.channelName);
				holder.video_count = (TextView) convertView
						.findViewById(R.id.video_count);
				holder.btn_delete = (ImageView) convertView
						.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Custom rows show their video count; online rows show a fixed label.
			if (menuType == MENU_TYPE_CUSTOM) {
				holder.channelName.setText(Data.customplaylists.get(position)
						.getPlaylistName());
				holder.video_count.setText(Data.customplaylists.get(position)
						.getVideoCount() + " videos");
				holder.btn_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialogConfirm(Data.customplaylists.get(position)
								.getPlaylistName());
					}
				});
			} else {
				holder.channelName.setText(Data.onlineplaylists.get(position)
						.getPlaylistName());
				holder.video_count.setText("Online Playlist");
				holder.btn_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialogConfirm(Data.onlineplaylists.get(position)
								.getPlaylistName());
					}
				});
			}
			return convertView;
		}

		class Holder {
			TextView channelName, video_count;
			ImageView btn_delete;
		}
	}

	/**
	 * adapter is null when opened from the main screen or the menu, and is the add-video dialog's
	 * list when opened from that dialog.
	 */
	private void newPlayListDialog(final AdapterAddtoPlaylist adapter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
		final View view = getLayoutInflater().inflate(R.layout.custom_layout,
				null);
		builder.setView(view)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String playlistName = ((EditText) view
								.findViewById(R.id.edt_playlist_name))
								.getText().toString();
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(
								((EditText) view
										.findViewById(R.id.edt_playlist_name))
										.getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						if (playlistName == null || playlistName.length() == 0) {
							Toast.makeText(MainActivity.this,
									"Playlist name is empty", Toast.LENGTH_SHORT)
									.show();
						} else {
							// A null id saves a custom playlist, checked for duplicates by name
							// alone.
							newPlayList(null, playlistName, adapter);
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.show();
	}

	/**
	 * Refuses a duplicate with a toast and returns: without an id only the name is checked, with
	 * an id both. Otherwise it saves, reloads the playlists and refreshes the menu.
	 */
	private void newPlayList(String playlistId, String playlistName,
			AdapterAddtoPlaylist adapter) {
		if (playlistId == null) {
			if (db.getPlaylist(null, playlistName) != null) {
				Toast.makeText(MainActivity.this,
						"Playlist name already exist!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} else {
			if (db.getPlaylist(playlistId, playlistName) != null) {
				Toast.makeText(MainActivity.this, "Playlist already exist!",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Log.e("data", "AAAL: " + playlistId + " " + playlistName);
		PlayList playlist = new PlayList(playlistId, playlistName);
		db.addPlaylist(playlist);
		db.getAllPlaylists();
		adaptermenu.notifyDataSetChanged();
		adaptermenu.notifyDataSetInvalidated();
		// When an add-video dialog is open its list is refreshed; otherwise the menu opens on the
		// custom tab if closed, and is left on its current tab if already open.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		} else {
			if (!menu.isMenuShowing()) {
				showMenu(MENU_TYPE_CUSTOM);
			}
		}
	}
}
