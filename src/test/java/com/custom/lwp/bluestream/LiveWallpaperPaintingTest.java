/*
 * These tests drive the wallpaper engine through the same callbacks its host would use. They check
 * which frame shows, at what size and position, and how many frames are posted. Each test builds
 * the service through Robolectric, takes a new engine and swaps in a Screen as its surface holder.
 * It then sends visibility, touch or surface events and moves the paused main looper's virtual
 * clock forward with idle, so that queued frames draw at their due times. Screen.shown works out
 * the frame number from a pixel colour and the picture's extent from its transparent margins.
 */
package com.custom.lwp.bluestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import com.android.internal.view.BaseSurfaceHolder;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the wallpaper as its host does: setupService, onCreateEngine, then the engine's callbacks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperPaintingTest {

	/** The host's surface, which Robolectric lacks: a Canvas over a 480x800 Bitmap, counting posted frames. */
	static class Screen extends BaseSurfaceHolder {
		/**
		 * Maps a colour to a frame number and is filled by the first shown() call, so all 300
		 * drawables are decoded only once while the class stays loaded; if two frames shared a
		 * colour, the later k would win.
		 */
		static final Map<Integer, Integer> FRAME_BY_COLOUR = new HashMap<>();
		/**
		 * Every expected position assumes this 480x800 size; the default 320x480 picture sits
		 * centred at ((480-320)/2, (800-480)/2) = 80,160.
		 */
		final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		int posted;

		/**
		 * Clearing to 0 (fully transparent) before each frame lets drawn() find the picture's
		 * edges as its first and last non-zero pixels.
		 */
		@Override public Canvas lockCanvas() { bitmap.eraseColor(0); return new Canvas(bitmap); }
		/**
		 * posted counts only frames that reach the post, so a frame the engine skips or never
		 * schedules leaves it unchanged.
		 */
		@Override public void unlockCanvasAndPost(Canvas canvas) { posted++; }
		@Override public boolean isCreating() { return false; }
		@Override public void setKeepScreenOn(boolean screenOn) { }
		@Override public void onUpdateSurface() { }
		@Override public void onRelayoutContainer() { }
		@Override public boolean onAllowLockCanvas() { return true; }

		/** The last posted picture: which frame nK by its colour, its size and its top left corner. */
		String shown() {
			if (FRAME_BY_COLOUR.isEmpty()) {
				Resources res = RuntimeEnvironment.getApplication().getResources();
				for (int k = 1; k <= 300; k++) {
					int id = res.getIdentifier(String.format("n%02d", k), "drawable", "com.custom.lwp.bluestream");
					// The lookup assumes the colour at the screen centre matches that frame's own
					// colour at (80,120); an unknown colour makes get return null and shown()
					// reads "nnull".
					FRAME_BY_COLOUR.put(BitmapFactory.decodeResource(res, id).getPixel(80, 120), k);
				}
			}
			int[] row = new int[480], column = new int[800];
			// Copies row y=400 into row; the stride of 480 fills one pixel per column.
			bitmap.getPixels(row, 0, 480, 0, 400, 480, 1);
			// Copies column x=240 into column; with a stride of 1 each of the 800 rows lands in
			// the next slot.
			bitmap.getPixels(column, 0, 1, 240, 0, 1, 800);
			int[] x = drawn(row), y = drawn(column);
			// The width is end minus first, so a 200-wide picture centred on 480 reads "200x... at
			// 140,...".
			return "n" + FRAME_BY_COLOUR.get(bitmap.getPixel(240, 400)) + " " + (x[1] - x[0]) + "x" + (y[1] - y[0])
					+ " at " + x[0] + "," + y[0];
		}

		/**
		 * Returns the half-open range [first, end) of non-zero pixels; on a fully transparent line
		 * both values equal line.length, so the size reads 0.
		 */
		private static int[] drawn(int[] line) {
			int first = 0, end = line.length;
			while (first < end && line[first] == 0) first++;
			while (end > first && line[end - 1] == 0) end--;
			return new int[] {first, end};
		}
	}

	static Screen attach(WallpaperService.Engine engine) throws Exception {
		Screen screen = new Screen();
		// The engine's non-public holder field is replaced so its lockCanvas and
		// unlockCanvasAndPost calls land on the Screen.
		Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		holder.setAccessible(true);
		holder.set(engine, screen);
		return screen;
	}

	static void idle(long ms) {
		// Moves the paused main looper's clock forward and runs every message that falls due
		// within that span, in time order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static WallpaperService.Engine startEngine() {
		// setupService creates the service first; each onCreateEngine call returns a separate
		// engine.
		return Robolectric.setupService(LiveWallpaperPainting.class).onCreateEngine();
	}

	private static void touch(WallpaperService.Engine engine, int action) {
		// The arguments are downTime, eventTime, action, x, y and metaState.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void playsEveryFrameInOrderAtTheStoredRateAndSizeThenWraps() throws Exception {
		// commit writes at once, so the engine created next reads 10 fps and a size of 200x300.
		RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaperPainting.PREFERENCES, Context.MODE_PRIVATE)
				.edit().putString(LiveWallpaperPainting.PREFERENCE_FPS, "10")
				.putString(LiveWallpaperPainting.PREFERENCE_SIZE, "200, 300").commit();
		WallpaperService.Engine engine = startEngine();
		Screen screen = attach(engine);
		engine.onVisibilityChanged(true);
		// The first frame is drawn as soon as the engine becomes visible, without idling;
		// (480-200)/2 = 140 and (800-300)/2 = 250.
		assertEquals("n1 200x300 at 140,250", screen.shown());
		// At 10 fps the next frame is due 1000/10 = 100 ms later, so at 99 ms only one frame has
		// been posted.
		idle(99);
		assertEquals(1, screen.posted);
		for (int k = 2; k <= 300; k++) {
			// The first step of 1 ms reaches the 100 ms mark; after that each frame follows 100 ms
			// after the one before.
			idle(k == 2 ? 1 : 100);
			assertEquals("n" + k + " 200x300 at 140,250", screen.shown());
		}
		idle(100);
		assertEquals("n1 200x300 at 140,250", screen.shown());
		// 300 frames plus the wrap back to n1 make 301 posts.
		assertEquals(301, screen.posted);
	}

	@Test
	public void aFingerDownPausesAndLiftingItDrawsAtOnceAndResumes() throws Exception {
		WallpaperService.Engine engine = startEngine();
		Screen screen = attach(engine);
		engine.onVisibilityChanged(true);
		touch(engine, MotionEvent.ACTION_DOWN);
		idle(10_000);
		// A finger held down for 10 s adds only the frame queued before the touch.
		assertEquals("the frame already queued draws, no more", 2, screen.posted);
		touch(engine, MotionEvent.ACTION_UP);
		// Lifting the finger draws n3 at once, before any idling.
		assertEquals("n3 320x480 at 80,160", screen.shown());
		// At the default rate the next frame is due within 50 ms.
		idle(50);
		assertEquals("n4 320x480 at 80,160", screen.shown());
	}

	@Test
	public void hiddenSurfaceGoneOrDestroyedDrawsNoMoreAndVisibleAgainGoesOn() throws Exception {
		LiveWallpaperPainting service = Robolectric.setupService(LiveWallpaperPainting.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		Screen screen = attach(engine);
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		idle(10_000);
		// Hidden at once, the engine posts nothing beyond the frame drawn on becoming visible.
		assertEquals(1, screen.posted);
		engine.onVisibilityChanged(true);
		// Becoming visible again draws the next frame at once, carrying on from n1.
		assertEquals("n2 320x480 at 80,160", screen.shown());
		engine.onSurfaceDestroyed(screen);
		idle(10_000);
		assertEquals(2, screen.posted);
		engine.onVisibilityChanged(true);
		// Becoming visible after the surface is gone still draws one frame, which is post 3; after
		// onDestroy nothing more is posted.
		engine.onDestroy();
		idle(10_000);
		assertEquals(3, screen.posted);
		Bitmap first = service.bitmaps[0];
		RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaperPainting.PREFERENCES, Context.MODE_PRIVATE)
				.edit().putString(LiveWallpaperPainting.PREFERENCE_FPS, "10").commit();
		// bitmaps is the service's package-visible frame array; the same first element shows that
		// the preference change after onDestroy did not reload it.
		assertSame("a destroyed engine no longer reloads the frames", first, service.bitmaps[0]);
	}

	@Test
	public void visibleBeforeTheSurfaceLocksSkipsTheFrameButQueuesTheNext() throws Exception {
		WallpaperService.Engine engine = startEngine();
		// The engine becomes visible while its own holder is still in place, so that first draw
		// never reaches the Screen.
		engine.onVisibilityChanged(true);
		Screen screen = attach(engine);
		idle(50);
		assertEquals("n1 320x480 at 80,160", screen.shown());
		// The skipped draw did not advance the frame, so the queued one shows n1 and is the only
		// post.
		assertEquals(1, screen.posted);
	}
}
