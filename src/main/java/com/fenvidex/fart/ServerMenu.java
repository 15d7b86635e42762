package com.fenvidex.fart;

import com.fenvidex.TextItem;
import com.fenvidex.VerticalMenu;

/**
 * <code>ServerMenu</code> screen that displays the options given to a player who wants to start a two player game.
 */
public class ServerMenu {
    public VerticalMenu canvas;
    /**
     * MainController compares these items only after checking that serverMenu is non-null.
     */
    protected TextItem hostItem;
    protected TextItem joinItem;
    protected TextItem backItem;
    
}
