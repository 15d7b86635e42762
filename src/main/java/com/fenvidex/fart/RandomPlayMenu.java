/*
 * Builds the screen shown while Random Play runs: a "Random Play!" label and a Stop button on a
 * full-screen menu. The controller compares presses with stopItem, then stops the sound and
 * returns to the main menu.
 */
package com.fenvidex.fart;

import com.fenvidex.BitmapFont;
import com.fenvidex.ImageCache;
import com.fenvidex.TextItem;
import com.fenvidex.TextPanel;
import com.fenvidex.VerticalMenu;

/**
 * <code>RandomPlayMenu</code> simple menu screen displayed in Random Play mode.
 */
public class RandomPlayMenu {
    public VerticalMenu randomPlayCanvas;
    protected TextItem stopItem = new TextItem( "Stop" );
    private TextPanel randomPlayLabel = null;

    public RandomPlayMenu(MainController controller) {
     BitmapFont font = BitmapFont.getFont("/images/fontSmall.png",8,10,16,17,16,16,4,4);
        randomPlayCanvas = new VerticalMenu();
        // The label is given its canvas when it is built and is also added to it below.
        randomPlayLabel = new TextPanel(120, 14, font, "Random Play!", 0xffffff, 1, 0, 0, 0, 2, 0xffffff, randomPlayCanvas);
        randomPlayCanvas.setBackground(ImageCache.loadImage("/images/bg.png"));
        randomPlayCanvas.addItem(randomPlayLabel);
        randomPlayCanvas.addItem(stopItem);
        stopItem.addActionListener(controller);
        stopItem.setImage(ImageCache.loadImage("/images/pointer.png"));
        stopItem.setImages(ImageCache.loadImage("/images/button.png"));
        randomPlayCanvas.setCentered(false);
        randomPlayCanvas.setSelectedIndex(0);
        randomPlayCanvas.setFullScreenMode(true);
    }
}
