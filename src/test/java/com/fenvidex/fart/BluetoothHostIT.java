/*
 * Has this phone host the FARTS service while an OtherPhone finds it, connects and sends FART_4,
 * checking the screens and the sound that follow. It then checks that the server stops answering
 * after Cancel and again after destroyApp.
 */
package com.fenvidex.fart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** This phone hosts; the other phone joins it and fires. */
public class BluetoothHostIT {

    /** The server menu, whose entry the main menu leaves out while Capabilities says so. */
    static void serverMenu(MIDlet midlet) throws Exception {
        Phone.act(midlet, "blueFartItem");
        Phone.showing("Host");
    }

    @Test
    public void hostPlaysWhatTheJoiningPhoneFiresUntilCancel() throws Exception {
        OtherPhone.air();
        OtherPhone other = new OtherPhone();
        MIDlet midlet = Phone.start();
        serverMenu(midlet);
        Phone.choose("Host");
        Phone.showing("BLUEFART (TM)");
        Phone.showing("Awaiting farting clients, press fire to cancel");

        String url = other.find();
        // send reads a two-byte length and then that many bytes, so this is the host's whole
        // reply.
        assertEquals("CONNECTED1", other.send(url, "CONNECT"));
        Phone.showing("Device connected");
        assertEquals("DONE", other.send(url, "FART_4"));
        Phone.showing("Playing : Thunder");
        // FART_4 shows up as sound 5, because Phone.played numbers sounds from 1.
        Phone.waitFor(() -> Phone.played().contains(5));

        Phone.choose("Cancel");
        Phone.showing("Let it Rip");
        // After Cancel, a new CONNECT must fail rather than get an answer.
        assertStopped(other, url);

        serverMenu(midlet);
        Phone.choose("Host");
        String again = other.find();
        assertEquals("CONNECTED1", other.send(again, "CONNECT"));
        // Ending the MIDlet while it hosts must take the server down with it.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        assertStopped(other, again);
    }

    /**
     * Passes only if the send throws. The connect timeout set in OtherPhone.air bounds how long
     * this can wait.
     */
    static void assertStopped(OtherPhone other, String url) {
        try {
            other.send(url, "CONNECT");
            fail("the server still answers");
        } catch (Exception expected) {
            // stopped
        }
    }
}
