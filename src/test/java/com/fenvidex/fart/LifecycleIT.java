/*
 * Pauses the MIDlet while it shows Help, puts another screen on the display, and resumes; Help
 * must come back. Exit from the main menu must then end the MIDlet.
 */
package com.fenvidex.fart;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.ButtonName;

/** The host pauses and resumes the MIDlet; Exit ends it. */
public class LifecycleIT {

    @Test
    public void startAfterPauseShowsTheCurrentScreenAgainAndExitEndsTheMidlet() throws Exception {
        MIDlet midlet = Phone.start();
        Phone.choose("Help");
        Phone.waitFor(() -> Phone.texts(Phone.current()).get(0).startsWith("Welcome"));
        Object help = Phone.current();

        MIDletAccess host = MIDletBridge.getMIDletAccess();
        host.pauseApp();
        // A foreign screen takes the display while paused, so startApp has to restore Help itself.
        host.getDisplayAccess().setCurrent(new Form("Incoming call"));
        Phone.settle();
        host.startApp();
        Phone.waitFor(() -> Phone.current() == help);

        // SOFT1 leaves Help for the main menu.
        Phone.press(ButtonName.SOFT1);
        Phone.choose("Exit");
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
