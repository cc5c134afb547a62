/*
 * Plays a sprite sheet inside an ImageView by drawing one frameWidth by frameHeight cell of the
 * sheet, stretched to the frame's size. init works out the grid's columns and rows and points at
 * the top-left cell. A background thread steps through the cells row by row, moving sourceRect,
 * asking for a redraw and sleeping 50 ms. It stops after spriteCount cells or at the end of the
 * grid, and repeats while isLoop is set. onDraw just copies the current cell, so the thread and
 * the UI thread share both rectangles.
 */
package com.velbevel.princessandthepea.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

public class SpriteImageView extends ImageView {
	
	Bitmap spriteSheet;
	Rect sourceRect = new Rect(); // Area of our spritesheet to grab
	Rect destRect = new Rect(); // Area of the canvas were going to draw
	SpriteThread spriteThread; 
	/**
	 * Set by the running thread, so a second SpriteThread started meanwhile exits at once.
	 */
	volatile boolean isRunning = false;
	volatile boolean isLoop = false;
	int spriteCount;
	private int frameWidth;
	private int frameHeight;
	Frame mFrame;
	boolean check;
	
	public SpriteImageView(Bitmap bitmap, Context context,boolean loop,int sCount,int fWidth,int fHeight, Frame frame, int rows, int cols,boolean check) {
		super(context);
		this.spriteSheet = bitmap;
		this.isLoop = loop;
		System.out.println("loop----"+this.isLoop);
		spriteCount = sCount;
		this.frameWidth = fWidth;
		this.frameHeight = fHeight;
		this.mFrame = frame;
		this.check = check;
		init();
	}
	

	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// A null bitmap is ignored, keeping the current sheet and rectangles.
		if (bitmap != null) {
			spriteSheet = bitmap;
			init();
		}
	}
	
	int cols, rows;

	private void init() {
				
		// Integer division, so leftover pixels at the right or bottom edge are never shown. For
		// example, a 512-wide sheet with 128-wide cells gives 4 columns. frameWidth and
		// frameHeight must be non-zero.
		this.cols = spriteSheet.getWidth() / this.frameWidth;
		this.rows =  spriteSheet.getHeight() / this.frameHeight;
		
		sourceRect.left = this.frameWidth * 0;
        sourceRect.top = this.frameHeight * 0;
        sourceRect.right = sourceRect.left + this.frameWidth;
        sourceRect.bottom = sourceRect.top + this.frameHeight;

        destRect.left = 0;
        destRect.top = 0;
        // The destination is always the whole frame-size area at the view's origin; only the
        // source cell changes between frames.
        destRect.right = destRect.left + this.mFrame.frameSize_X;
        destRect.bottom = destRect.top + this.mFrame.frameSize_Y;
		
	}
	
	public class SpriteThread extends Thread {
		
		@Override
		public void run() {
			if(!isRunning) {
				isRunning = true; 
				do {
					// Reset on each pass, so every loop shows up to spriteCount cells again from
					// the top-left.
					int count = 0; 
					rowLoop:
					for ( int i = 0; i < rows; i++) {
						 for ( int j = 0; j < cols; j++) {
							 // without check the first column of each row is skipped
							 if (j == 0 && !check) {
								 continue;
							 }
							 // For example, with 128x96 cells, row 1 and column 2 select left 256,
							 // top 96, right 384, bottom 192.
							 sourceRect.left = SpriteImageView.this.frameWidth * j;
							 sourceRect.top = SpriteImageView.this.frameHeight * i;
							 sourceRect.right = sourceRect.left + SpriteImageView.this.frameWidth;
							 sourceRect.bottom = sourceRect.top + SpriteImageView.this.frameHeight;

								destRect.left = 0;
								destRect.top = 0;
								destRect.right = destRect.left + SpriteImageView.this.mFrame.frameSize_X;
								destRect.bottom = destRect.top + SpriteImageView.this.mFrame.frameSize_Y;
							 
							 

		                     count++;
		                     // postInvalidate is used because this runs off the UI thread; onDraw
		                     // then picks up the new sourceRect.
		                     SpriteImageView.this.postInvalidate();
		                     try {
								// An interrupt from stopAnimation is only printed here. The pass
								// continues to its end, and the loop then exits because isLoop has
								// been cleared.
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		                     // Playback stops once spriteCount frames have been shown, even mid-row.
		                     if (count == SpriteImageView.this.spriteCount) {
		                    	 break rowLoop; 
		                     }
		                 }
		                 System.out.println();
		             }
				}while(isLoop);
			isRunning = false;
			}
		}
	}

	public void  startAnimation() {
		spriteThread = new SpriteThread();
		spriteThread.start();
	}
	
	public void stopAnimation() {
		// Cleared before the interrupt, so the thread's do-while ends after the current pass
		// instead of starting another.
		isLoop = false;
		if (spriteThread != null && spriteThread.isAlive()) {
			spriteThread.interrupt();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		this.setImageDrawable(null);
		setImageBitmap(null);
		System.gc();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The thread may change sourceRect while this draw is running.
		canvas.drawBitmap(spriteSheet, sourceRect, destRect, null);
	}

}
