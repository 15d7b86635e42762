/*
 * Drives each of the phone's own modes by key presses and returns to the main menu. All the tests
 * share one MIDlet, started once, and run in name order. Each must therefore end on the main menu.
 * Sound counts are compared against a count taken at the start of each test, because Phone.played
 * keeps growing across tests.
 */
package com.fenvidex.fart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.impl.ButtonName;

/** The phone's own modes, each from the main menu and back, by the phone's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneModesIT {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    static int playedCount() throws Exception {
        return Phone.played().size();
    }

    /**
     * The Timed Trumps screen's second item is the countdown picker; its value field holds the
     * number it shows.
     */
    static Object picker() throws Exception {
        Phone.showing("Choose Weapon");
        return Phone.get(((List<?>) Phone.get(Phone.current(), "items")).get(1), "value");
    }

    @Test
    public void letItRipPlaysEverySoundOverAndOverUntilStop() throws Exception {
        int before = playedCount();
        Phone.choose("Let it Rip");
        Phone.showing("Random Play!");
        Phone.waitFor(() -> playedCount() > before + 10);
        List<Integer> played = Phone.played();
        // Of the sounds played since this test began, nine are distinct, one per weapon.
        assertEquals(9, new HashSet<Integer>(played.subList(before, played.size())).size());
        Phone.press(ButtonName.SELECT);
        Phone.showing("Let it Rip");
        // The first sleep lets a sound already starting be counted; after that, no new sound may
        // play.
        Thread.sleep(1500);
        int after = playedCount();
        Thread.sleep(1500);
        assertEquals(after, playedCount());
    }

    @Test
    public void timedTrumpsCountsDownThenPlaysTheChosenWeapon() throws Exception {
        Phone.choose("Timed Trumps");
        // The picker starts at 15. After LEFT, each SELECT lowers it by 5, so 15 becomes 10 and
        // then 5.
        assertEquals(15, picker());
        Phone.press(ButtonName.LEFT);
        Phone.press(ButtonName.SELECT, 2);
        assertEquals(5, picker());

        Phone.choose("Choose Weapon");
        Phone.showing("Select Weapon");
        // RIGHT twice picks the third weapon, later played as sound 3.
        Phone.press(ButtonName.RIGHT, 2);
        Phone.press(ButtonName.SELECT);
        Phone.showing("Choose Weapon");
        assertEquals(0x3333CC, Phone.colour(Phone.get(Phone.item("Go"), "buttonImage"), 0, 0));

        int before = playedCount();
        Phone.choose("Go");
        assertEquals("Let her rip in", Phone.texts(Phone.current()).get(0));
        // The countdown shows three digits and plays nothing until it runs out and the menu
        // returns.
        assertEquals("005", Phone.texts(Phone.current()).get(1));
        Phone.showing("004");
        assertEquals(before, playedCount());
        Phone.showing("Let it Rip");
        List<Integer> played = Phone.played();
        assertEquals(Integer.valueOf(3), played.get(played.size() - 1));
    }

    @Test
    public void timedTrumpsPickerWrapsAtBothEndsAndCancelsReturn() throws Exception {
        Phone.choose("Timed Trumps");
        int value = (Integer) picker();
        // Selecting by the shown value puts focus on the picker, so the arrow keys reach it.
        Phone.select(String.valueOf(value));
        Phone.press(ButtonName.RIGHT);
        // The picker counts up by 5 and wraps past 180. From v = 15, (180 - 15) / 5 + 1 = 34
        // presses: 33 reach 180 and the 34th wraps to 5.
        Phone.press(ButtonName.SELECT, (180 - value) / 5 + 1);
        assertEquals(5, picker());
        // Going down from 5 wraps back to 180.
        Phone.press(ButtonName.LEFT);
        Phone.press(ButtonName.SELECT);
        assertEquals(180, picker());

        int before = playedCount();
        Phone.choose("Go");
        assertEquals("180", Phone.texts(Phone.current()).get(1));
        // A countdown that is cancelled plays nothing.
        Phone.choose("Cancel");
        Phone.showing("Let it Rip");
        Thread.sleep(2000);
        assertEquals(before, playedCount());

        // Cancel on the weapon list returns to Timed Trumps, and Cancel there returns to the main
        // menu.
        Phone.choose("Timed Trumps");
        Phone.choose("Choose Weapon");
        Phone.showing("Select Weapon");
        Phone.choose("Cancel");
        Phone.showing("Choose Weapon");
        Phone.choose("Cancel");
        Phone.showing("Let it Rip");
    }

    @Test
    public void playWeaponsPlaysEachWeaponHereUntilDone() throws Exception {
        Phone.choose("Play Weapons");
        Phone.showing("Play me baby!");
        int before = playedCount();
        // SELECT with nothing moved plays weapon 1.
        Phone.press(ButtonName.SELECT);
        Phone.waitFor(() -> playedCount() == before + 1);
        // Waiting for silence lets the first player end, so the next sound is counted as a new
        // player.
        Phone.waitFor(Phone::quiet);
        // DOWN then RIGHT reaches the weapon played as sound 5.
        Phone.press(ButtonName.DOWN);
        Phone.press(ButtonName.RIGHT);
        Phone.press(ButtonName.SELECT);
        Phone.waitFor(() -> playedCount() == before + 2);
        assertEquals(Integer.valueOf(1), Phone.played().get(before));
        assertEquals(Integer.valueOf(5), Phone.played().get(before + 1));
        Phone.waitFor(Phone::quiet);
        Phone.choose("Done");
        Phone.showing("Let it Rip");
    }

    @Test
    public void helpPagesWithUpAndDownUntilMainMenu() throws Exception {
        Phone.choose("Help");
        Phone.waitFor(() -> Phone.texts(Phone.current()).get(0).startsWith("Welcome"));
        Object help = Phone.selected();
        // topLine starts at 0. DOWN moves it by one page of visibleLines, and UP moves it back.
        assertEquals(0, Phone.get(help, "topLine"));
        Phone.press(ButtonName.DOWN);
        int page = (Integer) Phone.get(help, "visibleLines");
        assertEquals(page, Phone.get(help, "topLine"));
        Phone.press(ButtonName.UP);
        assertEquals(0, Phone.get(help, "topLine"));
        Phone.press(ButtonName.SOFT1);
        Phone.showing("Let it Rip");
    }
}
