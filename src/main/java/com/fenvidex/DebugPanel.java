/*
 * Builds a full-screen VerticalMenu holding one focused TextPanel in the small bitmap font, and
 * showMessage appends text to that panel. The panel reports scrolling back to onScroll, which
 * marks it dirty and passes it to the menu's onChange so it is redrawn.
 */
package com.fenvidex;

/*
 * Class to display debug information
 */
public class DebugPanel implements ScrollListener {

    private BitmapFont font;

    private TextPanel panel;

    // Just acts as a container for the panel
    public VerticalMenu canvas;

    public DebugPanel() {

        System.out.println("..... Make Debug Panel .....");

        canvas = new VerticalMenu();
        font = BitmapFont.getFont("/images/fontSmall.png", 8, 10, 16, 17, 16,
                16, 4, 4);
        panel = new TextPanel(170, 206, font, "", 0xFFFFFF, 1, 3, 0xFF0000,
                0xFFFF00, 2, 0xFF, canvas);
        panel.setX(0);
        panel.setY(0);
        panel.setFocused(true);
        panel.addListener(this);

        canvas.addItem(panel);
        canvas.setCentered(false);

        canvas.setSelectedIndex(0);
        canvas.setFullScreenMode(true);

        System.out.println("..... Make DONE Debug Panel .....");
    }

    public void showMessage(String text) {
        panel.appendText(text);
    }

    /**
     * Registered on the panel in the constructor; both arguments are ignored, since there is only
     * one panel to redraw.
     */
    public void onScroll(Item2 item, int numItemsMoved) {
        System.out.println("--- EVENT ---");
        panel.dirty = true;
        canvas.onChange(panel);

    }
}
