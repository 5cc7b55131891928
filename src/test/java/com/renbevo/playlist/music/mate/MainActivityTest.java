/*
 * Drives MainActivity as a user would and checks what the shown widgets hold: the side menu of
 * saved playlists, searches for videos and playlists, paging as the list reaches its end, and the
 * activities that taps start. Every test begins from startApp and the API server that AppTest
 * starts for the class, and rows are read through row, so they need not be on screen. Where the
 * order of events matters, a PausedExecutorService holds background fetches until runAll, so the
 * test can act while they are pending.
 */
package com.renbevo.playlist.music.mate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevo.data.MySQLiteHelper;
import com.renbevo.data.PlayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MainActivityTest extends AppTest {

	@Test
	public void startsWithSearchFieldTabsAndEmptyListAndOpensTheMenuOnSavedPlaylists() {
		MainActivity main = startApp();
		assertTrue(main.findViewById(R.id.edt_search).isShown());
		assertTrue(main.findViewById(R.id.btn_video).isShown() && main.findViewById(R.id.btn_playlist).isShown());
		// A fresh start has no results yet, and with nothing saved the menu stays hidden.
		assertEquals(0, ((ListView) main.findViewById(R.id.videolist)).getCount());
		assertFalse(main.findViewById(R.id.listmenu).isShown());

		// Rows written through the helper go to the app database that the next startApp reads, so
		// a new activity is started after each write.
		MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
		db.addPlaylist(new PlayList("PL03", "Jazz Evenings"));
		main = startApp();
		ListView menu = (ListView) main.findViewById(R.id.listmenu);
		assertTrue(menu.isShown());
		// With only an online playlist saved, the menu opens by itself and labels the row Online
		// Playlist instead of showing a video count.
		assertEquals("Online Playlist", text(row(menu, 0), R.id.video_count));

		db.addPlaylist(new PlayList(null, "Road songs"));
		main = startApp();
		menu = (ListView) main.findViewById(R.id.listmenu);
		assertTrue(menu.isShown());
		// Once a local playlist exists too, the menu opens on the local list: one row, not both,
		// with its count of zero videos.
		assertEquals(1, menu.getCount());
		assertEquals("Road songs", text(row(menu, 0), R.id.channelName));
		assertEquals("0 videos", text(row(menu, 0), R.id.video_count));
	}

	@Test
	public void sideMenuOpensClosesSwitchesTabsAndClosesOnBack() {
		MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
		db.addPlaylist(new PlayList(null, "Road songs"));
		db.addPlaylist(new PlayList("PL03", "Jazz Evenings"));
		MainActivity main = startApp();
		ListView menu = (ListView) main.findViewById(R.id.listmenu);
		// Saved playlists open the menu at start, so the first tap on btn_menu closes it and the
		// second reopens it.
		main.findViewById(R.id.btn_menu).performClick();
		assertFalse(menu.isShown());
		main.findViewById(R.id.btn_menu).performClick();
		assertTrue(menu.isShown());

		// The two tabs swap the menu's rows between online and local playlists, so row 0 changes
		// without a new activity.
		main.findViewById(R.id.btn_online_playlist).performClick();
		assertEquals("Jazz Evenings", text(row(menu, 0), R.id.channelName));
		assertEquals("Online Playlist", text(row(menu, 0), R.id.video_count));
		main.findViewById(R.id.btn_custom_playlist).performClick();
		assertEquals("Road songs", text(row(menu, 0), R.id.channelName));
		assertEquals("0 videos", text(row(menu, 0), R.id.video_count));

		// Back first closes the menu and keeps the activity; only a second back, with the menu
		// already closed, finishes it.
		main.onBackPressed();
		assertFalse(menu.isShown());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void videoTabWithEmptyFieldListsTheTopVideosOfTheDeviceCountry() throws Exception {
		// The qualifier gives the device a French locale. An empty field on the video tab then
		// lists the most popular videos of that country, of which the API serves four.
		ListView list = search(startApp(), "", R.id.btn_video, 4);
		View first = row(list, 0);
		assertEquals("Piano Music for Study", text(first, R.id.title));
		assertEquals("Calm Keys", text(first, R.id.author));
		assertEquals("2015-04-11", text(first, R.id.publishAt));
	}

	@Test
	public void keywordAndGoOrTheVideoTabListMatchingVideos() throws Exception {
		MainActivity main = startApp();
		EditText field = (EditText) main.findViewById(R.id.edt_search);
		field.setText("jazz");
		// GO from the keyboard runs the same video search as the video tab.
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		ListView list = (ListView) main.findViewById(R.id.videolist);
		waitFor(() -> list.getCount() == 2);
		assertEquals("Smooth Jazz Night", text(row(list, 0), R.id.title));

		// A new keyword replaces the list rather than adding to it: one row after two.
		search(main, "chanson", R.id.btn_video, 1);
		assertEquals("Café Music Live", text(row(list, 0), R.id.title));
		assertEquals("Chanson Française", text(row(list, 0), R.id.author));

		// a new search, scrolled, while the first page of an earlier one still loads
		search(main, "music", R.id.btn_video, 10);
		// From here every AsyncTask goes to this paused executor, so the tab click, the GO and any
		// page load the scroll asks for all wait together until runAll.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		main.findViewById(R.id.btn_video).performClick();
		field.setText("jazz");
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		list.scrollListBy(300);
		background.runAll();
		// The list must end with the jazz search's two rows, not with the music results or a page
		// appended to them.
		waitFor(() -> list.getCount() == 2);
		assertEquals("Jazz Standards Trio", text(row(list, 1), R.id.title));
		// A second runAll and idle drain anything the first round queued. After that, every dialog
		// shown along the way must be closed again.
		background.runAll();
		idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
	}

	@Test
	public void playlistTabListsMatchingPlaylistsAndTopMusicForAnEmptyField() throws Exception {
		MainActivity main = startApp();
		// An empty field on the playlist tab lists the top music playlists, two of them here.
		ListView list = search(main, "", R.id.btn_playlist, 2);
		assertEquals("Top Music Hits", text(row(list, 0), R.id.title));
		// Playlist results show the playlist marker, which MyPlaylistActivity's rows hide.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.playlist).getVisibility());

		// A keyword narrows the results to the matching playlists, one for jazz.
		search(main, "jazz", R.id.btn_playlist, 1);
		assertEquals("Jazz Evenings", text(row(list, 0), R.id.title));
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPageUntilTheLast() throws Exception {
		MainActivity main = startApp();
		ListView list = search(main, "music", R.id.btn_video, 10);
		// Selecting the last of the first ten rows reaches the end of the list, which fetches and
		// appends the next page: 10 + 2 = 12, the API's last page for music.
		list.setSelection(9);
		waitFor(() -> list.getCount() == 12);
		assertEquals("Guitar Music Lessons", text(row(list, 11), R.id.title));

		// The test waits until the latest dialog has closed, and then the count must still be 12:
		// nothing is appended past the last page.
		list.setSelection(11);
		idle();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(12, list.getCount());

		// GO after the last page starts a set that pages again
		EditText field = (EditText) main.findViewById(R.id.edt_search);
		// GO with the field still holding music starts over at ten rows, and paging from there
		// works again.
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		waitFor(() -> list.getCount() == 10);
		list.setSelection(9);
		waitFor(() -> list.getCount() == 12);
	}

	@Test
	public void tapOnAVideoPlaysItFullScreen() throws Exception {
		MainActivity main = startApp();
		ListView list = search(main, "jazz", R.id.btn_video, 2);
		// Row 1 of the jazz results is v14, and the tap starts the player with that id in the
		// extra video.
		list.performItemClick(row(list, 1), 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FullscreenDemoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("v14", intent.getStringExtra("video"));

		// Both flags together clear the current task, so the player becomes its root.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());

		// Robolectric only records the started intent, so the player is built from it here. The
		// text read below shows that the id was loaded and full screen was set.
		FullscreenDemoActivity player = Robolectric.buildActivity(FullscreenDemoActivity.class, intent).setup().get();
		ViewGroup view = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Playing v14 (full screen)", ((TextView) view.getChildAt(0)).getText().toString());
	}

	@Test
	public void playlistSkipsADeletedVideoAndStopsAfterItsLastPage() throws Exception {
		MainActivity main = startApp();
		ListView results = search(main, "kitchen", R.id.btn_playlist, 1);
		// Tapping a playlist result starts PlaylistActivity, which Robolectric only records, so
		// the activity is built from that intent.
		results.performItemClick(row(results, 0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ListView list = (ListView) Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get().findViewById(R.id.videolist);
		// The kitchen playlist shows two rows; its item for a deleted video is left out.
		waitFor(() -> list.getCount() == 2);
		idle();
		// After the last page, the dialog is waited out and the count must stay at two, so nothing
		// more is appended.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, list.getCount());
		assertEquals("Funny Cats Compilation", text(row(list, 1), R.id.title));
	}

	@Test
	public void playlistResultAndOnlineMenuEntryOpenThePlaylistWithItsPages() throws Exception {
		MainActivity main = startApp();
		ListView results = search(main, "top music", R.id.btn_playlist, 2);
		results.performItemClick(row(results, 0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The playlist's id, PL01, travels in the extra playlistId.
		assertEquals("PL01", intent.getStringExtra("playlistId"));

		// recreated, as after a rotation
		PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().recreate().get();
		// The header name must survive the recreation.
		assertEquals("Top Music Hits", text(playlist.getWindow().getDecorView(), R.id.txt_playlist_name));
		ListView list = (ListView) playlist.findViewById(R.id.videolist);
		// The first page holds ten rows.
		waitFor(() -> list.getCount() == 10);
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// With fetches paused, selecting row 9 asks for the next page: idle lets the activity
		// queue that fetch, and runAll runs it in the background.
		list.setSelection(9);
		idle();
		background.runAll();
		// the page read in the background reaches the list only with its notification
		assertEquals(10, list.getAdapter().getCount());
		// The page's one row appears at position 10 only when the main looper delivers the result.
		waitFor(() -> list.getCount() == 11);
		assertEquals("Music Video Premiere", text(row(list, 10), R.id.title));
		playlist.findViewById(R.id.btn_back).performClick();
		assertTrue(playlist.isFinishing());

		// An online playlist saved in the database shows up in a new MainActivity's menu, and
		// tapping it opens PlaylistActivity with both its id and its name.
		new MySQLiteHelper(main).addPlaylist(new PlayList("PL03", "Jazz Evenings"));
		main = startApp();
		ListView menu = (ListView) main.findViewById(R.id.listmenu);
		menu.performItemClick(row(menu, 0), 0, 0);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PlaylistActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("PL03", intent.getStringExtra("playlistId"));
		assertEquals("Jazz Evenings", intent.getStringExtra("playlistName"));
	}
}
