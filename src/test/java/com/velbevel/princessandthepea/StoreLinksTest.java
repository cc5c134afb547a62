/*
 * Drives the parental gate shown before outside links, and the rate dialog. The gate shows four
 * digits as words; answer() reads each word and taps the matching key or the next one, and
 * nextPageOpened() reports which link the activity then tried to open. The tests check that a
 * right answer opens the link and skips the gate later, and that a wrong one opens only the fail
 * dialog. They also check that a missing network gives just a toast, and that the rate dialog
 * either opens a store page or finishes with a result and stops the reading timer.
 */
package com.velbevel.princessandthepea;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.widget.TextView;

import com.velbevel.princessandthepea.activity.PageActivity;
import com.velbevel.princessandthepea.parentialcheck.ParentalCheckDialog;
import com.velbevel.princessandthepea.parentialcheck.ParentalCheckFailDialog;
import com.velbevel.princessandthepea.parentialcheck.ParentialUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 the parental gate before store and web links, J13 the rate dialog. */
public class StoreLinksTest extends BookTestBase {
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.velbevel.bulbul";
	/**
	 * A word's index is its digit, so "Three" maps to 3 and to KEY_IDS[3].
	 */
	private static final List<String> WORDS = Arrays.asList("Zero", "One", "Two", "Three", "Four",
			"Five", "Six", "Seven", "Eight", "Nine");
	private static final int[] WORD_IDS = {R.id.firstDigit, R.id.secondDigit, R.id.thirdDigit, R.id.fourthDigit};
	private static final int[] KEY_IDS = {R.id.numberZero, R.id.numberOne, R.id.numberTwo, R.id.numberThree,
			R.id.numberFour, R.id.numberFive, R.id.numberSix, R.id.numberSeven, R.id.numberEight, R.id.numberNine};

	/** Taps the digit keys for the four number words shown, each one off when wrong. */
	private static void answer(Dialog gate, boolean right) {
		for (int wordId : WORD_IDS) {
			// A text not in WORDS gives -1, which throws for a right answer and taps key zero for
			// a wrong one.
			int digit = WORDS.indexOf(((TextView) gate.findViewById(wordId)).getText().toString());
			// The wrong key is the next digit, wrapping around: "Nine" taps Zero.
			gate.findViewById(KEY_IDS[right ? digit : (digit + 1) % 10]).performClick();
		}
	}

	private String nextPageOpened() {
		// Robolectric hands out each started intent once, so every call returns the next one not
		// yet read, or null when none is left.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	@Test
	public void theRightDigitsOpenTheStoreAndAreNotAskedAgain() {
		startBook();
		activity.findViewById(R.id.freeBooks).performClick();
		Dialog gate = ShadowDialog.getLatestDialog();
		assertTrue(gate instanceof ParentalCheckDialog);
		assertTrue(gate.isShowing());
		// Nothing may open before the gate is passed.
		assertNull(nextPageOpened());

		answer(gate, true);
		assertFalse(gate.isShowing());
		assertEquals(STORE, nextPageOpened());

		// Once the gate is passed, another link opens with no new dialog, so the latest dialog is
		// still the old gate.
		activity.findViewById(R.id.appInfo).performClick();
		assertEquals(gate, ShadowDialog.getLatestDialog());
		assertEquals("http://www.storybooks.example", nextPageOpened());
	}

	@Test
	public void wrongDigitsShowTheFailDialogAndNoNetworkATextOnly() {
		startBook();
		turnToPage(5);
		// The page 5 button leads through the same gate as the main screen's links.
		flipView.getSelectedView().findViewById(R.id.try_free_books).performClick();
		Dialog gate = ShadowDialog.getLatestDialog();
		answer(gate, false);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ParentalCheckFailDialog);
		assertFalse(gate.isShowing());
		assertNull(nextPageOpened());
		// A failed answer leaves the check unverified, so the next link must ask again.
		assertFalse(ParentialUtil.isParentalCheckVerified());

		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the tap shows only a toast. The latest dialog stays the fail
		// dialog, showing that no new gate opened.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		flipView.getSelectedView().findViewById(R.id.try_free_books).performClick();
		TextView message = (TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.custom_toast_message);
		assertEquals(activity.getString(R.string.internet_connection_fail), message.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ParentalCheckFailDialog);
	}

	@Test
	public void rateDialogOpensTheStoreOrLeavesTheBookWithItsId() throws Exception {
		startBook();
		activity.showLikeDialog();
		// read_again opens another book's store page and leaves this screen running.
		ShadowDialog.getLatestDialog().findViewById(R.id.read_again).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.velbevel.bathtime.activity",
				nextPageOpened());
		assertFalse(activity.isFinishing());

		activity.showLikeDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.nothanks).performClick();
		// nothanks finishes the screen with RESULT_OK and hands back this book's id in the BOOK_ID
		// extra.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("55d1851b61492181532e2cc4", shadowOf(activity).getResultIntent().getStringExtra("BOOK_ID"));

		// the reading-time timer stops with the screen
		controller.pause().stop().destroy();
		// Reads the private handler and timer runnable by reflection. After destroy, no run of the
		// timer may still be queued on that handler.
		Field handler = PageActivity.class.getDeclaredField("customHandler");
		Field timer = PageActivity.class.getDeclaredField("pageTimerThread");
		handler.setAccessible(true);
		timer.setAccessible(true);
		assertFalse(((Handler) handler.get(activity)).hasCallbacks((Runnable) timer.get(activity)));
	}
}
