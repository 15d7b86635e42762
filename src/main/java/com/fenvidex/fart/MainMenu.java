/*
 * Builds the main menu as one centered, full-screen list of buttons whose presses all go to the
 * controller, which tells them apart by identity. Which game items are listed depends on the
 * capabilities read from the controller, so the controller's midlet must already be set. Help and
 * Exit are always listed. Every item gets its images and listener even when it is not added to the
 * menu.
 */
package com.fenvidex.fart;

import javax.microedition.lcdui.Image;

import com.fenvidex.ImageCache;
import com.fenvidex.TextItem;
import com.fenvidex.VerticalMenu;

/**
 * <code>MainMenu</code> simple holder for the game's main menu.
 */
public class MainMenu {
    public VerticalMenu menuCanvas;
    protected TextItem letItRipItem = new TextItem( "Let it Rip" );
    protected TextItem timedTrumpsItem = new TextItem( "Timed Trumps" );
    protected TextItem movingTargetItem = new TextItem( "Moving Target" );
    protected TextItem blueFartItem = new TextItem( "Blue Fart" );
    protected TextItem playWeaponsItem = new TextItem( "Play Weapons" );
    protected TextItem helpItem = new TextItem( "Help" );
    protected TextItem exitItem = new TextItem( "Exit" );
    
    protected Image backgroundImage = null;
        
    
    public MainMenu( MainController controller ) {
        backgroundImage = ImageCache.loadImage("/images/bg.png");
        menuCanvas = new VerticalMenu();
        Image pointer = ImageCache.loadImage( "/images/pointer.png" );
        // For example, a device that is supported, not restricted and available lists Let it Rip,
        // Timed Trumps, Blue Fart, Play Weapons, Help and Exit; an unsupported one lists only Help
        // and Exit.
        if (controller.getCapabilities().isSupported()) {
            menuCanvas.addItem( letItRipItem );
            menuCanvas.addItem( timedTrumpsItem );
            if (controller.getCapabilities().isRestricted()) {
                menuCanvas.addItem( movingTargetItem );
            }
            if (controller.getCapabilities().getAvailable()) {
                menuCanvas.addItem( blueFartItem );
            }
            menuCanvas.addItem( playWeaponsItem );
        }
        
        menuCanvas.addItem( helpItem );
        menuCanvas.addItem( exitItem );
        
        letItRipItem.setImages(ImageCache.loadImage("/images/button.png"));
        timedTrumpsItem.setImages(ImageCache.loadImage("/images/button.png"));
        movingTargetItem.setImages(ImageCache.loadImage("/images/button.png"));
        blueFartItem.setImages(ImageCache.loadImage("/images/button.png"));
        playWeaponsItem.setImages(ImageCache.loadImage("/images/button.png"));
        helpItem.setImages(ImageCache.loadImage("/images/button.png"));
        exitItem.setImages(ImageCache.loadImage("/images/button.png"));
        menuCanvas.setBackground(backgroundImage);
        
        letItRipItem.setImage(pointer);
        timedTrumpsItem.setImage(pointer);
        movingTargetItem.setImage(pointer);
        blueFartItem.setImage(pointer);
        playWeaponsItem.setImage(pointer);
        helpItem.setImage(pointer);
        exitItem.setImage(pointer);
        
        letItRipItem.addActionListener( controller );
        timedTrumpsItem.addActionListener( controller );
        movingTargetItem.addActionListener( controller );
        blueFartItem.addActionListener( controller );
        playWeaponsItem.addActionListener( controller );
        helpItem.addActionListener( controller );
        exitItem.addActionListener( controller );
        
        menuCanvas.setCentered(true);
        // Index 0 is the first item added, which is Let it Rip on a supported device and Help
        // otherwise.
        menuCanvas.setSelectedIndex(0);
    
        menuCanvas.setFullScreenMode(true);
    }
    
    
}
