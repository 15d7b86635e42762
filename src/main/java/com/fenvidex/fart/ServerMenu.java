/*
 * Builds the two-player choice screen with Host, Join and Back buttons on a centered, full-screen
 * menu. The controller compares pressed items with these three fields: Host starts a Bluetooth
 * server, Join starts a client search, and Back returns to the main menu.
 */
package com.fenvidex.fart;

import com.fenvidex.ImageCache;
import com.fenvidex.TextItem;
import com.fenvidex.VerticalMenu;

/**
 * <code>ServerMenu</code> screen that displays the options given to a player who wants to start a two player game.
 */
public class ServerMenu {
    public VerticalMenu canvas;
    protected TextItem hostItem;
    protected TextItem joinItem;
    protected TextItem backItem;
    
    public ServerMenu( MainController controller ) {
        canvas = new VerticalMenu();
        hostItem = new TextItem( "Host" );
        joinItem = new TextItem( "Join" );
        backItem = new TextItem( "Back" );
        canvas.setBackground(ImageCache.loadImage("/images/bg.png"));
        canvas.addItem( hostItem );
        canvas.addItem( joinItem );
        canvas.addItem( backItem );
        
        hostItem.setImages(ImageCache.loadImage("/images/button.png"));
        joinItem.setImages(ImageCache.loadImage("/images/button.png"));
        backItem.setImages(ImageCache.loadImage("/images/button.png"));
        hostItem.setImage(ImageCache.loadImage("/images/pointer.png"));
        joinItem.setImage(ImageCache.loadImage("/images/pointer.png"));
        backItem.setImage(ImageCache.loadImage("/images/pointer.png"));
        
        hostItem.addActionListener( controller );
        joinItem.addActionListener( controller );
        backItem.addActionListener( controller );
        
        canvas.setCentered(true);
        // The add order makes Host index 0, Join 1 and Back 2, so Host starts selected.
        canvas.setSelectedIndex(0);
        canvas.setFullScreenMode(true);
    }
}
