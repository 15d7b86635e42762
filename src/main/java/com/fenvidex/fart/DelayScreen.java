/*
 * Builds the countdown screen shown before a timed sound: a hint line, a numeric countdown label
 * and a Cancel button in one full-screen VerticalMenu, with the button's actions going to the
 * MainController. SoundPlayer drives it through setCountdown and reads the public canvas and the
 * countdownLabel and cancelButton fields to refresh the label and fire the cancel action.
 */
package com.fenvidex.fart;

import com.fenvidex.BitmapFont;
import com.fenvidex.ImageCache;
import com.fenvidex.TextItem;
import com.fenvidex.TextPanel;
import com.fenvidex.VerticalMenu;

public class DelayScreen {

    public VerticalMenu canvas;
    protected TextItem cancelButton = new TextItem("Cancel");
    protected TextPanel countdownLabel = null;
    protected TextPanel hintLabel = null;

    /** Creates a new instance of DelayScreen */
    public DelayScreen(MainController controller) {
        BitmapFont mediumFont = BitmapFont.getFont("/images/fontMedium.png", 13, 18, 13, 24, 16, 16, 1, 6);
        BitmapFont smallFont = BitmapFont.getFont("/images/fontSmall.png", 8, 10, 16, 17, 16, 16, 4, 4);
        canvas = new VerticalMenu();
        // Starts with blank text until the first setCountdown call.
        countdownLabel = new TextPanel(50, 25, mediumFont, "  ", 0xffffff, 1, 0, 0, 0, 2, 0xffffff, canvas);
        hintLabel = new TextPanel(120, 14, smallFont, "Let her rip in", 0xffffff, 1, 0, 0, 0, 2, 0xffffff, canvas);

        canvas.setBackground(ImageCache.loadImage("/images/bg.png"));

        cancelButton.setImage(ImageCache.loadImage("/images/pointer.png"));
        cancelButton.setImages(ImageCache.loadImage("/images/button.png"));

        canvas.addItem(hintLabel);
        canvas.addItem(countdownLabel);
        canvas.addItem(cancelButton);



        // make the direct buttons throw items..
        cancelButton.addActionListener(controller);

        canvas.setCentered(false);

        // select the first item
        canvas.setSelectedIndex(0);
        canvas.setFullScreenMode(true);
    }

    // shows the countdown padded to three digits
    public void setCountdown(int delta) {
        // Left-pads with zeros to three characters: 7 becomes 007 and 42 becomes 042, while values
        // of three or more digits, such as 180, are shown unchanged.
        String str = delta + "";
        if ((delta + "").length() < 3) {
            for (int a = 0; a < (3 - ((delta + "").length())) ; a++) {
                str = "0" + str;
            }
        }
        countdownLabel.setText(new StringBuffer(str));
    }

}
