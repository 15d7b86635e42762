/*
 * Builds the timed-trumps setup screen: a title, a delay picker, a help line and Go, Choose Weapon
 * and Cancel buttons in one centered, full-screen VerticalMenu. The three buttons report their
 * actions to the MainController, while the picker reports to the menu itself. Fields are protected
 * so other code in the package can reach the controls.
 */
package com.fenvidex.fart;

import com.fenvidex.BitmapFont;
import com.fenvidex.ImageCache;
import com.fenvidex.ImageItem;
import com.fenvidex.NumberPicker;
import com.fenvidex.TextItem;
import com.fenvidex.TextPanel;
import com.fenvidex.VerticalMenu;

import javax.microedition.lcdui.Image;

public class MenuScreen {

    public VerticalMenu canvas;
    protected TextItem chooseWeaponButton = new TextItem("Choose Weapon");
    protected ImageItem goButton = null;
    protected TextItem cancelButton = new TextItem("Cancel");
    protected TextPanel timedTrumpsLabel = null;
    protected TextPanel delayHelpLabel = null;
    protected NumberPicker delaySelector = null;

    /** Creates a new instance of MenuScreen */
    public MenuScreen(MainController controller) {
        canvas = new VerticalMenu();
        BitmapFont smallFont = BitmapFont.getFont("/images/fontSmall.png", 8, 10, 16, 17, 16, 16, 4, 4);

        // new up the ui elements
        goButton = new ImageItem(ImageCache.loadImage("/images/button1.png"), "Go", smallFont, ImageItem.LAYOUT_TEXT_FIRST, 10);

        timedTrumpsLabel = new TextPanel(100, 14, smallFont, "Timed Trumps", 0xffffff, 1, 0, 0, 0, 2, 0xffffff, canvas);
        delayHelpLabel = new TextPanel(160, 34, smallFont, "Please select the delay on the timed trumps (in seconds)", 0xffffff, 1, 0, 0, 0, 2, 0xffffff, canvas);

        Image ls = ImageCache.loadImage("/images/leftSelect.png");
        Image rs = ImageCache.loadImage("/images/rightSelect.png");
        // The picker draws its value in the small font between the left and right selector images.
        delaySelector = new NumberPicker(ls, rs, smallFont, 5, 180, 15, 5);

        // Use the BG Image
        canvas.setBackground(ImageCache.loadImage("/images/bg.png"));

        canvas.addItem(timedTrumpsLabel);
        canvas.addItem(delaySelector);
        canvas.addItem(delayHelpLabel);
        canvas.addItem(goButton);
        canvas.addItem(chooseWeaponButton);
        canvas.addItem(cancelButton);

        //Setup the pointers for main controls...
        goButton.setImage(ImageCache.loadImage("/images/pointer.png"));
        cancelButton.setImage(ImageCache.loadImage("/images/pointer.png"));
        delaySelector.setImage(ImageCache.loadImage("/images/pointer2.png"));
        chooseWeaponButton.setImage(ImageCache.loadImage("/images/pointer.png"));
        // Go uses the smaller button background, while Cancel and Choose Weapon share the
        // full-size one.
        goButton.setImages(ImageCache.loadImage("/images/buttonSmall.png"));
        cancelButton.setImages(ImageCache.loadImage("/images/button.png"));
        chooseWeaponButton.setImages(ImageCache.loadImage("/images/button.png"));

        // Unlike the buttons below, the picker's listener is the menu rather than the controller.
        delaySelector.setListener(canvas);
        // make the direct buttons throw items..
        goButton.addActionListener(controller);
        cancelButton.addActionListener(controller);
        chooseWeaponButton.addActionListener(controller);

        // Centered layout here, whereas DelayScreen turns centering off.
        canvas.setCentered(true);

        // select the first item
        canvas.setSelectedIndex(0);
        canvas.setFullScreenMode(true);
    }
}
