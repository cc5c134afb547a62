/*
 * Stand-in for Facebook's sign-in Session, a service that can't be had here: a plain stand-in
 * with the members the app calls. getActiveSession() always returns its one session, which is
 * signed out unless a test's own call signs it in.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

	private static final Session ACTIVE_SESSION = new Session();

	private String accessToken;

	/**
	 * Never null here, unlike the Facebook SDK without an active session.
	 */
	public static Session getActiveSession() {
		return ACTIVE_SESSION;
	}

	/** Takes the sign-in screen's result; the stand-in signs nobody in. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	public boolean isOpened() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** For tests: signs the session in with this token, or out with null. */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
