/*
 * Lays out items in a fixed grid of equal cells sized from the canvas, and moves the selection by
 * key or touch. Items enter only through addCell, which records each one in four places: the cells
 * table, the inherited items vector, and three per-cell arrays for width percent, height percent
 * and alignment. layoutItems reads those arrays to size each item and place it inside its cell,
 * then sets the layout-done and repaint flags. keyPressed and pointerPressed work on the inherited
 * focusableItems list, not on the grid table.
 */
package com.fenvidex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Grid oriented MenuScreen Subclass to realize
 * the layout by using addCell(item,x,y,...)
 * to position it in a grid.
 *
 */

public class GridPanel extends MenuScreen {

	/**
	 * Indexed [column][row]. An empty cell stays null and is skipped during layout.
	 */
	Item2[][] cells = null;
	int count = 0;
	int columns = -1;
	int rows = -1;
	/**
	 * Flat per-cell arrays indexed columns*row+column. A cell never filled by addCell keeps 0 in
	 * all three, which matches ALIGN_NONE.
	 */
	int[] heightPercents = null;
	int[]widthPercents =null;
	int[]alignments = null;

	/**
	 * Alignment codes compared against each cell's value. Each one shifts the item only along an
	 * axis where the item is smaller than the cell.
	 */
	public static int ALIGN_NONE = 0;
	public static int ALIGN_CENTER_X = 1;
	public static int ALIGN_RIGHT = 2;
	public static int ALIGN_RIGHT_CENTER_Y = 3;
	public static int ALIGN_RIGHT_BOTTOM = 4;
	public static int ALIGN_CENTER_X_BOTTOM = 5;
	public static int ALIGN_LEFT_BOTTOM = 6;
	public static int ALIGN_LEFT_CENTER_Y = 7;
	public static int ALIGN_CENTER = 10;


	public GridPanel(int horizontalCellCount, int verticalCellCount) {
		this(-1, -1, horizontalCellCount, verticalCellCount);
	}

	public GridPanel(int x, int y, int horizontalCellCount, int verticalCellCount) {
		super(x, y);

		this.cells = new Item2[horizontalCellCount][verticalCellCount];
		this.rows = verticalCellCount;
		this.columns = horizontalCellCount;
		// Each flat array gets rows*columns slots, one per cell; a 3 by 2 grid has 6.
		this.heightPercents = new int[this.rows*this.columns];
		this.widthPercents = new int[this.rows*this.columns];
		this.alignments = new int[this.rows*this.columns];
	}

	public void addItem(Item2 item) {
		// Always throws, so every item must come with a cell position through addCell.
		throw new RuntimeException("Not Supported, sorry.... try the other addComponent ones!");
	} 

	/**
	 * @param width size in percentage of the cell width
	 * @param height size in percentage of the cell height
	 * 
	 */
	public void addCell(Item2 item, int cellX, int cellY, int width, int height, int alignment) {
		super.items.addElement(item);
		this.cells[cellX][cellY] = item;
		// The index comes from count, so it follows the order of addCell calls, not grid position.
		// Adding twice to the same cell replaces the entry in cells but leaves both items in the
		// items vector.
		item.setIndex(count);
		count++;
		this.heightPercents[this.columns*cellY+cellX] = height;
		this.widthPercents[this.columns*cellY+cellX] = width;
		this.alignments[this.columns*cellY+cellX] = alignment;
	}

