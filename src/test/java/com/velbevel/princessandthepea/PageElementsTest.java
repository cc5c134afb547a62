/*
 * Checks how each kind of page element is built from the book's JSON and how it behaves: text
 * boxes, image boxes, hotspots, YouTube boxes, sprites, and the gravity-driven float and bounce
 * boxes. The screen is 1024x768 at mdpi, the reference page size, so expected sizes and positions
 * are plain page pixels. Some tests build a Page straight from inline JSON to reach cases the book
 * lacks. Pixels read from drawn bitmaps tell which art or frame is shown and where a box sits.
 */
package com.velbevel.princessandthepea;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velbevel.princessandthepea.util.constants.GlobalClass;
import com.velbevel.princessandthepea.util.factory.GravityBox;
import com.velbevel.princessandthepea.util.factory.HotspotBox;
import com.velbevel.princessandthepea.util.factory.ImageBox;
import com.velbevel.princessandthepea.util.factory.Page;
import com.velbevel.princessandthepea.util.factory.SimulateView;
import com.velbevel.princessandthepea.util.factory.SpriteImageView;
import com.velbevel.princessandthepea.util.factory.YoutubeBox;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 text, J4 images, J6 hotspots, J7 YouTube, J8 sprites, J9 float and bounce boxes. */
public class PageElementsTest extends BookTestBase {

