/*
 * These tests open the settings activity beside a running engine and edit preferences the way a
 * user would. The helpers tap the fps row (0) and the size row (1) and work the dialogs each row
 * opens. Changes are stored in the shared preferences file the engine reads. The test then checks
 * both the stored strings and what the engine draws afterwards. A refused fps of 0 is shown to
 * leave the earlier value in place.
 */
package com.custom.lwp.bluestream;

import static com.custom.lwp.bluestream.LiveWallpaperPaintingTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Opens the settings screen as the wallpaper picker does, beside a running wallpaper engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperSettingsTest {

	/** Taps a row of the screen and returns the dialog that it opens, once that is on screen. */
	private static AlertDialog open(ListView rows, int row) {
		shadowOf(rows).performItemClick(row);
		// The dialog is shown in a posted step, so the looper must run before getLatestDialog can
		// return it.
		idle(100);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps an entry of the size list; the dialog closes in a posted step, so the looper runs it. */
	private static void chooseSize(ListView rows, int entry) {
		// Entry is the position in the size list; entry 0 gives 240x320 and entry 2 gives "480,
		// 800".
		shadowOf(open(rows, 1).getListView()).performItemClick(entry);
		idle(100);
	}

	private static void enterRate(ListView rows, String fps) {
		AlertDialog dialog = open(rows, 0);
		((EditText) dialog.findViewById(android.R.id.edit)).setText(fps);
		// The positive button passes the text through the fps change listener, which decides
		// whether it is stored.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	@Test
	public void chosenSizeAndRateReachTheRunningWallpaper() throws Exception {
		WallpaperService.Engine engine = LiveWallpaperPaintingTest.startEngine();
		LiveWallpaperPaintingTest.Screen screen = LiveWallpaperPaintingTest.attach(engine);
		// setup runs the activity through create, start and resume, so the list holds its
		// preference rows.
		ListView rows = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get().getListView();

		chooseSize(rows, 0);
		// Showing and then hiding the engine draws one frame with the new size and leaves nothing
		// scheduled, so later post counts start from a known point.
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		assertEquals("n1 240x320 at 120,240", screen.shown());

		enterRate(rows, "4");
		// The fps listener refuses "0", so the stored value stays "4".
		enterRate(rows, "0");
		chooseSize(rows, 2);
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(LiveWallpaperPainting.PREFERENCES, Context.MODE_PRIVATE);
		assertEquals("a rate of 0 is refused", "4", prefs.getString(LiveWallpaperPainting.PREFERENCE_FPS, null));
		assertEquals("480, 800", prefs.getString(LiveWallpaperPainting.PREFERENCE_SIZE, null));

		engine.onVisibilityChanged(true);
		// A 480x800 picture fills the whole Screen, so it starts at 0,0.
		assertEquals("n2 480x800 at 0,0", screen.shown());
		// At 4 fps the next frame is due 1000/4 = 250 ms later, so at 249 ms only two frames have
		// been posted.
		idle(249);
		assertEquals(2, screen.posted);
		idle(1);
		assertEquals("n3 480x800 at 0,0", screen.shown());
	}
}
