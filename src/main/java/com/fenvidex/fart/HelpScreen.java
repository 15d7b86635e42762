/*
 * Builds a full-screen help page from a vertical menu holding a single Main Menu entry plus a text
 * panel. The help text is assembled by appending fixed pieces to a static string. The Moving
 * Target mode name and its description are added only when the owner's midlet reports restricted
 * capabilities. The panel is sized from the menu, so the menu is built first.
 */
package com.fenvidex.fart;

import com.fenvidex.BitmapFont;
import com.fenvidex.ImageCache;
import com.fenvidex.TextPanel;
import com.fenvidex.VerticalMenu;

public class HelpScreen  {

	public VerticalMenu menu;

	protected TextPanel helpLabel = null;

	/**
	 * Static, so the appends in the constructor change the one string shared by every instance.
	 */
	private static String helpText = "Welcome to the Windbag Farter. \n \n For more complete help please see our online documentation at windbag.example. \n \n The Farter has the following modes \"Let Her Rip\",\"Timed Trumps\"";

	public HelpScreen(MainController owner) {

		//Let the midlet decide if we should display this text or not...
		if (owner.midlet.capabilities.isRestricted()){
			// The mode list is built in pieces so that this optional name falls between Timed
			// Trumps and Play Weapons.
			helpText += ", \"Moving Target\"";
		}
		
		helpText += " and \"Play Weapons\". \n \n Let Her Rip randomly places the various farting samples until you stop it. \n \n Timed Trumps allows you to \"fire\" a fart off up to 180 seconds later! Ideal for whilst you go for a coffee. \n \n ";
		
		//Let the midlet decide if we should display this text or not...
		if (owner.midlet.capabilities.isRestricted()){
			helpText += "Moving Target uses your mobile phone camera to detect motion. It acts as a motion sensor. \n \n ";
		}
		
		helpText += "Play Weapons allows you to select a particular weapon and activate at will. \n \n Copyright Windbag Studios 2004/2005. \n \n For more games visit www.windbag.example, or email us - info@windbag.example.";

		ImageCache.loadImage("/images/pointer.png");
		BitmapFont font = BitmapFont.getFont("/images/fontSmall.png", 8, 10, 16, 17, 16, 16, 4, 4);
		String[] items = { "Main Menu" };
		// Built before the panel because the panel's size is taken from this menu's width and
		// height.
		menu = new VerticalMenu(items, null, owner, font);
		int width = menu.getWidth();
		int height = menu.getHeight();
		// The panel is 20 smaller than the menu in each direction; for example, a 176 by 208 menu
		// gives a 156 by 188 panel.
		helpLabel = new TextPanel(width - 20, height - 20, font, helpText, 0xFFFFFF, 1, 3, 0xFFFFFF, 0, 2, 0xFF0000, menu);
		// Given focus at once, then added after the Main Menu entry.
		helpLabel.setFocused(true);

		menu.addItem(helpLabel);
		menu.setBackground(ImageCache.loadImage("/images/bg.png"));
		menu.setCentered(false);
		menu.setSelectedIndex(0);
		menu.setFullScreenMode(true);
	}

}