	/**
	 * Takes the colour at the middle of the decoded bitmap, which tells which image file was
	 * loaded.
	 */
	private static int pixel(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void textBoxesTakeTheirFontFrameAndBackgroundType() {
		startBook();
		TextView title = text("The Princess and the Pea");
		// The expected size is the font size divided by 1.18, minus 1: 36 gives about 29.51 px.
		assertEquals(36 / 1.18f - 1, title.getTextSize(), 0.01f);
		assertEquals(Color.parseColor("#5D1049"), title.getCurrentTextColor());
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
		assertEquals(600, title.getLayoutParams().width);
		assertEquals(80, title.getLayoutParams().height);
		// The frame's left offset appears as the parent's left padding, not as a margin of the
		// text view.
		assertEquals(212, ((View) title.getParent()).getPaddingLeft());
		// type 2: a background and padding of 2% and 5% of the frame
		assertNotNull(title.getBackground());
		// 2% of the 600 width is 12, and 5% of the 80 height is 4.
		assertEquals(12, title.getPaddingLeft());
		assertEquals(4, title.getPaddingTop());
		assertEquals(Typeface.ITALIC, text("Once upon").getTypeface().getStyle());

		turnToPage(4);
		TextView ending = text("In the morning");
		// On page 4 the first five characters carry exactly one underline span.
		assertEquals(1, ((Spanned) ending.getText()).getSpans(0, 5, UnderlineSpan.class).length);
		assertEquals(54, ending.getPaddingTop());
		assertEquals(18, ending.getPaddingBottom());
	}

	@Test
	public void elementsWithoutAFrameOrWithADecimalFontSizeStillJoinThePage() throws Exception {
		startBook();
		// One element of each kind with no Frame at all; each still becomes a child of the page,
		// four in all.
		Page page = new Page(activity, new JSONObject("{ImageBox: {ImageName: 'Castle.png'},"
				+ " HotspotBox: {Text: 'A pea'}, YoutubeBox: {videoID: 'peaSong2014'},"
				+ " TextBox: {Text: 'Goodnight', Font: {size: '18.5', bold: '1.0'}}}"), BOOK_ID);
		assertEquals(4, page.getChildCount());
		TextView goodnight = views(page, TextView.class).get(0);
		assertEquals("Goodnight", goodnight.getText().toString());
		// The decimal size '18.5' counts as 18 before the 1.18 scaling, and bold '1.0' counts as
		// set.
		assertEquals(18 / 1.18f - 1, goodnight.getTextSize(), 0.01f);
		assertEquals(Typeface.BOLD, goodnight.getTypeface().getStyle());
		// a flag that is no number leaves that box unset, and the page still loads
		page = new Page(activity, new JSONObject("{TextBox: {Text: 'Hush', Font: {italic: 'yes'}}}"), BOOK_ID);
		assertEquals(1, page.getChildCount());
	}

	@Test
	public void imageBoxesShowPageArtOrTheDownloadedFile() throws Exception {
		startBook();
		// Child 0 holds the lowest z-index, the castle image box, whose first child is its
		// ImageView.
		ImageView castle = (ImageView) ((ImageBox) page().getChildAt(0)).getChildAt(0);
		assertEquals(Color.parseColor("#90A4AE"), pixel(castle));
		assertEquals(1024, castle.getLayoutParams().width);

		// A file of the same name in the book's download folder replaces the page art.
		// resetAppState deletes DOWNLOAD_ROOT before each test, so this red file exists only here.
		File downloaded = new File(GlobalClass.DOWNLOAD_ROOT + BOOK_FOLDER + "Castle.png");
		downloaded.getParentFile().mkdirs();
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(downloaded)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A second startBook builds a new activity, so the page loads again with the file present.
		startBook();
		castle = (ImageView) ((ImageBox) page().getChildAt(0)).getChildAt(0);
		assertEquals(Color.RED, pixel(castle));
	}

	@Test
	public void hotspotCalloutShowsItsImageAndTextOnAlternateTaps() {
		startBook();
		turnToPage(2);
		HotspotBox hotspot = views(page(), HotspotBox.class).get(0);
		List<ImageView> images = views(hotspot, ImageView.class);
		LinearLayout callout = views(hotspot, LinearLayout.class).get(0);
		assertNotNull(images.get(0).getDrawable());
		assertEquals("A tiny green pea!", views(callout, TextView.class).get(0).getText().toString());
		// hidden by a "gone" animation that fills after
		assertTrue(callout.getAnimation().getFillAfter());

		// The hotspot's second ImageView toggles the callout. Opening it makes the hotspot the
		// page's last child, which draws above the other layers.
		tap(images.get(1));
		assertFalse(callout.getAnimation().getFillAfter());
		Page page = page();
		assertSame(hotspot, page.getChildAt(page.getChildCount() - 1));

		tap(images.get(1));
		assertTrue(callout.getAnimation().getFillAfter());
	}

	@Test
	public void youtubeBoxShowsTheThumbnailAndItsButtonOpensTheVideo() {
		startBook();
		turnToPage(3);
		YoutubeBox youtube = views(page(), YoutubeBox.class).get(0);
		VideoView video = views(youtube, VideoView.class).get(0);
		Bitmap thumbnail = ((BitmapDrawable) video.getBackground()).getBitmap();
		// The thumbnail is 320 px wide and red at (160, 90); the play button is centred over the
		// video.
		assertEquals(320, thumbnail.getWidth());
		assertEquals(Color.parseColor("#EF5350"), thumbnail.getPixel(160, 90));
		ImageView button = views(youtube, ImageView.class).get(0);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) button.getLayoutParams())
				.getRule(RelativeLayout.CENTER_IN_PARENT));

		tap(button);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The tap opens the vnd.youtube: URI built from the box's video id.
		assertEquals("vnd.youtube:peaSong2014", started.getDataString());
	}

	@Test
	public void spriteFramesAdvanceOnTap() throws Exception {
		startBook();
		turnToPage(3);
		SpriteImageView candle = views(page(), SpriteImageView.class).get(0);
		// Polls real time because the sprite changes frames over time: the first frame's centre is
		// red, and after the tap it turns white.
		assertEquals(Color.RED, centreOnceSettled(candle, Color.RED));

		tap(candle);
		assertEquals(Color.WHITE, centreOnceSettled(candle, Color.WHITE));
	}

	@Test
	public void aLoopingSpriteOfASingleImageBoxShowsEachFrame() throws Exception {
		startBook();
		turnToPage(3);
		// A 96x96 image box whose tap effect is a sprite of 4 frames, each 64x64, cut from the one
		// image Candle.png.
		Page page = new Page(activity, new JSONObject("{ImageBox: {Frame: {FrameSize: '{96, 96}',"
				+ " FramePosition: '{0, 0}'}, touchfx: {tap: {action: 'sprite', sprite: 'sheet',"
				+ " spritecount: 4, loop: 0, spritename: 'Candle.png', width: '64', height: '64'}}}}"), BOOK_ID);
		SpriteImageView candle = views(page, SpriteImageView.class).get(0);
		// This page is not attached to a window, so the sprite is laid out by hand to give it a
		// size before it animates and draws.
		candle.layout(0, 0, 96, 96);
		candle.startAnimation();
		try {
			// the last frame of the sheet is white
			assertEquals(Color.WHITE, centreOnceSettled(candle, Color.WHITE));
		} finally {
			// Stops the animation even when the assert fails, so it does not run on into later
			// tests.
			candle.stopAnimation();
		}
	}

	/** Lets the boxes draw a few frames while the device is tilted. */
	private void tiltAndDraw(List<GravityBox> boxes) {
		// Each of the five rounds sends a reading with gravity along y, draws every box, then
		// advances Robolectric's clock by 100 ms. The reading's timestamp comes from
		// System.nanoTime, not from that clock.
		for (int i = 0; i < 5; i++) {
			accelerate(0, SensorManager.GRAVITY_EARTH, 0, System.nanoTime());
			for (GravityBox box : boxes) {
				drawnArea(box);
			}
			ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(100));
		}
	}

	@Test
	public void floatAndBounceBoxesMoveWithTheAccelerometerOnceStarted() {
		startBook();
		turnToPage(3);
		List<GravityBox> boxes = views(page(), GravityBox.class);
		GravityBox bounce = boxes.get(0);
		GravityBox pillow = boxes.get(1);
		Rect bounceAt = drawnArea(bounce);
		Rect pillowAt = drawnArea(pillow);
		// At the start the bounce box draws 48 px wide, and the pillow is 96x72 at (400, 300).
		assertEquals(48, bounceAt.width());
		assertEquals(new Rect(400, 300, 496, 372), pillowAt);

		// the bounce box started with the page; the float box waits for a shake
		tiltAndDraw(boxes);
		// After tilting, the bounce box has moved right, while the pillow still sits where it
		// started.
		assertTrue(drawnArea(bounce).left > bounceAt.left);
		assertEquals(pillowAt, drawnArea(pillow));

		// The shake starts the float box. After more tilting it keeps its 96 px width but sits
		// somewhere else.
		shake();
		tiltAndDraw(boxes);
		Rect moved = drawnArea(pillow);
		assertEquals(96, moved.width());
		assertNotEquals(pillowAt, moved);
	}

	@Test
	public void floatImageFollowsTheFingerWhenDragged() {
		startBook();
		turnToPage(3);
		GravityBox pillow = views(page(), GravityBox.class).get(1);
		SimulateView view = views(pillow, SimulateView.class).get(0);

		// a tap without a drag leaves it where it was, and it can be taken there again
		touch(MotionEvent.ACTION_DOWN, 410, 310);
		touch(MotionEvent.ACTION_UP, 410, 310);
		assertEquals(new Rect(400, 300, 496, 372), drawnArea(view));
		touch(MotionEvent.ACTION_DOWN, 410, 310);
		// A second press at (410, 310) centres the 96x72 image on the finger: 410 − 48 = 362 and
		// 310 − 36 = 274.
		assertEquals(new Rect(362, 274, 458, 346), drawnArea(view));
		touch(MotionEvent.ACTION_MOVE, 200, 600);
		// The drag keeps it centred under the finger: 200 − 48 = 152 and 600 − 36 = 564.
		assertEquals(new Rect(152, 564, 248, 636), drawnArea(view));
		touch(MotionEvent.ACTION_UP, 200, 600);
	}
}
