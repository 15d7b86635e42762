package com.fenvidex;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that holds Item2 items, draws only the dirty ones and turns soft keys into command
 * labels.
 */
public abstract class MenuScreen extends Canvas implements ChangeListener {

    /**
     * -1 means the size is taken from the canvas on the first layout.
     */
    protected int canvasWidth = -1, canvasHeight = -1; 

    // Holds list of items
    protected Vector items = new Vector();

    // Holds list of currently focusable items
    // selectedIndex holds the index within this list
    protected Vector focusableItems = new Vector();

    public boolean repaintNeeded = false; // Whether or not the menu needs a
                                            // repaint
    protected boolean layoutDone = false; // Whether layout has been completed
    protected int reserved = 0;
    protected int totalItemHeight = 0; // Calculated total item height
    protected int maxItemWidth = 0; // Width of widest item
    protected int selectedIndex = -1; // Index of currenlty selected item
    protected Image background = null; // Background image

    // Holds soft key lables
    protected BitmapFont font = null;
    protected String[] leftLabels = null;
    protected String[] rightLabels = null;
    protected CommandListener commandListener = null;

    public int pendingIndex = 0;

    boolean softKeysSet = false;

    public MenuScreen(int width, int height, String[] leftLabels,
            String[] aryRightLabel, CommandListener commandListener, BitmapFont font) {
		canvasWidth = width;
		canvasHeight = height;
		setSoftKeys(leftLabels, aryRightLabel, commandListener, font);
    }
    public MenuScreen(int width, int height) {
		canvasWidth = width;
		canvasHeight = height;
    }
    public void layoutItems(Graphics g) {
        if(canvasWidth==-1){
        	canvasWidth = getWidth();
        	canvasHeight = getHeight();
        }
        Item2 item;
        for (int i = 0; i < items.size(); i++) {

            item = ((Item2) items.elementAt(i));
            item.layout();
            // Runs once, guarded by layoutDone. Totals and focusableItems are added to, never
            // reset.
            totalItemHeight += item.getHeight();
            if (maxItemWidth < item.getWidth())
                maxItemWidth = item.getWidth();

            if (item.isFocusable()) {
                focusableItems.addElement(item);
            }
        }

        // Set the selected option
        if (selectedIndex != -1 && selectedIndex < focusableItems.size()) {

            // An index set before layout is applied here. An out-of-range one is ignored.
            item = ((Item2) focusableItems.elementAt(selectedIndex));
            if (item != null) {
                item.setHighlighted(true);
            }
        }

        layoutDone = true;
    }

    public void paint(Graphics g) {
        drawItems(g);
        // draw soft key labels
        Runtime.getRuntime().gc();
        drawSoftKeys(g);
    }

    public void drawSoftKeys(Graphics g) {
        // Resets the clip that drawItems left on the last dirty item, or the labels would be
        // clipped away.
        g.setClip(0, 0, getWidth(), getHeight());

        // Labels are drawn only for arrays of exactly one element. Longer arrays still send their
        // first label.
        if (leftLabels != null && leftLabels.length == 1) {

            g.setColor(255, 255, 255);
            // With character height 10 and a 5-character label of width 8, the box is 46 wide and
            // 15 tall. It starts 13 above the bottom.
            g.fillRect(0, getHeight() - (font.getCharHeight() + 3),
                    font.getStringWidth(leftLabels[0]) + 6, font
                            .getCharHeight()
                            + 5);
            g.setColor(0, 0, 0);
            font.drawString(leftLabels[0], g, 3, getHeight()
                    - font.getCharHeight());
            g.drawRect(-1, getHeight() - (font.getCharHeight() + 3), font
                    .getStringWidth(leftLabels[0])
                    + 7, font.getCharHeight() + 5);

        }

        if (rightLabels != null && rightLabels.length == 1) {
            g.setColor(255, 255, 255);
            // Mirror of the left label, anchored to the right edge.
            g.fillRect(getWidth() - (font.getStringWidth(rightLabels[0]) + 6),
                    getHeight() - (font.getCharHeight() + 3), font
                            .getStringWidth(rightLabels[0])
                            + 6, font.getCharHeight() + 5);

            g.setColor(0, 0, 0);
            font.drawString(rightLabels[0], g, getWidth()
                    - (font.getStringWidth(rightLabels[0]) + 3), getHeight()
                    - font.getCharHeight());
            g
                    .drawRect(
                            getWidth()
                                    - (font.getStringWidth(rightLabels[0]) + 6),
                            getHeight() - (font.getCharHeight() + 3), font
                                    .getStringWidth(rightLabels[0])
                                    + 7, font.getCharHeight() + 5);
        }
    }
    /**
     * The font is needed whenever labels are set, since drawing and hit testing measure through
     * it.
     */
    public void setSoftKeys(String[] aryLeftLabels, String[] aryRightLabels,
            CommandListener commandListener, BitmapFont font) {
        this.font = font;
        this.leftLabels = aryLeftLabels;
        this.rightLabels = aryRightLabels;
        this.commandListener = commandListener;
        softKeysSet = true;

    }

