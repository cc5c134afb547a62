package com.velbevel.princessandthepea;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.aphidmobile.flip.FlipViewController;
import com.velbevel.princessandthepea.activity.PageActivity;
import com.velbevel.princessandthepea.util.constants.GlobalClass;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: launches PageActivity on a landscape tablet screen with the shipped book,
 * writes the rendered window to target/page.png and prints the page shown and the page count.
 * Run on its own (see README); the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		PageActivity activity = Robolectric.setupActivity(PageActivity.class);
		// Runs the work posted to the main thread, such as page loading and layout, before the
		// window is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. A window that is not yet laid out has
		// size 0, and createBitmap rejects that.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the run.
		File png = new File("target/page.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		FlipViewController flipView = (FlipViewController) activity.findViewById(R.id.flipView);
		// getPageNo is 1-based. The adapter count is one more than the page count because it
		// includes the more-books screen.
		System.out.println("Page shown: " + GlobalClass.getPageNo() + " of " + activity.mPageJsonObjects.size()
				+ " (" + flipView.getAdapter().getCount() + " views with the more-books screen); window: "
				+ png.getAbsolutePath());
	}
}
