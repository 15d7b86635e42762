package com.fenvidex.fart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** The camera motion sensor, reached as the main menu would if Capabilities offered it. */
public class MovingTargetIT {

    /** The colour at the crosshair's centre on the camera screen, read again while a frame is half drawn. */
    static int crosshair() throws Exception {
        int colour = 0;
        for (int tries = 0; tries < 50; tries++, Thread.sleep(20)) {
            colour = Phone.colour(Phone.get(Phone.current(), "offscreenBuffer"), 88, 41);
            if (colour == 0x00FF00 || colour == 0xFF0000) {
                break;
            }
        }
        return colour;
    }

    @Test
    public void aChangeInsideTheCrosshairFiresTheChosenWeaponUntilFire() throws Exception {
        Path still = Files.createTempDirectory("still");
        Files.copy(new File("stubs/frames/1.png").toPath(), still.resolve("1.png"));
        Files.copy(new File("stubs/frames/1.png").toPath(), still.resolve("2.png"));
        System.setProperty("farter.camera.frames", still.toString());

        MIDlet midlet = Phone.start();
        Phone.act(midlet, "movingTargetItem");
        Phone.showing("Turned your phone into a Fart Camera");
        Phone.choose("Choose Weapon");
        Phone.showing("Select Weapon");
        Phone.press(ButtonName.RIGHT, 5);
        Phone.press(ButtonName.SELECT);
        Phone.showing("Turned your phone into a Fart Camera");
        Phone.choose("Go");

        Phone.waitFor(() -> crosshair() == 0x00FF00);
        Thread.sleep(2000);
        assertEquals(0x00FF00, crosshair());
        assertEquals(0, Phone.played().size());

        System.setProperty("farter.camera.frames", "stubs/frames");
        Phone.waitFor(() -> Phone.played().contains(6));
        assertEquals(0xFF0000, crosshair());

        Phone.press(ButtonName.SELECT);
        Phone.showing("Let it Rip");
        Thread.sleep(1500);
        int played = Phone.played().size();
        Thread.sleep(1500);
        assertEquals(played, Phone.played().size());
        assertFalse(Phone.played().contains(1));
        // every player is let go once its sound is over, the one loaded on choosing the weapon too
        Phone.waitFor(Phone::quiet);
    }
}
