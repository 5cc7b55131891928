/*
 * Launches the app once, draws its whole window into a bitmap of the same size and writes that
 * bitmap as a PNG. It only produces the picture and asserts nothing.
 */
package com.renbevo.playlist.music.mate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: Robolectric, as Android would, launches MainActivity against the YouTube Data
 * API stand-in, and the screen is written to target/screen.png. Kept out of the test run; the
 * README's start command runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		View screen = startApp().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality of 100 is ignored. The target directory must already
			// exist, or the stream cannot be opened.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
