/*
 * Has this phone join an OtherPhone that hosts the FARTS service and act as its controller. It
 * checks that the link keeps sending while the controller is open and stops after Done. Host mode
 * can be cancelled. When the host goes away, the client searches again until destroyApp ends that
 * search thread.
 */
package com.fenvidex.fart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.ButtonName;

/** This phone joins the other phone's server and is its remote controller. */
public class BluetoothJoinIT {

    @Test
    public void joinConnectsFiresKeepsTheLinkUntilDoneAndSearchesAgainWhenTheHostGoesUntilDestroyed() throws Exception {
        OtherPhone.air();
        OtherPhone host = new OtherPhone();
        // The other phone hosts before the MIDlet starts, so the first search can find it.
        host.host();
        MIDlet midlet = Phone.start();
        BluetoothHostIT.serverMenu(midlet);
        Phone.choose("Join");
        Phone.showing("Searching for fart servers...");
        Phone.showing("Service Found " + host.name());
        Phone.choose("Connect");
        Phone.showing("Blue Fart Controller");
        assertEquals("CONNECT", host.heard.get(0));
        // The controller sends more than CONNECT before any key is pressed.
        Phone.waitFor(() -> host.heard.size() > 1);

        // RIGHT then SELECT fires the second weapon, which the host hears as FART_1.
        Phone.press(ButtonName.RIGHT);
        Phone.press(ButtonName.SELECT);
        Phone.waitFor(() -> host.heard.contains("FART_1"));
        int heard = host.heard.size();
        // After six idle seconds the host has heard more, so the client keeps talking without key
        // presses.
        Thread.sleep(6000);
        assertTrue(Phone.isMenu(Phone.current(), "Blue Fart Controller"));
        assertTrue(host.heard.size() > heard);

        Phone.choose("Done");
        Phone.showing("Let it Rip");
        // The first sleep lets any message already sent arrive; the second must then add nothing.
        Thread.sleep(3000);
        heard = host.heard.size();
        Thread.sleep(3000);
        assertEquals(heard, host.heard.size());

        BluetoothHostIT.serverMenu(midlet);
        Phone.choose("Host");
        Phone.showing("Awaiting farting clients, press fire to cancel");
        assertTrue(Phone.isMenu(Phone.current(), "Cancel"));
        Phone.choose("Cancel");
        Phone.showing("Let it Rip");

        BluetoothHostIT.serverMenu(midlet);
        Phone.choose("Join");
        Phone.showing("Searching for fart servers...");
        assertTrue(Phone.isMenu(Phone.current(), "Cancel"));
        Phone.showing("Service Found " + host.name());
        Phone.choose("Connect");
        Phone.showing("Blue Fart Controller");
        host.stopHosting();
        // Closing the notifier drops the link, and the client goes back to searching.
        Phone.showing("Connection Lost: Searching for fart servers...");
        Thread search = (Thread) Phone.get(Phone.get(Phone.get(midlet, "controller"), "serviceClient"), "worker");
        assertTrue(search.isAlive());
        // The search thread must still be running until destroyApp stops it.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        Phone.waitFor(() -> !search.isAlive());
    }
}
