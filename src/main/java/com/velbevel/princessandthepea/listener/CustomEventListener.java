/*
 * Maps a configured action string to a call on a CustomEventInterface whenever the bound view
 * receives a touch event. The callout set through setCallOut switches "appear" to its
 * three-argument form, with a status flag that flips on each such touch. The constructor starts
 * with no callout and a status of 0.
 */
package com.velbevel.princessandthepea.listener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class CustomEventListener implements View.OnTouchListener{
    private CustomEventInterface mEventInterface;
    private String mType;
    private String mAction;
    private String mData;
    private LinearLayout mCallOut;
    /**
     * Starts at 0 and flips between 0 and -1 with each callout appear.
     */
    private int calloutStatus;
    
    public CustomEventListener(String type,String action,String data,CustomEventInterface interfaceDelegate)
    {
        mType=type;
        mAction=action;
        mData=data;
        mEventInterface=interfaceDelegate;
        mCallOut=null;
        calloutStatus=0;
    }
    
    

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // With no action or no delegate the touch is ignored; the event type is never checked, so
        // any delivered touch event, not only a tap, triggers the action.
        if(mAction!=null && mEventInterface!=null)
        {
            if(mAction.equals("url"))
            {
                if(mData!=null)
                {
                	if (mData.contains("http://") || mData.contains("https://")) {
                		mEventInterface.openBrowser(v, mData);
                	} else {
                		mData = "http://" + mData;
                		mEventInterface.openBrowser(v, mData);
                	}
                }
            }
            else if(mAction.equals("alert"))
            {
                if(mData!=null)
                {
                    mEventInterface.showDialog(v, mData);
                }
            }
            else if(mAction.equals("appear"))
            {
                if(mCallOut!=null)
                {
                    mEventInterface.appear(v, mCallOut, calloutStatus);
                    // XOR with 0xffffffff inverts every bit, so 0 becomes -1 and -1 becomes 0; the
                    // delegate received the value from before the flip.
                    calloutStatus^=0xffffffff; // toggling the status
                }
                else
                {
                    mEventInterface.appear(v);
                }
                
            }
            else if(mAction.equals("disappear"))
            {
                mEventInterface.disappear(v);
            }
            else if(mAction.equals("vibrate"))
            {
                mEventInterface.vibrate(v);
            }
            else if(mAction.equals("audio"))
            {
                    // Unlike url and alert, the audio and youtube branches pass mData even when it
                    // is null.
                    mEventInterface.playSound(v, mData);
            }
            else if(mAction.equals("next"))
            {
                    mEventInterface.next();
            }
            else if(mAction.equals("previous"))
            {
                    mEventInterface.previous();
            }
            else if(mAction.equals("youtube"))
            {
                    mEventInterface.playYoutubeVideo(mData);
	                System.out.println("mData"+mData);
            }
            else if (mAction.equals("sprite")) {
            	mEventInterface.sprite(v);
            	System.out.println("spriteEvent action call");
            }
        }
        
        
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
    
    /**
     * Passing null restores the single-argument appear call.
     */
    public void setCallOut(LinearLayout callout)
    {
        this.mCallOut=callout;
    }
}
