/*
 * Focusable item showing a number between two images, the left one lowering it and the right one
 * raising it by step. The constructor measures the images and font once to fix width, height and
 * row height. drawItem works out the image positions that pointerPressed later hit-tests, so taps
 * are matched against the last drawn layout. Each value or side change sets dirty and calls the
 * ChangeListener given to setListener; key and pointer handlers call it directly, so it must be
 * set before input arrives.
 */
package com.fenvidex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class to allow user to increment or decrement values
 * 
 * LEFT and RIGHT choose the decrement or increment side, FIRE changes the
 * value by the step on the chosen side, wrapping at the limits
 * 
 */

public class NumberPicker extends Item2 {

    Image decrementImage = null;
    Image incrementImage = null;
    /**
     * Declared again here, so this class's code uses this field rather than the one inherited from
     * Item2.
     */
    BitmapFont font = null;

    // Calculated from the tallest of the images and the text
    private int rowHeight = -1;
    // Calculated from all widths and gap
    private int totalWidth = -1;
    /**
     * Horizontal spacing: half of it sits before the digits, and the whole of it is counted
     * between the decrement image and the increment image.
     */
    private int gap = 6;
    /**
     * Replaced in the constructor by the offset that centres the text on the decrement image.
     */
    private int textOffsetY = 6;

    private int minValue = 0;
    private int maxValue = 0;
    private int step = 1;
    private int value = 0;
    /**
     * Length of maxValue in decimal; the number box is this many characters wide, e.g. maxValue
     * 100 gives 3.
     */
    private int digitCount = 0;

    /**
     * Screen positions of the two images, recomputed on each draw; pointerPressed tests taps
     * against them.
     */
    private int decrementX = -1;
    private int decrementY = -1;
    private int incrementX = -1;
    private int incrementY = -1;
    private boolean laidOut = false;
    private ChangeListener listener = null;

    /**
     * Side that FIRE acts on and that is marked: true for decrement, false for increment.
     */
    private boolean leftPressed = true;

    public NumberPicker(Image decImg, Image incImg, BitmapFont font,
            int minVal, int maxVal, int initVal, int step) {

        decrementImage = decImg;
        incrementImage = incImg;
        this.font = font;
        value = initVal;
        minValue = minVal;
        maxValue = maxVal;
        this.step = step;

        // Get the number of digits needed
        digitCount = String.valueOf(maxValue).length();
        // E.g. a 20-pixel-high image and a 10-pixel font give (20 - 10) / 2 = 5.
        textOffsetY = (decrementImage.getHeight() - font.getCharHeight()) / 2;
        // Calculate total width
        totalWidth = decrementImage.getWidth() + font.getCharWidth() * digitCount
                + incrementImage.getWidth() + gap;
        // With 20-pixel images, an 8-pixel font, 3 digits and gap 6: totalWidth = 20 + 24 + 20 + 6
        // = 70, so width is 71.
        width = totalWidth + 1;
        // rowHeight becomes the largest of both image heights and the text bottom (char height
        // plus textOffsetY); in the example max(20, 20, 15) = 20.
        if (rowHeight < decImg.getHeight())
            rowHeight = decImg.getHeight();
        if (rowHeight < incImg.getHeight())
            rowHeight = incImg.getHeight();
        if (rowHeight < (font.getCharHeight() + textOffsetY))
            rowHeight = (font.getCharHeight() + textOffsetY);
        // One more than rowHeight, matching the rowHeight + 1 background fill in drawItem.
        height = rowHeight + 1;
    }

