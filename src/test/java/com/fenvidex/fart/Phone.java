package com.fenvidex.fart;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.sound.sampled.Clip;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.DeviceFactory;

/**
 * The MIDlet JAR run by MicroEmulator with no window, through its MIDlet class loader, and the
 * phone's keys. The MIDlet's classes live in that loader, so they are read by reflection.
 */
class Phone {

    static MIDlet start() throws Exception {
        Headless.main(new String[] {"--quiet", "target/farter.jar"});
        listen();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && isMenu(current(), "Exit"));
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Hands a main-menu item to MainController.onItemAction, as the menu would if it showed it. */
    static void act(MIDlet midlet, String mainMenuItem) throws Exception {
        Object controller = get(midlet, "controller");
        Object item = get(get(controller, "mainMenu"), mainMenuItem);
        controller.getClass().getMethod("onItemAction", item.getClass()).invoke(controller, item);
    }

    /** The colour of one pixel of an image, without its alpha. */
    static int colour(Object image, int x, int y) {
        int[] pixel = new int[1];
        ((Image) image).getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    static Object current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static void press(ButtonName name) throws Exception {
        J2SEButton button = J2SEDeviceButtonsHelper.getButton(name);
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        input.buttonPressed(button, '\0');
        input.buttonReleased(button, '\0');
        settle();
        settle();
    }

    /** Waits until the phone's event queue has handled what came before. */
    static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access == null || access.getDisplayAccess() == null) {
            return; // the MIDlet has ended
        }
        access.getDisplayAccess().getDisplay().callSerially(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    static void press(ButtonName name, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(name);
        }
    }

    /** Presses DOWN until the menu's highlighted item is the one with this label. */
    static void select(String label) throws Exception {
        for (int i = 0; i < 10 && !label.equals(text(selected())); i++) {
            press(ButtonName.DOWN);
        }
    }

    /** Selects the item with this label and presses FIRE. */
    static void choose(String label) throws Exception {
        select(label);
        press(ButtonName.SELECT);
    }

    static Object selected() throws Exception {
        waitFor(() -> ((Boolean) get(current(), "layoutDone")).booleanValue());
        Object screen = current();
        Vector focusable = (Vector) get(screen, "focusableItems");
        return focusable.elementAt(((Integer) get(screen, "selectedIndex")).intValue());
    }

    /** What an item shows: a button's label or a panel's text. */
    static String text(Object item) throws Exception {
        try {
            return (String) get(item, "label");
        } catch (NoSuchFieldException e) {
            return String.valueOf(get(item, item.getClass().getName().endsWith("Picker") ? "value" : "text"));
        }
    }

    static List<String> texts(Object screen) throws Exception {
        List<String> result = new ArrayList<String>();
        for (Object item : (Vector) get(screen, "items")) {
            result.add(text(item));
        }
        return result;
    }

    /** The item of the current screen that shows this text. */
    static Object item(String text) throws Exception {
        for (Object item : (Vector) get(current(), "items")) {
            if (text.equals(text(item))) {
                return item;
            }
        }
        throw new AssertionError(text + " is not on " + texts(current()));
    }

    /** Waits until the current screen shows this text. */
    static void showing(String text) throws Exception {
        waitFor(() -> isMenu(current(), text));
    }

    static boolean isMenu(Object screen, String text) {
        try {
            return screen != null && texts(screen).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    private static final List<Integer> played = new ArrayList<Integer>();

    /**
     * The weapons this phone has played, in order: MicroEmulator holds each player while its clip
     * plays, and the silent sounds differ in length, sound N having 1600 + 560 * (N - 1) frames.
     */
    static synchronized List<Integer> played() {
        return new ArrayList<Integer>(played);
    }

    /** No player is open: the last sound has ended. */
    static boolean quiet() throws Exception {
        return ((List<?>) get(MIDletBridge.class, "players")).isEmpty();
    }

    private static void listen() {
        Set<Object> heard = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Thread ear = new Thread(() -> {
            while (true) {
                try {
                    for (Object player : ((List<?>) get(MIDletBridge.class, "players")).toArray()) {
                        Clip clip = (Clip) get(player, "clip");
                        if (clip.getLongFramePosition() > 0 && heard.add(player)) {
                            synchronized (Phone.class) {
                                played.add(Integer.valueOf(1 + (clip.getFrameLength() - 1600) / 560));
                            }
                        }
                    }
                    Thread.sleep(10);
                } catch (Exception e) {
                    // the list changed while read: look again
                }
            }
        });
        ear.setDaemon(true);
        ear.start();
    }

    static Object get(Object target, String name) throws Exception {
        // a Class stands for its static fields
        Class<?> start = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
