package com.fenvidex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * General splash screen - this displays a single image at the
 * center of the screen until the duration expires, when the
 * optional next image is shown. It is ok to pass the same image
 * twice for the next image parameter.
 *
 */
public class SplashScreen extends Canvas implements Runnable{
	
	//animation image
	protected Image image = null;
	// Next image
	protected Image nextImage = null;
	//show for this time milliseconds as a minimum
	private long durationMs = -1;
		
	//once switched to true, stop scheduling repaints
	private boolean switched = false;

	//only calculate layout once
	private boolean laidOut = false ;
	private int imageX;
	private int imageY;
	private int nextX;
	private int nextY;
	
	//when created
	public long startTime = -1;

	public Display display = null;
	
	public SplashScreen(Display display, Image firstImage, Image secondImage, long durationMs){
		
		super();
		// The duration counts from construction, not from the first paint.
		startTime = System.currentTimeMillis();
		image = firstImage;
		nextImage = secondImage;
		this.durationMs = durationMs;
		this.display = display;
		
	}
	
	public void paint(Graphics g){
		drawSplash(g);
		
	}
	
    /**
     * Calculate the dimensions of the images
     * just once ( up to client to resize images )
     */
	public void layout(){
			//calculate position offsets
			imageX = (this.getWidth() - image.getWidth())/2;
			imageY = (this.getHeight() - image.getHeight())/2;		
			if(nextImage!=null){
				nextX = (this.getWidth() - nextImage.getWidth())/2;
				nextY = (this.getHeight() - nextImage.getHeight())/2;
			}	

			laidOut = true;		
	}
	
	public void switchToNextImage(){
		image = nextImage;
		imageX = nextX;
		imageY = nextY;
	}
	
	public void drawSplash(Graphics g){
		
		if(!laidOut){
			layout();
		}
//		fill the rect with white
		g.setColor(255,255,255);
		g.fillRect(0,0,this.getWidth(),this.getHeight());		
		
		g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT );	
		if(!switched){
			// Each paint queues run on the event thread, which repaints again. This loop polls the
			// clock until the switch.
			display.callSerially(this);
		}
	}

	protected void showNotify() {
	}

	/**
	 * Runnable
	 * 
	 * Repaints until the duration expires, then switches to the next image once
	 */
	public void run() {
		// Once the duration has passed with no next image, nothing repaints, so the chain ends.
		if((startTime + durationMs) > System.currentTimeMillis()){
			this.repaint();
		}else{
			if(nextImage!=null && !switched){
				switchToNextImage();
				this.repaint();
				// Once set, paints stop queuing run.
				switched = true;
				
			}
			
		}
		
	}
}
