/*
 * Drives the shipped four-page book through BookTestBase. Each test starts PageActivity afresh
 * with startBook and then checks four things: the sorted page list, the first page's layer views
 * and buttons, swipe-driven page turns up to the more-books screen, and the page-number
 * comparator. A swipe from x 900 to 200 turns forward and the reverse turns back; each waits 300
 * ms, so the assertions read the state after the flip has settled.
 */
package com.velbevel.princessandthepea;

import android.view.View;
import android.widget.TextView;

import com.velbevel.princessandthepea.util.constants.GlobalClass;
import com.velbevel.princessandthepea.util.factory.ImageBox;
import com.velbevel.princessandthepea.util.factory.Page;
import com.velbevel.princessandthepea.util.factory.TextBox;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J1 open the book, J2 turn its pages. */
public class BookTest extends BookTestBase {

	@Test
	public void opensTheBookOnPageOneSortedByPageNo() throws Exception {
		startBook();

		assertEquals(4, activity.mPageJsonObjects.size());
		for (int i = 0; i < 4; i++) {
			// The pageNo values are strings, so this checks that the loaded list runs "1" to "4"
			// in order.
			assertEquals("" + (i + 1), activity.mPageJsonObjects.get(i).getString("pageNo"));
		}
		// page() casts the flip view's selected view to Page, so it only works while a story page
		// is shown and not the more-books screen.
		Page page = page();
		assertEquals(0, GlobalClass.currentPage);
		// every layer once, layers that share a z-index included, lowest z-index first
		assertEquals(6, page.getChildCount());
		assertTrue(page.getChildAt(0) instanceof ImageBox);
		assertTrue(page.getChildAt(5) instanceof TextBox);
		assertNotNull(text("The Princess and the Pea"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.homePage_options).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
		// The first page has no earlier page, so the previous button is hidden but keeps its
		// space: INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.previous).getVisibility());
	}

	@Test
	public void swipesTurnThePagesUpToTheMoreBooksScreen() throws Exception {
		startBook();
		TextView pageNumber = (TextView) activity.findViewById(R.id.page_number);

		// A right-to-left swipe turns forward. The label is 1-based while currentPage is 0-based,
		// so index 1 shows "2".
		swipe(900, 200);
		assertEquals("2", pageNumber.getText().toString());
		assertEquals("page2", page().getPageBean().getId());
		assertEquals(1, GlobalClass.currentPage);
		assertEquals(View.GONE, activity.findViewById(R.id.homePage_options).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tap_layout_left).getVisibility());

		swipe(200, 900);
		assertEquals("1", pageNumber.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.homePage_options).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tap_layout_left).getVisibility());

		// Four more forward swipes from page 1 pass pages 2 to 4 and land on the fifth view, the
		// more-books screen with the try_free_books button. A further swipe leaves the label at 5
		// because no view lies beyond it.
		for (int i = 0; i < 4; i++) {
			swipe(900, 200);
		}
		assertEquals("5", pageNumber.getText().toString());
		assertNotNull(flipView.getSelectedView().findViewById(R.id.try_free_books));
		swipe(900, 200);
		assertEquals("5", pageNumber.getText().toString());
	}

	@Test
	public void ordersPagesByNumberAndLeavesPagesWithoutOne() throws Exception {
		startBook();
		// MyJSONObjectComparable is an inner class of the activity, so it needs the instance that
		// startBook created.
		java.util.Comparator<JSONObject> byPageNo = activity.new MyJSONObjectComparable();

		// "10" sorts after "9" and "2" before "10", so pageNo is compared as a number, not as
		// text. A missing or non-numeric pageNo compares as 0, equal to anything.
		assertTrue(byPageNo.compare(new JSONObject("{pageNo:'10'}"), new JSONObject("{pageNo:'9'}")) > 0);
		assertTrue(byPageNo.compare(new JSONObject("{pageNo:'2'}"), new JSONObject("{pageNo:'10'}")) < 0);
		assertEquals(0, byPageNo.compare(new JSONObject("{pageNo:'2'}"), new JSONObject("{}")));
		assertEquals(0, byPageNo.compare(new JSONObject("{pageNo:'two'}"), new JSONObject("{pageNo:'1'}")));
	}
}