	public void layoutItems(Graphics g) {
		super.layoutItems(g);

		Item2 cellTmp = null;

		int x = 0;
		int y = 0;

		// Integer division: a 240 wide canvas with 3 columns gives 80 per cell, and any remainder
		// pixels stay unused at the right edge.
		int cellWidth = super.canvasWidth / this.columns;
		int cellHeight = super.canvasHeight / this.rows;
		
		for (int row = 0; row < this.rows; row++) {
			for (int column = 0; column < this.columns; column++) {

				cellTmp = this.cells[column][row];
				if (cellTmp != null) {

					// The item starts at its cell's top-left corner. x and y advance by whole
					// cells, including past empty cells.
					cellTmp.setX(x);
					cellTmp.setY(y);

					// only let the width adapt to the % if not 100 %!
					if (this.widthPercents[this.columns*row+column]!=100) {
						// Below 100 percent, the width is that share of the cell but never less
						// than the preferred width. At 50% of 80 the target is 40, so an item
						// preferring 60 gets 60.
						int optimalWidth = (cellWidth * this.widthPercents[this.columns*row+column] / 100);
						cellTmp.setWidth(optimalWidth);
						if (optimalWidth < cellTmp.getPreferredWidth()) {
							cellTmp.setWidth(cellTmp.getPreferredWidth());
						} else {
							cellTmp.setWidth(optimalWidth);
						}
					} else {
						// if the actual width is already bigger than what it needs, just drop it!
						if (cellWidth > cellTmp.getPreferredWidth()) {
							cellTmp.setWidth(cellTmp.getPreferredWidth());
						} else {
							cellTmp.setWidth(cellWidth);
						}
					}

					// only let the height adapt to the % if not 100 %!
					if (this.heightPercents[this.columns*row+column]!=100) {
						// Same rule as for width: 50% of a 60 high cell is 30, raised to the
						// preferred height if that is larger.
						int optimalHeight = (cellHeight * this.heightPercents[this.columns*row+column] / 100);
						if (optimalHeight < cellTmp.getPreferredHeight()) {
							cellTmp.setHeight(cellTmp.getPreferredHeight());
						} else {
							cellTmp.setHeight(optimalHeight);
						}
					} else {
						// if the actual height is already bigger than what it needs, just drop it!
						if (cellHeight > cellTmp.getPreferredHeight()) {
							cellTmp.setHeight(cellTmp.getPreferredHeight());
						} else {
							cellTmp.setHeight(cellHeight);
						}
					}

					// Offsets are added to the cell corner: centering adds half the leftover
					// space, while right or bottom alignment adds all of it. With an 80 wide cell
					// and a 50 wide item, ALIGN_CENTER_X shifts x by 15 and ALIGN_RIGHT by 30.
					if (this.alignments[this.columns*row+column]!=ALIGN_NONE) { // if alignment is not none
						if (this.alignments[this.columns*row+column]==ALIGN_CENTER_X) {
							if ((cellTmp.getWidth()) < cellWidth) {
								int alignXpos = (( (cellWidth - cellTmp.getWidth()) / 2));
								cellTmp.setX(cellTmp.getX()+alignXpos);
							}
						} else if (this.alignments[this.columns*row+column]==ALIGN_RIGHT) {
							if ((cellTmp.getWidth()) < cellWidth) {
								int alignXpos = ((cellWidth - cellTmp.getWidth()));
								cellTmp.setX(cellTmp.getX()+alignXpos);
							}
						} else
						
						if (this.alignments[this.columns*row+column]==ALIGN_RIGHT_CENTER_Y) {
							if ((cellTmp.getWidth()) < cellWidth) {
								int alignXpos = ((cellWidth - cellTmp.getWidth()));
								cellTmp.setX(cellTmp.getX()+alignXpos);
							} 
							if ((cellTmp.getHeight()) < cellHeight) {
								int alignYpos = (( (cellHeight - cellTmp.getHeight()) / 2));
								cellTmp.setY(cellTmp.getY()+alignYpos);
							}
						} else
						
						if (this.alignments[this.columns*row+column]==ALIGN_RIGHT_BOTTOM) {
							if ((cellTmp.getWidth()) < cellWidth) {
								int alignXpos = ((cellWidth - cellTmp.getWidth()));
								cellTmp.setX(cellTmp.getX()+alignXpos);
							} 
							if ((cellTmp.getHeight()) < cellHeight) {
								int alignYpos = ((cellHeight - cellTmp.getHeight()));
								cellTmp.setY(cellTmp.getY()+alignYpos);
							}
						} else
						
						if (this.alignments[this.columns*row+column]==ALIGN_CENTER_X_BOTTOM) {
							if ((cellTmp.getWidth()) < cellWidth) {
								int alignXpos = (( (cellWidth - cellTmp.getWidth()) / 2));
								cellTmp.setX(cellTmp.getX()+alignXpos);
							}
							if ((cellTmp.getHeight()) < cellHeight) {
								int alignYpos = ((cellHeight - cellTmp.getHeight()));
								cellTmp.setY(cellTmp.getY()+alignYpos);
							}
						} else
							
						if (this.alignments[this.columns*row+column]==ALIGN_LEFT_BOTTOM) {
							if ((cellTmp.getHeight()) < cellHeight) {
								int alignYpos = ((cellHeight - cellTmp.getHeight()));
								cellTmp.setY(cellTmp.getY()+alignYpos);
							}
						} else
							
						if (this.alignments[this.columns*row+column]==ALIGN_LEFT_CENTER_Y) {
							if ((cellTmp.getHeight()) < cellHeight) {
								int alignYpos = (( (cellHeight - cellTmp.getHeight()) / 2));
								cellTmp.setY(cellTmp.getY()+alignYpos);
							}
						} else
							
						if (this.alignments[this.columns*row+column]==ALIGN_CENTER) {
							if ((cellTmp.getWidth()) < cellWidth) {
								int alignXpos = (( (cellWidth - cellTmp.getWidth()) / 2));
								cellTmp.setX(cellTmp.getX()+alignXpos);
							}
							if ((cellTmp.getHeight()) < cellHeight) {
								int alignYpos = (( (cellHeight - cellTmp.getHeight()) / 2));
								cellTmp.setY(cellTmp.getY()+alignYpos);
							}
						}
					}
				}
				x += cellWidth;
			}
			y += cellHeight;
			x = 0;
		}
		super.layoutDone = true;
		super.repaintNeeded = true;
	}


	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// Treats every columns entries of focusableItems as one row, and acts only while some item
		// is selected.
		int k = getGameAction(keyCode);

