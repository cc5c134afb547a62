package com.velbevel.princessandthepea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.velbevel.princessandthepea.activity.PageActivity;
import com.velbevel.princessandthepea.parentialcheck.ParentialUtil;
import com.velbevel.princessandthepea.util.constants.GlobalClass;
import com.velbevel.princessandthepea.util.factory.Page;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its host does, on a landscape tablet screen, and touches it as a reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public abstract class BookTestBase {
	/** The id of the book the app opens, which names its download folder. */
	protected static final String BOOK_ID = "55d1851b61492181532e2cc4";
	protected static final String BOOK_FOLDER = BOOK_ID + "/";
	protected ActivityController<PageActivity> controller;
	protected PageActivity activity;
	protected FlipViewController flipView;
	protected SensorManager sensorManager;
	protected Sensor accelerometer;
	/** Sounds the app loaded, by data source. */
	protected List<DataSource> soundsLoaded = new ArrayList<DataSource>();

	@Before
	public void resetAppState() {
		// Both are static and would otherwise carry over from an earlier test.
		ParentialUtil.setParentalCheckVerified(false);
		PageActivity.setmParentalCheckAction(null);
		// Removes downloaded files so that each test starts from the app's own page art. This also
		// stops a file written by one test from reaching the next.
		delete(new File(GlobalClass.DOWNLOAD_ROOT));
		sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Gives getDefaultSensor an accelerometer to return, so the app's sensor listeners have
		// something to register with.
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Every sound the app loads gets a 60 s length and no preparation delay, so creating and
		// playing it succeeds. Its source is also recorded.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			soundsLoaded.add(dataSource);
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
	}

	/**
	 * Deletes depth first, because a folder is only removed once it is empty. For a missing file,
	 * listFiles is null and the failed delete is ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	protected void startBook() {
		controller = Robolectric.buildActivity(PageActivity.class).setup();
		activity = controller.get();
		flipView = (FlipViewController) activity.findViewById(R.id.flipView);
		// 300 ms lets the first page's posted loading and its effects run.
		idleFor(300);
	}

	protected Page page() {
		// The selected view is the page shown. The cast fails on the more-books screen.
		return (Page) flipView.getSelectedView();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the time pass with the app running. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** An accelerometer reading, as the device's sensor hands it to the app. */
	protected void accelerate(float x, float y, float z, long timestampNanos) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, y, z}).setTimestamp(timestampNanos).build());
	}

	/** Three strong movements within a fraction of a second. */
	protected void shake() {
		for (int i = 0; i < 3; i++) {
			// Each reading gives 25 - 9.81 ≈ 15.2, over the minimum of 10. The readings come at
			// 1.0, 1.1 and 1.2 s, all within 0.5 s of the first, so the three make one shake.
			accelerate(25, 0, 0, 1000000000L + i * 100000000L);
		}
	}

	/** A finger down at one x and up at another, on the window, away from the page's art. */
	protected void swipe(float fromX, float toX) {
		// y = 740 lies near the bottom of the 768-pixel window, below the page's art.
		touch(MotionEvent.ACTION_DOWN, fromX, 740);
		touch(MotionEvent.ACTION_UP, toX, 740);
		// 300 ms lets the page turn finish before the next step.
		idleFor(300);
	}

	protected void turnToPage(int pageNo) {
		// Counts from page one, so pageNo 1 turns nothing.
		for (int i = 1; i < pageNo; i++) {
			swipe(900, 200);
		}
	}

	/** A finger down and up on the middle of the view, on the window; its effects are not idled. */
	protected void tap(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// The centre is taken in window coordinates, because the events go to the decor view.
		float x = location[0] + view.getWidth() / 2f;
		float y = location[1] + view.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same. The event is recycled once it has been
		// dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Collects views in pre-order, root first. Indexes used by the tests, such as get(1), depend
	 * on this order.
	 */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(views(group.getChildAt(i), type));
			}
		}
		return found;
	}

	/** The page's text view whose text starts so. */
	protected TextView text(String start) {
		for (TextView view : views(page(), TextView.class)) {
			if (view.getText().toString().startsWith(start)) {
				return view;
			}
		}
		throw new AssertionError("no text " + start);
	}

	/** Where the view draws anything, in page pixels; empty when it draws nothing. */
	protected static Rect drawnArea(View view) {
		Bitmap bitmap = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] pixels = new int[1024 * 768];
		bitmap.getPixels(pixels, 0, 1024, 0, 0, 1024, 768);
		// Starts inverted, with left 1024 and right 0, so the first opaque pixel sets every side.
		// With none, the rectangle stays empty.
		Rect area = new Rect(1024, 768, 0, 0);
		for (int i = 0; i < pixels.length; i++) {
			// The top byte is alpha, and the unsigned shift keeps it positive. Any pixel that is
			// not fully transparent counts.
			if (pixels[i] >>> 24 != 0) {
				// Pixel i sits at x = i % 1024 and y = i / 1024. Right and bottom are exclusive,
				// hence the + 1.
				area.set(Math.min(area.left, i % 1024), Math.min(area.top, i / 1024),
						Math.max(area.right, i % 1024 + 1), Math.max(area.bottom, i / 1024 + 1));
			}
		}
		return area.isEmpty() ? new Rect() : area;
	}

	/** The colour at the middle of the view once it shows the expected one, or after 5 s. */
	protected static int centreOnceSettled(View view, int expected) throws InterruptedException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		long end = System.currentTimeMillis() + 5000;
		int colour;
		do {
			// Waits real time between draws. After 5 s it returns the last colour it saw, so the
			// caller's assert reports it.
			Thread.sleep(20);
			view.draw(new Canvas(bitmap));
			colour = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
		} while (colour != expected && System.currentTimeMillis() < end);
		return colour;
	}

	/** The app's loaded sounds by name, as its sound loader holds them. */
	@SuppressWarnings("unchecked")
	protected Map<String, MediaPlayer> sounds() throws Exception {
		// Reads private fields by name, so renaming mp3Loader or mPlayers breaks these tests.
		Field loader = PageActivity.class.getDeclaredField("mp3Loader");
		loader.setAccessible(true);
		Object mp3Loader = loader.get(activity);
		Field players = mp3Loader.getClass().getDeclaredField("mPlayers");
		players.setAccessible(true);
		return (Map<String, MediaPlayer>) players.get(mp3Loader);
	}
}
