/*
 * Builds a full-screen vertical menu with an info label followed by Go, Choose Weapon and Cancel
 * controls, in that order from top to bottom. The three controls report presses to the
 * MainController given to the constructor. The screen keeps no other state and exposes the menu
 * through the public screen field.
 */
package com.fenvidex.fart;

import com.fenvidex.BitmapFont;
import com.fenvidex.ImageCache;
import com.fenvidex.ImageItem;
import com.fenvidex.TextItem;
import com.fenvidex.TextPanel;
import com.fenvidex.VerticalMenu;

public class FartCameraScreen {
	public VerticalMenu screen;

	protected TextItem chooseWeaponButton = new TextItem("Choose Weapon");

	protected ImageItem goButton = null;

	protected TextItem cancelButton = new TextItem("Cancel");

	private TextPanel infoLabel = null;

	public FartCameraScreen(MainController owner) {

		BitmapFont font = BitmapFont.getFont("/images/fontSmall.png", 8, 10,
				16, 17, 16, 16, 4, 4);

		// Go is an ImageItem that shows an image laid out before its caption, unlike the text-only
		// buttons.
		goButton = new ImageItem(ImageCache.loadImage("/images/button1.png"),
				"Go", font, ImageItem.LAYOUT_IMAGE_FIRST, 10);
		screen = new VerticalMenu();

		// The label takes the menu as its parent, so the menu has to exist before this line.
		infoLabel= new TextPanel(
				150,
				24,
				font,
				"Turned your phone into a Fart Camera",
				0xFFFFFF, 1, 0, 0, 0, 2, 0xFFFFFF, screen);
		

		screen.setBackground(ImageCache.loadImage("/images/bg.png"));
		screen.addItem(infoLabel);
		screen.addItem(goButton);
		screen.addItem(chooseWeaponButton);
		screen.addItem(cancelButton);
		goButton.setImage(ImageCache.loadImage("/images/pointer.png"));
		cancelButton.setImage(ImageCache.loadImage("/images/pointer.png"));
		chooseWeaponButton.setImage(ImageCache.loadImage("/images/pointer.png"));
		goButton.setImages(ImageCache.loadImage("/images/buttonSmall.png"));
		cancelButton.setImages(ImageCache.loadImage("/images/button.png"));
		chooseWeaponButton.setImages(ImageCache.loadImage("/images/button.png"));
		goButton.addActionListener(owner);
		cancelButton.addActionListener(owner);
		chooseWeaponButton.addActionListener(owner);
		// Items are not centred, and selection starts at index 0.
		screen.setCentered(false);
		screen.setSelectedIndex(0);
		screen.setFullScreenMode(true);
	}

}