    /**
     * Draws only when dirty and then clears the flag; image positions come from posX and posY each
     * time, so a moved item is placed correctly on its next dirty draw.
     */
    public void drawItem(Graphics g) {

        if (!laidOut)
            layout();
        if (!dirty)
            return;
        dirty = false;

        // draw background first
        g.setColor(255, 255, 255);
        g.fillRect(posX, posY, width, rowHeight + 1);
        g.setColor(0, 0, 0);
        decrementX = posX + 1;
        decrementY = posY + 1;
        // The increment image follows the decrement image, the digit box and the full gap; at posX
        // 10 this is 11 + 20 + 24 + 6 = 61.
        incrementX = decrementX + decrementImage.getWidth()
                + font.getCharWidth() * digitCount + gap;
        incrementY = posY + 1;

        g.drawImage(decrementImage, decrementX, decrementY, Graphics.TOP
                | Graphics.LEFT);
        // The box starts half a gap past the decrement image, one pixel left of where the digits
        // start.
        g.drawRect(decrementX + decrementImage.getWidth() + gap / 2 - 1,
                posY, font.getCharWidth() * digitCount, getPreferredHeight());

        // Format number depending on length needed
        String text = String.valueOf(value);
        if (String.valueOf(value).length() < digitCount) {
            // The bound is taken from value, not from text, so it stays fixed as spaces are added:
            // value 7 with digitCount 3 runs twice and gives "  7".
            for (int i = 0; i < digitCount
                    - String.valueOf(value).length(); i++) {
                text = " " + text;
            }
        }
        font.drawString(text, g, decrementX + decrementImage.getWidth() + gap
                / 2, posY + textOffsetY + 1);
        g.drawImage(incrementImage, incrementX, incrementY, Graphics.TOP
                | Graphics.LEFT);

        // Draw an arrow above the active side according to item
        if (this.highlighted) {
            // Without a marker image the active side is outlined in red and the colour reset to
            // black; with one, the marker is drawn 5 pixels below the top of the active side.
            if (this.image == null) {
                g.setColor(255, 0, 0);
                if (leftPressed) {
                    g.drawRect(posX, posY, decrementImage.getWidth(), decrementImage
                            .getHeight());
                } else {
                    g
                            .drawRect(incrementX - 1, incrementY - 1,
                                    incrementImage.getWidth(), incrementImage
                                            .getHeight());
                }
                g.setColor(0, 0, 0);
            } else {
                if (leftPressed) {
                    g.drawImage(this.image, posX, posY + 5, Graphics.TOP
                            | Graphics.LEFT);
                } else {
                    g.drawImage(this.image, incrementX - 1, incrementY + 5,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Only records that layout ran; all sizes were fixed in the constructor.
     */
    public void layout() {
        laidOut = true;
    }

    /**
     * Unlike the base version, notifies no ScrollListener; it only marks the item for redraw.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        dirty = true;

    }

    public int getPreferredHeight() {
        return rowHeight;
    }

    /**
     * Grows height to fit the marker but leaves rowHeight, so getPreferredHeight is unchanged.
     */
    public void setImage(Image image) {
        this.image = image;
        if (height < image.getHeight())
            height = image.getHeight();
    }

    public boolean isFocusable() {
        return true;
    }

    /**
     * FIRE steps on the current side and wraps to the opposite limit, not by the remainder: with
     * range 0 to 10 and step 3, decrementing 1 gives 10 and incrementing 9 gives 0. LEFT and RIGHT
     * only choose the side. Any other key returns false and leaves the value alone, though dirty
     * is still set.
     */
    public boolean handleKey(int keyCode) {
        dirty = true;
        if (keyCode == Canvas.FIRE) {
            if (leftPressed) {
                // Update value if possible
                if (value - step >= minValue) {
                    leftPressed = true;
                    value -= step;
                    listener.onChange(this);
                    return true;
                }
                else { // Wrap if off
                	value = maxValue;
                    listener.onChange(this);
                    return true;
                }
            } else {
                if (value + step <= maxValue) {
                    leftPressed = false;
                    value += step;
                    listener.onChange(this);
                    return true;
                }
                else { // Wrap if off
                	value = minValue;
                    listener.onChange(this);
                    return true;
                }
            }
        } else if (keyCode == Canvas.LEFT) {
            leftPressed = true;
            listener.onChange(this);
            return true;
        } else if (keyCode == Canvas.RIGHT) {
            leftPressed = false;
            listener.onChange(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A tap strictly inside an image steps the value, but unlike FIRE it never wraps: a step past
     * a limit is ignored. dirty is set even when nothing is hit.
     */
    public void pointerPressed(int x, int y) {
    	dirty = true;
        // Try to decrement value
        if (((value - step) >= minValue) && x > decrementX
                && x < (decrementX + decrementImage.getWidth())
                && y > decrementY
                && y < (decrementY + decrementImage.getHeight())) {
            leftPressed = true;
            value -= step;
            listener.onChange(this);
        }

        // Try to increment value
        if (((value + step) <= maxValue) && x > incrementX
                && x < (incrementX + incrementImage.getWidth())
                && y > incrementY
                && y < (incrementY + incrementImage.getHeight())) {
            leftPressed = false;
            value += step;
            listener.onChange(this);
        }
    }

    /**
     * Only the press acts; release and drag do nothing.
     */
    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public int getPreferredWidth() {
        return totalWidth;
    }

    /**
     * Value, x, y, width and height joined by commas, e.g. "7,10,20,71,21".
     */
    public String toString() {
        return value + "," + getX() + "," + getY() + "," + getWidth() + ","
                + getHeight();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public int getValue() {
        return value;
    }
}