    /**
     * Draw the items with the current scroll
     * 
     * @param g
     */
    public void drawItems(Graphics g) {
        // Lay out the items on the first draw
        if (!layoutDone) {
            layoutItems(g);
        }

        // The full-screen wipe happens only after requestRedraw. Otherwise only dirty items are
        // repainted.
        if (repaintNeeded) {
            int saveColour = g.getColor();
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(saveColour);
            repaintNeeded = false;
            // draw background if required
            if (background != null) {
                g.drawImage(background,0,0, Graphics.TOP| Graphics.LEFT);
            }
        }
        // Draw each dirty item
        Item2 item = null;
        for (int i = 0; i < items.size(); i++) {
            item = ((Item2) items.elementAt(i));
            if (item.dirty) {
                // Clip to the item and restore the background behind it
                g.setClip(item.posX - 2, item.posY - 2,
                        item.getPreferredWidth() + 4, item.getPreferredHeight() + 6);
                // The clip adds 2 pixels above and to each side and 4 below, so item outlines are
                // covered. Drawing the whole background under it, or white without one, restores
                // only that area.
                if (background != null) {
                    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    int saveColour = g.getColor();
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(saveColour);
                }
                item.drawItem(g);
            }

        }
    }

    public void addItem(Item2 item) {
        // The index is the position in items, not in focusableItems.
        item.setIndex(items.size());
        items.addElement(item);
        // Force repaint
        item.dirty = true;
    }

    public void setBackground(Image img) {
        background = img;
    }

    public void setSelectedIndex(int index) {
        // Before layout the index is only stored, and layoutItems highlights it.
        if (layoutDone) {
            // Clear the previously selected item
            if (selectedIndex != -1) {
                ((Item2) focusableItems.elementAt(selectedIndex))
                        .setHighlighted(false);
                ((Item2) focusableItems.elementAt(selectedIndex))
                        .setChecked(false);
                ((Item2) focusableItems.elementAt(selectedIndex)).dirty = true;
            }

            // selectedIndex refers to the focusable index
            selectedIndex = index;
            ((Item2) focusableItems.elementAt(selectedIndex))
                    .setHighlighted(true);

        } else {
            selectedIndex = index;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void keyPressed(int keyCode) {
        if (softKeysSet) {
            String keyName = getKeyName(keyCode);
            // An empty name keeps the name comparisons from throwing.
            if (keyName == null)
                keyName = "";

            // -6 and -7 are the usual left and right soft key codes
            if (keyCode == -6
                    || keyName.equals("SOFT_1")) {
                if (leftLabels != null && leftLabels.length > 0) {
                    commandListener.onCommand(leftLabels[0]);
                }
                return;
            } else if (keyCode == -7
                    || keyName.equals("SOFT_2")) {
                if (rightLabels != null && rightLabels.length > 0) {
                    commandListener.onCommand(rightLabels[0]);
                }

                return;
            }

        }
    }

    public void pointerPressed(int x, int y) {

        if (softKeysSet) {
            // check is softkeys were pressed
            if (leftLabels != null && leftLabels.length > 0 && x > 0
                    && x < (font.getStringWidth(leftLabels[0]) + 6)
                    && y < getHeight()
                    && y > getHeight() - (font.getCharHeight() + 4)) {
                // Hit area matches the drawn box: label width plus 6 from the left edge, and the
                // bottom character height plus 4 pixels.
                commandListener.onCommand(leftLabels[0]);
            }

            // The right hit test measures from canvasWidth, while drawing measures from getWidth.
            if (rightLabels != null && rightLabels.length > 0 && x < canvasWidth
                    && x > (canvasWidth - (font.getStringWidth(rightLabels[0]) + 6))
                    && y < getHeight()
                    && y > getHeight() - (font.getCharHeight() + 4)) {

                commandListener.onCommand(rightLabels[0]);
            }
        }

    }

    /**
     * Set the dirty flag of all the items (fine grain paint control)
     * and request a repaint of the whole screen
     */
    public void requestRedraw() {
        Item2 item = null;
        for (int i = 0; i < items.size(); i++) {
            item = ((Item2) items.elementAt(i));
            item.dirty = true;
        }

        // Force repaint of whole screen
        repaintNeeded = true;
    }

    public void onChange(Item2 item) {
        // This only schedules a repaint. Items must also be dirty to be drawn.
        repaint();

    }

    protected void showNotify() {
    	// Full-screen mode is set again each time the screen is shown.
    	setFullScreenMode(true);
    }
}
