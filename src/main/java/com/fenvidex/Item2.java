/*
 * Abstract base for menu items, holding position and size (all -1 until set), font, image, state
 * flags and a dirty flag that drawing code checks before redrawing. Subclasses supply layout,
 * drawing, preferred size and key and pointer handling. setHighlighted and setChecked mark the
 * item dirty and then notify each registered ScrollListener, passing 0 for a highlight change and
 * 1 for a check change.
 */
package com.fenvidex;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *    Base class for all components of a menu screen
 */
public abstract class Item2 {

	protected int posX = -1;
	
	protected int posY = -1;
	
	protected int width = -1;
	
	protected int height = -1;
	
	protected BitmapFont font = null;
	
	protected boolean highlighted = false;
	
	/**
	 * MenuScreen.addItem sets this to the item's position in its item list; -1 until then.
	 */
	protected int index = -1;
	
	protected boolean checked = false;
	
	protected Image image = null;
	
	protected Vector listeners = null;
	
	/**
	 * Starts true so a new item is drawn on its first paint; the subclasses' drawItem clears it
	 * after drawing.
	 */
	public boolean dirty = true;

	public abstract boolean isFocusable();
	
	public void setHighlighted(boolean highlighted){
		dirty = true;
		this.highlighted = highlighted;

		// Tell listeners of change
		if(listeners!=null){
			ScrollListener listener = null;
			for(int i =0; i < listeners.size(); i++){
				listener = (ScrollListener)listeners.elementAt(i);
				// The second argument 0 marks a highlight change; setChecked passes 1, so one
				// listener can tell the two apart.
				listener.onScroll(this,0);
			}
		}		
	}
		
	public abstract boolean handleKey(int keyCode);
	
	public abstract void pointerPressed(int x, int y);

	public abstract void pointerReleased(int x, int y);
	
	public abstract void pointerDragged(int x, int y);
	
	public abstract void layout();
	
	public abstract void drawItem(Graphics g);
	
	public abstract int getPreferredWidth();
	
	public abstract int getPreferredHeight();
	
	public int getHeight(){
		return height;
	}
	
	public int getWidth(){
		return width;
	}
	
	public int getX(){
		return posX;
	}
	
	public int getY(){
		return posY;
	}
	
	public void setY(int y){
		posY = y;
	}
	
	public void setX(int x){
		posX= x;
	}
	
	public void setWidth(int width){
		this.width = width;
	}
	
	public void setHeight(int height){
		this.height = height;
	}
	
	public int getIndex(){
		return index;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	public boolean isChecked(){
		return checked;
	}
	
	public void setChecked(boolean checked){
		dirty = true;
		this.checked = checked;
		// Tell listeners of change
		if(listeners!=null){
			ScrollListener listener = null;
			for(int i =0; i < listeners.size(); i++){
				listener = (ScrollListener)listeners.elementAt(i);
				listener.onScroll(this,1);
			}
		}		
	}
	
	public void setImage(Image image){
		this.image = image;
	}
	
	/**
	 * The vector is created on the first registration, so listeners stays null on items nobody
	 * listens to; the same listener added twice is notified twice.
	 */
	public void addListener(ScrollListener listener){
		// Create if necessary
		if(listeners == null){
			listeners = new Vector();
		}
		
		listeners.addElement(listener);
	}
}
