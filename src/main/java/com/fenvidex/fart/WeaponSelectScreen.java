/*
 * Builds a full-screen 3 by 5 grid for picking a weapon: a title on the top row, nine numbered
 * image buttons in a 3 by 3 block, and a Cancel button at the bottom centre. Presses on every
 * control go to the MainController given to the constructor. refresh copies the sound manager's
 * current selection onto the grid's selection. The constructor calls it last so the screen opens
 * on the weapon already chosen, and it can be called again later to resync.
 */
package com.fenvidex.fart;

import com.fenvidex.BitmapFont;
import com.fenvidex.GridPanel;
import com.fenvidex.ImageCache;
import com.fenvidex.TextItem;
import com.fenvidex.TextPanel;

public class WeaponSelectScreen {
	public GridPanel canvas;

	protected TextItem button1 = new TextItem("");

	protected TextItem button2 = new TextItem("");

	protected TextItem button3 = new TextItem("");

	protected TextItem button4 = new TextItem("");

	protected TextItem button5 = new TextItem("");

	protected TextItem button6 = new TextItem("");

	protected TextItem button7 = new TextItem("");

	protected TextItem button8 = new TextItem("");

	protected TextItem button9 = new TextItem("");

	protected TextItem cancelButton = new TextItem("Cancel");

	protected TextPanel titleLabel = null;

	/**
	 * Starts at -1 and changes only through setSelectedIndex; refresh neither reads nor writes it.
	 */
	protected int selectedIndex = -1;

	/**
	 * Kept after construction because refresh reads owner.soundManager.
	 */
	MainController owner = null;

	public WeaponSelectScreen(MainController owner) {
		super();
		this.owner = owner;

		canvas = new GridPanel(3, 5);

		canvas.setBackground(ImageCache.loadImage("/images/bg.png"));
		BitmapFont font = BitmapFont.getFont("/images/fontSmall.png", 8, 10,
				16, 17, 16, 16, 4, 4);

		// The title takes the canvas as its parent, so the canvas must be created first.
		titleLabel = new TextPanel(160, 14, font, "Select Weapon", 0xFFFFFF, 1, 0,
				0, 0, 2, 0xFFFFFF, canvas);
		
		// Each button gets its own numbered face through setImages, and all of them share the
		// pointer image set through setImage below.
		button1.setImages(ImageCache.loadImage("/images/button1.png"));
		button2.setImages(ImageCache.loadImage("/images/button2.png"));
		button3.setImages(ImageCache.loadImage("/images/button3.png"));
		button4.setImages(ImageCache.loadImage("/images/button4.png"));
		button5.setImages(ImageCache.loadImage("/images/button5.png"));
		button6.setImages(ImageCache.loadImage("/images/button6.png"));
		button7.setImages(ImageCache.loadImage("/images/button7.png"));
		button8.setImages(ImageCache.loadImage("/images/button8.png"));
		button9.setImages(ImageCache.loadImage("/images/button9.png"));

		canvas.addCell(titleLabel, 0, 0, 200, 100, GridPanel.ALIGN_CENTER);

		button1.setImage(ImageCache.loadImage("/images/pointer.png"));
		button2.setImage(ImageCache.loadImage("/images/pointer.png"));
		button3.setImage(ImageCache.loadImage("/images/pointer.png"));
		button4.setImage(ImageCache.loadImage("/images/pointer.png"));
		button5.setImage(ImageCache.loadImage("/images/pointer.png"));
		button6.setImage(ImageCache.loadImage("/images/pointer.png"));
		button7.setImage(ImageCache.loadImage("/images/pointer.png"));
		button8.setImage(ImageCache.loadImage("/images/pointer.png"));
		button9.setImage(ImageCache.loadImage("/images/pointer.png"));
		cancelButton.setImage(ImageCache.loadImage("/images/pointer.png"));
		cancelButton.setImages(ImageCache.loadImage("/images/buttonSmall.png"));
		
		// Button n sits at column (n-1) mod 3 and row 1 + (n-1)/3, so button7 lands at column 0,
		// row 3.
		canvas.addCell(button1, 0, 1, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button2, 1, 1, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button3, 2, 1, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button4, 0, 2, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button5, 1, 2, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button6, 2, 2, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button7, 0, 3, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button8, 1, 3, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button9, 2, 3, 100, 100, GridPanel.ALIGN_CENTER);
		
		// Cancel takes the middle of row 4 and gets smaller size arguments than the numbered
		// buttons.
		canvas.addCell(cancelButton, 1, 4, 50, 50, GridPanel.ALIGN_CENTER);
		
		// All ten controls report presses to the owner, which has to tell them apart.
		button1.addActionListener(owner);
		button2.addActionListener(owner);
		button3.addActionListener(owner);
		button4.addActionListener(owner);
		button5.addActionListener(owner);
		button6.addActionListener(owner);
		button7.addActionListener(owner);
		button8.addActionListener(owner);
		button9.addActionListener(owner);
		cancelButton.addActionListener(owner);

		// Only the nine numbered buttons also register the owner through addListener.
		button1.addListener(owner);
		button2.addListener(owner);
		button3.addListener(owner);
		button4.addListener(owner);
		button5.addListener(owner);
		button6.addListener(owner);
		button7.addListener(owner);
		button8.addListener(owner);
		button9.addListener(owner);

		canvas.setFullScreenMode(true);
		// Runs after every cell and listener is in place, so the first selection is made on a
		// finished grid.
		refresh();
	}

	public void refresh() {
		// Indices 0 to 8 pass through unchanged; for example, a sound index of 4 selects grid
		// index 4. Any other value matches no case and leaves the grid selection as it was.
		switch (owner.soundManager.getSelectedIndex()) {
		case 0:
			canvas.setSelectedIndex(0);
			break;
		case 1:
			canvas.setSelectedIndex(1);
			break;
		case 2:
			canvas.setSelectedIndex(2);
			break;
		case 3:
			canvas.setSelectedIndex(3);
			break;
		case 4:
			canvas.setSelectedIndex(4);
			break;
		case 5:
			canvas.setSelectedIndex(5);
			break;
		case 6:
			canvas.setSelectedIndex(6);
			break;
		case 7:
			canvas.setSelectedIndex(7);
			break;
		case 8:
			canvas.setSelectedIndex(8);
			break;
		}
	}

	/**
	 * Only stores the index; the grid selection itself moves only through refresh.
	 */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

}
