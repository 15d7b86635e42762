/*
 * Runs the MIDlet on the emulated air with no second phone: Join finds nothing and leaves no
 * client, Debug shows that search's log, and a cancelled Join returns to a main menu that still
 * works.
 */
package com.fenvidex.fart;

import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Join with no other phone in range, then the debug log of that search; a Join cancelled while searching. */
public class BluetoothAloneIT {

    @Test
    public void joinWithNoHostSaysSoAndDebugShowsTheLog() throws Exception {
        // No OtherPhone is made, so the MIDlet's own device is the only one on the air.
        OtherPhone.air();
        MIDlet midlet = Phone.start();
        BluetoothHostIT.serverMenu(midlet);
        Phone.choose("Join");
        Phone.showing("No devices in range");
        // The controller's serviceClient is read by reflection, as the MIDlet's classes live in
        // MicroEmulator's loader.
        Object client = Phone.get(Phone.get(midlet, "controller"), "serviceClient");
        assertTrue(client == null);

        Phone.choose("Debug");
        Phone.waitFor(() -> Phone.texts(Phone.current()).get(0).contains("No devices in range"));
        assertTrue(Phone.texts(Phone.current()).get(0).contains("Bluetooth Initialization done ? true"));

        BluetoothHostIT.serverMenu(midlet);
        Phone.choose("Join");
        Phone.choose("Cancel");
        Phone.showing("Let it Rip");
        Phone.choose("Play Weapons");
        Phone.choose("Done");
        Phone.showing("Let it Rip");
    }
}
