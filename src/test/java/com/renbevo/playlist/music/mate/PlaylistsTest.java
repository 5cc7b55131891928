/*
 * Checks saving, listing, opening and deleting playlists and their videos, both through
 * MainActivity's buttons and dialogs and directly through MySQLiteHelper. Each test writes its
 * starting rows with db, starts the app so that its menu reads them, then works the latest
 * AlertDialog with answer and nameDialog. Both helpers idle the main looper after each press, so
 * the dialog's work lands before the asserts. The static lists in Data, which getAllPlaylists
 * fills, show what was loaded last.
 */
package com.renbevo.playlist.music.mate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renbevo.data.Data;
import com.renbevo.data.MySQLiteHelper;
import com.renbevo.data.PlayList;
import com.renbevo.data.Video;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Playlists kept on the device, from MainActivity as the app opens it. */
public class PlaylistsTest extends AppTest {
	/**
	 * One helper per test instance, on the same application database the activities use, closed
	 * after each test.
	 */
	private final MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());

	@After
	public void closeDatabase() {
		db.close();
	}

	private static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// A click's handlers may post work to the main looper, and idling runs that work before
		// the caller asserts.
		idle();
	}

	/** Types the name into the open name dialog and presses OK. */
	private static void nameDialog(String name) {
		// Takes the most recent AlertDialog, so it must be called right after the click that
		// opened the name dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_playlist_name)).setText(name);
		answer(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private static Video saved(String videoId, String title, String playlistName) {
		// A fixed channel and date, an empty thumbnail and a null type; the tests vary only the
		// id, the title and the playlist.
		return new Video(title, "", videoId, "Blue Note Cafe", "2014-07-04", playlistName, null);
	}

	@Test
	public void plusOnAPlaylistResultSavesItUnderOnlineOnce() throws Exception {
		MainActivity main = startApp();
		ListView list = search(main, "", R.id.btn_playlist, 2);
		// Plus on a playlist result opens the name dialog, filled with the playlist's title; OK
		// saves it as an online playlist with id PL01.
		row(list, 0).findViewById(R.id.btn_add_item).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Top Music Hits", ((EditText) dialog.findViewById(R.id.edt_playlist_name)).getText().toString());
		answer(dialog, AlertDialog.BUTTON_POSITIVE);
		main.findViewById(R.id.btn_online_playlist).performClick();
		ListView menu = (ListView) main.findViewById(R.id.listmenu);
		assertEquals("Top Music Hits", text(row(menu, 0), R.id.channelName));
		assertEquals("PL01", Data.onlineplaylists.get(0).getPlaylistId());

		// The same playlist again gives a toast and no dialog. A different one with an empty name
		// is refused too, so the online menu keeps one row.
		row(list, 0).findViewById(R.id.btn_add_item).performClick();
		assertEquals("Playlist already exist!", ShadowToast.getTextOfLatestToast());
		row(list, 1).findViewById(R.id.btn_add_item).performClick();
		nameDialog("");
		assertEquals("Playlist name is empty", ShadowToast.getTextOfLatestToast());
		assertEquals(1, menu.getCount());
	}

	@Test
	public void plusInTheTopBarOrMenuCreatesALocalPlaylistOnce() {
		MainActivity main = startApp();
		// The top-bar plus asks for a name and saves a local playlist, which opens the menu
		// showing it with a zero count.
		main.findViewById(R.id.btn_add_main).performClick();
		nameDialog("Road songs");
		ListView menu = (ListView) main.findViewById(R.id.listmenu);
		assertTrue(menu.isShown());
		assertEquals("Road songs", text(row(menu, 0), R.id.channelName));
		assertEquals("0 videos", text(row(menu, 0), R.id.video_count));

		// The menu's plus uses the same dialog: a name already used, or an empty one, gives a
		// toast and leaves a single row.
		main.findViewById(R.id.btn_add_menu).performClick();
		nameDialog("Road songs");
		assertEquals("Playlist name already exist!", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btn_add_main).performClick();
		nameDialog("");
		assertEquals("Playlist name is empty", ShadowToast.getTextOfLatestToast());
		assertEquals(1, menu.getCount());
	}

	@Test
	public void plusOnAVideoAddsItToAChosenLocalPlaylistOnce() throws Exception {
		db.addPlaylist(new PlayList(null, "Road songs"));
		MainActivity main = startApp();
		ListView list = search(main, "jazz", R.id.btn_video, 2);
		// Plus on a video opens a dialog listing the local playlists to choose from, each with its
		// count.
		row(list, 0).findViewById(R.id.btn_add_item).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = (ListView) add.findViewById(R.id.listmenu);
		assertEquals("0 videos", text(row(choices, 0), R.id.video_count));
		// The dialog's own plus adds Late night, which appears at row 0 above Road songs, so the
		// newer playlist comes first.
		add.findViewById(R.id.btn_add_menu).performClick();
		nameDialog("Late night");
		assertEquals(2, choices.getCount());
		assertEquals("Road songs", text(row(choices, 1), R.id.channelName));

		// Choosing Road songs saves the video there, and after idle the main menu's row for it
		// reads 1 videos.
		choices.performItemClick(row(choices, 1), 1, 0);
		idle();
		assertEquals("1 videos", text(row((ListView) main.findViewById(R.id.listmenu), 1), R.id.video_count));
		// Adding the same video again gives a toast naming the playlist that already holds it.
		row(list, 0).findViewById(R.id.btn_add_item).performClick();
		assertEquals("Video already exist in playlist 'Road songs'", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteIconRemovesAPlaylistAfterYes() {
		db.addPlaylist(new PlayList("PL03", "Jazz Evenings"));
		db.addPlaylist(new PlayList(null, "Road songs"));
		db.addVideo(saved("v13", "Smooth Jazz Night", "Road songs"));
		MainActivity main = startApp();
		ListView menu = (ListView) main.findViewById(R.id.listmenu);
		// Local playlists fill the menu at start, so row 0 is Road songs. No keeps it; Yes removes
		// it along with its saved video.
		row(menu, 0).findViewById(R.id.btn_delete).performClick();
		answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, menu.getCount());
		row(menu, 0).findViewById(R.id.btn_delete).performClick();
		answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, menu.getCount());
		assertEquals(0, db.getAllVideos("Road songs").size());

		// On the online tab the same icon removes Jazz Evenings.
		main.findViewById(R.id.btn_online_playlist).performClick();
		row(menu, 0).findViewById(R.id.btn_delete).performClick();
		answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, menu.getCount());
	}

	@Test
	public void localPlaylistShowsPlaysAndRemovesItsSavedVideos() {
		db.addPlaylist(new PlayList(null, "Road songs"));
		db.addVideo(saved("v13", "Smooth Jazz Night", "Road songs"));
		db.addVideo(saved("v14", "Jazz Standards Trio", "Road songs"));
		db.addPlaylist(new PlayList(null, "Empty"));
		MainActivity main = startApp();
		ListView menu = (ListView) main.findViewById(R.id.listmenu);
		// Empty was added last, so it is row 0 and Road songs is row 1; tapping Road songs starts
		// MyPlaylistActivity.
		menu.performItemClick(row(menu, 1), 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyPlaylistActivity.class.getName(), intent.getComponent().getClassName());

		MyPlaylistActivity local = Robolectric.buildActivity(MyPlaylistActivity.class, intent).setup().get();
		assertEquals("Road songs", text(local.getWindow().getDecorView(), R.id.txt_playlist_name));
		ListView list = (ListView) local.findViewById(R.id.videolist);
		assertEquals(2, list.getCount());
		View first = row(list, 0);
		// v14, saved last, is row 0, so newer videos come first.
		assertEquals("Jazz Standards Trio", text(first, R.id.title));
		assertEquals("Blue Note Cafe", text(first, R.id.author));
		assertEquals("2014-07-04", text(first, R.id.publishAt));
		assertEquals(View.GONE, local.findViewById(R.id.txt_empty).getVisibility());

		// Tapping row 0 passes v14 to the player; a long press followed by Yes deletes it, and the
		// list reloads to one row.
		list.performItemClick(first, 0, 0);
		assertEquals("v14", shadowOf(local).getNextStartedActivity().getStringExtra("video"));
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
		answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getCount());
		assertEquals("Smooth Jazz Night", text(row(list, 0), R.id.title));

		// Row 0 of the menu, Empty, opens a list with no videos, which shows the empty label.
		menu.performItemClick(row(menu, 0), 0, 0);
		local = Robolectric.buildActivity(MyPlaylistActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, local.findViewById(R.id.txt_empty).getVisibility());
	}

	@Test
	public void playlistsSortByIdAndOnlyDeletionByNameTakesTheVideos() {
		// A to D are added in that order. B has an empty id, C and D have online ids, and only A
		// and C get a video.
		db.addPlaylist(new PlayList(null, "A"));
		db.addPlaylist(new PlayList("", "B"));
		db.addPlaylist(new PlayList("PL01", "C"));
		db.addPlaylist(new PlayList("PL02", "D"));
		db.addVideo(saved("v01", "one", "A"));
		db.addVideo(saved("v02", "two", "C"));
		// getAllPlaylists fills Data's two lists. B, added after A, comes first among the local
		// ones and is read back with a null id; A, second, has one video; D comes before C among
		// the online ones.
		db.getAllPlaylists();
		assertEquals("B", Data.customplaylists.get(0).getPlaylistName());
		assertEquals(1, Data.customplaylists.get(1).getVideoCount());
		assertNull(Data.customplaylists.get(0).getPlaylistId());
		assertEquals("PL02", Data.onlineplaylists.get(0).getPlaylistId());
		assertEquals(2, Data.onlineplaylists.size());

		// Deleting the online C by id leaves the video filed under its name, while deleting the
		// local A by name removes its video too.
		db.deletePlaylist("PL01", "C");
		assertNull(db.getPlaylist("PL01", null));
		assertEquals(1, db.getAllVideos("C").size());
		db.deletePlaylist(null, "A");
		assertNull(db.getPlaylist(null, "A"));
		assertEquals(0, db.getAllVideos("A").size());
	}
}
