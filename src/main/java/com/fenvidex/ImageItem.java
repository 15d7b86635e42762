/*
 * Draws a button image beside a text label, optionally with a secondary image centered behind the
 * label, and notifies ItemListeners on FIRE or touch. Sizes are measured lazily: the first
 * drawItem runs layout, which fixes the width and the offsets used for centering. Painting happens
 * only while the dirty flag is set, and key or pointer input sets it again.
 */
package com.fenvidex;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image item control class.
 * displays an Image and a String label
 * side by side.
 *
 */

public class ImageItem extends TextItem {

	Image buttonImage = null;
	String text = null;
	BitmapFont font = null;

	private Vector actionListeners = new Vector();
	private int preferredHeight = -1;
	private int itemWidth = -1;
	private boolean measured = false;

	private int layout = -1;
	private int gap = -1;

	public static int LAYOUT_IMAGE_FIRST = 0;
	public static int LAYOUT_TEXT_FIRST = 1;

	private Image secondaryImage = null;
	private int textOffsetX = 0;
	private int textOffsetY = 0;
	private int imageOffsetY = 0;

	public ImageItem(Image image, String text, BitmapFont font, int layout, int gap) {

		super(text);

		this.buttonImage = image;
		this.text = text;
		this.layout = layout;
		this.gap = gap;

		this.font = font;

		// Preferred height is the larger of the button image height and the font's character
		// height; 24 and 12 give 24.
		if (this.preferredHeight < image.getHeight()) {
			this.preferredHeight = image.getHeight();
		}
		if (this.preferredHeight < font.getCharHeight()) {
			this.preferredHeight = font.getCharHeight();
		}
		this.height = this.preferredHeight;
	}

	public void drawItem(Graphics g) {

		// layout runs only once, because measured is never reset. Changing images afterwards keeps
		// the earlier width and offsets.
		if (!measured) {
			layout();
		}

		// Each call paints at most once per dirty flag, so another redraw needs dirty set again.
		if (!dirty) {
			return;
		} else {
			dirty = false;
		}

		// LAYOUT_IMAGE_FIRST puts the button at posX with the label after it plus gap. Otherwise
		// the label or secondary image comes first and the button follows.
		if (this.layout == LAYOUT_IMAGE_FIRST) {
			g.drawImage(buttonImage, posX, posY, Graphics.TOP | Graphics.LEFT);
			if (this.secondaryImage==null) {
				font.drawString(text, g, posX + buttonImage.getWidth() + gap, posY);
			} else {
				g.drawImage(this.secondaryImage, posX + buttonImage.getWidth() + gap, posY + this.imageOffsetY, Graphics.TOP | Graphics.LEFT);
				font.drawString(text, g, posX + buttonImage.getWidth() + gap + textOffsetX, posY + textOffsetY + imageOffsetY);
			}

			// The highlight draws the inherited image set through setImage when present, otherwise
			// a rectangle around the whole item.
			if (highlighted) {
				if (image == null) {
					g.drawRect(posX, posY, getWidth(), getHeight());
				} else {
					g.drawImage(image, posX + buttonImage.getWidth() + gap, posY + textOffsetY + imageOffsetY, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else {
			if (this.secondaryImage==null) {
				font.drawString(text, g, posX, posY);
				g.drawImage(buttonImage, posX + font.getStringWidth(text) + gap, posY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(this.secondaryImage, posX, posY + this.imageOffsetY, Graphics.TOP | Graphics.LEFT);
				font.drawString(text, g, posX + textOffsetX, posY + textOffsetY + imageOffsetY);
				g.drawImage(buttonImage, posX + this.secondaryImage.getWidth() + gap, posY, Graphics.TOP | Graphics.LEFT);
			}

			if (highlighted) {
				if (image == null) {
					g.drawRect(posX, posY, getWidth(), getHeight());
				} else {
					g.drawImage(image,posX,  posY + textOffsetY + imageOffsetY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	public void layout() {

		if (this.secondaryImage != null) {
			// With a secondary image, the width ignores label length: a 20 wide button, 60 wide
			// secondary image and gap 4 give 84.
			this.width = buttonImage.getWidth() + this.secondaryImage.getWidth() + this.gap;
			// These offsets center the label on the secondary image and the secondary image on the
			// button. If the inner element is the larger one, the offset turns negative.
			this.textOffsetY = (this.secondaryImage.getHeight() - this.font.getCharHeight()) / 2; 
			this.imageOffsetY = (buttonImage.getHeight() - this.secondaryImage.getHeight()) / 2;
		} else {
			this.width = buttonImage.getWidth() + this.font.getStringWidth(this.getLabel()) + this.gap;
		}
		this.itemWidth = this.width;
		// the text offset only applies when a secondary image is drawn behind the label
		if (this.secondaryImage != null) {
			// Centers the label horizontally on the secondary image: with width 60 and a 40 pixel
			// label, the offset is 10.
			this.textOffsetX = (this.secondaryImage.getWidth() - this.font.getStringWidth(this.text)) / 2;
		}
		measured = true;
	}

	public int getPreferredHeight() {
		return preferredHeight;
	}

	public void setImage(Image image) {
		this.image = image;

		// Height only grows here, to fit a taller highlight image.
		if (height < image.getHeight()) {
			this.height = image.getHeight();
		}
	}

	public boolean isFocusable() {
		return true;
	}

	public boolean handleKey(int keyCode) {
		this.dirty = true;

		// FIRE highlights the item and calls every listener. The method still returns false, so
		// the caller sees the key as not consumed.
		if (keyCode == Canvas.FIRE) {
			this.setHighlighted(true);
			for (int cnt = 0; cnt < actionListeners.size(); cnt++) {
				((ItemListener)actionListeners.elementAt(cnt)).onItemAction(this);
			}
			return false;
		}
		return false;
	}

	public void pointerPressed(int x, int y) {
		this.dirty = true;
		// Touch notifies listeners without setting the highlight.
		for (int cnt = 0; cnt < actionListeners.size(); cnt++) {
			((ItemListener)actionListeners.elementAt(cnt)).onItemAction(this);
		}
	}

	public int getPreferredWidth() {
		// Returns -1 until layout has run on the first draw.
		return itemWidth;
	}

	public String toString() {
		return text+","+this.getX()+","+this.getY()+","+this.getWidth()+","+this.getHeight();
	}

	public void addActionListener(ItemListener listener) {
		actionListeners.addElement(listener);
	}

	public void setImages(Image image) {
		this.secondaryImage = image;
	}	

	public void setButtonImage(Image image) {
		this.buttonImage = image;
	}
}
