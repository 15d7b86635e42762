/*
 * Stacks items top to bottom with equal gaps and moves the selection with UP, DOWN and touch.
 * layoutItems spreads leftover canvas height evenly and places each item. keyPressed lets the
 * selected item handle the key first and moves the highlight only when the item reports the key
 * unhandled.
 */
package com.fenvidex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical Menu component - automatically calculates
 * spacing of items vertically.
 *
 */

public class VerticalMenu extends MenuScreen {

	protected boolean centered = false;

	private boolean spacingComputed = false;
	protected int spacing = 0;

	public VerticalMenu(String[] leftLabels, String[] rightLabels, CommandListener commandListener, BitmapFont font) {
		super(-1, -1, leftLabels, rightLabels, commandListener, font);
	}

	public VerticalMenu(int x, int y) {
		super(x, y);
	}

	public VerticalMenu() {
		super(-1, -1);
	}

	public void layoutItems(Graphics g) {

		super.layoutItems(g);

		if (!this.spacingComputed) {
			if (super.totalItemHeight < super.canvasHeight) {
				// Leftover height is split into one more gap than there are items: above, between
				// and below. A 300 high canvas with 4 items totalling 200 gives 20. When items
				// fill the canvas, spacing keeps its earlier value, initially 0.
				this.spacing = (super.canvasHeight - super.totalItemHeight) / (super.items.size() + 1);
			}
		}

		int y = this.spacing;
		Item2 item = null;
		for (int count = 0; count < super.items.size(); count++) {
			item = (Item2)super.items.elementAt(count);
			// Centered mode gives every item the same left edge, which centers the widest item.
			// Otherwise each item is centered on its own width.
			if (this.centered) {
				item.setX((super.canvasWidth-super.maxItemWidth)/2);
			} else {
				item.setX((super.canvasWidth-item.getWidth())/2);
			}
			item.setY(y);
			y += item.getHeight() + this.spacing;
		}
		super.layoutDone = true;
		super.repaintNeeded = true;
	}

	public void keyPressed(int keyCode) {

		super.keyPressed(keyCode);
		int k = getGameAction(keyCode);				

		if (super.selectedIndex != -1 && super.focusableItems.size() !=0) {

			Item2 tmp = (Item2)super.focusableItems.elementAt(super.selectedIndex);

			// Only keys the item does not consume move the selection, and both directions wrap
			// around the ends.
			if (!tmp.handleKey(k)) {
				if (k == Canvas.DOWN) {
					// The old item loses its highlight before the index changes, so the highlight
					// moves along with the selection.
					tmp.setHighlighted(false);
					super.selectedIndex++;
					if (super.selectedIndex >= super.focusableItems.size()) {
						super.selectedIndex = 0;
					}
					tmp = (Item2)super.focusableItems.elementAt(super.selectedIndex);
					tmp.setHighlighted(true);
					this.repaint();
				} else 	if (k == Canvas.UP) {
					tmp.setHighlighted(false);
					super.selectedIndex--;
					if (super.selectedIndex < 0 ) {
						super.selectedIndex = super.focusableItems.size()-1;
					}
					tmp = (Item2)super.focusableItems.elementAt(super.selectedIndex);
					tmp.setHighlighted(true);
					this.repaint();
				}
			}
		}
	}

	public void pointerPressed(int x, int y) {

		super.pointerPressed(x, y);
		Item2 tmpItem = null;
		// The hit test excludes item edges and stops at the first match; unlike GridPanel, no
		// repaint is requested here.
		for (int i = 0; i < super.focusableItems.size(); i++) {
			tmpItem = (Item2)super.focusableItems.elementAt(i);
			if (x > tmpItem.getX() && x < tmpItem.getX() + tmpItem.getWidth()) {
				if (y > tmpItem.getY() && y < tmpItem.getY() + tmpItem.getHeight()) {
					this.setSelectedIndex(i);
					tmpItem.pointerPressed(x, y);
					break;
				}
			}
		}
	}

	public void pointerDragged(int x, int y) {
		Item2 tmpItem = null;
		// Drag and release also select whatever item lies under the pointer, so dragging across
		// items changes the selection.
		for (int i = 0; i < super.focusableItems.size(); i++) {
			tmpItem = (Item2)super.focusableItems.elementAt(i);
			if (x > tmpItem.getX() && x < tmpItem.getX() + tmpItem.getWidth()) {
				if (y > tmpItem.getY() && y < tmpItem.getY() + tmpItem.getHeight()) {
					this.setSelectedIndex(i);
					tmpItem.pointerDragged(x, y);
					break;
				}
			}
		}
	}

	public void pointerReleased(int x, int y) {
		Item2 tmpItem = null;
		for (int i = 0; i < super.focusableItems.size(); i++) {
			tmpItem = (Item2)super.focusableItems.elementAt(i);
			if (x > tmpItem.getX() && x < tmpItem.getX() + tmpItem.getWidth()) {
				if (y > tmpItem.getY() && y < tmpItem.getY() + tmpItem.getHeight()) {
					this.setSelectedIndex(i);
					tmpItem.pointerReleased(x, y);
					break;
				}
			}
		}
	}

	public void setCentered(boolean alignment) {
		this.centered = alignment;
	}
}
