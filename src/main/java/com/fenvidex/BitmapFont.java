package com.fenvidex;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text using characters cut from a font image in which the characters
 * are laid out in a grid of 'columns' characters per row.
 * <p>
 * 'width' and 'height' are the size of each drawn character, 'stepX' and
 * 'stepY' the distance between characters in the picture and 'offsetX' and
 * 'offsetY' the position of the first character in the picture.
 * <p>
 * Fonts are cached by their parameters.
 */

public class BitmapFont {

    private Image image = null;
    private int charWidth;
    private int charHeight;
    private int stepX;
    private int stepY;
    private int columns;
    private int padding;
    private int offsetX;
    private int offsetY;
    private Graphics graphics;
    private int drawX;
    private int drawY;

    private static Hashtable fontCache = new Hashtable();

    public static BitmapFont getFont(String fontName, int width, int height,
            int stepX, int stepY, int columns, int padding, int offsetX,
            int offsetY) {

        // The cache key is the file name followed by the eight numbers, each after a comma.
        BitmapFont result = (BitmapFont) fontCache.get(fontName

                + "," + width + "," + height + "," + stepX + "," + stepY + "," + columns + "," + padding
                + "," + offsetX + "," + offsetY);

        if (result == null) {

            result = new BitmapFont(fontName, width, height, stepX, stepY,
                    columns, padding, offsetX, offsetY);
            fontCache.put(fontName
                    + "," + width + "," + height + "," + stepX + "," + stepY + "," + columns + "," + padding
                    + "," + offsetX + "," + offsetY, result);
        }
        return result;

    }

    private BitmapFont(String fntFile, int width, int height, int stepX,
            int stepY, int columns, int padding, int offsetX, int offsetY) {
        try {
            // On a missing file the image stays null, and the font is still built and cached.
            image = Image.createImage(fntFile);
        } catch (IOException e) {
            System.out.println("Font image not found:\n\n" + "  +" + fntFile
                    + " " + e);
        }
        // Override these locally
        charWidth = width;
        charHeight = height;
        this.stepX = stepX;
        this.stepY = stepY;
        this.padding = padding;
        this.columns = columns;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /** Draws a given <code>String</code> in a given position in a
     * 
     * <code>Graphics</code> class.
     * 
     * @param text
     *            <code>String</code>
     * @param gc
     *            <code>Graphics</code>
     * @param x
     *            <code>Int</code>
     * @param y
     *            <code>Int</code>
     */
    public void drawString(String text, Graphics gc, int x, int y) {

        graphics = gc;
        drawX = x;
        drawY = y;
        for (int i = 0; i < text.length(); i++) {

            drawChar(text.charAt(i), gc, x, y);
            // Each character advances by the fixed character width, not by the picture step.
            x += getCharWidth();
        }
    }

    /** Draws a single character in a given position, clipped to the
     * character cell.
     * 
     * @param fontChar
     *            <code>int</code>
     * @param gc
     *            <code>Graphics</code>
     * @param x
     *            <code>int</code>
     * @param y
     *            <code>int</code>
     */
    public void drawChar(int fontChar, Graphics gc, int x, int y) {
        if (fontChar > 0 && fontChar < 256) {
            int saveClipX = gc.getClipX();
            int saveClipY = gc.getClipY();
            int saveClipW = gc.getClipWidth();
            int saveClipH = gc.getClipHeight();
            // Clipping to one cell lets the whole font picture be drawn while only the wanted
            // character shows. The old clip is restored afterwards.
            gc.setClip(x, y, getCharWidth(), getCharHeight());
            // Shifts the picture so the character's cell lands on (x, y). With 16 columns, steps
            // 16 and 17 and offsets 4, 'A' (65) is column 1, row 4, so the image goes at x - 20, y
            // - 72.
            gc.drawImage(getImage(), -(fontChar % getColumns()) * getStepX() - getOffsetX() + x, -(fontChar / getColumns()) * getStepY() - getOffsetY() + y, Graphics.TOP| Graphics.LEFT);
            gc.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
        }

    }

    private Image getImage() {
        return image;
    }

    public int getCharHeight() {
        return charHeight;
    }

    private int getStepY() {
        return stepY;
    }

    private int getColumns() {
        return columns;
    }

    public int getCharWidth() {
        return charWidth;
    }

    private int getStepX() {
        return stepX;
    }

    private int getOffsetX() {
        return offsetX;
    }

    private int getOffsetY() {
        return offsetY;
    }

    public int getStringWidth(String text) {
        // Fixed width, so 5 characters of width 8 measure 40.
        return charWidth * text.length();
    }
}
