package com.velbevel.princessandthepea.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;

/**
 * Plays the app's sounds, raw resources looked up by name, one player a sound.
 */
public class Mp3Loader {
	private Context mContext;
	private HashMap<String, MediaPlayer> mPlayers = new HashMap<String, MediaPlayer>();

	public Mp3Loader(Context context) {
		mContext = context;
	}

	/** Loads the raw resource of that name once; a name with no resource loads nothing. */
	public void getMp3FromRaw(String name) {
		// Each name keeps its first player, so loading a name again does nothing.
		if (mPlayers.containsKey(name)) {
			return;
		}
		// getIdentifier returns 0 when no raw resource has that name.
		int id = mContext.getResources().getIdentifier(name, "raw", mContext.getPackageName());
		if (id != 0) {
			MediaPlayer player = MediaPlayer.create(mContext, id);
			if (player != null) {
				mPlayers.put(name, player);
			}
		}
	}

	/** Plays the loaded sound of that name from its start. */
	public void play(String name) {
		MediaPlayer player = mPlayers.get(name);
		if (player != null) {
			// Seeking to 0 makes a sound that is playing or has finished start over from the
			// beginning.
			player.seekTo(0);
			player.start();
		}
	}

	public void pauseAll() {
		for (MediaPlayer player : mPlayers.values()) {
			if (player.isPlaying()) {
				player.pause();
			}
		}
	}

	/** Releases every loaded sound. */
	public void clearAll() {
		for (MediaPlayer player : mPlayers.values()) {
			player.release();
		}
		// Emptying the map after release means a released player is never played again, and the
		// name can be loaded anew.
		mPlayers.clear();
	}
}
