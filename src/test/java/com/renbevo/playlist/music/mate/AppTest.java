/*
 * Starts one local YouTube Data API server per test class and points JsonParser at it through
 * youtube.api.url, then gives subclasses helpers to start MainActivity, search, read rows and wait
 * for background results. The property is set before any test starts an activity and cleared
 * before the server stops, so no test sees an address from an earlier class.
 */
package com.renbevo.playlist.music.mate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.YouTubeDataApi;

/** Starts the app as Android would, against the YouTube Data API stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static YouTubeDataApi api;

	@BeforeClass
	public static void startApi() throws Exception {
		api = YouTubeDataApi.start();
		System.setProperty("youtube.api.url", api.url());
	}

	@AfterClass
	public static void stopApi() {
		System.clearProperty("youtube.api.url");
		api.stop();
	}

	protected static MainActivity startApp() {
		// setup() runs create, start, resume and visible, so the window is attached when this
		// returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Types the keyword and taps the tab (btn_video or btn_playlist), then waits for count rows. */
	protected static ListView search(MainActivity main, String keyword, int tab, int count) throws InterruptedException {
		((TextView) main.findViewById(R.id.edt_search)).setText(keyword);
		main.findViewById(tab).performClick();
		ListView list = (ListView) main.findViewById(R.id.videolist);
		waitFor(() -> list.getCount() == count);
		return list;
	}

	/** The row that the list's adapter shows at position. */
	protected static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so any position can be read,
		// whether it is on screen or not.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as a background fetch posts its result. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of idle plus a 10 ms sleep, about five seconds, before the final
		// assert fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