		if (this.getSelectedIndex() != -1) {

			Item2 tmpItem = null;

			if (k == Canvas.DOWN) {
				// DOWN jumps one row ahead; if that passes the end, it lands on the last item.
				// With 3 columns, 7 items and index 5, 8 is out of range, so the selection becomes
				// 6.
				if ((super.selectedIndex + columns) < super.focusableItems.size()) {
					int newIndex = this.getSelectedIndex() + columns;
					if (newIndex > super.focusableItems.size() - 1) {
						this.setSelectedIndex(super.focusableItems.size() - 1);
					} else {
						this.setSelectedIndex(newIndex);
					}
					this.repaint();
				} else {
					this.setSelectedIndex(super.focusableItems.size() - 1);
					this.repaint();
				}
			} else if (k == Canvas.UP) {
				// UP moves only when a full row above exists; from index 1 with 3 columns it does
				// nothing.
				if ((super.selectedIndex - columns) >= 0){
					this.setSelectedIndex(this.getSelectedIndex() - columns);
					this.repaint();
				}
			} else if (k == Canvas.RIGHT) {
				// RIGHT and LEFT step by one and wrap between the last and first item.
				if (this.getSelectedIndex() + 1 >= super.focusableItems.size()) {
					this.setSelectedIndex(0);
				} else {
					this.setSelectedIndex(this.getSelectedIndex() + 1);
				}
				this.repaint();
			} else if (k == Canvas.LEFT) {
				int newIndex = super.selectedIndex - 1;
				if (newIndex < 0) {
					newIndex = super.focusableItems.size()-1;
				}
				this.setSelectedIndex(newIndex);
				this.repaint();
			} else if (k == Canvas.FIRE) {
				// FIRE forwards the action to the selected item, then clears that item's checked
				// state.
				tmpItem = (Item2)super.focusableItems.elementAt(this.getSelectedIndex());
				tmpItem.handleKey(k);
				tmpItem.setChecked(false);
			}
		}
	}


	public void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		Item2 tmpItem = null;

		// The hit test uses strict comparisons, so a touch exactly on an item's edge misses it.
		// The first match wins, and the screen repaints even when nothing is hit.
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
		this.repaint();
	}
}
