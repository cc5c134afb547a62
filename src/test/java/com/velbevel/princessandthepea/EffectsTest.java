/*
 * Checks what the shipped pages do on a tap, on being shown and on a shake, using the touch and
 * sensor paths that BookTestBase fakes. Robolectric shadows record the side effects: the vibrator
 * state, started intents, the latest alert dialog and sensor listeners. The sound players are read
 * by reflection from the activity's loader. A hidden element is recognised by an animation that
 * fills after, and a shown one by that flag being off.
 */
package com.velbevel.princessandthepea;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.velbevel.princessandthepea.listener.CustomEventListener;
import com.velbevel.princessandthepea.listener.ShakeEventListener;
import com.velbevel.princessandthepea.util.constants.GlobalClass;
import com.velbevel.princessandthepea.util.factory.GravityBox;
import com.velbevel.princessandthepea.util.factory.ImageBox;
import com.velbevel.princessandthepea.util.factory.SimulateView;
import com.velbevel.princessandthepea.util.factory.SpriteImageView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 tap actions, J10 page-load effects, J11 shake. */
public class EffectsTest extends BookTestBase {

	/**
	 * Asks the shadow vibrator whether a vibration is still running at the current fake clock
	 * time.
	 */
	private boolean vibrating() {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/**
	 * The index counts ImageBoxes in view-tree order on the page; the box's first child is the
	 * view that takes the tap.
	 */
	private View image(int index) {
		return views(page(), ImageBox.class).get(index).getChildAt(0);
	}

	@Test
	public void tapActionsRunOnTheElementsOfThePage() throws Exception {
		startBook();
		turnToPage(2);

		// tap() does not idle the looper, so the alert is read straight after the touch events.
		tap(text("The prince travelled"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Real princesses are hard to find!", shadowOf(alert).getMessage().toString());
		alert.dismiss();

		tap(text("Read the old tale"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://en.wikipedia.org/wiki/The_Princess_and_the_Pea", browser.getDataString());
		// Builds a url listener directly and calls onTouch with a null event, to show that the url
		// passed to the listener is the one opened.
		new CustomEventListener(null, "url", "https://www.example.org/peas", activity).onTouch(text("Read the old tale"), null);
		assertEquals("https://www.example.org/peas", shadowOf(activity).getNextStartedActivity().getDataString());

		TextView knock = text("Knock, knock!");
		assertTrue(knock.getAnimation().getFillAfter());
		// Knock starts hidden behind a fill-after animation; the tap replaces it with one that
		// does not fill after.
		tap(knock);
		assertFalse(knock.getAnimation().getFillAfter());

		tap(text("Tap to blow"));
		assertEquals(View.GONE, text("Tap to blow").getVisibility());

		// Lets any earlier vibration run out, so the next check sees only the one the tap starts.
		idleFor(1000);
		assertFalse(vibrating());
		tap(image(1));
		assertTrue(vibrating());

		tap(text("One stormy evening"));
		// Sounds are keyed by page number plus name, so page 2's rain sound is "2rain".
		assertTrue(sounds().get("2rain").isPlaying());

		// The fourth image jumps to page 3. The page, the 0-based currentPage (2) and the 1-based
		// label all move together.
		tap(image(3));
		assertEquals("page3", page().getPageBean().getId());
		assertEquals(2, GlobalClass.currentPage);
		assertEquals("3", ((TextView) activity.findViewById(R.id.page_number)).getText().toString());

		// Back on page 2, the third image jumps straight to page 1.
		swipe(200, 900);
		tap(image(2));
		assertEquals("page1", page().getPageBean().getId());
		assertEquals(0, GlobalClass.currentPage);
	}

	@Test
	public void pageOneLoadEffectsRunOnThePageShown() throws Exception {
		startBook();

		// With no input at all, showing page one vibrates and starts the 1intro sound. It also
		// registers the feather's SimulateView as a sensor listener.
		assertTrue(vibrating());
		assertTrue(sounds().get("1intro").isPlaying());
		GravityBox feather = views(page(), GravityBox.class).get(0);
		assertTrue(shadowOf(sensorManager).hasListener(views(feather, SimulateView.class).get(0)));
		// The list is static, so after startBook it holds only page one's shake target, the
		// feather box itself.
		assertEquals(1, ShakeEventListener.views.size());
		assertSame(feather, ShakeEventListener.views.get(0));
	}

	@Test
	public void theSpriteOfAPageAnimatesWhenThePageIsTurnedTo() throws Exception {
		startBook();
		turnToPage(3);
		// centreOnceSettled polls real time for up to 5 s and returns the last colour, so a sprite
		// that never turns white fails showing the colour it reached.
		SpriteImageView stars = views(page(), SpriteImageView.class).get(1);
		assertEquals(Color.WHITE, centreOnceSettled(stars, Color.WHITE));
	}

	@Test
	public void aShakeRunsTheShakeActionsOfThePageShown() {
		startBook();
		turnToPage(3);
		// The text's parent is the box that carries the appear or hide animation.
		View appear = (View) text("Shake the bed!").getParent();
		assertTrue(appear.getAnimation().getFillAfter());
		GravityBox pillow = views(page(), GravityBox.class).get(1);
		SimulateView pillowView = views(pillow, SimulateView.class).get(0);
		// Before the shake the pillow is not a sensor listener and nothing vibrates, so each
		// effect checked below comes from the shake.
		assertFalse(shadowOf(sensorManager).hasListener(pillowView));
		assertFalse(vibrating());

		// shake() sends three readings of 25 m/s², 100 ms apart. Each exceeds gravity by about
		// 15.2, past MIN_FORCE 10, and the third comes 200 ms after the first, inside the 500 ms
		// window, so the shake fires.
		shake();
		assertFalse(appear.getAnimation().getFillAfter());
		assertEquals(View.GONE, ((View) text("The princess yawns.").getParent()).getVisibility());
		assertTrue(vibrating());
		assertTrue(shadowOf(sensorManager).hasListener(pillowView));
	}

	@Test
	public void onlyStrongMovementsCloseTogetherMakeAShake() {
		startBook();
		turnToPage(3);
		View yawns = (View) text("The princess yawns.").getParent();
		// three gentle readings close together, then three strong ones a second apart
		float[][] readings = {{0, 0, 9.8f}, {3, 4, 12}, {0, 9.8f, 0}, {25, 0, 0}, {25, 0, 0}, {25, 0, 0}};
		// (0,0,9.8) gives a force near 0, (3,4,12) has magnitude 13 and a force near 3.2, and
		// (0,9.8,0) is near 0, so all three are ignored. The 25 readings each count, but they are
		// 1 s apart, beyond 500 ms, so each restarts the count at 1 and it never reaches 3.
		long[] millis = {0, 100, 200, 1000, 2000, 3000};
		for (int i = 0; i < readings.length; i++) {
			accelerate(readings[i][0], readings[i][1], readings[i][2], millis[i] * 1000000L);
		}
		// Runs any posted work first, so a late effect would show before the check.
		idle();
		assertEquals(View.VISIBLE, yawns.getVisibility());
	}
}
