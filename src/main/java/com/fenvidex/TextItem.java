package com.fenvidex;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Focusable item showing a text label, optionally drawn over images
 *
 */
public class TextItem extends Item2{

	// Hold the ItemListeners
	private Vector actionListeners = new Vector();

	// Image shown depending on the state of the item
	private String label = "";
	private Image normalImage = null;
	private Image selectedImage = null;
	private Image focusedImage = null;
	
	private boolean hasImages = false;	// Set to true if the image are set

	private boolean laidOut = false;
	
	private int labelX = -1;
	private int labelY = -1;
	
	public TextItem(String label){

		this.label = label;
		posX = 0;
		posY = 0;
		
	}
	
	public void layout(){
		if(font==null){
			// Falls back to the small font when none was set.
			font =	BitmapFont.getFont("/images/fontSmall.png",8,10,16,17,16,16,4,4);
		}
		// For no images...no widths are set
		if(width== -1 || height == -1){
				// Text-only size: a 5-character label in an 8 by 10 font gives 48 by 14.
				width = font.getStringWidth(label) + 8;
				height =  (font.getCharHeight()) + 4;
		}
		laidOut = true;
		// Just center the text for now
		labelX = (getWidth() - font.getStringWidth(label)) / 2;
		labelY = (getHeight() - font.getCharHeight() )/2;
	}
	
	// Forwards on events
	public void addActionListener(ItemListener listener){
		actionListeners.addElement(listener);
	}
	
	public void drawItem(Graphics g){
		if(!laidOut){
			layout();
		}
		
		if(!this.dirty){
			
			return;
		}
		
		// Later draws skip the item until something marks it dirty again.
		dirty = false;
		
		// Text-only items draw over a white box. Image items draw over their state image.
		if(!hasImages){
			// Draw a rectangle of suitable size with label in font
			
			// cover the background with white
			g.setColor(255,255,255);
			g.fillRect(posX,posY,width,height);
		
			font.drawString(label,g,posX+4,posY+3);
			
			// If no image draw a rect
			if(image == null){
				// If highlighted make it red
				if(highlighted){
					g.setColor(255,0,0);
				}else{
					g.setColor(0,0,0);
				}
				
				g.drawRect(posX, posY, width, height);
			// If highlighted, put arrow next to it
			}else if(highlighted && image != null){
				// An item image replaces the outline and shows only while highlighted.
				g.drawImage(image,posX+5,posY+5,Graphics.TOP | Graphics.LEFT );
			}
			
		}else{
			// The checked image takes priority over the focused one.
			if(isChecked()){
				// Draw the specified image for being selected
				g.drawImage(selectedImage,posX, posY, Graphics.TOP | Graphics.LEFT );
				// Then put the text over it
				font.drawString(label,g,posX+labelX,posY+labelY);
			}else{
				
				// See if it is focused and draw appropraite image
				// subsequently
				if(highlighted){
					
					g.drawImage(focusedImage,posX, posY, Graphics.TOP | Graphics.LEFT );
					// Then put the text over it
					font.drawString(label,g,posX+labelX,posY+labelY);
					// If highlighted, put arrow next to it
					if(image != null){
						g.drawImage(image, posX+5, posY+5, Graphics.TOP | Graphics.LEFT );
					}
					
				}else{
					// Just draw perferred unfocused
					g.drawImage(normalImage,posX, posY, Graphics.TOP | Graphics.LEFT );
					font.drawString(label,g,posX+labelX,posY+labelY);
					
				}
			}
		}
	}
	
	public String getLabel(){
		return label;
	}
	
	public void 	setLabel(String label){
		this.label = label;
	}
	
	public boolean isFocusable(){
		return true;
		
	}
	
	public void pointerPressed(int x, int y){
		// Any press notifies every listener. The position is not checked.
		int i = 0;
		ItemListener listener = null;
		for(i=0; i < actionListeners.size();i++){
			listener = (ItemListener)actionListeners.elementAt(i);
			listener.onItemAction(this);
		}
		
	}
	
	public void pointerReleased(int x, int y){
		// Ignore
	}
	
	public void pointerDragged(int x, int y){
		// Ignore
	}
	
	public boolean handleKey(int keyCode){
		// FIRE
	
		if(keyCode==Canvas.FIRE){
			
			int i = 0;
			ItemListener listener = null;
			for(i=0; i < actionListeners.size();i++){
				listener = (ItemListener)actionListeners.elementAt(i);
				listener.onItemAction(this);
			}
			
			return true;
			
		}else{
			
			// Keys other than FIRE are ignored and reported as unhandled.
			return false;
		
		}
	}
	
	public String toString(){
		return label+" ( "+getX()+","+getY()+","+getWidth()+","+getHeight()+" ) "+getIndex();
	}
	
	public int getPreferredWidth(){
		if(hasImages){
			// With images the preferred size is the selected image's size, so selectedImage must
			// be set. setImages sets all three.
			return selectedImage.getWidth();
		}else{
			// Text-only preferred width is the label plus 4, narrower than the laid-out width of
			// the label plus 8.
			return font.getStringWidth(label) + 4;
		}
		
	}
	
	public int getPreferredHeight(){
		
		if(hasImages){
			return selectedImage.getHeight();
		}else{
			return font.getCharHeight() + 3;
		
		}
	}
	
	// Helpers - for images
	//
	// Uses the same image for every state
	public void setImages(Image image){
		setSelectedImage(image);
		setNormalImage(image);
		setFocusedImage(image);
		
	}
	
	public void setSelectedImage(Image sImage){
		selectedImage = sImage;
		// Each image setter overwrites width and height, so the last image set decides the item's
		// size.
		width = sImage.getWidth();
		height = sImage.getHeight();
		hasImages = true;
	}
	
	public void setNormalImage(Image image){
		normalImage = image;
		// Use the dimensions of the image for the item
		width = image.getWidth();
		height = image.getHeight();
		hasImages = true;
	}
	
	public void setFocusedImage(Image image){
		focusedImage = image;
		// Use the dimensions of the image for the item
		width = image.getWidth();
		height = image.getHeight();
		hasImages = true;
	}
}
