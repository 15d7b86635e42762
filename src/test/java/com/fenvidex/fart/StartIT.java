/*
 * Starts the MIDlet and checks that the main menu lists its five labels in order, with the first
 * one highlighted.
 */
package com.fenvidex.fart;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartIT {

    @Test
    public void startShowsTheMainMenu() throws Exception {
        Phone.start();
        assertEquals(Arrays.asList("Let it Rip", "Timed Trumps", "Play Weapons", "Help", "Exit"),
                Phone.texts(Phone.current()));
        assertEquals("Let it Rip", Phone.text(Phone.selected()));
    }
}
