/*
 * Stand-in for the phone's Manager, ahead of MicroEmulator's on the classpath: sounds go to
 * MicroEmulator's own players as its Manager hands them, and "capture://video" gives a camera
 * stand-in whose snapshots are the PNG frames of a folder, in name order and round again: the
 * folder that the system property farter.camera.frames names, stubs/frames unless set.
 * Only the members that the MIDlet calls. Not part of the MIDlet JAR.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.StringItem;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.equals("capture://video")) {
            throw new MediaException("No player for " + locator);
        }
        final int[] next = {0};
        return (Player) Proxy.newProxyInstance(Manager.class.getClassLoader(),
                new Class[] {Player.class, VideoControl.class}, (camera, method, args) -> {
                    switch (method.getName()) {
                    case "getControl":
                        return camera;
                    case "initDisplayMode":
                        return new StringItem(null, null);
                    case "getSnapshot":
                        File[] frames = new File(System.getProperty("farter.camera.frames", "stubs/frames"))
                                .listFiles((dir, name) -> name.endsWith(".png"));
                        if (frames == null || frames.length == 0) {
                            throw new MediaException("No camera frames");
                        }
                        Arrays.sort(frames);
                        return Files.readAllBytes(frames[next[0]++ % frames.length].toPath());
                    default:
                        return null; // realize, start, setVisible
                    }
                });
    }
}
