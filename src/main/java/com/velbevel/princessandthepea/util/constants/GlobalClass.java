package com.velbevel.princessandthepea.util.constants;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;

import com.facebook.Session;
import com.velbevel.princessandthepea.mappers.ServiceMapper;
import com.velbevel.princessandthepea.parentialcheck.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * State shared by the whole app: the page shown, the screen size and the scaling of the book's
 * frames, which are given in one reference page size.
 */
public class GlobalClass {

	/** The reference page size the book's frames are given in. */
	private static final int PAGE_WIDTH = 1024;
	private static final int PAGE_HEIGHT = 768;

	/** 0-based position of the page shown. */
	public static int currentPage;

	/** Screen size as if in landscape (RESULT_X the longer side) and its density. */
	public static int RESULT_X;
	public static int RESULT_Y;
	public static int RESULT_DPI;

	/** When on, frames are scaled from the reference page size to RESULT_X x RESULT_Y. */
	public static boolean resolution = true;

	/** Folder of the books' downloaded files and fonts; a book's files are under its id. */
	public static String DOWNLOAD_ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/princessandthepea/";

	private static final String PREFERENCES = "fabula";
	private static final String FABULA_TOKEN = "fabula_token";

	/** The 1-based number of the page shown, which prefixes the names of its art and sounds. */
	public static int getPageNo() {
		// Example: currentPage 0 gives page 1.
		return currentPage + 1;
	}

	/** Scale of sizes: the reference page fitted into the screen, keeping its aspect. */
	public static float getScallingFactor() {
		// With scaling off, sizes are used exactly as given.
		if (!resolution) {
			return 1;
		}
		// Example: on a 1280 x 800 screen this is min(1.25, 1.0417) = 1.0417, so the 1024 x 768
		// page becomes about 1067 x 800.
		return Math.min((float) RESULT_X / PAGE_WIDTH, (float) RESULT_Y / PAGE_HEIGHT);
	}

	/**
	 * Scales a point of the reference page: a position follows each side of the screen, a size
	 * keeps its aspect.
	 */
	public static Point getScalledPoint(float x, float y, boolean isPosition) {
		if (isPosition) {
			// Each axis scales on its own. Example: on 1280 x 800, (512, 384) becomes (640, 400).
			return new Point(Math.round(x * RESULT_X / PAGE_WIDTH), Math.round(y * RESULT_Y / PAGE_HEIGHT));
		}
		float factor = getScallingFactor();
		return new Point(Math.round(x * factor), Math.round(y * factor));
	}

	/** The story server's exchange of a Facebook access token for a Fabula token. */
	public interface FabulaTokenService {
		@FormUrlEncoded
		@POST("/fabula/token")
		void getFabulaToken(@Field("access_token") String accessToken, Callback<FabulaToken> callback);
	}

	public static class FabulaToken {
		public String token;
	}

	/**
	 * Exchanges the signed-in Facebook session's token for the Fabula token and keeps it in the
	 * app's preferences. Without a signed-in session nothing is asked.
	 */
	public static void getFabulaToken(final Context context) {
		Session session = Session.getActiveSession();
		// With no open session, no request is made. Otherwise the callback runs later, and any
		// stored token stays until then.
		if (session == null || !session.isOpened()) {
			return;
		}
		ServiceMapper.getAdapter().create(FabulaTokenService.class)
				.getFabulaToken(session.getAccessToken(), new Callback<FabulaToken>() {
					@Override
					public void success(FabulaToken fabulaToken, Response response) {
						// This overwrites any earlier token. apply() saves it in the background.
						context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
								.putString(FABULA_TOKEN, fabulaToken.token).apply();
					}

					@Override
					public void failure(RetrofitError error) {
						// A failure is only logged, and the stored token is left as it was.
						Logger.logStackTrace(error);
					}
				});
	}
}
