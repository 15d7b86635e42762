/*
 * Builds a full-screen 3 by 5 grid with a message label on the top row, nine image buttons in a 3
 * by 3 block below it, and a Done button at the bottom centre. Every control reports presses to
 * the MainController passed in. The nine numbered buttons also register it through addListener,
 * but the Done button does not. The only changing state is the controllerMode flag, whose setter
 * swaps the label text and asks the grid to redraw it.
 */
package com.fenvidex.fart;

import com.fenvidex.BitmapFont;
import com.fenvidex.GridPanel;
import com.fenvidex.ImageCache;
import com.fenvidex.TextItem;
import com.fenvidex.TextPanel;

public class ControllerScreen {
	/**
	 * Public so the owner can show this grid, into which the constructor places every control.
	 */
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

	protected TextItem doneButton = new TextItem("Done");

	/**
	 * Starts with the non-controller message; setControllerMode later replaces its text.
	 */
	protected TextPanel messageLabel = null;

	private MainController owner = null;
	
	/**
	 * Starts false, which matches the label text set in the constructor, and changes only through
	 * setControllerMode.
	 */
	private boolean controllerMode=false;

	public ControllerScreen(MainController owner) {
		super();
		this.owner = owner;

		canvas = new GridPanel(3, 5);

		canvas.setBackground(ImageCache.loadImage("/images/bg.png"));
		BitmapFont font = BitmapFont.getFont("/images/fontSmall.png", 8, 10,
				16, 17, 16, 16, 4, 4);

		messageLabel = new TextPanel(150, 14, font, "Play me baby!",
				0xFFFFFF, 1, 0, 0, 0, 2, 0xFFFFFF, canvas);

		// setImages gives each button its own numbered face, while setImage below gives all of
		// them the shared pointer image; the Done button uses the small button face instead.
		button1.setImages(ImageCache.loadImage("/images/button1.png"));
		button2.setImages(ImageCache.loadImage("/images/button2.png"));
		button3.setImages(ImageCache.loadImage("/images/button3.png"));
		button4.setImages(ImageCache.loadImage("/images/button4.png"));
		button5.setImages(ImageCache.loadImage("/images/button5.png"));
		button6.setImages(ImageCache.loadImage("/images/button6.png"));
		button7.setImages(ImageCache.loadImage("/images/button7.png"));
		button8.setImages(ImageCache.loadImage("/images/button8.png"));
		button9.setImages(ImageCache.loadImage("/images/button9.png"));

		// The label sits alone in row 0 and gets larger size arguments than the 100 used for each
		// button cell.
		canvas.addCell(messageLabel, 0, 0, 200, 100, GridPanel.ALIGN_CENTER);

		button1.setImage(ImageCache.loadImage("/images/pointer.png"));
		button2.setImage(ImageCache.loadImage("/images/pointer.png"));
		button3.setImage(ImageCache.loadImage("/images/pointer.png"));
		button4.setImage(ImageCache.loadImage("/images/pointer.png"));
		button5.setImage(ImageCache.loadImage("/images/pointer.png"));
		button6.setImage(ImageCache.loadImage("/images/pointer.png"));
		button7.setImage(ImageCache.loadImage("/images/pointer.png"));
		button8.setImage(ImageCache.loadImage("/images/pointer.png"));
		button9.setImage(ImageCache.loadImage("/images/pointer.png"));
		doneButton.setImage(ImageCache.loadImage("/images/pointer.png"));
		doneButton.setImages(ImageCache.loadImage("/images/buttonSmall.png"));

		// Button n goes to column (n-1) mod 3 and row 1 + (n-1)/3, so button5 lands at column 1,
		// row 2; rows 1 to 3 form the 3 by 3 block, and Done takes the middle of row 4.
		canvas.addCell(button1, 0, 1, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button2, 1, 1, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button3, 2, 1, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button4, 0, 2, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button5, 1, 2, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button6, 2, 2, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button7, 0, 3, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button8, 1, 3, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(button9, 2, 3, 100, 100, GridPanel.ALIGN_CENTER);
		canvas.addCell(doneButton, 1, 4, 100, 100, GridPanel.ALIGN_CENTER);

		// The owner hears presses on all ten controls and has to tell them apart itself, since
		// this class has no handler of its own.
		button1.addActionListener(owner);
		button2.addActionListener(owner);
		button3.addActionListener(owner);
		button4.addActionListener(owner);
		button5.addActionListener(owner);
		button6.addActionListener(owner);
		button7.addActionListener(owner);
		button8.addActionListener(owner);
		button9.addActionListener(owner);
		doneButton.addActionListener(owner);

		// A second registration through addListener, made only for the nine numbered buttons.
		button1.addListener(owner);
		button2.addListener(owner);
		button3.addListener(owner);
		button4.addListener(owner);
		button5.addListener(owner);
		button6.addListener(owner);
		button7.addListener(owner);
		button8.addListener(owner);
		button9.addListener(owner);

		// Selection starts at index 0, and the grid takes the whole display.
		canvas.setSelectedIndex(0);
		canvas.setFullScreenMode(true);
	}
	
	/**
	 * Sets the flag and then picks one of two fixed label texts from it, so calling it twice with
	 * the same value leaves the screen unchanged.
	 */
	public void setControllerMode(boolean controller){
		controllerMode=controller;
		
		if (controllerMode){
			messageLabel.setText(new StringBuffer("Blue Fart Controller"));
		}
		else {
			messageLabel.setText(new StringBuffer("Play me baby!"));
		}
		// The label is flagged dirty before canvas.onChange is called, so the grid sees that the
		// label needs redrawing with its new text.
		messageLabel.dirty=true;
		canvas.onChange(messageLabel);
	}	

	public boolean isControllerMode() {
		return controllerMode;
	}

}
