/*
 * Shows one piece of text on a layer, taking its frame (size and position) and text from JSON and
 * its font, size, colour, style and background from setters. The setters for font, size, colour
 * and style only store values; addToLayer applies them to the TextView, sizes and places it from
 * the frame and adds it, so those setters must run before it. setBackgroundType instead acts at
 * once and needs the frame to be set. Text sizes are scaled by GlobalClass's scaling factor
 * divided by 1.18.
 */
package com.velbevel.princessandthepea.util.factory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.princessandthepea.R;
import com.velbevel.princessandthepea.util.constants.GlobalClass;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TextBox extends Layer {
	Context mContext;
	private TextView mTextBox;
	private Frame mFrame;
	String text;
	String mFontType=null;
	int mFontSize=-1;
	String mTextColor=null;
	private boolean hasAppearEffect;
	private int mBackgroundType=1;
	private boolean mIsBold=false;
	private boolean mIsItalic=false;
	private boolean mIsUnderline=false;
	
	/**
	 * Sets a default size straight away; addToLayer sets the size again whenever text is present.
	 */
	public TextBox(Context context) {
		super(context);
		mContext = context;
		mTextBox = new TextView(context);
		System.out.println("scalling factor is " + GlobalClass.getScallingFactor());
		float textFactor = (float)(GlobalClass.getScallingFactor()/1.18);
		mTextBox.setTextSize((textFactor*16) - 1);
		
	}
	
	/**
	 * Reads only the "Frame" object and the "Text" string from the JSON.
	 */
	public TextBox(Context context, int zIndex,JSONObject jObj) {
		super(context,zIndex);
		mContext = context;
		mTextBox = new TextView(mContext);
		// A JSONException leaves the frame and text unset; addToLayer then keeps the text at the
		// layer's origin.
		if(jObj!=null){
			try {
				System.out.println("IN FRAME " + jObj);
				mFrame = new Frame(jObj.getJSONObject("Frame"));
				text = jObj.getString("Text");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean hasAppearEffect() {
		return hasAppearEffect;
	}

	public void setHasAppearEffect(boolean hasAppearEffect) {
		this.hasAppearEffect = hasAppearEffect;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Frame getmFrame() {
		return mFrame;
	}

	public void setmFrame(Frame mFrame) {
		this.mFrame = mFrame;
	}
	
	/**
	 * Call once, after the setters. The size, colour, font and style are applied only when text is
	 * set.
	 */
	public void addToLayer() {
		if(mTextBox!=null){
			if(text!=null){
				mTextBox.setText(text);
				// With a scaling factor of 1.18 the factor is 1, so the default 16 becomes 15;
				// with 2.36 and a font size of 20 it becomes 2*20-1 = 39.
				float textFactor = (float)(GlobalClass.getScallingFactor()/1.18);
				// mFontSize starts at -1, so zero or a negative size falls back to 16.
				if(mFontSize >0){
					mTextBox.setTextSize((textFactor*mFontSize) - 1);
				}else{
					mTextBox.setTextSize((textFactor*16) - 1);
				}
				
				if(mTextColor!=null){
					// Color.parseColor throws IllegalArgumentException for a string it cannot
					// read, and nothing here catches it.
					mTextBox.setTextColor(Color.parseColor(mTextColor));
				}else{
					mTextBox.setTextColor(Color.BLACK);
				}
				
				if(mFontType!=null){
					
					// The font name is appended directly to the download root. When the file is
					// missing, or loading fails, the bold, italic and underline flags are not
					// applied either.
					File file = new File(GlobalClass.DOWNLOAD_ROOT+mFontType);
					if(file.exists()){
						
						try{
						Typeface typeFace = Typeface.createFromFile(file);
							apply_Bold_Italic_Underline(typeFace);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}else{
					// A null typeface makes TextView use the default family in the chosen style.
					apply_Bold_Italic_Underline(null);

				}
						
			}
			
			// Runs even when text is null, so an empty box still takes the frame size and
			// position. Without a frame the text keeps its own size at the layer's origin.
			if(mFrame!=null)
				mTextBox.setLayoutParams(new RelativeLayout.LayoutParams(mFrame.frameSize_X, mFrame.frameSize_Y));
		}
		// The frame position comes from the frame even when text is null.
		if(mFrame!=null)
			setPosition(mFrame.framePosition_X, mFrame.framePosition_Y);
		addView(mTextBox);
	}

	public void setFontType(String fontType) {
		mFontType = fontType;
		
	}

	public void setFontSize(int fontSize) {
		mFontSize = fontSize;
		
	}

	public void setTextColor(String textColor) {
		mTextColor = textColor;
		
	}

	public TextView getTextView() {
		return mTextBox;
	}

	/**
	 * Only the exact value 1 turns bold on; any other value turns it off. The italic and underline
	 * setters follow the same rule.
	 */
	public void setTextBold(int bold) {
		mIsBold = bold==1;
		
	}

	public void setTextItalics(int italic) {
		mIsItalic = italic==1;
	}

	public void setTextUnderline(int underline) {
		mIsUnderline = underline==1;
	}

	/**
	 * Needs the frame, so it must come after the JSON constructor or setmFrame. Padding is a
	 * fraction of the frame size: for a 400x200 frame, type 3 gives left 8, top 10, bottom 60.
	 */
	public void setBackgroundType(int backgroundType) {
		mBackgroundType = backgroundType;
		int pL=0,pT=0,pR=0,pB=0;

		if(mTextBox==null||mFrame==null)
			return;
		
		switch(backgroundType){
		case 2:
			mTextBox.setBackgroundResource(R.drawable.type2);
			pL = (int) (mFrame.frameSize_X * 0.02);
			pT = (int) (mFrame.frameSize_Y * 0.05);
			break;
		case 3:
			mTextBox.setBackgroundResource(R.drawable.type3);
			pL = (int) (mFrame.frameSize_X * 0.02);
			pT = (int) (mFrame.frameSize_Y * 0.05);	
			pB = (int) (mFrame.frameSize_Y * 0.3);	
			break;
		case 4:
			mTextBox.setBackgroundResource(R.drawable.type4);
			pL = (int) (mFrame.frameSize_X * 0.02);
			pT = (int) (mFrame.frameSize_Y * 0.05);	
			pB = (int) (mFrame.frameSize_Y * 0.35);	
			break;
		case 5:
			mTextBox.setBackgroundResource(R.drawable.type5);
			pL = (int) (mFrame.frameSize_X * 0.02);
			pT = (int) (mFrame.frameSize_Y * 0.3);	
			pB = (int) (mFrame.frameSize_Y * 0.05);
			break;
		case 6:
			mTextBox.setBackgroundResource(R.drawable.type6);
			pL = (int) (mFrame.frameSize_X * 0.02);
			pT = (int) (mFrame.frameSize_Y * 0.3);	
			pB = (int) (mFrame.frameSize_Y * 0.05);
			break;
		case 7:
			mTextBox.setBackgroundResource(R.drawable.type7);
			pT = (int) (mFrame.frameSize_Y * 0.07);	
			pB = (int) (mFrame.frameSize_Y * 0.3);
			break;
		case 8:
			mTextBox.setBackgroundResource(R.drawable.type8);
			pT = (int) (mFrame.frameSize_Y * 0.07);	
			pB = (int) (mFrame.frameSize_Y * 0.3);
			break;
		case 9:
			mTextBox.setBackgroundResource(R.drawable.type9);
			pT = (int) (mFrame.frameSize_Y * 0.3);	
			pB = (int) (mFrame.frameSize_Y * 0.07);
			break;
		case 10:
			mTextBox.setBackgroundResource(R.drawable.type10);
			pT = (int) (mFrame.frameSize_Y * 0.27);	
			pB = (int) (mFrame.frameSize_Y * 0.09);
			break;
			
		}

		// Types outside 2 to 10, including the starting 1, set no background but still reset the
		// padding to zero. The right padding is always zero.
		mTextBox.setPadding(pL, pT, pR, pB);

	}

	/**
	 * Underlining wraps the whole text in one UnderlineSpan, and empty text is skipped. Bold and
	 * italic together give BOLD_ITALIC.
	 */
	private void apply_Bold_Italic_Underline(Typeface typeface) {
		int style = Typeface.NORMAL;
		if(mTextBox!=null){
			if(mIsUnderline && text != null){
				if(text != null && text.length() > 0){
					SpannableString content = new SpannableString(text);
					content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
					mTextBox.setText(content);
				}
			}
			
			if(mIsBold && mIsItalic)
				style = Typeface.BOLD_ITALIC;
			else if(mIsBold)
				style = Typeface.BOLD;
			else if(mIsItalic)
				style = Typeface.ITALIC;
			
			mTextBox.setTypeface(typeface,style);
			
		}
		
	}
}
