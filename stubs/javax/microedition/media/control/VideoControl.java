/*
 * Stand-in for JSR-135's VideoControl, which MicroEmulator 2.0.4 lacks: only the members that
 * VideoCanvas calls. Not part of the MIDlet JAR.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
