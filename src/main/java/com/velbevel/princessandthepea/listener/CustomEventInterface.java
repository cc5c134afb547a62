/*
 * Callback contract through which touch handlers delegate page actions: showing or hiding views
 * and callouts, vibration, opening a browser, dialogs, sound, page navigation, YouTube playback
 * and sprites.
 */
package com.velbevel.princessandthepea.listener;

import android.view.View;
import android.widget.LinearLayout;

public interface CustomEventInterface {
    public void appear(View target);
    public void disappear(View target);
    public void appear(View target,LinearLayout callOut,int status);
    public void vibrate(View target);
    public void openBrowser(View target,String action);
    public void showDialog(View target,String action);
    public void playSound(View target,String audioUrl);
	public void next();
	public void previous();
	public void playYoutubeVideo(String yturl);
	public void sprite(View target);
    
}
